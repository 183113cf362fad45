/*
 * Validates a dotted name and splits it into its segments. The string is first matched against one
 * of two patterns. Its quoted parts are then hidden with QuoteHider before splitting on dots, and
 * each piece is restored afterward.
 */
package com.qualara.gpl.syntax;

import com.qualara.gpl.parser.QuoteHider;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringHierarchy {
    /**
     * The first segment must start with a letter and continue with letters, digits or underscores.
     * Later dot segments may start with a digit, and an optional final segment is a non-empty
     * quoted string, e.g. a.b."x y".
     */
    private static final Pattern QUOTED_PATTERN = Pattern.compile("(?:[\\p{L}&&[^\\p{N}]][\\p{L}\\p{N}_]*){1}" +
    "(?:\\.[\\p{L}\\p{N}_]+)*(?:\\.\"[^\"]+\")?");
    /**
     * Same as above without the quoted segment, so any double quote makes the match fail.
     */
    private static final Pattern PATTERN = Pattern.compile("(?:[\\p{L}&&[^\\p{N}]][\\p{L}\\p{N}_]*){1}" +
    "(?:\\.[\\p{L}\\p{N}_]+)*");
    
    public static String[] split(String hier, boolean requireTrailingQuote) {
        Matcher matcher = null;
        if (requireTrailingQuote) {
            matcher = QUOTED_PATTERN.matcher(hier);
        } else {
            matcher = PATTERN.matcher(hier);
        }
        // Invalid input, including the empty string, throws IllegalArgumentException before any
        // splitting.
        if (!matcher.matches()) {
            throw new IllegalArgumentException(hier + " is not a valid GPL hiearchy.");
        }
        QuoteHider quoteHider = new QuoteHider();
        String hiddenHier = quoteHider.hideQuotes(hier);
        
        StringTokenizer tok = new StringTokenizer(hiddenHier, ".", false);
        String[] pieces = new String[tok.countTokens()];
        
        for (int i = 0; i < pieces.length; ++i) {
            pieces[i] = quoteHider.restoreQuotes((String)tok.nextElement());
        }
        
        return pieces;
    }
}
