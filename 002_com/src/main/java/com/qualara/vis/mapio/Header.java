package com.qualara.vis.mapio;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Contains information from the header of a BinaryMapFormat map file.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft Inc. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft Inc.\r\n\r\n")
public final class Header {

	/** Version of this .mapx file */
    private final double version;
	/** Label anchors appeared in version 1.2 */
    public static final double VERSION1_2 = 1.2;
	/** Description and preview image seen added in version 1.4 */
	public static final double VERSION1_4 = 1.4;
	/// private tracking information/fields

	/** true if the mapfile had label anchors */
	private boolean isReadLabelAnchor;
	/** A description of coordinates used in this map file. */
    private String coodinatesUsed;
	/** The projection for these coordinate values */
	private String projection;

	/** The bounding box for this mapfile */
    private Rectangle2D bounds;

	/** The number of layers in the map file */
	private final int numberOfLayers;
	/** The description for this map file */
	private String description;
	/** An image of this map */
	private byte[] previewImageBytes;

	/**
	 *
	 * @param previewImageBytes encoded image bytes, may be null
	 * @return a BufferedImage preview image or null
	 */
	public static BufferedImage makePreviewImage(byte[] previewImageBytes) {
		// A null input gives a null image without any decoding.
		if (previewImageBytes == null) {
			return null;
		}
		ByteArrayInputStream stream = new ByteArrayInputStream(previewImageBytes);
		try {
			// ImageIO.read returns null for bytes in a format it does not recognise. An
			// IOException also gives null.
			return ImageIO.read(stream);
		}
		catch (IOException e1) {
			// return null - no image available.
		}
		return null;
	}

    private Header(double version, boolean isReadLabelAnchor, String coodinatesUsed, String projection, Rectangle2D bounds, int numberOfLayers, byte[] previewImageBytes, String description) {
        this.version = version;
        this.isReadLabelAnchor = isReadLabelAnchor;
        this.coodinatesUsed = coodinatesUsed;
        this.projection = projection;
        this.bounds = bounds;
		this.numberOfLayers = numberOfLayers;
		this.previewImageBytes = previewImageBytes;
		this.description = description;
    }
    
	public Rectangle2D getBounds()
	{
		return bounds;
	}

	/**
	 * Returns the coordinates used for a map file.
	 * @return The coordinates.
	 */
	public String getCoodinatesUsed() 
	{
		return coodinatesUsed;
	}

	/**
	 * Returns the number of layers in a map file.
	 * @return The number of layers.
	 */
	public int getNumberOfLayers() 
	{
		return numberOfLayers;
	}

	/**
	 * Returns the version number of a map file.
	 * @return The version number.
	 */
	public double getVersion() 
	{
		return version;
	}

	/**
	 * Returns true if the map file has label anchors.
	 * @return true if the map file has label anchors. false otherwise.
	 */
	public boolean isReadLabelAnchor() {
		return isReadLabelAnchor;
	}

	/** Returns the projection of a map file. */
	public String getProjection() {
		return projection;
	}

	/** Sets the projection of a map file. */
	public void setProjection(String projection) {
		this.projection = projection;
	}

	/** returns a BufferedImage preview image or null */
	public BufferedImage getPreview() {
		return makePreviewImage(previewImageBytes);
	}

	/**
	 * Captures an image of the map as a byte[]
	 * @return the PNG encoded image, or null on failure
	 */
	private byte[] encodePreviewImage(RenderedImage image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		try {
			// The preview is always stored PNG-encoded, whatever form the source image had.
			ImageIO.write(image, "png", stream);
			return stream.toByteArray();
		} catch (IOException e) {
			// return null - no image available.
		}
		return null;
	}

	public byte[] getPreviewImageBytes() {
		return previewImageBytes;
	}

	/** Sets an image of this map */
	public void setPreview(RenderedImage image) {
		if( image == null ) {
			this.previewImageBytes = null;
			return;
		}

		this.previewImageBytes = encodePreviewImage(image);
	}

	public void setPreviewImageBytes(byte[] imageBytes) {
		this.previewImageBytes = imageBytes;
	}
	/** Sets a description for this map */
	public void setDescription(String description) {
		this.description = description;
	}

	/** Returns the description for the map */
	public String getDescription() {
		return description;
	}

	public static Header read(MapInputStream stream) throws IOException {
        String versionString = stream.readUTF();
		// A null version string is treated as version 1.0. A string that is not a number throws
		// NumberFormatException.
		double version = 1.0f;
		if(versionString != null) {
			version = Double.parseDouble(versionString);
		}
		// Label anchors appeared in version 1.2.
		boolean isReadLabelAnchor = version >= VERSION1_2;

        // The fields must be read in the order they appear in the file. A version check that does
        // not match the file shifts every later read.
        String coodinatesUsed = stream.readUTF();
		String projection = null;
		if (version >= VERSION1_2) {
            projection = stream.readString();
        }
        Rectangle2D.Float bounds = stream.readFloatRectangle();

        int numberOfLayers = stream.readInt();

		// for version 1.4+, we have a description and a preview image written
		// into the file header
		String description = (version >= VERSION1_4)? stream.readString():null;
		// Files before 1.4 have no description or preview, so both stay null.
		byte[] previewImageBytes = (version >= VERSION1_4)? stream.readPreviewImage():null;

		return new Header(version, isReadLabelAnchor, coodinatesUsed, projection, bounds, numberOfLayers, previewImageBytes, description);
	}
}
