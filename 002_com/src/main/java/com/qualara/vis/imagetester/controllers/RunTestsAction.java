/*
 * An action that reruns every test in the suite. It has no error handling and no link to the
 * selection.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.tests.ImageTestSuite;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RunTestsAction extends AbstractAction {
  
  private static final String RUN_TESTS = "Run Tests";

  private ImageTestSuite testSuite;
  
  public RunTestsAction(ImageTestSuite testSuite) {
    super(RUN_TESTS);
    this.testSuite = testSuite;
  }
  
  public void actionPerformed(ActionEvent evt) {
    testSuite.runAllTests();
  }
}
