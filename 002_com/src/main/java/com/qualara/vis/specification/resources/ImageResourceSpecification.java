package com.qualara.vis.specification.resources;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.util.Asciification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Specification for image resources.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class ImageResourceSpecification extends AbstractSpecification {

	/**
	 * Attribute key under which the resource name is stored, shared by the constructor, setName
	 * and getName.
	 */
	private static final String NAME = "name";

	/**
	 * Held only in memory, not as an attribute; it reaches the XML only as encoded text written by
	 * addToParent.
	 */
	private BufferedImage image;

	/**
	 * Creates a new image resource specification.
	 */
	public ImageResourceSpecification() {

		this.image = null;
	}

	/**
	 * Creates a new image resource specification with specified properties.
	 *
	 * @param name  unique name of resource.
	 * @param image image resource.
	 */
	public ImageResourceSpecification(String name, BufferedImage image) {

		setAttribute(NAME, name);

		this.image = image;
	}

	/**
	 * Sets the unique name for the image resource.
	 *
	 * @param name unique name.
	 */
	public void setName(String name) {

		setAttribute(NAME, name);
	}

	/**
	 * Gets the unique name for the image resource.
	 *
	 * @return unique name.
	 */
	public String getName() {

		return getAttributeAsString(NAME);
	}

	/**
	 * Sets the image associated with the resource specification.
	 *
	 * @param image image associated with the resource specification.
	 */
	public void setImage(BufferedImage image) {

		this.image = image;
	}

	/**
	 * Gets the image associated with the resource specification.
	 *
	 * @return image associated with the resource specification.
	 */
	public BufferedImage getImage() {

		return image;
	}

	/**
	 * Adds this resource specification to a parent node.
	 *
	 * @param parent   parent node.
	 * @param document document to which this specification should be added.
	 * @return the specification as an xml element
	 * @see com.qualara.vis.specification.AbstractSpecification#addToParent(org.w3c.dom.Node, org.w3c.dom.Document)
	 */
	@Override
	protected Element addToParent(Node parent, Document document) {

		// The parent builds the element and its attributes first, so the image text is appended
		// after them.
		Element reference = super.addToParent(parent, document);

		// With no image the element is written without text content, and the resource keeps only
		// its name.
		if (image != null) {

			StringBuilder xmlImage = new StringBuilder();

			OutputStream stream = Asciification.getOutputStream(xmlImage);

			try {

				// Always written as PNG, so makeFromXml can read it back with ImageIO regardless
				// of the image's original source format.
				ImageIO.write(image, "png", stream);

				// Closed before the builder is read so that any buffered encoded bytes are flushed
				// into it.
				stream.close();

				reference.appendChild(document.createTextNode(xmlImage.toString()));
			} catch (IOException exception) {

				// An encoding failure is logged rather than thrown, and the element is still
				// returned without image text.
				Log.severe("Could not encode image");
			}
		}

		return reference;
	}

	/**
	 * Sets the properties of the resource specification to those represented in the document fragment.
	 *
	 * @param document document fragment.
	 * @throws VisualizationSpecificationException if error encountered merging document to specification.
	 * @see com.qualara.vis.specification.AbstractSpecification#makeFromXml(org.w3c.dom.Element)
	 */
	@Override
	public void makeFromXml(Element document) throws VisualizationSpecificationException {

		super.makeFromXml(document);

		// The whole text content of the element is taken as the encoded image, so any other text
		// inside the element becomes part of the input.
		InputStream bytes = Asciification.getInputStream(document.getTextContent());

		try {

			// ImageIO.read returns null when no registered reader recognises the bytes, so image
			// can be left null without an exception.
			image = ImageIO.read(bytes);
		} catch (IOException exception) {

			// The IOException is not chained, so only this message reaches the caller.
			throw new ResourceSpecificationException("Image resource could not be decoded.");
		}
	}
}
