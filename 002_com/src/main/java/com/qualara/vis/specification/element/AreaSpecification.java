package com.qualara.vis.specification.element;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.FillStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification describing an area element.
 */
public final class AreaSpecification extends BoundarySpecification {

	/**
	 * Sets the style specification for this area element.
	 * 
	 * @param spec
	 */
	public void setStyle(FillStyle spec) {
		// Null passes this check, so a null style clears the main style. The instanceof test is
		// what makes the cast below succeed for any non-null argument.
		if (spec != null && !(spec instanceof StyleSpecification))
			throw new SpecificationException("Given specification " + spec + " is not of the type"
					+ StyleSpecification.class.getSimpleName() + ".");
		setMainStyle((StyleSpecification) spec);
	}

	/**
	 * Casts whatever main style is stored, and returns null when none has been set.
	 */
	public FillStyle getStyle() {
		return (FillStyle) getMainStyle();
	}

}
