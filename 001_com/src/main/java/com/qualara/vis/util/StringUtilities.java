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

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class StringUtilities
{
    /**
     * Create a single String from an array of Strings. <null> entries in the array will be represented
     * by the presence of a delimiter; <null> Strings will not be represented explicitly in the single
     * string. For example, these arrays ans delimiters:
     * Array: { "one", null, "three" }, delimiter: ,
     * Array: { "one\two", null, "three" }, delimiter: ;
     * produce these string:
     * "one,,three"
     * "one\\two;;three"
     * @param strings the array of string elements
     * @param delimiter the delimiter
     * @return the resulting string
     */
    public static String fromArray(String[] strings, char delimiter)
    {
        if (strings == null)
        {
            return null;
        }
        // An array holding just null yields null rather than an empty string.
        if (strings.length == 1 && strings[0] == null)
        {
            return null;
        }
        StringWriter writer = new StringWriter();
        for (int i = 0; i < strings.length; i++)
        {
            // A delimiter goes before every element after the first, null or not, so { "a", null,
            // "b" } becomes "a,,b" and a null keeps its position.
            if (i > 0)
                writer.write(delimiter);

            if (strings[i] != null)
            {
                writer.write(quote(strings[i], delimiter));
            }
        }
        return writer.getBuffer().toString();
    }


    /**
     * Create an array of Strings from a single string. Escaped delimiters will not be treated as separators;
     * consider:
     * String: one,\,two,,three
     * Delimiter: ,
     * Trim: true
     * This returns the following array:
     *      Array: "one", ",two", null, "three"
     * @param string single string
     * @param delimiter delimiter
     * @param trim true if whitespaces at begin/end of resulting String elements should be trimmed
     * @return the resulting array
     */
    public static String[] toArray(String string, char delimiter, boolean trim)
    {
        if (string == null)
            return null;

        if (trim)
        {
            // Trimming the whole input first also drops a leading or trailing delimiter if the
            // delimiter is whitespace.
            string = string.trim();
        }
        List<String> list = new LinkedList<String>();
        int current = 0;
        while (current < string.length())

        {
            int delimiterLocation = searchForSeparator(string, current, delimiter);
            String substring = string.substring(current, delimiterLocation);
            String value = dequote(substring);
            if (trim)
                value = value.trim();
            // An empty element is stored as null, so both "" and null elements in fromArray come
            // back as null.
            if (value.length() > 0)
                list.add(value); // add non-null elements
            else
                list.add(null); // add empty values as nulls
            current = delimiterLocation + 1;

            // A trailing delimiter yields one extra null element: "a," gives { "a", null }.
            if (current == string.length())
                list.add(null); // last char in string was delimiter
        }

        // An empty input string yields an empty array, not null.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns true if the given string is a valid java identifier
     * @see Character#isJavaIdentifierStart(char)
     * @see Character#isJavaIdentifierPart(char)
     * @param s the string to check
     * @return true if the string is a valid java identifier, false otherwise
     */
    public static boolean isJavaIdentifier(String s)
    {
        // Throws NullPointerException on a null string.
        int length = s.length();
        if (length == 0)
            return false;
        if (!Character.isJavaIdentifierStart(s.charAt(0)))
            return false;
        for (int i = 1; i < length; i++)
        {
            if (!Character.isJavaIdentifierPart(s.charAt(i)))
                return false;
        }
        return true;
    }

    public static int[] toIntArray(String string, char delimiter)
    {
    	if (string == null)
    		return null;

        // Empty elements come back as null and make Integer.parseInt throw NumberFormatException,
        // so "1,,2" cannot be parsed.
        String[] strings = toArray(string, delimiter, false);
        int[] ints = new int[strings.length];
        for (int i = 0; i < ints.length; i++)
        {
            ints[i] = Integer.parseInt(strings[i]);
        }
        return ints;
    }

    public static double[] toDoubleArray(String string, char delimiter)
    {
    	if (string == null)
    		return null;

        String[] strings = toArray(string, delimiter, false);
        double[] doubles = new double[strings.length];
        for (int i = 0; i < doubles.length; i++)
        {
            // Uses the stricter parseDouble, so NaN or Infinity in the list throws
            // NumberFormatException.
            doubles[i] = parseDouble(strings[i]);
        }
        return doubles;
    }

    /**
     * Unlike parseDouble, this lets NaN and Infinity through.
     */
    public static double parseDoubleWithSpecials(String string)
        throws NumberFormatException
    {
        return Double.parseDouble(checkFormat(string));
    }

    public static double parseDouble(String string)
        throws NumberFormatException
    {
        double val = Double.parseDouble(checkFormat(string));

        // Rejects NaN and infinities even though Double.parseDouble accepts them.
        if (Double.isNaN(val) || Double.isInfinite(val))
        {
            throw new NumberFormatException();
        }
        else
            return val;
    }

    public static float parseFloat(String string)
    {
        float val = Float.parseFloat(checkFormat(string));

        if (Float.isNaN(val) || Float.isInfinite(val))
        {
            throw new NumberFormatException();
        }
        else
            return val;
    }

    // Pre-checks a number string before it is handed to the Java parsers.
    private static String checkFormat(String source)
        throws NumberFormatException
    {
        // Throws NullPointerException on null input.
        if (source.length() == 0)
            throw new NumberFormatException();

        // reject type suffixes and binary exponents that the Java parsers would accept
        char lastChar = source.charAt(source.length() - 1);
        // A "p" or "P" anywhere is rejected, so a text such as "NaN" gets through but hexadecimal
        // binary-exponent input never does.
        if (lastChar == 'f' || lastChar == 'F' || lastChar == 'd' || lastChar == 'D'
            || source.contains("p") || source.contains("P"))
        {
            throw new NumberFormatException();
        }

        // the Java parsers don't accept commas, so they are removed
        if (source.contains(","))
        {
            // All commas are dropped regardless of position, so "1,2,3" parses as 123.
            source = source.replace(",", "");
        }
        return source;
    }

    public static String readString(InputStream in, Charset encoding) throws IOException
    {
        // available() only sizes the builder; the loop reads until end of stream whatever it
        // reported. The stream is not closed here.
        StringBuilder builder = new StringBuilder(in.available());
        char[] buffer = new char[1024];
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
        int numRead;
        while ((numRead = reader.read(buffer, 0, buffer.length)) != -1)
        {
            builder.append(new String(buffer, 0, numRead));
        }

        return builder.toString();
    }

    /**
     * remove any quotes on the front and back of a String
     * @param string the string to unquote
     * @return the unquoted string
     */
    public static String unquote(String string)
    {
        // Only the first character is checked; the last is removed whatever it is, so "'abc"
        // becomes "ab" and a lone "'" becomes "".
        if (string.startsWith("'") || string.startsWith("\""))
        {
            return string.length() < 2 ? "" : string.substring(1, string.length() - 1);
        }
        return string;
    }


    public static String fromIntArray(int[] ints, char delimiter)
    {
    	if (ints == null)
    		return null;

    	String[] strings = new String[ints.length];
        for (int i = 0; i < strings.length; i++)
        {
            strings[i] = Integer.toString(ints[i]);
        }
        return fromArray(strings, delimiter);
    }

    public static String getLabelForOkButton()
    {
        return UIManager.getString("OptionPane.okButtonText");
    }

    public static String getLabelForCancelButton()
    {
        return UIManager.getString("OptionPane.cancelButtonText");
    }

    private static String quote(String string, char delimiter)
    {
        StringBuilder stringBuffer = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            // A backslash before backslash, semicolon and the delimiter matches dequote and
            // searchForSeparator, which treat any backslash as escaping the next character.
            if (c == '\\' || c == ';' || c == delimiter)
                stringBuffer.append('\\');
            stringBuffer.append(c);
        }
        return stringBuffer.toString();
    }

    private static String dequote(String string)
    {
        StringBuilder stringBuffer = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            if (c == '\\')
            {
                // A trailing lone backslash is dropped, since nothing follows it.
                i++;
                if (i < string.length())
                {
                    stringBuffer.append(string.charAt(i));
                }
            }
            else
            {
                stringBuffer.append(c);
            }
        }
        return stringBuffer.toString();
    }

    private static int searchForSeparator(String string, int current, char delimiter)
    {
        int i = current;
        while (i < string.length())
        {
            if (string.charAt(i) == delimiter)
                return i;
            else if (string.charAt(i) == '\\')
            {
                // Skips the escaped character so an escaped delimiter does not end the element.
                i++;
            }
            i++;
        }
        // The skip can step one past the end after a trailing backslash; the clamp keeps substring
        // in range.
        return Math.min(i, string.length());

    }
}
