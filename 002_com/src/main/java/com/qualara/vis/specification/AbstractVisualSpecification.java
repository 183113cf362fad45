package com.qualara.vis.specification;

import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

/**
 * This class extends the abstract AbstractSpecification class by adding support for style objects. It is intended to be extended by all elements of the
 * visual specification that have style objects.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Co.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Co. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Co.\r\n\r\n")
public abstract class AbstractVisualSpecification extends AbstractSpecification {
	private final static String STYLE_ATTRIBUTE_SUFFIX = "Style";

	/**
	 * Index 0 always holds "", the main style part; any supplied parts follow it in their given
	 * order.
	 */
	private final String[] styleParts;

	/**
	 * Constructs a new AbstractVisualSpecification containing attributes with no references, aside from the main style reference.
	 */
	protected AbstractVisualSpecification() {
		// EMPTY_LIST is raw, so the main style attribute is the only reference attribute.
		this(Collections.EMPTY_LIST, new String[] {});
	}

	/**
	 * Constructs an new AbstractVisualSpecification containing attributes without references, aside from the style object references. See the JavaDoc for
	 * {@link #AbstractVisualSpecification(Collection, String[])} for more information on how styles work.
	 * 
	 * @param styleParts
	 *            the name of the style objects that this AbstractVisualSpecification should use, not including the base style object. This cannot be null, but can
	 *            be empty.
	 */
	protected AbstractVisualSpecification(String[] styleParts) {
		this(Collections.EMPTY_LIST, styleParts);
	}

	/**
	 * Constructs a new AbstractVisualSpecification with the supplied references, aside from the main style reference. See the JavaDoc
	 * for {@link #AbstractVisualSpecification(Collection, String[])} for more information on how styles work.
	 * 
	 * @param referenceAttributes
	 *            the names of attributes to treat as references
	 */
	protected AbstractVisualSpecification(Collection referenceAttributes) {
		this(referenceAttributes, new String[] {});
	}

	/**
	 * Constructs a new AbstractVisualSpecification with the supplied references and with the supplied style parts. The base style part "" is always added, and
	 * the attributes for all style parts are treated as references to {@link com.qualara.vis.specification.style.StyleSpecification} objects.
	 * 
	 * @param referenceAttributes
	 *            the names of attributes to treat as references
	 * @param styleParts
	 *            the name of the style objects that this AbstractVisualSpecification should use, not including the base style object. This cannot be null, but can
	 *            be empty.
	 */
	protected AbstractVisualSpecification(Collection referenceAttributes, String[] styleParts) {
		// The extra slot is for the base part "", so for example {"label"} becomes {"", "label"}.
		this.styleParts = new String[styleParts.length + 1];
		System.arraycopy(styleParts, 0, this.styleParts, 1, styleParts.length);
		this.styleParts[0] = "";

		ArrayList stylePartsMerged = new ArrayList();
		if (referenceAttributes != null) {
			stylePartsMerged.addAll(referenceAttributes);
		}
		// Every style part, including the base part, is registered as a reference attribute, so
		// style attributes are held as specification references.
		for (int i = 0; i < this.styleParts.length; i++) {
			stylePartsMerged.add(getStyleName(this.styleParts[i]));
		}

		// Supplied reference attributes come first in the list, followed by the style attribute
		// names in style part order.
		setReferenceAttributes(stylePartsMerged);
	}

	/**
	 * Gets the style object for this AbstractVisualSpecification. This is the same as performing <code>getStyle("")</code>.
	 * 
	 * @return the style object
	 */
	public StyleSpecification getMainStyle() {
		return getStyle("");
	}

	/**
	 * Sets the style object for this AbstractVisualSpecification. This is the same as peforming <code>setStyle("", style)</code>
	 * 
	 * @param style
	 *            the StyleSpecification to use
	 */
	public void setMainStyle(StyleSpecification style) {
		this.setStyle("", style);
	}

	/**
	 * Gets the style parts that this AbstractVisualSpecification handles.
	 * 
	 * @return the style parts
	 */
	public String[] getStyleParts() {
		// This returns the internal array, so a caller that changes an element changes which parts
		// getStyle and setStyle accept.
		return this.styleParts;
	}

	/**
	 * Gets the style object that refers to the style part with the specified name. A part name of "" indicates the main style object.
	 * 
	 * @param part
	 *            the style part name, or "" to indicate the main style
	 * 
	 * @return the requested style, as a StyleSpecification object. Will return null if the part is not one of the style parts or there is no style set for it.
	 */
	public StyleSpecification getStyle(String part) {
		for (String style : styleParts) {
			// A part that is not in styleParts yields null, the same result as a valid part with
			// no style set.
			if (style.equals(part)) {
				return (StyleSpecification) getAttributeAsSpecification(getStyleName(part));
			}
		}

		return null;
	}

	// "" and "main" map to the lower-case suffix, other parts get the suffix appended
	private String getStyleName(String stylePart) {
		// toLowerCase() without a locale uses the default locale, while the suffix uses Locale.US;
		// for example "" and "Main" both give "style", and "label" gives "labelStyle".
		if (stylePart.length() == 0 || stylePart.toLowerCase().equals("main")) {
			return STYLE_ATTRIBUTE_SUFFIX.toLowerCase(java.util.Locale.US);
		} else {
			return stylePart + STYLE_ATTRIBUTE_SUFFIX;
		}
	}

	/**
	 * Sets the style object that refers to the style part with the specified name. A part name of "" indicates the main style object.
	 * 
	 * @param part
	 *            the style part name, or "" to indicate the main style.
	 * @param style
	 *            the style object to set
	 * @throws IllegalArgumentException
	 *             if the part is not one of the style parts
	 */
	public void setStyle(String part, StyleSpecification style) {
		for (String stylePart : styleParts) {
			// Matching is case-sensitive against styleParts, even though getStyleName treats
			// "main" case-insensitively.
			if (part.equals(stylePart)) {
				setAttribute(getStyleName(part), style);
				return;
			}
		}

		throw new IllegalArgumentException("Style part, " + part + ", not valid for AbstractVisualizationSpecification of type " + getClass().getName());
	}
}
