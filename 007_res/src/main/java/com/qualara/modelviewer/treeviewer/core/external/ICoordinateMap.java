package com.qualara.modelviewer.treeviewer.core.external;

import java.awt.Dimension;

/**
 * Where the nodes of a tree were drawn in its last layout.
 */
public interface ICoordinateMap {

    /**
     * @param id a node id
     * @return where the node was drawn, or null when it is not shown (inside a collapsed branch)
     */
    public INodeDisplaySettings getNodeDisplaySettings(int id);

    /**
     * @return the ids of the nodes shown, parents before their children
     */
    public int[] getNodeIds();

    /**
     * @return the size of the tree image in pixels
     */
    public Dimension getTreeSize();
}
