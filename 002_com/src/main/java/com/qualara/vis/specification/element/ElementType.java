package com.qualara.vis.specification.element;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Type of a geometric graphic element
 * 
 * 
 */
public final class ElementType extends EnumeratedType {

    /** Element type: a point element */
    public static final ElementType POINT = new ElementType("point");

    /** Element type: a line element */
    public static final ElementType LINE = new ElementType("line");

    /** Element type: a path element */
    public static final ElementType PATH = new ElementType("path");

    /** Element type: an edge element */
    public static final ElementType EDGE = new ElementType("edge");

    /** Element type: an area element */
    public static final ElementType AREA = new ElementType("area");

    /** Element type: an interval element */
    public static final ElementType INTERVAL = new ElementType("interval");

    /** Element type: a polygon element */
    public static final ElementType POLYGON = new ElementType("polygon");    
    
    /** Element type: a schema element */
    public static final ElementType SCHEMA = new ElementType("schema");

    /**
     * The constructor is private, so these eight constants are the only instances.
     */
    private ElementType(String name) {
        super(name);
    }

    public static boolean contains(String name) {
        return contains(ElementType.class, name);
    }

    /**
     * Get the ElementSpecification class matching this element type
     * 
     * @return the class of the matching specification
     */
    public Class getElementClass() {
        // Each constant maps to its specification class by equality. A new constant needs its own
        // branch here, or it falls through to null.
        if (equals(POINT))
            return PointSpecification.class;
        else if (equals(LINE))
            return LineSpecification.class;
        else if (equals(PATH))
            return PathSpecification.class;
        else if (equals(EDGE))
            return EdgeSpecification.class;
        else if (equals(AREA))
            return AreaSpecification.class;
        else if (equals(INTERVAL))
            return IntervalSpecification.class;
        else if (equals(POLYGON))
            return PolygonSpecification.class;
        else if (equals(SCHEMA))
            return SchemaSpecification.class;
        // This is reached only if an instance is not one of the constants above.
        return null;
    }
}
