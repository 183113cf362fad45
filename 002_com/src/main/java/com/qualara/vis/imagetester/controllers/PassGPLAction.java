/*
 * Marks the selected test as passing its GPL part only, then moves the selection on. It is enabled
 * only for a GplTest that has been run and is not already in that state.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.GplTest;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;

import java.io.IOException;

public class PassGPLAction extends ControllerActionListener implements SelectionChangeListener {

  private SelectionModel selectionModel;
  
  public PassGPLAction(SelectionModel selectionModel) {
    super("Pass GPL Only");
    this.selectionModel = selectionModel;
  }
  
  protected void doAction() throws IOException {
    
    // Read before passGpl() so that selectNextTest sees the earlier result.
    Result oldResult = selectionModel.getCurrentTest().getResult();
    Test t = selectionModel.getCurrentTest();
    if(t != null) {
      t.passGpl();
    }    
    selectionModel.selectNextTest(oldResult);
  }

  public void selectionChanged(SelectionEvent evt) {
    Test t = selectionModel.getCurrentTest();
    // instanceof is false for null, so this also disables the action when nothing is selected.
    setEnabled(t instanceof GplTest && t.getResult() != Result.PASS_GPL_ONLY 
        && t.getResult() != Result.UNKNOWN_UNTESTED);
  }
}
