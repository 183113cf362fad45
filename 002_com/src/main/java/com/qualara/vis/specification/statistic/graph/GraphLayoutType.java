package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Type of initial layout method for graphs
 *
 */
public class GraphLayoutType extends EnumeratedType
{
    /**
     * Initial layout kinds; the names are case sensitive, so the DAG constant's name is uppercase.
     */
    public static final GraphLayoutType RANDOM = new GraphLayoutType("random");  //$NON-NLS-1$
    public static final GraphLayoutType TREE = new GraphLayoutType("tree");      //$NON-NLS-1$
    public static final GraphLayoutType CIRCLE = new GraphLayoutType("circle");  //$NON-NLS-1$
    public static final GraphLayoutType GRID = new GraphLayoutType("grid");      //$NON-NLS-1$
    public static final GraphLayoutType DAG = new GraphLayoutType("DAG");       //$NON-NLS-1$
    public static final GraphLayoutType DATA = new GraphLayoutType("data");     //$NON-NLS-1$
    
    
    private GraphLayoutType(String name) {
        super(name);
    }

    /**
     * This factory method will retrieve a GraphLayoutType constant by name.
     * @param type
     * @return an GraphLayoutType instance with the given name
     * @throws SpecficationException if no method type with the given name is found
     */
    public static GraphLayoutType get(String type) {
        // Throws for unknown names; use contains to test first.
        return get(type, GraphLayoutType.class); 
    }

    /**
     * This factory method will retreive whether the GraphLayoutType with the given name exists
     * @param name
     * @return whether a GraphLayoutType with the give name exists
     */
    public static boolean contains(String name) {
        return contains(GraphLayoutType.class, name);
    }
}
