/*
 * Searches a text pane's styled document for a phrase, starting just after the selection start and
 * wrapping to the top, then selects the first match. The last searched phrase lives in a static
 * field shared by every instance. A find-again instance (again == true) repeats it without
 * prompting. A normal instance prompts, offering that phrase or the current selection as the
 * default.
 */
package com.qualara.vis.graphboard.actions.vizGplEditor;

import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public class FindAction extends AbstractAction {
    private final JTextPane textPane;
    private final boolean again;

    private static String last = null;

    public FindAction(JTextPane textPane, boolean again) {
        super("Find");
        this.textPane = textPane;
        this.again = again;
    }

    public void actionPerformed(ActionEvent e) {
        // Default dialog text is the last phrase if there is one, otherwise the pane's current
        // selection.
        String input = last == null ? textPane.getSelectedText() : last;
        // With again set and no earlier search, lastInput stays null and nothing is searched.
        String lastInput = last;
        String mess = ActionInternationalization.getLocalizedMessage("find");

        if (!again) {
			lastInput = (String)JOptionPane.showInputDialog(textPane.getParent(),
                    mess, mess,
                    JOptionPane.WARNING_MESSAGE,null, null, input);
        }

        if (lastInput != null && lastInput.length() > 0) {
            try {
                find(lastInput);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }
        }
        textPane.repaint();
    }

    private void find(String phrase) throws BadLocationException{
        last = phrase;
        StyledDocument doc = textPane.getStyledDocument();
        int start = textPane.getSelectionStart();
        // Last offset at which the phrase could start, less one: the end position is one past the
        // document length, so a 10-character document and a 3-character phrase give 11 - 3 = 8,
        // and the loop checks starts 0 through 7.
        int end = doc.getEndPosition().getOffset()- phrase.length();
        // Starting at start+1 skips a match at the current selection, so repeated finds advance to
        // the next occurrence.
        boolean found = find(doc, phrase, start+1, end);
        if (!found) {
            // Wrap-around pass from the document start up to and including the selection start.
            found = find(doc, phrase, 0, Math.min(start+1, end));
        }
        if (!found)
            JOptionPane.showMessageDialog(textPane.getParent(), ActionInternationalization.getLocalizedMessage("notFind", new Object[]{phrase}));
    }

    private boolean find(StyledDocument doc, String phrase, int start, int end) throws BadLocationException {
         // Compares a phrase-length slice at each offset; the first match is selected by placing
         // the caret at its start and extending the selection to its end.
         for(int i = start; i < end; i++){
            if (doc.getText(i, phrase.length()).equals(phrase)) {
                textPane.setCaretPosition(i);
                textPane.moveCaretPosition(i + phrase.length());
                return true;
            }
        }
        return false;
    }
}
