package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Enumerated Type for attaching locations (center, outside, orthogonal, horizontal, vertical)
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AttachLocationType extends EnumeratedType {

    /**
     * Creates the center location
     */
    public static final AttachLocationType CENTER = new AttachLocationType("center");

    /**
     * Creates the outside location
     */
    public static final AttachLocationType OUTSIDE = new AttachLocationType("outside");
    
    /**
     * Creates the orthogonal location
     */
    public static final AttachLocationType ORTHOGONAL = new AttachLocationType("orthogonal");

    /**
     * Creates the horizontal location
     */
    public static final AttachLocationType HORIZONTAL = new AttachLocationType("horizontal");

    /**
     * Creates the vertical location
     */
    public static final AttachLocationType VERTICAL = new AttachLocationType("vertical");

    /**
     * AttachLocation Constructor
     * @param name
     */
    private AttachLocationType(String name)
    {
        // The name is the token used when matching strings through contains.
        super(name);
    }
     
    /**
     * Checks if the string is actually a valid AttachLocationType
     * 
     * @param name The string name of the AttachLocationType
     */
    public static boolean contains(String name)
    {
        // True only for one of the five names declared above.
        return contains(AttachLocationType.class, name);
    }

}
