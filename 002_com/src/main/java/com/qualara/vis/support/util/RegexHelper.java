package com.qualara.vis.support.util;

import java.util.regex.Matcher;

/**
 * Class: RegexHelper
 * 
 * Class containing helper methods for use with regular expressions or regex Strings.
 */
public class RegexHelper {

  /**
   * Each entry is a regex matching one special character, and the entry at the same index in
   * replacementChars is its escaped form; the arrays must stay the same length and order.
   */
  private static final String[] specialChars = new String[]{"\\\\", "\\[", "\\]", "\\^", "\\$", "\\{", "\\}", "\\+", "\\*", "\\?", "\\(", "\\)", "\\|"};
  /**
   * Replacement strings treat backslash and dollar specially, so "\\\\\\$" yields the two
   * characters backslash and dollar.
   */
  private static final String[] replacementChars = new String[]{"\\\\\\\\", "\\\\[", "\\\\]", "\\\\^", "\\\\\\$", "\\\\{", "\\\\}", "\\\\+", "\\\\*", "\\\\?", "\\\\(", "\\\\)", "\\\\|"};
  

  /**
   * This function returns a new String in which every regex special character
   * listed in specialChars is escaped, so that it is interpreted literally.
   * 
   * @param regex The String to be escaped for use as a literal regex string.
   *
   * @return String with appropriate escape characters for regex special punctuation characters.
   */
  public static String escapeRegexSpecialCharacters(String regex){

    if(regex == null){
      return null;
    }

    String retval = regex;
    for(int i=0; i<specialChars.length; i++){
      String specialChar = specialChars[i];
      // Backslash is handled first; if it came later it would double the backslashes added for the
      // other characters.
      retval = retval.replaceAll(specialChar, replacementChars[i]);
    }

    return retval;
  }

  /**
   * This function returns a new String that will be interpreted as the
   * 'replacement' but every occurence of the charater '$' or '\' in 'replacement'
   * will be interpreted as that literal character.
   *
   * @param replacement The String to be escaped for use as a literal replacement string.
   *
   * @return String with appropriate escape characters for each '$' and '\' character.
   */
  public static String escapeReplacementSpecialCharacters(String replacement){

    if(replacement == null){
      return null;
    }

    // In the result, each "\" becomes "\\" and each "$" becomes "\$", which Matcher replacement
    // treats as a literal backslash and dollar.
    return Matcher.quoteReplacement(replacement);
  }
}
