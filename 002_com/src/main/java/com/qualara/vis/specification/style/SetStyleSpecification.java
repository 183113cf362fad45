/*
 * Cell property that carries a StyleSpecification under the "style" attribute.
 */
package com.qualara.vis.specification.style;

import java.util.Arrays;
import java.util.Collection;

public class SetStyleSpecification extends CellPropertySpecification
{
	private final static String STYLE="style";
	/**
	 * Both "style" and "target" are handed to the superclass as reference attributes.
	 */
	private final static Collection referenceAttributes=Arrays.asList(new String [] {STYLE, "target" });

	public SetStyleSpecification() {
		super(referenceAttributes);
	}

	public void setStyle (StyleSpecification styleSpec) {
    setAttribute(STYLE,styleSpec);
	}

	public StyleSpecification getStyle () {
    // The cast assumes only a StyleSpecification was stored under this key.
    return (StyleSpecification) getAttributeAsSpecification(STYLE);
	}

}
