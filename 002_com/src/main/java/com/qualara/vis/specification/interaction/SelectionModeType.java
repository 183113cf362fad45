/*
 * Defines four selection modes, "click", "rectangle", "hover" and "lasso", as fixed EnumeratedType
 * instances. contains checks a name against them through the base class.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;

public class SelectionModeType extends EnumeratedType {
	public static final SelectionModeType CLICK = new SelectionModeType("click");
	public static final SelectionModeType RECTANGLE = new SelectionModeType("rectangle");
	public static final SelectionModeType HOVER = new SelectionModeType("hover");
    public static final SelectionModeType LASSO = new SelectionModeType("lasso");

    /**
     * Being private, the constructor keeps the set of instances to the four constants above.
     */
    private SelectionModeType(String name) {
		super(name);
	}
	
    public static boolean contains(String name) {
    	return EnumeratedType.contains(SelectionModeType.class, name);
    }
}
