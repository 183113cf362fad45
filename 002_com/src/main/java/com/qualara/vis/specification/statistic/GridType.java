/*
 * Grid shapes hex, square, dot and voronoi as EnumeratedType constants. The private constructor
 * limits instances to these four, and get and contains look them up by string name through
 * EnumeratedType.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class GridType extends EnumeratedType 
{
    public static final GridType HEX = new GridType("hex");
    public static final GridType SQUARE = new GridType("square");
    public static final GridType DOT = new GridType("dot");
    public static final GridType VORONOI = new GridType("voronoi");

    private GridType(String name) {
        super(name);
    }

    public static GridType get(String value) {
        return EnumeratedType.get(value, GridType.class);
    }
    
    public static boolean contains(String name) {
        return EnumeratedType.contains(GridType.class, name);
    }
}
