/*
 * Inserts a copy of the selected text right after it and selects the copy. With an empty or null
 * selection it does nothing.
 */
package com.qualara.vis.support.xml;

import java.awt.event.ActionEvent;

import javax.swing.JTextPane;
import javax.swing.text.TextAction;

class DuplicateAction extends TextAction {
  private final JTextPane pane;
  public DuplicateAction(JTextPane pane) {
    super("duplicate");
    this.pane = pane;
  }
  public void actionPerformed(ActionEvent e) {
    String s = pane.getSelectedText();
    if (s == null || s.length() < 1)
      return; 
    int p = pane.getSelectionEnd();
    // Collapsing the selection to its end makes replaceSelection insert rather than overwrite. For
    // example, "ab" selected at 3..5 gives a copy selected at 5..7.
    pane.select(p, p);
    pane.replaceSelection(s);
    pane.select(p, p + s.length());
  }
}
