package com.qualara.gpl.hidden.translator.positionBuilder;

import java.util.regex.Matcher;

/**
 * A helper that can do some simple operations for the replaceAll(...) methods
 * of the String class; like escaping the special regex characters used in regular
 * expressions (like \ [ ])
 */
public class RegexHelper {
	
	/**
	 * Backslash comes first so that backslashes added by later replacements are not escaped again;
	 * specialChars and replacementChars must stay the same length and in matching order.
	 */
	private static final String[] specialChars = new String[]{"\\\\", "\\[", "\\]", "\\^", "\\$", "\\{", 
			"\\}", "\\+", "\\*",  "\\?" , "\\(","\\)","\\|"};
	/**
	 * Each entry is itself a replaceAll replacement, so "$" needs its own escaping here.
	 */
	private static final String[] replacementChars = new String[]{"\\\\\\\\", "\\\\[", "\\\\]", "\\\\^", "\\\\\\$", "\\\\{",
			"\\\\}" , "\\\\+", "\\\\*", "\\\\?", "\\\\(", "\\\\)", "\\\\|"};
	
	/**
	 * Escapes the listed regex special characters
	 * @param target the target string
	 * @return the valid <code>replaceAll()</code> string
	 */
	public static String escapeRegexSpecialCharacters(String target) 
	{
		if (null == target) return null;
		
		String result = target;
		for (int i=0; i<specialChars.length; i++) {
			result = result.replaceAll(specialChars[i], replacementChars[i]);
		}
		
		return result;
	}
	
	/**
	 * 	Escape special characters in the replacement
	 * string of <code>String.replaceAll(target, replacement)</code>
	 * 
	 * @param target the replacement string
	 * @return the escaped string
	 */
	public static String escapeReplacementSpecialCharacters(String target)
	{
		if (null == target) return null;

		// "\" and "$" are escaped here, since replaceAll treats "\" in the replacement as an escape
		// and "$" as a group reference.
		return Matcher.quoteReplacement(target);
	}
}
