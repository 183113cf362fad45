package com.qualara.vis.imagetester;

import javax.swing.JOptionPane;

/**
 * Class that takes an exception and shows a dialog box 
 * with the error message.
 */
public class ErrorReporter {
  public static void reportError(Exception e) {
    // Prints the stack trace first, so the full trace reaches the console even though the dialog
    // shows only the message.
    e.printStackTrace();
    // A null parent centres the modal dialog on screen, and the call blocks until the user closes
    // it.
    JOptionPane.showMessageDialog(null, 
                                  e.getMessage(), "Error", 
                                  JOptionPane.ERROR_MESSAGE);
  }  
}
