package com.qualara.vis.model.graphics;

import com.qualara.vis.exception.VisualizationException;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Base class for all visitors.
 */
public abstract class Visitor {

    protected final Rectangle2D bounds;

    protected Visitor(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * General method for visiting a node or a leaf.
     *
     * @param node       If we are visiting a non-leaf node then this refers to the node.
     * @param primitives a list of the active primitives (un-transformed)
     */
    abstract public void visit(Graphic node, List primitives) throws VisualizationException;

    /**
     * Update the internal state of the processor of a specific item.
     *
     * @param name
     * @param value
     */
    public abstract void modify(String name, Object value);

    /**
     * Does nothing by default; visitors that group output override this.
     */
    public void startGroup(Rectangle2D bounds, String groupID, String groupClass) {
    }

    public void finishGroup() {
    }

    /**
     * Have we encountered the Graphic we are interested in?  Typically this is not interrupting at all, however various
     * schemes for optimization do take advantage of knowning when it is actually necessary to build/visit a graphic, so
     * we provide a way to do that.  Possibly also useful in case of completely "dead" parts of the tree like hidden
     * layers.
     *
     * @param node
     * @param primitives
     *
     * @return
     */
    public boolean isInterested(Graphic node, List primitives) {
        // Returning false skips this graphic's building and its whole subtree, children included.
        return true;
    }


}
