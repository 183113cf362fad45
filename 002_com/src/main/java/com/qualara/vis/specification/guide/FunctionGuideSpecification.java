package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * <code>FunctionGuideSpecification</code> is a specification for a guide that
 * draws a function of y=f(x) and x=g(y). 
 */
public final class FunctionGuideSpecification extends GuideSpecification
{
	
	/**
	 * XML attribute names. VALUE and SEGMENTS are read first, and the older names "y" and
	 * "numberPoints" are only fallbacks in the getters.
	 */
	private static final String VALUE = "value";
	private static final String SEGMENTS = "segments";
	private static final String EXPAND_TO_FIT = "expandToFit";
	
    public FunctionGuideSpecification()
    {
    	// Starts with no expression; setValue(null) leaves the value unset.
    	this(null);
    }
	
	public FunctionGuideSpecification(String value)
	{
		setValue(value);
	}

    /**
     * Gets the number of segments to use in the line connecting the calculated
     * function points.
     * 
     * @return Number of segments the line should have, or <code>null</code> if
     *         the guide should use the default number of segments.
     */
    public Integer getSegments()
    {
    	// "numberPoints" is read only when "segments" is missing, so documents that use the older
    	// name still load. The setter only ever writes "segments".
    	Integer result = getAttributeAsInt(SEGMENTS);
        if (result == null) 
        	result = getAttributeAsInt("numberPoints");
        return result;
    }
    
    /**
     * Sets the number of segments to use in the line connecting the calculated
     * function points.
     * 
     * @param segments Number of segments
     */
    public void setSegments(Integer segments)
    {
    	// Null is allowed and means the default number of segments; zero or a negative number is
    	// rejected before anything is stored.
    	if (segments != null && segments.intValue() <= 0)
    		throw new IllegalArgumentException("The value for segments is " + 
    				segments + ", but it must be greater" + "than 0");
        setAttribute(SEGMENTS, segments);
    }
    
	/**
	 * Determines whether to expand the range of the line so it can fit within 
	 * the graph.
	 * <p>
	 * For example, consider a FunctionGuideSpecification "y=sin(x)" and a
	 * graph of y values ranging from 0 to 6 (graph of y values ranging from
	 * 0 to 8). Without enablng expansion, the guide and line are drawn up
	 * to 0-1 of the max Y value (of grpah) and thus the entire line may not
	 * be visible. Enabling expansion (expandToFit as true), theguide and line 
	 * are expanded when drawn and thus the entire line will be visible.
	 * 
	 * @return <code>Boolean.TRUE</code> to indicate the extents of the guide are
	 *         expanded accross the axis of the chart; otherwise <code>
	 *         Boolean.FALSE</code> indicates the guide should only try and fit 
	 *         within the range of visible data.
	 */
	public Boolean getExpandToFit()
	{
		// Null when never set, as testExpandToFit checks.
		return getAttributeAsBoolean(EXPAND_TO_FIT);
	}

	/**
	 * Determines whether to expand the range of the line so it can fit within 
	 * the graph.
	 * <p>
	 * For example, consider a FunctionGuideSpecification "y=sin(x)" and a
	 * graph of y values ranging from 0 to 6 (graph of y values ranging from
	 * 0 to 8). Without enablng expansion, the guide and line are drawn up
	 * to 0-1 of the max Y value (of grpah) and thus the entire line may not
	 * be visible. Enabling expansion (expandToFit as true), theguide and line 
	 * are expanded when drawn and thus the entire line will be visible.
	 * 
	 * @param expandToFit <code>Boolean.TRUE</code> to indicate the extents of 
	 *                    the guide are expanded accross the axis of the chart; 
	 *                    otherwise <code>Boolean.FALSE</code> indicates the 
	 *                    guide should only try and fit within the range of 
	 *                    visible data.
	 */
	public void setExpandToFit(Boolean expandToFit)
	{
		setAttribute(EXPAND_TO_FIT, expandToFit);
	}
	
	/**
	 * Sets the style of the guide. For a FunctionGuideSpecification the
	 * <code>LineStyle</code> passed in the parameters actually needs
	 * to be a <code>StyleSpecification</code>. This type check will
	 * be made in this method.
	 * 
	 * @param style <code>LineStyle</code> that must be a <code>StyleSpecification</code>.
	 *             If <code>null</code> is passed never mind.
	 * @throws SpecificationException If a <code>LineStyle</code> instance is given and
	 *                                it is not a <code>StyleSpecification</code>.
	 * 
	 * @see LineStyle
	 * @see StyleSpecification
	 */
	public void setStyle(LineStyle style) 
	{
		// Same rule as the other guides: the LineStyle must really be a StyleSpecification,
		// because the base setter takes only that type. Null is accepted.
		if (style != null && !(style instanceof StyleSpecification))
			throw new SpecificationException("Given specification " + style +
					" is not of the type" + 
					"StyleSpecification.");
		
		super.setStyle((StyleSpecification)style);
	}

	/**
	 * Gets the main style of the guide. This is the same than 
	 * <code>getMainStyle()</code>, just kept to have a unity with 
	 * <code>setStyle(LineStyle style)</code>.
	 * 
	 * @return the main style of the guide
	 * 
	 * @see #getMainStyle
	 */
	public LineStyle getStyle()
	{
		return getMainStyle();
	}

	/**
	 * Gets the expression used for the function f(x) = y.
	 * Can also be <code>null</code>.
	 * 
	 * @return the expression for the function
	 */
	public String getValue() 
	{
		// The expression is read from "value" and falls back to the older "y" attribute. The
		// setter writes only "value", so if both are present, "value" wins.
		String result = getAttributeAsString(VALUE);
		if (result == null) 
			result = getAttributeAsString("y");
		return result;
	}

	/**
	 * Sets the expression for the function f(x) = y.
	 * Can also be <code>null</code>.
	 * 
	 * @param y the expression for the function
	 */
	public void setValue(String y) 
	{
		setAttribute(VALUE, y);
	}
}
