/*
 * Wraps a zero-based element index as a value object whose equality and hash depend on that index
 * alone, so it can key maps of elements.
 */
package com.qualara.vis.accelerator;

import com.qualara.vis.util.Copyright;

/** Refers to an ElementSpecification by its position in VisualizationSpecification.findDescendantsOfType(ElementSpecification.class).
Note that this is not the same as the element ID. */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public final class ElementReference
{
	private final int position;

	public ElementReference(int position)
	{
		// Negative positions are rejected only when assertions are enabled; otherwise they are
		// stored as given.
		assert position >= 0;
		this.position = position;
	}

	/** Zero-based */
	public int getPosition()
	{
		return position;
	}

	@Override
	public boolean equals(Object that)
	{
		if (!(that instanceof ElementReference))
			return false;

		final ElementReference e = (ElementReference)that;
		return position == e.position;
	}

	@Override
	public int hashCode()
	{
		// This offset hash is consistent with equals; position 0 hashes to 971.
		return position + 971;
	}

	@Override
	public String toString()
	{
		return "ElementReference(" + position + ")";
	}
}
