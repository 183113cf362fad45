/*
 * Shows a dialog where the user types a function expression and adds it to the graphboard's model
 * as a function guide. build creates a three-slot array of function panels and fills only slot 1,
 * a Y panel whose radio button is preselected. Its radio buttons share one group, and the selected
 * panel decides which text is applied. OK and Apply apply an AddFunctionGuideAction built from
 * that text. OK also closes the dialog after a successful apply, when no panel is selected, or
 * when the text is empty.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.action.guide.AddFunctionGuideAction;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.dimension.DimensionType;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FunctionDialog extends EntryDialog {

    /**
     * Width in columns of each function text field.
     */
    private static int COLUMNS = 24;
    /**
     * The same array object is handed to both ApplyActions, so null slots are allowed and skipped
     * wherever the array is walked.
     */
    FunctionPanel[] functionPanels;

    public FunctionDialog(Frame frame, Graphboard graphboard) {
        super(graphboard, frame,
                PaletteInternationalization.UiBundle.getString("functionTitle"),
                false);
    }

    public FunctionDialog(Dialog dialog, Graphboard graphboard) {
        super(graphboard, dialog,
                PaletteInternationalization.UiBundle.getString("functionTitle"),
                false);
    }

    @Override
    protected void build(Graphboard graphboard) {
        JPanel panel = new JPanel();
        ButtonGroup buttonGroup = new ButtonGroup();
        // Only index 1 is filled; the add loop below and getSelectedPanel both skip the null
        // slots.
        this.functionPanels = new FunctionPanel[3];
        this.functionPanels[1] = new FunctionPanel(DimensionType.Y,
                PaletteInternationalization.UiBundle.getString("functionY"),
                buttonGroup);
        // Preselecting the Y panel means getSelectedPanel finds it unless the selection is
        // cleared.
        this.functionPanels[1].setSelected(true);
        for (int i = 0; i < this.functionPanels.length; i++) {
            if (functionPanels[i] != null) {
                panel.add(functionPanels[i]);
            }
        }
        // makeButtonPanel must run after functionPanels is assigned, because each ApplyAction
        // keeps a reference to the array.
        panel.add(this.makeButtonPanel());
        this.getContentPane().add(panel);
        // The size is set before centerDialog, which works from the current size.
        this.setSize(new Dimension(400, 120));
        this.centerDialog();
        this.setVisible(true);
    }

    protected JPanel makeButtonPanel() {
        String okStr = PaletteInternationalization.UiBundle.getString("ok");
        String applyStr = PaletteInternationalization.UiBundle
                .getString("apply");
        return this.makeButtonPanel(new ApplyAction(graphboard.getModel(),
                okStr, this, functionPanels), new ApplyAction(
                graphboard.getModel(), applyStr, null, functionPanels));
    }

    private class FunctionPanel extends JPanel {

        private JRadioButton radioButton;
        private JTextField textField;
        private DimensionType type;

        public FunctionPanel(DimensionType dimensionType, String str,
                ButtonGroup buttonGroup) {
            this.type = dimensionType;
            // The text field must exist before makeRadioButton, because ClearAction captures
            // textField when it is built; swapping these lines would give it null.
            this.textField = new JTextField(COLUMNS);
            this.radioButton = this.makeRadioButton(str, buttonGroup);
            this.add(radioButton);
            this.add(textField);
        }

        private JRadioButton makeRadioButton(String str, ButtonGroup buttonGroup) {
            JRadioButton radioButton = new JRadioButton();
            // Setting the action also makes its name the radio button's label.
            radioButton.setAction(new ClearAction(str, textField, radioButton));
            buttonGroup.add(radioButton);
            return radioButton;
        }

        public boolean isSelected() {
            return this.radioButton.isSelected();
        }

        public void setSelected(boolean selected) {
            this.radioButton.setSelected(selected);
        }

        public DimensionType getDimensionType() {
            return this.type;
        }

        public String getFunction() {
            return this.textField.getText();
        }
    }

    private class ClearAction extends AbstractAction {

        JTextField textField;
        JRadioButton button;

        private ClearAction(String str, JTextField textField, JRadioButton button) {
            super(str);
            this.textField = textField;
            this.button = button;
        }

        /**
         * The field is cleared only when the button is not selected as the action fires; clicking
         * a button in the group leaves it selected, so its text is kept.
         */
        public void actionPerformed(ActionEvent e) {
            if (!this.button.isSelected()) {
                this.textField.setText(""); //$NON-NLS-1$
            }
        }
    }

    private class ApplyAction extends AbstractAction {

        private NviznModel model;
        private JDialog dialog;
        private FunctionPanel[] functionPanels;

        private ApplyAction(NviznModel model, String text, JDialog dialog,
                FunctionPanel[] functionPanels) {
            super(text);
            this.model = model;
            this.dialog = dialog;
            this.functionPanels = functionPanels;
        }

        /**
         * With no panel selected, OK just closes and Apply does nothing.
         */
        public void actionPerformed(ActionEvent e) {
            FunctionPanel selectedPanel = this.getSelectedPanel();
            if (selectedPanel == null) {
                this.disposeDialog();
                return;
            }
            String function = selectedPanel.getFunction();
            // Empty text is treated like no selection: nothing is applied and only OK closes.
            if (function != null && !function.equals("")) {
                try {
                    // The function text is passed as both of the first two arguments, with
                    // Boolean.TRUE as the third.
                    AddFunctionGuideAction action = new AddFunctionGuideAction(
                            function, function, Boolean.TRUE);
                    model.apply(action);
                    this.disposeDialog();
                } catch (BadParameterException x) {
                    graphboard.getErrorHandler().handleThrowable(x);
                } catch (Exception x) {
                    // other failures are ignored and the dialog stays open
                }
            } else {
                this.disposeDialog();
            }
        }

        /**
         * Only the OK action is given a dialog; for Apply it is null, so this does nothing.
         */
        private void disposeDialog() {
            if (dialog != null)
                dialog.dispose();
        }

        /**
         * Returns the first selected panel in array order, or null when the array is null or no
         * panel is selected.
         */
        private FunctionPanel getSelectedPanel() {
            if (functionPanels == null)
                return null;
            for (int i = 0; i < this.functionPanels.length; i++) {
                if (functionPanels[i] != null && functionPanels[i].isSelected()) {
                    return functionPanels[i];
                }
            }
            return null;
        }

    }
}
