package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.util.Copyright;

/**
 * Enumerated type for types of elements to attach
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class AttachType extends EnumeratedType {
    /**
     * attach label type
     */
    public static final AttachType LABEL = new AttachType("label");
    
    /**
     * attach shape type
     */
    public static final AttachType SHAPE = new AttachType("shape");
    
    /**
     * Attach constructor
     * @param name
     */
    private AttachType(String name)
    {
        // The name is the token matched by contains.
        super(name);
    }
     
    /**
     * Checks if the string is actually a valid AttachType
     * @param name The string name of the AttachType
     * @return true if the type is enumerated or false if not
     */
    public static boolean contains(String name)
    {
        // True only for "label" or "shape".
        return contains(AttachType.class, name);
    }
}
