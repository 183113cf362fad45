package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;

/**
 * The methods for applying drill down.
 */
public final class DrillDownType extends EnumeratedType
{

    /** Normal drill down application */
    public static final DrillDownType ON_CLICK = new DrillDownType("onClick");
    /** Apply on mouse down */
    public static final DrillDownType ON_DOWN = new DrillDownType("onMouseDown");
    /** Apply on mouse up */
    public static final DrillDownType ON_UP = new DrillDownType("onMouseUp");
    /** Apply on mouse over */
    public static final DrillDownType ON_OVER = new DrillDownType("onMouseOver");
    /** Apply on mouse out */
    public static final DrillDownType ON_OUT = new DrillDownType("onMouseOut");

    /**
     * Constructor.
     *
     * @param name the name of this enumeration
     */
    private DrillDownType(String name)
    {
        // Private so that only the five constants exist.
        super(name);
    }

    /**
     * Find the type of DrillDown to use given the string.
     *
     * @param method the string representing the DrillDown type.
     */
    public static DrillDownType get(String method) {
        // Returns the constant whose name matches, for example "onMouseDown" gives ON_DOWN.
        return EnumeratedType.get(method, DrillDownType.class);
    }
    
    /**
     * Tests a name against the five constants without looking it up.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(DrillDownType.class, name);
    }
}
