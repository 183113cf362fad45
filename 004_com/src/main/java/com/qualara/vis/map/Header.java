package com.qualara.vis.map;

import com.qualara.vis.mapio.MapInputStream;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * Holds the header information for an .smz map file
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Example Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public final class Header {
    private String version;
    private boolean isReadLabelAnchor;
    private String coodinatesUsed;
    private String projection;
    private Rectangle2D bounds;
    private int numberOfLayers;
    /**
     * Files at version 1.2 or above carry a projection string and label anchors.
     */
    private static final double VERSION2 = 1.2;

    private Header(String version, boolean isReadLabelAnchor, String coodinatesUsed, String projection, Rectangle2D bounds,
            int numberOfLayers) {
        this.version = version;
        this.isReadLabelAnchor = isReadLabelAnchor;
        this.coodinatesUsed = coodinatesUsed;
        this.projection = projection;
        this.bounds = bounds;
        this.numberOfLayers = numberOfLayers;
    }

    /**
     * Get the coordinate bounds
     * 
     * @return the bounds
     */
    public Rectangle2D getBounds() {
        return bounds;
    }

    /**
     * Get the coordinates used
     * 
     * @return the coordinates used
     */
    public String getCoodinatesUsed() {
        return coodinatesUsed;
    }

    /**
     * Get the number of layers
     * 
     * @return the number of layers
     */
    public int getNumberOfLayers() {
        return numberOfLayers;
    }

    /**
     * Get the version of the .smz file
     * 
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Check whether the file was built with label anchors
     * 
     * @return true if the file was built with label anchors, false
     *         otherwise
     */
    public boolean isReadLabelAnchor() {
        return isReadLabelAnchor;
    }

    /** Returns the projection */
    public String getProjection() {
        return projection;
    }

    /** Sets the projection */
    public void setProjection(String projection) {
        this.projection = projection;
    }

    /**
     * Read the header information from a .smz file
     * 
     * @param in
     *            the smz file input stream
     * 
     * @return the header information
     * 
     * @throws IOException
     *             indicating a problem reading the file
     */
    public static Header read(MapInputStream in) throws IOException {
        final String version = in.readUTF();
        // A null version is treated as version 1.0, the format without projection or label
        // anchors.
        double doubleVersion = 1.0;
        if (version != null) {
            // The version string must parse as a number or a NumberFormatException escapes.
            doubleVersion = Double.parseDouble(version);
        }

        final boolean isReadLabelAnchor = doubleVersion >= VERSION2;
        final String coordinatesUsed = in.readUTF();
        // Projection stays null for files older than VERSION2.
        String projection = null;
        if (doubleVersion  >= VERSION2) {
            // The fields must be read in file order: version, coordinates, optional projection,
            // bounds, layer count.
            projection = in.readString();
        }
        final Rectangle2D.Float bounds = in.readFloatRectangle();
        final int layers = in.readInt();
        return new Header(version, isReadLabelAnchor, coordinatesUsed, projection, bounds, layers);
    }
}
