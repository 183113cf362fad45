package com.qualara.vis.map.wizard;

import com.qualara.uitools.controls.FocusableLabel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.maptool.DataBundle;
import com.qualara.vis.maptool.EsriShapefileReader;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.StringComparator;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * StepTwo panel of the wizard.
 */
@NotThreadSafe
final class StepTwo extends ViewPanel {
    /**
     * Panel for picking the aggregation key attribute and the attributes kept with it, plus the
     * smoothing and internal-boundary options. The attributeMap is rebuilt on every
     * updateFromModel and looked up by attribute name.
     */
    private JComboBox aggregateCombo;
    private JTable table;
    private String attributeColumnTitle, keepColumnTitle;
    private JCheckBox thinMapCheckBox;
    private JCheckBox removeInternalBoundariesCheckBox;
    private FocusableLabel sampleValuesLabel;
    private FocusableLabel uniqueCountLabel;
    private String numberOfFeaturesPrefix, samplesPrefix;
    private Map<String, Attribute> attributeMap; // OK to use a HashMap because we only access after constructing
    private Attribute selectedAttribute;

    private static final int MAX_SAMPLES = 30;
    private static final int DESIRED_SAMPLE_STRING_LENGTH = 60;

    StepTwo(final WizardModel model) {
        super(model, "idh_mapconversion_keys");
        assert SwingUtilities.isEventDispatchThread();

        attributeColumnTitle = MapLocalization.getLocalizedMessage("attributes");
        keepColumnTitle = MapLocalization.getLocalizedMessage("keep");
        numberOfFeaturesPrefix = MapLocalization.getLocalizedMessage("numberOfFeaturesPrefix");
        samplesPrefix = MapLocalization.getLocalizedMessage("samplesPrefix");

        final Insets topInsets = new Insets(10/*top*/, 10/*left*/, 2/*bottom*/, 10/*right*/);
        final Insets normalInsets = new Insets(2/*top*/, 20/*left*/, 10/*bottom*/, 15/*right*/);
        final Insets tighterInsets = new Insets(2/*top*/, 20/*left*/, 0/*bottom*/, 15/*right*/);
        // ===== pull down to choose the aggregate attribute =====
        final JLabel aggregateLabel = new JLabel(MapLocalization.getLocalizedMessage("chooseAggregateAttribute"));
        cons.insets = topInsets;
        cons.gridwidth = 2;
        add(aggregateLabel, cons);

        aggregateCombo = new JComboBox();
        aggregateCombo.addActionListener(new AggregationListener());
        cons.gridy++;
        cons.insets = tighterInsets;
        add(aggregateCombo, cons);
        MapLocalization.setMnemonicOnLabelForComponent(aggregateLabel, aggregateCombo,
                "aggregationMnemonic", 'a');

        uniqueCountLabel = new FocusableLabel();
        cons.gridy++;
        cons.insets = new Insets(0/*top*/, 20/*left*/, 0/*bottom*/, 15/*right*/);
        add(uniqueCountLabel, cons);

        sampleValuesLabel = new FocusableLabel();
        cons.gridy++;
        cons.insets = new Insets(0/*top*/, 20/*left*/, 5/*bottom*/, 15/*right*/);
        add(sampleValuesLabel, cons);

        // ===== table of attributes to choose =====
        final JLabel tableLabel = new JLabel(MapLocalization.getLocalizedMessage("chooseAttributesToInclude"));
        cons.insets = topInsets;
        cons.gridy++;
        add(tableLabel, cons);

        table = new JTable();
        // Fall back to the inherited focus traversal keys so that Tab moves focus out of the table
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        final JScrollPane scrollPane = new JScrollPane(table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setMaximumSize(new Dimension(300, 1200));
        // Without a minimum size, the table stays large rather than shrinking when the wizard is resized smaller
        scrollPane.setMinimumSize(new Dimension(100, 60));
        table.setRowSelectionAllowed(false);
        cons.gridy++;
        cons.insets = normalInsets;
        cons.fill = GridBagConstraints.BOTH;
        cons.gridwidth = 1;  // 1 leaves the rest of this row to the filler panel
        cons.weightx = .2;   // shrink slightly when the wizard is resized narrower
        cons.weighty = 0.5;  // When the wizard is bigger, give the table part of the
        // vertical extra space.
        MapLocalization.setMnemonicOnLabelForComponent(tableLabel, table, "attributesToIncludeMnemonic", 'c');
        add(scrollPane, cons);

        // Filler to take up the rest of this row
        cons.weightx = 1.0;
        cons.gridx++;
        cons.fill = GridBagConstraints.HORIZONTAL;
        add(new JPanel(), cons);
        cons.gridx--;  // prepare to continue with next row

        cons.gridy++;

        cons.gridwidth = 2;
        cons.insets = topInsets;
        cons.weightx = .0;
        cons.weighty = .0;
        cons.fill = GridBagConstraints.NONE;

        // ===== checkbox for smoothing =====
        cons.gridy++;
        cons.insets = topInsets;

        thinMapCheckBox = new JCheckBox(new ThinMapListener());
        thinMapCheckBox.setMnemonic(MapLocalization.getMnemonic("thinMapMnemonic", 's'));
        add(thinMapCheckBox, cons);

        // ===== checkbox for removing internal boundaries =====
        cons.gridy++;

        removeInternalBoundariesCheckBox = new JCheckBox(new RemoveInternalBoundariesListener());
        removeInternalBoundariesCheckBox.setMnemonic(MapLocalization.getMnemonic("removeInternalBoundariesMnemonic", 'r'));
        add(removeInternalBoundariesCheckBox, cons);

        addSpacer();
    }

    /**
     * Rebuilds the combo, the table and the labels from the step model each time the step is
     * shown.
     */
    @Override
    void updateFromModel() {
        /* Update from the step's key information.  If there is none, choose the attribute with the most unique values.
         This is a critical step because later choices depend on the chosen key attribute. */
        assert SwingUtilities.isEventDispatchThread();
        //This reloads the table even if the step has a legitimate aggregation attribute
        // if the user went forward and now goes back again and again forward.
        final WizardModel.Two twoModel = (WizardModel.Two)model.getStep();
        // A key already stored in the model wins. Only when none is stored is the attribute with
        // the most unique values used.
        final String initialKey = (twoModel.getAggregationAttribute() == null)  ?
                twoModel.getAttributeMostUniqueValues()
                : twoModel.getAggregationAttribute();
        List<String> keep = twoModel.getAttributesToKeep();
        // Building the attributes also replaces attributeMap, so this must run before the lookup
        // of initialKey below.
        final Attribute[] attributes = (model.isInputShapefile() ? buildAttributesForShapefile() : buildAttributesForSmz());
        aggregateCombo.setModel(new DefaultComboBoxModel(attributes));
        if (attributes.length == 0)
            return;
        selectedAttribute = attributeMap.get(initialKey);
        // If the key is not among the attributes, use the first attribute
        if (selectedAttribute == null)
            selectedAttribute = attributes[0];
        aggregateCombo.setSelectedItem(selectedAttribute);
        // setSelected only turns entries on, so the attribute's own row stays selected whatever
        // the kept list holds.
        selectedAttribute.setSelected(keep);
        // This also writes the attribute's selected list back to the model as the attributes to
        // keep.
        updateTableAndLabels(twoModel);
        // Reset the checkboxes from the map layer type
        if (!twoModel.hasNext()) {
            thinMapCheckBox.setSelected(true);
            thinMapCheckBox.setEnabled(true);
            layerType = model.getMapLayerType();
            // Point layers get neither smoothing nor internal-boundary removal, so both boxes are
            // cleared and disabled.
            if (layerType == MapLayerType.POINT || layerType == MapLayerType.MULTI_POINT) {
                thinMapCheckBox.setSelected(false);
                thinMapCheckBox.setEnabled(false);
                removeInternalBoundariesCheckBox.setSelected(false);
                removeInternalBoundariesCheckBox.setEnabled(false);
            } else if (layerType == MapLayerType.LINE) {
                // If the layer is a line, then disable Smoothing and Boundaries
                thinMapCheckBox.setSelected(false);
                thinMapCheckBox.setEnabled(false);
                removeInternalBoundariesCheckBox.setSelected(false);
                removeInternalBoundariesCheckBox.setEnabled(false);
            } else {
                // Only the remaining layer types get both options checked and enabled. Smoothing
                // was already enabled above.
                removeInternalBoundariesCheckBox.setSelected(true);
                removeInternalBoundariesCheckBox.setEnabled(true);
            }
        }
    }

    /**
     * For an smz input, every attribute lists all of the layer's attribute names as its
     * alternates. If reading fails with IOException, an empty array is returned.
     */
    private Attribute[] buildAttributesForSmz() {
        assert SwingUtilities.isEventDispatchThread();
        final String filename = model.getStep().getInputFile();
        Attribute[] attributes = null;
        try {
            final SmzModel smzData = new SmzModel(new File(filename));
            // The values are wanted per attribute, so transpose them once here.
            final String[][] swappedAttributeValues = reorderValues(smzData.getAttributes(smzData.getLayerName()));

            // The transposed rows are indexed by the same i as these names, so both must come in
            // the same attribute order.
            final String[] smzAttributeNames = smzData.getLayerInfo().getAttributes();
            attributes = new Attribute[smzAttributeNames.length];
            attributeMap = new HashMap<String, Attribute>();
            for (int i = 0; i < attributes.length; i++) {
                attributes[i] =
                        new Attribute(smzAttributeNames[i], smzAttributeNames, swappedAttributeValues[i]);
                attributeMap.put(smzAttributeNames[i], attributes[i]);
            }

        } catch (final IOException ioe) {
            attributes = new Attribute[0];
        }
        return attributes;
    }

    /**
     * Transpose a two-dimensional array (make every row a column and vice versa).
     *
     * @param attributeValues the array created by SmzModel.getAttributes()
     * @return the transposed array
     */

    private String[][] reorderValues(final String[][] attributeValues) {
        assert SwingUtilities.isEventDispatchThread();
        // Needs at least one row, and every row as long as the first. For example, 2 rows of 3
        // values become 3 rows of 2 values.
        final String result[][] = new String[attributeValues[0].length][];
        for (int i = 0; i < result.length; i++)
            result[i] = new String[attributeValues.length];
        for (int i = 0; i < result.length; i++)
            for (int j = 0; j < attributeValues.length; j++)
                result[i][j] = attributeValues[j][i];
        return result;
    }

    /**
     * For a shapefile, alternates are the attributes that group the records exactly as this one
     * does. They are found by comparing the per-record index lists.
     */
    private Attribute[] buildAttributesForShapefile() {
        assert SwingUtilities.isEventDispatchThread();
        attributeMap = new HashMap<String, Attribute>();
        final String filename = model.getStep().getInputFile();
        // Swaps the last three characters for "dbf", so "roads.shp" becomes "roads.dbf". The name
        // is assumed to end in a three-letter extension.
        final String dbfFilename = filename.substring(0, filename.length() - "shp".length()) + "dbf";

        DataBundle db = null;
        try {
            db = EsriShapefileReader.loadDataFile(new File(dbfFilename));
        } catch (final IOException ioe) {
            // On a read failure the map stays empty and callers get an empty array.
            return new Attribute[0];    // Pass back an empty attribute array
        }
        final String[] dbfAttributes = db.getAttributeNames();
        final Attribute[] attributes = new Attribute[dbfAttributes.length];
        // Find each attribute's unique values and find where they fall throughout the file.
        // By doing this before, not during, an action, a sample of all attributes
        // can be shown to the user for identification.
        final Object[][] dbfValues = db.getData();
        // Each row of dbfValues is indexed by attribute i, so getData is taken to hold one row of
        // values per attribute.
        final int indexLists[][] = new int[dbfValues.length][];
        for (int i = 0; i < dbfAttributes.length; i++) {
            indexLists[i] = new int[dbfValues[i].length];

            final Set<String> samples = new TreeSet<String>(StringComparator.ASCENDING);
            // Each index list maps every record to the position of the first record with an equal
            // value. Values [A,B,A] give [0,1,0], and so do [x,y,x]. Equal lists mean the two
            // attributes are alternates.
            int numUniqueValues = populateIndicesAndSamples(dbfValues[i], indexLists[i], samples);

            attributes[i] = new Attribute(dbfAttributes[i], samples, numUniqueValues);

            attributeMap.put(dbfAttributes[i], attributes[i]);
        }

        // Now that all unique values and sample values have been established for the individual attributes,
        // build lists of alternates, which are attributes in same geographic hierarchy.
        for (int i = 0; i < dbfAttributes.length; i++) {
            final List<String> alternates = new ArrayList<String>();
            // Adding the attribute itself is what lets setAlternateKeys find selfIndex.
            alternates.add(dbfAttributes[i]);   // Self-alternate should be included
            final int[] myIndices = indexLists[i];
            for (int j = 0; j < dbfAttributes.length; j++) {
                if (j != i) {
                    final int[] theirIndices = indexLists[j];
                    if (Arrays.equals(myIndices, theirIndices)) {
                        alternates.add(dbfAttributes[j]);
                    }
                }
            }
            // The sort uses the same comparator as the samples, so the table rows appear in a
            // stable ascending order.
            Collections.sort(alternates, StringComparator.ASCENDING);
            attributes[i].setAlternateKeys(alternates);
        }

        return attributes;
    }

    private int populateIndicesAndSamples(final Object[] input, final int[] indices,
                                          final Set<String> samples) {

        assert SwingUtilities.isEventDispatchThread();

        // Values are matched by equals and hashCode. A null value is also a valid HashMap key, so
        // it counts as one unique value.
        final Map<Object, Integer> map = new HashMap<Object, Integer>();  // Searching unsorted objects that aren't Comparable
        int numberUnique = 0;
        for (int i = 0; i < input.length; i++) {
            // The stored index is never null, so a null result always means the value has not been
            // seen yet.
            if (map.get(input[i]) == null) {
                map.put(input[i], i);
                indices[i] = i;
                numberUnique++;
                // the first few of the unique values in order of occurrence typically is a good sample.
                if (samples.size() < MAX_SAMPLES) {
                    final Object entry = input[i];
                    if (entry != null)
                        samples.add(entry.toString());
                }
            } else {
                indices[i] = map.get(input[i]);
            }
        }
        return numberUnique;
    }

    /**
     * Refreshes the labels, pushes the current selection to the model, and swaps in a fresh table
     * model for selectedAttribute.
     */
    private void updateTableAndLabels(final WizardModel.Two twoModel) {
        assert SwingUtilities.isEventDispatchThread();
        sampleValuesLabel.setText(samplesPrefix + " " +
                selectedAttribute.getSampleValueString(DESIRED_SAMPLE_STRING_LENGTH));
        sampleValuesLabel.setToolTipText(selectedAttribute.getSampleValuesTooltip());
        uniqueCountLabel.setText(numberOfFeaturesPrefix + " " + selectedAttribute.getNumUniqueValues());
        // The model is updated here because a new aggregation attribute changes which attributes
        // can be kept.
        twoModel.setAttributesToKeep(selectedAttribute.getSelectedAttributes());
        replaceTableModel();
        // if there's no selected cell but there is a row in the table, choose the first column
        if (table.getSelectionModel() != null
                && table.getSelectionModel().getLeadSelectionIndex() < 0
                && table.getModel().getRowCount() > 0)
        {
            table.getSelectionModel().setSelectionInterval(0, 0);
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    private void replaceTableModel() {
        assert SwingUtilities.isEventDispatchThread();
        final AttributeTableModel tableModel = new AttributeTableModel(selectedAttribute);
        table.setModel(tableModel);
        // setModel rebuilds the columns, so the width must be set after it. Column 1 is the Keep
        // column.
        table.getColumnModel().getColumn(1).setPreferredWidth(50); //Make the selection column narrow
        table.repaint();
    }

    /**
     * Called with null from AttributeTableModel.setValueAt. The event is not read, and the whole
     * selection is copied to the model again.
     */
    public void tableChanged(final TableModelEvent e) {
        assert SwingUtilities.isEventDispatchThread();
        final WizardModel.Two twoModel = (WizardModel.Two)model.getStep();
        twoModel.setAttributesToKeep(selectedAttribute.getSelectedAttributes());
    }

    // ====================  inner classes =================

    /**
     * An attribute of the input map together with its alternate keys, the attributes
     * that index the features the same way. The alternates are sorted
     * like the main attribute drop down box.
     */

    @NotThreadSafe
    private class Attribute {
        String name;
        /**
         * For smz files this array is the shared array of all attribute names.
         */
        String[] alternateKeys;     // Always contains the attribute itself
        Boolean[] selected;         // Which attributes will be kept
        private Set<String> sampleValues;
        private int numUniqueValues;
        private int selfIndex;      // index of self in alternateKeys list

        /**
         * Create an attribute for a smz file.
         *
         * @param name
         * @param alternateKeys
         * @param attributeValues
         */
        Attribute(final String name, final String[] alternateKeys, final String[] attributeValues) {
            assert SwingUtilities.isEventDispatchThread();

            this.name = name;
            this.alternateKeys = alternateKeys;

            // For smz files this counts every value, not distinct values.
            this.numUniqueValues = attributeValues.length;
            setSelfIndex();
            makeSampleValues(attributeValues);
            selected = new Boolean[alternateKeys.length];
            Arrays.fill(selected, false);
            // The attribute itself always starts selected, and the table never lets that row be
            // edited.
            selected[selfIndex] = true;
        }

        /**
         * Create an attribute for a shapefile.
         *
         * @param name
         * @param sampleValues
         * @param numUniqueValues
         */
        Attribute(final String name, final Set<String> sampleValues, final int numUniqueValues) {
            assert SwingUtilities.isEventDispatchThread();
            this.name = name;
            this.sampleValues = sampleValues;
            // alternateKeys and selected stay null until setAlternateKeys is called, so this
            // object is not usable before then.
            this.numUniqueValues = numUniqueValues;
        }

        private void setSelfIndex() {
            assert SwingUtilities.isEventDispatchThread();
            for (int i = 0; i < alternateKeys.length; i++) {
                if (name.equals(alternateKeys[i])) {
                    selfIndex = i;
                    break;
                }
            }
        }

        private void setAlternateKeys(final List<String> keys) {
            assert SwingUtilities.isEventDispatchThread();

            // selfIndex is taken from whichever key equals name. buildAttributesForShapefile
            // always includes it.
            alternateKeys = keys.toArray(new String[keys.size()]);
            selected = new Boolean[alternateKeys.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = alternateKeys[i].equals(name);
                if (selected[i])
                    selfIndex = i;
            }
        }

        private void makeSampleValues(final String[] attributeValues) {
            assert SwingUtilities.isEventDispatchThread();

            String[] meaningfulSamples = attributeValues;
            // Only the first MAX_SAMPLES values are sampled. The TreeSet drops duplicates, so
            // fewer than MAX_SAMPLES may remain.
            if (attributeValues.length > MAX_SAMPLES) {
                meaningfulSamples = new String[MAX_SAMPLES];
                for (int i = 0; i < MAX_SAMPLES; i++) {
                    meaningfulSamples[i] = attributeValues[i];
                }
            }
            sampleValues = new TreeSet<String>(StringComparator.ASCENDING);
            sampleValues.addAll(Arrays.asList(meaningfulSamples));
        }

        List<String> getSelectedAttributes() {
            assert SwingUtilities.isEventDispatchThread();
            final List<String> selectedAttributes = new ArrayList<String>();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i])
                    selectedAttributes.add(alternateKeys[i]);
            }

            return selectedAttributes;
        }

        Boolean[] getSelected() {
            assert SwingUtilities.isEventDispatchThread();
            return selected;
        }

        int getSelfIndex() {
            assert SwingUtilities.isEventDispatchThread();
            return selfIndex;
        }

        /**
         * Only sets entries to true. Entries not in the list keep their current value.
         */
        void setSelected(final List<String> selectedAttributes) {
            assert SwingUtilities.isEventDispatchThread();

            for (int i = 0; i < alternateKeys.length; i++) {
                if (selectedAttributes.contains(alternateKeys[i]))
                    selected[i] = true;
            }
        }

        String getName() {
            assert SwingUtilities.isEventDispatchThread();
            return name;
        }

        String[] getAlternateKeys() {
            assert SwingUtilities.isEventDispatchThread();
            return alternateKeys;
        }

        String getSampleValuesTooltip() {
            assert SwingUtilities.isEventDispatchThread();
            return getSampleValueString(400);
        }

        /**
         * Joins samples with "; ". Samples "ab" and "cd" with maxLength 5 give "ab", because "ab;
         * cd" would reach 6. An empty set, or a first sample of maxLength or more characters,
         * gives "".
         */
        String getSampleValueString(final int maxLength) {
            assert SwingUtilities.isEventDispatchThread();
            final String sep = "; ";
            // Keep only the samples that fit completely within maxLength.
            final StringBuilder sb = new StringBuilder();
            int previousLength = 0;
            for (final String sample : sampleValues) {
                sb.append(sample);
                final int currentLength = sb.length();
                // The check uses >=, so a sample ending exactly at maxLength is also dropped.
                if (currentLength >= maxLength) {
                    break;
                }
                previousLength = currentLength;
                sb.append(sep);
            }
            // Removes the trailing separator, or the sample that overflowed.
            sb.delete(previousLength, sb.length());
            return sb.toString();
        }

        int getNumUniqueValues() {
            assert SwingUtilities.isEventDispatchThread();
            return numUniqueValues;
        }

        @Override
        public String toString() {
            // The combo box shows this text for each entry.
            assert SwingUtilities.isEventDispatchThread();
            return name;
        }

    }


    @NotThreadSafe
    private class AggregationListener implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            final WizardModel.Two twoModel = (WizardModel.Two)model.getStep();
            // JComboBox also fires this listener when updateFromModel calls setSelectedItem, so
            // the model's aggregation attribute is rewritten then too.
            selectedAttribute = (Attribute)aggregateCombo.getSelectedItem();
            twoModel.setAggregationAttribute(selectedAttribute.getName());
            updateTableAndLabels(twoModel);
        }
    }

    @NotThreadSafe
    private class ThinMapListener extends AbstractAction {

        ThinMapListener() {
            super(MapLocalization.getLocalizedMessage("thinMapChecbox"));
            assert SwingUtilities.isEventDispatchThread();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            final WizardModel.Two twoModel = (WizardModel.Two)model.getStep();
            // Reads the box state after the click, which Swing has already toggled.
            twoModel.setThinMap(thinMapCheckBox.isSelected());
        }
    }

    private class RemoveInternalBoundariesListener extends AbstractAction {

        RemoveInternalBoundariesListener() {
            super(MapLocalization.getLocalizedMessage("removeInternalBoundaries"));
            assert SwingUtilities.isEventDispatchThread();
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            assert SwingUtilities.isEventDispatchThread();
            final WizardModel.Two twoModel = (WizardModel.Two)model.getStep();
            twoModel.setRemoveInternalBoundaries(removeInternalBoundariesCheckBox.isSelected());
        }
    }

    @NotThreadSafe
    private class AttributeTableModel extends AbstractTableModel {
        private String[] attributes;
        private Boolean[] selected;
        private int alwaysSelectedRow;

        /**
         * Shares the Attribute's arrays rather than copying them, so edits in the table change the
         * Attribute directly.
         */
        AttributeTableModel(final Attribute attribute) {
            assert SwingUtilities.isEventDispatchThread();
            attributes = attribute.getAlternateKeys();
            selected = attribute.getSelected();
            alwaysSelectedRow = attribute.getSelfIndex();
        }

        @Override
        public int getRowCount() {
            assert SwingUtilities.isEventDispatchThread();
            return attributes.length;
        }

        @Override
        public int getColumnCount() {
            assert SwingUtilities.isEventDispatchThread();
            return 2;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            assert SwingUtilities.isEventDispatchThread();
            if (column == 0)
                return attributes[row];
            // For the last column
            return selected[row];
        }

        @Override
        public String getColumnName(final int column) {
            assert SwingUtilities.isEventDispatchThread();
            if (column == 0)
                return attributeColumnTitle;
            // For the last column
            return keepColumnTitle;
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            assert SwingUtilities.isEventDispatchThread();
            // The attribute's own row can never be unchecked. Only the Keep column of the other
            // rows is editable.
            return column == 1 && row != alwaysSelectedRow && row < selected.length;
        }

        @Override
        public void setValueAt(final Object value, final int row, final int column) {
            assert SwingUtilities.isEventDispatchThread();
            if (isCellEditable(row, column)) {
                // Writes into the array shared with the Attribute, then copies the new selection
                // to the model.
                selected[row] = ((Boolean)value).booleanValue();
                tableChanged(null);
            }
        }

        @Override
        public Class<?> getColumnClass(final int column) {
            assert SwingUtilities.isEventDispatchThread();
            // Returning Boolean for column 1 makes JTable draw and edit that column as check
            // boxes.
            return (column == 0 ? String.class : Boolean.class);
        }
    }
}
