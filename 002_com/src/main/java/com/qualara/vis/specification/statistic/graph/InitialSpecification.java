package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.specification.AbstractSpecification;

/**
 * Provides parameters for running an initial layout algorithm on a graph.
 *
 */

public final class InitialSpecification extends AbstractSpecification {

    /**
     * Names of the stored attributes; the type attribute is read back as an enumerated value of
     * GraphLayoutType.
     */
    private static final String TYPE = "type";
    private static final String ROOT = "root";

    /**
     * Create a new initial layout specification.
     *
     */
    public InitialSpecification() {
        // Delegates with a null type, so a default instance stores a null type attribute rather
        // than leaving it unset.
        this(null);
    }

    /**
     * Create an initial layout specification according to the specified type.
     *
     * @param type The layout type.
     */
    public InitialSpecification(GraphLayoutType type) {
        setType(type);
    }

    /**
     * Get the type
     *
     * @return the layout type.
     */
    public GraphLayoutType getType() {
        // The class argument GraphLayoutType.class gives the type of the value returned.
        return getAttributeAsEnumerated(TYPE, GraphLayoutType.class);
    }

    /**
     * Set the layout type.
     *
     * @param type the Layout type
     */
    public void setType(GraphLayoutType type) {
        setAttribute(TYPE, type);
    }


    /**
     * Get the root for this layout, as a string.
     *
     * @return the root node.
     */

    public String getRoot() {
        // The root is held as a plain string naming a node, not as a reference to a node
        // specification.
        return getAttributeAsString(ROOT);
    }

    /**
     * Set the root node for this layout.
     *
     * @param root a node.
     */

    public void setRoot(String root) {
        setAttribute(ROOT, root);
    }


}


/*
   Local Variables:
   mode: java
   c-basic-offset: 4
   tab-width: 8
   End:
*/
