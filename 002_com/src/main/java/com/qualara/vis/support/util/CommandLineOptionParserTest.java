/*
 * Table-driven JUnit 3 tests for CommandLineOptionParser. Each test pairs an array of command
 * lines with an array of expected results at the same index, builds one parser per line and calls
 * a single parse method with a short and a long option name. A null result passes only when the
 * expected entry is also null, and a non-null result must equal it, so each pair of arrays must
 * keep the same length and order.
 */
package com.qualara.vis.support.util;

import java.awt.Color;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CommandLineOptionParserTest extends TestCase{

  /**
   * Create the test case
   *
   * @param testName name of the test case
   */
  public CommandLineOptionParserTest(String testName)
  {
    // JUnit 3 uses this name to choose which test method the instance runs.
    super( testName );
  }

  /**
   * @return the suite of tests being tested
   */
  public static TestSuite suite()
  {
    return new TestSuite( CommandLineOptionParserTest.class );
  }

  public void testParseString()
  {
    // Trace: "-C Foobar$" matches "-C" plus whitespace, then an unquoted token up to the next
    // whitespace, giving "Foobar$" with its dollar kept.
    String[] commandLines = new String[]{
        "-C GoodVariable",
        "--categoryVar=GoodVariable",
        "-C \"Good Variable\"",
        "--categoryVar=\"Good Variable\"",
        "-C Foobar$",
        "--categoryVar= -s foo",
        "--categoryVar= --foo=foo"
    };
    
    // Both nulls come from a space straight after "=": an unquoted value may not start with
    // whitespace, and neither line contains "-C".
    String[] values = new String[]{
        "GoodVariable",
        "GoodVariable",
        "Good Variable",
        "Good Variable",
        "Foobar$",
        null,
        null
    };

    for(int i = 0; i < commandLines.length; i++){

      CommandLineOptionParser options = new CommandLineOptionParser(commandLines[i]);
      String retval = options.parseString("C", "categoryVar");

      if(retval == null){
        if(values[i] != null){
          fail("Did not find the arg in command line " + commandLines[i]);
          return;
        }
      }
      else{
        assertTrue(commandLines[i] + " should have given value " + values[i] + " but returned " + retval + " instead", retval.equals(values[i]));
      }
    }
  }

  public void testParseBoolean()
  {
    // "<true>" is the angle-bracket form caught by the second group. "TRUE" parses to true because
    // Boolean.valueOf ignores case. "--foo=bar" never mentions the option, so the result is null.
    String[] commandLines = new String[]{
        "-s TRUE",
        "--showLabels=True",
        "--random=\"Foobar Again\" --showLabels=True",
        "--random=\"Foobar Again\" --showLabels=<true>",
        "-s FALSE",
        "--showLabels=False",
        "--foo=bar"
    };

    Boolean[] values = new Boolean[]{
        new Boolean(true),
        new Boolean(true),
        new Boolean(true),
        new Boolean(true),
        new Boolean(false),
        new Boolean(false),
        null
    };

    for(int i = 0; i < commandLines.length; i++){
      CommandLineOptionParser options = new CommandLineOptionParser(commandLines[i]);
      Boolean retval = options.parseBoolean("s","showLabels");

      if(retval == null){
        if(values[i] != null){
          fail("Did not find the arg in command line " + commandLines[i]);
          return;
        }
      }
      else{
        assertTrue(commandLines[i] + " should be " + values[i].booleanValue(), retval.booleanValue() == values[i].booleanValue());
      }
    }
  }

  public void testParseFloat()
  {
    String[] commandLines = new String[]{
        "-f 11.11",
        "-f 000.11",
        "-f .11",
        "--float=1.11",
        "--float=000.11",
        "--float=foo"
    };
    // Exact float equality holds because "000.11" and ".11" parse to the same nearest float as the
    // literal 0.11f. "--float=foo" throws NumberFormatException inside parseFloat, which returns
    // null.
    Float[] values = new Float[]{
        new Float(11.11f),
        new Float(0.11f),
        new Float(0.11f),
        new Float(1.11f),
        new Float(0.11f),
        null
    };

    for(int i = 0; i < commandLines.length; i++){
      CommandLineOptionParser options = new CommandLineOptionParser(commandLines[i]);
      Float retval = options.parseFloat("f", "float");

      if(retval == null){
        if(values[i] != null){
          fail("Did not find the arg in command line " + commandLines[i]);
          return;
        }
      }
      else{
        assertTrue(commandLines[i] + " should be " + values[i].floatValue(), retval.floatValue() == values[i].floatValue());
      }
    }
  }

  public void testParseStringArray()
  {
    String[] commandLines = new String[]{
        "-a some,more,stuff",
        "-a stuff",
        "-a \"another test,of the\"",
        "-a a,blank,value,",
        "-a [foo,bar,again]"
    };
    // A bracketed value is captured without its brackets, so "[foo,bar,again]" splits into three
    // items. A quoted value keeps inner spaces, and each item is trimmed after splitting on
    // commas.
    String[][] values = new String[][]{
        new String[]{"some", "more", "stuff"},
        new String[]{"stuff"},
        new String[]{"another test", "of the"},
        new String[]{"a","blank","value",""},
        new String[]{"foo", "bar", "again"}
    };
    

    for(int i = 0; i < commandLines.length; i++){
      CommandLineOptionParser options = new CommandLineOptionParser(commandLines[i]);
      // With a null long name only the "-a" form is exercised, and every line here must yield an
      // array.
      String[] retval = options.parseStringArray("a", null);

      if(retval == null){
          fail("Did not find the arg in command line " + commandLines[i]);
          return;
      }
      else{
        // Only as many positions as the parser returned are compared against the expected row.
        for(int j=0; j<retval.length; j++){
          assertTrue(commandLines[i] + " at position [" + j + "] should be \"" + values[i][j] + "\" not \"" + retval[j] + "\"", retval[j].equals(values[i][j]));
        }
      }
    }
  }

  public void testDetermineBackgroundColor()
  {
    // "--bsomethingelse=doo" does not match "-b" because whitespace must follow the short name, so
    // the later "-b black" is used. "-b " and a tab after "=" leave no value. "black bigger" is
    // captured, but it names no color, so the result is null.
    String[] commandLines = new String[]{
        "-b black",
        "-b black -foo",
        "--bsomethingelse=doo -b black",
        "-b ",
        "--backgroundColor=black -o gibberish --other=crap",
        "--backgroundColor=black",
        "-o gibberish --backgroundColor=black",
        "--backgroundColor=\"black bigger\"",
        "--backgroundColor=\t --stuff=better",
        "--backgroundColor= --stuff=better",
        "-b orange",
        "-b blue",
        "some gibberish",
        "-d data/maps/us48.csv  --mapFile=data/maps/lower48.zip --mapLayer=States --mapAttributeDataVar=STATE --mapAttribute=STATE -b blue"
    };
    Color[] values = new Color[]{
        Color.black,
        Color.black,
        Color.black,
        null,
        Color.black,
        Color.black,
        Color.black,
        null,
        null,
        null,
        Color.orange,
        Color.blue,
        null,
        Color.blue
    };


    for(int i = 0; i < commandLines.length; i++){

      CommandLineOptionParser options = new CommandLineOptionParser(commandLines[i]);
      Color retval = options.parseColor("b", "backgroundColor");

      if(retval == null){
        if(values[i] != null){
          fail("Did not find the arg in command line " + commandLines[i]);
          return;
        }
      }
      else{
        assertTrue(commandLines[i] + " should have given value " + values[i] + " but returned " + retval + " instead", retval.equals(values[i]));
      }
    }
  }

  public static void main(String[] args)
  {
    // suite() gathers the test methods by reflection, and the text runner prints their results.
    TestRunner.run(suite());
  }
}
