/*
 * Pairs one character with an integer token type so tokenizers can return it as an IToken. Its
 * length is always one, and asInt gives the character's numeric value as reported by
 * Character.getNumericValue.
 */
package com.qualara.charteditor.util.iocv;

public class CharacterToken implements IToken {

	public CharacterToken(char ch, int t) {
		fChar = new Character(ch);
		fType = t;
	}

	/**
	 * Hashing by type alone stays consistent with equals, because equal tokens must have the same
	 * type.
	 */
	public int hashCode() {
		return fType;
	}

	public boolean equals(Object object) {
		CharacterToken token = (CharacterToken) object;
		return fType == token.fType && fChar.equals(token.fChar);
	}

	public int type() {
		return fType;
	}

	public int length() {
		return 1;
	}

	public String asString() {
		return fChar.toString();
	}

	public double asDouble() {
		return 0;
	}

	public int asInt() {
		int i = 0;
		Character c = fChar;
		char c1 = fChar.charValue();
		return Character.getNumericValue(c1);
	}

	private int fType;
	private Character fChar;

}
