/*
 * Edge element specification whose main style is typed as a line style and kept in the shared
 * main-style slot. It reads and writes the straight-line attribute under the same key the boundary
 * elements use, without extending BoundarySpecification.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification describing an edge element.
 * 
 */
public final class EdgeSpecification extends ElementSpecification {

    /**
     * Sets the style specification for this edge.
     * 
     * @param spec
     */
    public void setStyle(LineStyle spec) {
        // Null skips the check and clears the main style; a LineStyle that is not a
        // StyleSpecification is rejected before anything is stored.
        if (spec != null && !(spec instanceof StyleSpecification))
            throw new SpecificationException("Given specification " + spec + " is not of the type"
                    + StyleSpecification.class.getSimpleName() + ".");
        setMainStyle((StyleSpecification) spec);
    }

    /**
     * The key constant is package-visible in BoundarySpecification so this class can share it.
     */
    public Boolean getPreserveStraightLines() {
        return getAttributeAsBoolean(BoundarySpecification.PRESERVE_STRAIGHT_LINES);
    }

    public void setPreserveStraightLines(Boolean value) {
        setAttribute(BoundarySpecification.PRESERVE_STRAIGHT_LINES, value);
    }    
    
    public LineStyle getStyle() {
        return (LineStyle) getMainStyle();
    }

}
