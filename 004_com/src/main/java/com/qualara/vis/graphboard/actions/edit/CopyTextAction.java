/*
 * A DefaultEditorKit copy action keeps its enabled state tied to the text selection of the focused
 * text component. A vetoable listener on the permanent focus owner property never vetoes; it only
 * re-evaluates the state. When focus sits on a JTextComponent, a caret listener is attached so
 * that later selection changes keep toggling the action.
 */
package com.qualara.vis.graphboard.actions.edit;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;

import javax.swing.FocusManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

public class CopyTextAction extends DefaultEditorKit.CopyAction {
  private CaretListener textCaretListener;

  public CopyTextAction() {
    setEnabled(false);
    final FocusManager focusManager = FocusManager.getCurrentManager();
    focusManager.addVetoableChangeListener("permanentFocusOwner",
        new VetoableChangeListener() {

          public void vetoableChange(PropertyChangeEvent e) throws PropertyVetoException {
            Component focusOwner = focusManager.getFocusOwner();
            // A null owner or a component that is not a text component falls to the else branch
            // and disables the action.
            if (focusOwner != null && focusOwner instanceof JTextComponent) {
              final JTextComponent textComponent = (JTextComponent) focusOwner;
              setEnabled((focusOwner instanceof JTextComponent) && (textComponent.getSelectedText() != null));
              // Compares against the single field, which holds only the most recently created
              // caret listener; the check skips adding a second copy when the component already
              // has that listener.
              if (!Arrays.asList(textComponent.getCaretListeners()).contains(textCaretListener)) {
                textCaretListener = new CaretListener() {
                  public void caretUpdate(CaretEvent e) {
                    // The listener captures the component it was created for, so it always tests
                    // that component's selection.
                    setEnabled(textComponent.getSelectedText() != null);
                  }
                };
                textComponent.addCaretListener(textCaretListener);
              }
            } else {
              setEnabled(false);
            }
          }
        }
    );
  }
}
