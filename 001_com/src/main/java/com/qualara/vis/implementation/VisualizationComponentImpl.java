/*
 * Displays a visualization as a Swing panel. A ComponentBuilder produces the image, a
 * ComponentNavigation positions it, and a full-size OverlayPane child sits on top. initialize()
 * must run after construction, because most methods use the builder, navigation, overlay and hit
 * detector that it creates. Specification edits are bracketed by aboutToMakeSpecificationChange
 * and doneMakingSpecificationChange; while the flag is set, painting and builds are suppressed.
 * The builder reports back through the BuildReporter callbacks, and finishedBuild notifies
 * listeners and repaints. paintComponent either draws the image directly over the controller
 * underlays or cross-fades from the previously painted image.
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
import java.util.Iterator;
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
 * The default implementation of {@link VisualizationComponent}.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class VisualizationComponentImpl extends JPanel implements VisualizationComponent, BuildReporter {
	/**
	 * Cross-fade between the last painted image and a new one. paintComponent calls draw once per
	 * frame and then posts this object with invokeLater, so run only requests the next repaint
	 * until the fade completes.
	 */
	private final class AnimatedTransition implements Runnable {
		private final Image previous;
		private final Point lastImageOffset;
		private final Image next;
		private final long start;
		private float fractionComplete;

		private AnimatedTransition(final Image lastImage, final Point lastImageOffset, final Image image) {
			previous = lastImage;
			this.lastImageOffset = lastImageOffset;
			next = image;
			start = System.currentTimeMillis();
		}

		public void run() {
			VisualizationComponentImpl.this.repaint();
		}

		public void draw(final Graphics2D g) {
			// Fraction is elapsed milliseconds over the configured time, clamped at 1; for
			// example, 100 ms into a 400 ms transition gives 0.25, so the previous image is drawn
			// at alpha 0.75 and the new one at 0.25.
			fractionComplete = (System.currentTimeMillis() - start) / (float)VisualizationComponentImpl.this.animateTransitionTime;
			if (fractionComplete > 1) {
				fractionComplete = 1;
			}
			// The previous image is skipped on the first paint, when none exists, and once the
			// fade is complete.
			if (previous != null && fractionComplete < 1) {
				final Composite origComposite = g.getComposite();
				final AlphaComposite compositeAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f - fractionComplete);
				g.setComposite(compositeAlpha);
				// The previous image is drawn at the offset recorded when it was painted, not
				// through the current navigation transform.
				g.translate(lastImageOffset.x, lastImageOffset.y);
				g.drawImage(previous, 0,0, VisualizationComponentImpl.this);
				g.translate(-lastImageOffset.x, -lastImageOffset.y);
				g.setComposite(origComposite);
			}
			// The new image goes through the navigation transform like a normal paint, and is
			// skipped only at fraction 0.
			if (fractionComplete > 0) {
				final Composite origComposite = g.getComposite();
				final AlphaComposite compositeAlpha = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fractionComplete);
				g.setComposite(compositeAlpha);

				navigation.transformToDrawImage(g);
				g.drawImage(next, 0,0, VisualizationComponentImpl.this);
				navigation.untransformToDrawImage(g);
				g.setComposite(origComposite);
			}
		}
		
	}

	/**
	 * Counter shared by all instances, used only to give each component a distinct name.
	 */
	private static int index = 0;
	private VisualizationImplementation vis;

	private OverlayPane overlayPane;
	private ComponentBuilder builder;
	private ComponentNavigation navigation;
	private HitDetector hitDetector;

	private Cursor originalCursor;
	private final List<VisualizationComponentListener> listeners = new CopyOnWriteArrayList<VisualizationComponentListener>();

	/**
	 * When null, applyHints falls back to the processor's hints with antialiasing turned off.
	 */
	private Map hints = null;
	/**
	 * True between aboutToMakeSpecificationChange and doneMakingSpecificationChange; makeImage
	 * then returns null, and refresh, displayTransitoryChange and buildNow do nothing.
	 */
	private boolean specChanging = false;
	private AnimatedTransition animateTransition;
	private int animateTransitionTime;
	/**
	 * Recorded after each paint that had an image; these are the starting point for the next
	 * transition.
	 */
	private Image lastImage;
	private Point lastImageOffset;

	/**
	 * Default handler prints the stack trace; the isMajor flag makes no difference.
	 */
	private VisualizationComponentErrorHandler errorHandler = new VisualizationComponentErrorHandler() {

		public void handleThrowable(final Throwable throwable) {
			throwable.printStackTrace();
		}

		public void handleThrowable(final Throwable throwable, final boolean isMajor) {
			throwable.printStackTrace();
		}
		
	};
	
	/**
	 * Stores the visualization only; initialize must be called before the component is painted or
	 * used.
	 */
	public VisualizationComponentImpl(final VisualizationImplementation vis) throws VisualizationException {
		super();
		this.vis = vis;
	}

	public void initialize() {
		Log.entering();
		// Pre-increment, so the first component is named VisComponent-1.
		this.setName("VisComponent-" + (++index));
		// Null layout: children are placed by hand, and the overlay is kept at full size by the
		// resize listener below.
		setLayout(null);
		setLayout(null);
		navigation = new ComponentNavigation(this, ComponentNavigation.Method.SIZE_TO_FIT);
		builder = new ComponentBuilder(this);
		builder.addListener(this);
		hitDetector = new HitDetector(this, true, true);
		overlayPane = new OverlayPane(this);
		add(overlayPane);
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				overlayPane.setLocation(0,0);
				overlayPane.setSize(getSize());
			}
		});

		// Rebuilds once when the component is shown while the builder is in an error state, then
		// removes itself; if no error exists at that moment, the listener stays for the next
		// ancestor change.
		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				if (VisualizationComponentImpl.this.isShowing() && VisualizationComponentImpl.this.builder.isInErrorState()) {
					VisualizationComponentImpl.this.refresh();
					VisualizationComponentImpl.this.removeAncestorListener(this);
				}
			}
			public void ancestorRemoved(AncestorEvent event) {}
			public void ancestorMoved(AncestorEvent event) {}
		});
		Log.exiting();
	}

	/**
	 * Milliseconds for the next image change. paintComponent resets it to 0 when a transition
	 * finishes, so it must be set again for each animated change.
	 */
	public void setAnimateTransitionTime(final int animateTransitionTime) {
		this.animateTransitionTime = animateTransitionTime;
	}

	public VisualizationComponentErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	public void setErrorHandler(final VisualizationComponentErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public HitDetector getHitDetector() {
		return hitDetector;
	}


	public ComponentNavigation getNavigation() {
		return navigation;
	}


	public void setUpdatedImage(final BufferedImage imageUpdate) {
		builder.updateImage(imageUpdate);
	}

	/**
	 * Marks the image as not buildable and stops the controllers; the repaint then shows whatever
	 * the builder has in that state.
	 */
	public void setUnshowable() {
		builder.setImageNotBuildable();
		vis.killControllers();
		repaint();
	}

	/**
	 * Cancels any running build before raising the flag, so no build started before the change can
	 * finish mid-edit.
	 */
	public void aboutToMakeSpecificationChange() {
		builder.cancel();
		specChanging = true;
	}

	public void doneMakingSpecificationChange() {
		specChanging = false;
		builder.scheduleBuild();
	}

	public Collection<HitInfo> getHits(final boolean includeCharacteristics) throws VisualizationException {
		return builder.getHits(includeCharacteristics);
	}

	public FontRenderContext getFontRenderContext() {
		Log.entering();
		// getGraphics returns null when the component is not displayable; the fallback is an
		// identity transform with antialiasing on and fractional metrics off. A graphics obtained
		// this way is disposed after use.
		final Graphics2D g2d = (Graphics2D)getGraphics();
		if (g2d == null) {
			return new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);
		} else {
			final FontRenderContext result = g2d.getFontRenderContext();
			g2d.dispose();
			Log.exiting(result);
			return result;
		}
	}

	public JComponent getJComponent() {
		return this;
	}

	public void addListener(final VisualizationComponentListener listener) {
		listeners.add(listener);
	}

	public void removeListener(final VisualizationComponentListener listener) {
		listeners.remove(listener);
	}


	// VisualizationComponent implementation.


	public boolean ready() {
		return builder.isIdle();
	}

	public void repaintOverlay() {
		overlayPane.repaint();
	}

	public Visualization getVisualization() {
		return vis;
	}

	/**
	 * Falls back to a freshly made image from the visualization when the builder has none or is
	 * still busy.
	 */
	public Image getImage() throws VisualizationException {
		Image theImage = builder.getImage();
		if (theImage == null || !builder.isIdle()) {
			theImage = vis.makeImage(Color.WHITE, 6);
		}
		return theImage;
	}

	public OverlayPane getOverlay() {
		return overlayPane;
	}


	/**
	 * The child removal is posted to the event thread, so it runs after this method returns.
	 * Afterwards vis and errorHandler are null, and methods that use them must not be called.
	 */
	public void destroy() {
		clearSubControls(Collections.EMPTY_SET);
		overlayPane.detachComponent();
		builder.detachComponent();
		hitDetector.detachComponent();
		listeners.clear();
		vis = null;
		hints = null;
		errorHandler = null;
	}


	public void applyHints(final Graphics2D g2d) {
		if (hints == null) {
			Graphics2DProcessor.applyAntialiasedHints(g2d, false);
		} else {
			g2d.setRenderingHints(hints);
		}
		
	}

	/**
	 * Deferred with invokeLater; reusableComponents is read when the task runs, not when it is
	 * posted. The overlay and reusable components are kept. Running FullAnimationPanels stay, and
	 * SortPanels are told they were removed.
	 */
	public void clearSubControls(final Set reusableComponents) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for(final Component comp : getComponents()) {
					if(comp != overlayPane
					&& !reusableComponents.contains(comp)) {
						// Reusable resources are not removed, nor are running animation panels.
						boolean shouldRemove = true;
						if(comp instanceof FullAnimationPanel) {
							final FullAnimationPanel panel = (FullAnimationPanel)comp;
							shouldRemove = !panel.isRunning();
						}
						if(shouldRemove)
							remove(comp);
						if (comp instanceof SortPanel) {
							((SortPanel)comp).notifyControllerRemoved();
						}
					}
				}
			}
		});

	}

	public void fireSpecificationReplaced() {
		for (final VisualizationComponentListener listener : listeners) {
			listener.specificationWasReplaced();
		}
	}

	public Map getRendererHints() {
		return hints;
	}

	public boolean isInErrorState() {
		return builder.isInErrorState();
	}


	/**
	 * The image is drawn only when makeImage returns one. Any exception goes to the error handler
	 * and triggers another repaint.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			final Image image = this.makeImage();
			final Graphics2D g2d = (Graphics2D)g;
			if (image != null) {
				// A transition starts only if an animation time is set, no transition is running,
				// and the image is a different object from the one painted last.
				if (this.animateTransitionTime > 0 && animateTransition == null) {
					if (image != lastImage) {
						animateTransition = new AnimatedTransition(lastImage, lastImageOffset, image);
					}
				}
				if (animateTransition != null) {
					animateTransition.draw(g2d);
					// When the fade is done, the transition is dropped and the time reset to 0;
					// the repaint then takes the direct path, which also paints controller
					// underlays.
					if (animateTransition.fractionComplete >= .999) {
						animateTransition = null;
						this.animateTransitionTime = 0;
						this.repaint();
					} else {
						SwingUtilities.invokeLater(animateTransition);
					}
				} else {
					navigation.transformToDrawImage(g2d);
					// Iterates over a copy of the drawer list, so controllers that change the
					// overlay's list while painting do not disturb the loop; underlays are drawn
					// beneath the image.
					for(Iterator iter2 = new LinkedList(overlayPane.getPaneDrawers()).iterator();iter2.hasNext();) {
						Controller control = (Controller)iter2.next();
						control.paintUnderlay(g2d);
					}

					g2d.drawImage(image, 0,0, this);

					navigation.untransformToDrawImage(g2d);
				}
				// Recorded on transition frames too, so lastImage ends as the new image.
				lastImage = image;
				lastImageOffset = navigation.getOffset();
			}
		} catch(Exception e) {
			handleThrowable(e);
			repaint();
		}
	}

	/**
	 * Returns null when there is no image or a specification change is in progress.
	 */
	private Image makeImage() throws VisualizationException {
		Image image = builder.getImage();
		if (image == null) {
			return null;
		}
		if (specChanging) {
			return null;
		}
		// In size-to-fit mode, the view size is the panel size minus insets. For example, a
		// 400x300 panel with 2-pixel insets gives 396x296; an image of any other size schedules a
		// rebuild, and whatever the builder holds now is still returned.
		if(navigation.getMethod() == ComponentNavigation.Method.SIZE_TO_FIT) {
			final Dimension componentSize = this.getSize();
			final Insets insets = getInsets();
			final Dimension viewSize = new Dimension(componentSize.width - (insets.left + insets.right),
					componentSize.height - (insets.top + insets.bottom));
			final Dimension imageSize = new Dimension(image.getWidth(null), image.getHeight(null));
			if(!viewSize.equals(imageSize)) {
				builder.scheduleBuild();
				image = builder.getImage();
			}
		}
		return image;
	}

	void handleThrowable(final Exception e) {
		errorHandler.handleThrowable(e);
	}



	/**
	 * Every repaint region is forwarded to the overlay. overlayPane is null until initialize runs,
	 * because repaint can be called during construction.
	 */
	public void repaint(long tm, int x, int y, int width, int height) {
		if(overlayPane != null)
			overlayPane.repaint(tm, x,y,width, height);
		super.repaint(tm, x,y,width, height);
	}

	/**
	 * Restores the cursor that was in place before the first setCursor call; does nothing if
	 * setCursor was never called.
	 */
	public void resetCursor() {
		if(originalCursor != null)
			super.setCursor(originalCursor);
	}

	/**
	 * Only the first call records the original cursor; later calls leave it unchanged.
	 */
	public void setCursor(final Cursor newCursor) {
		if(originalCursor == null)
			originalCursor = getCursor();
		super.setCursor(newCursor);
	}

	public void setMaxArea(final int maxArea) {
		builder.setMaxSize(maxArea);
	}

	public void setRendererHints(final Map hints) {
		this.hints = hints;
	}

	public void sizeChanged() {
		for (final VisualizationComponentListener listener : listeners) {
			listener.sizeChanged();
		}
	}

	/**
	 * The rebuild is scheduled before listeners are told about the change.
	 */
	public void specificationChanged(final SpecificationChangeEvent signal) {
		refresh();
		for (final VisualizationComponentListener listener : listeners) {
			listener.specificationChanged(signal);
		}
	}

	/**
	 * Skipped during a specification change; doneMakingSpecificationChange schedules the build
	 * instead.
	 */
	public void refresh() {
		if (!specChanging) {
			builder.scheduleBuild();
		}
	}

	public void updateSpecifiedControllers() {
		vis.updateSpecifiedControllerStatus();
	}

	// BuildReporter implementation.

	public void addBuildListener(final BuildReporter listener) {
		builder.addListener(listener);
	}

	public void removeBuildListener(final BuildReporter listener) {
		builder.removeListener(listener);
	}

	public void startingBuild() {
	}

	/**
	 * Listeners are notified before the repaint that shows the new image.
	 */
	public void finishedBuild() {
		for (final VisualizationComponentListener listener : listeners) {
			listener.wasRefreshed();
		}
		this.repaint();
	}

	/**
	 * SCROLL wraps this panel in a new JScrollPane added to the parent at BorderLayout.CENTER, and
	 * other methods unwrap it from an enclosing scroll pane. Every method except SCROLL and
	 * TABLE_SCROLL also removes JScrollBar children from the parent. Does nothing when there is no
	 * parent.
	 */
	public void setScrollUIUsed(final ComponentNavigation.Method method) {
		final Container container = this.getParent();
		if (container == null) {
			return;
		}
		final JScrollPane scrollPane = this.getContainingScrollPane();
		if (method == ComponentNavigation.Method.SCROLL && scrollPane == null) {
			container.remove(this);
			container.add(new JScrollPane(this), BorderLayout.CENTER);
			revalidate(container);
		} else if (method != ComponentNavigation.Method.SCROLL && scrollPane != null) {
			final Container scrollContainer = scrollPane.getParent();
			scrollContainer.remove(scrollPane);
			scrollContainer.add(this, BorderLayout.CENTER);
			revalidate(container);
		}
		// True only when the method is neither SCROLL nor TABLE_SCROLL.
		if (method == ComponentNavigation.Method.SCROLL == false && method == ComponentNavigation.Method.TABLE_SCROLL == false) {
			final Component[] comps = container.getComponents();
			for (final Component comp : comps) {
				if (comp instanceof JScrollBar) {
					container.remove(comp);
				}
			}
		}
	}

	/**
	 * Validates from the top-level window so the layout change takes effect at once, when the
	 * panel is in a window.
	 */
	private void revalidate(final Container container) {
		container.invalidate();
		if (this.getTopLevelAncestor() != null) {
			this.getTopLevelAncestor().validate();
		}
		this.repaint();
	}

	/**
	 * Returns the nearest enclosing JScrollPane at any depth, not only a direct parent.
	 */
	private JScrollPane getContainingScrollPane() {
		// Look for container with scroll pane.
		Container parent = this.getParent();
		while (parent != null) {
			if (parent instanceof JScrollPane) {
				return (JScrollPane)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private boolean containElement(final Collection<HitInfo> allHits) {
		boolean contains = false;
		for (final HitInfo hitInfo : allHits) {
			if (hitInfo.getSpecification() instanceof ElementSpecification) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Tells the visualization that coordinates changed, then builds a transitory image and
	 * repaints; ignored during a specification change.
	 */
	public void displayTransitoryChange() throws VisualizationException {
		if (specChanging) {
			return;
		}
		vis.specChanged(SpecificationChangeSeverity.coordinates);
		builder.buildTransitory();
		this.repaint();
	}

	/**
	 * Returns null during a specification change, so callers must handle a null result.
	 */
	public BuildResult buildNow() throws VisualizationException {
		if (specChanging) {
			return null;
		}
		final BuildResult result = builder.buildTransitory();
		this.repaint();
		return result;
	}

	/**
	 * Installs the given specification and build result directly, without scheduling a new build,
	 * then repaints.
	 */
	public void setState(final VisualizationSpecification specNext, final BuildResult buildResult) {
		vis.setSpecificationInternal(specNext);

		builder.setState(buildResult);
		this.repaint();
	}

	ComponentBuilder getBuilder() {
		return builder;
	}

	public void cancel() {
		builder.cancel();
	}

	public boolean isIdle() {
		return builder.isIdle();
	}
}
