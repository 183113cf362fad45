/*
 * A base action that calls doAction and shows any exception it throws, checked or runtime, through
 * ErrorReporter as a stack trace and an error dialog.
 */
package com.qualara.vis.imagetester.controllers;

import com.qualara.vis.imagetester.ErrorReporter;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public abstract class ControllerActionListener extends AbstractAction {
  protected ControllerActionListener(String name) {
    super(name);
  }
  
  public void actionPerformed(ActionEvent evt) {
    try {
      doAction();
    }
    catch(Exception e) {
      ErrorReporter.reportError(e);
    }
  }
  
  abstract void doAction() throws IOException;
}
