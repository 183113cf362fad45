/*
 * Marks a request to add a graph; it adds no attributes and, extending ActionSpecification
 * directly, has no graph index.
 */
package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a panel of graph should be added.
 */
@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp\r\n" +
        "\r\n" +
        "Example Corp Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n" +
        "\r\n" + 
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
        "\r\n"
        )
public class AddGraphActionSpecification extends ActionSpecification {

    /**
     * Constructor
     */
    public AddGraphActionSpecification() {
        
        // Must stay public and argument-free, as the factory creates instances reflectively by
        // type name.
        super();
    }
    
}
