/*
 * Sets up the inherited tokenizer for dates. Space, slash, period and hyphen split the input and
 * are also returned as tokens: space is typed as whitespace and the other three as date
 * delimiters.
 */
package com.qualara.charteditor.util.iocv;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class DateTokenizer extends Tokenizer {

	public DateTokenizer(String str) {
        delimiters = " /.-";
        fTokens = new Hashtable();
        fTokens.put(new Character(' '), new CharacterToken(' ', IToken.whiteSpace));
        fTokens.put(new Character('/'), new CharacterToken('/', IToken.dateDelimiter));
        fTokens.put(new Character('.'), new CharacterToken('.', IToken.dateDelimiter));
        fTokens.put(new Character('-'), new CharacterToken('-', IToken.dateDelimiter));
        fTokenizer = new StringTokenizer(str, delimiters, true);
	}

}
