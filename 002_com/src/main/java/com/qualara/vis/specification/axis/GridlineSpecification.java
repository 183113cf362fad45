package com.qualara.vis.specification.axis;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification for gridlines.
 *
 */
public class GridlineSpecification extends ZOrderedVisualSpecification {

	public GridlineSpecification() {
	}
		
	/**
	 * Set the line style for these gridlines.
	 * 
	 * @param spec The line style for the gridlines; must be a StyleSpecification.
	 */
	public void setStyle(LineStyle spec) {
		// Null passes the check; any other LineStyle must be a StyleSpecification so the cast
		// below cannot fail.
		if(spec != null && !(spec instanceof StyleSpecification)) {
			throw new SpecificationException("Given specification " + spec + " is not of the type" + StyleSpecification.class.getSimpleName() + ".");
		}
		setMainStyle((StyleSpecification)spec);
	}

	/**
	 * Get the LineStyle for these gridlines.
	 * 
	 * @return the line style associated with these gridlines.
	 */
	public LineStyle getStyle() {
		return getMainStyle();
	}

	/**
	 * Add a facetStyle to the document
	 * 
	 * @param facetStyle the facetStyle to add to the document.
	 */
	public void addFacetStyle(ConditionalStyleSpecification facetStyle) {
		// Appends, so several facet styles may be held at once.
		add(facetStyle);
	}
	
	/**
	 * Get the facetStyles array in the document
	 * 
	 * @return the facetStyles array in the document.
	 */
	public ConditionalStyleSpecification[] getFacetStyles() {
		return getChildrenAsArray(ConditionalStyleSpecification.class);
	}

}
