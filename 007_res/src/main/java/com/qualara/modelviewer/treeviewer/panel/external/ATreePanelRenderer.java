package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.tree.treemodel.ITreeModel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JPanel;

/**
 * A scrolling panel that shows a tree. Mouse listeners of the panel receive ATVMouseEvents in
 * the coordinates of the tree image.
 */
public abstract class ATreePanelRenderer extends JPanel {

    /**
     * Subclasses choose the layout of the panel that holds the scrolling view.
     */
    protected ATreePanelRenderer(LayoutManager layout) {
        super(layout);
    }

    /**
     * Setting a model lays the tree out again and repaints it.
     */
    public abstract void setTreeModel(ITreeModel model);

    public abstract ITreeModel getTreeModel();

    public abstract void setTreeStateInfo(ITreeStateInfo stateInfo);

    public abstract ITreeStateInfo getTreeStateInfo();

    public abstract ITreeDisplaySettings getTreeDisplaySettings();

    /**
     * Lays the tree out again with the current settings and state, and repaints it.
     */
    public abstract void redraw();

    /**
     * Lays the tree out and draws it into the graphics.
     */
    public abstract void redraw(Graphics2D g);

    /**
     * Writes the image of the tree.
     *
     * @param mimeType image/png, image/jpg or image/bmp
     */
    public abstract void export(String mimeType, OutputStream out) throws IOException;

    /**
     * @return the size of the tree image with the current settings
     */
    public abstract Dimension calculateTreeSize();

    /**
     * This is the layout of the last redraw or calculateTreeSize, in tree image coordinates. The
     * tree maps and ensureVisible place nodes with it.
     */
    public abstract ICoordinateMap getCoordinateMap();

    /**
     * @return the image of the whole tree
     */
    public abstract BufferedImage getImage();

    /**
     * Scrolls the view to show a node.
     *
     * @param center true to put the node in the middle of the view
     */
    public abstract void ensureVisible(int nodeId, boolean center);

    /**
     * @return the part of the tree image in view
     */
    public abstract Rectangle getViewRectangle();
}
