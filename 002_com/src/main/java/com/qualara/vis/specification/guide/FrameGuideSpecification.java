package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * <code>FrameGuideSpecification</code> is a specification for a guide that 
 * draws the frame of the graph.
 * 
 * @see GraphSpecification
 */
public class FrameGuideSpecification
    extends GuideSpecification
{
    /**
     * XML attribute name; changing it changes the serialized form and breaks reading documents
     * written earlier.
     */
    private static final String COMPLETE_ATTRIBUTE = "complete";

    /**
     * Determines whether to display the complete frame or to display only the
     * axes lines.
     * 
     * @return <code>Boolean.TRUE</code> if all frames must be drawn or 
     *         <code>Boolean.FALSE</code> if only axes lines are needed
     */
    public Boolean getComplete()
    {
        // Returns null when the attribute was never set, so callers must handle three states:
        // TRUE, FALSE and unset.
        return getAttributeAsBoolean(COMPLETE_ATTRIBUTE);
    }
    
    /**
     * Sets whether to display the complete frame or to display only the
     * axes lines.
     * 
     * @param complete <code>Boolean.TRUE</code> will draw all frames while
     *                 <code>Boolean.FALSE</code> will only draw the axe lines
     */
    public void setComplete(Boolean complete)
    {
        // Passing null clears the choice and leaves it unset.
        setAttribute(COMPLETE_ATTRIBUTE, complete);
    }
    
    /**
     * Sets the style of the guide. For a FrameGuideSpecification the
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
        // The public parameter type is LineStyle, but the base class only stores
        // StyleSpecification, so any other LineStyle is rejected here instead of failing on the
        // cast below. Null passes through.
        if (style != null && !(style instanceof StyleSpecification))
            throw new SpecificationException("Given specification " + style +
                                             " is not of the type" + 
                                             "StyleSpecification.");
        
        // The cast is safe for null, so setStyle(null) clears the main style.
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
        // Returns whatever main style is stored; it is a LineStyle because setStyle only ever
        // accepts StyleSpecification.
        return getMainStyle();
    }
}
