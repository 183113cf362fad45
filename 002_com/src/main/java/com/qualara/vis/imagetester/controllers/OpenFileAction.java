/*
 * Lets the user pick a file or directory, sets it as the suite's target with no exclude directory,
 * and runs all tests. A failure is shown in an error dialog.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.ErrorReporter;
import com.qualara.vis.imagetester.tests.ImageTestSuite;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class OpenFileAction extends AbstractAction {

  private static final String OPEN_FILE = "Open File...";

  private FileProvider fileProvider;
  private ImageTestSuite testSuite;
  
  public OpenFileAction(FileProvider fileProvider, ImageTestSuite testSuite) {
    super(OPEN_FILE);
    this.fileProvider = fileProvider;
    this.testSuite = testSuite;
  }
  
  public void actionPerformed(ActionEvent e) {
    // true here, where the directory action passes false.
    File f = fileProvider.askUserForFile(true);
    if(f != null) {
      try {
        testSuite.setTarget(f, true, null);
        testSuite.runAllTests();
      } catch(Exception ex) {
        ErrorReporter.reportError(ex);
      } 
    }
  }
}
