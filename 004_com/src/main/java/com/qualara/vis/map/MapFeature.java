package com.qualara.vis.map;

import com.qualara.vis.mapio.MapInputStream;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The data for one feature of a map.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MapFeature {
    private MapData data;
    private boolean isPreferredLabel;
    private Point2D.Float labelLocation;
    private Point2D.Float labelAnchor;

    /**
     * Create a new MapFeature with the specified data
     * 
     * @param mapData
     *            the map feature data
     */
    public MapFeature(MapData mapData) {
        this.data = mapData;
    }

    /**
     * Create a new MapFeature with empty data.
     */
    public MapFeature() {
        this(new MapData());
    }

    /**
     * Get the state of the isPreferredLabel flag
     * 
     * @return true if this feature is a preferred label
     */
    public boolean isPreferredLabel() {
        return isPreferredLabel;
    }

    /**
     * Sets the state of the isPreferredLabel flag
     * 
     * @param isPreferredLabel
     *            true if this feature is a preferred label
     */
    public void setPreferredLabel(boolean isPreferredLabel) {
        this.isPreferredLabel = isPreferredLabel;
    }

    /**
     * Sets the map data for this map feature
     * 
     * @param data
     *            the map data
     */
    public void setMapData(MapData data) {
        this.data = data;
    }

    /**
     * Gets the map data for this map feature
     * 
     * @return the map data
     */
    public MapData getMapData() {
        return data;
    }

    /**
     * Gets the location of the label in the map coordinate space
     * 
     * @return the point representing the location
     */
    public Point2D.Float getLabelLocation() {
        return labelLocation;
    }

    /**
     * Sets the location of the label in the map coordinate space
     * 
     * @param labelLocation
     *            the point representing the location
     */
    public void setLabelLocation(Point2D.Float labelLocation) {
        this.labelLocation = labelLocation;
    }

    /**
     * Set the label anchor
     * 
     * @param labelAnchor
     *            the label anchor
     */
    public void setLabelAnchor(Point2D.Float labelAnchor) {
        this.labelAnchor = labelAnchor;
    }

    /**
     * Gets the full label anchor
     * 
     * @return the label anchor
     */
    public Point2D.Float getLabelAnchor() {
        return labelAnchor;
    }

    /**
     * Read a MapFeature from a .smz file. The input stream will be advanced to
     * the next feature after the read completes.
     * 
     * @param in
     *            the input stream from the .smz file
     * @param isReadLabelAnchor
     *            whether a label anchor follows the label location
     * @return the map feature
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static MapFeature read(MapInputStream in, boolean isReadLabelAnchor) throws IOException {
        // Checking for interruption before each feature lets a long read be cancelled between
        // features.
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException();
        }
        final MapFeature result = new MapFeature(MapData.read(in));
        result.setPreferredLabel(in.readBoolean());
        result.setLabelLocation(in.readFloatPoint());
        // The anchor is present only in files whose header enables label anchors; reading it
        // otherwise would misalign the stream.
        if (isReadLabelAnchor) {
            result.setLabelAnchor(in.readFloatPoint());
        }
        return result;
    }

    /**
     * Skips specified number of map features in an input stream from a .smz file.
     * 
     * @param in
     *            the input stream
     * @param number
     *            the number of instances of MapFeature to jump over
     * @param header
     *            the header of the .smz file
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static void skip(MapInputStream in, int number, com.qualara.vis.mapio.Header header) throws IOException {
        // Must mirror the field order of read, with a leading string skipped before the bounds, or
        // later features are read from the wrong offset.
        for (int i = 0; i < number; ++i) {
            in.skipString();
            in.skipFloatRectangle();
            skipAttributes(in);
            MapData.skipFeatureCoordinates(in);
            // The preferred-label flag is read and thrown away to advance the stream.
            in.readBoolean();
            in.skipFloatPoint();
            if (header.isReadLabelAnchor()) {
                in.skipFloatPoint();
            }
        }
    }

    /**
     * Read a set of attributes. The attributes are written first as an integer
     * count, and then as a set of strings.
     * 
     * @param in
     *            the input stream
     * @return an array of the attributes
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static String[] readAttributes(MapInputStream in) throws IOException {
        final int numAttributes = in.readInt();
        // A zero or negative count yields an empty array.
        if (numAttributes < 1) {
            return new String[0];
        }
        final List<String> result = new ArrayList<String>();
        for (int i = 0; i < numAttributes; ++i) {
            result.add(in.readString());
        }
        return result.toArray(new String[result.size()]);
    }
    
    /** Skips a set of attributes: an integer count followed by the strings. */
    public static void skipAttributes(MapInputStream in) throws IOException {
        final int numAttributes = in.readInt();
        if (numAttributes < 1) {
            return;
        }
        for (int i = 0; i < numAttributes; ++i) {
            // Strings are skipped with readUTF while readAttributes uses readString, so both must
            // consume the same encoding.
            in.readUTF();
        }
    }
}
