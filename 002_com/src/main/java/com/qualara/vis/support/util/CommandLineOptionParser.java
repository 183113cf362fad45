package com.qualara.vis.support.util;

import com.qualara.vis.util.StringTemplateExpression;

import java.awt.Color;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each parse method builds a regex from a template, compiles it and runs it against the stored
 * command line, returning only the first match; an option that is absent or badly formed gives
 * null rather than an exception.
 */
public class CommandLineOptionParser{

  /**
   * The stored full command line
   */
  String commandLine;

  /**
   * The regular expression template for a POSIX and Verbose option with a String argument surrounded in double quotes or non-quoted arg (example: -d "value" or --dString="value")
   */
  private static final String POSIX_AND_LONG_TEMPLATE         = "(?:--$[longName]$=|-$[posixName]$\\s+)(?:\"([^\"]+)\"|([^\"\\s]{1}(?:[^\\s]*|$)))";

  /**
   * The regular expression template for a Verbose option with a String argument surrounded in double quotes or non-quoted arg (example: --dString="value")
   */
  private static final String LONG_TEMPLATE                   = "--$[longName]$=(?:\"([^\"]+)\"|([^\"\\s]{1}(?:[^\\s]*|$)))";

  /**
   * The regular expression template for a POSIX and Verbose option with a true|false|True|TRUE|False|FALSE as the arg
   */
  private static final String BOOLEAN_POSIX_AND_LONG_TEMPLATE = "(?:--$[longName]$=|-$[posixName]$\\s+)(?:(true|True|TRUE|false|False|FALSE)|(?:<(false|true)>))";

  /**
   * The regular expression template for a Verbose option with a true|false|True|TRUE|False|FALSE as the arg
   */
  private static final String BOOLEAN_LONG_TEMPLATE           = "--$[longName]$=(?:(true|True|TRUE|false|False|FALSE)|(?:<(false|true)>))";

  /**
   * The regular expression template for a POSIX and Verbose flag
   */
  private static final String FLAG_POSIX_AND_LONG_TEMPLATE = "(?:--$[longName]$|-$[posixName]$)(?=\\s|=|\\z)";

  /**
   * The regular expression template for a Verbose flag (no arg)
   */
  private static final String FLAG_LONG_TEMPLATE = "--$[longName]$";

  /**
   * The regular expression template for a POSIX and Verbose option with a List being the arg
   */
  private static final String LIST_POSIX_AND_LONG_TEMPLATE = "(?:--$[longName]$=|-$[posixName]$\\s+)(?:\"([^\"]+)\"|\\[([^\\]]+)\\]|([^\"\\s]{1}(?:[^\\s]|$)*))";

  /**
   * The regular expression template for a Verbose option with a List as the arg
   */
  private static final String LIST_LONG_TEMPLATE = "--$[longName]$=(?:\"([^\"]+)\"|\\[([^\\]]+)\\]|([^\"\\s]{1}(?:[^\\s]|$)*))";

  /**
   * Instantiate a parser with the full command line expression
   *
   * @param args the full command line
   */
  public CommandLineOptionParser(String args)
  {
    // The line is matched as given, with no tokenizing, so quoted values may hold spaces.
    commandLine = args;
  }

  /**
   * Instantiate a parser with the command line arguments, joined by single spaces
   *
   * @param args the command line arguments
   */
  public CommandLineOptionParser(String[] args)
  {
    // Arguments are joined with single spaces, so any quoting the shell removed is lost; "Good
    // Variable" passed as one argument reads back only as Good.
    commandLine = convertToLine(args);
  }

  /**
   * Generate a regex pattern for parsing Strings from the command line
   *
   * @param posixOption The POSIX version of the command line option (null allowed)
   * @param longOption  The longOption version of the command line option
   *
   * @return the regex pattern to use to parse the option
   */
  private static String generateOptionExpression(String posixOption, String longOption)
  {
    StringTemplateExpression template = null;

    HashMap map = new HashMap();
    map.put("longName", longOption);

    if(posixOption != null){
      map.put("posixName", posixOption);
      template = new StringTemplateExpression(POSIX_AND_LONG_TEMPLATE);
    } else{
      template = new StringTemplateExpression(LONG_TEMPLATE);
    }

    // Option names are placed into the pattern as they stand, so a name holding regex characters
    // changes what the pattern matches; RegexHelper.escapeRegexSpecialCharacters can escape such a
    // name first.
    return template.evaluate(map);
  }

  /**
   * Generate a regex pattern for parsing Boolean values from the command line
   *
   * @param posixOption The POSIX version of the command line option (null allowed)
   * @param longOption  The longOption version of the command line option
   *
   * @return the regex pattern to use to parse the option
   */
  private static String generateBooleanOptionExpression(String posixOption, String longOption)
  {
    StringTemplateExpression template = null;

    HashMap map = new HashMap();
    map.put("longName", longOption);

    if(posixOption != null){
      map.put("posixName", posixOption);
      template = new StringTemplateExpression(BOOLEAN_POSIX_AND_LONG_TEMPLATE);
    } else{
      template = new StringTemplateExpression(BOOLEAN_LONG_TEMPLATE);
    }

    return template.evaluate(map);
  }

  /**
   * Generate a string to represent a command line option flag
   *
   * @param posixOption The POSIX version of the command line option (null allowed)
   * @param longOption  The longOption version of the command line option
   *
   * @return the regex pattern to use to parse the option
   */
  private static String generateFlagOptionExpression(String posixOption, String longOption)
  {
    StringTemplateExpression template = null;

    HashMap map = new HashMap();
    map.put("longName", longOption);

    // With posixOption given, either form must be followed by whitespace, "=" or the end of the
    // line, so "-b" does not match inside "-bar" or "-b2", and a bare "--name" is found.
    if(posixOption != null){
      map.put("posixName", posixOption);
      template = new StringTemplateExpression(FLAG_POSIX_AND_LONG_TEMPLATE);
    } else{
      template = new StringTemplateExpression(FLAG_LONG_TEMPLATE);
    }

    return template.evaluate(map);
  }

  /**
   * Generate a regex pattern for parsing List values
   *
   * @param posixOption The POSIX version of the command line option (null allowed)
   * @param longOption  The longOption version of the command line option
   *
   * @return the regex pattern to use to parse the option
   */
  private static String generateListOptionExpression(String posixOption, String longOption)
  {
    StringTemplateExpression template = null;

    HashMap map = new HashMap();
    map.put("longName", longOption);

    if(posixOption != null){
      map.put("posixName", posixOption);
      template = new StringTemplateExpression(LIST_POSIX_AND_LONG_TEMPLATE);
    } else{
      template = new StringTemplateExpression(LIST_LONG_TEMPLATE);
    }

    return template.evaluate(map);
  }

  /**
   * Parses the command line String
   * @return the String value that exists in the command line argument
   */
  public String parse(String posixOption, String longOption){
    // Group 1 is the quoted value and group 2 the unquoted one; exactly one of them is set on a
    // match.
    String regex = generateOptionExpression(posixOption, longOption);

    Pattern pattern = Pattern.compile(regex);

    Matcher matcher = pattern.matcher(commandLine);

    if(matcher.find()){
      String val = matcher.group(1);
      // An unquoted value may not start with a quote or whitespace, so "--categoryVar= -s foo"
      // does not match and gives null.
      return val == null ? matcher.group(2) : val;
    }

    return null;
  }

  /**
   * Parses the command line String
   * @return the String value that exists in the command line argument
   */
  public String parseString(String posixOption, String longOption){
    return parse(posixOption, longOption);
  }

  /**
   * Parses the command line String for an option, with one bracket of values surrounded in [], quotes, etc
   * @return the comma separated String values that exist in the command line argument
   */
  public String[] parseStringArray(String posixOption, String longOption){
    String regex = generateListOptionExpression(posixOption, longOption);

    Pattern pattern = Pattern.compile(regex);

    Matcher matcher = pattern.matcher(commandLine);

    String value = null;

    if(matcher.find()){
      value = matcher.group(1);
      // Group 2 holds the bracket contents without the brackets, so "-a [foo,bar,again]" gives
      // "foo,bar,again".
      value = value == null ? matcher.group(2) : value;
      value = value == null ? matcher.group(3) : value;

      if(value == null){
        return null;
      }

      // This strips brackets that the unquoted or quoted alternative kept, such as "[x]" inside
      // quotes.
      if(value.charAt(0) == '[' && value.charAt(value.length() - 1) == ']'){
        value = value.substring(1, value.length() - 1);
      }

      // StringTokenizer skips empty tokens, so "a,,b" gives two values and a trailing comma adds
      // nothing.
      StringTokenizer st = new StringTokenizer(value, ",");

      // A value made only of commas has no tokens and gives null, not an empty array.
      if(st.countTokens() < 1){
        return null;
      }

      String[] retval = new String[st.countTokens()];
      for(int i = 0; i < retval.length; i++){
        // Each token is trimmed, so "another test, of the" yields "of the".
        retval[i] = st.nextToken().trim();
      }

      return retval;
    }

    return null;
  }

  /**
   * Returns a boolean if the flag exists, does not care about qualifiers
   *
   * @return <code>true</code> if the command line flag exsits, else <code>false</code>
   */
  public boolean parseFlag(String posixOption, String longOption){
    String regex = generateFlagOptionExpression(posixOption, longOption);

    Pattern pattern = Pattern.compile(regex);

    Matcher matcher = pattern.matcher(commandLine);

    return matcher.find();
  }

  /**
   * Parses the command line String
   * @return the boolean value that exists in the command line argument
   */
  public Boolean parseBoolean(String posixOption, String longOption){
    String regex = generateBooleanOptionExpression(posixOption, longOption);

    Pattern pattern = Pattern.compile(regex);

    Matcher matcher = pattern.matcher(commandLine);

    String stringVal = null;

    if(matcher.find()){
      stringVal = matcher.group(1);
      // Group 2 is the "<true>" or "<false>" form; only lower case is accepted inside the angle
      // brackets.
      stringVal = stringVal == null ? matcher.group(2) : stringVal;

      if(stringVal == null){
        return null;
      }
      else if(stringVal != null && ! stringVal.equalsIgnoreCase("false") && ! stringVal.equalsIgnoreCase("true")){
        Logger.getLogger("nvizn.archetype").log(Level.INFO, "Value (" + stringVal + ") found for (" + longOption + ") but is not a valid boolean value.");

        return null;
      }
      return Boolean.valueOf(stringVal);
    }

    return null;
  }

  /**
   * Parses the command line String
   * @return the int value that exists in the command line argument
   */
  public Integer parseInteger(String posixOption, String longOption){
    // Values go through the String parser, so "-f .11" and "--float=000.11" both reach
    // Float.valueOf unchanged.
    String stringVal = parseString(posixOption, longOption);

    if(stringVal == null){
      return null;
    }
    else{
      try{
        return Integer.valueOf(stringVal);
      }catch(NumberFormatException eNumber){
        Logger.getLogger("nvizn.archetype").log(Level.INFO, "Value (" + stringVal + ") found for (" + longOption + ") but is not parsable as an integer.", eNumber);
        return null;
      }
    }
  }

  /**
   * Parses the command line String
   * @return the float value that exists in the command line argument
   */
  public Float parseFloat(String posixOption, String longOption){
    String stringVal = parseString(posixOption, longOption);

    if(stringVal == null){
      return null;
    }
    else{
      try{
        return Float.valueOf(stringVal);
      }catch(NumberFormatException eNumber){
        Logger.getLogger("nvizn.archetype").log(Level.INFO, "Value (" + stringVal + ") found for (" + longOption + ") but is not parsable as an float.", eNumber);
        return null;
      }
    }
  }

  /**
   * Parses the command line String
   * @return the Color named in the command line argument
   */
  public Color parseColor(String posixOption, String longOption){
    String stringVal = parse(posixOption, longOption);

    if(stringVal == null){
      return null;
    }

    // Names are matched case-insensitively except DARK_GRAY, LIGHT_GRAY and lightGray, which must
    // match case exactly; "darkGray" matches any case.
    if(stringVal.equalsIgnoreCase("black")){
      return Color.black;
    }
    else if(stringVal.equalsIgnoreCase("blue")){
      return Color.blue;
    }
    else if(stringVal.equalsIgnoreCase("cyan")){
      return Color.cyan;
    }
    else if(stringVal.equals("DARK_GRAY")){
      return Color.DARK_GRAY;
    }
    else if(stringVal.equalsIgnoreCase("darkGray")){
      return Color.DARK_GRAY;
    }
    else if(stringVal.equalsIgnoreCase("green")){
      return Color.green;
    }
    else if(stringVal.equals("LIGHT_GRAY")){
      return Color.LIGHT_GRAY;
    }
    else if(stringVal.equals("lightGray")){
      return Color.LIGHT_GRAY;
    }
    else if(stringVal.equalsIgnoreCase("magenta")){
      return Color.magenta;
    }
    else if(stringVal.equalsIgnoreCase("orange")){
      return Color.orange;
    }
    else if(stringVal.equalsIgnoreCase("pink")){
      return Color.pink;
    }
    else if(stringVal.equalsIgnoreCase("red")){
      return Color.red;
    }
    else if(stringVal.equalsIgnoreCase("white")){
      return Color.white;
    }
    else if(stringVal.equalsIgnoreCase("yellow")){
      return Color.yellow;
    }
    else{
      // A quoted value with spaces, such as "black bigger", is found but is not a color name and
      // ends here.
      Logger.getLogger("nvizn.archetype").log(Level.INFO, "Value (" + stringVal + ") found for (" + longOption + ") but is not a valid Color.");
      return null;
    }
  }

  /**
   * Converts the String[] args to a full command line String
   *
   * @param args the command line arguments
   *
   * @return a String representation of the command line
   */
  public static String convertToLine(String[] args)
  {
    // An empty array gives "", so every parse method on it returns null or false.
    if(args.length < 1)
      return "";

    StringBuilder sb = new StringBuilder();

    int i;
    // Stopping one short keeps the separator off the end: {"-b","blue"} gives "-b blue".
    for(i = 0; i < (args.length - 1); i++){
      sb.append(args[i]);
      sb.append(' ');
    }
    sb.append(args[i]);

    return sb.toString();
  }


  /**
   * Returns the non option parameters to the program; currently always empty.
   *
   * @return an empty array
   */
  public String[] getNonOptionArgs(){

    return new String[]{};

  }
}
