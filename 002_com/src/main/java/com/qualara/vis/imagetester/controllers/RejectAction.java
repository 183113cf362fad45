/*
 * Rejects the selected test and then moves the selection on. It registers itself as a selection
 * listener so its enabled state follows the current test.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;

import java.io.IOException;

public class RejectAction extends ControllerActionListener implements SelectionChangeListener {

  private SelectionModel selectionModel;

  public RejectAction(SelectionModel selectionModel) {
    super("Reject");
    this.selectionModel = selectionModel;
    selectionModel.addSelectionListener(this);
  }
  
  protected void doAction() throws IOException {
    // Captured before reject() so that the next selection is based on the result the test had.
    Result oldResult = selectionModel.getCurrentTest().getResult();
    Test t = selectionModel.getCurrentTest();
    if(t != null) {
      t.reject();
    }
    selectionModel.selectNextTest(oldResult);
  }
  
  public void selectionChanged(SelectionEvent evt) {
    Test t = selectionModel.getCurrentTest();
    // Off when nothing is selected, when the test is untested, or when it is already FAIL.
    setEnabled(t != null && t.getResult() != Result.FAIL && 
        t.getResult() != Result.UNKNOWN_UNTESTED);
  }
}
