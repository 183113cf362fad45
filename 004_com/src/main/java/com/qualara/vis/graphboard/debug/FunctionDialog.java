/*
 * Non-modal dialog that takes a function expression for the Y dimension and adds it to the
 * graphboard model as a function guide. build creates a three-slot panel array and fills only slot
 * 1 with a radio button, selected at start and labelled for Y, plus a text field. It lays out each
 * non-null slot, followed by the button panel. OK and Apply both apply the selected panel's text.
 * OK also disposes the dialog once the model accepts the guide, or when there is nothing to apply.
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
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FunctionDialog extends EntryDialog {
    /**
     * Function text field width, shared by all instances.
     */
    private static int COLUMNS = 24;
    FunctionPanel[] functionPanels;

    public FunctionDialog(Frame aFrame, Graphboard graphboard) {
        super(graphboard,aFrame,PaletteInternationalization.getLocalizedMessage("functionTitle"),false);
    }

    public FunctionDialog(Dialog dialog, Graphboard graphboard) {
        super(graphboard,dialog,PaletteInternationalization.getLocalizedMessage("functionTitle"),false);
    }

    protected void build(Graphboard graphboard) {
        JPanel panel = new JPanel();
        ButtonGroup buttons = new ButtonGroup();
        // only the Y function panel is used
        functionPanels = new FunctionPanel[3];
        // Slots 0 and 2 stay null and are skipped both by the layout loop and by getSelectedPanel.
        functionPanels[1] = new FunctionPanel(DimensionType.Y,PaletteInternationalization.getLocalizedMessage("functionY"),buttons);
        functionPanels[1].setSelected(true);
        for(int i=0;i<functionPanels.length;i++) {
            if(functionPanels[i] != null) {
                panel.add(functionPanels[i]);
            }
        }
        // Must follow the array setup, because each ApplyAction keeps a reference to
        // functionPanels.
        panel.add(makeButtonPanel());
        this.getContentPane().add(panel);
        // centerDialog uses the current size, so setSize must come first.
        this.setSize(new Dimension(400,120));
        centerDialog();
        this.setVisible(true);
    }

    protected JPanel makeButtonPanel() {
        String okText = PaletteInternationalization.getLocalizedMessage("ok");
        String applyText = PaletteInternationalization.getLocalizedMessage("apply");


        Action ok    = new ApplyAction(graphboard.getModel(),okText,this,functionPanels);
        Action apply = new ApplyAction(graphboard.getModel(),applyText,null,functionPanels);
        return makeButtonPanel(ok,apply);
    }

    private class FunctionPanel extends JPanel {
        private JRadioButton radioButton;
        private JTextField textField;
        private DimensionType type;

        public FunctionPanel(DimensionType type,String labelText,ButtonGroup buttonGroup) {
            super();
            this.type = type;
            textField = new JTextField(COLUMNS);
            radioButton = makeRadioButton(labelText,buttonGroup);

            this.add(radioButton);
            this.add(textField);
        }

        private JRadioButton makeRadioButton(String labelText, ButtonGroup buttonGroup) {
            /*
                Radio button also serves as the label for the text entry
                field. Activating it while deselected clears the text field.
             */
            JRadioButton button = new JRadioButton();
            // setAction takes the button's text from the action's name, so labelText becomes the
            // visible label.
            button.setAction(new ClearAction(labelText,textField,button));
            buttonGroup.add(button);
            return button;
        }

        public boolean isSelected() {
            return radioButton.isSelected();
        }

        public void setSelected(boolean selected) {
            radioButton.setSelected(selected);
        }

        public DimensionType getDimensionType() {
            return type;
        }

        public String getFunction() {
            return textField.getText();
        }
    }

    private class ClearAction extends AbstractAction {
        JTextField textField;
        JRadioButton button;

        private ClearAction(String text, JTextField textField, JRadioButton button) {
            super(text);
            this.textField = textField;
            this.button = button;
        }

        public void actionPerformed(ActionEvent e) {
           if(!button.isSelected()) {
               textField.setText("");
           }
        }
    }

    /**
     * Shared by OK and Apply; a non-null dialog marks the OK instance, which disposes the dialog
     * on success or when there is nothing to apply.
     */
    private class ApplyAction extends AbstractAction {
        private NviznModel model;
        private JDialog dialog;
        private FunctionPanel[] functionPanels;
        private ApplyAction(NviznModel model, String text, JDialog dialog, FunctionPanel[] functionPanels) {
            super(text);
            this.model = model;
            this.dialog = dialog;
            this.functionPanels = functionPanels;
        }

        public void actionPerformed(ActionEvent e) {
            // With no selected panel or an empty function the model is left unchanged; OK closes
            // the dialog, while Apply does nothing.
            FunctionPanel panel = getSelectedPanel();
            if(panel == null) {
                // no panel selected.
                disposeDialog();
                return;
            }
            String yFunction = panel.getFunction();
            if(yFunction == null || yFunction.equals("")) {
                disposeDialog();
                return;
            }
            try {

                // The function text is passed as both of the first two arguments, with
                // Boolean.TRUE as the third.
                AddFunctionGuideAction action = new AddFunctionGuideAction(yFunction,yFunction,Boolean.TRUE);
                model.apply(action);
                disposeDialog();
            } catch (BadParameterException e1) {
                // A BadParameterException is reported to the error handler and leaves the dialog
                // open.
                graphboard.getErrorHandler().handleThrowable(e1);
            } catch (Exception ignore) {
                // other failures are ignored; the dialog stays open
            }
        }

        private void disposeDialog() {
            if(dialog != null) {
                dialog.dispose();
            }
        }

        /**
         * Returns the first non-null selected panel in array order, or null when the array is null
         * or no panel is selected.
         */
        private FunctionPanel getSelectedPanel() {
            if(functionPanels == null) {
                return null;
            }
            for(int i=0;i<functionPanels.length;i++) {
                if(functionPanels[i] != null && functionPanels[i].isSelected()) {
                    return functionPanels[i];
                }
            }
            return null;
        }
    }
}
