/*
 * Graphboard's version of the error dialog, with a button row holding undo, continue and help. The
 * continue button is the default button, the undo icon comes from the Graphboard's Swing actions,
 * the model decides whether undo is possible, and help opens a fixed troubleshooting topic.
 */
package com.qualara.vis.graphboard.errors;

import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class GraphboardExceptionDailog extends ExceptionDialog {

    /**
     * Topic identifier handed to the Graphboard's help handler.
     */
    private static final String HELP_ID = "graphboard_troubleshooting";

    /*
     * Reference to the Graphboard.
     */
    private final Graphboard graphboard;

    /**
     * Constructs GraphboardExceptionDailog
     *
     * @param  graphboard    the graphboard
     */
    GraphboardExceptionDailog(Graphboard graphboard) {
        super(graphboard, ErrorInternationalization.UiBundle.getString("renderError"));
        this.graphboard = graphboard;
        // Runs after graphboard is assigned, because the undo icon is read through it.
        configureUndoButton();
    }

    /**
     * Configure undo button
     */
    private void configureUndoButton() {
        undoButton.setAction(new ExceptionDialog.UndoAction(graphboard.getSwingActions().getGifIcon("undo")));
    }

    /**
     * Make button panel
     *
     * @return the button panel JPanel
     */
    @Override
    protected JPanel makeButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));

        // Created without an action; configureUndoButton attaches the undo action.
        undoButton = new JButton();
        buttonPanel.add(undoButton);
        
        ExceptionDialog.ContinueAction caAction = new ExceptionDialog.ContinueAction();
        // Registers the continue action with this dialog through VizUtils, alongside the default
        // button.
        VizUtils.registerEscapeStorke(this, caAction);
        caBtn = new JButton(caAction);
        getRootPane().setDefaultButton(caBtn);
        buttonPanel.add(caBtn);
        buttonPanel.add(new JButton(new HelpAction()));

        return buttonPanel;
    }

    /**
     * Returns whether model can undo
     *
     * @return true if undo can be done, otherwise false
     */
    @Override
    protected boolean isModelUndoable() {
        // Undo availability follows the Graphboard model's canUndo.
        return graphboard.getModel().canUndo();
    }

    /**
     * Help action
     */
    private class HelpAction extends AbstractAction {
        HelpAction() {
            super(GraphboardInternationalization.UiBundle.getString("help"));
        }

        public void actionPerformed(ActionEvent e) {
            graphboard.getHelpHander().handleHelp(HELP_ID);
        }
    }

}
