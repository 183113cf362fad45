/*
 * Line element specification built on the boundary base, so it carries break, discontinuity,
 * closure and straight-line settings, with its main style typed as a line style.
 */
package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification describing a line element.
 */
public final class LineSpecification extends BoundarySpecification {

	public LineStyle getStyle()
	{
		// Casts whatever main style is stored; with none set it returns null.
		return (LineStyle)getMainStyle();
	}

	/**
     * Sets the style specification for this line.
     * 
     * @param spec
     */
    public void setStyle(LineStyle spec)
    {
        // Null skips the check and clears the main style; a non-StyleSpecification LineStyle is
        // rejected.
        if (spec!=null && !(spec instanceof StyleSpecification))
            throw new SpecificationException("Given specification "+spec+" is not of the type"
                    +StyleSpecification.class.getSimpleName()+".");
        setMainStyle((StyleSpecification)spec);
    }
}
