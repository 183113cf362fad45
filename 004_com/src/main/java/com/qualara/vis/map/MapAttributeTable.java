package com.qualara.vis.map;

import com.qualara.vis.maptool.MapFileExplorer;
import com.qualara.vis.util.format.Format;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table describing the attributes of an shp or smz file. This is a shared base
 * class.
 * 
 */

public class MapAttributeTable extends JTable {
    protected Format rangeFormat;
    protected Format countFormat;
    /**
     * The three columns are parallel lists, one entry per table row, and must be the same length
     * when the model is built.
     */
    protected List<String> column0;
    protected List<String> column1;
    protected List<String> column2;

    public MapAttributeTable() {
        makeNumberFormats();
    }

    /**
     * Populate the table from a shp model.
     * 
     */
    public void populateTableFromShp(ShpModel model) throws IOException {
        this.setModel(buildTableModel(model));
        // The model is replaced first; the column widths are then set on the new columns.
        this.getColumnModel().getColumn(0).setPreferredWidth(150);
        this.getColumnModel().getColumn(1).setPreferredWidth(100);
        this.getColumnModel().getColumn(2).setPreferredWidth(300);
    }

    /**
     * Populate the table from an smz file.
     * 
     */
    public void populateTableFromSmz(SmzModel model) {
        this.setModel(buildTableModel(model));
        this.getColumnModel().getColumn(0).setPreferredWidth(150);
        this.getColumnModel().getColumn(1).setPreferredWidth(100);
        this.getColumnModel().getColumn(2).setPreferredWidth(300);
    }

    // ** Utility method to add a new row to the table information
    protected void addRow(String name, int value) {
        addRow(name, Integer.toString(value));
    }

    // ** Utility method to add a new row to the table information
    protected void addRow(String name, String type) {
        // The values cell of rows added this way stays null.
        addRow(name, type, null);
    }

    // ** Utility method to add a new row to the table information
    protected void addRow(String name, String type, String values) {
        column0.add(name);
        column1.add(type);
        column2.add(values);
    }

    // ** Utility method to add a new row to the table information
    protected void addRow(ShpModel.Attribute attribute) {
        final StringBuilder builder = new StringBuilder();
        builder.append("(");
        final Object[] values = attribute.getValues().toArray();
        // Shows at most five sample values; an attribute with no values shows an empty list.
        final int complete = Math.min(values.length, 5);
        if (complete > 0) {
            builder.append(values[0].toString());
        }
        for (int i = 1; i < complete; i++) {
            builder.append(", ");
            builder.append(values[i].toString());
        }
        builder.append(")");
        addRow(attribute.getName(), attribute.getType().toString(), builder.toString());
    }

    // ** Extensible method for adding a bounds to the display
    protected void addBounds(Rectangle2D bounds) {
        // A sub-heading row followed by one row for each edge of the bounds, with four least
        // digits in the range format.
        addRow("Bounds", null, "values");
        addRow("North", "y", rangeFormat.format(bounds.getMaxY()).toString());
        addRow("South", "y", rangeFormat.format(bounds.getMinY()).toString());
        addRow("East", "x", rangeFormat.format(bounds.getMaxX()).toString());
        addRow("West", "x", rangeFormat.format(bounds.getMinX()).toString());
    }

    // ** Pads the shorter of the first two columns so both have the same length
    protected void syncLists() {
        // Only the first two columns are padded; addRow always adds to all three, so they stay
        // equal in length anyway.
        final int adjust = column0.size() - column1.size();
        if (adjust == 0) {
            return;
        } else if (adjust < 0) {
            padList(-adjust, column0);
        } else {
            padList(adjust, column1);
        }
    }

    // ** Pad out a list, padding with null values in order to make the lists
    // equivalent.
    private void padList(int count, List<String> list) {
        for (int i = 0; i < count; i++) {
            list.add(null);
        }
    }

    // ** Setup formatting.
    private void makeNumberFormats() {
        rangeFormat = new Format(Locale.getDefault(), null);
        rangeFormat.setLeastDigits(4, false);
        countFormat = new Format(Locale.getDefault(), null);
        countFormat.setLeastDigits(0, false);
    }

    /**
     * @return a table model suitable for constructing the final JTable
     */
    protected DefaultTableModel extactTableModel() {
        // Pads before conversion so the name and type columns have matching lengths.
        syncLists();
        final String[] names = column0.toArray(new String[column0.size()]);
        final String[] types = column1.toArray(new String[column1.size()]);
        final String[] values = column2.toArray(new String[column2.size()]);
        final DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Name", names);
        model.addColumn("Type", types);
        model.addColumn("Values", values);
        return model;
    }

    // ** Utility method for adding layer attributes to the display.
    private void addLayer(MapFileExplorer.LayerInfo info, SmzModel model) {
        syncLists();
        addRow("Layer name", info.getName());
        addRow("Number of items", info.getNumberOfNodes());
        final String[] attributes = info.getAttributes();
        addRow("Attributes", null);
        addRow("Name", "number unique values", "values");
        // Rows are features and columns follow the attribute order from the layer info, so index i
        // picks one attribute across all features.
        final String[][] attributeValues = model.getAttributes(info.getName());
        for (int i = 0; i < attributes.length; i++) {
            addAttributeRow(attributes[i], attributeValues, i);
        }
    }

    // ** Private method for constructing a table model from the SmzModel
    private TableModel buildTableModel(SmzModel model) {
        if (model == null) {
            // A null model gives an empty 10x3 table instead of an exception.
            return new DefaultTableModel(10, 3);
        }
        column0 = new ArrayList<String>();
        column1 = new ArrayList<String>();
        column2 = new ArrayList<String>();
        addHeaderInfo(model.getHeader());
        syncLists();
        addRow(null, null);
        addLayerInfos(model.getLayerInfos(), model);
        return extactTableModel();
    }

    private void addLayerInfos(MapFileExplorer.LayerInfo[] layerInfos, SmzModel model) {
        // The "Layers" heading appears only when more than two layers exist, that is two or more
        // listed layers besides layer 0.
        if (layerInfos.length > 2) {
            addRow("Layers", null);
            addRow(null, null);
        }
        // The first layer (layer 0) is not listed here.
        for (int i = 1; i < layerInfos.length; i++) {
            addLayer(layerInfos[i], model);
            addRow(null, null);
        }
        addRow(null, null);
    }

    // ** Adds a row to the table describing attributes: the number of unique
    // ** values and up to five of them.
    private void addAttributeRow(String attributeName, String[][] attributeValues, int index) {
        // A LinkedHashSet keeps first-seen order, so the samples shown are the first distinct
        // values read.
        final Set<String> uniqueValues = new LinkedHashSet<String>(attributeValues.length);
        for (int i = 0; i < attributeValues.length; i++) {
            uniqueValues.add(attributeValues[i][index]);
        }

        // For example, 12 distinct values give a count of "12" and the first five of them.
        final int numberCounted = Math.min(uniqueValues.size(), 5);
        if (numberCounted == 0) {
            addRow(attributeName, "0");
            return;
        }

        final String[] complete = uniqueValues.toArray(new String[uniqueValues.size()]);

        final StringBuilder builder = new StringBuilder(complete[0]);
        for (int i = 1; i < numberCounted; i++) {
            builder.append(", ").append(complete[i]);
        }
        addRow(attributeName, Integer.toString(uniqueValues.size()), builder.toString());
    }

    // ** Utility method for adding the header information to the display
    // ** This is a static snapshot of the smz header file.
    private void addHeaderInfo(com.qualara.vis.mapio.Header header) {
        addRow("File Version", Double.toString(header.getVersion()));
        addRow("Map Coordinates", header.getCoodinatesUsed());
        // Layer 0 is not listed, so the count shown leaves it out.
        addRow("Number of Layers", header.getNumberOfLayers() - 1);
        addRow(null, null);
        addMapBounds(header);
    }

    // ** Utility method for adding the bounds information to the display
    // ** This is a static snapshot.
    private void addMapBounds(com.qualara.vis.mapio.Header header) {
        syncLists();
        addBounds(header.getBounds());
    }

    /**
     * Builds the table model from a shp model.
     * 
     * @param model
     *            the shp model
     * @return the table model
     */
    protected TableModel buildTableModel(ShpModel model) throws IOException {
        if (model == null) {
            return new DefaultTableModel(10, 3);
        }
        column0 = new ArrayList<String>();
        column1 = new ArrayList<String>();
        column2 = new ArrayList<String>();

        addRow("File", null, model.getFileName());
        addBounds(model.getBounds());
        syncLists();
        addRow(null, null);
        addAttributes(model);
        return extactTableModel();
    }

    // ** Adds the attributes to the display
    private void addAttributes(ShpModel model) {
        final ShpModel.Attribute[] attributes = model.getAttributes();
        if (attributes == null || attributes.length < 1) {
            addRow("Attributes", "-none-");
        } else {
            addRow("Attributes", null, "Sample Values");
            for (int i = 0; i < attributes.length; i++) {
                addRow(attributes[i]);
            }
        }
    }
}
