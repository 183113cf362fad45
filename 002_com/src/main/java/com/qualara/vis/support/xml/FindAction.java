/*
 * Searches the pane's document for a string and selects the next match, wrapping to the start when
 * needed. The last search string is static, so it is shared by every instance. With again set, the
 * dialog is skipped and that string is reused.
 */
package com.qualara.vis.support.xml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class FindAction extends AbstractAction {

  private final JTextPane textPane;
  private final boolean again;
  private static String last = null;  // last string sought

  public FindAction(JTextPane textPane, boolean again) {
    super("Find");
    this.textPane = textPane;
    this.again = again;
  }

  public void actionPerformed(ActionEvent e) {
    // The dialog is prefilled with the last string sought, or with the selection if there has been
    // no search yet.
    String text = last == null ? textPane.getSelectedText() : last;
    String result = last;
    if (!again)
      result = (String)JOptionPane.showInputDialog(textPane, "Find", "Find", JOptionPane.WARNING_MESSAGE, null, null, text);
    if (result != null && result.length() > 0) {
      try {
        find(result);
      } catch (BadLocationException e1) { 
        e1.printStackTrace();
      }
    }
    textPane.repaint();
  }

  private void find(String text) throws BadLocationException {
    last = text;
    StyledDocument doc = textPane.getStyledDocument();
    int at = textPane.getSelectionStart();
    // The search begins one past the selection start, so repeating it moves past the match that is
    // currently selected.
    boolean found = find(doc, text, at + 1, doc.getEndPosition().getOffset() - text.length());
    if (!found)
      found = find(doc, text, 0, Math.min(at + 1, doc.getEndPosition().getOffset() - text.length()));
    if (!found)
      JOptionPane.showMessageDialog(textPane, "'"+text+"' not found");
  }

  private boolean find(StyledDocument doc, String text, int start, int end) throws BadLocationException {
    for(int i = start; i < end; i++) {
      String comparison = doc.getText(i, text.length());
      if (comparison.equals(text)) {
        // Setting the caret and then moving it selects the match, and that selection becomes the
        // starting point of the next search.
        textPane.setCaretPosition(i);
        textPane.moveCaretPosition(i + text.length());
        return true;
      }
    }
    return false;
  }
}
