package com.qualara.vis.implementation;

import com.qualara.vis.Progress;
import com.qualara.vis.Visualization;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.component.hit.HitProcessor;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.SwingWorker;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Builds the internal images for display by the component, with various
 * strategies available.  It has its own SwingWorker variant for building in the background.
 * <p/>
 * This class gets fed information -- scheduleBuild() requests a build to be run later
 * and buildNow() means "I have been asked to rebuild the image", and
 * it does rebuild the image.  The process can also be interrupted, or not
 * buildable at all.  After a successful build you can look for the image to be
 * non-null.
 */
public final class ComponentBuilder {
	/** Used to lock out access to the worker and refreshThread */
	private final Object workerLock = "LOCK";

	/** The component that wants a new image */
	private VisualizationComponentImpl component;

	/** The navigation system that builds the image */
	private ComponentNavigation navigation;

	/** The thread that (may) handle updates */
	private RefreshThread refreshThread;

	/** The build method in use */
	private final ComponentBuildMethod buildMethod;

	/** The Java2D Visualization that we're building from */
	private Visualization vis;

	/** The state of the drawing */
	private ComponentDrawingState drawingState;

	/** The image that has been built */
	private BuildResults built;

	/** The builder swing worker */
	private SwingWorker worker;

	private boolean includeFacetingOnAxes;

	private boolean ignoreErrorsWhileBuilding;

	private int maxSize = 10000000;

	/**
	 * Makes a new one for a specific component, using the specified build method, and feeding from the given navigation.
	 * @param component The component
	 * @param navigation The ComponentNavigation to use on the image
	 * @param refreshThread The RefreshThread that is arming us
	 * @param buildMethod The BuildMethod to use
	 */
	public ComponentBuilder(VisualizationComponentImpl component, final ComponentNavigation navigation, RefreshThread refreshThread, ComponentBuildMethod buildMethod) {
		this.component = component;
		this.navigation = navigation;
		this.refreshThread = refreshThread;
		this.buildMethod = buildMethod;
		this.drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
		this.vis = component.getVisualization();
		addListener(component);
	}

	/**
	 * Gets the current image, or null if it is not available.
	 *
	 * @return the current image, or null if not available
	 * @throws VisualizationException if some kind of error occurred
	 */
	public BufferedImage getImage() throws VisualizationException {
		// With the THREAD method the image is never built on the caller's thread; the caller gets
		// null until the background worker finishes.
		if (built == null && buildMethod != ComponentBuildMethod.THREAD) {
			buildNow();
		}
		return built == null ? null : built.image;
	}

	/**
	 * Gets the current HitInfo for all items currently contained within this image, which may result in a fresh build.
	 *
	 * @param includeFacing a flag for whether the facets should appear as items
	 * @return the list of Hit items
	 * @throws VisualizationException If an error occurred
	 */
	public Collection<HitInfo> getHits(boolean includeFacing) throws VisualizationException {
		// The faceting flag affects only the next build; an existing built result is returned as
		// it is, even if it was made with the other setting.
		setIncludeFacetingOnAxes(includeFacing);
		if(built == null && buildMethod != ComponentBuildMethod.THREAD) {
			buildNow();
		}
		return built == null ? null : built.items;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	@SuppressWarnings("unused")
	public final class DebugBuildSwingWorker extends BuildSwingWorker {

	}
	/**
	 * The actual worker than handles the introduction to the EDT.  Scheduled when needed.
	 */
	private class BuildSwingWorker extends SwingWorker {
		private BuildSwingWorker() {
			super("ComponentBuilder");
		}

		public Object construct() {
			try {
				notifyBuildReporters(false);
				buildNow();
			} catch (VisualizationException e) {
				// A null component or visualization means detachComponent ran during the build, so
				// the error is dropped because there is nowhere to report it.
				if(component == null || vis == null) {
					return null;//detached component
				}
				component.getErrorHandler().handleThrowable(e);
				return null;
			}
			return null;
		}

		public void finished() {
			synchronized (workerLock) {
				worker = null;
				// A request that arrived during the build left the state at IMAGE_NEEDS_UPDATING,
				// so another worker is scheduled; listeners hear finishedBuild only when no
				// further build is pending.
				if (drawingState == ComponentDrawingState.IMAGE_NEEDS_UPDATING) {
					scheduleBuild();
				} else {
					notifyBuildReporters(true);
				}
			}
		}
	}

	private static class BuildResults {
		private final BufferedImage image;
		private final Collection<HitInfo> items;

		private BuildResults(BufferedImage image, Collection<HitInfo> items) {
			this.image = image;
			this.items = items;
		}
	}

	private static final class BuildProgress implements Progress {
		private final Progress base;

		private boolean kill = false;

		private BuildProgress(Progress base) {
			this.base = base;
		}

		public void setKill(boolean kill) {
			this.kill = kill;
		}

		public boolean abort() {
			return kill || (base != null && base.abort());
		}

		public void report(ProgressType type, double amount) {
			if (base != null) {
				base.report(type, amount);
			}
		}
	}

	private final List<BuildReporter> buildStatusListeners = new LinkedList<BuildReporter>();
	
	public void addListener(BuildReporter reporter) {
		buildStatusListeners.add(reporter);
	}

	public void removeListener(BuildReporter reporter) {
		buildStatusListeners.remove(reporter);
	}

	private void notifyBuildReporters(boolean done) {
		// Iterates over a copy, so a reporter can add or remove listeners while being notified.
		for (BuildReporter reporter : new LinkedList<BuildReporter>(buildStatusListeners)) {
			if(done) {
				reporter.finishedBuild();
			} else {
				reporter.startingBuild();
			}
		}
	}

	/**
	 * Tries to build now.
	 *
	 * @throws VisualizationException different VisualizationException if the drawing subsystem threw something
	 */
	public void buildNow() throws VisualizationException {
		if (component == null || vis == null) {
			return;
		}
		if (component.getGraphicsConfiguration() == null) {
			setImageNotBuildable();
			return;
		}
		if (drawingState == ComponentDrawingState.IMAGE_NOT_BUILDABLE) {
			return;
		}
		Progress progress = vis.getProgress();
		// Wraps the visualization's own Progress once, so that abort() can be forced by setKill
		// while still forwarding to the original. A second build reuses the wrapper instead of
		// nesting another one.
		if (!(progress instanceof BuildProgress)) {
			vis.setProgress(new BuildProgress(progress));
		}
		((BuildProgress) vis.getProgress()).setKill(false);
		try {
			Log.fine("Starting build");
			drawingState = ComponentDrawingState.IMAGE_BEING_BUILT;
			Dimension size = component.getSize();
			// Sizes under 10 pixels in either direction are treated as unbuildable rather than
			// producing a tiny image; the state becomes IMAGE_NOT_BUILDABLE and any earlier image
			// is dropped.
			if (size.width < 10 || size.height < 10) {
				setImageNotBuildable();
				return;
			}

			Dimension visualizationSize = getVisualizationSize(size);
			if (visualizationSize.width < 10 || visualizationSize.height < 10) {//didn't get a good fit, so no image
				setImageNotBuildable();
				return;
			}
			BuildResults builtNow = doBuild(visualizationSize);

			Log.fine("Built image of size: " + builtNow.image.getWidth() + " x " + builtNow.image.getHeight());
			setStreamingState();
			synchronized (ComponentBuilder.this) {
				built = builtNow;
				if (drawingState != ComponentDrawingState.IMAGE_NEEDS_UPDATING) {
					drawingState = ComponentDrawingState.IMAGE_IS_UPTODATE;
				}
			}
		} catch (VisualizationInterruptedException e) {//the build was interrupted
			if (component == null || vis == null) {
				return;//this is allowed - the system was detached, so kill yourself
			}
			if (progress != null) {
				progress.report(Progress.ProgressType.GettingResults,1.0);
			}
			// scheduleBuild sets IMAGE_NEEDS_UPDATING before killing a running build, so this
			// state here means a new build will follow from finished(), and the current image is
			// kept.
			if (drawingState == ComponentDrawingState.IMAGE_NEEDS_UPDATING) {//reset request, we're about to be rescheduled, so skip worrying about this problem
				Log.finer("Interrupted because we need updating");
			} else {
				Log.finer("Interrupted presumably by the user");
				setImageNotBuildable();
			}
		} catch (Throwable e) {//a real error occured
			if (component == null || vis == null) {
				return;//this is allowed - the system was detached, so kill yourself
			}
			// After aboutToMakeSpecificationChange, or when a rebuild is already pending, errors
			// are swallowed and the state is left unchanged, so no error reaches the handler for a
			// specification that is about to be replaced.
			if (ignoreErrorsWhileBuilding || drawingState == ComponentDrawingState.IMAGE_NEEDS_UPDATING) {
				Log.finer("Some error when we were told we need updating");
				return;
			}
			Log.finer("A real error while building");
			setImageNotBuildable();
			if(e instanceof VisualizationException) {
				throw (VisualizationException) e;
			}
			if(e instanceof  VisualizationRuntimeException) {
				throw (VisualizationRuntimeException) e;
			}
			throw new VisualizationRuntimeException(e);
		} finally {
			if (progress != null) {
				progress.report(Progress.ProgressType.GettingResults, 1.0);
			}
			// The error-ignoring flag lasts for only one build attempt, whatever its outcome.
			ignoreErrorsWhileBuilding = false;
		}
	}

	/**
	 * Builds a transitory image, not quite a full rebuild, as a low-overhead way to show the changes to the component in progress.
	 */
	public void buildTransitory() throws VisualizationException {
		if (component == null || vis == null) {
			return;
		}
		// Unlike buildNow, this skips the size checks and the hit processing, so the result has
		// null items and getHits returns null until a full build runs.
		drawingState = ComponentDrawingState.IMAGE_BEING_BUILT;
		Dimension visualizationSize = navigation.getVisualizationSize();
		// Applies the current size again; setVisualizationSize ignores an equal size, so no layout
		// changes.
		navigation.setVisualizationSize(visualizationSize);
		BufferedImage image = component.getGraphicsConfiguration().createCompatibleImage(navigation.getFullOutputSize().width, navigation.getFullOutputSize().height, Transparency.TRANSLUCENT);
		Graphics2D graphics = image.createGraphics();
		navigation.transformToBuildImage(graphics);
		graphics.setColor(new Color(0, 0, 0, 0));
		graphics.setComposite(AlphaComposite.SrcIn);
		graphics.fillRect(0, 0, visualizationSize.width, visualizationSize.height);
		graphics.setComposite(AlphaComposite.SrcOver);
		component.applyHints(graphics);
		vis.runProcessor(new Graphics2DProcessor(graphics));
		graphics.dispose();
		BuildResults builtNow = new BuildResults(image, null);
		built = builtNow;
		drawingState = ComponentDrawingState.IMAGE_IS_UPTODATE;
	}

	public void detachComponent() {
		if (vis != null) {
			final Progress progress = vis.getProgress();
			// Kills any build in progress so it stops early; buildNow then sees the null component
			// or visualization and returns quietly.
			if (progress instanceof BuildProgress) {
				((BuildProgress) progress).setKill(true);
			}
			setImageNotBuildable();
		}
		refreshThread.detachComponent();
		built = null;
		component = null;
		vis = null;
		synchronized (workerLock) {
			worker = null;
			refreshThread = null;
		}
	}

	public void scheduleBuild() {
		synchronized (workerLock) {
			// Both locks are taken, workerLock first, so that the worker check and the state
			// change are done together with finished() and the EDT runnable.
			synchronized (ComponentBuilder.this) {
				if (worker != null) {
					handleBuildRequestInMidBuild();
				} else {//not in build, so schedule
					placeWorkerOnEDT();
				}
			}
		}
	}

	private void handleBuildRequestInMidBuild() {
		// Killing the build through BuildProgress makes the running build end with an
		// interruption; the state set just before this makes it reschedule instead of becoming
		// unbuildable.
		if (drawingState == ComponentDrawingState.IMAGE_BEING_BUILT) {
			Log.info("Already scheduled and in progress -- killing existing build and setting flag to get a rebuild");
			drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
			Progress progress = vis.getProgress();
			if (progress instanceof BuildProgress) {
				((BuildProgress) progress).setKill(true);
			} else {
				Log.severe("Progress on the visualization was not ours!");
			}
		} else {//was already scheduled and not started, so just note that we need a new image
			Log.info("Already scheduled, but not started, so no action needed");
			drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
		}
	}

	private void placeWorkerOnEDT() {
		Log.info("Scheduling Build");
		drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
		worker = new BuildSwingWorker();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (workerLock) {
					// A null worker here means the builder was detached after scheduling, so
					// nothing starts.
					if (worker == null) {
						return;//detached
					}
					// A build that already finished by another route, such as getImage on the EDT,
					// makes this worker unnecessary, so it is discarded without starting.
					if (drawingState == ComponentDrawingState.IMAGE_IS_UPTODATE) {
						worker = null;
					} else {
						worker.start();
					}
				}
			}
		});
	}

	private BuildResults doBuild(Dimension visualizationSize) throws VisualizationException {
		long start = System.currentTimeMillis();
		Log.fine("building image and hit info");
		//build magnification here
		navigation.setVisualizationSize(visualizationSize);
		BufferedImage image = component.getGraphicsConfiguration().createCompatibleImage(navigation.getFullOutputSize().width, navigation.getFullOutputSize().height, Transparency.TRANSLUCENT);
		Graphics2D graphics = image.createGraphics();
		navigation.transformToBuildImage(graphics);
		graphics.setColor(new Color(0, 0, 0, 0));
		// SrcIn with a fully transparent colour clears the area to transparent; SrcOver is
		// restored so that drawing blends normally.
		graphics.setComposite(AlphaComposite.SrcIn);
		graphics.fillRect(0, 0, visualizationSize.width, visualizationSize.height);
		graphics.setComposite(AlphaComposite.SrcOver);
		component.applyHints(graphics);
		// With SIZE_TO_FIT the visualization is told to lay out exactly in the available space;
		// other methods have already set the output size in getVisualizationSize.
		if(navigation.getMethod() == ComponentNavigation.Method.SIZE_TO_FIT) {//force the output size to match the available space
			vis.setOutputSize(visualizationSize.width, visualizationSize.height);
		}
		Graphics2DProcessor drawProcessor = new Graphics2DProcessor(graphics);
		HitProcessor hitProcessor = new HitProcessor(true, isIncludeFacetingOnAxes());
		// Drawing and hit detection run in passes of their own: the hit processor needs the
		// invisible items, which the painter must skip.
		vis.runProcessor(drawProcessor);
		vis.runProcessor(hitProcessor);
		graphics.dispose();
		Collection<HitInfo> items = hitProcessor.getItems();
		// A size mismatch makes the parent lay out again, which lets scroll bars follow the image
		// size. The build may run off the event thread, so this is done on it.
		if(image.getWidth() != component.getWidth() || image.getHeight() != component.getHeight()) {
			final VisualizationComponentImpl target = component;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					target.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
					target.invalidate();
					if(target.getParent() != null) {
						target.getParent().validate();
					}
				}
			});
		}
		float time = (System.currentTimeMillis() - start) / 1000.0F;
		Log.info("Build image and hit info : " + time + 's');
		return new BuildResults(image, items);
	}

	private void setIncludeFacetingOnAxes(boolean includeFacetingOnAxes) {
		this.includeFacetingOnAxes = includeFacetingOnAxes;
	}

	private boolean isIncludeFacetingOnAxes() {
		return includeFacetingOnAxes;
	}

	ComponentDrawingState getState() {
		return drawingState;
	}

	public Dimension getVisualizationSize(Dimension visible) throws VisualizationException {
		if (navigation.getMethod() == ComponentNavigation.Method.SIZE_TO_FIT) {
			return visible;
		}
		// -1, -1 asks the visualization for its own preferred size. Each side is then raised to at
		// least 5.
		vis.setOutputSize(-1, -1);
		Dimension visualizationSize = new Dimension(vis.getOutputWidth(), vis.getOutputHeight());
		if(visualizationSize.width < 5 || visualizationSize.height < 5) {
			visualizationSize = new Dimension(Math.max(visualizationSize.width, 5), Math.max(visualizationSize.height, 5));
			vis.setOutputSize(visualizationSize.width, visualizationSize.height);
		}
		// Caps the pixel count at maxSize. Example with maxSize 10,000,000 and 2000 x 8000: the
		// height becomes max(2000, 10,000,000 / 2000) = 5000, giving 10,000,000 pixels. If it is
		// still too big, a square of floor(sqrt(maxSize)) per side is used, which is 3162 in this
		// example.
		if (visualizationSize.width * visualizationSize.height > maxSize) {
			if(visualizationSize.width < visualizationSize.height) {
				visualizationSize.height = Math.max(visualizationSize.width, maxSize/visualizationSize.width);
			}
			if(visualizationSize.height < visualizationSize.width) {
				visualizationSize.width = Math.max(visualizationSize.height, maxSize/visualizationSize.height);
			}
			if (visualizationSize.getWidth() * visualizationSize.getHeight() > maxSize) {
				visualizationSize.width = (int) Math.sqrt(maxSize);
				visualizationSize.height = (int) Math.sqrt(maxSize);
			}
			vis.setOutputSize(visualizationSize.width, visualizationSize.height);
		}
		return visualizationSize;
	}

	private void setStreamingState() {
		// Any animation in the specification keeps the refresh thread active, so later frames are
		// rebuilt.
		boolean streaming = vis.getSpecification().findDescendantsOfType(AnimationSpecification.class).length > 0;
		refreshThread.setActive(streaming);
	}

	public void forceRebuild() {
		Log.fine("Using method: " + buildMethod + ", drawingState was: " + drawingState);
		try {
			// IMMEDIATE builds on this thread; LAZY only clears the image so that the next
			// getImage builds it; THREAD hands the work to the background worker.
			if (buildMethod == ComponentBuildMethod.IMMEDIATE) {
				drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
				built = null;
				buildNow();
				component.repaint();
			} else if (buildMethod == ComponentBuildMethod.LAZY) {
				drawingState = ComponentDrawingState.IMAGE_NEEDS_UPDATING;
				built = null;
				component.repaint();
			} else if (buildMethod == ComponentBuildMethod.THREAD) {
				scheduleBuild();
			}
		} catch (VisualizationException e) {
			component.handleThrowable(e);
		}
	}

	/**
	 * Stops the build in progress, if any; the image is then not buildable until the next
	 * rebuild is asked for.
	 */
	public void cancel() {
		Progress progress = vis == null ? null : vis.getProgress();
		if (progress instanceof BuildProgress) {
			((BuildProgress) progress).setKill(true);
		}
	}

	/**
	 * Whether no build is scheduled or running.
	 */
	public boolean isIdle() {
		synchronized (workerLock) {
			return worker == null;
		}
	}

	/**
	 * Shows the given image in place of the built one, keeping the hit items, until the next build
	 * replaces it.
	 */
	public void updateImage(BufferedImage image) {
		built = new BuildResults(image, built == null ? null : built.items);
	}

	public void setImageNotBuildable() {
		drawingState = ComponentDrawingState.IMAGE_NOT_BUILDABLE;
		built = null;
	}

	public void aboutToMakeSpecificationChange() {
		ignoreErrorsWhileBuilding = true;
	}
}
