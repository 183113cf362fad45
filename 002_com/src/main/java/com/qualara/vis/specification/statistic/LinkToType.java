/*
 * Points a link can run to on an axis (centroid, base, origin, midrange), held as EnumeratedType
 * constants that LinkStatisticSpecification stores for each axis. get and contains resolve them by
 * name.
 */
package com.qualara.vis.specification.statistic;

import com.qualara.vis.specification.EnumeratedType;

public class LinkToType extends EnumeratedType 
{
    public static final LinkToType CENTROID = new LinkToType("centroid");
    public static final LinkToType BASE = new LinkToType("base");
    public static final LinkToType ORIGIN = new LinkToType("origin");
    public static final LinkToType MIDRANGE = new LinkToType("midrange");

    private LinkToType(String name) {
        super(name);
    }

    public static LinkToType get(String value) {
        return EnumeratedType.get(value, LinkToType.class);
    }
    
    public static boolean contains(String name) {
        return EnumeratedType.contains(LinkToType.class, name);
    }
}
