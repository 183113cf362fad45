/*
 * Shows a modal dialog where the user gives one new value per attribute for the features about to
 * be merged, and hands those values and a boundary option back to the caller. The constructor
 * first collects, per attribute, the values of every feature not being merged. It then builds a
 * three-column table (new value, attribute name, old values), a boundary checkbox and OK, Cancel
 * and Help buttons, and shows itself, blocking until hidden. The table model keeps trimmed entries
 * and enables OK once every row is non-empty; OK then rejects values already used by kept
 * features.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.map.SmzModel;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/** 
 * Dialog box for assigning new labels to feature being merged.
 */
@NotThreadSafe
class FeatureMergeDialog extends JDialog {

    /**
     * Joins the old values of the selected features in the third column; makeOldLabels strips the
     * one trailing copy left after the last value.
     */
    private static final String SEPERATOR = "; ";  
    private LabelTable table;
    private WizardModel model;
    private LabelingTableModel tableModel;
    /**
     * Keys of the features being merged, as passed in by the caller.
     */
    private String[] selected;
    private JButton okButton;
    private JCheckBox removeBoundariesCheckbox;
    /**
     * Stays null unless OK passes validation, and Cancel resets it to null, so null tells the
     * caller the merge was abandoned.
     */
    private String[] labelValuesFromUser;
    private String helpId = "idh_mapconversion_keys";
    /**
     * One list per attribute position, holding that attribute's values from every feature that is
     * not being merged; OK rejects a new value found in the list at the same position.
     */
    private List<String>[] usedValues;
    private int editRow;

    /**
     * Because the dialog is modal, setVisible(true) at the end blocks until OK or Cancel hides it,
     * so the caller can read the results as soon as construction returns.
     */
    FeatureMergeDialog(WizardModel model, String[] selected, Frame topLevel) {
        super(topLevel, MapLocalization.getLocalizedMessage("featureMergeDialogTitle"), true);
        assert SwingUtilities.isEventDispatchThread();;
        
        this.selected = selected;
        this.model = model;
        buildAttributeValues();
        build();
        pack();
        // Centres the dialog on its owner: with the owner at x 100 and width 800 and a dialog
        // width of 300, x becomes 100 + (800 - 300) / 2 = 350; y is worked out the same way.
        setLocation(topLevel.getX() + (topLevel.getWidth() - getWidth()) / 2,
                    topLevel.getY() + (topLevel.getHeight() - getHeight()) / 2);
        setVisible(true);
    }
    
    /**
     * Walks every attribute row of the current layer and skips a row whose value at the map key
     * index matches a selected key, so the merged features' own values may be reused. Example:
     * with features A, B and C and A and B selected, only C's values go into usedValues.
     */
    private void buildAttributeValues () {
        assert SwingUtilities.isEventDispatchThread();
        final SmzModel model = this.model.getSourceInfo().getMapModel().getSmzModel();
        final String[][] attVals = model.getAttributes(model.getLayerName());
        // Sized from the first row, so each list index lines up with an attribute column.
        this.usedValues = new List[attVals[0].length];
        for (int i=0; i<usedValues.length; i++) {
            this.usedValues[i] = new ArrayList<String>();
        }
        final List<String> currentVals = Arrays.asList(selected);
        final int keyIndex = model.getMapKeyIndex();
        for (String[] vals: attVals) {
            if (!currentVals.contains(vals[keyIndex])) {  //don't allow duplication of values that we're going to remove
                for (int i=0; i<usedValues.length; i++) {
                    usedValues[i].add(vals[i]);
                }
            }
        }
    }

    /**
     * This method returns what the user assigned as new labels. Each index from 0 to the number of attributes in the Smz file
     * corresponds to the attribute at the same position in the layer's attributes.
     * 
     * @return array of strings representing the new values for each attribute from the Smz file, or null if cancelled.
     */
    String[] getLabelValuesFromUser() {
        assert SwingUtilities.isEventDispatchThread();
        return labelValuesFromUser;
    }
    
    /**
     * True when the boundary checkbox is ticked; it is preselected for area layers and disabled
     * for all other layer types.
     */
    boolean isAggregateBoundary () {
        assert SwingUtilities.isEventDispatchThread();
        return removeBoundariesCheckbox.isSelected();
    }

    /**
     * Lays out one component per grid row: the message at 0, the table label at 1, the table
     * header at 2, the table at 3, the checkbox at 4 and the buttons at 5.
     */
    private void build () {
        assert SwingUtilities.isEventDispatchThread();;

        Container container = getContentPane();
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // starting point
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(10, 10, 10, 10);
        constraints.anchor = GridBagConstraints.WEST;

        container.setLayout(gridBag);


        JLabel message = new JLabel(MapLocalization.getLocalizedMessage("featureMergeDialogMsg"));
        container.add(message, constraints);

        constraints.insets = new Insets(0, 15, 2, 15);
        JLabel tableLabel = new JLabel(MapLocalization.getLocalizedMessage("featureMergeDialogLabel"));
        constraints.gridy++;
        container.add(tableLabel,constraints);
        // add the table
        constraints.gridy++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        tableModel = makeTableModel();
        table = new LabelTable(tableModel);
        table.setRowSelectionAllowed(false);
        // add contents
        container.add(table.getTableHeader(), constraints);
        constraints.gridy++;
        container.add(table, constraints);
        // The label's mnemonic moves focus to the table.
        MapLocalization.setMnemonicOnLabelForComponent(tableLabel, table, "featureMergeDialogLabelMnemonic", 'L');

        constraints.gridy++;
        // Reset so the checkbox and the button row keep their preferred width instead of
        // stretching like the table.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 20, 10, 15);
        removeBoundariesCheckbox = new JCheckBox(MapLocalization.getLocalizedMessage("removeInternalBoundariesInFeature"));
        removeBoundariesCheckbox.setMnemonic(MapLocalization.getMnemonic("removeInternalBoundariesMnemonic" , 'R'));
        // If reading the layer type throws IOException, the checkbox keeps its defaults: enabled
        // and unselected.
        try {
            SmzModel smzModel = model.getSourceInfo().getMapModel().getSmzModel();
            if (smzModel.getLayerType() == MapLayerType.AREA) {
                removeBoundariesCheckbox.setEnabled(true);
                removeBoundariesCheckbox.setSelected(true);  // Default to Y.
            } else {
                removeBoundariesCheckbox.setEnabled(false);
            }
        } catch (IOException ex) {
            // Ignore
        }
        container.add(removeBoundariesCheckbox, constraints);

        constraints.gridy++;
        constraints.insets = new Insets(5, 12, 2, 12);
        constraints.anchor = GridBagConstraints.CENTER;
        container.add(makeButtonPanel(), constraints);
    }

    private JComponent makeButtonPanel () {
        assert SwingUtilities.isEventDispatchThread();;

        JPanel panel = new JPanel();
        okButton = new JButton(new OkAction());
        okButton.setEnabled(false);  //disabled until user adds labels.
        panel.add(okButton);
        panel.add(new JButton(new CancelAction()));
        panel.add(new JButton(new HelpAction()));
        return panel;
    }

    private String[] buildColumnLabels() {
        assert SwingUtilities.isEventDispatchThread();;

        String[] labels = new String[3];
        labels[0] = MapLocalization.getLocalizedMessage("newLabel");
        labels[1] = MapLocalization.getLocalizedMessage("featureMergeDialogKey");
        labels[2] = MapLocalization.getLocalizedMessage("oldLabel");
        return labels;
    }

    /**
     * Builds one row per layer attribute: an empty new-value cell, the attribute name and the
     * joined old values, so row i lines up with newValues[i] and usedValues[i].
     */
    private LabelingTableModel makeTableModel() {
        assert SwingUtilities.isEventDispatchThread();;

        String[] labels = buildColumnLabels();
        final SmzModel smzModel = model.getSourceInfo().getMapModel().getSmzModel();
        final String[] attributeNames = smzModel.getLayerInfo().getAttributes();
        String[][] data = new String[attributeNames.length][];
        
        String[] oldValues = makeOldLabels(smzModel, attributeNames);
        
        for (int i = 0; i < attributeNames.length; i++) {
            data[i] = new String[] { null, attributeNames[i], oldValues[i] };
        }
        return new LabelingTableModel(data, labels);
    }

    /**
     * For each attribute j, appends features[i][j] plus the separator for every selected feature,
     * then cuts the final separator: values X and Y give "X; Y; " and then "X; Y".
     */
    private String[] makeOldLabels(SmzModel model, String[] attributeNames) {
        assert SwingUtilities.isEventDispatchThread();;

        String[][] features = model.getAttributesForNodes(selected);
        
        String[] oldValues = new String[attributeNames.length];
        StringBuilder[] buffers = new StringBuilder[attributeNames.length];
        for (int i = 0; i < attributeNames.length; i ++) {
            buffers[i] = new StringBuilder();
        }
        for (int i = 0; i < features.length; i ++) {
            for (int j = 0; j < attributeNames.length; j ++) {
                buffers[j].append(features[i][j]).append(SEPERATOR);
            }
        }
        int chop = SEPERATOR.length();
        for (int i = 0; i < attributeNames.length ; i++) {
            //get rid of last separator
            buffers[i].delete(buffers[i].length()-chop, buffers[i].length());
            oldValues[i] = buffers[i].toString();
        }
        return oldValues;
    }

    /**
     * Returns the default panel background, which shades the read-only columns differently from
     * the editable one.
     */
    Color getNoEditColor() {
        assert SwingUtilities.isEventDispatchThread();;
        JPanel panel = new JPanel();
        return panel.getBackground();
    }
    
    
    @NotThreadSafe
    private class HelpAction extends AbstractAction {
        HelpAction() {
            super(MapLocalization.getLocalizedMessage("help"));
            assert SwingUtilities.isEventDispatchThread();;
        }

        public void actionPerformed(ActionEvent event) {
            // Opens help for the topic held in helpId.
            model.handleHelp(helpId);
            assert SwingUtilities.isEventDispatchThread();;
        }
    }

    @NotThreadSafe
    private class CancelAction extends AbstractAction {
        CancelAction() {
            super(MapLocalization.getLocalizedMessage("cancel"));
            assert SwingUtilities.isEventDispatchThread();;
        }

        public void actionPerformed(ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();;
            // Clearing the result marks the merge as cancelled; hiding the dialog ends the modal
            // wait in the constructor.
            labelValuesFromUser = null;
            setVisible(false);
        }

    }

    @NotThreadSafe
    private class OkAction extends AbstractAction {
        OkAction() {
            super(MapLocalization.getLocalizedMessage("ok"));
            assert SwingUtilities.isEventDispatchThread();;
        }

        /**
         * Checks the rows in order and stops at the first one whose value is null or already used
         * by a kept feature at the same attribute position: it reports that value, opens that
         * row's new-value cell for editing and disables OK until the row is changed again.
         */
        public void actionPerformed(ActionEvent event) {
          // reject missing labels and values already used by features that are kept
          String[] labels = tableModel.getNewValues();
          for (int i=0; i<labels.length; i++) {
              if (labels[i] == null || usedValues[i].contains(labels[i])) {
                  JOptionPane.showMessageDialog(FeatureMergeDialog.this, MapLocalization.getLocalizedMessage("duplicateMergeMsg", new String[]{labels[i]}));
                  table.editCellAt(i,0);
                  table.transferFocus();
                  okButton.setEnabled(false);
                  return;
              }
          }                    
          // The accepted result is the table model's own newValues array, holding the trimmed
          // entries.
          labelValuesFromUser = tableModel.getNewValues();
          setVisible(false);
          assert SwingUtilities.isEventDispatchThread();
        }
    }

    @NotThreadSafe
    private class LabelingTableModel extends DefaultTableModel {
        /**
         * Trimmed entry per table row, in row order; null until that row is edited.
         */
        String[] newValues;
        String[] columnNames;
        LabelingTableModel(String[][] data, String[] columnNames) {
            super(data, columnNames);
            this.columnNames = columnNames;
            newValues = new String[data.length];
            assert SwingUtilities.isEventDispatchThread();;
        }
        
        @Override
        public String getColumnName(int column) {
            assert SwingUtilities.isEventDispatchThread();;
            return columnNames[column];
        }

        @Override
        public int getColumnCount() {
            assert SwingUtilities.isEventDispatchThread();;
            // Fixed at three to match the labels made by buildColumnLabels.
            return 3;
        }
        
        @Override
        public boolean isCellEditable(int row, int col) {
            assert SwingUtilities.isEventDispatchThread();;
            // Only the new-value column is editable; attribute names and old values are read-only.
            return col == 0;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            assert SwingUtilities.isEventDispatchThread();;
            // Edits to other columns and non-String values are dropped without changing the model.
            if (col != 0 || !(value instanceof String)) {
                return;
            }
            // The trimmed text goes into newValues for validation, while the untrimmed value is
            // passed to the superclass and shown in the cell.
            newValues[row] = value == null ? null : ((String)value).trim();
            updateOkButton();
            super.setValueAt(value, row, col);
        }

        String[] getNewValues() {
            assert SwingUtilities.isEventDispatchThread();;
            return newValues;
        }

        /**
         * Enables OK only when no row is null or empty; a whitespace-only entry trims to "" and so
         * keeps OK disabled. Duplicate checks are left to OkAction.
         */
        private void updateOkButton() {
            assert SwingUtilities.isEventDispatchThread();;
            boolean disabled = false;
            for (String value: newValues) {
                if (value == null || value.length() == 0) {
                    disabled = true;
                    break;
                }
            }
            okButton.setEnabled(!disabled);
        }
    }

    @NotThreadSafe
    private class LabelCellEditor extends DefaultCellEditor {
        LabelCellEditor (JTextField field) {
            super(field);
            assert SwingUtilities.isEventDispatchThread();;
        }
    }

    @NotThreadSafe
    private class LabelTable extends JTable {

        @SuppressWarnings("unused")
        private JTextField field;

        public LabelTable(TableModel model) {
            super(model);
            assert SwingUtilities.isEventDispatchThread();;
            // Ends editing when focus leaves the table, so the typed text reaches setValueAt, and
            // can enable OK, without pressing Enter.
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
            assert SwingUtilities.isEventDispatchThread();;
            Component comp;
            comp = super.prepareRenderer(renderer, row, col);
            if (col == 0) {
                comp.setBackground(getBackground());
            } else {
                comp.setBackground(getNoEditColor());
            }
            return comp;
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            assert SwingUtilities.isEventDispatchThread();;
            if (column != 0) {
                return super.getCellEditor(row, column);
            }
            field = new JTextField();
            LabelCellEditor editor = new LabelCellEditor(field);
            editor.setClickCountToStart(1);
            editRow = row;
            return editor;
        }
    }

}
