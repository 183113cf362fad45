package com.qualara.vis.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import javax.swing.UIManager;

/**
 * A set of static utility methods with some reasonable String manipulation
 * helpers.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class StringUtilities {

	public static String fromArray(String[] strings, char joinChar) {
		if (strings == null) {
			return null;
		}
		// An array holding just null gives null; an empty array gives "".
		if (strings.length == 1 && strings[0] == null) {
			return null;
		}

		StringWriter sw = new StringWriter();
		for (int i = 0; i < strings.length; i++) {
			if (i > 0) {
				sw.write(joinChar);
			}

			if (strings[i] != null) {
				// Null elements write nothing, so they come back from toArray as null tokens.
				sw.write(quote(strings[i], joinChar));
			}
		}
		return sw.getBuffer().toString();
	}

	public static String[] toArray(String joinedString, char delimiter,
			boolean trim) {
		if (joinedString == null) {
			return null;
		}
		if (trim) {
			joinedString = joinedString.trim();
		}
		List<String> tokens = new LinkedList<String>();

		for (int i = 0; i < joinedString.length();) {
			int separator = searchForSeparator(joinedString, i, delimiter);
			// Each token is dequoted after splitting, so an escaped delimiter stays inside the
			// token.
			String s = dequote(joinedString.substring(i, separator));

			if (trim) {
				s = s.trim();
			}
			if (s.length() > 0) {
				tokens.add(s);
			} else {
				tokens.add(null);
			}

			i = separator + 1;
			if (i == joinedString.length()) {
				// A trailing delimiter yields a final null token, e.g. "a;" gives ["a", null]; an
				// empty string gives an empty array.
				tokens.add(null);
			}
		}

		String[] array = new String[tokens.size()];
		tokens.toArray(array);
		return array;
	}

	/**
	 * Determines if a string is a valid java identifier.
	 */
	public static boolean isJavaIdentifier(String name) {
		if (name.length() == 0) {
			return false;
		}

		if (!Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}

		for (int i = 1; i < name.length(); ++i) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Extracts the integers from a delimited string. The tokens in the string
	 * must be valid ints or a number format exception will result.
	 * 
	 * @param joinedString
	 *            a string of ints.
	 * @param delimiter
	 *            the delimiter or separator that occurs between tokens.
	 * @return an array of integers.
	 */
	public static int[] toIntArray(String joinedString, char delimiter) {
		if (joinedString == null) {
			return null;
		}

		String[] tokens = toArray(joinedString, delimiter, false);
		int[] array = new int[tokens.length];
		for (int i = 0; i < array.length; i++) {
			// Null tokens from empty fields make parseInt throw NumberFormatException.
			array[i] = Integer.parseInt(tokens[i]);
		}

		return array;
	}

	/**
	 * Extracts the doubles from a delimited string. The tokens in the string
	 * must be valid doubles or a number format exception will result. Saying
	 * "valid doubles" includes saying finite and non-NaN.
	 * 
	 * @param joinedString
	 *            a string of double.
	 * @param delimiter
	 *            the delimiter or separator that occurs between tokens.
	 * @return an array of doubles.
	 */
	public static double[] toDoubleArray(String joinedString, char delimiter) {
		if (joinedString == null) {
			return null;
		}

		String[] tokens = toArray(joinedString, delimiter, false);
		double[] array = new double[tokens.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = parseDouble(tokens[i]);
		}

		return array;
	}

	/**
	 * Version of parseDouble that also accepts the special values NaN and the
	 * infinities. The same format checks as in parseDouble are applied.
	 * 
	 * @exception NumberFormatException
	 *                if the string does not contain a parsable double.
	 */
	public static double parseDoubleWithSpecials(String value)
			throws NumberFormatException {
		value = checkFormat(value);
		return Double.parseDouble(value);
	}

	/**
	 * Version of Double.parseDouble that rejects type suffixes and
	 * hexadecimal mantissas, ignores commas, and rejects NaN and infinite
	 * values.
	 * 
	 * @param value
	 *            a string to be parsed as a double
	 * @return a double value if it is a valid number
	 * @exception NumberFormatException
	 *                if the string does not contain a parsable double.
	 */
	public static double parseDouble(String value) throws NumberFormatException {
		value = checkFormat(value);
		double ret = Double.parseDouble(value);
		if (Double.isNaN(ret) || Double.isInfinite(ret)) {
			throw new NumberFormatException();
		}
		return ret;
	}

	/**
	 * Version of Float.parseFloat that rejects type suffixes and hexadecimal
	 * mantissas, ignores commas, and rejects NaN and infinite values.
	 * 
	 * @param value
	 *            a string to be parsed as a float
	 * @return a float value if it is a valid number
	 * @exception NumberFormatException
	 *                if the string does not contain a parsable float.
	 */
	public static float parseFloat(String value) {
		value = checkFormat(value);
		float ret = Float.parseFloat(value);
		if (Float.isNaN(ret) || Float.isInfinite(ret)) {
			throw new NumberFormatException();
		}

		return ret;
	}

	private static String checkFormat(String value) {
		int length = value.length();
		if (length == 0) {
			throw new NumberFormatException();
		}
		// Reject string that end with an 'f','F', 'd' or 'D' which may be
		// parsed by Java
		char lastChar = value.charAt(length - 1);
		if (lastChar == 'f' || lastChar == 'F' || lastChar == 'd'
				|| lastChar == 'D') {
			throw new NumberFormatException();
		}

		// Reject anything that includes a hexadecimal mantissa
		if (value.contains("p") || value.contains("P")) {
			throw new NumberFormatException();
		}

		// Java considers a ',' as an invalid character for parsing a double
		// value, so all the ',' are removed.

		if (value.contains(",")) {
			// Commas are dropped anywhere, so "1,2,3" parses as 123.
			value = value.replace(",", "");
		}

		return value;
	}

	/**
	 * Reads the whole input stream as a string using the given charset. The
	 * string is built up a piece at a time.
	 */
	public static String readString(InputStream stream, Charset charset)
			throws IOException {
		// available() is only a size hint for the buffer; reading continues until end of stream.
		// The stream is not closed here.
		StringBuilder buffer = new StringBuilder(stream.available());
		final int CHUNK_SIZE = 1024;
		char[] data = new char[CHUNK_SIZE];
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				stream, charset));
		int numRead = 0;
		while ((numRead = reader.read(data, 0, CHUNK_SIZE)) != -1) {
			buffer.append(new String(data, 0, numRead));
		}
		return buffer.toString();
	}

	/**
	 * Creates a delimited string.
	 * 
	 * @param ints
	 *            an array of integers.
	 * @param delimiter
	 *            the delimiter or separator that occurs between tokens .
	 */
	public static String fromIntArray(int[] ints, char delimiter) {
		if (ints == null) {
			return null;
		}

		String[] array = new String[ints.length];
		for (int i = 0; i < array.length; i++) {
			array[i] = Integer.toString(ints[i]);
		}

		return fromArray(array, delimiter);
	}

	public static String getLabelForOkButton() {
		return UIManager.getString("OptionPane.okButtonText");
	}

	public static String getLabelForCancelButton() {
		return UIManager.getString("OptionPane.cancelButtonText");
	}

	private static String quote(String s, char joinChar) {

		StringBuilder buff = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (c == '\\' || c == ';' || c == joinChar) {
				buff.append('\\');
			}

			buff.append(c);
		}

		return buff.toString();
	}

	private static String dequote(String s) {
		StringBuilder buff = new StringBuilder(s.length());

		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);

			if (c == '\\') {
				if (++i < s.length()) {
					// A backslash before 'n' becomes a newline, which quote never produces; a
					// trailing lone backslash is dropped.
					if (s.charAt(i) == 'n') {
						buff.append('\n');
					} else {
						buff.append(s.charAt(i));
					}
				}
			} else {
				buff.append(c);
			}
		}

		return buff.toString();
	}

	/**
	 * Looks forward in a string, starting from a given index, to locate a
	 * requested character, skipping characters escaped with a backslash.
	 * 
	 * @param joinedString
	 *            the string to search.
	 * @param startIndex
	 *            the first index in the string to search.
	 * @param separator
	 *            a character to indicated the delimiter between tokens.
	 * @return int the index of the separator, or the length of the string if
	 *         none is found.
	 */
	private static int searchForSeparator(String joinedString, int startIndex,
			char separator) {

		int i = startIndex;
		for (; i < joinedString.length(); ++i) {

			if (joinedString.charAt(i) == separator) {
				return i;
			} else if (joinedString.charAt(i) == '\\') {
				// Skipping the escaped character keeps an escaped delimiter from splitting; the
				// min guards the index passing the length after a trailing backslash.
				++i;
			}
		}
		return Math.min(i, joinedString.length());
	}

	/**
	 * Removes any quotes (single quotes and double quotes) quotes around the
	 * string.
	 * 
	 * @param s
	 *            a quoted string.
	 * @return the string without the single and double quotes.
	 */
	public static String unquote(String s) {

		if (!s.startsWith("\'") && !s.startsWith("\"")) {
			return s;
		}

		// Only the first character is checked; the last character is removed whatever it is, and a
		// one-character "'" gives "".
		return s.length() < 2 ? "" : s.substring(1, s.length() - 1);
	}
}
