package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolStyle;

/**
 * Specification for a point guide. This guide will place and draw a symbol
 * at a given xy coordinate in a 2d or 3d coordinate system. The x and y 
 * coordinates of the point are defined by using variables or values. For 
 * example, x="1" or x="origx"
 * 
 * @see GraphSpecification
 */
public class PointGuideSpecification
    extends GuideSpecification
{
    private static final String NAME_ATTRIBUTE = "name";
    private static final String X_ATTRIBUTE = "x";
    private static final String Y_ATTRIBUTE = "y";
    private static final String Z_ATTRIBUTE = "z";
    
    /**
     * Gets the name of the label to show for the point guide.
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
     * Gets the name of the variable or a constant for the x position. 
     * 
     * @return the name of the x variable or a constant
     */
    public DataValue getX() 
    {
        return getAttributeAsDataValue(X_ATTRIBUTE);
    }

    /**
     * Sets the value of the x position. It can be a constant or a variable.
     * For a constant, it should be enclosed in double quotes.
     * For example, x="200" or x="origx" 
     * 
     * @param x Name of the variable or constant
     */
    public void setX(DataValue x)
    {
        setAttribute(X_ATTRIBUTE, x);
    }

    /**
     * Gets the name of the variable or a constant for the y position. 
     * 
     * @return the name of the y variable or a constant
     */
    public DataValue getY() 
    {
        return getAttributeAsDataValue(Y_ATTRIBUTE);
    }

    /**
     * Sets the value of the y position. It can be a constant or a variable.
     * For a constant, it should be enclosed in double quotes.
     * For example, y="200" or y="origy" 
     * 
     * @param y Name of the y variable or a constant
     */
    public void setY(DataValue y) 
    {
        setAttribute(Y_ATTRIBUTE, y);
    }

    /**
     * Gets the name of the variable for the z position. 
     * 
     * @return the name of the z variable or a constant
     */
    public DataValue getZ() 
    {
        return getAttributeAsDataValue(Z_ATTRIBUTE);
    }

    /**
     * Sets the value of the z position. It can be a constant or a variable.
     * For a constant, it should be enclosed in double quotes.
     * For example, z="200" or z="origz" 
     * 
     * @param z Name of the z variable or a constant
     */
    public void setZ(DataValue z) 
    {
        setAttribute(Z_ATTRIBUTE, z);
    }

    /**
     * Sets the style of the guide. For a PointGuideSpecification the
     * <code>SymbolStyle</code> passed in the parameters actually needs
     * to be a <code>StyleSpecification</code>. This type check will
     * be made in this method.
     * 
     * @param style <code>SymbolStyle</code> that must be a <code>StyleSpecification</code>.
     *             If <code>null</code> is passed never mind.
     * @throws SpecificationException If a <code>SymbolStyle</code> instance is given and
     *                                it is not a <code>StyleSpecification</code>.
     * 
     * @see SymbolStyle
     * @see StyleSpecification
     */
    public void setStyle(SymbolStyle style) 
    {
        if (style != null && !(style instanceof StyleSpecification))
            throw new SpecificationException("Given specification " + style + 
                                             " is not of the type" + 
                                             "StyleSpecification.");
        
        super.setStyle((StyleSpecification)style);
    }

    /**
     * Gets the main style of the guide. This is the same than 
     * <code>getMainStyle()</code>, just kept to have a unity with 
     * <code>setStyle(SymbolStyle style)</code>.
     * 
     * @return the main style of the guide
     * 
     * @see #getMainStyle
     */
    public SymbolStyle getStyle()
    {
        return getMainStyle();
    }
    
    
}
