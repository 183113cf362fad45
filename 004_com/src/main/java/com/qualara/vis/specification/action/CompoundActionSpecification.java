package com.qualara.vis.specification.action;

import com.qualara.vis.util.Copyright;

/**
 * Used as a container for multiple ActionSpecifications.
 * Contains only action Specifications.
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
public class CompoundActionSpecification extends ActionSpecification {
	
    /** Create an empty CompoundActionSpecification. */
    public CompoundActionSpecification() {
        // Starts with no children; actions are added one at a time through addAction.
        super();
    }
    
    /**
     * Adds an action
     * @param action The action
     */
    public void addAction(ActionSpecification action) {
        // The add method stores the action as a child, in call order.
        this.add(action);
    }
    
    /**
     * Gets the collection of actions.
     * @return Array of ActionSpecifications
     */
    public ActionSpecification[] getActions() {
        // Returns only the children that are ActionSpecification instances, as a typed array.
        return this.getChildrenAsArray(ActionSpecification.class);
    }
    
}
