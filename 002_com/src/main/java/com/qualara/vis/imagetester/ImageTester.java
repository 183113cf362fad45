/*
 * Builds the image-test application from a test factory. It wraps one ImageTestSuite in a
 * SelectionModel and an ImageTesterView, then reads command-line options into the suite's test
 * environment: source directory, known-image zip and result directory. The options also pick the
 * target to test, unless --nopopulate is given. main registers the file extensions and tests on
 * the factory before building the tester, then start() runs every test before the window is shown.
 * A UsageException from an invalid option is caught in main, which prints the message and the
 * usage text.
 */
package com.qualara.vis.imagetester;

import com.qualara.vis.imagetester.gui.ImageTesterView;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.ImageTestFactory;
import com.qualara.vis.imagetester.tests.ImageTestSuite;
import com.qualara.vis.imagetester.tests.Test;
import com.qualara.vis.support.util.CommandLineOptionParser;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * ImageTester is the main class; it coordinates the 
 * running of other classes.
 */
public class ImageTester {
  /**
   * Shared by the view, the selection model and waitUntilComplete, which polls its counts.
   */
  private ImageTestSuite testSuite;
  private ImageTesterView view;
  
  /**
   * Create an instance of ImageTester.
   * @param args the command-line args; see printUsage()
   * for a detailed usage statement.
   */
  public ImageTester(String[] args, ImageTestFactory factory) throws Exception {
    testSuite = new ImageTestSuite(factory);
    SelectionModel model = new SelectionModel(testSuite);
    view = new ImageTesterView(testSuite, model);
    CommandLineOptionParser parser =
      new CommandLineOptionParser(args);
    
    // Set with a static call on Test, so it is not held by this suite, and it is set before any
    // target is chosen.
    Test.setTextLayoutAllowed(parser.parseFlag("t", "textLayout"));
    testSuite.setRecursive(parser.parseFlag("r", "recursive"));

    String baseString = parser.parseString("b", "base");
    
    File resultDirectory = null;
    File target = null;
    File baseDirectory = null;
    File excludeDirectory = null;
    ZipFile knownFile = null;
    
    // --base fills three roles at once: source directory, default result directory and default
    // target. --output and --selection may later replace the last two.
    if(baseString != null) {
      baseDirectory = new File(baseString);
      if(!baseDirectory.isDirectory()) {
        throw new UsageException("base must be a directory.");
      }
      // resultDirectory defaults to baseDirectory if output is null
      resultDirectory = baseDirectory;
      target = baseDirectory;
    }
    
    String excludeString = parser.parseString("e", "exclude");
    if(excludeString != null) {
      excludeDirectory = new File(excludeString);
      if(!excludeDirectory.isDirectory()) {
        throw new UsageException("excluded must be a directory.");
      }        
    }
      
    String knownString = parser.parseString("k", "known");
    if(knownString != null) {
      // Opening the ZipFile reads it at once, so a missing or unreadable zip fails here with an
      // IOException rather than a UsageException.
      knownFile = new ZipFile(knownString);
    }
    
    String outputString = parser.parseString("o", "output");
    if(outputString != null) {
      File outputDirectory = new File(outputString);
      // mkdir creates only the last path element; if a parent is missing it fails quietly and the
      // isDirectory check below throws instead.
      if (!outputDirectory.exists())
      {
          outputDirectory.mkdir();
      }
      if(!outputDirectory.isDirectory()) {
          throw new UsageException("output must be a directory.");
      }
      resultDirectory = outputDirectory;
    }
    
    String selectionString = parser.parseString("s", "selection");
    if(selectionString != null) {
      // The selection is first tried as a path of its own; if it is not an existing directory, it
      // is resolved under base. For example, --base=C:\AT --selection=base\elements gives
      // C:\AT\base\elements. With no base, the File(null, child) form treats it as the plain path
      // again.
      File selectionFile = new File(selectionString);
      if(!selectionFile.isDirectory()) {
        selectionFile = new File(baseDirectory, selectionString);
      }
      target = selectionFile;
    }
    
    // Each of these may be null when its option was not given.
    testSuite.getTestEnvironment().setSourceDirectory(baseDirectory);
    testSuite.getTestEnvironment().setKnown(knownFile);
    testSuite.getTestEnvironment().setResultDirectory(resultDirectory);    
    boolean noPopulate = parser.parseFlag("n", "nopopulate");
    
    // If we have a target and not "nopopulate", set it as the target source files
    if(target != null && !noPopulate) {
      // A single file uses the three-argument overload, passing true; a directory uses the
      // two-argument one. The exclude directory is passed either way.
      if (target.isFile())
      {
      	testSuite.setTarget(target, true, excludeDirectory);
      }
      else
      {
      	testSuite.setTarget(target,excludeDirectory);
      }
    }
  }
  
  /**
   * Blocks the calling thread, checking every 100 ms until the valid count equals the test count;
   * it returns only if the two counts meet.
   */
  public void waitUntilComplete() throws InterruptedException
  {
	  while (testSuite.getValidCount() != testSuite.getTestCount())
		Thread.sleep(100);
  }

  /**
   * Run the application.  See printUsage() for details
   * on the parameters.
   */
  public static void main(String[] args) throws Exception {
    // Only UsageException is handled here; any other exception, such as an IOException from the
    // known zip, leaves main.
    try {
      ImageTestFactory factory = new ImageTestFactory();
      // Extensions must be set before addTest and before the factory is handed to the suite's
      // constructor.
      factory.setExtensions(new String[] { ".gpl", ".xml", ".java" });
      factory.addTest();
      ImageTester tester = new ImageTester(args, factory);
      
      tester.start();
    } catch (UsageException e) {
      System.out.println(e.getMessage());
      printUsage();
    }
  }

  /**
   * Tests are started before the view becomes visible.
   */
  public void start()
  {
        testSuite.runAllTests();
	  
	  view.setVisible(true);
	  
	  
  }
  
  private static void printUsage() {
    System.out.println("Usage: --base=baseSourceDirectory --known=zipFile --exclude=excludedSourceDirectory[--output=outputDirectory] [--recursive] [--selection=selectedSourceDirectory] [--nopopulate] [--]");
    System.out.println("Example 1: --base=C:\\AT --output=C:\\ATresult --recursive ");
    System.out.println("     recursively runs all the tests in C:\\AT, placing the results in C:\\ATresult");
    System.out.println("Example 2: --base=C:\\AT --output=C:\\ATresult --selection=base\\elements");
    System.out.println("     runs the tests in C:\\AT\\base\\elements, ignoring subdirectories and placing ");
    System.out.println("     the results in C:\\ATresult\\base\\elements");
    System.out.println("If --output is not specified, it defaults to the --base directory.");
  }
}
