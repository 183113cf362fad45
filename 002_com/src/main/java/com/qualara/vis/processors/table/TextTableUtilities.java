/*
 * Turns a table item's attributed text into plain output for a PrintWriter, either as is or with
 * superscript and subscript characters wrapped in parentheses, and either form can be escaped as a
 * CSV field. Each print method writes nothing when the item or its contents is null, and otherwise
 * converts through the private helpers. The type checks group the title and footnote kinds of
 * TableItemType, and replace does the literal substring substitution used for CSV quote doubling.
 */
package com.qualara.vis.processors.table;

import java.awt.font.TextAttribute;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;

public class TextTableUtilities
{
	public static void printDrawableText(TableItem drawableText, PrintWriter out)
	{
		if (drawableText == null || drawableText.getContents() == null)
		{
			return;
		}
		AttributedCharacterIterator aci = drawableText.getContents();
		out.print(convertToString(aci));
	}

	public static void printDrawableTextForCSV(TableItem drawableText, PrintWriter out)
	{
		if (drawableText == null || drawableText.getContents() == null)
		{
			return;
		}
		AttributedCharacterIterator aci = drawableText.getContents();
		out.print(convertToCSVString(aci));
	}

	public static void printSuperscriptsForCSV(TableItem drawableText, PrintWriter out)
	{
		if (drawableText == null || drawableText.getContents() == null)
		{
			return;
		}
		AttributedCharacterIterator aci = drawableText.getContents();
		out.print(convertToCSVSuperscriptsString(aci));
	}

	private static String convertToCSVString(AttributedCharacterIterator aci)
	{
		String contentString = convertToString(aci);
		return convertToCSV(contentString);
	}

	private static String convertToCSVSuperscriptsString(AttributedCharacterIterator aci)
	{
		String contentString = convertToSuperscripts(aci);
		return convertToCSV(contentString);
	}

	/**
	 * Quotes the field when it holds a comma, space, CR, LF, tab or double quote, doubling inner
	 * quotes: a"b becomes "a""b", plain ab stays unquoted, and a b becomes "a b".
	 */
	private static String convertToCSV(String contentString)
	{
		boolean needDoubleQuote = false;
		if (contentString.indexOf(",") != -1 ||
			contentString.indexOf(" ") != -1 ||
			contentString.indexOf("\r") != -1 ||
			contentString.indexOf("\n") != -1 ||
			contentString.indexOf("\t") != -1)
		{
			needDoubleQuote = true;
		}
		if (contentString.indexOf("\"") != -1)
		{
			// Double quotes require quoting the item
			needDoubleQuote = true;
			contentString = replace(contentString, "\"", "\"\"");
		}
		if (needDoubleQuote)
		{
			contentString = "\"" + contentString + "\"";
		}
		return contentString;
	}

	public static void printSuperscriptsText(TableItem drawableText, PrintWriter out)
	{
		if (drawableText == null || drawableText.getContents() == null)
		{
			return;
		}
		AttributedCharacterIterator aci = drawableText.getContents();
		out.print(convertToSuperscripts(aci));
	}

	private static String convertToSuperscripts(AttributedCharacterIterator aci)
	{
		StringBuilder str = new StringBuilder();
		// Each marked character is wrapped on its own, so x followed by superscript 12 gives
		// x(1)(2); SUPERSCRIPT values are Integers, which the cast relies on.
		for (char c = aci.first(); c != AttributedCharacterIterator.DONE; c = aci.next())
		{
			Integer superScriptValue = (Integer) aci.getAttribute(TextAttribute.SUPERSCRIPT);
			if (superScriptValue != null && (superScriptValue.equals(TextAttribute.SUPERSCRIPT_SUPER) || superScriptValue.equals(TextAttribute.SUPERSCRIPT_SUB)))
			{
				str.append("(").append(c).append(")");
			}
			else
			{
				str.append(c);
			}

		}
		return str.toString();
	}

	public static String convertToString(AttributedCharacterIterator aci)
	{
		StringBuilder str = new StringBuilder();
		// first() rewinds the iterator and the loop leaves it at its end, so callers get every
		// character whatever the prior position was.
		for (char c = aci.first(); c != AttributedCharacterIterator.DONE; c = aci.next())
		{
			str.append(c);
		}
		return str.toString();
	}

	public static boolean isTitle(TableItem tableItem)
	{
		if (isType(tableItem, TableItemType.TITLE))
		{
			return true;
		}
		if (isType(tableItem, TableItemType.SUB_TITLE))
		{
			return true;
		}
		if (isType(tableItem, TableItemType.SUB_SUB_TITLE))
		{
			return true;
		}
		return false;
	}

	public static boolean isFootnote(TableItem tableItem)
	{
		if (isType(tableItem, TableItemType.FOOTNOTE))
		{
			return true;
		}
		if (isType(tableItem, TableItemType.SUB_FOOTNOTE))
		{
			return true;
		}
		if (isType(tableItem, TableItemType.SUB_SUB_FOOTNOTE))
		{
			return true;
		}
		return false;

	}

	public static boolean isType(TableItem tableItem, TableItemType type)
	{
		// A null item matches no type, so isTitle and isFootnote also return false for null.
		return (tableItem != null && tableItem.getType() == type);
	}

	/**
	 * Replace all occurrences of a String within another String.<p>
	 *
	 * @param original the String to look within
	 * @param pattern the String to replace
	 * @param replace the String to insert instead of pattern
	 * @return the resulting String
	 */

	public static String replace(String original, String pattern, String replace)
	{
		final int len = pattern.length();
		int found = original.indexOf(pattern);

		// Matches are found left to right without overlap: replacing aa with b in aaa gives ba,
		// since the search resumes just past each match.
		if (found > -1)
		{
			StringBuffer sb = new StringBuffer();
			int start = 0;

			while (found != -1)
			{
				sb.append(original.substring(start, found));
				sb.append(replace);
				start = found + len;
				found = original.indexOf(pattern, start);
			}

			sb.append(original.substring(start));

			return sb.toString();
		}
		else
		{
			// With no match, the same String object is returned unchanged.
			return original;
		}
	}
}
