/*
 * Box plot parts median, outlier and extreme as EnumeratedType constants, found by name through
 * EnumeratedType keyed by this class.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;

public class BoxPlotPartType extends EnumeratedType {

    public static BoxPlotPartType MEDIAN = new BoxPlotPartType("median");
    public static BoxPlotPartType OUTLIER = new BoxPlotPartType("outlier");
    public static BoxPlotPartType EXTREME = new BoxPlotPartType("extreme");

    private BoxPlotPartType(String name) {
        super(name);
    }

    public static boolean contains(String value) {
        return EnumeratedType.contains(BoxPlotPartType.class, value);
    }

    /**
     * Argument order here is name then class, while contains passes class then value.
     */
    public static BoxPlotPartType get(String name) {
        return EnumeratedType.get(name, BoxPlotPartType.class);
    }

}
