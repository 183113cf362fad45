/*
 * Marks a request to remove a graph; it adds no attributes beyond the inherited graph index, which
 * setGraphIndex accepts only as null or at least 1. The factory creates it reflectively from
 * "removeGraphAction".
 */
package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used to signify that a panel of graph should be removed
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
public class RemoveGraphActionSpecification extends GraphContextualActionSpecification {

    /**
     * Creates a RemoveGraphActionSpecification object.
     *
     */
    public RemoveGraphActionSpecification() {
        // The superclass discards both strings and calls its parent's no-argument constructor.
        super("Remove Graph Action Specification",
               "http://www.vendor.example/visualization/specification/deployment.html#graph");
    }
}
