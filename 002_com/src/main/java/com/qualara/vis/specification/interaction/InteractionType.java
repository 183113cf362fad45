/*
 * Names two interaction kinds, "onClick" and "popup", as fixed EnumeratedType instances; contains
 * checks a name against this class's instances through the base class.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;

public final class InteractionType extends EnumeratedType {
	
	public static final InteractionType ON_CLICK = new InteractionType("onClick");
    public static final InteractionType POPUP = new InteractionType("popup");

    /**
     * Being private, the constructor keeps the instances to the two constants above.
     */
    private InteractionType (String name) {
		super(name);
	}
    
    public static boolean contains (String name) {
    	return EnumeratedType.contains(InteractionType.class, name);
    }
}
