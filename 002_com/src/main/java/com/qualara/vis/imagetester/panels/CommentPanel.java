/*
 * Shows the selected test's comment in an editable text area, then writes edits back into that
 * test and persists them when focus is lost or just before the selection moves on.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CommentPanel extends TextPanel {
   private SelectionModel selectionModel;
   
   public CommentPanel(SelectionModel selectionModel) {
      super(selectionModel, true);
      this.selectionModel = selectionModel;
      // Saves when the panel itself loses focus as well, on top of the text pane's own focus
      // listener that TextPanel adds for editable panels.
      addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent e) {}
         public void focusLost(FocusEvent e) {
            saveChanges();
         }
      });
   }
   
   protected String getTextForTest(Test test) {
      return test.getComment();
   }

   /**
    * Writes into whatever test is current, so it must run before the selection changes; with no
    * current test nothing happens, and a failed save shows the exception message in an error
    * dialog.
    */
   protected void saveChanges() {
      Test test = selectionModel.getCurrentTest();
      if (test != null) {
         test.setComment(getDisplayedText());
         try {
            test.saveComment();
         } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                  "Error", JOptionPane.ERROR_MESSAGE);
         }
      }
   }
}
