package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.FillStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * PolygonSpecification is for the element of type {@link ElementType#POLYGON}
 *
 * @see ElementType
 */
public final class PolygonSpecification extends ElementSpecification {

    /**
     * gets the style of the element
     *
     * @return FillStyle, or null if none is set
     */
    public FillStyle getStyle() {
        // Returns whatever main style is stored. Null means no style was set.
        return getMainStyle();
    }

    /**
     * sets the style of the element
     *
     * @param style The FillStyle to be set
     */
    public void setStyle(FillStyle style) {
        // A FillStyle that is not also a StyleSpecification cannot be stored, so it is rejected.
        // Null passes through and clears the main style.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setMainStyle((StyleSpecification) style);
    }

    /**
     * If true, consecutive cases which define a straight line will be combined into one. Also the points of a case will
     * be reordered in special cases to avoid drawing ambiguous polygons.
     *
     * @param value The preserveStraightLines boolean value
     */
    public void setPreserveStraightLines(Boolean value) {
        // Boolean rather than boolean, so null can be stored to mean the attribute is unset.
        setAttribute("preserveStraightLines", value);
    }

    /**
     * Is true if consecutive cases which define a straight line will be combined into one - otherwise false
     *
     * @return The preserveStraightLines boolean value
     */
    public Boolean getPreserveStraightLines() {
        // Returns null when the attribute was never set. Callers must not unbox it directly.
        return getAttributeAsBoolean("preserveStraightLines");
    }
}
