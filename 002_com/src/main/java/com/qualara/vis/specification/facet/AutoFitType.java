package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Facets may have their axes shared ({@link FacetAxisSharing}) or have them be independent. With independent
 * axes, an AutoFitType specifies how autofitting is done for this facet; independent for all cells or all ticks - with
 * this flag you may also turn it off. Autofitting is only done on start and initially.
 */
public class AutoFitType extends EnumeratedType {
    /**
     * NONE turns autofitting off. BOTH covers both cells and ticks.
     */
    public static final AutoFitType NONE = new AutoFitType("none");

    public static final AutoFitType CELLS = new AutoFitType("cells");

    public static final AutoFitType TICKS = new AutoFitType("ticks");

    public static final AutoFitType BOTH = new AutoFitType("both");


    /**
     * The constructor is protected rather than private, so subclasses can add further values.
     */
    protected AutoFitType(String name) {
        super(name);
    }


    /**
     * Returns true only for the exact names none, cells, ticks and both.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(AutoFitType.class, name);
    }
}
