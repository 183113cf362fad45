package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

/**
 * PointSpecification is for the element of type {@link ElementType#POINT}
 *
 * @see ElementType
 */
public class PointSpecification extends ElementSpecification {
    /**
     * gets the style of the element
     *
     * @return SymbolStyle, or null if none is set
     */
    public SymbolStyle getStyle() {
        // Returns whatever main style is stored. Null means no style was set.
        return getMainStyle();

    }

    /**
     * sets the style of the element
     *
     * @param style The SymbolStyle to be set
     */
    public void setStyle(SymbolStyle style) {
        // A SymbolStyle that is not also a StyleSpecification cannot be stored, so it is rejected.
        // Null passes through and clears the main style.
        if (style != null && !(style instanceof StyleSpecification)) {
            throw new SpecificationException("Given specification " + style + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        }
        setMainStyle((StyleSpecification) style);
    }
}
