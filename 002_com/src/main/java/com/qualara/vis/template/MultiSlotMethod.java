package com.qualara.vis.template;

import com.qualara.vis.util.Copyright;

/**
 * Method for handling multiple assignments to a slot.
 *
 * @internal
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - " + "Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
public enum MultiSlotMethod 
{
    /**
     * Nest and Blend values on the axis.
     */
    nestBlended,
    
    /**
     * Displays values in a faceted display.
     */
    facet,
    
    /**
     * Displays values as positions in a graph.
     */
    position
}
