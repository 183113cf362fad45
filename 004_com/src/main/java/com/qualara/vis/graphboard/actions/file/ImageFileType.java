/*
 * Defines a fixed set of image export types, each pairing a display name given to EnumeratedType
 * with a lowercase format string.
 */
package com.qualara.vis.graphboard.actions.file;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Enumerated type for the image files
 */
public class ImageFileType extends EnumeratedType {

	public static final ImageFileType PNG = new ImageFileType("PNG", "png");
	public static final ImageFileType JPG = new ImageFileType("JPG", "jpg");
	public static final ImageFileType BMP = new ImageFileType("BMP", "bmp");
	public static final ImageFileType PDF = new ImageFileType("PDF", "pdf");
	public static final ImageFileType EMF = new ImageFileType("EMF", "emf");
	public static final ImageFileType HTML = new ImageFileType("HTML", "html");
	private String format;

	private ImageFileType(String name, String format) {
		super(name);
		this.format = format;
	}

	/**
	 * Returns the format, such as "png", rather than the name, so printing a type yields the
	 * extension-style string.
	 */
	@Override
	public String toString() {
		return (format);
	}
}
