package com.qualara.gpl.syntax.expressions;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Expands a GPL algebra expression of +, * and / over variables and parentheses into a sum of
 * products, counting the terms and the dimensions.
 */
final class Expander {

    /**
     * Matches an innermost parenthesis group that has no '/' directly before or after it. Nesting
     * operators next to a group are kept so their grouping is not lost.
     */
    private static final Pattern PARENS_ALLOWED_TO_REMOVE = Pattern.compile("(?<!/)(\\(([^()]+)\\))(?!/)");
    private final String expanded;
    private int termCount;
    private int dimensionCount;
    private int levelCount;

    Expander(String expression) throws InvalidExpressionException {
        expanded = expandExpression(expression);
    }

    public String getExpandedExpression() {
        return expanded;
    }

    public int getTermCount() {
        return termCount;
    }

    int getDimensionCount() {
        return dimensionCount;
    }

    private String expandExpression(String string) throws InvalidExpressionException {

        // The per-term arrays are fixed at 100 entries; longer expressions overflow them and raise
        // ArrayIndexOutOfBoundsException.
        final int MAX_VARS = 100;
        final int PLUS = 1;
        final int DIVIDE = 2;
        final int TIMES = 3;
        int parenLevel = 0;
        int kterm = 0;
        int jused = 1;
        boolean isVariable = false;
        boolean previousIsVariable;
        boolean gotFirstMark;
        int onVariable = 0;
        int levelNumber = 1;
        int pnumber = 0;
        // nullie and nopev are always 0 and noterm is always 1; they act as named constants.
        int nullie = 0;
        int nopev = 0;
        int gotAll = 0;
        String term = null;
        String delims = "+/*();";
        String pnt = ";";
        String lastTerm = pnt;
        String stringv = "";
        int noterm = 1;

        int[] levelOrder = new int[MAX_VARS];
        int[] startLevel = new int[MAX_VARS];
        int[] varNumber = new int[MAX_VARS];
        int[] varPlace = new int[MAX_VARS];
        int[] termPlace = new int[MAX_VARS];
        String[] varName = new String[MAX_VARS];
        int k1 = 0;

        if (string == null) {
            return stringv;
        }
        if (string.length() < noterm) {
            return stringv;
        }

        // Use the plain tokenizer unless a quoted string appears that does not
        // follow a dot; otherwise use the special tokenizer that keeps quoted
        // user constants together as single tokens.
        boolean isNormalOrSystemConstant = isNormalOrSystemConstant(string, 0);
        StringTokenizer st = isNormalOrSystemConstant ?
                new StringTokenizer(string, delims, true)
                : new Tokenizer(string, delims, true);

        // Parsing starts as if ";" had just been read. The loop ends when ";" is seen twice in a
        // row, and an exhausted tokenizer keeps reporting ";".
        term = pnt;
        dimensionCount = noterm;
        levelCount = noterm;
        // Slot 0 of varName holds "1", so the first real variable is stored at index 1.
        varName[0] = "1";
        gotFirstMark = true;
        while (gotFirstMark) {
            lastTerm = term;
            term = pnt;

            // The next segment of code collects terms and delimeters
            boolean gotNoTerm = true;
            while (gotNoTerm) {
                if (st.hasMoreTokens()) {
                    term = st.nextToken();
                    term = term.trim();
                    if (term.length() > nopev) {
                        gotNoTerm = false;
                    }
                } else {
                    gotNoTerm = false;
                }

            }

            // Stop once the end marker has been seen twice in a row
            if (lastTerm.equals(pnt) && term.equals(pnt)) {
                gotFirstMark = false;
            }

            // If the variable has a double quote in it, then it must be a string
            // with double quotes around it for a user constant in GPL.
            previousIsVariable = isVariable;
            isVariable = isVariable(delims, term);

            // Set up arrays to remember variable number and where it appears
            if (isVariable) {
                // now decide which variable this one is
                onVariable = jused;
                // Repeated variable names share one index, so varName holds each distinct name
                // once.
                for (int k = nopev; k < jused; k++) {
                    if (term.equals(varName[k])) {
                        onVariable = k;
                    }
                }
                // if it is a new variable put it on the list
                if (onVariable == jused) {
                    varName[jused] = term;
                    jused++;
                }
            }

            if (!gotFirstMark && parenLevel > 0) {
                throw new InvalidExpressionException("Unmatched parentheses in expression", string);
            }

            if (!isVariable && !term.equals("(")
                    && gotFirstMark) {

                if (lastTerm.equals(")")) {
                    if (parenLevel > nopev) {
                        parenLevel--;
                    }

                    // Marking the variables inside the closed group as negative tells addTerm
                    // where to open and close parentheses.
                    if (gotAll > nullie) { // all of the variables have been surrounded by parens
                        for (pnumber = k1; pnumber <= kterm; pnumber++) {
                            if (k1 < kterm) {
                                // The test uses k1 < kterm, so a group holding a single term is
                                // never marked.
                                varNumber[pnumber] = -varNumber[pnumber];
                            }
                        }
                        gotAll = nopev;  //Resets flag that says that all variables are between parens
                    }
                } else if (previousIsVariable) {
                    varNumber[kterm] = onVariable + 1;
                    varPlace[kterm] = parenLevel;
                } else {
                    throw new InvalidExpressionException("Expecting ) or } or ] or variable", string);
                }
            } else if (lastTerm.equals("*")) {
                startLevel[kterm] = parenLevel;
                levelOrder[kterm] = TIMES;
                levelNumber = noterm;
                kterm++;
            } else if (lastTerm.equals("/")) {

                gotAll = nopev;
                startLevel[kterm] = parenLevel;   // Remember where the variable started and its order
                levelOrder[kterm] = DIVIDE;
                kterm++;
                levelNumber++;
                if (levelNumber > levelCount) {
                    levelCount = levelNumber;
                }
            } else if (lastTerm.equals("+") || !gotFirstMark) {
                gotAll = nopev;
                startLevel[kterm] = parenLevel;
                levelOrder[kterm] = PLUS;
                if (parenLevel == nullie) {
                    stringv = distribute(kterm, termPlace, startLevel, levelOrder, varPlace, varNumber, stringv, varName);
                    kterm = nopev;
                } else {
                    kterm++;
                }
                levelNumber = noterm;
            } else if (lastTerm.equals("(")) {
                parenLevel++;
                gotAll = noterm;
                k1 = kterm;
            } else if (!lastTerm.equals(pnt)) {
                throw new InvalidExpressionException("Expecting ( or + or * or /", string);
            }
        }
        //semicolon has been reached

        if (parenLevel != nullie) {
            throw new InvalidExpressionException("Unmatched parentheses", string);
        }

        stringv = removeUnneededParenthesis(stringv, isNormalOrSystemConstant);

        return stringv;

    }

    /**
     * Determines whether the plain tokenizer can be used: true if every quoted
     * region from the given index on is preceded by a dot.
     */
    private boolean isNormalOrSystemConstant(String str, int from) {
        // Scans the quoted regions in turn and returns false as soon as one is not directly after
        // a dot.
        int ndx = str.indexOf("\"", from);
        if (ndx < 0) {
            return true;
        } else if (ndx == from) {
            // if the very first character is a quote (not
            // following a dot), then handle with custom tokenizer
            return false;
        } else {
            boolean hasDotPreceeding = str.charAt(ndx - 1) == '.';
            if (!hasDotPreceeding) {
                return false;
            }
            int ndx2 = str.indexOf("\"", ndx + 1);
            if (ndx2 == -1) {
                // An unterminated quote after a dot is treated as normal.
                return true;
            } else {
                // recursive call in case there are more quoted regions in the string
                return isNormalOrSystemConstant(str, ndx2 + 1);
            }
        }
    }

    private boolean isVariable(String delims, String currentTerm) {
        // A quoted user constant may contain delimiter characters, so it counts as a variable.
        if (currentTerm.indexOf("\"") > -1) {
            // a term containing a double quote must be treated as variable:
            // 'abc+xyz.Tinters"Interiors"'
            return true;
        }
        boolean variable = true;
        for (int i = 0; i < delims.length(); i++) {
            String currentDelim = delims.substring(i, i + 1);
            int k2 = currentTerm.indexOf(currentDelim);
            variable = variable && (k2 < 0);
        }
        return variable;
    }

    /**
     * Multiplies out the products collected for one top-level term and appends each resulting
     * product to stringv, adding one to termCount per product.
     */
    private String distribute(int nterms, int[] termPlace, int[] levelStart,
            int[] levelOrder, int[] varPlace, int[] varNumber,
            String stringv, String[] varName) {
        final int PLUS = 1;
        final int DIVIDE = 2;
        boolean again = false;
        boolean first;
        boolean second;
        boolean[] distributed = new boolean[nterms + 1];
        String[] termv = new String[nterms + 1];

        /*
         * Initially the distributed array is set up so that no time multiples are
         * set up.  At the end it must be all true. The last action is to combine
         * elements with time operator that are all distributed.  So we loop until
         * there has been a pass with all distributed.
         */
        for (int ip = 0; ip <= nterms; ip++) {
            distributed[ip] = false;
        }

        while (!again) {

            // first is a boolean that is true if you are in a group with no time operators
            first = true;
            second = true;
            again = true;
            int startln = -1;
            int ipoint = -1;
            while (first) {
                startln++;
                boolean hasbeenDistributed = distributed[startln];
                while (!hasbeenDistributed) {
                    ipoint++;
                    termPlace[ipoint] = startln;
                    while (second && levelOrder[startln] == PLUS) {
                        first = false;
                        second = false;
                        int ichek = levelStart[startln];  //The level of the last plus
                        if (ichek > 0) {
                            first = true;
                            second = true;
                            if (again) {
                                int iscore = ichek;
                                int levelcheck = varPlace[startln] + 1;
                                boolean grouplevel = true;
                                boolean inset = true;
                                distributed[startln] = true;
                                first = false;
                                for (int i = startln - 1; i >= 0; i--) {
                                    if (levelStart[i] < levelcheck) {
                                        levelcheck = levelStart[i];
                                        inset = !(levelOrder[i] == PLUS);
                                        if (inset) {
                                            levelcheck++;
                                        }
                                        if (levelcheck <= iscore) {
                                            grouplevel = false;
                                        }
                                    }
                                    if (inset) {
                                        distributed[i] = grouplevel;
                                    }
                                }
                            } else {
                                startln++;
                                while (ichek <= levelStart[startln]) {
                                    startln++;
                                }
                            }
                            again = false;
                        }
                    }
                    // The operator after each factor is '*' unless that factor began after a '/'.
                    termv[ipoint] = "*";
                    if (levelOrder[startln] == DIVIDE) {
                        termv[ipoint] = "/";
                    }
                    hasbeenDistributed = true;
                }
            }
            stringv = addTerm(ipoint, varNumber, termPlace, varName, stringv, termv);
            termCount++;
        }

        stringv = removeUnneededParenthesis(stringv, false);
        return stringv;
    }

    /**
     * This removes unnecessary parenthesis for example:
     * (a)+(b) --> a+b
     * '4*(xyz)*(abc)'
     * '(A)+(B)'
     * '(PDL)+(PLOT)'
     * '(PDL)'
     * 'abc'
     * '456'
     * '2*abc'
     */
    protected String removeUnneededParenthesis(String in, boolean isNormalOrSystemConstant) {
        // Without quoted user constants, parentheses are removed from the whole string. Otherwise
        // the string is split on quotes and only the odd-numbered pieces, which lie outside
        // quotes, are rewritten. For example, ("a")+(b) keeps the quoted text and becomes ("a")+b.
        if (isNormalOrSystemConstant) {
            return PARENS_ALLOWED_TO_REMOVE.matcher(in).replaceAll("$2");
        }			
        // Parse the expression
        String[] toks = in.split("\"");
        // reassemble, leaving the double quoted strings untouched
        String result = "";
        for (int i = 0; i < toks.length - 1; i += 2) {
            result += PARENS_ALLOWED_TO_REMOVE.matcher(toks[i]).replaceAll("$2") + "\"" + toks[i + 1] + "\"";
        }
        if (toks.length % 2 == 1) {
            // The original ends outside of a quoted string so we must add that part
            result += PARENS_ALLOWED_TO_REMOVE.matcher(toks[toks.length - 1]).replaceAll("$2");
        }
        return result;
    }

    private String addTerm(int nterms, int[] leveln, int[] leveltype,
            String[] termv, String stringv, String[] jterms) {

        StringBuilder sb = new StringBuilder(stringv);

        int imult = 1;
        int ishould = 1;
        int ineed = 0;
        String term = "";

        String tterm;
        int level3;
        int levelval;

        // If there is a term in the string put a plus sign there
        if (!stringv.equals("")) {
            sb.append("+");
        }

        for (int i = 0; i <= nterms; i++) {
            // leveln holds variable numbers shifted by one, and a negative value marks a factor
            // inside a parenthesized group. Reading i + 1 at the last step depends on the arrays
            // being longer than nterms + 1.
            level3 = leveln[leveltype[i]];
            levelval = level3;
            levelval = Math.abs(levelval) - 1;

            // Here the conditions are such that at least one factor is factored, so
            // we change levelval from the variable number
            if (nterms > 0 && level3 < 0 && ishould > 0) {
                term = term + "(";  //Opens parentheses after the first multiplier than is negative.
                ishould = 0;
                ineed = 1;
            }

            if (levelval > -1) {
                term = term.concat(termv[levelval].trim());
            }
            level3 = leveln[leveltype[i + 1]];  //This is the level of the next term.
            if (nterms > 0 && (level3 > 0 || i == nterms) && ineed != 0) {
                term = term + ")";
                ishould = 1;
                ineed = 0;
            }
            // Get the next multiplier
            if (i != nterms) {
                term = term + jterms[i];
                if (jterms[i].equals("*")) {
                    imult++;
                }
            }

        }

        // The number of dimensions is the largest count of '*'-joined factors in any term: a*b*c
        // gives 3.
        if (imult > dimensionCount) {
            dimensionCount = imult;
        }
        tterm = term;
        sb.append(tterm);
        return sb.toString();
    }

    /**
     * Hands out a quoted string as a single token, so delimiter characters inside quotes are not
     * split. A quoted part directly after a dot is tokenized together with its dotted prefix, with
     * the quote characters dropped.
     */
    private class Tokenizer extends StringTokenizer {

        private List tokenizersAndQuotedStrings;
        private StringTokenizer tokenizer;

        public Tokenizer(String string, String delimiters, boolean delimsAsTokens) {
            super(string, delimiters, delimsAsTokens);
            makeTokenizersAndQuotedStrings(string, delimiters);
        }

        private void makeTokenizersAndQuotedStrings(String string, String delimiters) {
            String[] splits = string.split("\"");
            // split alternates back and forth between quoted and non-quoted strings, but it is possible
            // that the quoted part has a dot before the open quote.
            tokenizersAndQuotedStrings = new ArrayList();
            for (int i = 0; i < splits.length; i += 2) {
                int len = splits[i].length();
                if (len > 0 && (splits[i].charAt(len - 1) == '.') && i + 1 < splits.length) {
                    // keep the dotted part together with the following quoted part
                    tokenizersAndQuotedStrings.add(new StringTokenizer(splits[i] + splits[i + 1], delimiters, true));
                    continue;
                }
                if (len > 0) {
                    tokenizersAndQuotedStrings.add(new StringTokenizer(splits[i], delimiters, true));
                }
                if (i + 1 < splits.length) {		// Make sure there is a quoted string, that isn't at the end of the string
                    tokenizersAndQuotedStrings.add("\"" + splits[i + 1] + "\"");
                }
            }
        }

        public boolean hasMoreTokens() {
            // Depends only on its own token list, not on the superclass state.
            return tokenizer != null || !tokenizersAndQuotedStrings.isEmpty();
        }

        public String nextToken() {
            if (tokenizer == null) {
                Object o = tokenizersAndQuotedStrings.remove(0);
                if (o instanceof StringTokenizer) {
                    tokenizer = (StringTokenizer) o;
                } else if (o instanceof String) {
                    return (String) o;
                }
            }
            String result = tokenizer.nextToken();
            if (!tokenizer.hasMoreTokens()) {
                tokenizer = null;
            }
            return result;
        }
    }
}
