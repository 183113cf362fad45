package com.qualara.vis.graphboard.actions.vizGplEditor;

import com.qualara.vis.graphboard.actions.ActionInternationalization;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Find action for the VIZ GPL editor
 * 
 */
public class FindAction extends AbstractAction {
    /**
     * parent TextPane
     */
    private final JTextPane textPane;
    /**
     * find again flag
     */
    private final boolean again;
    /**
     * last string for find again
     */
    private static String last = null;

    /**
     * Constructor
     * 
     * @param textPane
     *            parent text pane for VIZ GPL
     * @param again
     *            find again flag
     */
    public FindAction(final JTextPane textPane, final boolean again) {
        super("Find");
        this.textPane = textPane;
        this.again = again;
    }

    /**
     * Action listener
     * 
     * {@inheritDoc}
     */
    @SuppressWarnings("nls")
    public void actionPerformed(final ActionEvent e) {
        // After the first search the remembered string is the default, not the current selection.
        String sel = (last == null ? textPane.getSelectedText() : last);
        // find again only repeats a previous search
        String search = last;
        String title = ActionInternationalization.UiBundle.getString("find");

        // Find-again skips the dialog and reuses the shared static string, so it does nothing
        // until some search has run.
        if (!again) {
            search = (String) JOptionPane.showInputDialog(textPane.getParent(),
                    title, title, JOptionPane.WARNING_MESSAGE, null, null, sel);
        }

        // A cancelled dialog (null) or empty text does nothing beyond the repaint.
        if (search != null && search.length() > 0) {
            try {
                this.find(search);
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }
        textPane.repaint();
    }

    /**
     * Actual find action
     * 
     * @param sel
     *            string for find
     * @throws BadLocationException
     *             bad location actions
     */
    @SuppressWarnings("nls")
    private void find(final String sel) throws BadLocationException {
        // The static field is shared by every FindAction, so find-again in any pane repeats the
        // last search from any pane.
        last = sel;
        final StyledDocument doc = textPane.getStyledDocument();
        final int start0 = textPane.getSelectionStart();
        final int end0 = doc.getEndPosition().getOffset();

        // Searches forward from one past the selection start, so a repeated search skips the
        // current match. The end offset includes the document's trailing position.
        boolean ret = this.find(doc, sel, start0 + 1, end0 - last.length());
        if (!ret) {
            // search from the document start up to and including the selection start
            ret = this.find(doc, sel, 0, Math.min(start0 + 1, end0 - last.length()));
        }
        if (!ret) {
            JOptionPane.showMessageDialog(textPane.getParent(),
                    ActionInternationalization.getLocalizedMessage("notFind",
                            new Object[] { sel }));
        }
    }

    /**
     * Search in a given range
     * 
     * @param doc
     *            parent styled doc
     * @param sel
     *            string to find
     * @param start
     *            start point of the search
     * @param end
     *            end point of the search
     * @return true if the string is found, false otherwise
     * @throws BadLocationException
     *             bad location actions
     */
    private boolean find(final StyledDocument doc, final String sel,
            final int start, final int end) throws BadLocationException {
        for (int i = start; i < end; i++) {
            // Compares a window of the search length at each offset; this is a case-sensitive
            // linear scan.
            final String value = doc.getText(i, sel.length());
            if (value.equals(sel)) {
                textPane.setCaretPosition(i);
                textPane.moveCaretPosition(i + sel.length());
                return true;
            }
        }
        return false;
    }
}
