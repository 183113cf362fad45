package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Specification for a line guide. A Line guide will draw a line/curve 
 * from a given xy coordinate to another xy coordinate in a 2d or 3d 
 * coordinate system. The line is defined by using variables and values
 * for x1, x2, y1, y2, and z.
 * <p>
 * Another function of a line guide allows drawing a line on the chart that 
 * extends through the plot area (an entitled line). The line is either 
 * vertical or horizontal and spans the entire plot and is defined in two 
 * ways:
 * <ol>
 *  <li>Simple Coordinates: To define a simple coordinate, use either x1/x2
 *      or y1/y2 together to draw a horizontal or vertical line, 
 *      respectively.</li>
 *  <li>Complex Coordinates: For some chart types swapping a categorical x or 
 *      y axis can cause the direction of a horizontal or vertical line to 
 *      change. For these cases, x1/y1 specify where the line starts and x2/y2
 *      specify the end of the line.</li>
 * </ol>
 * 
 * @see GraphSpecification
 */
public class LineGuideSpecification
    extends GuideSpecification
{
    /**
     * Same attribute name as in GuideSpecification, so this override reads and writes the same
     * value as the base class.
     */
    private static final String NAME_ATTRIBUTE = "name";
    private static final String X_ATTRIBUTE = "x";
    private static final String Y_ATTRIBUTE = "y";
    private static final String Z_ATTRIBUTE = "z";
    private static final String X1_ATTRIBUTE = "x1";
    private static final String X2_ATTRIBUTE = "x2";
    private static final String Y1_ATTRIBUTE = "y1";
    private static final String Y2_ATTRIBUTE = "y2";
    private static final String Z1_ATTRIBUTE = "z1";
    private static final String Z2_ATTRIBUTE = "z2";
    private static final String EXPAND_TO_FIT = "expandToFit";
    
    /**
     * Gets the name of the label to show for the line guide.
     * 
     * @return Name of the guide
     */
    @Override
    public String getName()
    {
        return getAttributeAsString(NAME_ATTRIBUTE);
    }
    
    /**
     * Sets the name of the guide.
     * 
     * @param name Label of the guide
     */
    @Override
    public void setName(String name)
    {
        setAttribute(NAME_ATTRIBUTE, name);
    }
    /**
     * Get the name of the variable for the x position. 
     * 
     * @return the name of the x variable.
     */
    public DataValue getX() 
    {
        return getAttributeAsDataValue(X_ATTRIBUTE);
    }

    /**
     * Sets the value of the x position.
     * 
     * @param x Name of the variable or constant
     */
    public void setX(DataValue x)
    {
        setAttribute(X_ATTRIBUTE, x);
    }

    /**
     * Gets the name of the variable for the y position. 
     * 
     * @return the name of the y variable.
     */
    public DataValue getY() 
    {
        return getAttributeAsDataValue(Y_ATTRIBUTE);
    }

    /**
     * Sets the name of the y variable.
     * 
     * @param y Name of the y variable
     */
    public void setY(DataValue y) 
    {
        setAttribute(Y_ATTRIBUTE, y);
    }

    /**
     * Gets the name of the variable for the z position. 
     * 
     * @return the name of the z variable.
     */
    public DataValue getZ() 
    {
        return getAttributeAsDataValue(Z_ATTRIBUTE);
    }

    /**
     * Sets the name of the z variable.
     * 
     * @param z Name of the z variable
     */
    public void setZ(DataValue z) 
    {
        setAttribute(Z_ATTRIBUTE, z);
    }

    /**
     * Gets the name of the variable for the x1 position. 
     * 
     * @return the name of the x1 variable.
     */
    public DataValue getX1()
    {
        return getAttributeAsDataValue(X1_ATTRIBUTE);
    }

    /**
     * Sets the name of the x1 variable.
     * 
     * @param x1 Name of the x1 variable
     */
    public void setX1(DataValue x1)
    {
        setAttribute(X1_ATTRIBUTE, x1);
    }

    /**
     * Gets the name of the variable for the x2 position. 
     * 
     * @return the name of the x2 variable.
     */
    public DataValue getX2()
    {
        return getAttributeAsDataValue(X2_ATTRIBUTE);
    }

    /**
     * Sets the name of the x2 variable.
     * 
     * @param x2 Name of the x2 variable
     */
    public void setX2(DataValue x2)
    {
        setAttribute(X2_ATTRIBUTE, x2);
    }

    /**
     * Gets the name of the variable for the y1 position. 
     * 
     * @return the name of the y1 variable.
     */
    public DataValue getY1()
    {
        return getAttributeAsDataValue(Y1_ATTRIBUTE);
    }

    /**
     * Sets the name of the y1 variable.
     * 
     * @param y1 Name of the y1 variable
     */
    public void setY1(DataValue y1)
    {
        setAttribute(Y1_ATTRIBUTE, y1);
    }

    /**
     * Gets the name of the variable for the y2 position. 
     * 
     * @return the name of the y2 variable.
     */
    public DataValue getY2()
    {
        return getAttributeAsDataValue(Y2_ATTRIBUTE);
    }

    /**
     * Sets the name of the y2 variable.
     * 
     * @param y2 Name of the y2 variable
     */
    public void setY2(DataValue y2)
    {
        setAttribute(Y2_ATTRIBUTE, y2);
    }

    /**
     * Gets the value for the z1 position.
     * 
     * @return the z1 value
     */
    public DataValue getZ1()
    {
        return getAttributeAsDataValue(Z1_ATTRIBUTE);
    }

    /**
     * Gets the value for the z2 position.
     * 
     * @return the z2 value
     */
    public DataValue getZ2()
    {
        return getAttributeAsDataValue(Z2_ATTRIBUTE);
    }
    
    /**
     * Determines whether to expand the range of the line so it can fit within 
     * the graph.
     * <p>
     * For example, consider a vertical line defined by x1=3 and x2=3 and a
     * graph of y values ranging from 0 to 6 (graph of y values ranging from
     * 0 to 8). Without using enablng expansion, the extents of the line are
     * y of 0 to 6 to satisfy the range of visible data in the graph. Enabling
     * expansion (expandToFit as true), the extents of the line are expanded
     * and thus redered as a line between 0 and 8 i.e., it goes across the
     * margins of the entire actual graph.
     * 
     * @return <code>Boolean.TRUE</code> to indicate the extents of the line
     *         are expanded accross the axis of the chart; otherwise 
     *         <code>Boolean.FALSE</code> indicates the line is only drawn
     *         within the range of visible data.
     */
    public Boolean getExpandToFit()
    {
        // Null when never set; callers treat null and FALSE the same only if they choose to,
        // because the getter does not map null to FALSE.
        return getAttributeAsBoolean(EXPAND_TO_FIT);
    }

    /**
     * Determines whether to expand the range of the line so it can fit within 
     * the graph.
     * <p>
     * For example, consider a vertical line defined by x1=3 and x2=3 and a
     * graph of y values ranging from 0 to 6 (graph of y values ranging from
     * 0 to 8). Without using enablng expansion, the extents of the line are
     * y of 0 to 6 to satisfy the range of visible data in the graph. Enabling
     * expansion (expandToFit as true), the extents of the line are expanded
     * and thus redered as a line between 0 and 8 i.e., it goes across the
     * margins of the entire actual graph.
     * 
     * @param expandToFit <code>Boolean.TRUE</code> to indicate the extents of 
     *                    the line are expanded accross the axis of the chart; 
     *                    otherwise <code>Boolean.FALSE</code> indicates the 
     *                    line is only drawn within the range of visible data.
     */
    public void setExpandToFit(Boolean expandToFit)
    {
        setAttribute(EXPAND_TO_FIT, expandToFit);
    }
    
    /**
     * Sets the style of the guide. For a LineGuideSpecification the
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
        // The parameter is the LineStyle interface, but only StyleSpecification can be stored, so
        // other implementations are rejected. Null passes and clears the style.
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
}
