package com.qualara.vis.specification.facet;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Wrapper for definition of structure for a single level of facet in a definition
 * 
 */
public class FacetLevelSpecification extends AbstractVisualSpecification {

    /** Common keys for attributes */
    private static final String GAP = "gap";
    private static final String LEVEL = "level";

    /**
     * Create an instance of a FacetLevelSpecification
     * 
     * @param level the level in the facet hierarchy
     */
    public FacetLevelSpecification( Integer level ) {
        // A null level is accepted and simply stored; only values below 1 are rejected.
        setLevel( level );
    }
    
    /**
     * Set the level of the facets in the hierarchy for which this object applies
     * 
     * @param level The level (1 or greater) of the facets in the hierarchy
     */
    public void setLevel( Integer level ) {
        // A level of 0 or a negative level is refused here, before it can be stored.
        if( (level != null) && (level.intValue() < 1) ) {
            throw new IllegalArgumentException( "Level for facet may not be less than 1" );
        }
        setAttribute( LEVEL, level );
    }
    
    /**
     * Get the level of the facets in the hierarchy for which this object applies
     * 
     * @return The level in the facet hierarchy
     */
    public Integer getLevel() {
        return getAttributeAsInt( LEVEL );
    }
    
    /**
     * Set the gap between cells in a direction
     * 
     * @param gap The gap between cells
     */
    public void setGap( Length gap ) {
        setAttribute( GAP, gap );
    }
    
    /**
     * Get the gap between cells
     * 
     * @return The gap between cells in a direction
     */
    public Length getGap() {
        return getAttributeAsLength( GAP );
    }
    
    /**
     * Set the style of the background
     * 
     * @param style The style
     */
    public void setFrameStyle( FrameStyle style ) {
        // The background style is kept through the main style slot, which takes a
        // StyleSpecification, so any other FrameStyle implementation is refused.
        if((style != null) && (style instanceof StyleSpecification == false)) {
            throw new IllegalArgumentException("FrameStyle must be an instance of StyleSpecification to be set" +
                    "as an attribute");
        }
        setMainStyle( (StyleSpecification)style );
    }

    /**
     * Return the style of the background
     * 
     * @return The style of the background
     */
    public FrameStyle getFrameStyle() {
        return getMainStyle();
    }

    /**
     * Add an axis to the facet level
     * 
     * @param spec The axis specification to add
     */
    public void addAxis( AxisSpecification spec ) {
    	// The check runs before the add, so a third axis throws, while an existing count of 0 or 1
    	// lets the add go ahead, for at most two axes.
    	if(getAxis().length>1) {
    	    // We already have 2 so we do not allow any more
    		throw new SpecificationException("Too many axes for the facet level");
    	}
        add( spec );
    }
    
	/**
	 * Remove an axis.
	 *
	 * @param spec the spec
	 */
	public void removeAxis(AxisSpecification spec)
	{
		remove(spec);
	}
	
    /**
     * Get the axis assigned to this facet level
     * 
     * @return The axis
     */
    public AxisSpecification[] getAxis() {
        // The axes are the children of type AxisSpecification, so the limit in addAxis counts the
        // current children of that type.
        return getChildrenAsArray( AxisSpecification.class );
    }
}
