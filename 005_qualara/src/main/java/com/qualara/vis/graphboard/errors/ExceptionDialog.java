package com.qualara.vis.graphboard.errors;

import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.util.GraphboardPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Base class for dialogs for reporting errors. This class contains a header
 * label, an area for an error description and additional details, and an
 * area for a message about whether the change can be undone.
 * 
 * Subclasses must supply their own button panel by overriding makeButtonPanel.
 */

public class ExceptionDialog extends JDialog
{

    // UI Elements:

    private JTextPane messageArea;

    private JTextPane causeArea;

    // Models

    private boolean undo;

    // Local Values

    protected final JComponent owner;

    // Components

    protected JButton undoButton;

    protected JButton caBtn;

    private final String canUndoMessage;

    private final String cantUndoMessage;

    /**
     * Create a modal dialog with a given owner component. This dialog is
     * initially hidden and must be made visible by invoking showDialog.
     * 
     * @param owner
     * @param title
     */
    public ExceptionDialog(final JComponent owner, final String title) {

        // The dialog is modal, so setVisible(true) in showDialog blocks until an action hides it.
        super(JOptionPane.getFrameForComponent(owner), title, true);
        this.owner = owner;
        // Both undo messages are read here, so constructing this dialog fails if UiBundle is null
        // or either key is absent.
        canUndoMessage = ErrorInternationalization.UiBundle.getString("undoSpecError");
        cantUndoMessage = ErrorInternationalization.UiBundle.getString("specError");

        final JPanel mainPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainPanel);
        // makeMainPanel and makeButtonPanel are overridable and run inside this constructor, so
        // subclass overrides run before the subclass's own fields are initialized.
        mainPanel.add(makeMainPanel(), BorderLayout.CENTER);
        // The base makeButtonPanel returns null; BorderLayout ignores a null component, leaving no
        // buttons unless a subclass supplies them.
        mainPanel.add(makeButtonPanel(), BorderLayout.SOUTH);

        // Debug mode widens the dialog from 400 to 550 pixels; the height stays 300.
        setSize(GraphboardPreferences.getBoolean("debug", false) ? 550 : 400, 300);
        // Hiding rather than disposing lets showDialog be called again on the same instance.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    /**
     * Bring this dialog up and wait for the user to dismiss it.
     * 
     * @param causeText
     *            a short description of the source of the problem, w/o any
     *            technical details
     * @param details
     *            technical details
     * @return true if undo was requested.
     */
    public boolean showDialog(final String causeText, final String details,
                              final String stackTrace, final boolean undoable) {

        setLocationRelativeTo(JOptionPane.getFrameForComponent(owner));
        // The undo button appears only if the caller allows undo and isModelUndoable agrees;
        // undoButton must be set by a subclass before the first showDialog call.
        final boolean isUndoable = undoable && isModelUndoable();
        undoButton.setVisible(isUndoable);
        messageArea.setText(isUndoable ? canUndoMessage : cantUndoMessage);
        setCauseText(causeText, details, stackTrace);
        undo = false;
        // Blocks because the dialog is modal; undo is read only after an action or closing the
        // window hides it.
        setVisible(true);
        // If the window is closed from the title bar, undo stays false.
        return undo;
    }

    /**
     * Override to return true if the model may be undone.
     */
    protected boolean isModelUndoable() {

        return false;
    }

    /**
     * Build the main panel that shows the error description and details
     * scroller. Subclasses can override if they want to change the details area
     * header.
     */
    protected JPanel makeMainPanel() {

        causeArea = new JTextPane();
        causeArea.setEditable(false);
        causeArea.setAutoscrolls(true);
        causeArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        final JScrollPane detailsScroller =
                new JScrollPane(causeArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        detailsScroller.setBorder(BorderFactory.createLineBorder(Color.black));

        // We will use three different styles:

        final StyledDocument doc = causeArea.getStyledDocument();
        // The "body", "head" and "trace" names are looked up again in setCauseText; renaming one
        // here means its text loses that style there.
        final Style normalStyle = doc.addStyle("body", doc.getLogicalStyle(0));
        final Style headStyle = doc.addStyle("head", normalStyle);
        StyleConstants.setBold(headStyle, true);
        StyleConstants.setAlignment(headStyle, StyleConstants.ALIGN_CENTER);
        final Style traceStyle = doc.addStyle("trace", normalStyle);
        StyleConstants.setFontFamily(traceStyle, "Dialog");
        StyleConstants.setFontSize(traceStyle, 9);
        StyleConstants.setForeground(traceStyle, Color.gray);

        messageArea = new JTextPane();
        messageArea.setEditable(false);
        messageArea.setAutoscrolls(true);
        messageArea.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
        // Alpha 0 makes the background fully transparent, so the panel colour shows behind the
        // message.
        messageArea.setBackground(new Color(255, 255, 255, 0));

        final JLabel label = new JLabel(ErrorInternationalization.UiBundle.getString("errorText"));
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 2, 10));

        final JPanel main = new JPanel(new BorderLayout(5, 5));
        main.add(label, BorderLayout.NORTH);
        main.add(detailsScroller, BorderLayout.CENTER);
        main.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
        main.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        main.add(messageArea, BorderLayout.SOUTH);

        return main;
    }

    /**
     * Create the button panel. Default is no buttons.
     */
    protected JPanel makeButtonPanel() {

        return null;
    }

    /**
     * Set the text in the upper area of the dialog and the stack trace area.
     */
    private void setCauseText(final String blurbText, final String causeText, final String stackTrace) {

        final StyledDocument doc = causeArea.getStyledDocument();
        try {
            // Clears text from any earlier showing before new text is inserted.
            doc.remove(0, doc.getLength());
            doc.insertString(0, blurbText, doc.getStyle("head"));
            // Both the newline and the blurb use the head style, so the heading paragraph stays
            // bold and centred.
            doc.insertString(doc.getLength(), "\n", doc.getStyle("head"));
            if (causeText != null) {
                doc.insertString(doc.getLength(), causeText, doc.getStyle("body"));
            }
            // The stack trace is appended straight after the details with no separating newline.
            if (stackTrace != null) {
                doc.insertString(doc.getLength(), stackTrace, doc.getStyle("trace"));
            }
            // Moves back to the top so the heading shows rather than the end of a long trace.
            causeArea.setCaretPosition(0);
        }
        catch (final BadLocationException ignore) {
        }
    }

    // Actions

    /**
     * Inner class for actions that simply close the dialog.
     */
    protected class UndoAction extends AbstractAction
    {

        public UndoAction(final String label, final Icon icon) {

            super(label, icon);
        }

        public UndoAction(final Icon icon) {

            super(ActionInternationalization.UiBundle.getString("undo"), icon);
        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Hiding the dialog ends the blocking setVisible call in showDialog, which then
            // returns true.
            undo = true;
            setVisible(false);
        }
    }

    /**
     * Inner class for actions that simply close the dialog.
     */
    protected class ContinueAction extends AbstractAction
    {

        public ContinueAction(final String label, final Icon icon) {

            super(label, icon);
        }

        public ContinueAction() {

            super(GraphboardInternationalization.UiBundle.getString("continue"));
        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Sets undo to false, so showDialog returns false even if an earlier showing ended
            // with undo.
            undo = false;
            setVisible(false);
        }
    }
}
