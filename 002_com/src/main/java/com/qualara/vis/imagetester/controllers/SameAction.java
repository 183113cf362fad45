/*
 * Marks the selected test as the same as its earlier result, then moves on. It is enabled only
 * while that test has an old result.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;

import java.io.IOException;

public class SameAction extends ControllerActionListener implements SelectionChangeListener {

  private SelectionModel selectionModel;
  
  public SameAction(SelectionModel selectionModel) {
    super("Same");
    this.selectionModel = selectionModel;
    selectionModel.addSelectionListener(this);
  }
  
  protected void doAction() throws IOException {
    // Read before same() changes the test, and passed on to selectNextTest.
    Result testResult = selectionModel.getCurrentTest().getResult();
    
    Test t = selectionModel.getCurrentTest();
    if(t != null) {
      t.same();
    }
    selectionModel.selectNextTest(testResult);
  }
  
  public void selectionChanged(SelectionEvent evt) {
    Test t = selectionModel.getCurrentTest();
    setEnabled(t != null && t.hasOldResult());
  }
}
