/*
 * A Swing action that accepts the currently selected test and then moves the selection on. As a
 * selection listener, it turns itself on or off each time the selection changes.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.gui.SelectionChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Result;
import com.qualara.vis.imagetester.tests.Test;

import java.io.IOException;

public class AcceptAction extends ControllerActionListener
  implements SelectionChangeListener {

  private SelectionModel selectionModel;
    
  public AcceptAction(SelectionModel selectionModel) {
    super("Accept");
    this.selectionModel = selectionModel;
    selectionModel.addSelectionListener(this);
  }
  
  protected void doAction() throws IOException {
    // The result is read before accept() changes it, so the next selection is chosen from the
    // earlier result.
    Result oldResult = selectionModel.getCurrentTest().getResult();
    Test t = selectionModel.getCurrentTest();
    if(t != null) {
      t.accept();
    }
    selectionModel.selectNextTest(oldResult);
  }  
  
  public void selectionChanged(SelectionEvent evt) {
    Test t = selectionModel.getCurrentTest();
    // Off when nothing is selected, when the test has not run yet, or when it already passes.
    setEnabled(t != null && t.getResult() != Result.UNKNOWN_UNTESTED &&
          t.getResult() != Result.PASS);
  }
}
