package com.qualara.modelviewer.treeviewer.core.external;

import com.qualara.tree.treemodel.ITreeModel;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Draws some nodes of a tree side by side, without branches.
 */
public interface INodeRenderer {

    public void setTreeModel(ITreeModel model);

    public void setTreeStateInfo(ITreeStateInfo stateInfo);

    /**
     * These are the settings this renderer draws with. They start from those given to the factory,
     * or from the defaults.
     */
    public ITreeDisplaySettings getTreeDisplaySettings();

    /**
     * @param ids node ids
     * @return the image of the nodes, or null when none of the ids is a node
     */
    public BufferedImage getImage(int[] ids);

    /**
     * Draws the nodes at the top left of the graphics.
     */
    public void redraw(Graphics g, int[] ids);
}
