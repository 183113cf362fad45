/*
 * A Swing panel for choosing the map file of a map template and, for a regular (non-reference)
 * map, also its attribute, default-map flag, data key field, display-all flag and a compare key
 * sub-panel. Construction lays the panel out row by row in a GridBagLayout, with helpers that all
 * mutate one shared GridBagConstraints, so the order of calls decides where each component lands.
 * Listeners are attached only at the end, so the initial selections made while building do not
 * call back into the model. After that, user selections are written to the MapTemplateModel, which
 * supplies the attribute list and preview icon, and are forwarded to CompareKeyPanel. A reference
 * map shows only the file combo and preview.
 */
package com.qualara.vis.graphboard.template.map;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.template.ComboBoxTemplateField;
import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.graphboard.template.TemplateInternationalization;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapFileRegistry;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Acts as the single item listener for the map combo, the attribute combo and the default-map
 * checkbox, and tells them apart by event source.
 */
class MapSelectionPanel extends JPanel implements ItemListener {

    private final MapTemplateModel model;
    private final Source source;
    /**
     * Snapshot of model.isEnabled() taken at construction. Every component added through
     * setConstraintsAndAdd gets this enabled state, and the preview icon is only set while it is
     * true.
     */
    private boolean modelEnabled;
    private Locale locale;
    /**
     * Stays null when there is no user map factory or its maps fail to load. The attribute,
     * checkbox, data key and compare fields stay null for a reference map.
     */
    private JComboBox mapNameCombo;
    private JComboBox attributeCombo;
    private JCheckBox defaultMapCheckbox;
    private JCheckBox displayAllCheckbox;
    private ComboBoxTemplateField comboBoxTemplateField;
    private JLabel preview;
    private CompareKeyPanel compareKeyPanel;

    /**
     * Both are created in build. cons is reused for every component, so any field a helper does
     * not reset carries over to the next component added.
     */
    private GridBagLayout layout;
    private GridBagConstraints cons;

    MapSelectionPanel(final MapTemplateModel model, final FieldSet fieldSet, final Source source, final Locale locale) {
        this.model = model;
        this.source = source;
        this.modelEnabled = model.isEnabled();
        this.locale = locale;
        setEnabled(modelEnabled);
        build(fieldSet);
    }


    private void build(final FieldSet fieldSet) {
        addTitleBorder();
        layout = new GridBagLayout();
        this.setLayout(layout);
        cons = new GridBagConstraints();

        setConsOnLeft(0);
        addMapCombo();
        if (model.isReferenceMap()) {
            // For a reference map, false keeps the model from populating attributes, since no
            // attribute combo exists.
            tryToPopulateAttributesAndPreview(false);
        } else {
            addAdditionalComponentsForRegularMap(fieldSet);
            tryToPopulateAttributesAndPreview(true);

            // false refreshes the compare panel's view without writing its state back to the
            // model.
            updateCompareKeyPanel(false);
        }
        addListeners();
    }

    private void addTitleBorder() {
        String text = (model.isReferenceMap() ? getString("referenceFileTitle") : getString("mapFileTitle"));

        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 10, 10, 10),
                BorderFactory.createTitledBorder(text)));
    }

    // labels, combo boxes and checkbox that are not specific to the reference map
    private void addAdditionalComponentsForRegularMap(final FieldSet fieldSet) {
        // Rows used here: 1 attribute, 2 default checkbox, 4 data key, 5 display all, 6 compare
        // panel. Column 2 of rows 1–5 is already taken by the preview image.
        setConsOnLeft(1);

        JLabel attributeLabel = new JLabel(getString("attributeLabel"));
        setConstraintsAndAdd(attributeLabel);

        setConsX1(1);
        attributeCombo = new JComboBox();
        setComponentWidth(attributeCombo);
        setConstraintsAndAdd(attributeCombo);
        TemplateHelper.setMnemonicOnLabelForComponent(attributeLabel, attributeCombo, "attributeMnemonic", 'r', locale);

        setConsOnLeft(2);

        setConsX1(1);
        defaultMapCheckbox = new JCheckBox(getString("makeDefaultMap"));
        defaultMapCheckbox.setMnemonic(TemplateHelper.getMnemonic("defaultMapCheckboxMnemonic", 's', locale));
        setConstraintsAndAdd(defaultMapCheckbox);
        // Once checked, the box is disabled, so the default can only move by selecting a different
        // map, not by unticking it.
        defaultMapCheckbox.setSelected(checkDefaultMap());
        defaultMapCheckbox.setEnabled(modelEnabled && !defaultMapCheckbox.isSelected());

        setConsOnLeft(4);

        JLabel dataKeyLabel = new JLabel(getString("mapKeyLabel"));
        setConstraintsAndAdd(dataKeyLabel);

        setConsX1(1);
        comboBoxTemplateField = buildDataKeyCombo(fieldSet, dataKeyLabel);
        setConstraintsAndAdd(comboBoxTemplateField);

        setConsOnLeft(5);

        setConsX1(1);
        displayAllCheckbox = new JCheckBox(new DisplayAllAction());
        displayAllCheckbox.setSelected(model.showAll());
        displayAllCheckbox.setMnemonic(TemplateHelper.getMnemonic("displayAllCheckboxMnemonic", 'f', locale));
        setConstraintsAndAdd(displayAllCheckbox);

        compareKeyPanel = new CompareKeyPanel(source, locale, model);
        setConsOnLeft(6);
        setConsX1(0);
        // The compare panel spans three columns and takes all vertical slack. weighty is reset
        // afterwards so it does not apply to anything added later.
        cons.gridwidth = 3;
        cons.weighty = 1.0;
        cons.anchor = GridBagConstraints.NORTHWEST;
        cons.fill = GridBagConstraints.BOTH;
        setConstraintsAndAdd(compareKeyPanel);
        cons.weighty = 0;
    }

    /**
     * Compares the existing map file's URI string with the stored default by exact string
     * equality. For example, an existing file /maps/a.smz matches only a default of
     * "file:/maps/a.smz" spelled the same way. A missing file or a null default gives false.
     */
    private boolean checkDefaultMap() {
        File mapFile = getMapFile();
        if (mapFile == null) {
            return false;
        }


        String defaultMap = model.getUserMapFactory().getDefaultMap();
        if (defaultMap == null) {
            return false;
        }
        return mapFile.toURI().toString().equals(defaultMap);
    }

    private void addListeners() {
        // Both are non-null only for a regular map, and defaultMapCheckbox is created alongside
        // them in that case.
        if (attributeCombo != null && comboBoxTemplateField != null) {
            attributeCombo.addItemListener(this);
            comboBoxTemplateField.addActionListener(new DataKeyComboActionListener((FieldComboBoxModel) comboBoxTemplateField.getModel()));
            defaultMapCheckbox.addItemListener(this);
        }
        if (mapNameCombo != null) {
            mapNameCombo.addItemListener(this);
        }
    }

    private void updateCompareKeyPanel(final boolean updateModel) {
        if (compareKeyPanel == null) {
            return;
        }
        // If any of the three combos is absent, the panel is updated with all nulls instead.
        if (mapNameCombo != null && attributeCombo != null && comboBoxTemplateField != null) {
            compareKeyPanel.updateView(mapNameCombo.getSelectedItem(),
                                       attributeCombo.getSelectedItem(),
                                       comboBoxTemplateField.getSelectedItem(),
                                       updateModel);

        } else {
            compareKeyPanel.updateView(null, null, null, updateModel);
        }
    }


    /**
     * Resolves the model's map path to an existing file, or returns null. A "file:" prefix (any
     * case) is first parsed as a URI. If parsing fails, for example on an unescaped space
     * (URISyntaxException), or if the URI is not a usable file URI (IllegalArgumentException), the
     * whole string is tried as a plain path.
     */
    private File getMapFile() {
        String mapFilePath = model.getMapPath();
        if (mapFilePath == null) {
            return null;
        }
        File result = null;
        if (mapFilePath.toLowerCase().startsWith("file:")) {
            try {
                File file = new File(new URI(mapFilePath));
                if (file.exists()) {
                    result = file;
                }
            } catch (URISyntaxException exc) {  //NOSONAR: not a valid URI; fall back to a plain path
            } catch (IllegalArgumentException exc) {  //NOSONAR: not a usable file URI; fall back to a plain path
            }

        }
        if (result == null) {
            File file = new File(mapFilePath);
            if (file.exists()) {
                result = file;
            }
        }
        return result;
    }


    /**
     * Looks up the MapFile for the model's path in the shared registry and hands it to the model.
     * If reading fails, the exception is swallowed and the attributes and preview keep their
     * previous content.
     */
    private void tryToPopulateAttributesAndPreview(final boolean doPopulate) {

        String mapPath = model.getMapPath();
        if (mapPath == null) {
            return;
        }

        try {
            MapFile mapFile = MapFileRegistry.getInstance().get(mapPath);

            model.setMapFileObject(mapFile, doPopulate);

            if (doPopulate) {
                populateAttribute();
            }

            setPreview();

        } catch (VisualizationIOException  ex) {
            // map file could not be read; leave attributes and preview empty
        } catch (BadParameterException ex) {
            // map file could not be read; leave attributes and preview empty
        }
    }

    /**
     * Changes only the column and anchor, keeping row, span and insets from the preceding
     * setConsOnLeft.
     */
    private void setConsX1(final int x) {
        cons.gridx = x;
        cons.anchor = GridBagConstraints.WEST;
    }

    private void setConstraintsAndAdd(final JComponent component) {
        layout.setConstraints(component, cons);
        component.setEnabled(modelEnabled);
        add(component);
    }

    /**
     * Fixes the width at 160 pixels and keeps the component's own preferred height.
     */
    private void setComponentWidth(final JComponent component) {
        Dimension dimension = component.getPreferredSize();
        component.setPreferredSize(new Dimension(160, dimension.height));
        component.setSize(new Dimension(160, dimension.height));
    }

    /**
     * Resets the per-row fields. weightx, weighty and fill are not touched here.
     */
    private void setConsOnLeft(final int row) {
        cons.gridy = row;
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(5, 5, 2, 2);
    }

    /**
     * The label goes in column 0 of the current row and the combo in column 1.
     */
    private void addMapCombo() {

        JLabel fileLabel = new JLabel(getString("fileLabel"));

        setConstraintsAndAdd(fileLabel);
        cons.anchor = GridBagConstraints.WEST;

        cons.gridx = 1;
        cons.gridwidth = 1;

        createMapCombo();
        // The selection is made before listeners exist, so any model update must be triggered
        // explicitly inside selectMapItem.
        selectMapItem();
        if (model.isReferenceMap()) {
            TemplateHelper.setMnemonicOnLabelForComponent(fileLabel, mapNameCombo, "referenceMapMnemonic", 'p', locale);
        } else {
            TemplateHelper.setMnemonicOnLabelForComponent(fileLabel, mapNameCombo, "mapMnemonic", 'm', locale);
        }

        addPreview();
    }


    private void addPreview() {
        // The preview sits in column 3 for a reference map and column 2 otherwise. Its label goes
        // on row 0, and the image below spans rows 1–5.
        cons.gridx = model.isReferenceMap()
                ? 3  //reference map
                : 2;

        // Keeps the row's top inset and widens the left and right margins around the preview.
        cons.insets = new Insets(cons.insets.top, 10, 0, 10);
        cons.anchor = GridBagConstraints.WEST;
        setConstraintsAndAdd(new JLabel(getString("preview")));
        cons.insets = new Insets(0, 10, 10, 10);
        cons.gridy = 1;
        cons.gridheight = 5;
        // weightx 1 lets the preview column absorb extra horizontal space.
        cons.weightx = 1.0;
        preview = new JLabel();

        setConstraintsAndAdd(preview);

        if (!model.isReferenceMap()) {
            // For a regular map this is reset so components added later do not also take
            // horizontal weight.
            cons.weightx = 0.0;
        }

        setPreview();
    }

    private void showMapFileErrorMsg() {
        Icon warningIcon = getWarningIcon();
    }

    /**
     * Loads the warning image from the classpath through the default toolkit.
     */
    private Icon getWarningIcon() {
        URL url = getClass().getResource("/com/qualara/vis/graphboard/actions/resource/Warning.png");
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        return new ImageIcon(image);
    }


    private void setPreview() {
        // A disabled panel leaves the preview label without an icon.
        if (modelEnabled) {
            preview.setIcon(model.getPreview());
        }
    }

    /**
     * The combo lists the MapInfo entries from the user map factory. If the factory is null or
     * getMaps throws, mapNameCombo stays null and no combo is added.
     */
    private void createMapCombo() {
        MapFactory userMapFactory = model.getUserMapFactory();
        try {
            if (userMapFactory != null) {
                MapInfo[] maps = userMapFactory.getMaps();
                mapNameCombo = new JComboBox(maps);
                setComponentWidth(mapNameCombo);
                setConstraintsAndAdd(mapNameCombo);
            }
        } catch (VisualizationMapException ex) {
            // maps could not be loaded; no combo is added
        }
    }

    /**
     * Lists only fields that pass the categorical filter, starts on the model's initial data key,
     * and gets the same mnemonic wiring and enabled state as the other controls.
     */
    private ComboBoxTemplateField buildDataKeyCombo(final FieldSet fieldSet, final JLabel label) {

        FieldComboBoxModel comboModel = new FieldComboBoxModel();
        comboModel.setFieldFilter(TemplateHelper.getCategoricalFieldFilter());
        comboModel.setFieldSet(fieldSet);
        comboModel.setSelectedItem(model.getInitialDataKey());
        ComboBoxTemplateField combo = new ComboBoxTemplateField(comboModel, modelEnabled);
        setComponentWidth(combo);
        TemplateHelper.setMnemonicOnLabelForComponent(label, combo, "mapKeyMnemonic", 'k', locale);

        combo.setEnabled(modelEnabled);
        return combo;
    }


    /**
     * Rebuilds the attribute list from the model and reselects the model's attribute. The enabled
     * state here depends only on the count, so a single-attribute map shows its only entry
     * disabled.
     */
    private void populateAttribute() {
        if (attributeCombo != null && model.getAttributes() != null) {
            List<String> attributes = model.getAttributes();
            DefaultComboBoxModel attributeModel = new
                    DefaultComboBoxModel(attributes.toArray(new String[attributes.size()]));
            attributeCombo.setModel(attributeModel);

            attributeCombo.setSelectedItem(model.getAttribute());
            attributeCombo.setEnabled(attributes.size() > 1);
        }
    }


    /**
     * Matches the model's path to a combo entry by display name. For a path ending in .smz (any
     * case), the path is read as a URI and reduced to the file name without extension:
     * "file:/maps/Europe.smz" gives "Europe". Other paths are compared whole. Any exception, such
     * as a malformed URI, leaves the selection unchanged.
     */
    private void selectMapItem() {
        String mapPath = model.getMapPath();
        if (mapPath != null && mapPath.length() > 0) {

            try {
                String mapName = mapPath.toLowerCase().endsWith(".smz") ? getMapName(mapPath) : mapPath;
                if (mapNameCombo != null) {
                    int found = -1;
                    int n = mapNameCombo.getModel().getSize();
                    for (int i = 0; i < n; i++) {
                        if (mapName.equals(((MapInfo) mapNameCombo.getModel().getElementAt(i)).toString())) {
                            found = i;
                            break;
                        }
                    }

                    if (found > -1) {
                        mapNameCombo.setSelectedIndex(found);
                    } else if (found == -1 && n == 1) {
                        mapNameCombo.setSelectedIndex(0);
                        onMapNameComboSelection(model.isReferenceMap());
                    }
                    // The tooltip shows the name used for matching, even when nothing matched.
                    mapNameCombo.setToolTipText(mapName);
                }
            } catch (Exception ex) {
                //NOOP
            }
        }
    }

    /**
     * mapPath must be an absolute file URI, or the URI or File constructor throws.
     */
    private String getMapName(final String mapPath) throws URISyntaxException {
        return removeExtension(new File(new URI(mapPath)).getName());
    }

    private static String getString(final String key) {
        return TemplateInternationalization.getLocalizedString(key);
    }

    /**
     * Strips the last extension. index < 1 keeps names with no dot or only a leading dot, and a
     * dot before the last path separator belongs to a directory. For example, "Europe.smz" gives
     * "Europe" and ".smz" stays as it is.
     */
    private String removeExtension(final String fileName) {
        int index = fileName.lastIndexOf('.');
        return (index < 1 || (fileName.lastIndexOf('/') > index) || (fileName.lastIndexOf('\\') > index))
                ? fileName
                : fileName.substring(0, index);
    }


    /**
     * Pushes the selected map's file into the model with population enabled. For a regular map it
     * then refreshes attributes, recomputes and saves the default flag, and updates the compare
     * panel, writing to the model.
     */
    private void onMapNameComboSelection(final boolean isReferenceMap) {
        MapInfo mapInfo = (MapInfo) mapNameCombo.getSelectedItem();

        model.setMapFileObject(mapInfo.getMapFileObject(), true);

        if (!isReferenceMap) {
            populateAttribute();
            if (defaultMapCheckbox != null) {
                defaultMapCheckbox.setSelected(checkDefaultMap());
                // When the checkbox value changes, setSelected above has already fired
                // itemStateChanged, which saves once; this call saves again.
                model.saveDefaultMap(defaultMapCheckbox.isSelected());
                defaultMapCheckbox.setEnabled(!defaultMapCheckbox.isSelected());
            }

            updateCompareKeyPanel(true);
        }
        setPreview();
    }

    /**
     * JComboBox fires an ItemEvent for both the deselected and the selected item. These branches
     * do not check getStateChange, so each one runs on both events.
     */
    @Override
    public void itemStateChanged(final ItemEvent e) {
        Object source = e.getSource();
        // The reference-map case is tested first. A regular map's combo falls through to the last
        // branch.
        if (model.isReferenceMap() && source == mapNameCombo) {
            onMapNameComboSelection(true);

        } else if (source == attributeCombo) {
            // Only attributeCombo's events reach here, which exist only for a regular map, so the
            // other combos and the compare panel are present.
            model.setAttribute((String) attributeCombo.getSelectedItem());

            compareKeyPanel.updateView(mapNameCombo.getSelectedItem(),
                    attributeCombo.getSelectedItem(),
                    comboBoxTemplateField.getSelectedItem(), true);

        } else if (source == defaultMapCheckbox) {
            model.saveDefaultMap(defaultMapCheckbox.isSelected());

        } else if (source == mapNameCombo) {
            onMapNameComboSelection(false);
        }
    }


    /**
     * File chooser filter accepting directories and any name ending in "smz" in any case, with or
     * without a dot. The description is the bare extension.
     */
    public static class MapFilter extends FileFilter {
        private String smz = "smz";

        @Override
        public boolean accept(File f) {
            String name = f.getName().toLowerCase();
            return f.isDirectory() || name.endsWith(smz);
        }

        @Override
        public String getDescription() {
            return smz;
        }
    }

    /**
     * Label text comes from the localized resources. Each toggle copies the checkbox state into
     * the model's show-all flag.
     */
    private class DisplayAllAction extends AbstractAction {
        private DisplayAllAction() {
            super(getString("mapDisplayAll"));
        }

        public void actionPerformed(final ActionEvent ae) {
            model.setShowAll(displayAllCheckbox.isSelected());
        }
    }

    /**
     * Remembers the last handled item by identity so repeated action events for the same selection
     * are ignored.
     */
    private class DataKeyComboActionListener implements ActionListener {
        private FieldComboBoxModel comboModel;
        private Object selectedItem;


        DataKeyComboActionListener(final FieldComboBoxModel comboModel) {
            this.comboModel = comboModel;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            Object item = comboModel.getSelectedItem();
            if (item != selectedItem) {
                // Only a ZoneVariable or null is forwarded to the model and the compare panel. Any
                // other item is neither applied nor remembered.
                if (item instanceof ZoneVariable || item == null) {
                    selectedItem = item;
                    model.setDataKey((ZoneVariable) item);

                    compareKeyPanel.updateView(mapNameCombo.getSelectedItem(),
                                               attributeCombo.getSelectedItem(),
                                               item, true);

                }
            }
        }
    }

}
