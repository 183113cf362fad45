/*
 * Lets the user pick a directory only and makes it the suite's target, passing false and no
 * exclude directory. It then runs all tests and shows any failure in a dialog.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.ErrorReporter;
import com.qualara.vis.imagetester.tests.ImageTestSuite;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

public class SelectDirectoryAction extends AbstractAction {

  private static final String SELECT_DIRECTORY = "Select Directory...";
  private ImageTestSuite testSuite;
  private FileProvider fileProvider;
  
  public SelectDirectoryAction(FileProvider fileProvider, ImageTestSuite testSuite) {
    super(SELECT_DIRECTORY);
    this.testSuite = testSuite;
    this.fileProvider = fileProvider;
  }
  
  public void actionPerformed(ActionEvent e) {
    File f = fileProvider.askUserForFile(false);
    if(f != null) {
      try {
        testSuite.setTarget(f, false, null);
        testSuite.runAllTests();
      } catch(Exception ex) {
        ErrorReporter.reportError(ex);
      } 
    }

  } 
}
