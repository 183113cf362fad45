package com.qualara.vis.specification.guide;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * The specification for a rectangular guide.
 */
public class RectangleGuideSpecification extends GuideSpecification {
    /**
     * Attribute keys are the names stored in and read back from the specification, so renaming one
     * changes what older serialized specifications load into.
     */
    private static final String NAME_ATTRIBUTE = "name";
    private static final String X1_ATTRIBUTE = "x1";
    private static final String X2_ATTRIBUTE = "x2";
    private static final String Y1_ATTRIBUTE = "y1";
    private static final String Y2_ATTRIBUTE = "y2";

    @Override
    public String getName()
    {
        return getAttributeAsString(NAME_ATTRIBUTE);
    }

    @Override
    public void setName(String name)
    {
        setAttribute(NAME_ATTRIBUTE, name);
    }

    /**
     * Return the first x value of the rectangular guide.
     *
     * @return
     *        - the first x value of the guide.
     */
    public DataValue getX1()
    {
        return getAttributeAsDataValue(X1_ATTRIBUTE);
    }


    /**
     * Set the first x value of the rectangular guide.
     *
     * @param x1
     *        - the first x value of the guide.
     */
    public void setX1(DataValue x1)
    {
        setAttribute(X1_ATTRIBUTE, x1);
    }

    /**
     * Return the second x value of the rectangular guide.
     *
     * @return
     *        - the second x value of the guide.
     */
    public DataValue getX2()
    {
        return getAttributeAsDataValue(X2_ATTRIBUTE);
    }


    /**
     * Set the second x value of the rectangular guide.
     *
     * @param x2
     *        - the second x value of the guide.
     */
    public void setX2(DataValue x2)
    {
        setAttribute(X2_ATTRIBUTE, x2);
    }

    /**
     * Return the first y value of the rectangular guide.
     *
     * @return
     *        - the first y value of the guide.
     */
    public DataValue getY1()
    {
        return getAttributeAsDataValue(Y1_ATTRIBUTE);
    }


    /**
     * Set the first y value of the rectangular guide.
     *
     * @param y1
     *        - the first y value of the guide.
     */
    public void setY1(DataValue y1)
    {
        setAttribute(Y1_ATTRIBUTE, y1);
    }

    /**
     * Return the second y value of the rectangular guide.
     *
     * @return
     *        - the second y value of the guide.
     */
    public DataValue getY2()
    {
        return getAttributeAsDataValue(Y2_ATTRIBUTE);
    }


    /**
     * Set the second y value of the rectangular guide.
     *
     * @param y2
     *        - the second y value of the guide.
     */
    public void setY2(DataValue y2)
    {
        setAttribute(Y2_ATTRIBUTE, y2);
    }

    /**
     * Accepts FrameStyle but the superclass stores only StyleSpecification, so any other
     * FrameStyle implementation is rejected with a SpecificationException; null passes through and
     * is handed to the superclass unchanged.
     */
    public void setStyle(FrameStyle specification) {
        if(specification != null && !(specification instanceof StyleSpecification))
            throw new SpecificationException("Given specification " + specification + " is not of the type" +
                                             "StyleSpecification.");            
        // The cast cannot fail here because the check above has already excluded every non-null
        // value that is not a StyleSpecification.
        super.setStyle((StyleSpecification)specification);
    }

    /**
     * The style is read back through the main style of the superclass, so setStyle and getStyle
     * agree only while the superclass stores the given style as its main style.
     */
    public FrameStyle getStyle() {
        return getMainStyle();
    }
}
