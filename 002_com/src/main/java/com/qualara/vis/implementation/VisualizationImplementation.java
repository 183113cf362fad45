/*
 * Turns a visualization specification into a built graphic and renders it as an image, an
 * HTML-style image map, a printed page or an interactive component, while keeping the component's
 * interaction controllers in step with the specification. Building is lazy: setters and listener
 * callbacks only raise the specificationChanged and sizeChanged flags, and construct, under the
 * shared lock, rebuilds sources, data and the graphic only when a flag is set or a refreshable
 * source reports new data. Every rendering path goes through runProcessor and run, which construct
 * first and then walk the graphic with a ProcessorVisitor that feeds a GraphicsProcessor. The
 * controller methods work on the component and event mediator that makeComponent creates;
 * controllers come from user additions and from the specification's interaction specifications.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Credentials;
import com.qualara.vis.CustomOutputManager;
import com.qualara.vis.Progress;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.engine.ProcessorVisitor;
import com.qualara.vis.engine.builder.Builder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.parser.ChartItem;
import com.qualara.vis.engine.converter.parser.ChartParser;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.implementation.swingControllers.LayerController;
import com.qualara.vis.implementation.swingControllers.SwingController;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.data.source.Refreshable;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.ImagemapProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.SpecificationListener;
import com.qualara.vis.specification.VisualizationInterruptedException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.DragElementSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.Interactive3dRotationSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.interaction.PanAndZoomSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.interaction.SelectionModeType;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.interaction.TableScrollSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Acts as the public visualization, listens to its own specification so edits mark the build
 * stale, and prints itself as a single page.
 */
public class VisualizationImplementation implements Visualization,
		SpecificationListener, Printable {
	/**
	 * Quality-first rendering hints used as the base map in makeCombinedHints; a user hint with
	 * the same key replaces the default entry.
	 */
	private static final Map DEFAULT_HINTS = new HashMap();
	static {
		DEFAULT_HINTS.put(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		DEFAULT_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
				RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		DEFAULT_HINTS.put(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		DEFAULT_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		DEFAULT_HINTS.put(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		DEFAULT_HINTS.put(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		DEFAULT_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	}

	/**
	 * Created once by makeComponent and cleared by detachComponent; while it is null,
	 * notifyComponent does nothing.
	 */
	protected VisualizationComponentImpl component;
	/**
	 * Routes component events to controllers; created together with the component, and
	 * setControllersFromSpecification does nothing while it is null.
	 */
	protected EventMediator mediator;

	/**
	 * Maps a clone of each interaction specification to the controller built for it; getExisting
	 * matches these keys by equivalent rather than equals, so a controller can be reused after the
	 * specification is edited.
	 */
	private final HashMap specifiedControllers = new HashMap();
	/**
	 * Controllers added by the caller; rebuildControllers removes and re-adds them, so they
	 * survive controller rebuilds, and killControllers leaves them in this list.
	 */
	private final Collection userControllers = new LinkedList();
	/**
	 * Serializes building, source changes and pool reads; it is a different monitor from this
	 * object, which makeComponent and makeImageMap synchronize on.
	 */
	private final Object lock = new Object();
	/**
	 * Owns the pool of built sources, columns and variables, the user-set output size and the
	 * built size; construct drives it.
	 */
	private final Builder builder = new Builder();

	/**
	 * Caller-supplied sources keyed by ID and handed to buildSources on each source rebuild;
	 * adding a source with an existing ID replaces the earlier one.
	 */
	private final Map<String,Source> userSources = new HashMap<String,Source>();
	private VisualizationSpecification specification;
	/**
	 * User rendering hints layered over DEFAULT_HINTS; makeCombinedHints accepts null here.
	 */
	private Map hints = new HashMap();
	/**
	 * Root of the last successful build; null after a cache clear or a failed build until
	 * construct runs again.
	 */
	private Graphic graphic;
	/**
	 * Passed unchanged to buildGraphic; null when no limit has been set.
	 */
	private Integer cellLimit = null;
	private ControllerNotification controllerNotification;
	/**
	 * Forces the next construct to rebuild sources as well as data and graphic; cleared only when
	 * a build succeeds.
	 */
	private boolean specificationChanged = false;
	/**
	 * Forces a data and graphic rebuild without rebuilding sources; cleared together with
	 * specificationChanged.
	 */
	private boolean sizeChanged = false;
	/**
	 * Active state given to a new controller whose specification leaves isActive null; changed by
	 * setSpecifiedControllerStatus.
	 */
	private boolean newControllerStatus = true;
	private CustomOutputManagerImpl customOutputManager;
	/**
	 * If the last run produced references, this is set to those references. 
	 * Otherwise this is null.
	 */
	private Set references = null;
	private Credentials credentials;
	private Progress progress;

	public VisualizationImplementation(VisualizationSpecification spec) {
		// A null specification is replaced with an empty one, to be set later.
		setSpecificationInternal(spec);
	}

	public static VisualizationImplementation makeVisualization(VisualizationSpecification spec) {
		return new VisualizationImplementation(spec);
	}

	/**
	 * Without a user-set size this may run a full build, because the size comes from the built
	 * graphic.
	 */
	public int getOutputHeight() throws VisualizationException {
		return getSize().height;
	}

	public int getOutputWidth() throws VisualizationException {
		return getSize().width;
	}

	/**
	 * The builder measures text with its own font render context, so the given one does not
	 * change the size.
	 */
	public int getOutputHeight(FontRenderContext frc) throws VisualizationException {
		return getOutputHeight();
	}

	public int getOutputWidth(FontRenderContext frc) throws VisualizationException {
		return getOutputWidth();
	}

	/**
	 * Rebuilding hands the new notification to every specified controller, since
	 * addSpecifiedController sets it on both new and reused controllers.
	 */
	public void setControllerNotification(ControllerNotification notification) {
		controllerNotification = notification;
		rebuildControllers();
	}

	/**
	 * Reads the pool without building, so it lists the sources of the last build; the count and
	 * the iteration run under the lock so the array is filled exactly.
	 */
	public Source[] getSources() {
		synchronized (lock) {
			Pool pool = builder.getPool();
			Source result[] = new Source[pool.getCount(Pool.GENERAL,
					Source.class)];
			Iterator it = pool.classIterator(Pool.GENERAL, Source.class);
			int n = 0;
			while (it.hasNext()) {
				result[n++] = (Source) it.next();
			}
			return result;
		}
	}

	public VisualizationSpecification getSpecification() {
		return specification;
	}

	/**
	 * Order matters: the new specification is installed first, controllers are then rebuilt from
	 * it, and only then is the component told it was replaced.
	 */
	public void setSpecification(VisualizationSpecification spec) {
		setSpecificationInternal(spec);
		rebuildControllers();
		notifyComponent(true);
	}

	/**
	 * The manager is cached until a build or cache clear sets it to null; each call resets the
	 * page format on that shared instance.
	 */
	public CustomOutputManager getCustomOutputManager(PageFormat pageFormat) {
		if (customOutputManager == null)
			customOutputManager = new CustomOutputManagerImpl(this);
		customOutputManager.setPageFormat(pageFormat);
		return customOutputManager;
	}

	/**
	 * User controllers are removed before being added back so each is registered once with the
	 * mediator and overlay; the specified controllers are then synchronized separately.
	 */
	private void rebuildControllers() {
		Iterator iterator = userControllers.iterator();
		while (iterator.hasNext()) {
			Controller controller = (Controller) iterator.next();
			mediator.removeController(controller);
			component.getOverlay().removePaneDrawer(controller);
		}
		addUserControllers();
		setControllersFromSpecification();
	}

	private void addUserControllers() {
		Iterator iterator = userControllers.iterator();
		while (iterator.hasNext()) {
			Controller controller = (Controller) iterator.next();
			mediator.addController(controller);
			component.getOverlay().addPaneDrawer(controller);
		}
	}

	/**
	 * Marking the specification changed means the next construct also rebuilds the sources, not
	 * only the graphic.
	 */
	public void setCellLimit(Integer cellLimit) {
		Log.info("VisualizationImplementation", "setCellLimit", "cellLimit="
				+ cellLimit);
		this.cellLimit = cellLimit;
		specificationChanged = true;
		notifyComponent(false);
	}

	/**
	 * The string is parsed to chart items, converted to a specification and installed through
	 * setSpecification; the lock is reentrant, so the inner method can take it again.
	 */
	public void setChartXML(String chartXML) throws VisualizationException {
		synchronized (lock) {
			setChartXML(new StringReader(chartXML));
		}
	}

	public void setRenderingHints(Map hints) {
		this.hints = hints;
		notifyComponent(false);
	}

	/**
	 * The component is not refreshed here; the source takes effect on the next construct.
	 */
	public void addUserSource(Source source) {
		synchronized (lock) {
			Log.info("VisualizationImplementation", "use", "using "
					+ source.getID() + "=" + source);
			userSources.put(source.getID(), source);
			specificationChanged = true;
		}
	}

	/**
	 * Builds if needed; a failed build gives null, the same answer as an unknown ID.
	 */
	public Source getSource(String id) {
		try {
			construct();
			return (Source) builder.getPool().get(Pool.GENERAL, id);
		} catch (VisualizationException e) {
			return null;
		}
	}

	public VisualizationComponent makeComponent()
			throws VisualizationException {
		return makeComponent(ComponentBuildMethod.LAZY);
	}

	/**
	 * Only one component per visualization; hints are merged before the mediator is created, and
	 * specified controllers can only be attached once the mediator exists.
	 */
	public synchronized VisualizationComponent makeComponent(
			ComponentBuildMethod buildMethod) throws VisualizationException {
		if (component != null) {
			throw new IllegalStateException(
					"Each visualization may only have a single component");
		}
		component = new VisualizationComponentImpl(this, buildMethod);
		component.setRendererHints(makeCombinedHints());
		mediator = new EventMediator(component);
		setControllersFromSpecification();
		return component;
	}

	public BufferedImage makeImage() throws VisualizationException {
		return makeImage(Color.WHITE, BufferedImage.TYPE_3BYTE_BGR);
	}

	/**
	 * Width and height are raised to at least 1 because BufferedImage rejects zero sizes; a null
	 * background leaves the image's initial zero-valued pixels, which are black for the default
	 * opaque type.
	 */
	public BufferedImage makeImage(Color background, int type)
			throws VisualizationException {
		int outputWidth = Math.max(getOutputWidth(),1);
		int outputHeight = Math.max(getOutputHeight(),1);
		BufferedImage image = new BufferedImage(outputWidth, outputHeight,type);
		Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHints(makeCombinedHints());
		if (background != null) {
			graphics.setColor(background);
			graphics.fillRect(0, 0, outputWidth, outputHeight);
		}
		ResultsProcessor processor = new Graphics2DProcessor(graphics);
		runProcessor(processor);

		return image;
	}

	/**
	 * The processor writes image map markup into a string buffer; exceptions other than
	 * VisualizationException are wrapped as internal errors.
	 */
	public synchronized String makeImageMap(String mapName)
			throws VisualizationException {
		try {
			StringWriter writer = new StringWriter();
			ResultsProcessor processor = new ImagemapProcessor(
					new PrintWriter(writer), mapName);
			runProcessor(processor);
			writer.close();
			return writer.getBuffer().toString();
		} catch (VisualizationException e) {
			throw e;
		} catch (Exception e) {
			throw VisualizationInternalException.create(e);
		}
	}

	/**
	 * Prints everything on page 0 scaled to fit while keeping the aspect ratio; for example an
	 * imageable area of 500 by 700 and an output of 1000 by 500 give scales 0.5 and 1.4, so 0.5 is
	 * used.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex == 0) {
			try {
				Graphics2D g2d = (Graphics2D) g;
				int visHeight = getOutputHeight();
				int visWidth = getOutputWidth();
				double scX = pf.getImageableWidth() * 1.0 / visWidth;
				double scY = pf.getImageableHeight() * 1.0 / visHeight;
				double sc = Math.min(scX, scY);
				// Moves the origin to the centre of the imageable area, scales, then shifts back
				// by half the output size so the output's centre lands on the page centre.
				g2d.translate(pf.getImageableX()
						+ pf.getImageableWidth() / 2.0, pf.getImageableY()
						+ pf.getImageableHeight() / 2.0);
				g2d.scale(sc, sc);
				g2d.translate(-visWidth / 2, -visHeight / 2);
				runProcessor(new Graphics2DProcessor(g2d));
			} catch (VisualizationException e) {
				// This override declares no checked exceptions, so a build or render failure is
				// rethrown unchecked.
				throw new VisualizationRuntimeException(e);
			}
			return PAGE_EXISTS;
		} else
			return NO_SUCH_PAGE;
	}

	/**
	 * VisualizationInterruptedException is unchecked, as reportProgress throws it without a throws
	 * clause; it and VisualizationException pass through unchanged while anything else is wrapped
	 * as an internal error.
	 */
	public void runProcessor(ResultsProcessor processor)
			throws VisualizationException {
		try {
			run(processor);
		} catch (VisualizationException e) {
			throw e;
		} catch (VisualizationInterruptedException e) {
			throw e;
		} catch (Exception e) {
			throw VisualizationInternalException.create(e);
		}
	}

	public void setOutputSize(int width, int height) {
		Dimension userSize = builder.getUserSize();
		// A negative width or height is ignored unless a user size is set, in which case it clears
		// that size below, as any 0 does; the size then comes from the built graphic. The
		// component builder asks for the preferred size with -1, -1.
		if ((width < 0 || height < 0) && userSize == null)
			return;
		// Setting the current user size again returns early so no rebuild is triggered; for
		// example 400 by 300 followed by 400 by 300 changes nothing.
		if (userSize != null && userSize.width == width
				&& userSize.height == height)
			return;
		if (width > 0 && height > 0)
			builder.setUserSize(new Dimension(width, height));
		else
			builder.setUserSize(null);
		// A new or cleared size forces construct to rebuild data and graphic, though not the
		// sources.
		sizeChanged = true;
		if (component != null)
			component.sizeChanged();
	}

	public void setRenderingHint(RenderingHints.Key key, Object value) {
		hints.put(key, value);
		notifyComponent(false);
	}

	/**
	 * Marks the graphic for a rebuild. The builder has no partial rebuild, so every severity
	 * rebuilds it in full; a change to everything also drops the controllers.
	 */
	public void specChanged(SpecificationChangeSeverity severity) {
		synchronized (lock) {
			if (severity == SpecificationChangeSeverity.allChanged) {
				killControllers();
				clearCachedInfo();
			}
			specificationChanged = true;
		}
	}

	/**
	 * Any command containing "interact", in any case, rebuilds the controllers; the flag is set
	 * without the lock, and the event is then passed to the component.
	 */
	public void specificationChanged(SpecificationChangeEvent event) {
		specificationChanged = true;
		if (event.getCommand() != null
				&& event.getCommand().toLowerCase(Locale.US).indexOf("interact") >= 0)
			rebuildControllers();
		if (component != null)
			component.specificationChanged(event);
	}

	/**
	 * A null controller is ignored, which covers the brush and popup slots when no such
	 * specification exists; an explicit isActive on the specification wins, otherwise
	 * newControllerStatus is used.
	 */
	private void addSpecifiedController(AbstractSpecification spec,
			Controller controller) {
		if (controller == null)
			return;
		synchronized (specifiedControllers) {
			// Keyed by a clone so later getExisting calls compare against the specification as it
			// was when the controller was added.
			specifiedControllers.put(spec.clone(), controller);
		}
		mediator.addController(controller);
		component.getOverlay().addPaneDrawer(controller);

		if (spec instanceof InteractionSpecification) {
			InteractionSpecification interactive = (InteractionSpecification) spec;
			if (interactive.isActive() != null)
				controller.setActive(interactive.isActive().booleanValue());
			else
				controller.setActive(this.newControllerStatus);
		} else {
			controller.setActive(this.newControllerStatus);
		}
		controller.setControllerNotification(controllerNotification);
	}

	/**
	 * Drops the built graphic and the cached output manager but leaves the change flags, so
	 * callers decide whether a rebuild is needed.
	 */
	private void clearCachedInfo() {
		synchronized (lock) {
			graphic = null;
			customOutputManager = null;
			builder.clearCachedInfo();
		}
	}

	public void construct() throws VisualizationException {
		synchronized (lock) {
			Log
					.fine("VisualizationImplementation", "construct",
							"checking if build required");
			if (specification == null)
				throw new MissingSpecificationException();
			try {
				// Sources are rebuilt only for a specification change; references from the last
				// run are dropped at the same time.
				if (specificationChanged) {
					reportProgress(Progress.ProgressType.ReadingData, 0.1);
					references = null;
					builder.specificationChanged(specification);
					Log.fine("VisualizationImplementation", "construct",
							"building sources");
					builder.buildSources(userSources, specification, getCredentials());
					Log.fine("VisualizationImplementation", "construct",
							"sources built");
				}
				Log.fine("VisualizationImplementation", "construct",
						"refreshing data");
				// Refreshable sources are polled on every call, so new data can trigger a rebuild
				// even when nothing else changed.
				boolean dataChanged = refreshData();
				if (specificationChanged || dataChanged || sizeChanged) {
					clearCachedInfo();

					Log
							.fine("VisualizationImplementation", "construct",
									"building data");
					// Progress fractions here run 0.1, 0.3 and 0.5; run continues with 0.7 and 1,
					// and an abort at any report unwinds through the catch blocks below.
					reportProgress(Progress.ProgressType.ProcessingData, 0.3);
					builder.buildData(specification);
					reportProgress(Progress.ProgressType.Building, 0.5);
					Log
							.fine("VisualizationImplementation", "construct",
									"about to build");
					graphic = builder.buildGraphic(cellLimit, specification);
					customOutputManager = null;
					Log
							.fine("VisualizationImplementation", "construct",
									"build completed");
				}
				// Reached only when no exception occurs, so after a failure both flags stay set
				// and the next call tries the full build again.
				specificationChanged = false;
				sizeChanged = false;
			} catch (VisualizationInterruptedException e) {
				killControllers();
				throw e;
			} catch (VisualizationException e) {
				killControllers();
				throw e;
			} catch (OutOfMemoryError e) {
				graphic = null;
				customOutputManager = null;
				builder.clearCachedInfo();
				builder.specificationChanged(specification);
				killControllers();
				throw VisualizationInternalException.create(e);
			} catch (Throwable e) {
				killControllers();
				Log
						.severe("VisualizationImplementation", "construct",
								"Error in build: " + e.getMessage());
				throw VisualizationInternalException.create(e);
			}
		}
	}

	/**
	 * After a failed build, removes the user and specified controllers from the
	 * mediator and overlay and forgets all specified controllers.
	 */
	void killControllers() {
		// The user controllers stay in their list after removal, so rebuildControllers can add
		// them back; clearSubControls gets an empty set of components to keep.
		Iterator iterator = userControllers.iterator();
		while (iterator.hasNext()) {
			Controller controller = (Controller) iterator.next();
			mediator.removeController(controller);
			component.getOverlay().removePaneDrawer(controller);
			component.clearSubControls(Collections.EMPTY_SET);
		}
		synchronized (specifiedControllers) {
			iterator = specifiedControllers.values().iterator();
			while (iterator.hasNext()) {
				Controller controller = (Controller) iterator.next();
				mediator.removeController(controller);
				component.getOverlay().removePaneDrawer(controller);
			}
			specifiedControllers.clear();
		}
	}

	/**
	 * Scans the elements of the target's graph for one whose only statistic attaches to the
	 * target, comparing by identity; the last match wins and null means none. The target's parent
	 * must be a GraphSpecification or the cast fails.
	 */
	private ElementSpecification getIDOfElementAttachedTo(ElementSpecification target) {
		ElementSpecification[] eSpecs = ((GraphSpecification) target
				.getParent()).getElementSpecifications();
		ElementSpecification attachID = null;
		for (int j = 0; j < eSpecs.length; j++) {
			ElementSpecification eSpec = eSpecs[j];
			StatisticSpecification[] statistics = eSpec.getStatistics();
			if (statistics.length == 1
					&& statistics[0] instanceof AttachSpecification
					&& ((AttachSpecification) statistics[0]).getTarget() == target)
				attachID = eSpec;
		}
		return attachID;
	}

	/**
	 * A user size is returned as is without building; otherwise the built size is rounded up, so
	 * 200.3 by 99.0 becomes 201 by 99.
	 */
	private Dimension getSize() throws VisualizationException {
		synchronized (lock) {
			if (builder.getUserSize() != null)
				return builder.getUserSize();
			try {
				construct();
				Dimension2D size = builder.getSize();
				return new Dimension((int) Math.ceil(size.getWidth()),
						(int) Math.ceil(size.getHeight()));
			} catch (VisualizationException e) {
				throw e;
			} catch (Exception e) {
				throw VisualizationInternalException.create(e);
			}
		}
	}

	/**
	 * Defaults are copied first and user hints put over them; for example a user KEY_ANTIALIASING
	 * of VALUE_ANTIALIAS_OFF replaces the default on value.
	 */
	protected Map makeCombinedHints() {
		HashMap combinedHints = new HashMap(DEFAULT_HINTS);
		if (hints != null)
			combinedHints.putAll(hints);
		return combinedHints;
	}

	/**
	 * Rebuilds the specified controllers from the interaction specifications, reusing any old
	 * controller with an equivalent specification that allows reuse, then removes old controllers
	 * that were not kept.
	 */
	protected void setControllersFromSpecification() {
		if (mediator == null)
			return;

		// A snapshot of the old controllers, needed both to find reusable ones and to remove the
		// leftovers after the loop.
		HashMap currentlyShowing = new HashMap(specifiedControllers);
		specifiedControllers.clear();
		InteractionSpecification[] specs = specification
				.getInteractionSpecifications();
		BrushController brushController = null;
		PopupController popupController = null;
		AbstractSpecification brushSpec = null;
		AbstractSpecification popupSpec = null;

		for (int i = 0; i < specs.length; i++) {
			InteractionSpecification spec = specs[i];

			Controller existing;
			Boolean active = spec.isActive();

			existing = getExisting(currentlyShowing, spec);
			// A reused controller is removed before addSpecifiedController adds it back, so it is
			// never registered twice.
			if (existing != null && existing.canBeReused()) {
				mediator.removeController(existing);
				component.getOverlay().removePaneDrawer(existing);
				addSpecifiedController(spec, existing);
			} else if (spec instanceof BrushingSpecification) {
				SelectionModeType selectionMode = ((BrushingSpecification) spec)
						.getSelectionMode();
				if (brushController == null)
					brushController = new BrushController(component,
							selectionMode);
				else {
					if (brushController.getMode() == null)
						brushController.setMode(selectionMode);
				}
				if (active != null)
					brushController.setActive(active.booleanValue());
				brushSpec = spec;
			} else if (spec instanceof PopupSpecification) {
				// Each popup specification makes a new controller, but only the last one is
				// registered after the loop.
				popupController = new PopupController(component,
						(PopupSpecification) spec);
				if (active != null)
					popupController.setActive(active.booleanValue());
				popupSpec = spec;
			} else if (spec instanceof DragElementSpecification) {
				DragElementSpecification da = (DragElementSpecification) spec;
				ElementSpecification target = da.getTarget();
				ElementSpecification attach = getIDOfElementAttachedTo(target);
				Controller controller = new DragElementController(component, target, attach);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof DrillDownSpecification) {
				DrillDownSpecification da = (DrillDownSpecification) spec;
				Controller controller = new DrillDownController(component, da);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof PanAndZoomSpecification) {
				Controller panController = new PanAndZoomController(component);
				if (active != null)
					panController.setActive(active.booleanValue());
				addSpecifiedController(spec, panController);
			} else if (spec instanceof TableScrollSpecification) {
				Controller scrollingController = new TableScrollController(
						component);
				if (active != null)
					scrollingController.setActive(active.booleanValue());
				addSpecifiedController(spec, scrollingController);
			} else if (spec instanceof LineGuideControllerSpecification) {
				LineGuideController controller = new LineGuideController(
						component, (LineGuideControllerSpecification) spec);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof RectangleGuideControllerSpecification) {
				RectangleGuideController controller = new RectangleGuideController(
						component,
						(RectangleGuideControllerSpecification) spec);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof AnimationSpecification) {
				AnimationSpecification animationSpecification = (AnimationSpecification) spec;
				AnimationController controller = new AnimationController(
						component, animationSpecification);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof Interactive3dRotationSpecification) {
				Interactive3dRotationController controller = new Interactive3dRotationController(
						component);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof LayerControllerSpecification) {
				LayerController controller = new LayerController(component,
						(LayerControllerSpecification) spec);
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof SwingControllerSpecification) {
				SwingController controller = new SwingController(component,
						(SwingControllerSpecification) spec, specification.getLocale());
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			} else if (spec instanceof FacetSortControllerSpecification) {
				TableSortController controller = new TableSortController(component,
						((FacetSortControllerSpecification) spec).getTarget());
				if (active != null)
					controller.setActive(active.booleanValue());
				addSpecifiedController(spec, controller);
			}

		}
		// Brush and popup controllers are registered once, after all specifications have been
		// seen.
		addSpecifiedController(brushSpec, brushController);
		addSpecifiedController(popupSpec, popupController);

		//Remove the controllers that are no longer specified
		Set validControllers = new HashSet();
		Set validComponents = new HashSet();
		Iterator iterator = specifiedControllers.values().iterator();
		while (iterator.hasNext()) {
			Controller controller = (Controller) iterator.next();
			validControllers.add(controller);
			JComponent c = controller.getComponent();
			if (c != null)
				validComponents.add(c);
		}
		iterator = currentlyShowing.values().iterator();
		while (iterator.hasNext()) {
			Controller controller = (Controller) iterator.next();
			if (!validControllers.contains(controller)) {
				mediator.removeController(controller);
				component.getOverlay().removePaneDrawer(controller);
			}
		}

		component.clearSubControls(validComponents);
	}

	/**
	 * Returns the first equivalent entry in the map's iteration order, which a HashMap does not
	 * define; any exception counts as no match, so a new controller is built.
	 */
	private Controller getExisting(HashMap previous,
			InteractionSpecification spec) {
		try {
			Iterator iterator = previous.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				AbstractSpecification entrySpec = (AbstractSpecification) entry
						.getKey();
				if (entrySpec.equivalent(spec))
					return (Controller) entry.getValue();
			}
		} catch (Exception e) {
			// Any exception should be equivalent to no match
		}
		return null;
	}

	/**
	 * The replaced event goes out before the refresh so the component sees the new specification
	 * when it repaints.
	 */
	private void notifyComponent(boolean specWasReplaced) {
		if (component == null)
			return;
		if (specWasReplaced)
			component.fireSpecificationReplaced();
		component.refresh();
	}

	/**
	 * The non-short-circuit |= makes every refreshable source refresh even after an earlier one
	 * has reported a change.
	 */
	private boolean refreshData() throws VisualizationException {
		synchronized (lock) {
			boolean changed = false;

			Pool pool = builder.getPool();

			Iterator iter = pool.classIterator(Pool.GENERAL, Refreshable.class);
			while (iter.hasNext()) {
				Refreshable source = (Refreshable) iter.next();
				changed |= source.refresh();
			}
			return changed;
		}
	}

	/**
	 * The processor must be a GraphicsProcessor; any other type fails the cast and is wrapped as
	 * an internal error.
	 */
	private void run(ResultsProcessor processor) throws VisualizationException {
		synchronized (lock) {
			try {
				GraphicsProcessor g = (GraphicsProcessor) processor;
				Log.info("VisualizationImplementation", "run",
						"Starting run with processor " + processor);
				reportProgress(Progress.ProgressType.ReadingData, 0);
				Utilities
						.checkInterrupted(
								"Engine.run (constructing)", Utilities.MAJOR);
				construct();
				// Called after construct, so getSize finds the graphic already built and does not
				// build again.
				Dimension size = getSize();
				Rectangle2D.Float bounds = new Rectangle2D.Float(0, 0, size.width, size.height);
				g.start(size);
				g.setSpecification(specification);				
				// References from the previous run are handed to the processor; afterwards a set
				// left by the processor replaces them, and if none is left the old set is kept.
				if (references != null)
					g.getParameters().put("references", references);				
				Visitor visitor = new ProcessorVisitor(g, bounds);
				Log.fine("VisualizationImplementation", "run",
						"Visiting for run");
				Utilities.checkInterrupted(
								"Engine.run (accepting processor)",
								Utilities.MAJOR);
				reportProgress(Progress.ProgressType.GettingResults, 0.7);
				graphic.accept(visitor);
				g.finish();
				reportProgress(Progress.ProgressType.GettingResults, 1);
				Set refs = (Set)g.getParameters().get("references");
				if (refs != null)
					references = refs;
				
				Log.info("VisualizationImplementation", "run", "Finished");
			} catch (VisualizationException e) {
				throw e;
			} catch (VisualizationInterruptedException e) {
				throw e;
			} catch (OutOfMemoryError e) {
				// As in construct, out of memory resets the builder so the next build starts
				// fresh.
				graphic = null;
				customOutputManager = null;
				builder.clearCachedInfo();
				builder.specificationChanged(specification);
				throw VisualizationInternalException.create(e);
			} catch (Throwable e) {
				throw VisualizationInternalException.create(e);
			}
		}
	}

	/**
	 * Tells the progress, when one is set, how far the work has got, and stops the work when the
	 * progress asks to abort.
	 */
	private void reportProgress(Progress.ProgressType type, double fraction) {
		if (progress == null)
			return;
		progress.report(type, fraction);
		if (progress.abort())
			throw new VisualizationInterruptedException("Stopped by the progress at " + type);
	}

	private void setChartXML(Reader chartXMLReader)
			throws VisualizationException {
		synchronized (lock) {
			Log.fine("VisualizationImplementation", "setChartXML",
					"Converting xml");
			ChartItem root = ChartParser.parse(chartXMLReader);
			VisualizationSpecification spec = Converter
					.makeSpecification(root);
			setSpecification(spec);
			Log.fine("VisualizationImplementation", "setChartXML",
					"Finished Converting xml");
		}
	}

	/**
	 * Swaps the listener to the new specification, checks it, and marks sources, data, graphic and
	 * size stale.
	 */
	private void setSpecificationInternal(VisualizationSpecification spec) {
		if (spec == null)
			spec = new VisualizationSpecification();
		synchronized (lock) {
			// Installing the same instance again keeps a single listener registration but still
			// forces a full rebuild.
			if (specification != spec) {
				if (specification != null)
					specification.removeListener(this);
				specification = spec;
				if (specification != null)
					spec.addListener(this);
			}
			specification.checkReferentialIntegrity();
			specificationChanged = true;
			graphic = null;
			customOutputManager = null;
			builder.specificationChanged(spec);
			sizeChanged = true;
		}
	}

	/**
	 * Returns a copy so callers can iterate without holding the map's monitor.
	 */
	public Collection getSpecifedControllers() {
		synchronized (specifiedControllers) {
			return new HashSet(specifiedControllers.values());
		}
	}

	/**
	 * Columns live in the pool's column section after a build; an unknown ID gives null.
	 */
	public String[] getColumnAsString(String id)
			throws VisualizationException {
		construct();
		Column column = (Column) builder.getPool().get(Pool.COLUMN, id);
		return column == null ? null : column.getValuesAsStrings();
	}

	public double[] getColumnAsDouble(String id)
			throws VisualizationException {
		construct();
		Column column = (Column) builder.getPool().get(Pool.COLUMN, id);
		return column == null ? null : column.getValues();
	}

	/**
	 * Returns the categories of a categorical variable, or null when the variable is unknown or
	 * not categorical.
	 */
	public List<String> getColumnDomainAsCategories(String id)
			throws VisualizationException {
		construct();
		// Variables are looked up in the general section; an ID naming a non-variable object fails
		// the cast.
		Variable variable = (Variable) builder.getPool().get(Pool.GENERAL, id);
		if (variable == null || !variable.isCategorical())
			return null;
		Domain domain = variable.getDomain(builder.getPool());
		return domain == null ? null : domain.getCategories();
	}

	/**
	 * The name is matched against the fully qualified class name; with several matches the one
	 * returned depends on map order.
	 */
	public Controller getSpecifiedController(String name) {
		synchronized (specifiedControllers) {
			Iterator iterator = specifiedControllers.values().iterator();
			while (iterator.hasNext()) {
				Controller controller = (Controller) iterator.next();
				if (controller.getClass().getName().equals(name))
					return controller;
			}
		}
		return null;
	}

	/**
	 * Rebuilding registers the new controller with the mediator and overlay along with the others.
	 */
	public void addUserController(Controller controller) {
		userControllers.add(controller);
		rebuildControllers();
	}

	/**
	 * Returns the live list, so changes made through it bypass the controller rebuild.
	 */
	public Collection<Controller> getUserControllers() {
		return userControllers;
	}

	public void removeUserController(Controller controller) {
		userControllers.remove(controller);
		if (mediator != null)
			mediator.removeController(controller);
		component.getOverlay().removePaneDrawer(controller);
		rebuildControllers();
	}

	/**
	 * Clears the specification too, so a later construct throws MissingSpecificationException;
	 * dispose removes the listener before calling this.
	 */
	public void detachComponent() {
		userControllers.clear();
		synchronized (specifiedControllers) {
			specifiedControllers.clear();
		}
		mediator.detachComponent();
		mediator = null;
		component = null;
		graphic = null;
		customOutputManager = null;
		specification = null;
	}

	/**
	 * Enable/disable specified interaction controllers.
	 * 
	 * @param enabled
	 */
	public void setSpecifiedControllerStatus(boolean enabled) {
		synchronized (specifiedControllers) {
			Iterator it = specifiedControllers.values().iterator();
			while (it.hasNext()) {
				Controller controller = (Controller) it.next();
				controller.setActive(enabled);
			}
		}
		InteractionSpecification[] specs = specification.findDescendantsOfType(InteractionSpecification.class);
		synchronized (specs) {
			for (InteractionSpecification controller : specs) {
				controller.setActive(enabled);
			}
		}
		newControllerStatus = enabled;
	}
	
	/**
	 * Sets the active state of every specified controller again: a controller whose
	 * specification says inactive stays inactive, and the others follow the controller
	 * notification, when there is one.
	 */
	public void updateSpecifiedControllerStatus() {
		synchronized (specifiedControllers) {
			Iterator it = specifiedControllers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Controller controller = (Controller) entry.getValue();
				Object spec = entry.getKey();
				// Boolean.FALSE.equals treats a null isActive as not explicitly inactive.
				if (spec instanceof InteractionSpecification
						&& Boolean.FALSE.equals(((InteractionSpecification) spec).isActive()))
					controller.setActive(false);
				else if (controllerNotification != null)
					controller.setActive(controllerNotification.shouldBeActive(controller));
			}
		}
	}

	public Map<String,Source> getUserSources() {
		return userSources;
	}

	/**
	 * Never returns null: an empty set of credentials is made on first use.
	 */
	public Credentials getCredentials() {
		if (credentials == null)
			credentials = new CredentialsImpl();
		return credentials;
	}

	/**
	 * Setting null makes getCredentials create fresh empty credentials on the next call.
	 */
	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}

	public Progress getProgress() {
		return progress;
	}

	/**
	 * A null progress turns off both reporting and aborting.
	 */
	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	/**
	 * Forgets the credentials and the user sources.
	 */
	public void reset() {
		credentials = null;
		synchronized (lock) {
			// Marking the specification changed makes the next construct rebuild the sources
			// without the cleared user sources.
			userSources.clear();
			specificationChanged = true;
		}
	}

	/**
	 * Releases the component, the controllers and the built graphic. The visualization cannot be
	 * used afterwards.
	 */
	public void dispose() {
		// The listener is removed first so no specification callback reaches the object while it
		// is torn down; detachComponent runs only if a mediator exists.
		if (specification != null)
			specification.removeListener(this);
		if (component != null)
			component.destroy();
		if (mediator != null)
			detachComponent();
		userControllers.clear();
		specification = null;
		graphic = null;
		customOutputManager = null;
	}
	/**
	 * Builds if needed and returns the root graphic of that build.
	 */
	public Graphic getTopGraphic() throws VisualizationException {
		construct();
		return graphic;
	}

	/**
	 * Returns the pool as it stands, without building first.
	 */
	public Pool getPool() {
		return builder.getPool();
	}
}
