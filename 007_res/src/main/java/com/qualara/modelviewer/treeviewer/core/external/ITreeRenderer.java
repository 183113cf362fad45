package com.qualara.modelviewer.treeviewer.core.external;

import com.qualara.tree.treemodel.ITreeModel;

import java.awt.image.BufferedImage;

/**
 * Draws a whole tree into an image.
 */
public interface ITreeRenderer {

    /**
     * The coordinate map describes only the layout made by the last getImage call.
     */
    public void setTreeModel(ITreeModel model);

    public ITreeModel getTreeModel();

    public void setTreeStateInfo(ITreeStateInfo stateInfo);

    public ITreeStateInfo getTreeStateInfo();

    public ITreeDisplaySettings getTreeDisplaySettings();

    /**
     * Lays out the tree and draws it.
     *
     * @return the image of the tree
     */
    public BufferedImage getImage();

    /**
     * @return where the nodes were drawn in the last layout
     */
    public ICoordinateMap getCoordinateMap();
}
