/*
 * Shows a tree drawn by a TreeRenderer on a canvas inside a scroll pane, and turns the canvas's
 * mouse presses, releases and clicks into ATVMouseEvents that carry the hit-tested position in the
 * tree. The renderer holds the model, state info, layout and coordinate map, and this panel
 * delegates to it while keeping the canvas size in step. Callers change the model or settings and
 * then call redraw, which lays the tree out again before the canvas takes its new preferred size
 * and repaints. Export and image access go through the renderer's image, and writeImage turns that
 * image into the format named by a mime type.
 */
package com.qualara.modelviewer.treeviewer.panel.internal;

import com.qualara.modelviewer.treeviewer.core.external.ICoordinateMap;
import com.qualara.modelviewer.treeviewer.core.external.INodeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeDisplaySettings;
import com.qualara.modelviewer.treeviewer.core.external.ITreeStateInfo;
import com.qualara.modelviewer.treeviewer.core.internal.TreeRenderer;
import com.qualara.modelviewer.treeviewer.panel.external.ATVMouseEvent;
import com.qualara.modelviewer.treeviewer.panel.external.ATreePanelRenderer;
import com.qualara.tree.treemodel.ITreeModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A tree view in a scroll pane. Mouse events on the tree are passed on to the panel's mouse
 * listeners as ATVMouseEvents; a release of the right button counts as a popup trigger on every
 * platform.
 */
public class TreePanelRenderer extends ATreePanelRenderer {

    /**
     * Owns the model, state info and layout; the panel's getters, hit tests and painting all
     * delegate to it.
     */
    private final TreeRenderer mRenderer;
    /**
     * Initialised with the field, so it already exists when the constructor wraps it in the scroll
     * pane; its painting reads mRenderer.
     */
    private final TreeCanvas mCanvas = new TreeCanvas();
    private final JScrollPane mScrollPane;

    public TreePanelRenderer(ITreeDisplaySettings settings, Locale outputLocale, Locale numericLocale) {
        super(new BorderLayout());
        mRenderer = new TreeRenderer(settings, outputLocale, numericLocale);
        mScrollPane = new JScrollPane(mCanvas);
        // Like the canvas, neither the scroll pane nor its viewport takes focus, so keyboard focus
        // stays with other components.
        mScrollPane.setFocusable(false);
        mScrollPane.getViewport().setFocusable(false);
        // Scrolls 16 pixels per arrow or wheel step, on both axes.
        mScrollPane.getVerticalScrollBar().setUnitIncrement(16);
        mScrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        add(mScrollPane, BorderLayout.CENTER);

        // Only presses, releases and clicks are forwarded, because this adapter overrides only
        // those three; moves and drags reach no listener of the panel.
        MouseAdapter forward = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                forward(e);
            }

            public void mouseReleased(MouseEvent e) {
                forward(e);
            }

            public void mouseClicked(MouseEvent e) {
                forward(e);
            }
        };
        // Listens on the canvas rather than the scroll pane, so event coordinates are canvas
        // coordinates, which hitTest maps into the tree whatever the scroll position.
        mCanvas.addMouseListener(forward);
    }

    private void forward(MouseEvent e) {
        // The two entries of the hit-test result become the last two arguments of the
        // ATVMouseEvent.
        int[] hit = mRenderer.hitTest(e.getX(), e.getY());
        // isPopupTrigger is set on the press on some platforms and on the release on others; also
        // counting any right-button release makes a right click give a popup event on release
        // everywhere, and on press-trigger platforms both the press and the release carry it.
        boolean popup = e.isPopupTrigger()
                        || (e.getID() == MouseEvent.MOUSE_RELEASED && SwingUtilities.isRightMouseButton(e));
        // processMouseEvent dispatches the new event, whose source is this panel and not the
        // canvas, to the panel's registered mouse listeners.
        processMouseEvent(new ATVMouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
                                            e.getClickCount(), popup, e.getButton(), hit[0], hit[1]));
    }

    /**
     * Lays out and repaints at once; setTreeStateInfo does neither, so a caller changing state
     * info calls redraw to see it.
     */
    public void setTreeModel(ITreeModel model) {
        mRenderer.setTreeModel(model);
        redraw();
    }

    public ITreeModel getTreeModel() {
        return mRenderer.getTreeModel();
    }

    public void setTreeStateInfo(ITreeStateInfo stateInfo) {
        mRenderer.setTreeStateInfo(stateInfo);
    }

    public ITreeStateInfo getTreeStateInfo() {
        return mRenderer.getTreeStateInfo();
    }

    public ITreeDisplaySettings getTreeDisplaySettings() {
        return mRenderer.getTreeDisplaySettings();
    }

    /**
     * Layout runs first so that getTreeSize reflects the current model and settings; the new
     * preferred size then updates the scroll bars through revalidate, and repaint draws the new
     * layout.
     */
    public void redraw() {
        mRenderer.layout();
        if (mRenderer.getTreeDisplaySettings().getTreeBkndPaint() instanceof Color) {
            // the view around a tree smaller than the window has the tree's background
            mScrollPane.getViewport().setBackground((Color) mRenderer.getTreeDisplaySettings().getTreeBkndPaint());
        }
        mCanvas.setPreferredSize(mRenderer.getTreeSize());
        mCanvas.revalidate();
        mCanvas.repaint();
    }

    /**
     * Lays out and paints into the caller's graphics without touching the canvas size or the
     * scroll pane.
     */
    public void redraw(Graphics2D g) {
        mRenderer.layout();
        mRenderer.paintTree(g);
    }

    /**
     * An unsupported mime type surfaces as the IOException thrown by writeImage.
     */
    public void export(String mimeType, OutputStream out) throws IOException {
        writeImage(mRenderer.getImage(), mimeType, out);
    }

    /**
     * Runs a layout first, so the size is current even when redraw has not been called since the
     * last change.
     */
    public Dimension calculateTreeSize() {
        mRenderer.layout();
        return mRenderer.getTreeSize();
    }

    public ICoordinateMap getCoordinateMap() {
        return mRenderer.getCoordinateMap();
    }

    public BufferedImage getImage() {
        return mRenderer.getImage();
    }

    /**
     * Returns without scrolling when the coordinate map has no display settings for the node id.
     */
    public void ensureVisible(int nodeId, boolean center) {
        INodeDisplaySettings node = mRenderer.getCoordinateMap().getNodeDisplaySettings(nodeId);
        if (node == null) {
            return;
        }
        Rectangle target = new Rectangle(node.getLeftX(), node.getTopY(), node.getWidth(), node.getHeight());
        if (center) {
            Rectangle view = getViewRectangle();
            // Centring builds a view-sized rectangle around the node's centre; for example, centre
            // (500, 300) in a 400 by 200 view gives (300, 200, 400, 200), which the viewport then
            // brings into view as far as the canvas bounds allow.
            target = new Rectangle((int) target.getCenterX() - view.width / 2, (int) target.getCenterY() - view.height / 2,
                                   view.width, view.height);
        }
        // Without centring, the viewport scrolls just far enough to show the node's rectangle.
        mCanvas.scrollRectToVisible(target);
    }

    public Rectangle getViewRectangle() {
        return mScrollPane.getViewport().getViewRect();
    }

    /**
     * Writes an image in the format of a mime type; formats without transparency get a white
     * background.
     */
    static void writeImage(BufferedImage image, String mimeType, OutputStream out) throws IOException {
        // Takes the subtype after the slash in lower case, e.g. image/PNG gives png; a string
        // without a slash is used whole, because indexOf then returns -1 and the substring starts
        // at 0.
        String format = mimeType.substring(mimeType.indexOf('/') + 1).toLowerCase(Locale.ENGLISH);
        if (format.equals("jpeg")) {
            format = "jpg";
        }
        BufferedImage written = image;
        // Every format other than png is drawn onto an opaque RGB image filled white first, so
        // transparent pixels come out white.
        if (!format.equals("png")) {
            written = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = written.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        // ImageIO.write returns false when no writer handles the format name, and that becomes an
        // IOException naming the mime type.
        if (!ImageIO.write(written, format, out)) {
            throw new IOException("No image writer for " + mimeType);
        }
    }

    /** The tree drawing inside the scroll pane. */
    private class TreeCanvas extends JComponent {
        TreeCanvas() {
            setFocusable(false);
        }

        protected void paintComponent(Graphics g) {
            // Paints without running a new layout, so it shows whatever layout redraw or another
            // laying-out call produced last.
            mRenderer.paintTree((Graphics2D) g);
        }
    }
}
