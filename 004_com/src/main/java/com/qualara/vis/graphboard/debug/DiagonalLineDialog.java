/*
 * Non-modal dialog that collects two points as text, x and y for each, and applies them to the
 * graphboard model as a line guide. The base constructor calls build. build lays out the two point
 * panels and the button panel, then sets a tab order through the four coordinate fields and the
 * three buttons, and shows the dialog. OK and Apply both build the guide from the current field
 * text, but only OK disposes the dialog, and only after the model accepts the guide.
 */
package com.qualara.vis.graphboard.debug;

import com.qualara.vis.action.guide.AddLineGuideAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.DataValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DiagonalLineDialog extends EntryDialog {
    private PointPanel p1;
    private PointPanel p2;
    /**
     * Width in columns of every coordinate field; static, so it is shared by all instances.
     */
    private static int columns = 16;

    public DiagonalLineDialog(Frame frame, Graphboard graphboard) {
        super(graphboard,frame,PaletteInternationalization.getLocalizedMessage("diagonalLineTitle"),false);
    }

    public DiagonalLineDialog(Dialog dialog, Graphboard graphboard) {
        super(graphboard,dialog,PaletteInternationalization.getLocalizedMessage("diagonalLineTitle"),false);
    }

    /**
     * Runs from the EntryDialog constructor, before this class's field initializers; p1 and p2
     * have none, so the values assigned here survive, but adding an initializer would overwrite
     * them after build returns.
     */
    protected void build(Graphboard graphboard) {
        String xLbl   = PaletteInternationalization.getLocalizedMessage("diagonalLineX");
        String yLbl   = PaletteInternationalization.getLocalizedMessage("diagonalLineY");
        String t1Text = PaletteInternationalization.getLocalizedMessage("diagonalLineToolTipP1");
        String t2Text = PaletteInternationalization.getLocalizedMessage("diagonalLineToolTipP2");
        String l1Text = PaletteInternationalization.getLocalizedMessage("diagonalLineP1");
        String l2Text = PaletteInternationalization.getLocalizedMessage("diagonalLineP2");


        JPanel textPanel = new JPanel();
        p1 = new PointPanel(xLbl,yLbl,l1Text,t1Text);
        p2 = new PointPanel(xLbl,yLbl,l2Text,t2Text);
        textPanel.add(p1);
        textPanel.add(p2);
        // Must run after p1 and p2 exist, because TextChangeAction copies their fields in its
        // constructor.
        textPanel.add(makeButtonPanel());
        this.getContentPane().add(textPanel,BorderLayout.CENTER);

        // okButton, applyButton and cancelButton are set by makeButtonPanel, so this array is only
        // complete after the call above.
        Component[] orderedComponents = new Component[] {p1.getXField(),p1.getYField(),
                                                         p2.getXField(),p2.getYField(),
                                                         okButton,applyButton,cancelButton};
        FocusTraversalPolicy dialogTraversalOrder = new DialogTraversalPolicy(orderedComponents);
        this.setFocusTraversalPolicy(dialogTraversalOrder);
        this.setSize(new Dimension(400,260));
        // Centering uses the current size, so setSize must come first.
        centerDialog();
        this.setVisible(true);
    }

    protected JPanel makeButtonPanel() {
        String okText = PaletteInternationalization.getLocalizedMessage("ok");
        String applyText = PaletteInternationalization.getLocalizedMessage("apply");

        // OK receives this dialog so it can dispose it after a successful apply; Apply receives
        // null so the dialog stays open.
        Action ok    = new TextChangeAction(graphboard.getModel(),okText,this);
        Action apply = new TextChangeAction(graphboard.getModel(),applyText,null);
        return makeButtonPanel(ok,apply);
    }

    /**
     * Labelled vertical stack of one x and one y entry; the tool tip covers the whole panel.
     */
    private class PointPanel extends JPanel {
        CoordPanel x;
        CoordPanel y;
        private PointPanel(String xLbl, String yLbl, String text, String toolTip) {
            this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            JLabel label = new JLabel(text,SwingConstants.CENTER);
            x = new CoordPanel(xLbl);
            y = new CoordPanel(yLbl);
            this.add(label);
            this.add(x);
            this.add(y);
            this.setToolTipText(toolTip);
        }

        private JTextField getXField() {
            return x.getTextField();
        }

        private JTextField getYField() {
            return y.getTextField();
        }
    }

    private class CoordPanel extends JPanel {
        JTextField textField;
        private CoordPanel(String text) {
            this.add(new JLabel(text));
            textField = new JTextField(columns);
            this.add(textField);
        }

        private JTextField getTextField() {
            return textField;
        }
    }

    private class TextChangeAction extends AbstractAction {
        private NviznModel model;
        private JDialog dialog;
        /**
         * Captured once at construction, so the action always reads the fields p1 and p2 held when
         * the button panel was built.
         */
        private JTextField x1,y1,x2,y2;

        private TextChangeAction(NviznModel model, String text, JDialog dialog) {
            super(text);
            this.model = model;
            this.dialog = dialog;
            this.x1 = p1.getXField();
            this.y1 = p1.getYField();
            this.x2 = p2.getXField();
            this.y2 = p2.getYField();
        }

        /**
         * Each coordinate becomes a DataValue built from the raw field text, with no checking in
         * this class.
         */
        public void actionPerformed(ActionEvent e) {
            AddLineGuideAction action = new AddLineGuideAction(getDataValue(x1),
                                                               getDataValue(y1),
                                                               getDataValue(x2),
                                                               getDataValue(y2));
            try {
                model.apply(action);
                if(dialog != null) {
                    dialog.dispose();
                }
            } catch (Exception e1) {
                // failure is ignored; the dialog stays open
            }
        }

        private DataValue getDataValue(JTextField field) {
            return new DataValue(field.getText());
        }
    }
    
}
