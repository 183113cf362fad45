/*
 * Draws a whole tree view's layout scaled into a panel and lets mouse clicks change the selection.
 * fit turns the tree size and panel size into a scale and offsets, bounds maps each node box
 * through them, and paintBranches draws parent-to-child lines; AccessibleTreeMapPanel reuses these
 * three static helpers. paintComponent and export both paint through paintMap, and nodeAt
 * hit-tests with the same fit, so clicks match what is drawn. The state object given to updateTree
 * is read for painting and written by clicks.
 */
package com.qualara.modelviewer.treeviewer.panel.internal;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.INodeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.panel.external.ATreeMapPanelRenderer;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The tree map: the node boxes of a tree view scaled to fit the panel, joined by their branches.
 */
public class TreeMapPanelRenderer extends ATreeMapPanelRenderer {

    /**
     * Pixels left free on each side of the fitted tree along its limiting axis.
     */
    static final int MARGIN = 6;
    static final Color SELECTION_COLOR = new Color(0, 102, 204);

    private ICoordinateMap mCoordinateMap = null;
    private ITreeModel mModel = null;
    private ITreeStateInfo mState = null;

    public TreeMapPanelRenderer(Dimension size) {
        setPreferredSize(size);
        // Setting the size as well gives nodeAt and export a real size before any layout happens.
        setSize(size);
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int id = nodeAt(e.getX(), e.getY());
                if (id < 0 || mState == null) {
                    return;
                }
                // Ctrl+click toggles the node in the selection, while a plain click makes it the
                // only selected node. Either way the node becomes active, even when a toggle has
                // just unselected it.
                if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                    mState.setNodeSelected(id, !mState.isNodeSelected(id));
                } else {
                    mState.unselectAllNodes();
                    mState.setNodeSelected(id, true);
                }
                mState.setActiveNode(id);
                repaint();
            }
        });
    }

    public void updateTree(ICoordinateMap coordinateMap, ITreeModel model, ITreeStateInfo stateInfo) {
        mCoordinateMap = coordinateMap;
        mModel = model;
        mState = stateInfo;
        repaint();
    }

    public void export(String mimeType, OutputStream out) throws IOException {
        // Uses the preferred size if the panel has no size yet.
        Dimension size = getSize().width > 0 ? getSize() : getPreferredSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        paintMap(g, size.width, size.height);
        g.dispose();
        TreePanelRenderer.writeImage(image, mimeType, out);
    }

    protected void paintComponent(Graphics g) {
        paintMap((Graphics2D) g, getWidth(), getHeight());
    }

    /**
     * @return the scale and offset that fit the tree into the size: {scale, dx, dy}
     */
    static double[] fit(ICoordinateMap map, int width, int height) {
        // For example, a 200x100 tree in a 112x112 panel gives a scale of min(100/200, 100/100) =
        // 0.5, dx = (112-100)/2 = 6 and dy = (112-50)/2 = 31, so the tree is centered. The max(1,
        // ...) terms avoid dividing by zero for an empty tree size.
        Dimension tree = map.getTreeSize();
        double scale = Math.min((width - 2.0 * MARGIN) / Math.max(1, tree.width),
                                (height - 2.0 * MARGIN) / Math.max(1, tree.height));
        // A panel smaller than its margins would give a negative scale; this floor keeps the scale
        // positive.
        scale = Math.max(scale, 0.0001);
        return new double[] {scale, (width - tree.width * scale) / 2, (height - tree.height * scale) / 2};
    }

    /**
     * @return the bounds of a node in the fitted map, at least 2 pixels wide and high
     */
    static Rectangle bounds(INodeDisplaySettings node, double[] fit) {
        // With the fit from the example above, a node at 40,20 sized 10x6 maps to x = 6+20 = 26
        // and y = 31+10 = 41, at 5x3 pixels. The 2-pixel minimum keeps tiny nodes visible and
        // clickable.
        int x = (int) Math.round(fit[1] + node.getLeftX() * fit[0]);
        int y = (int) Math.round(fit[2] + node.getTopY() * fit[0]);
        return new Rectangle(x, y, Math.max(2, (int) Math.round(node.getWidth() * fit[0])),
                             Math.max(2, (int) Math.round(node.getHeight() * fit[0])));
    }

    /**
     * Draws the branches between the shown nodes of a fitted map.
     */
    static void paintBranches(Graphics2D g, ICoordinateMap map, ITreeModel model, double[] fit, Color color) {
        int[] ids = map.getNodeIds();
        g.setColor(color);
        for (int i = 0; i < ids.length; i++) {
            ITreeNode node = model.getTreeNode(ids[i]);
            // Roots and ids unknown to the model get no branch, and neither does a node whose
            // parent has no display settings.
            if (node == null || node.getParent() == null) {
                continue;
            }
            INodeDisplaySettings parent = map.getNodeDisplaySettings(node.getParent().getId());
            if (parent != null) {
                Rectangle from = bounds(parent, fit);
                Rectangle to = bounds(map.getNodeDisplaySettings(ids[i]), fit);
                g.drawLine((int) from.getCenterX(), (int) from.getCenterY(), (int) to.getCenterX(), (int) to.getCenterY());
            }
        }
    }

    private void paintMap(Graphics2D graphics, int width, int height) {
        // Drawing on a copy keeps the antialiasing, colors and strokes set here out of the
        // caller's graphics; the copy is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        if (mCoordinateMap != null && mModel != null) {
            double[] fit = fit(mCoordinateMap, width, height);
            // Branches are drawn first so that the node boxes drawn next cover their ends.
            paintBranches(g, mCoordinateMap, mModel, fit, Color.gray);
            int[] ids = mCoordinateMap.getNodeIds();
            for (int i = 0; i < ids.length; i++) {
                Rectangle r = bounds(mCoordinateMap.getNodeDisplaySettings(ids[i]), fit);
                boolean selected = mState != null && mState.isNodeSelected(ids[i]);
                g.setColor(selected ? SELECTION_COLOR : Color.lightGray);
                g.fill(r);
                g.setColor(Color.darkGray);
                g.draw(r);
                if (mState != null && mState.getActiveNode() == ids[i]) {
                    g.setStroke(new BasicStroke(2f));
                    g.setColor(Color.black);
                    // The active ring sits 2 pixels outside the box. The stroke is then reset so
                    // the following boxes get a 1-pixel outline.
                    g.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
                    g.setStroke(new BasicStroke(1f));
                }
            }
        }
        g.dispose();
    }

    /**
     * @return the id of the node at a point of the panel, or -1
     */
    int nodeAt(int x, int y) {
        if (mCoordinateMap == null) {
            return -1;
        }
        // Uses the current panel size, as paintComponent does, so a hit matches the box that was
        // drawn.
        double[] fit = fit(mCoordinateMap, getWidth(), getHeight());
        int[] ids = mCoordinateMap.getNodeIds();
        for (int i = 0; i < ids.length; i++) {
            Rectangle r = bounds(mCoordinateMap.getNodeDisplaySettings(ids[i]), fit);
            // The 2-pixel tolerance covers the active ring; where grown boxes overlap, the first
            // id in the map's order wins.
            r.grow(2, 2);
            if (r.contains(x, y)) {
                return ids[i];
            }
        }
        return -1;
    }
}
