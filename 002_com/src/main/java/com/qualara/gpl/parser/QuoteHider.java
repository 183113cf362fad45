package com.qualara.gpl.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Use to replace all quotes in a string with "$$<table index>".
 */
public final class QuoteHider {
    /**
     * The position in this list is the number written after "$$", so entries are only ever
     * appended and never removed or reordered.
     */
    private final List stringTable = new ArrayList(20);

    private static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Matches all pairs of quotes that are NOT preceeded directly by a
     * (single) backslash, together with any text in between.
     */
    private static final Pattern quotePattern = Pattern.compile("(?<!\\\\)\\\".*?(?<!\\\\)\\\"");
    /**
     * The matchers are kept per instance and reset before each use, so one QuoteHider must not be
     * used from several threads at once.
     */
    private final Matcher quoteMatcher = quotePattern.matcher("");

    private static final Pattern doubleQuotePatter = Pattern.compile("\\\\\\\\");
    private final Matcher doubleQuoteMatcher = doubleQuotePatter.matcher("");
    private static final Pattern replacementPattern = Pattern.compile("\\$\\$\\$");
    private final Matcher replacementMatcher = replacementPattern.matcher("");
    private static final Pattern unquotePattern = Pattern.compile("\\$\\$\\d+");
    private final Matcher unquoteMatcher = unquotePattern.matcher("");

    /**
     * Matches a quoted string enclosed in quotes.
     */
    private static final Pattern quotedPattern = Pattern.compile("\"(.*)\"", Pattern.MULTILINE | Pattern.DOTALL);
    private final Matcher quotedMatcher = quotedPattern.matcher("");

    /**
     * Matches a backslash followed by any single character.
     */
    private static final Pattern escapedCharPattern = Pattern.compile("\\\\(.)");
    private final Matcher escapedCharMatcher = escapedCharPattern.matcher("");

    /**
     * Matches "\n" sequences.
     */
    private static final Pattern newLinePattern = Pattern.compile("\\\\n");
    private final Matcher newlineMatcher = newLinePattern.matcher("");

    private static final Pattern nativeNewLinePattern = Pattern.compile(NEW_LINE);

    private static final Pattern specialChar = Pattern.compile("[\\\\\"]");

    /**
     * Replaces all quoted strings found in s with dollar-digit sequences such
     * as $$3.  These sequences can be reversed using the restoreQuotes method.
     * <p/>
     * Quoted strings may contain escaped quotes, such as "\"a\"".  This string
     * is one quoted string, not three.  Quotes escaped in this way are not
     * replaced.
     * <p/>
     * The number after "$$" is the index of the quoted string in the
     * internal string table.
     */
    public String hideQuotes(String s) {
        StringBuilder b = new StringBuilder(s.length());
        // Escaped backslashes become "$$$" first, so a quote after an escaped backslash (\\")
        // still counts as a real closing quote instead of an escaped one.
        String dD = removeDoubleBackSlashes(s); //dD = double back slash replaced by $$$

        char[] dDChars = dD.toCharArray();
        //The matcher will not match anything inside a quoted string--
        //it will match the opening of the pair, and then the closing
        //of the pair when it reaches it.  No quote is matched twice.

        Matcher m = quoteMatcher;
        quoteMatcher.reset(dD);

        int copyFrom = 0;  //index of start of text to copy.
        while (m.find()) {
            // The stored text keeps its quotes and gets its double backslashes back, so restore
            // can later strip the quotes and unescape the content.
            int index = store(addDoubleBackSlashes(m.group()));
            b.append(dDChars, copyFrom, m.start() - copyFrom);
            b.append("$$" + String.valueOf(index));
            copyFrom = m.end();  //copy from the end of the match instead
        }

        //now grab anything left...
        b.append(dDChars, copyFrom, dDChars.length - copyFrom);

        // Double backslashes outside quotes are put back as well, so only the quoted text is
        // changed by hiding.
        return addDoubleBackSlashes(b.toString());
    }

    /**
     * Replaces each "$$$" sequence in the given string with a double-backslash.
     */
    private String addDoubleBackSlashes(String source) {
        Matcher m = replacementMatcher;
        replacementMatcher.reset(source);
        // replaceAll resets the matcher itself, so the result of this find is not used.
        m.find();
        return m.replaceAll("\\\\\\\\");
    }

    /**
     * Replaces each double-backslash in the given string with a "$$$" sequence.
     *
     * @param s The string to change.
     * @return A modified version of s.
     */
    private String removeDoubleBackSlashes(String s) {
        Matcher m = doubleQuoteMatcher;
        doubleQuoteMatcher.reset(s);
        m.find();
        return m.replaceAll("\\$\\$\\$");
    }

    /**
     * Given a string that represents a quoted string with quotes replaced
     * by indices using the hideQuotes method, restores it to its original
     * form without the surrounding quotes.  e.g. converts: "$$5" to hello
     * if the string table stores the string as 5:"hello"
     *
     * @throws java.lang.IllegalArgumentException If s is not a quoted string.
     */
    public String restore(String s) {
        unquoteMatcher.reset(s);
        // The whole string must be one token, e.g. "$$5"; "x$$5" or "$$5$$6" is rejected.
        if (!unquoteMatcher.matches()) {
            throw new IllegalArgumentException(
                    "Not a quoted string: " + s);
        }
        String actual = restoreQuotes(s);
        //now strip the surrounding quotes
        quotedMatcher.reset(actual);
        if (!quotedMatcher.matches()) {
            throw new IllegalArgumentException(
                    "Not a quoted string: " + actual + " decoded from " + s);
        }
        // The greedy group takes everything between the first and last quote, so escaped inner
        // quotes stay in the result.
        return quotedMatcher.group(1);
    }

    /**
     * Replaces all dollar-digit sequences with the corresponding
     * string in the internal string table.  In other words,
     * "$$5" maps to the string stored as index 5.
     * ---
     * Excapes and new lines must be resolved as well.
     */
    public String restoreQuotes(String s) {
        char[] sChars = s.toCharArray();
        // The buffer is sized to three times the input because each short token may expand into a
        // longer stored string.
        StringBuilder b = new StringBuilder(sChars.length * 3);

        unquoteMatcher.reset(s);

        Matcher m = unquoteMatcher;
        int copyFrom = 0;  //index of start of text to copy.
        while (m.find()) {
            // The index must refer to an entry already stored by this instance; otherwise get
            // throws IndexOutOfBoundsException.
            int index = Integer.parseInt(m.group().substring(2)); //skip "$$"
            b.append(sChars, copyFrom, m.start() - copyFrom);
            b.append(get(index));
            copyFrom = m.end();  //copy from the end of the match instead
        }

        //now grab anything left...
        b.append(sChars, copyFrom, sChars.length - copyFrom);

        return unescape(b.toString());
    }

    /**
     * Replaces newline escape chars "\\n" with native platform newlines and
     * then removes escapes ( "\\", *escaped char* ==> *escaped char* ).
     *
     * @param s The GPL string to resolve escape chars for.
     * @return The string with escape chars replaces, never <tt>null</tt>.
     */
    protected String unescape(String s) {
        newlineMatcher.reset(s);
        if (newlineMatcher.find()) {
            // "\n" escapes are turned into newlines before the general unescape, because that step
            // would otherwise reduce "\n" to a plain "n".
            s = newlineMatcher.replaceAll(NEW_LINE);
        }
        escapedCharMatcher.reset(s);
        if (escapedCharMatcher.find()) {
            s = escapedCharMatcher.replaceAll("$1");
        }
        return s;
    }

    /**
     * Escapes special characters by prefixing them with backslashes.
     * Double quotes and backslashes will be escaped.
     * New lines will be escaped as well.
     */
    public static String escape(String plainString) {
        Matcher escapeMatcher = specialChar.matcher(plainString);
        if (escapeMatcher.find()) {
            // "$0" is the matched character, so each backslash or quote gets one backslash in
            // front of it; this runs before the newline step so the backslashes added there are
            // not doubled.
            plainString = escapeMatcher.replaceAll("\\\\$0");
        }
        Matcher newLineMatcher = nativeNewLinePattern.matcher(plainString);
        if (newLineMatcher.find()) {
            plainString = newLineMatcher.replaceAll("\\\\n");
        }
        return plainString;
    }

    /**
     * Strips first and last quote if there are any (only the first and last, not any escaped ones).
     */
    public String stripQuotes(String s) {
        quotedMatcher.reset(s);

        // find rather than matches, so text outside the outermost quote pair is dropped; input
        // with fewer than two quotes is returned unchanged.
        if (!quotedMatcher.find()) {
            return s;
        }
        return quotedMatcher.group(1);
    }

    private int store(String s) {
        stringTable.add(s);
        return stringTable.size() - 1; //last index
    }

    private String get(int index) {
        return (String) stringTable.get(index);
    }

}
