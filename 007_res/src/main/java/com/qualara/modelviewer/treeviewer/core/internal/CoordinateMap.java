/*
 * Records where each node of one laid-out tree was drawn, as a pixel rectangle per node id, along
 * with the size of the whole tree. Callers read each rectangle back through the node
 * display-settings interface, so they never handle the Rectangle itself.
 */
package com.qualara.modelviewer.treeviewer.core.internal;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.INodeDisplaySettings;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where the nodes of a tree were drawn, in pixels.
 */
public class CoordinateMap implements ICoordinateMap {

    /**
     * A LinkedHashMap keeps ids in the order they were first put, which is the order getNodeIds
     * reports.
     */
    private final Map mNodes = new LinkedHashMap();
    private final Dimension mSize;

    public CoordinateMap(Dimension size) {
        mSize = size;
    }

    /**
     * A second put for the same id replaces its bounds but keeps the id's first place in the
     * order.
     */
    public void put(int id, Rectangle bounds) {
        mNodes.put(new Integer(id), new NodeBounds(bounds));
    }

    /**
     * Returns null for an id that was never put.
     */
    public INodeDisplaySettings getNodeDisplaySettings(int id) {
        return (INodeDisplaySettings) mNodes.get(new Integer(id));
    }

    public int[] getNodeIds() {
        int[] ids = new int[mNodes.size()];
        int i = 0;
        for (Iterator it = mNodes.keySet().iterator(); it.hasNext();) {
            ids[i++] = ((Integer) it.next()).intValue();
        }
        return ids;
    }

    public Dimension getTreeSize() {
        // Returns a copy, so a caller that resizes the result leaves the stored size unchanged.
        return new Dimension(mSize);
    }

    private static class NodeBounds implements INodeDisplaySettings {
        private final Rectangle mBounds;

        NodeBounds(Rectangle bounds) {
            mBounds = bounds;
        }

        public int getLeftX() {
            return mBounds.x;
        }

        public int getTopY() {
            return mBounds.y;
        }

        public int getWidth() {
            return mBounds.width;
        }

        public int getHeight() {
            return mBounds.height;
        }
    }
}
