/*
 * Describes how one part of a frame's location is determined, using attributes: the part, a
 * method, either a fixed length value or a target frame, optional min and max lengths, and a
 * specifiedByUser flag. Each method setter writes "method" and removes whichever of value and
 * target that method does not use. After setFixedValue only value remains, after setAttachedTo or
 * setSameAs only target remains, and after setSizeToContent neither does. makeFromXml fills in
 * FIXED when a loaded element carries no method.
 */
package com.qualara.vis.specification.layout;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

public class LocationSpecification extends AbstractSpecification {

	/**
	 * Names target as the single attribute that holds another specification; the list is passed to
	 * the superclass constructor.
	 */
	private final static Collection referenceAttributes = Collections.singletonList("target");
	private static final String SPECIFEDBYUSER = "specifiedByUser";

	public LocationSpecification() {
		this(null);
	}

	public LocationSpecification(LocationPartType type) {
		super(referenceAttributes);
		setPart(type);
	}

	/**
	 * Convenience constructor to set specifiedByUser
	 * @param type
	 * @param isSpecifedByUser
	 */
	public LocationSpecification(LocationPartType type, boolean isSpecifedByUser) {
		// Chains through the part constructor so the superclass receives the reference attribute
		// list before the flag is stored.
		this(type);
		setSpecifedByUser(isSpecifedByUser);
	}

	/**
	 * Convenience constructor to set specifiedByUser
	 * @param type
	 * @param fixedValue
	 * @param isSpecifedByUser
	 */
	public LocationSpecification(LocationPartType type, Length fixedValue, boolean isSpecifedByUser) {
		this(type, fixedValue);
		setSpecifedByUser(isSpecifedByUser);
	}

	/**
	 * Convenience to set part and value.
	 *
	 * @param type
	 * @param fixedValue
	 */
	public LocationSpecification(LocationPartType type, Length fixedValue) {
		this(type);
		// A null length fails here at construction instead of being stored as the value of a FIXED
		// location.
		if (fixedValue == null)
			throw new NullPointerException("Cannot have a null fixed value");
		setFixedValue(fixedValue);
	}

	public void setFixedValue(Length value) {
		setAttribute("method", LocationMethodType.FIXED);
		setAttribute("value", value);
		// Removing target ensures that a frame set earlier by setAttachedTo or setSameAs does not
		// survive alongside the new fixed value.
		removeAttribute("target");
	}

	public Length getMax() {
		return getAttributeAsLength("max");
	}

	public void setMax(Length value) {
		setAttribute("max", value);
	}

	public Length getMin() {
		return getAttributeAsLength("min");
	}

	public void setMin(Length value) {
		setAttribute("min", value);
	}

	public FrameSpecification getAttachedTo() {
		return (FrameSpecification) getAttributeAsSpecification("target");
	}

	public LocationMethodType getMethod() {
		return getAttributeAsEnumerated("method", LocationMethodType.class);
	}

	public Length getFixedValue() {
		return getAttributeAsLength("value");
	}

	/**
	 * Default method to FIXED if missing from XML.
	 */
	@Override
	public void makeFromXml(Element el) throws VisualizationSpecificationException {
		super.makeFromXml(el);
		// Reads the method after the superclass has loaded the element's attributes, so a location
		// element with only a value still comes back with method FIXED.
		if (getMethod() == null) {
			setAttribute("method", LocationMethodType.FIXED);
		}
	}

	public void setPart(LocationPartType part) {
		setAttribute("part", part);
	}

	public LocationPartType getPart() {
		return getAttributeAsEnumerated("part", LocationPartType.class);
	}

	public void setAttachedTo(FrameSpecification frameSpecification) {
		setAttribute("method", LocationMethodType.ATTACH);
		setAttribute("target", frameSpecification);
		removeAttribute("value");
	}

	/**
	 * SAME differs from ATTACH only in the stored method; both keep the target frame and drop any
	 * fixed value.
	 */
	public void setSameAs(FrameSpecification frameSpecification) {
		setAttribute("method", LocationMethodType.SAME);
		setAttribute("target", frameSpecification);
		removeAttribute("value");
	}

	public void setSizeToContent() {
		setAttribute("method", LocationMethodType.SIZE_TO_CONTENT);
		removeAttribute("target");
		removeAttribute("value");
	}

	public boolean isSpecifedByUser() {
		// A missing attribute reads as null and is treated as false. For example, new
		// LocationSpecification(HEIGHT) never sets the flag, so it reports false.
		return getAttributeAsBoolean(SPECIFEDBYUSER) == null ? false : getAttributeAsBoolean(SPECIFEDBYUSER).booleanValue();
	}

	public void setSpecifedByUser(boolean isSpecifedByUser) {
		setAttribute(SPECIFEDBYUSER, isSpecifedByUser);
	}
}
