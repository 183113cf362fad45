/*
 * Displays the model's base style sheet in an editable text pane inside a non-modal dialog and
 * writes edits back to the model. It listens to the model and refreshes the text on each
 * specification change. An Apply button sends the current text to the model, and any model
 * exception goes to the graphboard's error handler.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class StyleSheetWindow implements NviznModelEventListener
{
    private final JDialog dialog;
    private final JTextPane text;
    private Graphboard graphboard;
    private final NviznModel model;

    public StyleSheetWindow(Graphboard graphboard, Frame parent)
    {
        this.graphboard = graphboard;
        // The listener is registered on this model and Apply writes to it.
        model = graphboard.getModel();

        this.text = new JTextPane();
        text.setEditable(true);

        // Create Dialog
        dialog = new JDialog(parent, "Style Sheet", false);
        GraphboardPreferences.persistLocation(
                dialog, "debug-stylesheet-window", 310, 310, 300, 200);
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);

        JButton button = new JButton(new ApplyAction());
        JPanel panel = new JPanel();
        panel.add(button);
        dialog.getContentPane().add(panel, BorderLayout.SOUTH);

        // Hook up listeners etc.
        model.addListener(this);
        // A synthetic specification-changed event fills the pane immediately rather than waiting
        // for the first model change.
        modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));

    }

    public void show()
    {
        dialog.setVisible(true);
    }

    public void modelChanged(NviznModelEvent event)
    {
        // Other event types are ignored, so edits in the pane survive them; a specification change
        // overwrites whatever is in the pane.
        if(event.getType() ==  NviznModelEvent.SPECIFICATION_CHANGED)
        {
            try
            {
                String styleSheet = model.getBaseStyleSheet();
                if (styleSheet != null)
                {
                    text.setText(styleSheet);
                }
                else
                {
                    // A null style sheet shows this placeholder instead of an empty pane.
                    text.setText("<empty>");
                }
            }
            catch(Exception e)
            {
                // A failure while reading is shown in the pane itself rather than reported
                // elsewhere.
                text.setText("Error getting style sheet: " + e);
            }
        }
    }

    private class ApplyAction extends AbstractAction
    {
        private ApplyAction()
        {
            super("Apply");
        }

        public void actionPerformed(ActionEvent event)
        {
            try
            {
                // Sends the pane's full text exactly as typed; a rejected style sheet arrives as
                // NviznModelException and is passed to the error handler.
                model.setBaseStyleSheet(text.getText(), false);
            }
            catch (NviznModelException e)
            {
                graphboard.getErrorHandler().handleThrowable(e);
            }
        }
    }
}
