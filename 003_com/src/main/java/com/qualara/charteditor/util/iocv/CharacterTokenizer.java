/*
 * Turns a string into one token per character. Digits become NumericTokens carrying their value,
 * whitespace becomes a whiteSpace token, characters found in the shared lookup table return that
 * table's prebuilt typed token, and anything else becomes a plain character token. Once the input
 * is used up, each further call returns a new end token rather than failing.
 */
package com.qualara.charteditor.util.iocv;

import java.text.DecimalFormatSymbols;
import java.util.Hashtable;

public class CharacterTokenizer implements ITokenizer {

    public CharacterTokenizer(String input) {
      fStr = input;
      pos = 0;
    }

    public IToken nextElement() {
    	Object token = null;
    	if (pos < fStr.length()) {
    		char element = fStr.charAt(pos++);
    		if (Character.isDigit(element))
				return new NumericToken(String.valueOf(element), Character.getNumericValue(element));
			else if (Character.isWhitespace(element))
				return new CharacterToken(element, IToken.whiteSpace);
			else {
				// Table hits return the same shared instance for every occurrence of that
				// character, not a new token.
				token = (IToken) fTable.get(new Character(element));
				if (null == token)
					token = new CharacterToken(element, IToken.character);
			}
    	} else
    		token = new CharacterToken(' ', IToken.end);
    	return (IToken) token;
    }

    public boolean hasMoreElements() {
    	return pos < fStr.length();
    }

    /*--------------------( private data members )-------------------*/
    private String fStr;
    private int pos;
	private static Hashtable fTable;
    static {
    	DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    	fTable = new Hashtable();
		fTable.put(new Character('+'), new CharacterToken('+', IToken.plus));
		fTable.put(new Character('d'), new CharacterToken('d', IToken.exponent));
		fTable.put(new Character('D'), new CharacterToken('D', IToken.exponent));
		fTable.put(new Character('e'), new CharacterToken('e', IToken.exponent));
		fTable.put(new Character('E'), new CharacterToken('E', IToken.exponent));
		fTable.put(new Character('$'), new CharacterToken('$', IToken.currency));
		fTable.put(new Character(','), new CharacterToken(',', IToken.comma));
		fTable.put(new Character('.'), new CharacterToken('.', IToken.period));
		// Minus and percent come from the default locale's DecimalFormatSymbols, so the characters
		// mapped to these types depend on the locale when the class loads.
		fTable.put(new Character(dfs.getMinusSign()), new CharacterToken(dfs.getMinusSign(), IToken.minus));
		fTable.put(new Character(dfs.getPercent()), new CharacterToken(dfs.getPercent(), IToken.percent));
   }
}
