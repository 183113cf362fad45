package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.style.FillStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * <code>PlaneGuideSpecification</code> is a specification for a guide that 
 * draws a plane in the graph. Thus, the constraints imposed by this plane
 * will appear in each tile of the graph. <code>PlaneGuideSpecification</code>
 * cannot be in a <code>FrameSpecification</code>, only in <code>GraphSpecification</code>.
 * Typically, this guide is used to make graphs used for 3D objects, such as
 * spheres, cylinders, cones, etc.
 * <p>
 * In addition to the style and label, the planed guide specifies what is the 
 * normal to the plane. The type is a <code>DimensionType</code> that represents
 * one of the axis.
 * 
 * @see GraphSpecification
 * 
 */
public class PlaneGuideSpecification
    extends GuideSpecification
{
    /**
     * XML attribute that holds the DimensionType of the axis normal to the plane.
     */
    private static final String NORMAL_ATTRIBUTE = "normal";
    
    public PlaneGuideSpecification()
    {
    }
    
    public PlaneGuideSpecification(DimensionType type)
    {
        // Runs the no-argument constructor first so the base initialisation is done before the
        // normal is set.
        this();
        setNormal(type);
    }
    
    /**
     * Gets the information as to which dimension is the normal to the 
     * drawn plane.
     * 
     * @return normal's type
     * 
     * @see DimensionType
     */
    public DimensionType getNormal()
    {
        // Read back as an enumerated value of DimensionType; null when unset.
        return getAttributeAsEnumerated(NORMAL_ATTRIBUTE, 
                                                        DimensionType.class);
    }
    
    /**
     * Sets the information as to which dimension is the normal to the 
     * drawn plane.
     * 
     * @param normal         The type of the new normal to use
     */
    public void setNormal(DimensionType normal)
    {
        setAttribute(NORMAL_ATTRIBUTE, normal);
    }

    /**
     * Sets the style of the guide. For a PlaneGuideSpecification the
     * <code>FillStyle</code> passed in the parameters actually needs
     * to be a <code>StyleSpecification</code>. This type check will
     * be made in this method.
     * 
     * @param style <code>FillStyle</code> that must be a <code>StyleSpecification</code>.
     *             If <code>null</code> is passed never mind.
     * @throws SpecificationException If a <code>FillStyle</code> instance is given and
     *                                it is not a <code>StyleSpecification</code>.
     * 
     * @see FillStyle
     * @see StyleSpecification
     */
    public void setStyle(FillStyle style) 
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
     * <code>setStyle(FillStyle style)</code>.
     * 
     * @return the main style of the guide
     * 
     * @see #getMainStyle
     */
    public FillStyle getStyle()
    {
        return getMainStyle();
    }
    
    
}
