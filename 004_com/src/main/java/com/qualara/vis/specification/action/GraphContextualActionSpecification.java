package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

import java.util.Collection;

/** Used to represent Specifications that have 
 *  a Graph associated with them.
 * 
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
public abstract class GraphContextualActionSpecification extends ActionSpecification {
    
    /**
     * The graph context
     */
    private static final String GRAPH = "graph";
    
    /**
     * Constructor
     * @param description of the action (not stored)
     * @param enumDefinitions location of the definitions (not stored)
     * @param enumerations the list used for checking subSpecs.
     */
    public GraphContextualActionSpecification(String description,
                                              String enumDefinitions, 
                                              Collection enumerations) {
        // The description and definition location are accepted but not stored.
        super(enumerations);
    }
    
    /**
     * Constructor
     * @param description of the action (not stored)
     * @param enumDefinitions location of the definitions (not stored)
     */
    public GraphContextualActionSpecification(String description,
                                              String enumDefinitions) {
        // No checking collection on this path; both string arguments are dropped.
        super();
    }
    
    /********************** Functional Methods **********************/
    
    /**
     * Set the graph index. The value must be null or
     * at least 1.
     * @param panel the panel number.
     */
    public void setGraphIndex(Integer panel) {
        // Null is allowed, and clears or leaves the graph unset. 0 or any negative value is
        // rejected.
        if ((panel != null) && (panel.intValue() < 1)) {
            // Example: passing 0 gives the message "Graph index below 1 is not allowed. Graph
            // index = 0".
            throw new IllegalArgumentException("Graph index below 1 is not allowed. Graph index = " + 
                                               String.valueOf(panel));
        }
    	// The value is stored under the key "graph", not "graphIndex".
    	this.setAttribute(GRAPH, panel);
    }
    
    
    /**
     * Gets the graph panel index.
     * @return Integer of the panel number.
     */
    public Integer getGraphIndex() {
        // Returns null when no index was set.
        return this.getAttributeAsInt(GRAPH);
    }
}
