/*
 * Abstract modal dialog whose subclasses supply their controls through makeControlPanel, which
 * build calls from inside the constructor. That call runs before the subclass's own field
 * initializers. Helpers lay rows out in a two-column GridBagLayout: labels on the left, controls
 * on the right, with shared constraint objects advanced one row per call. Every control added
 * through addRow gets the width of the widest such control. A final row holds OK, Apply and Cancel
 * buttons. The dialog is shown at the end of construction and is modal, so the constructor returns
 * only after the dialog closes.
 */
package com.qualara.vis.map;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.map.wizard.MapLocalization;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract public class ThinningDialog extends JDialog {

    abstract protected JPanel makeControlPanel();
    
    protected MapModel model;
    protected Graphboard graphboard;
    
    protected static String getString(String key) {
        return MapLocalization.getLocalizedMessage(key);
    }

    /**
     * This form keeps the graphboard, and nodeName stays null.
     */
    public ThinningDialog(Frame owner, String title, MapModel model, Graphboard graphboard) {
        super(owner, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.model = model;
        this.graphboard = graphboard;

        build();
    }

    /**
     * This form has no owner frame and no graphboard. The location is set before build so the
     * dialog first appears there.
     */
    public ThinningDialog(String title, MapModel model, String xname, Point loc) {
        super((Frame)null, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.model = model;
        this.nodeName = xname;

        setLocation(loc);

        build();
    }

        /**
         * The list must exist before makeControlPanel, because addRow appends to it. Widths are
         * equalized before pack so that pack uses them, and setVisible comes last because it
         * blocks while the modal dialog is open.
         */
        private void build() {
            combosAndSpinners = new ArrayList<JComponent>();
            getContentPane().add(makeControlPanel());
            sizeCombosAndSpinners();
            this.pack();
            this.setVisible(true);
        }

        /**
         * Two passes: find the widest preferred width, then apply it while keeping each control's
         * height. For example, controls 120 and 80 wide both become 120.
         */
        private void sizeCombosAndSpinners() {
            int width = 0;
            for(JComponent c : combosAndSpinners)
                width = Math.max(width, c.getPreferredSize().width);

            for(JComponent c : combosAndSpinners) {
                Dimension current = c.getPreferredSize();
                c.setPreferredSize(new Dimension(width, current.height));
            }
        }

        /**
         * The button panel spans both columns at the row c points to. Both constraint rows are
         * then advanced so later rows go beneath it.
         */
        protected void addButtonPanel(JPanel panel, GridBagLayout layout,
                                      GridBagConstraints c,
                                      GridBagConstraints cLabel, Action ok, Action apply) {
            JPanel bPanel = makeButtonPanel(ok, apply);
            GridBagConstraints cPanel = makeBaseConstraint();
            cPanel.gridy = c.gridy;
            cPanel.gridwidth = 2;
            cPanel.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(bPanel, cPanel);
            panel.add(bPanel);
            c.gridy++;
            cLabel.gridy++;
        }

        /**
         * OK, Apply and Cancel sit left to right with 5-pixel insets, and Cancel is always built
         * here.
         */
        private JPanel makeButtonPanel(Action ok, Action apply) {
            JPanel bPanel = new JPanel();
            GridBagLayout layout = new GridBagLayout();
            bPanel.setLayout(layout);
            GridBagConstraints c = makeBaseConstraint();
            c.insets = new Insets(5, 5, 5, 5);
            c.anchor = GridBagConstraints.CENTER;
            JButton okButton = new JButton(ok);
            layout.setConstraints(okButton, c);
            bPanel.add(okButton);
            c.gridx++;
            JButton applyButton = new JButton(apply);
            layout.setConstraints(applyButton, c);
            bPanel.add(applyButton);
            c.gridx++;
            JButton cancelButton = new JButton(new CancelAction());
            layout.setConstraints(cancelButton, c);
            bPanel.add(cancelButton);

            return bPanel;
        }

        protected void addSizeControl(JPanel panel, GridBagLayout layout, GridBagConstraints constraints, GridBagConstraints constraintsControl) {
            JLabel label = new JLabel(getString("sizeLabel"));
            label.setToolTipText(getString("sizeLabelTooltip"));
            sizeCombo = makeSizeCombo();
            addRow(label, sizeCombo, panel, layout, constraints, constraintsControl);
        }

        protected boolean isLatLon() {
            return model.getSmzModel().isLongitudeLatitude();
        }

        /**
         * Callers must pass the same constraint objects on every call so the gridy counts keep
         * advancing. Controls added after build has run are not width-equalized.
         */
        protected void addRow(JComponent label, JComponent control, JPanel panel, GridBagLayout layout,
                              GridBagConstraints constraints, GridBagConstraints constraintsControl) {
            layout.setConstraints(label, constraints);
            panel.add(label);
            layout.setConstraints(control, constraintsControl);
            panel.add(control);
            constraints.gridy++;
            constraintsControl.gridy++;
            combosAndSpinners.add(control);
        }

        /**
         * Column 0 holds labels aligned to the right, next to their controls.
         */
        protected GridBagConstraints makeLeftConstraints() {
            GridBagConstraints c = makeBaseConstraint();
            c.anchor = GridBagConstraints.EAST;
            c.gridx = 0;
            return c;
        }

        /**
         * Column 1 holds controls aligned to the left, next to their labels.
         */
        protected GridBagConstraints makeRightConstraints() {
            GridBagConstraints c = makeBaseConstraint();
            c.anchor = GridBagConstraints.WEST;
            c.gridx = 1;
            return c;
        }

        /**
         * Each call returns a fresh object, so callers can change it without affecting other rows.
         */
        private GridBagConstraints makeBaseConstraint() {
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = 1;
            c.gridy = 0;
            c.weightx = 1;
            c.gridx = 0;
            c.insets = new Insets(5, 5, 0, 5);
            return c;
        }

        /**
         * Being editable, the combo lets the user type a value, so the selected item may be a
         * String instead of one of the items.
         */
        protected JComboBox makeCombo(Object selected, Object[] items, String toolTip) {
            JComboBox combo = new JComboBox(items);
            combo.setSelectedItem(selected);
            combo.setEditable(true);
            combo.setToolTipText(toolTip);


            return combo;
        }

        /**
         * The default is one of the items, so it shows as selected.
         */
        protected JComboBox makeSizeCombo() {
            Integer defaultSize = 600;
            return makeCombo(defaultSize, new Integer[] {3000, 2000, 1600, 1400, 1200, 1000, 900, 800, 700, defaultSize, 500, 400, 300, 250},
                                         getString("sizeLabelTooltip"));
        }

        /**
         * Accepts a listed Integer or typed digits and falls back to 2000 otherwise. For example,
         * "750" gives 750, "abc" gives 2000, and an absent combo also gives 2000.
         */
        protected int getSizeFromCombo() {
            int defaultSize = 2000;
            int result = defaultSize;
            if(sizeCombo != null) {
                Object value = sizeCombo.getSelectedItem();
                if(value instanceof Integer)
                    result = (Integer)value;
                else if(value instanceof String) {
                    try {
                        result = Integer.parseInt((String)value);
                    }
                    catch(NumberFormatException e) {
                    // do nothing -- we have a default set for result
                    }
                }
            }
            return result;
        }

    /**
     * Cancel hides and disposes the dialog; OK and Apply behaviour comes from the subclass.
     */
    class CancelAction extends AbstractAction {
        CancelAction() {
            super(getString("cancel"));
        }

        public void actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
    }

    protected JComboBox sizeCombo;
    /**
     * Filled by addRow and sized once in build.
     */
    private List<JComponent> combosAndSpinners;
    protected String nodeName;
}
