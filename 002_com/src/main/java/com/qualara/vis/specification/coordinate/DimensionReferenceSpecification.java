/*
 * Wraps a single dimension specification as a reference, stored under one attribute name that the
 * setter and getter share.
 */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collections;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nVisualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class DimensionReferenceSpecification extends AbstractSpecification {

	/**
	 * Attribute key for the referenced dimension, also passed to the superclass as the only
	 * declared variable name.
	 */
	private static final String VARIABLE = "ref";

	public DimensionReferenceSpecification() {
		super(Collections.singleton(VARIABLE));

		// Drops the inherited "id" attribute, so a reference carries no identifier of its own.
		removeAttribute("id");
	}

	public DimensionReferenceSpecification(
			DimensionSpecification reference) {
		// Runs the no-arg setup first, so the variable set and id removal precede storing the
		// reference.
		this();

		setReference(reference);
	}

	public void setReference(
			DimensionSpecification reference) {
		setAttribute(VARIABLE, reference);
	}

	public DimensionSpecification getReference() {
		// The cast assumes "ref" was filled through setReference.
		return (DimensionSpecification) getAttributeAsSpecification(VARIABLE);
	}

}
