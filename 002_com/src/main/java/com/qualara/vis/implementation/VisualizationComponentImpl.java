/*
 * Shows a visualization's rendered image in a Swing panel, with an overlay pane child that covers
 * the whole panel for controller drawings. A ComponentBuilder produces the image. Builds are
 * scheduled by refresh, by the end of a specification change, and by makeImage when the panel size
 * no longer matches the image. paintComponent draws the image through the navigation transform,
 * with each controller's underlay beneath it, or cross-fades from the last painted image. The
 * component registers itself with its builder, so finishedBuild notifies component listeners and
 * repaints. initialize must run after construction, because it creates the builder, navigation,
 * hit detector and overlay that the other methods use.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.BuildResult;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.swingControllers.FullAnimationPanel;
import com.qualara.vis.implementation.swingControllers.SortPanel;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Copyright;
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
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * The swing component which shows a visualization. The actual image is drawn here,
 * with an overlay pane above it for the controller drawings.
 *
 *
 * Access to this public interface is through {@link com.qualara.vis.component.VisualizationComponent}.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class VisualizationComponentImpl extends JPanel implements VisualizationComponent, BuildReporter
{
	/**
	 * Shared by all instances and incremented before use, so the first component initialized is
	 * named VisComponent-1, the second VisComponent-2, and so on.
	 */
	private static int index = 0;

	private VisualizationImplementation vis;
	private OverlayPane overlayPane;
    private ComponentBuilder builder;
    private ComponentNavigation navigation;
    private HitDetector hitDetector;
    private Cursor originalCursor;

    /**
     * Non-null only while a cross-fade is running. animateTransitionTime is its length in
     * milliseconds, and zero means image changes are drawn without animation.
     */
    private AnimatedTransition animateTransition;
    private int animateTransitionTime;
    /**
     * These hold the image and navigation offset from the last paint, which become the fading-out
     * source of the next transition.
     */
    private Image lastImage;
    private Point lastImageOffset;

    /**
     * Copy-on-write lets a listener add or remove listeners while one of the fire loops below is
     * iterating, without a ConcurrentModificationException.
     */
    private final List <VisualizationComponentListener > listeners = new CopyOnWriteArrayList<VisualizationComponentListener>();

    /**
     * While null, applyHints falls back to the antialiased defaults instead of these hints.
     */
    private Map hints = null;


    /**
     * Set between aboutToMakeSpecificationChange and doneMakingSpecificationChange. While it is
     * true, makeImage returns null so nothing is drawn, and refresh, displayTransitoryChange and
     * buildNow do nothing.
     */
    private boolean specChanging = false;

    private VisualizationComponentErrorHandler errorHandler = new VisualizationComponentErrorHandler()
    {
        public void handleThrowable(Throwable e)
        {
            e.printStackTrace();
        }

        public void handleThrowable(Throwable t, boolean fromPaint)
        {
            t.printStackTrace();
        }
    };


	/**
	 * Only the visualization is stored here. Builder, navigation, hit detector and overlay stay
	 * null until initialize is called.
	 */
	public VisualizationComponentImpl(VisualizationImplementation vis) throws VisualizationException
	{
        this.vis = vis;
    }


	/**
	 * Sets up the component after the visualization is known.
	 */
	public void initialize()
	{
		Log.entering();

        setName("VisComponent-" + (++index));
        // Null layout means children are positioned by hand, which is why the resize listener
        // below sizes the overlay itself.
        setLayout(null);

        setLayout(null);
        // SIZE_TO_FIT is the mode in which makeImage requests a rebuild whenever the usable area
        // differs from the image size.
        navigation = new ComponentNavigation(this, ComponentNavigation.Method.SIZE_TO_FIT);
        builder = new ComponentBuilder(this);
        // Registers this component as a build reporter, so startingBuild and finishedBuild are
        // called around each build.
        builder.addListener(this);
        hitDetector = new HitDetector(this,true,true);

        overlayPane = new OverlayPane(this);
        add(overlayPane);

        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // Keeps the overlay at the origin and exactly as large as the panel, so controller
                // drawings line up with the image.
                overlayPane.setLocation(0, 0);
                overlayPane.setSize(getSize());
            }
        });

        addAncestorListener(new AncestorListener()
        {
            public void ancestorAdded(AncestorEvent event)
            {
                // Retries a failed build once the component is actually on screen. The listener
                // removes itself only after it has triggered a retry, so later re-parenting does
                // not rebuild again.
                if(isShowing() && builder.isInErrorState()) {
                    refresh();
                    removeAncestorListener(this);
                }
            }

            public void ancestorRemoved(AncestorEvent event)
            {
            }

            public void ancestorMoved(AncestorEvent event)
            {
            }
        });
        Log.exiting();
    }

    public void setAnimateTransitionTime(int time)
    {
        this.animateTransitionTime = time;
    }

    public VisualizationComponentErrorHandler getErrorHandler()
    {
        return errorHandler;
    }

    public void setErrorHandler(VisualizationComponentErrorHandler handler)
    {
        this.errorHandler = handler;
    }


    public HitDetector getHitDetector()
    {
        return hitDetector;
    }


    public ComponentNavigation getNavigation()
    {
        return navigation;
    }

    public void setUpdatedImage(BufferedImage image)
    {
        builder.updateImage(image);
    }


    public void setUnshowable()
    {
        // Marks the image as not buildable and stops the visualization's controllers before
        // repainting, so the error state is what gets shown.
        builder.setImageNotBuildable();
        vis.killControllers();
        repaint();
    }


    public void aboutToMakeSpecificationChange()
    {
        // Cancels any build in progress and blocks new ones until doneMakingSpecificationChange,
        // so intermediate specification states are never rendered.
        builder.cancel();
        this.specChanging = true;
    }

    public void doneMakingSpecificationChange()
    {
        this.specChanging = false;
        // A single build is scheduled for all the changes made while the flag was set.
        builder.scheduleBuild();
    }



    public Collection <HitInfo> getHits(boolean haveWhere) throws VisualizationException
    {
        return builder.getHits(haveWhere);
    }


    public FontRenderContext getFontRenderContext()
    {
        Log.entering();
        // getGraphics returns null when the component is not displayable. The fallback context
        // uses an identity transform with antialiasing on and fractional metrics off.
        Graphics2D g = (Graphics2D)this.getGraphics();
        if(g == null) {
            // Can happen if we're not contained by anything
            return new FontRenderContext(AffineTransform.getTranslateInstance(0,0),true,false);
        }
        FontRenderContext context = g.getFontRenderContext();
        // getGraphics hands out a new Graphics owned by the caller, so it is disposed once the
        // context has been read.
        g.dispose();
        Log.exiting(context);
        return context;
    }


    /**
     * Implementation of the root JComponent. This makes it easier for code to be
     * implementation independent.
     */
    public JComponent getJComponent()
    {
        return this;
    }


    public void addListener(VisualizationComponentListener listener)
	{
		this.listeners.add(listener);
	}


	public void removeListener(VisualizationComponentListener listener)
	{
		this.listeners.remove(listener);
	}

    public boolean ready()
    {
        return builder.isIdle();
             
    }

    public void repaintOverlay()
    {
        overlayPane.repaint();
    }

    public Visualization getVisualization()
    {
        return this.vis;
    }



    public Image getImage() throws VisualizationException
    {
        // The cached image is returned only when the builder is idle. While a build is running, a
        // fresh image is rendered from the visualization on a white background instead.
        Image image = builder.getImage();    // previous good rendering
        if (image != null && builder.isIdle()) {
            return image;
        }
        return vis.makeImage(Color.WHITE, 6);
    }


	/**
	 * Get the overlay pane with the control drawings
	 */
    public OverlayPane getOverlay()
    {
        return overlayPane;
    }


    /**
     * Remove resources and cached data.
     */
    public void destroy()
    {
        // An empty reusable set removes every child except the overlay and any FullAnimationPanel
        // that is still running. The removal happens later on the event thread.
        this.clearSubControls(Collections.EMPTY_SET);
        this.overlayPane.detachComponent();
        this.builder.detachComponent();
        this.hitDetector.detachComponent();
        this.listeners.clear();
        this.vis = null;
        this.hints = null;
        this.errorHandler = null;
    }

    public void applyHints(Graphics2D g2)
    {
        if(this.hints == null) {
            // With no user hints set, antialiased hints are applied, using false as the second
            // argument.
            Graphics2DProcessor.applyAntialiasedHints(g2, false);
        } else {
           g2.setRenderingHints(hints);
        }
    }

    public void clearSubControls(final Set reusableComponents)
    {
        // Deferred to the event dispatch thread. getComponents returns an array, so removing
        // children inside the loop does not disturb the iteration.
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                for (Component child : getComponents()) {
                    if (child != overlayPane && !reusableComponents.contains(child)) {
                        boolean canBeRemoved = true;                        
                        if(child instanceof FullAnimationPanel){
                            // Can't be removed while running
                            canBeRemoved = !((FullAnimationPanel)child).isRunning();
                        }
                        if (canBeRemoved) {
                            remove(child);
                        }
                        // A SortPanel is told that its controller is gone after it has been
                        // removed.
                        if (child instanceof SortPanel) {
                            ((SortPanel) child).notifyControllerRemoved();
                        }
                    }
                }
            }
        });
    }


    public void fireSpecificationReplaced()
    {
        for(VisualizationComponentListener listener : this.listeners) {
            listener.specificationWasReplaced();
        }
    }

	public Map getRendererHints()
	{
		return this.hints;
	}


	public boolean isInErrorState()
	{
		return this.builder.isInErrorState();
	}

	protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);        
        try {
            Image image = makeImage();

            Graphics2D g2 = (Graphics2D)g;
            if(image != null) {
                // A transition starts only when animation is enabled, none is already running, and
                // the builder returned a different image object than the last one painted. The
                // check compares references, not pixels.
                if(this.animateTransitionTime > 0 && this.animateTransition == null && image != this.lastImage) {
                    this.animateTransition = new AnimatedTransition(this.lastImage, this.lastImageOffset, image);
                }                                            
                if(this.animateTransition != null) {

                    this.animateTransition.draw(g2);
                    // Example: with animateTransitionTime 500, a frame painted 250 ms after the
                    // start draws both images at alpha 0.5. Once the fraction reaches 0.999 or
                    // more, the transition ends and the time is reset to zero, so only one
                    // transition ever plays until setAnimateTransitionTime is called again.
                    if(animateTransition.fractionComplete >= .999) {
                        this.animateTransition = null;
                        this.animateTransitionTime = 0;                 // suppress future calls
                        repaint();
                    } else {
                        // The transition's run method calls repaint, so queuing it schedules the
                        // next animation frame.
                        SwingUtilities.invokeLater(animateTransition);
                    }
                } else {
                    this.navigation.transformToDrawImage(g2);
                    // Copying the drawers lets a controller change the overlay's drawer list from
                    // paintUnderlay without breaking this loop.
                    for(Controller drawer : new LinkedList<Controller>(overlayPane.getPaneDrawers())) {
                        drawer.paintUnderlay(g2);
                    }
                  	g2.drawImage(image, 0, 0, this);
                    this.navigation.untransformToDrawImage(g2);
                }
                // The image and offset are recorded after both the animated and the static path,
                // so the next transition fades out from whatever was painted last.
                this.lastImage = image;
                this.lastImageOffset = this.navigation.getOffset();
            }
        } catch (Exception ex) {
            // After the error handler has run, a repaint is requested so painting is retried.
            handleThrowable(ex);
            repaint();
        }
	}



	/**
	 * Returns null when there is nothing to draw yet or a specification change is in progress. In
	 * any navigation mode other than SIZE_TO_FIT, the built image is used at whatever size it has.
	 */
	private Image makeImage() throws VisualizationException
	{
		Image image = builder.getImage();
		if(image == null) {
			return null;
		} else if( specChanging) {
			return null;
		} else if (this.navigation.getMethod() != ComponentNavigation.Method.SIZE_TO_FIT) {
			return image;
		}

		Dimension size = getSize();
		Insets insets = getInsets();
		// Example: a 400x300 panel with 2-pixel insets on every side has a usable area of 396x296.
		// An image of exactly 396x296 is returned as is, and any other size triggers a rebuild.
		Dimension usable = new Dimension(size.width  - insets.left - insets.right, size.height - insets.top - insets.bottom);
		if(usable.equals(new Dimension(image.getWidth(null), image.getHeight(null)))) {
			return image;
		}

		// Size no longer matches, so ask for a rebuild
		builder.scheduleBuild();
		// Until the scheduled build finishes, the builder's current image is still returned, so
		// the old rendering stays visible.
		return builder.getImage();
	}

	/**
	 * Forward this to the registered {@link VisualizationComponentErrorHandler}.
	 */
	void handleThrowable(Exception exception)
	{
		this.errorHandler.handleThrowable(exception);
	}

	/**
	 * Repaint the overlay's region too when this component must be repainted.
	 */
	public void repaint(long tm, int x, int y, int width, int height)
	{
		// The overlay is null until initialize runs, and this override can be reached before that
		// point.
		if(this.overlayPane != null)
			this.overlayPane.repaint(tm, x, y, width, height);
		super.repaint(tm, x, y, width, height);
	}

	/**
	 * Sets the cursor on this component back to the state before the first call
	 * to {@link #setCursor(Cursor)}.
	 */
	public void resetCursor()
	{
		if(originalCursor != null)
		{
			super.setCursor(originalCursor);
		}
	}

	/**
	 * Sets the cursor on the whole component, due to use of the overlay.  On the first
	 * call it records the original cursor, which is restored by a call to
	 * {@link #resetCursor()}.
	 *
	 * @param curs The new cursor to be used.
	 */
	public void setCursor(Cursor curs)
	{
		// Only the first cursor is remembered, so resetCursor always restores the cursor from
		// before any change, not the previous one.
		if ( originalCursor == null)
			originalCursor = this.getCursor();
		super.setCursor(curs);
	}


	public void setMaxArea(int maxArea)
	{
		builder.setMaxSize(maxArea);
	}


	public void setRendererHints(Map hints)
	{
		this.hints = hints;
	}


	public void sizeChanged()
	{
		for(VisualizationComponentListener listener : this.listeners)
			listener.sizeChanged();
	}

    public void specificationChanged(SpecificationChangeEvent changes)
    {
        // Rebuild is scheduled before listeners hear of the change, and it is skipped while
        // specChanging is set.
        refresh();
		for(VisualizationComponentListener listener : this.listeners)
			listener.specificationChanged(changes);
	}

	/**
	 * Schedules the current image to be rebuilt, unless a specification change is in progress.
	 * Note this method (by itself) does not trigger a repaint.
	 */
	public void refresh()
	{
        if(!specChanging) {
            builder.scheduleBuild();
        }
	}


    /**
     * Updates the status of the specified controllers.
     */
    public void updateSpecifiedControllers () {
        this.vis.updateSpecifiedControllerStatus();
    }

	/**
	 * Register an object that needs to know when the chart is built.
	 */
	public void addBuildListener(BuildReporter listener)
	{
		this.builder.addListener(listener);
	}


	public void removeBuildListener(BuildReporter listener)
	{
		this.builder.removeListener(listener);
	}


	public void startingBuild()
	{

	}


	public void finishedBuild()
	{
        for(VisualizationComponentListener listener : this.listeners)
            listener.wasRefreshed();
		// Listeners are told of the refresh first, then the new image is painted.
		repaint();
	}

	public void setScrollUIUsed(ComponentNavigation.Method method)
	{
		Container parent = this.getParent();
		// parent is captured before any re-wrapping, so below it is the container this component
		// sat in when the call began.
		if(parent == null) {
			return;											// Not yet placed in a container
		}

		JScrollPane scrollPane = getContainingScrollPane();
		// Switching to SCROLL wraps this component in a new scroll pane, added to the old parent
		// under the CENTER constraint. Switching away from SCROLL puts this component back at
		// CENTER of the scroll pane's parent.
		if(method == ComponentNavigation.Method.SCROLL && scrollPane == null) {
			parent.remove(this);
			parent.add(new JScrollPane(this), BorderLayout.CENTER);
			revalidate(parent);
		} else if(method != ComponentNavigation.Method.SCROLL && scrollPane != null) {
			Container scrollParent = scrollPane.getParent();
			scrollParent.remove(scrollPane);
			scrollParent.add(this, BorderLayout.CENTER);
			revalidate(parent);
		}

        // Remove any orphaned scroll bars
        if (method != ComponentNavigation.Method.SCROLL  && method != ComponentNavigation.Method.TABLE_SCROLL) {
            for (Component child : parent.getComponents()) {
                if (child instanceof JScrollBar) {
                    parent.remove(child);
                }
            }
        }
	}

	private void revalidate(Container parent)
	{
		// The parent is invalidated and the top-level window validated, so the layout is redone
		// for the new hierarchy at once. Validation is skipped when the component has no top-level
		// window.
		parent.invalidate();
		if(this.getTopLevelAncestor() != null)
			this.getTopLevelAncestor().validate();
		repaint();
	}

	private JScrollPane getContainingScrollPane()
	{
		// This walks all ancestors, not just the direct parent, because inside a scroll pane the
		// direct parent is the viewport.
		Container scan = this.getParent();
		while(scan != null) {
			if(scan instanceof JScrollPane)
				return(JScrollPane)scan;
			scan = scan.getParent();
		}
		return null;
	}


	private boolean containElement(Collection <HitInfo> hits)
	{
		// Stops at the first hit whose specification is an ElementSpecification. An empty
		// collection gives false.
		boolean containsElement = false;
		for(HitInfo hit : hits) {
			if(hit.getSpecification() instanceof ElementSpecification) {
				containsElement = true;
				break;
			}
		}
		return containsElement;
	}


    public void displayTransitoryChange() throws VisualizationException
    {
        if( !specChanging) {
            // The visualization is told that only coordinates changed before the transitory build
            // runs. Nothing at all happens while a specification change is in progress.
            vis.specChanged(SpecificationChangeSeverity.coordinates);
            builder.buildTransitory();
            repaint();
        }
    }


    public BuildResult buildNow() throws VisualizationException
    {
        // Returns null instead of a BuildResult while a specification change is in progress, so
        // callers must handle null.
        if(specChanging) {
            return null;
        } else {
            BuildResult out = builder.buildTransitory();
            repaint();
            return out;
        }
    }

    public void setState(VisualizationSpecification specification, BuildResult info)
    {
        // Installs the specification and an earlier BuildResult directly into the builder, then
        // repaints. No new build is requested.
        vis.setSpecificationInternal(specification);
        builder.setState(info);
        repaint();
    }

    ComponentBuilder getBuilder()
    {
        return builder;
    }


    public void cancel()
    {
        builder.cancel();
    }


    public boolean isIdle()
    {
        return this.builder.isIdle();
    }


    /**
     * One cross-fade from the previous image to the next. It is timed from the moment of
     * construction and driven by repeated paint calls that each invoke draw.
     */
    private final class AnimatedTransition implements Runnable
    {
        private final Image previous;
        private final Point lastImageOffset;
        private final Image next;
        private final long start;
        private float fractionComplete;

        private AnimatedTransition(Image previous, Point lastImageOffset, Image next)
        {

            this.previous = previous;
            this.lastImageOffset = lastImageOffset;
            this.next = next;
            this.start = System.currentTimeMillis();
        }

        public void run()
        {
            repaint();
        }

        public void draw(Graphics2D g2)
        {
            // The elapsed time is divided by the outer component's transition time and clamped to
            // 1. This keeps both alpha values within 0 to 1, which AlphaComposite.getInstance
            // requires.
            this.fractionComplete = ((float)(System.currentTimeMillis() - start)) / animateTransitionTime;
            if(this.fractionComplete > 1) {
                this.fractionComplete = 1;
            }

            // On the first paint there is no previous image, so only the new image fades in. The
            // old image is drawn at its recorded offset rather than through the current
            // navigation, so it stays where it was.
            if(this.previous != null && this.fractionComplete < 1) {        // Don't do initial fade in
                Composite save = g2.getComposite();
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1 - this.fractionComplete));
                g2.translate(lastImageOffset.x,lastImageOffset.y);
                g2.drawImage(this.previous, 0, 0, VisualizationComponentImpl.this);
                g2.translate(-lastImageOffset.x, -lastImageOffset.y);
                g2.setComposite(save);
            }
            // At fraction 0 the new image would be fully transparent, so drawing it is skipped.
            if(this.fractionComplete > 0) {
                Composite save = g2.getComposite();
                g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.fractionComplete));
                navigation.transformToDrawImage(g2);
                g2.drawImage(this.next, 0, 0, VisualizationComponentImpl.this);
                navigation.untransformToDrawImage(g2);
                g2.setComposite(save);
            }
        }
    }
}
