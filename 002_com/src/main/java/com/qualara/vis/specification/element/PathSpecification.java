package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * PathSpecification is for the element of type {@link ElementType#PATH}
 *
 * @see ElementType
 */
public final class PathSpecification extends BoundarySpecification {
    /**
     * gets the style of the element
     *
     * @return The style of the Element, or null if none is set
     */
    public LineStyle getStyle() {
        // Returns whatever main style is stored. Null means no style was set.
        return getMainStyle();
    }

    /**
     * sets the style of the element
     *
     * @param style The LineStyle to be set
     */
    public void setStyle(LineStyle style) {
        // A LineStyle that is not also a StyleSpecification cannot be stored, so it is rejected.
        // Null passes through and clears the main style.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setMainStyle((StyleSpecification) style);
    }
}
