package com.qualara.vis.map;

import com.qualara.vis.mapio.MapInputStream;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The MapData represents all the data from one geographic feature.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MapData {
    private Rectangle2D.Float bounds;
    private float[][][] featureCoordinates;

    /**
     * A set of attribute values for this geographic feature, in the same
     * order as the attribute names.
     */
    private String[] attributes;

    /**
     * The attribute names of this geographic feature.
     */
    private String[] attributeNames;

    /**
     * get attributes
     * 
     * @return the attributes
     */
    public String[] getAttributes() {
        return attributes;
    }

    /**
     * Set the attributes
     * 
     * @param attributes
     *            the attributes
     */
    public void setAttributes(String[] attributes) {
        this.attributes = attributes;
    }

    /**
     * Get the bounds of the map data
     * 
     * @return the bounds
     */
    public Rectangle2D.Float getBounds() {
        return bounds;
    }

    /**
     * Set the bounds
     * 
     * @param bounds
     *            the bounds
     */
    public void setBounds(Rectangle2D.Float bounds) {
        this.bounds = bounds;
    }

    /**
     * Get the feature coordinates
     * 
     * @return the feature coordinates
     */
    public float[][][] getFeatureCoordinates() {
        return featureCoordinates;
    }

    /**
     * Set the feature coordinates
     * 
     * @param featureCoordinates
     *            the feature coordinates to set
     */
    public void setFeatureCoordinates(float[][][] featureCoordinates) {
        this.featureCoordinates = featureCoordinates;
    }

    /**
     * Get the MapFeature's attribute names
     * 
     * @return the attributeNames
     */
    public String[] getAttributeNames() {
        return attributeNames;
    }

    /**
     * Set the map feature's attribute names
     * 
     * @param attributeNames
     *            the attribute names to set
     */
    public void setAttributeNames(List<String> attributeNames) {
        this.attributeNames = attributeNames.toArray(new String[attributeNames.size()]);
    }

    /**
     * Set the attribute names
     * 
     * @param attributeNames
     *            the attribute names
     */
    public void setAttributeNames(String[] attributeNames) {
        this.attributeNames = attributeNames;
    }

    /**
     * Get a hash map of the attributes, using the attribute names and values,
     * or null if the attributes values are missing
     * 
     * @return a map of attribute/value pairs
     */
    public Map<String, String> getAttributesAsMap() {
        // Null unless both names and values are set; values must have at least as many entries as
        // names, and duplicate names keep the last value.
        if (attributeNames == null || attributes == null) {
            return null;
        }
        final Map<String, String> results = new HashMap<String, String>();
        for (int i = 0; i < attributeNames.length; i++) {
            results.put(attributeNames[i], attributes[i]);
        }
        return results;
    }

    /**
     * Read MapData from a smz file and set the given attribute names on it.
     * 
     * @param in
     *            the input stream
     * @param names
     *            the attribute names
     * @return the MapData
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static MapData read(MapInputStream in, List<String> names) throws IOException {
        final MapData result = read(in);
        result.setAttributeNames(names);
        return result;
    }

    /**
     * Read MapData from a smz file and set the given attribute names on it.
     * 
     * @param in
     *            the input stream
     * @param names
     *            the attribute names
     * @return the MapData
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static MapData read(MapInputStream in, String[] names) throws IOException {
        final MapData result = read(in);
        result.setAttributeNames(names);
        return result;
    }

    /**
     * Read the MapData from a file.
     * 
     * @param in
     *            the input stream
     * @return the MapData
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static MapData read(MapInputStream in) throws IOException {
        final MapData result = new MapData();
        // The field order must match skip in MapFeature, apart from the leading string that skip
        // also passes over.
        result.setBounds(in.readFloatRectangle());
        result.setAttributes(MapFeature.readAttributes(in));
        result.setFeatureCoordinates(readFeatureCoordinates(in));
        return result;
    }

    /**
     * Read an array of feature coordinates. For each part the vertex count is
     * read first, followed by the x and y coordinate of each vertex.
     * 
     * @param in
     *            the input stream
     * @return the coordinates
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static float[][][] readFeatureCoordinates(MapInputStream in) throws IOException {
        final int featureCount = in.readInt();
        // A zero or negative count gives an empty array and reads nothing more.
        if (featureCount < 1) {
            return new float[0][][];
        }
        final List<float[][]> result = new ArrayList<float[][]>();

        for (int i = 0; i < featureCount; i++) {
            final int vertexCount = in.readInt();
            if (vertexCount < 0) {
                throw new IOException("Invalid vertex count: " + vertexCount);
            }
            result.add(readVertices(in, vertexCount));
        }
        return result.toArray(new float[result.size()][][]);
    }

    private static float[][] readVertices(MapInputStream in, int vertexCount) throws IOException {
        // The buffers start at no more than 1024 vertices and double as data arrives, so a large
        // count from a corrupt file does not allocate everything at once.
        float[] xs = new float[Math.min(vertexCount, 1024)];
        float[] ys = new float[xs.length];
        for (int j = 0; j < vertexCount; j++) {
            if (j == xs.length) {
                // Doubles the capacity but never past vertexCount; the long arithmetic keeps 2 *
                // length from overflowing int.
                final int capacity = (int) Math.min((long) vertexCount, 2L * xs.length);
                xs = Arrays.copyOf(xs, capacity);
                ys = Arrays.copyOf(ys, capacity);
            }
            xs[j] = in.readFloat();
            ys[j] = in.readFloat();
        }
        // Index 0 holds the x values and index 1 the y values, each exactly vertexCount long.
        return new float[][] { xs, ys };
    }

    /**
     * Skip the feature coordinates of one map feature, as written by
     * {@link #readFeatureCoordinates(MapInputStream)}.
     * 
     * @param in
     *            the input stream
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static void skipFeatureCoordinates(MapInputStream in) throws IOException {
        final int featureCount = in.readInt();
        if (featureCount < 1) {
            return;
        }

        for (int i = 0; i < featureCount; i++) {
            final int vertexCount = in.readInt();
            // Two floats of 4 bytes per vertex, so 10 vertices skip 80 bytes; the count is not
            // checked for being negative.
            final int bytes = 2 * vertexCount * (Float.SIZE / Byte.SIZE);
            in.skipBytes(bytes);
        }
    }
}
