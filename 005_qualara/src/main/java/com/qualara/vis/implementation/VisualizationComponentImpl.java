/*
 * Swing panel that shows a visualization. A ComponentBuilder renders the image with a
 * RefreshThread driving rebuilds, ComponentNavigation maps it onto the panel, a HitDetector
 * answers hit queries, and an OverlayPane stacked on top lets controllers draw. The panel has no
 * layout manager, so a resize listener keeps the overlay the panel's size. paintComponent takes
 * the builder's image, rebuilding it when size-to-fit and the size no longer match, and then
 * either cross-fades from the last image or draws controller underlays followed by the image under
 * the navigation transform. Specification changes, resizes and finished builds are passed on to
 * the registered listeners, and setScrollUIUsed moves the panel in and out of a JScrollPane to
 * match the navigation method.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Progress;
import com.qualara.vis.Visualization;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.swingControllers.SortPanel;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.util.Log;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
* Swing Impl component.
*/
public class VisualizationComponentImpl extends JPanel implements VisualizationComponent, BuildReporter {
    /**
     * Shared by all instances to give each a numbered name: VisComponent-1, VisComponent-2 and so
     * on.
     */
    private static int index = 0;

    private VisualizationImplementation vis;

    private final OverlayPane overlayPane;
    private final ComponentBuilder builder;
    private final ComponentNavigation navigation;
    private final HitDetector hitDetector;
    private Cursor originalCursor;
    private final List<VisualizationComponentListener> listeners = new LinkedList<VisualizationComponentListener>();
    /**
     * Rendering hints for applyHints; null means the default antialiased hints are used.
     */
    private Map hints = null;
    /**
     * Length of the next cross-fade in milliseconds; 0 turns fading off, and it is set back to 0
     * when a fade ends, so each call to setAnimateTransitionTime gives one fade.
     */
    private int animateTransitionTime;
    private AnimatedTransition animateTransition;
    /**
     * The image and navigation offset from the last paint, used as the starting point of the next
     * fade.
     */
    private BufferedImage lastImage;
    private Point lastImageOffset;
    /**
     * The default handler only prints the stack trace, with or without rethrow.
     */
    private VisualizationComponentErrorHandler errorHandler = new VisualizationComponentErrorHandler() {
        public void handleThrowable(Throwable thr) {
            thr.printStackTrace();
        }
        public void handleThrowable(Throwable thr, boolean rethrow) {
            thr.printStackTrace();
        }
    };

    public VisualizationComponentImpl(VisualizationImplementation v, ComponentBuildMethod builderMethod) throws VisualizationException {
        setName("VisComponent-" + ++index);
        setLayout(null);
        vis = v;

        // The parts are made in dependency order: the builder needs the navigation and the
        // refresher, and the hit detector needs the builder.
        final RefreshThread refresher = new RefreshThread(this);
        navigation = new ComponentNavigation(this, ComponentNavigation.Method.SIZE_TO_FIT);
        builder = new ComponentBuilder(this, navigation, refresher, builderMethod);
        hitDetector = new HitDetector(this, builder, true, true);
        overlayPane = new OverlayPane(VisualizationComponentImpl.this);
        add(overlayPane);

        setPreferredSize(new Dimension(500, 500));

        // With no layout manager nothing else sizes the overlay, so it is placed at the origin and
        // matched to the panel's size on each resize.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                overlayPane.setLocation(0, 0);
                overlayPane.setSize(getSize());
            }
        });

        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                // A component that could not build yet is refreshed the first time it is showing.
                // The listener removes itself only then, so it keeps waiting through ancestor
                // changes that leave the panel hidden or in another state.
                if (isShowing() && builder.getState() == ComponentDrawingState.IMAGE_NOT_BUILDABLE) {
                    refresh();
                    removeAncestorListener(this);
                }
            }
            public void ancestorMoved(AncestorEvent event) {
            }
            public void ancestorRemoved(AncestorEvent event) {
            }
        });
    }

    public void setAnimateTransitionTime(int animateTransitionTime) {
        this.animateTransitionTime = animateTransitionTime;
    }

    public VisualizationComponentErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(VisualizationComponentErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public HitDetector getHitDetector() {
        return hitDetector;
    }

    public ComponentNavigation getNavigation() {
        return navigation;
    }

    public void setUnshowable() {
        builder.setImageNotBuildable();                             // Make it unshowable.
        vis.killControllers();                                      // Release all the controllers.
        repaint();
    }

    public void aboutToMakeSpecificationChange() {
        builder.aboutToMakeSpecificationChange();
    }

    public void doneMakingSpecificationChange() {
        refresh();
    }

    public Collection<HitInfo> getHits(boolean includeFaceting) throws VisualizationException {
        return builder.getHits(includeFaceting);
    }

    public void cancel() {
        builder.cancel();
    }

    public boolean isIdle() {
        return builder.isIdle();
    }

    /**
     * Shows the image, such as the last frame of a drag, until the next build is done.
     */
    public void setUpdatedImage(BufferedImage image) {
        builder.updateImage(image);
        repaint();
    }

    /**
     * Fitting sizes the visualization to the component; otherwise it keeps its own size and the
     * component scrolls.
     */
    public void setAutoFit(boolean autoFit) {
        if (autoFit) {
            navigation.setMethod(ComponentNavigation.Method.SIZE_TO_FIT);
        } else if (navigation.getMethod() == ComponentNavigation.Method.SIZE_TO_FIT) {
            navigation.setMethod(ComponentNavigation.Method.SCROLL);
        }
    }

    /**
     * The offset of the visualization in the component: the width of the component's border on
     * the left and top. Panning and zooming are undone by the navigation, not by this offset.
     */
    public Dimension getOffset() {
        Insets insets = getInsets();
        return new Dimension(insets.left, insets.top);
    }

    public FontRenderContext getFontRenderContext() {
        Graphics2D g = (Graphics2D) getGraphics();
        // getGraphics returns null while the panel is not displayable; the fallback context has an
        // identity transform, antialiasing on and fractional metrics off.
        if (g == null) return new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);
        return g.getFontRenderContext();
    }

    public JComponent getJComponent() {
        return this;
    }

    public void addListener(VisualizationComponentListener l) {
        listeners.add(l);
    }

    public void removeListener(VisualizationComponentListener l) {
        listeners.remove(l);
    }

    public boolean ready() {
        return builder.getState() == ComponentDrawingState.IMAGE_IS_UPTODATE;
    }

    public void repaintOverlay() {
        overlayPane.repaint();
    }

    public Visualization getVisualization() {
        return vis;
    }

    /**
    * Get an image of the visualization.
    * @return {@link Image}
    * @throws com.qualara.vis.exception.VisualizationException
    */
    public Image getImage() throws VisualizationException {
        BufferedImage img = builder.getImage();
        // When the built image is missing or outdated, the visualization makes a new image itself
        // on a white background.
        if (img == null || builder.getState() != ComponentDrawingState.IMAGE_IS_UPTODATE) {
            return vis.makeImage(Color.WHITE, 6);
        }
        return img;
    }

    public OverlayPane getOverlay() {
        return overlayPane;
    }

    public void destroy() {
        // Children other than the overlay are removed later on the event thread, while the parts
        // are detached now; vis, hints and errorHandler are null afterwards.
        clearSubControls(Collections.EMPTY_SET);
        overlayPane.detachComponent();
        builder.detachComponent();
        hitDetector.detachComponent();
        listeners.clear();

        vis = null;
        hints = null;
        errorHandler = null;
    }

    public void applyHints(Graphics2D g2) {
        if (hints == null) {
            Graphics2DProcessor.applyAntialiasedHints(g2, false);
        } else {
            g2.setRenderingHints(hints);
        }
    }

    public void clearSubControls(final Set reusableComponents) {
        // Runs later on the event thread, where Swing expects changes to the child list. The
        // overlay and any component in reusableComponents stay, and each removed SortPanel is told
        // it was removed.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    Component[] components = getComponents();
                    for (Component component : components) {
                        if ((component != overlayPane) && !reusableComponents.contains(component)) {
                            remove(component);
                            if (component instanceof SortPanel) {
                                ((SortPanel) component).notifyControllerRemoved();
                            }
                        }
                    }
                }
            }
        );
    }

    public void fireSpecificationReplaced() {
        for (VisualizationComponentListener listener : listeners) {
            listener.specificationWasReplaced();
        }
    }

    public Map getRendererHints() {
        return hints;
    }

    public boolean isInErrorState() {
        return builder.getState() == ComponentDrawingState.IMAGE_NOT_BUILDABLE;
    }

    /* ********************************************** */

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        try {
            Log.fine("start, state=" + builder.getState());
            BufferedImage image = makeImage();
            if (image != null) {
                Graphics2D g2D = (Graphics2D) g;
                // A fade starts only when a time is set, no fade is running, and the image is a
                // different object from the last one painted; on the first paint lastImage is
                // null, so only the new image fades in.
                if (animateTransitionTime > 0 && animateTransition == null && image != lastImage) {
                    animateTransition = new AnimatedTransition(lastImage, lastImageOffset, image);
                }
                if (animateTransition != null) {
                    animateTransition.draw(g2D);
                    // Once complete, the fade is dropped, its time is cleared, and another repaint
                    // draws the image the normal way with underlays; otherwise the transition is
                    // queued to request the next frame.
                    if (animateTransition.fractionComplete >= 0.999D) {
                        animateTransition = null;
                        animateTransitionTime = 0;
                        repaint();
                    } else {
                        SwingUtilities.invokeLater(animateTransition);
                    }
                } else {
                    navigation.transformToDrawImage(g2D);
                    // The drawers are copied first, so a controller that changes the overlay's
                    // drawer list while painting does not disturb the loop; underlays are drawn
                    // before, and so below, the image.
                    for (Object drawer : new LinkedList<Object>(overlayPane.getPaneDrawers())) {
                        Controller controller = (Controller) drawer;
                        controller.paintUnderlay(g2D);
                    }
                    g2D.drawImage(image, 0, 0, this);
                    navigation.untransformToDrawImage(g2D);
                }
                // Recorded on every paint, fade or not, as the start of the next fade.
                lastImage = image;
                lastImageOffset = navigation.getOffset();
            }
        } catch (Exception ex) {
            // Errors go to the handler and another repaint is requested, so painting is tried
            // again.
            handleThrowable(ex);
            repaint();
        }
    }

    private BufferedImage makeImage() throws VisualizationException {
        // Outside size-to-fit, the image keeps its own size and is returned as is. In size-to-fit
        // it must match the panel: a 500 by 500 image in a 600 by 400 panel forces a rebuild, and
        // whatever the builder then holds is returned.
        BufferedImage image = builder.getImage();
        if (image == null) return null;
        if (navigation.getMethod() != ComponentNavigation.Method.SIZE_TO_FIT) return image;
        if (getSize().equals(new Dimension(image.getWidth(), image.getHeight()))) return image;
        builder.forceRebuild();
        return builder.getImage();
    }

    void handleThrowable(Exception e) {
        errorHandler.handleThrowable(e);
    }

    public void repaint(long tm, int x, int y, int width, int height) {
        // overlayPane is null until the constructor assigns it, and repaint can be reached before
        // that; the overlay is repainted over the same area as the panel.
        if (overlayPane != null) {
            overlayPane.repaint(tm, x, y, width, height);
        }
        super.repaint(tm, x, y, width, height);
    }

    public void resetCursor() {
        if (originalCursor != null) {
            super.setCursor(originalCursor);
        }
    }

    public void setCursor(Cursor cursor) {
        // Only the first cursor is remembered, as the one resetCursor restores; later changes do
        // not replace it.
        if (originalCursor == null) {
            originalCursor = getCursor();
        }
        super.setCursor(cursor);
    }

    public void setMaxArea(int maxSize) {
        builder.setMaxSize(maxSize);
    }

    public void setRendererHints(Map hints) {
        this.hints = hints;
    }

    public void sizeChanged() {
        for (VisualizationComponentListener listener : listeners) {
            listener.sizeChanged();
        }
    }

    public void specificationChanged(SpecificationChangeEvent e) {
        // The rebuild is started before listeners hear of the change.
        refresh();
        for (VisualizationComponentListener listener : listeners) {
            listener.specificationChanged(e);
        }
    }

    public void refresh() {
        builder.forceRebuild();
    }

    public void updateSpecifiedControllers() {
        vis.updateSpecifiedControllerStatus();
    }

    public void addBuildListener(BuildReporter listener) {
        builder.addListener(listener);
    }

    public void removeBuildListener(BuildReporter listener) {
        builder.removeListener(listener);
    }

    public void startingBuild() {
    }

    public void finishedBuild() {
        // Listeners hear of the refresh before the panel repaints with the new image.
        for (VisualizationComponentListener listener : listeners) {
            listener.wasRefreshed();
        }
        repaint();
    }

    public void setScrollUIUsed(ComponentNavigation.Method method) {
        Container parent = getParent();
        if (parent == null) return;
        JScrollPane scrollPane = getContainingScrollPane();
        // SCROLL needs a JScrollPane anywhere above the panel, and the new one goes in the
        // BorderLayout center of the old parent. Leaving SCROLL takes the panel out of its scroll
        // pane and puts it in the center of that pane's parent.
        if (method == ComponentNavigation.Method.SCROLL && scrollPane == null) {
            parent.remove(this);
            parent.add(new JScrollPane(this), BorderLayout.CENTER);
            revalidate(parent);
        } else if (method != ComponentNavigation.Method.SCROLL && scrollPane != null) {
            Container p = scrollPane.getParent();
            p.remove(scrollPane);
            p.add(this, BorderLayout.CENTER);
            revalidate(parent);
        }
        // Get rid of any scrollbars if they've been around since before:
        if (method != ComponentNavigation.Method.SCROLL && method != ComponentNavigation.Method.TABLE_SCROLL) {
            // Loose JScrollBar children of the parent, such as those TableScrollController puts
            // beside the panel, are dropped for every method except SCROLL and TABLE_SCROLL.
            Component[] cs = parent.getComponents();
            for (Component c : cs) {
                if (c instanceof JScrollBar) {
                    parent.remove(c);
                }
            }
        }
    }

    private void revalidate(Container parent) {
        parent.invalidate();
        // When the panel is inside a window, validation starts from the top-level ancestor so the
        // whole tree is laid out again.
        if (getTopLevelAncestor() != null) {
            getTopLevelAncestor().validate();
        }
        repaint();
    }

    private JScrollPane getContainingScrollPane() {
        Container c = getParent();
        while (c != null) {
            if (c instanceof JScrollPane) {
                return (JScrollPane) c;
            }
            c = c.getParent();
        }
        return null;
    }

    public void displayTransitoryChange() throws VisualizationException {
        // Marks a coordinates change, then builds a transitory image with the visualization's
        // progress set to null, and puts the progress back afterwards.
        vis.specChanged(SpecificationChangeSeverity.coordinates);
        Progress progress = vis.getProgress();
        vis.setProgress(null);
        builder.buildTransitory();
        vis.setProgress(progress);
        repaint(); // display it
    }

    public ComponentBuilder getBuilder() {
        return builder;
    }

    /**
     * Cross-fades from the previous image, drawn at the offset it had, to the next one under the
     * current navigation transform. The fraction is elapsed time over animateTransitionTime,
     * capped at 1; for example, with 400 ms and 100 ms elapsed, the old image is drawn at alpha
     * 0.75 and the new one at 0.25.
     */
    private final class AnimatedTransition implements Runnable {
        private final BufferedImage previous;
        private final Point lastImageOffset;
        private final BufferedImage next;
        private final long start;
        private float fractionComplete = 0.2f;

        private AnimatedTransition(BufferedImage previous, Point lastImageOffset, BufferedImage next) {
            this.previous = previous;
            this.lastImageOffset = lastImageOffset;
            this.next = next;
            this.start = System.currentTimeMillis();
        }

        /**
         * Queued on the event thread by paintComponent; the repaint it requests draws the next
         * frame.
         */
        public void run() {
            repaint();
        }

        public void draw(Graphics2D g2D) {
            fractionComplete = (float) (System.currentTimeMillis() - start) / (float) animateTransitionTime;
            if (fractionComplete > 1.0f) fractionComplete = 1.0f;
            // The old image is skipped when there is none or the fade is complete; the composite
            // and translation of the graphics are restored after each image.
            if (previous != null && fractionComplete < 1.0f) {
                Composite oldComposite = g2D.getComposite();
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f - fractionComplete));
                g2D.translate(lastImageOffset.x, lastImageOffset.y);
                g2D.drawImage(previous, 0, 0, VisualizationComponentImpl.this);
                g2D.translate(-lastImageOffset.x, -lastImageOffset.y);
                g2D.setComposite(oldComposite);
            }
            if (fractionComplete > 0.0f) {
                Composite oldComposite = g2D.getComposite();
                g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fractionComplete));
                navigation.transformToDrawImage(g2D);
                g2D.drawImage(next, 0, 0, VisualizationComponentImpl.this);
                navigation.untransformToDrawImage(g2D);
                g2D.setComposite(oldComposite);
            }
        }
    }
}
