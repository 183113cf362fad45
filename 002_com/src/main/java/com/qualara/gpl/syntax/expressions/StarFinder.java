/*
 * Records the positions of '*' characters that lie outside parentheses and outside double-quoted
 * text, and ExpressionBuilder splits dimensions at these positions. The constructor runs the whole
 * scan into a buffer sized to the text. getStarPositions then returns a trimmed copy of the
 * positions in left-to-right order.
 */
package com.qualara.gpl.syntax.expressions;

import com.qualara.gpl.util.NeverShouldHappenException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StarFinder {

    private final int[] starPositions;
    private int starPositionLength;
    /**
     * One Matcher is shared by all instances and reset before every search.
     */
    private static final Matcher interesting = Pattern.compile("[\\*\\(\\)]").matcher("");

    StarFinder(String expression) {
        // There is at most one star per character, so the text length bounds the count.
        starPositions = new int[expression.length()];
        findStars(expression);
    }

    int[] getStarPositions() {
        final int[] result = new int[starPositionLength];
        System.arraycopy(starPositions, 0, result, 0, starPositionLength);
        return result;
    }

    private void findStars(String expression) {
        if (expression.indexOf("\"") < 0) {
            findStarsWithoutQuotes(expression);
        } else {
            findStarsExcludingQuoted(expression);
        }
    }

    private void findStarsExcludingQuoted(String expression) {
        char[] replaceString = expression.toCharArray();
        int counter = 0;
        int[] quotePositions = new int[expression.length()];
        int start = expression.indexOf("\"");
        quotePositions[counter++] =  start;
        while (start > -1) {
            start = expression.indexOf("\"", start+1);
            if (start > -1) {
                quotePositions[counter++] = start;
            }
        }
        // Quotes are paired in order (first with second, third with fourth). Each pair's span,
        // quotes included, is overwritten, which hides its parentheses as well as its stars while
        // keeping every index. For x*"a*b", indices 2 to 6 are masked and only the star at 1 is
        // found.
        for (int i = 0; i < counter; i+=2) {
            for (int j = quotePositions[i]; j <= quotePositions[i+1]; ++j) {
                replaceString[j] = 'a'; // mask quoted text so stars inside quotes are ignored
            }
        }
        findStarsWithoutQuotes(new String(replaceString));
    }

    private void findStarsWithoutQuotes(String expression) {
        int parenthesesCount = 0;
        for (int offset = 0; offset < expression.length(); ) {
            interesting.reset(expression);
            if(!interesting.find(offset)) {
                break;
            }
            String interestingChar = interesting.group(0);
            if (interestingChar.equals("(")) {
                ++parenthesesCount;
            } else if (interestingChar.equals(")")) {
                --parenthesesCount;
            } else if (interestingChar.equals("*")) {
                // Depth rises on '(' and falls on ')'. Only a star at depth 0 is kept, so
                // x*col(COUNT*2) yields just position 1.
                if (parenthesesCount == 0) {
                    starPositions[starPositionLength++] = interesting.start();
                }
            } else {
                throw new NeverShouldHappenException("Undefined symbol: " + interestingChar);
            }
            offset = interesting.end();
        }
    }
}
