/*
 * Splits a date/time string into typed tokens. Space, colon, slash and the locale's decimal
 * separator each map to a CharacterToken, whole integers become NumericTokens, and other text
 * becomes a StringToken. Once the input is used up, nextElement returns an end token instead of
 * null.
 */
package com.qualara.charteditor.util.iocv;

import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class Tokenizer implements ITokenizer {

    public Tokenizer( String aDateTime ) {

        fTokens = new Hashtable();

        // Separators that become their own tokens, including the locale's decimal separator.
        DecimalFormatSymbols lSymbols = new DecimalFormatSymbols();
        // Delimiters come back as tokens of their own because the StringTokenizer is built with
        // returnDelims set to true.
        delimiters = " :/" + String.valueOf(lSymbols.getDecimalSeparator());

        fTokens.put(new Character(' '), new CharacterToken(' ', IToken.whiteSpace));
        fTokens.put(new Character(':'), new CharacterToken(':', IToken.timeDelimiter));
        fTokens.put(new Character(lSymbols.getDecimalSeparator()), new CharacterToken('.', IToken.decimalDelimiter));
        fTokens.put(new Character('/'), new CharacterToken('/', IToken.dateDelimiter));


        // Parse argument string into tokens.
        fTokenizer = new StringTokenizer( aDateTime, delimiters, true );

    }

    protected Tokenizer ( ) { }

    public IToken nextElement( ) {

        IToken lToken = null;
        if( fTokenizer.hasMoreElements() ) {
            String s = fTokenizer.nextToken();
            try {
                // Text too large for an int, such as 99999999999, fails here and falls through to
                // the later cases.
                int lValue = Integer.parseInt( s );
                lToken = new NumericToken( s, lValue  );
            } catch (NumberFormatException e) {
                // Only one-character text can match a delimiter; a lone unmapped character such as
                // '-' becomes a StringToken.
                if ( s.length() == 1)
                    lToken = (IToken)(fTokens.get(new Character(s.charAt(0))));
            }

            if ( lToken == null )
                lToken = new StringToken( s );
        } else {
            lToken = new CharacterToken('0', IToken.end);
        }

        return lToken;
    }

    public boolean hasMoreElements( ) {
        return fTokenizer.hasMoreElements();
    }

    protected StringTokenizer fTokenizer;
    protected String delimiters = null;
    protected Hashtable fTokens = null;
}
