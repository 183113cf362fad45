/*
 * Base for panels that show text drawn from the selected test in a text pane, where editable
 * subclasses can save changes. Refreshing comes through ImageTestPanel, and saving happens when
 * the text loses focus and again just before the selection changes.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionAboutToChangeListener;
import com.qualara.vis.imagetester.gui.SelectionEvent;
import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;
import com.qualara.vis.processors.table.DecoratedTextTableProcessor;

import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public abstract class TextPanel extends ImageTestPanel implements
      SelectionAboutToChangeListener {
   private JTextPane textPane;
   private final Font courier = new Font("Courier", Font.PLAIN, 12);
   /**
    * Used instead of Courier whenever the text contains a double-width character.
    */
   private final Font gothic = new Font("MS Gothic", Font.PLAIN, 12);
   
   public TextPanel(SelectionModel selectionModel, boolean editable) {
      super(selectionModel);
      textPane = new JTextPane();
      textPane.setEditable(editable);
      textPane.setFont(courier);
      if (editable) {
         textPane.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {}
            public void focusLost(FocusEvent e) {
               saveChanges();
            }
         });
      }
      add(new JScrollPane(textPane));
      // Hearing the about-to-change event lets saveChanges run while the old test is still
      // current, so edits land on the test they were made for.
      selectionModel.addSelectionAboutToChangeListener(this);
   }
   
   public final void handleUpdate() {
      if (getTest() != null) {
         String text = getTextForTest(getTest());
         // The font is chosen per text: plain ASCII keeps Courier, while a single double-width
         // character anywhere switches the whole pane to Gothic.
         textPane.setFont(getSuitableFont(text));
         textPane.setText(text);
      } else {
         textPane.setText("");
      }
   }
   
   private Font getSuitableFont(String str) {
      for (int ii = 0; ii < str.length(); ii++) {
         if (DecoratedTextTableProcessor.isDoubleWidth(str.charAt(ii))) {
            return gothic;
         }
      }
      return courier;
   }
   
   protected abstract String getTextForTest(Test test);
   protected final String getDisplayedText() {
      return textPane.getText();
   }
   protected abstract void saveChanges();
   
   public void selectionAboutToChange(SelectionEvent event) {
      saveChanges();
   }
}
