/*
 * Holds a single target graph, registered as the only reference attribute so the base class treats
 * it as a link to another specification. The getter casts it back to GraphSpecification.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.GraphSpecification;

import java.util.Collection;
import java.util.Collections;

public class ScrollSpecification extends InteractionSpecification {
	private static final String TARGET = "target";
    private static final Collection referenceAttributes = Collections
            .singleton(TARGET);

   
    public ScrollSpecification() {
    	super(referenceAttributes);
    }

    public void setTarget(GraphSpecification targetGraph) {
        setAttribute(TARGET, targetGraph);
    }

    public GraphSpecification getTarget() {
        return (GraphSpecification) getAttributeAsSpecification(TARGET);
    }
    
}
