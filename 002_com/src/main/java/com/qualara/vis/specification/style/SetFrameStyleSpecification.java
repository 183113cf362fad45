package com.qualara.vis.specification.style;

import java.util.Arrays;
import java.util.Collection;

/**
 * Sets the style of an existing frame.
 * <p/>
 * <xsd:complexType name="setFrameStyle">
 * <xsd:complexContent>
 * <xsd:extension base="cellPropertySpecification">
 * <xsd:attribute ref="style" use="optional"/>
 * </xsd:extension>
 * </xsd:complexContent>
 * </xsd:complexType>
 */

public class SetFrameStyleSpecification extends CellPropertySpecification {

    /**
     * The style attribute is listed among the reference attributes below, so it is stored as a
     * reference to a style specification.
     */
    private static final String STYLE = "style";

    /**
     * Replaces the default list from CellPropertySpecification, so TARGET must be repeated here to
     * stay a reference.
     */
    private static final Collection referenceAttributes = Arrays.asList(new String[]{
            STYLE, TARGET
    });

    public SetFrameStyleSpecification() {
        super(referenceAttributes);
    }

    /**
     * Set the style applied to this frame.
     * @param styleSpec a style
     */
    public void setStyle(StyleSpecification styleSpec) {
        setAttribute(STYLE, styleSpec);
    }

    /**
     * Get the style that will be applied to the target frame.
     * @return the style that will be applied
     */
    public StyleSpecification getStyle() {
        // The cast assumes the referenced specification is a StyleSpecification, as setStyle only
        // stores those.
        return (StyleSpecification)getAttributeAsSpecification(STYLE);
    }
    
}
