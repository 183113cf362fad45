package com.qualara.vis.util;

import java.text.CharacterIterator;
import java.util.Locale;

/**
 * Class to determine if a character within a label will be rotated or not in the case of vertical text.
 */
class VerticalCharacterRotation {
	
	/** represents that no rotation is applied to the character */
	static final byte NONE = 0;
	/** represents that the character is rotated 90 degrees clockwise */
	static final byte ROTATE = 1;
	/** represents that the character is above and to the right of the line of vertical text */
	static final byte MOVE_TOP_RIGHT = 2;
	/** represnets that the character it to the right of and below the top of the line of vertical text */
	static final byte MOVE_BOTTOM_RIGHT = 3;
	/** represents that the character is rotated 90 degrees clockwise and also flipped horizontally */
	static final byte ROTATE_AND_FLIP = 4;

	/** Locale is of some value we don't understand at all; the Japanese rules are used */
	private static final byte OTHER = 3;
	/** Locale is set to China */
	private static final byte CHINA = 1;
	/** Locale is set to Tiwan */
	private static final byte TAIWAN = 2;
	/** Locale is set to Japan */
	private static final byte JAPAN = 3;
	/** Locale is set to Korea */
	private static final byte KOREA = 4;

	/** characters that are always to be rotated in any locale */
	private static final String ALWAYS_ROTATE = "\u2015\u2016\u2026\u3008\u3008\u3009\u300a\u300b\u300c\u300d\u300e\u300f" +
		"\u3010\u3011\u3014\u3015\uff08\uff09\uff1d\uff3b\uff3d\uff5b\uff5c\uff5d\uffe3";
	/** characters that are  to be rotated only in japan locale */
	private static final String ROTATE_ONLY_IN_JAPAN = "\u00b0\u2018\u201c";
	/** characters that are to be moved to the top right of the line of vertical text */
	private static final String TOP_RIGHT_IN_JAPAN = "\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e" +
		"\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6";
	/** characters that are moved to the top right of the line of text - except in the taiwan locale */
	private static final String TOP_RIGHT_EXCEPT_IN_TAIWAN = "\u3001\u3002\uff0c\uff0e\uff3f\uff61\uff64";
	/** characters that are never rotated */
	private static final String ALWAYS_NONE = "\u2018\u201d";
	/** the locale to apply for rotation patterns on vertical text */
	private final byte localeCode;

	/**
	 * Creates a vertical char rotator for the <code>Locale</code> specified
	 * @param locale desired locale
	 */
	VerticalCharacterRotation(Locale locale) {
		// Locale.equals also compares the variant, so a locale with a variant or a script falls
		// through to OTHER.
		if (locale.equals(Locale.JAPAN))
			localeCode = JAPAN;
		else if (locale.equals(Locale.CHINA))
			localeCode = CHINA;
		else if (locale.equals(Locale.KOREA))
			localeCode = KOREA;
		else if (locale.equals(Locale.TAIWAN))
			localeCode = TAIWAN;
		else
			localeCode = OTHER;
	}

	/**
	 * Indicates whether any character in the string specified cannot be rotated simply
	 * 
	 * @param stringIterator string iterator over the string to test
	 * @return true is at least one character in the string cannot be rotated simply, false if all are simple
	 */
	boolean cannotBeRotatedSimply(CharacterIterator stringIterator) {
		// first() resets the iterator, so the iterator's previous position does not matter; its
		// position after this call does.
		for (char c = stringIterator.first(); c != CharacterIterator.DONE; c = stringIterator.next())
			if (cannotBeRotatedSimply(c))
				return true;
		return false;
	}

	/**
	 * Indicates whether any character in the string specified cannot be rotated simply
	 * 
	 * @param test character string to test
	 * @return true is at least one character in the string cannot be rotated simply, false if all are simple
	 */
	boolean cannotBeRotatedSimply(String test) {
		char[] testchars = new char[test.length()];
		test.getChars(0, testchars.length, testchars, 0);
		for (int i = 0; i < testchars.length; i++)
			if (cannotBeRotatedSimply(testchars[i]))
				return true;
		return false;
	};

	/**
	 * Indicates whether the character cannot simply be rotated along with the rest of the text,
	 * either because it is an East Asian character or because a rotation rule applies to it.
	 * 
	 * @param c representative character rotation determination
	 * @return true if the character needs special handling, false if it can be rotated simply
	 */
	boolean cannotBeRotatedSimply(char c) {
		// A char is a single UTF-16 unit, so supplementary ideographs arrive as surrogates and are
		// decided only by the rules below.
		return ((c >= 0x4E00) && (c <= 0x9FFF)) // CJK Unified Ideographs
				|| ((c >= 0x3400) && (c <= 0x4DFF)) // CJK Unified Ideographs Extension A
				|| ((c >= 0xF900) && (c <= 0xFAFF)) // CJK Compatibility Ideographs
				|| ((c >= 0x3040) && (c <= 0x309F)) // Hiragana
				|| ((c >= 0xFF00) && (c <= 0xFF60)) // Fullwidth Forms
				|| ((c >= 0xFFE0) && (c <= 0xFFE6)) // Fullwidth Forms
				|| ((c >= 0x30A0) && (c <= 0x30FF)) // Katakana
				|| (this.getRotationMethod(c) != 0x00); // Rules
	}

	/**
	 * Returns the method by which this character should be rotated.
	 * 
	 * @param c the character to check
	 * @return the method to rotate the character
	 */
	byte getRotationMethod(char c) {
		// Order matters: the first list that holds the character decides. U+2018 is in both
		// ALWAYS_NONE and ROTATE_ONLY_IN_JAPAN, and the earlier ALWAYS_NONE test wins.
		if (ALWAYS_ROTATE.indexOf(c) >= 0)
			return ROTATE;

		if (ALWAYS_NONE.indexOf(c) >= 0)
			return NONE;

		if (ROTATE_ONLY_IN_JAPAN.indexOf(c) >= 0) 
			return (this.localeCode == JAPAN) ? ROTATE : NONE;

		if (TOP_RIGHT_IN_JAPAN.indexOf(c) >= 0)
			return (this.localeCode == JAPAN) ? MOVE_TOP_RIGHT : NONE;

		if (TOP_RIGHT_EXCEPT_IN_TAIWAN.indexOf(c) >= 0) 
			return (this.localeCode == TAIWAN) ? NONE : MOVE_TOP_RIGHT;

		
		
		// The hyphen is rotated in Japan and Korea and stays upright elsewhere.
		if (c == '\u2010') {
			// This is the character hyphen
			return ((this.localeCode == JAPAN) || (this.localeCode == KOREA)) ? ROTATE : NONE;
		}
		
		// Two dot leader stays upright in China and is rotated everywhere else.
		if (c == '\u2025') {
			return (this.localeCode == CHINA) ? NONE : ROTATE;
		}
		
		if ((c == '\u2032') || (c == '\u2033')) {
			// Prime and double prime.
			return (this.localeCode == JAPAN) ? MOVE_BOTTOM_RIGHT : NONE;
		}
		

		// Ideographic comma and full stop, fullwidth comma, full stop and colon.
		if ((c == '\u3001') || (c == '\u3002') || (c == '\uFF0C') || (c == '\uFF0E') || (c == '\uFF1A')) {
			// U+3001, U+3002, U+FF0C and U+FF0E are already handled by TOP_RIGHT_EXCEPT_IN_TAIWAN,
			// so only U+FF1A reaches this test.
			return (this.localeCode == TAIWAN) ? NONE : MOVE_TOP_RIGHT;
		}

		// Geta mark
		if (c == '\u3013') {
			return (this.localeCode == TAIWAN) ? NONE : ROTATE;
		}

		// White lenticular brackets
		if ((c == '\u3016') || (c == '\u3017')) {
			return (this.localeCode == CHINA) ? ROTATE : NONE;
		}
		
		// Wave dash
		if (c == '\u301C') return ROTATE_AND_FLIP;
		
		// Katakana-hiragana prolonged sound mark
		if (c == '\u30fc') {
			return (this.localeCode == JAPAN) ? ROTATE_AND_FLIP : NONE;
		}

		// These three marks are placed top right only for China and Korea; every other locale,
		// Japan included, leaves them upright.
		if ((c == '\uFF01') || (c == '\uFF1B') || (c == '\uFF1F')) {
			return ((localeCode == CHINA) || (localeCode == KOREA)) ? MOVE_TOP_RIGHT : NONE;
		}

		// U+FF1A has already returned from the test above, so this branch is never reached.
		if (c == '\uFF1A') {
			if (this.localeCode == JAPAN)
				return ROTATE;
			else if ((this.localeCode == CHINA) || (this.localeCode == KOREA))
				return MOVE_TOP_RIGHT;
			else return NONE;
		}
		return NONE;
	}
}
