/*
 * Accepts every test in the suite, but only after the user confirms with Yes in a dialog. The
 * tests are accepted one at a time by index.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.tests.ImageTestSuite;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class AcceptAllAction extends AbstractAction {

  private static final String ACCEPT_ALL = "Accept All";
  private static final String MESSAGE = "This will mark all images as accepted.  Are you sure?";
  private static final String TITLE = "Confirm Accept All";
  
  private ImageTestSuite testSuite;
  
  public AcceptAllAction(ImageTestSuite testSuite) {
    super(ACCEPT_ALL);
    this.testSuite = testSuite;
  }
  
  public void actionPerformed(ActionEvent e) {
    int answer = JOptionPane.showConfirmDialog(null, MESSAGE, TITLE, JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION)
    {
      // The count is read again on every pass, so it follows the suite's current size.
      for (int i=0; i < testSuite.getTestCount(); ++i)
      {
        try
        {
          testSuite.getTest(i).accept();
        }
        catch (IOException ex)
        {
          // A failing test prints its stack trace and the loop goes on to the next one, with no
          // dialog shown.
          ex.printStackTrace();
        }
      }
    }
  }
}
