package com.qualara.vis.support.util;

import com.qualara.vis.util.Copyright;

/**
 * The given string snipper reduces a long string down by
 * replacing long text with "..." postfix. The special thing is
 * that the maximum length of non-snipped strings is fixed. The
 * snipper can be initialized in various ways:
 * <ul>
 * <li>snipMe = new StringSnipper(45, " ...More"); Will
 * snip at 45 chars with " ...More" as postfix</li>.
 * <li>snipMe = new StringSnipper(45); Will
 * snip at 45 chars with "..." as postfix</li>.
 * <li>snipMe = new StringSnipper("-- MAKE THIS SHORTER --"); Will
 * snip at 40 chars with "-- MAKE THIS SHORTER --" as postfix</li>.
 * </ul>
 */
@Copyright("\r\n" +
         "\r\n" +
    	"Licensed Materials - Property of Initech\r\n" +
    	"\r\n" +
    	"Initech Products: Visualization Platform\r\n" +
    	"\r\n" +
    	"(C) Copyright Initech 2003, 2011\r\n" +
    	"\r\n" +
    	"US Government Users Restricted Rights - Use, duplication or\r\n" +
    	"disclosure restricted by GSA ADP Schedule Contract with Initech\r\n" +
    	"\r\n")
public class StringSnipper {

	/**
	 * Default maximum length.
	 */
	private static final int DEFAULT_MAX_SNIPPET_LENGTH = 40;
	
	/**
	 * Default postfix.
	 */
	private static final String DEFAULT_POSTFIX = "...";

	/**
	 * Maximal length.
	 */
	private int maxLength = DEFAULT_MAX_SNIPPET_LENGTH;

	/**
	 * Postfix of snipped strings.
	 */
	private String postfix = DEFAULT_POSTFIX;
	
	/**
	 * Creates a new string snipper with default values ('...' as postfix and 40 as length).
	 */
	public StringSnipper() {
	}

	/**
	 * Creates a new string snipper with default values (40 as length).
	 * 
	 * @param postfix
	 *            new postfix value, not null
	 */
	public StringSnipper(String postfix) {
		// The postfix is not checked for null here or in setPostfix. A null postfix throws a
		// NullPointerException in snip, but only when a string needs shortening.
		this.postfix = postfix;
	}

	/**
	 * Creates a string snipper with length constraint but with default postfix ('...').
	 * 
	 * @param maxLength
	 *            maximum length of given string
	 */
	public StringSnipper(int maxLength) {
		setMaxLength(maxLength);
	}

	/**
	 * Creates the given string snipper with the given length and postfix
	 * constraints.
	 * 
	 * @param maxLength
	 *            maximum length of given string
	 * @param postfix
	 *            postfix of snipped strings, not null
	 */
	public StringSnipper(int maxLength, String postfix) {
		setMaxLength(maxLength);
		this.postfix = postfix;
	}

	/**
	 * Snips the given string s with the given maximum length constraints
	 * and postfix. This means that if the string length of the
	 * given string is longer then the max length of strings - the
	 * given postfix string length will be used for the postfix and
	 * the first max string length - postfix string length characters
	 * of the given strings will be used as base.
	 * Sample String in = "A very loooooong string", max length = 5 and "..."
	 * as postfix will result in "A ...".
	 * 
	 * @param s
	 *            string to snip
	 * @return snipped string, length &lt;= maxLength, null for a null input
	 */
	public String snip(String s) {
		if (s == null) {
			return null;
		}
		// Strings of exactly maxLength are returned unchanged. With maxLength 0, any non-empty
		// string becomes an empty string.
		if (s.length() > maxLength) {
			// When the postfix is longer than maxLength, only its truncated start is returned,
			// keeping the result within maxLength. With maxLength 2 and "...", the result is "..".
			if (postfix.length() > maxLength) {
				return postfix.substring(0, maxLength);
			}
			// The result is exactly maxLength characters long. For example, "A very loooooong
			// string" with maxLength 5 and "..." keeps 5 - 3 = 2 characters and gives "A ...".
			return s.substring(0, maxLength - postfix.length()) + postfix;
		}
		return s;
	}
	
	/**
	 * Returns the maximum string length of the returned strings.
	 * Strings with length = maxLength will not be snipped.
	 * @return maximum length (>= 0)
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Sets the maximum string length of the returned strings. Strings
	 * with length = maxLength will not be snipped.
	 * 
	 * @param maxLength
	 *            maximum length a string can have w/o snipping
	 */
	public void setMaxLength(int maxLength) {
		// Negative lengths are rejected here, so every constructor that goes through this setter
		// keeps maxLength at 0 or above.
		if (maxLength < 0) {
			throw new IllegalArgumentException("maxLength can not be smaller than 0");
		}
		this.maxLength = maxLength;
	}

	/**
	 * Returns the postfix the snipper will add to shortened strings.
	 * @return postfix of shortened strings, not null
	 */
	public String getPostfix() {
		return postfix;
	}

	/**
	 * Sets the postfix of new generated strings.
	 * @param postfix not null
	 */
	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}
}
