/*
 * Shows a non-modal dialog where the user types the x and y of two points and adds a line guide
 * between them to the graphboard's model. The EntryDialog constructor calls build, which creates
 * the two point panels and the button row, sets the tab order, then sizes, centers and shows the
 * dialog. OK and Apply both wrap the raw text of the four fields in DataValues and apply an
 * AddLineGuideAction; only OK disposes the dialog, and only when the apply succeeds.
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
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DiagonalLineDialog extends EntryDialog {
    /**
     * p1 and p2 are assigned in build, which runs inside the superclass constructor; giving these
     * fields an initializer would overwrite the panels once that constructor returns.
     */
    private PointPanel p1;
    private PointPanel p2;

    /**
     * Text-field width in columns, shared by all four coordinate fields.
     */
    private static int columns = 16;

    public DiagonalLineDialog(Frame frame, Graphboard graphboard) {
        // Passing false makes the dialog non-modal, so setVisible in build returns at once and the
        // user can keep using the owner window.
        super(graphboard, frame,
                PaletteInternationalization.UiBundle
                        .getString("diagonalLineTitle"),
                false);
    }

    public DiagonalLineDialog(Dialog dialog, Graphboard graphboard) {
        super(graphboard, dialog,
                PaletteInternationalization.UiBundle
                        .getString("diagonalLineTitle"),
                false);
    }

    @Override
    protected void build(Graphboard graphboard) {
        String xStr = PaletteInternationalization.UiBundle
                .getString("diagonalLineX");
        String yStr = PaletteInternationalization.UiBundle
                .getString("diagonalLineY");
        String p1ToolTip = PaletteInternationalization.UiBundle
                .getString("diagonalLineToolTipP1");
        String p2ToolTip = PaletteInternationalization.UiBundle
                .getString("diagonalLineToolTipP2");
        String p1Str = PaletteInternationalization.UiBundle
                .getString("diagonalLineP1");
        String p2Str = PaletteInternationalization.UiBundle
                .getString("diagonalLineP2");
        JPanel panel = new JPanel();
        this.p1 = new PointPanel(xStr, yStr, p1Str, p1ToolTip);
        this.p2 = new PointPanel(xStr, yStr, p2Str, p2ToolTip);
        panel.add(p1);
        panel.add(p2);
        panel.add(this.makeButtonPanel());
        this.getContentPane().add(panel, BorderLayout.CENTER);
        // Tab moves x1, y1, x2, y2, then OK, Apply, Cancel, and wraps back to x1. The buttons
        // exist here only because makeButtonPanel ran just above.
        Component[] comp = {p1.getXField(), p1.getYField(), p2.getXField(),
                p2.getYField(), okButton, applyButton, cancelButton};
        this.setFocusTraversalPolicy(new DialogTraversalPolicy(comp));
        // The size must be set before centerDialog, which uses the current size: a 400x260 dialog
        // sits 200 left and 130 above the owner's center.
        this.setSize(new Dimension(400, 260));
        this.centerDialog();
        this.setVisible(true);
    }

    protected JPanel makeButtonPanel() {
        String okStr = PaletteInternationalization.UiBundle.getString("ok");
        String applyStr = PaletteInternationalization.UiBundle
                .getString("apply");
        // TextChangeAction copies the fields of p1 and p2 when it is built, so both point panels
        // must already exist. The OK action gets this dialog to dispose, and Apply gets null so
        // the dialog stays open.
        return this.makeButtonPanel(new TextChangeAction(graphboard.getModel(),
                okStr, this), new TextChangeAction(graphboard.getModel(),
                applyStr, null));
    }

    /**
     * Stacks a centered point label over the x and y rows; the tooltip covers the whole point
     * panel.
     */
    private class PointPanel extends JPanel {
        CoordPanel x;
        CoordPanel y;

        private PointPanel(String xStr, String yStr, String ptStr,
                String toolTip) {
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            JLabel ptLabel = new JLabel(ptStr, SwingConstants.CENTER);
            this.x = new CoordPanel(xStr);
            this.y = new CoordPanel(yStr);
            add(ptLabel);
            add(x);
            add(y);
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

        private CoordPanel(String str) {
            this.add(new JLabel(str));
            this.textField = new JTextField(columns);
            add(this.textField);
        }

        private JTextField getTextField() {
            return this.textField;
        }
    }

    /**
     * Holds direct references to the four text fields, taken once at construction.
     */
    private class TextChangeAction extends AbstractAction {

        private NviznModel model;
        private JDialog dialog;
        private JTextField x1;
        private JTextField y1;
        private JTextField x2;
        private JTextField y2;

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
         * Field text is wrapped in DataValues exactly as typed, with no parsing or checks here;
         * any problem surfaces as an exception from model.apply.
         */
        public void actionPerformed(ActionEvent e) {
            AddLineGuideAction action = new AddLineGuideAction(
                    this.getDataValue(x1), this.getDataValue(y1),
                    this.getDataValue(x2), this.getDataValue(y2));
            try {
                model.apply(action);
                // dialog is null for Apply, so only OK closes the window.
                if (dialog != null)
                    dialog.dispose();
            } catch (Exception x) {
                // failures are ignored and the dialog stays open
            }
        }

        private DataValue getDataValue(JTextField textField) {
            DataValue val = new DataValue(textField.getText());
            return val;
        }

    }

}
