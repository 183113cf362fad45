package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.SizeableFillStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification describing an interval element.
 */
public final class IntervalSpecification extends ElementSpecification {

    /**
     * The name is stored as a plain attribute.
     */
    private static final String CENTER_IN_3D = "centerIn3D";    
    
    /**
     * Sets the style specification for this interval.
     * 
     * @param spec
     */
    public void setStyle(SizeableFillStyle spec) {
        // Null clears the style. The instanceof test is what makes the cast below succeed for any
        // non-null argument.
        if (spec != null && !(spec instanceof StyleSpecification))
            throw new SpecificationException("Given specification " + spec + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        setMainStyle((StyleSpecification) spec);
    }

    /**
     * Returns null when no style has been set.
     */
    public SizeableFillStyle getStyle() {
        return (SizeableFillStyle) getMainStyle();
    }

    /**
     * Set whether the element is centered in 3D.
     *
     * @param centerIn3D
     */
    public void setCenterIn3D(Boolean centerIn3D) {
        setAttribute(CENTER_IN_3D, centerIn3D);
    }

    /**
     * Returns whether the element is centered in 3D.
     *
     * @return true or false; null if not set
     */
    public Boolean getCenterIn3D() {
        // Returns null when unset, so callers must not unbox it directly.
        return getAttributeAsBoolean(CENTER_IN_3D);
    }

}
