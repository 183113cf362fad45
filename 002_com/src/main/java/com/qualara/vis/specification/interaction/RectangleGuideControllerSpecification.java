/*
 * Holds a single style, registered as the only reference attribute so the base class handles it as
 * a link to a StyleSpecification. The getter casts the stored value back to that type.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Arrays;
import java.util.Collection;

public class RectangleGuideControllerSpecification extends
		InteractionSpecification {
	private static final String STYLE = "style";
	private static final Collection referenceAttributes = Arrays.asList(new String[] {STYLE});
    
	public RectangleGuideControllerSpecification() {
		super(referenceAttributes);
	}

	public StyleSpecification getStyle() {
		return (StyleSpecification) getAttributeAsSpecification(STYLE);
	}

	public void setStyle(StyleSpecification style) {
		setAttribute(STYLE, style);
	}

}
