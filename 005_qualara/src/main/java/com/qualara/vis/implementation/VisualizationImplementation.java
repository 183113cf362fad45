/*
 * Builds and caches a chart Graphic from a VisualizationSpecification, then renders it through
 * result processors into images, image maps, printed pages or one Swing component. construct() is
 * the central step. It rebuilds sources when the pending change severity needs a data pass, and it
 * refreshes Refreshable sources. It rebuilds data and graphic only when data changed, the size or
 * font render context changed, or nothing is cached; a coordinates-only change just recomputes
 * coordinates on the cached tree. The pending state lives in specificationChange, sizeChanged and
 * graphic: setters mark it dirty and a successful construct clears it. Interaction controllers are
 * made from the specification only after makeComponent has created the component and the
 * EventMediator.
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
import com.qualara.vis.engine.builder.PositionBuilder;
import com.qualara.vis.engine.converter.Converter;
import com.qualara.vis.engine.converter.parser.ChartParser;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.VisualizationDisposedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.implementation.swingControllers.LayerController;
import com.qualara.vis.implementation.swingControllers.SwingController;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.data.source.Refreshable;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.geometry.CoordinateSystemDependentGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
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
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.DragElementSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.interaction.LineGuideControllerSpecification;
import com.qualara.vis.specification.interaction.LinkModeType;
import com.qualara.vis.specification.interaction.PivotControllerSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.interaction.RectangleGuideControllerSpecification;
import com.qualara.vis.specification.interaction.SelectionModeType;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.RenderingHints.Key;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Default implementation for the Visualization interface.
 */
public class VisualizationImplementation implements Visualization, SpecificationListener, Printable
{
    /**
     * The single component made by makeComponent; null before that and after dispose. The
     * controller wiring methods dereference it, so they only do their work once makeComponent has
     * run.
     */
    protected VisualizationComponentImpl component;
    protected EventMediator mediator; // keeps a reference to mediator so it isn't GC'ed

    /**
     * Controllers built from the specification's interaction specs, keyed by a clone of the spec
     * that produced each one. setControllersFromSpecification matches new specs against these keys
     * with equivalent() to decide what to reuse, and killControllers empties the map.
     */
    private final HashMap<InteractionSpecification, Controller> specifiedControllers = new HashMap<InteractionSpecification, Controller>();
    /**
     * Controllers added in code rather than from the specification; makeComponent puts a 3D
     * rotation and an animation controller here. killControllers leaves this list alone, so these
     * outlive specification changes.
     */
    private final Collection<Controller> userControllers = new LinkedList<Controller>();
    /**
     * Holds the pool of built objects (sources, columns, references, font render context), the
     * user-set size and the measured size; every build goes through it.
     */
    private final Builder builder = new Builder();
    /**
     * Caller-supplied sources keyed by their ID, handed to builder.buildSources on each data pass;
     * adding a second source with the same ID replaces the first.
     */
    private final Map<String, Source> userSources = new HashMap<String, Source>();
    private VisualizationSpecification specification;
    /**
     * Starting point for makeCombinedHints; any key the caller sets in hints overrides the default
     * for that key.
     */
    private static final Map<Key, Object> DEFAULT_HINTS = new HashMap<Key, Object>();
    /**
     * Caller hints; setRenderingHints stores the caller's own map object, and setRenderingHint
     * then writes into that same map.
     */
    private Map<Key, Object> hints = new HashMap<Key, Object>();
    /**
     * Cached result of the last successful build; null tells construct it must rebuild.
     */
    private Graphic graphic;
    /**
     * Handed to builder.buildGraphic on every rebuild; null means no limit is passed.
     */
    private Integer cellLimit = null;
    /**
     * Policy consulted by setActiveOnController for specs that are not explicitly inactive; when
     * null, such controllers are simply enabled.
     */
    private ControllerNotification controllerNotification;
    /**
     * Severity pending since the last successful construct, or null if nothing is pending; it
     * decides whether construct rebuilds sources, the graphic, or only coordinates.
     */
    private SpecificationChangeSeverity specificationChange = null;
    /**
     * Forces construct to rebuild the graphic even without new data; set by size or font context
     * changes and cleared at the end of a successful construct.
     */
    private boolean sizeChanged = false;
    /**
     * Reference strings gathered from the pool after each graphic build and handed to graphics
     * processors under the "references" parameter; reset to null on each data pass so they
     * accumulate only until then.
     */
    private Set<String> references = null; // urls to external resources
    /**
     * Created lazily by getCredentials and passed to buildSources.
     */
    private Credentials credentials;
    /**
     * A do-nothing default so construct and run can report progress without null checks.
     */
    private Progress progress = new NullProgress();
    private boolean disposed;
    /**
     * Managers handed out by getCustomOutputManager; dispose disposes each of them.
     */
    private final List<CustomOutputManager> disposables = new ArrayList<CustomOutputManager>();

    static {
        // Defaults favour quality over speed, with fractional font metrics off.
        DEFAULT_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        DEFAULT_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        DEFAULT_HINTS.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        DEFAULT_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        DEFAULT_HINTS.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        DEFAULT_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        DEFAULT_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /**
     * Stores the specification (an empty one if null), registers as its listener and marks
     * everything dirty; no component exists yet, so the controller rebuild this triggers does
     * nothing until makeComponent.
     */
    public VisualizationImplementation(VisualizationSpecification specification)
    {
        setSpecificationInternal(specification);
    }

    public int getOutputHeight() throws VisualizationException
    {
        // Identity transform, anti-aliased text and integer metrics: the same default that
        // runProcessor uses for non-graphics processors, so measuring here does not mark the size
        // changed for such a run.
        return getOutputHeight(new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false));
    }

    public int getOutputWidth() throws VisualizationException
    {
        return getOutputWidth(new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false));
    }

    public int getOutputWidth(FontRenderContext frc) throws VisualizationException
    {
        // getSize returns the user size if one is set, otherwise builds the chart to measure it.
        return getSize(frc).width;
    }

    public int getOutputHeight(FontRenderContext frc) throws VisualizationException
    {
        return getSize(frc).height;
    }

    public void setControllerNotification(ControllerNotification notification)
    {
        this.controllerNotification = notification;
        // Re-applies the new policy to the existing controllers straight away instead of waiting
        // for the next specification change.
        rebuildControllers();
    }

    public Source[] getSources()
    {
        Pool pool = builder.getPool();
        // The array is sized from the pool's count and filled by the iterator over the same pool
        // and class, so both must agree; the pool reflects the last build only, so this can be
        // empty before construct.
        Source[] sources = new Source[pool.getCount(Pool.GENERAL, Source.class)];

        Iterator i = pool.classIterator(Pool.GENERAL, Source.class);
        int index = 0;

        while (i.hasNext())
            sources[index++] = (Source) i.next();

        return sources;
    }

    public VisualizationSpecification getSpecification()
    {
        return specification;
    }

    public void setSpecification(VisualizationSpecification specification)
    {
        setSpecificationInternal(specification);
        // Unlike the constructor, this also refreshes an existing component and fires its
        // specification-replaced event.
        notifyComponent(true);
    }

    public CustomOutputManager getCustomOutputManager(PageFormat pageFormat) throws VisualizationException
    {
        CustomOutputManagerImpl manager = new CustomOutputManagerImpl(this, pageFormat);
        // Tracked so dispose can dispose the manager along with this visualization.
        disposables.add(manager);
        return manager;
    }

    private void rebuildControllers()
    {
        // Order matters: user controllers are registered, then spec controllers are rebuilt, and
        // only then is the activation rule applied to the resulting set.
        ensureUserControllersAdded();
        setControllersFromSpecification();
        updateSpecifiedControllerStatus();
    }

    // controllers can be notified that they shouldn't be active (or that they can be active again), but with
    // programmatically created controllers, if notified that they can be active again, they need to get the command
    // so we just call this any time something is notified of a change to the controller notification policy
    // we will check against the theoretical state (i.e. it was set false but by policy should be active)
    public void updateSpecifiedControllerStatus()
    {
        // For example, a spec whose isActive() is FALSE keeps its controller off even when the
        // notification policy would allow it.
        for (Entry<InteractionSpecification, Controller> entry : specifiedControllers.entrySet())
        {
            setActiveOnController(entry.getValue(), entry.getKey());
        }

        // Only the first AnimationController among the user controllers takes its state from its
        // own specification; the other user controllers are left as they are.
        for (Controller controller : userControllers)
            if (controller instanceof AnimationController)
            {
                setActiveOnController(controller, ((AnimationController) controller).getSpecification());
                break;
            }
    }

    private void setActiveOnController(Controller c, InteractionSpecification spec)
    {
        // Precedence: a null spec or an explicit FALSE disables; a null or TRUE isActive() falls
        // through to the policy, and with no policy the controller is enabled.
        if (spec == null || Boolean.FALSE.equals(spec.isActive())) // if the controller was inactive before, make sure it stays that way
            c.setActive(false);
        else if (controllerNotification != null)
            c.setActive(controllerNotification.shouldBeActive(c));
        else
            c.setActive(true);
    }

    private void ensureUserControllersAdded()
    {
        // Runs over the whole list each time, so earlier user controllers are passed to the
        // mediator and overlay again whenever one is added; it needs mediator and component to
        // exist.
        for (Controller c : userControllers)
        {
            mediator.addController(c);
            component.getOverlay().addPaneDrawer(c);
        }
    }

    public void setCellLimit(Integer limit)
    {
        // The limit is only read by buildGraphic, so it takes effect when construct next rebuilds
        // the graphic; the component is asked to refresh without a specification-replaced event.
        Log.info("cellLimit=" + limit);
        cellLimit = limit;
        notifyComponent(false);
    }

    public void setChartXML(String xml) throws VisualizationException
    {
        setChartXML(new StringReader(xml));
    }

    public void setRenderingHints(Map<Key, Object> hints)
    {
        this.hints = hints;
        notifyComponent(false);
    }

    public void addUserSource(Source source)
    {
        // Records allChanged as the pending severity but, unlike specChanged, does not drop
        // controllers or the cached graphic here; construct handles it later.
        Log.info("using " + source.getID() + '=' + source);
        userSources.put(source.getID(), source);
        specificationChange = SpecificationChangeSeverity.allChanged;
    }

    public Source getSource(String id)
    {
        // Builds first so the pool holds current sources; a failed build is swallowed and reported
        // as null, the same as an unknown ID.
        try
        {
            construct();
            return (Source) builder.getPool().get(Pool.GENERAL, id);
        }
        catch (VisualizationException e)
        {
            return null;
        }
    }

    public Source getSourceImmediately(String id)
    {
        // Reads the pool without building, so it may return null or a source from an older build.
        return (Source) builder.getPool().get(Pool.GENERAL, id);
    }

    public VisualizationComponent makeComponent() throws VisualizationException
    {
        return makeComponent(ComponentBuildMethod.LAZY);
    }

    public synchronized VisualizationComponent makeComponent(ComponentBuildMethod buildMethod)
            throws VisualizationException
    {
        // A second call throws IllegalStateException; dispose clears the field, but after dispose
        // the other methods reject further use.
        if (component != null)
            throw new IllegalStateException("Each visualization may only have a single component");

        component = new VisualizationComponentImpl(this, buildMethod);
        component.setRendererHints(makeCombinedHints());
        // The mediator must exist before any controller is added, since addUserController and
        // setControllersFromSpecification register controllers with it.
        mediator = new EventMediator(component);
        // Built-in controllers get the current notification policy before they are registered.
        setNotificationAndAddUserController(new Interactive3dRotationController(component));
        setNotificationAndAddUserController(new AnimationController(component));
        setControllersFromSpecification();
        return component;
    }

    private void setNotificationAndAddUserController(Controller controller)
    {
        controller.setControllerNotification(controllerNotification);
        addUserController(controller);
    }

    public BufferedImage makeImage() throws VisualizationException
    {
        return makeImage(Color.WHITE, BufferedImage.TYPE_3BYTE_BGR);
    }

    public BufferedImage makeImage(Color bgColor, int imageType) throws VisualizationException
    {
        // Clamped to at least 1 because BufferedImage rejects zero sizes; an empty chart measuring
        // 0 x 0 gives a 1 x 1 image.
        int width = Math.max(getOutputWidth(), 1);
        int height = Math.max(getOutputHeight(), 1);
        BufferedImage img = new BufferedImage(width, height, imageType);
        Graphics2D g = img.createGraphics();
        g.setRenderingHints(makeCombinedHints());

        // With a null background the pixels keep the image's initial all-zero value, which is
        // transparent for alpha types and black otherwise.
        if (bgColor != null)
        {
            g.setColor(bgColor);
            g.fillRect(0, 0, width, height);
        }

        // The size above was measured with the default context, but runProcessor switches the pool
        // to the processor's own context, which forces a rebuild if the two differ.
        runProcessor(new Graphics2DProcessor(g));
        return img;
    }

    public synchronized String makeImageMap(String urlFormat) throws VisualizationException
    {
        try {
            StringWriter writer = new StringWriter();
            // A VisualizationException passes through unchanged; any other failure, including one
            // from closing the writer, is wrapped as an internal exception.
            ImagemapProcessor processor = new ImagemapProcessor(new PrintWriter(writer), urlFormat);
            runProcessor(processor);
            writer.close();

            return writer.getBuffer().toString();
            
        } catch (VisualizationException e) {
            throw e;
        } catch (Exception e) {
            throw VisualizationInternalException.create(e);
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int page)
    {
        // Only page 0 exists; any other page index reports NO_SUCH_PAGE so printing stops after
        // one page.
        if (page == 0) // paint this page, which has the chart
        {
            try {
                Graphics2D g2d = (Graphics2D) g;
                int dh = getOutputHeight();
                int dw = getOutputWidth();

                // Fits the whole chart into the imageable area while keeping its aspect ratio: an
                // area of 468 x 648 and a chart of 600 x 400 give min(0.78, 1.62) = 0.78.
                double sf = Math.min(pageFormat.getImageableWidth() / dw, pageFormat.getImageableHeight() / dh);

                // Moves the origin to the centre of the imageable area, scales, then shifts back
                // by half the chart size so the scaled chart ends up centred on the page.
                g2d.translate(pageFormat.getImageableX() + pageFormat.getImageableWidth() / 2,
                        pageFormat.getImageableY() + pageFormat.getImageableHeight() / 2);
                g2d.scale(sf, sf);
                g2d.translate(-dw / 2, -dh / 2);
                runProcessor(new Graphics2DProcessor(g2d));

            } catch (VisualizationException e) {
                // This method declares no checked exception, so build failures are wrapped in the
                // unchecked VisualizationRuntimeException.
                throw new VisualizationRuntimeException(e);
            }

            return Printable.PAGE_EXISTS;
        }

        return Printable.NO_SUCH_PAGE;
    }

    public void runProcessor(ResultsProcessor processor) throws VisualizationException
    {
        checkNotDisposed();
        try {
            // Graphics processors supply their own context so text is measured as it will be
            // drawn; other processors get the same default context that getOutputWidth uses.
            FontRenderContext frc = processor instanceof GraphicsProcessor ?
                (((GraphicsProcessor)processor).getFontRenderContext()) :
                new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);

            // A different context marks the size changed, which makes construct rebuild the
            // graphic.
            setFontRenderContextAndSizeChangedIfNeeded(frc);
            // The processor is linked to this visualization only for the run; the finally block
            // unlinks it even when the run fails.
            processor.setVisualization(this);
            run(processor);

        } catch (VisualizationException e) {
            // Interrupts and VisualizationExceptions are rethrown as they are; only other
            // exceptions are wrapped.
            throw e;
        } catch (VisualizationInterruptedException e) {
            throw e;
        } catch (Exception e) {
            throw VisualizationInternalException.create(e);
        } finally {
            processor.setVisualization(null);
        }
    }

    private void setFontRenderContextAndSizeChangedIfNeeded(FontRenderContext frc)
    {
        // Only a differing context marks the size changed, so repeated runs with an equal context
        // reuse the cached graphic.
        if (frc.equals(builder.getPool().getFontRenderContext()) == false)
        {
            builder.getPool().setFontRenderContext(frc);
            sizeChanged = true;
        }

    }

    public void setOutputSize(int width, int height)
    {
        Dimension oldSize = builder.getUserSize();

        // A negative dimension with no user size set is a no-op; for example, (-1, 300) returns
        // here when no user size exists, but clears an existing user size below.
        if (width < 0 || height < 0)
            if (oldSize == null)
                return;

        // An unchanged size returns without marking anything dirty or notifying the component.
        if (oldSize != null) // if the old size wasn't null, then we need to check the old specified size
            if (oldSize.width == width && oldSize.height == height) // if no change, return
                return;

        // Both dimensions must be positive to set a user size; for example, (800, 0) clears it so
        // getSize goes back to measuring the chart.
        if (width > 0 && height > 0)
            builder.setUserSize(new Dimension(width, height));
        else
            // else, non-positive dimensions indicate no user size
            builder.setUserSize(null);

        // The next construct must rebuild the graphic for the new size.
        sizeChanged = true;

        if (component != null)
            component.sizeChanged();
    }

    public void setRenderingHint(Key key, Object value)
    {
        hints.put(key, value);
        notifyComponent(false);
    }

    public void specChanged()
    {
        specChanged(SpecificationChangeSeverity.allChanged);
    }

    public void specChanged(SpecificationChangeSeverity severity)
    {
        // Any severity is recorded for construct; only allChanged also drops the specified
        // controllers and the cached graphic at once and informs the builder.
        this.specificationChange = severity;

        if (severity == SpecificationChangeSeverity.allChanged)
        {
            killControllers();
            graphic = null;
            builder.specificationChanged(specification, severity);
        }
    }

    public void specificationChanged(SpecificationChangeEvent event)
    {
        // Recorded for the next construct; nothing is rebuilt here.
        specificationChange = event.getSeverity();

        // Only commands whose text contains "interact" rebuild controllers; the US locale keeps
        // lower-casing independent of the default locale's rules.
        if (event.getCommand() != null && event.getCommand().toLowerCase(Locale.US).indexOf("interact") >= 0)
        rebuildControllers();

        if (component != null)
            component.specificationChanged(event);
    }

    private void addSpecifiedController(InteractionSpecification spec, Controller c)
    {
        // Skipped when no controller was made, for example the merged brush or popup controller
        // when the specification had no such spec.
        if (c == null)
            return;

        // Keyed by a clone so later matches in getExisting compare against the spec as it was when
        // the controller was made.
        specifiedControllers.put((InteractionSpecification) spec.clone(), c);
        setControllerConnections(c);
    }

    private void setControllerConnections(Controller c)
    {
        // Requires mediator and component, so it only works after makeComponent.
        mediator.addController(c);
        component.getOverlay().addPaneDrawer(c);
        c.setControllerNotification(controllerNotification);
    }

    public void construct() throws VisualizationException
    {
        checkNotDisposed();
        // The current progress is handed to the builder on each build because setProgress may have
        // replaced it.
        builder.setProgress(progress);

        Log.fine("checking if build required");

        // Only reached after dispose, since setSpecificationInternal replaces a null spec with an
        // empty one.
        if (specification == null)
            throw new MissingSpecificationException();

        try {
            // A data pass clears the collected references, informs the builder and rebuilds every
            // source from the user sources, the specification and the credentials.
            if (specificationChange != null && specificationChange.needsDataPass())
            {
                references = null;
                builder.specificationChanged(specification, specificationChange);
                Log.fine("building sources");
                builder.buildSources(userSources, specification, credentials, specificationChange);
                Log.fine("sources built");
            }

            Log.fine("refreshing data");
            // Runs on every construct, even with nothing pending, so a Refreshable source that
            // reports new data forces a full rebuild.
            boolean refresh = refreshData();

            if (specificationChange != null && specificationChange.needsDataPass())
                refresh = true;

            Pool pool = builder.getPool();

            // Full rebuild when data changed, the size or context changed, or there is no cached
            // graphic.
            if (refresh || sizeChanged || graphic == null)
            {
                // A size-only change re-derives the controllers here, since no specification event
                // will do it.
                if (sizeChanged && specificationChange == null)
                    setControllersFromSpecification();

                graphic = null;
                // The flag is true only when a pending change does not need a full rebuild; a
                // size-only rebuild with nothing pending passes false.
                builder.clearCachedInfo(specificationChange != null && !specificationChange.needsFullRebuild());

                Log.info("building data");
                builder.buildData(specification);

                Log.info("building graphic");
                graphic = builder.buildGraphic(cellLimit, specification, specificationChange);

                // References from this build are added to those kept since the last data pass.
                if (references == null)
                    references = new HashSet<String>();
                references.addAll(pool.getValues(Pool.REFERENCES));

                Log.info("build completed");
            }
            else if (specificationChange != null)
            {
                // Reaching here means nothing needs a rebuild yet a change is pending; only a
                // coordinates change is expected, and it is applied to the cached tree without
                // rebuilding data.
                assert specificationChange == SpecificationChangeSeverity.coordinates;
                rebuildCoordinates(graphic, new PositionBuilder(pool));
            }

            // Pending state is cleared only on success; after a failure it stays set so the next
            // construct tries again.
            specificationChange = null;
            sizeChanged = false;

        } catch (VisualizationInterruptedException e) {
            // Every failure disables and drops the specified controllers; they come back the next
            // time they are rebuilt from the specification.
            killControllers();
            throw e;
        } catch (VisualizationException e) {
            killControllers();
            throw e;
        } catch (OutOfMemoryError e) {
            // After running out of memory the cached graphic and builder info are dropped too, so
            // the next construct starts from scratch.
            graphic = null;
            builder.clearCachedInfo(false);
            builder.specificationChanged(specification, specificationChange);
            killControllers();
            throw VisualizationInternalException.create(e);
        } catch (Throwable t) {
            killControllers();
            Log.severe("Error in build: " + t.getMessage());
            throw VisualizationInternalException.create(t);
        }
    }

    private void checkNotDisposed()
    {
        if (disposed)
            throw new VisualizationDisposedException(this);
    }

    /**
     * Walks the whole graphic tree depth-first. ElementGraphic nodes get coordinates rebuilt from
     * their element spec, and other coordinate-dependent nodes are updated with null.
     */
    private void rebuildCoordinates(Graphic g, PositionBuilder pb) throws VisualizationException
    {
        Coordinates coords = null;

        if (g instanceof CoordinateSystemDependentGraphic)
        {
            CoordinateSystemDependentGraphic csdg = (CoordinateSystemDependentGraphic) g;

            if (csdg instanceof ElementGraphic)
                coords = pb.makeCoordinates((ElementSpecification) csdg.getIdentifier());

            csdg.updateCoordinates(coords);
        }

        for (Iterator i = g.getChildIterator(); i.hasNext();)
            rebuildCoordinates((Graphic) i.next(), pb);
    }

    /**
     * Used by specChanged(allChanged) and by construct on failure; it turns off the specified
     * controllers and unhooks them, and leaves the user controllers in place.
     */
    void killControllers()
    {
        for (Controller c : specifiedControllers.values())
        {
            c.setActive(false);

            if (c instanceof DragElementController)
                mediator.removeController(c);

            component.getOverlay().removePaneDrawer(c);

            if (c instanceof AnimationController)
            {
                // The animation controller's Swing component is taken out of its parent, and
                // specificationChanged(null) makes it drop its listeners.
                JComponent com = c.getComponent();
                Container parent = com.getParent();

                if (parent != null)
                    parent.remove(com);

                // kill listeners
                ((AnimationController) c).specificationChanged(null);
            }
            else if (c instanceof TableSortController)
                ((TableSortController) c).clearAll();
            else if (c instanceof DragElementController && mediator != null)
                    mediator.removeController(c);
        }

        // Once cleared, the next setControllersFromSpecification has nothing to reuse and builds
        // fresh controllers.
        specifiedControllers.clear();
    }

    /**
     * Returns the element whose only statistic is an AttachSpecification targeting this exact
     * object; if several match the last one wins, and null means none. The parent must be a
     * GraphSpecification.
     */
    private ElementSpecification getIDOfElementAttachedTo(ElementSpecification element)
    {
        ElementSpecification[] els = ((GraphSpecification) element.getParent()).getElementSpecifications();
        ElementSpecification rtn = null;

        for (ElementSpecification el : els)
        {
            StatisticSpecification[] stats = el.getStatistics();

            if (stats.length == 1 && stats[0] instanceof AttachSpecification)
                if (((AttachSpecification) stats[0]).getTarget() == element)
                    rtn = el;
        }

        return rtn;
    }

    private Dimension getSize(FontRenderContext frc) throws VisualizationException
    {
        // A user size returns at once without building anything.
        if (builder.getUserSize() != null)
            return builder.getUserSize();

        // The context is set before construct so the build measures text with it.
        setFontRenderContextAndSizeChangedIfNeeded(frc);

        try {
            construct();

            Dimension2D size = builder.getSize();
            // Rounded up so nothing is clipped: a measured 300.2 x 199.6 becomes 301 x 200.
            return new Dimension((int)Math.ceil(size.getWidth()), (int)Math.ceil(size.getHeight()));

        } catch (VisualizationException e) {
            throw e;
        } catch (VisualizationRuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw VisualizationInternalException.create(e);
        }
    }

    protected Map<Object, Object> makeCombinedHints()
    {
        // A new map on each call, so callers can change it without touching the defaults or the
        // caller hints.
        Map<Object, Object> h = new HashMap<Object, Object>(DEFAULT_HINTS);

        if (hints != null)
            h.putAll(hints);

        return h;
    }

    protected void setControllersFromSpecification()
    {
        // Does nothing before makeComponent, since there is no mediator to register controllers
        // with.
        if (mediator == null)
            return;

        // Snapshot of the previous controllers, so each can be either reused or unregistered at
        // the end.
        HashMap<InteractionSpecification, Controller> currentControllers = new HashMap<InteractionSpecification, Controller>(specifiedControllers);
        specifiedControllers.clear();

        InteractionSpecification[] specs = specification.getInteractionSpecifications();
        BrushController bc = null;
        PopupController pc = null;
        BrushingSpecification bs = null;
        PopupSpecification ps = null;

        for (InteractionSpecification spec : specs)
        {
            Boolean active = spec.isActive();
            Controller c = getExisting(currentControllers, spec);

            // An equivalent earlier spec whose controller allows reuse keeps that controller, with
            // its current active state, under the new spec.
            if (c != null && c.canBeReused())
            {
                addSpecifiedController(spec, c);
            }
            else if (spec instanceof BrushingSpecification) // handled below
            {
                // get all settings from this spec
                bs = (BrushingSpecification) spec;
                // All brushing specs share one BrushController: the first spec's selection mode
                // creates it, later specs set the mode only while it is still null, and each
                // target is added unless the link mode is RECEIVER.
                SelectionModeType smt = bs.getSelectionMode();
                LinkModeType lmt = bs.getLinkMode();
                ElementSpecification bTarget = bs.getTarget();

                if (bc == null)
                    bc = new BrushController(component, smt);
                else if (bc.getMode() == null)
                    bc.setMode(smt);

                if (bTarget != null && lmt != LinkModeType.RECEIVER)
                    bc.addTarget(bTarget);

                if (active != null)
                    setActiveOnController(bc, spec);
            }
            else if (spec instanceof PopupSpecification)
            {
                ps = (PopupSpecification) spec;

                // The first popup spec creates the controller and sets its active state; later
                // popup specs are merged into it.
                if (pc == null)
                {
                    pc = new PopupController(component, ps);

                    if (active != null)
                        setActiveOnController(pc, spec);
                }
                else
                    pc.merge(ps);
            }
            else if (spec instanceof DragElementSpecification)
            {
                DragElementSpecification des = (DragElementSpecification) spec;
                // The drag controller is linked to the element attached to its target, or to null
                // when none is attached.
                ElementSpecification link = getIDOfElementAttachedTo(des.getTarget());
                c = new DragElementController(component, des.getTarget(), link);

                // Drag, drill-down, layer and swing controllers take the spec's active flag
                // directly; the other kinds go through setActiveOnController and so respect the
                // notification policy.
                if (active != null)
                    c.setActive(active.booleanValue());

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof DrillDownSpecification)
            {
                DrillDownSpecification dds = (DrillDownSpecification) spec;
                c = new DrillDownController(component, dds);

                if (active != null)
                    c.setActive(active.booleanValue());

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof LineGuideControllerSpecification)
            {
                c = new LineGuideController(component, (LineGuideControllerSpecification) spec);

                if (active != null)
                {
                    ((LineGuideController) c).setControllerNotification(controllerNotification);
                    setActiveOnController(c, spec);
                }

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof RectangleGuideControllerSpecification)
            {
                c = new RectangleGuideController(component, (RectangleGuideControllerSpecification) spec);

                if (active != null)
                    setActiveOnController(c, spec);

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof LayerControllerSpecification)
            {
                c = new LayerController(component, (LayerControllerSpecification) spec);

                if (active != null)
                    c.setActive(active);

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof SwingControllerSpecification)
            {
                c = new SwingController(component, (SwingControllerSpecification) spec, getSpecification().getLocale());

                if (active != null)
                    c.setActive(active);

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof PivotControllerSpecification)
            {
                c = new PivotController(component);

                if (active != null)
                    setActiveOnController(c, spec);

                addSpecifiedController(spec, c);
            }
            else if (spec instanceof FacetSortControllerSpecification)
            {
                c = new TableSortController(component, ((FacetSortControllerSpecification) spec).getTarget());

                if (active != null)
                    setActiveOnController(c, spec);

                addSpecifiedController(spec, c);
            }
        }

        // The merged brush and popup controllers are registered after the loop, under the last
        // spec of their kind.
        addSpecifiedController(bs, bc);
        addSpecifiedController(ps, pc);

        Set<Controller> keep = new HashSet<Controller>();
        Set<JComponent> usedComponents = new HashSet<JComponent>();
        for (Controller c : getSpecifedControllers())
        {
            keep.add(c);

            // This local shadows the field only inside the loop; the overlay and clearSubControls
            // calls below use the field.
            JComponent component = c.getComponent();
            if (component != null)
                usedComponents.add(component);
        }

        // Previous controllers not kept are unregistered from the mediator and overlay, and table
        // sort controllers are cleared as well.
        for (Controller c : currentControllers.values()) // remove controllers that were not kept
        {
            if (keep.contains(c) == false)
            {
                mediator.removeController(c);
                component.getOverlay().removePaneDrawer(c);

                if (c instanceof TableSortController)
                    ((TableSortController) c).clearAll();
            }
        }

        // Passes the Swing components of the kept controllers to clearSubControls.
        component.clearSubControls(usedComponents);
    }

    private Controller getExisting(HashMap<InteractionSpecification, Controller> previous, InteractionSpecification spec)
    {
        try {

            // The first equivalent key found is used; HashMap order is unspecified, so when
            // several keys match, any of them may be picked.
            for (Iterator i = previous.entrySet().iterator(); i.hasNext();)
            {
                Entry e = (Entry) i.next();

                // Any exception here, such as a key that is not an AbstractSpecification, is
                // swallowed and treated as no match.
                if (((AbstractSpecification) e.getKey()).equivalent(spec))
                    return (Controller) e.getValue();
            }

        } catch (Exception e) {
        }

        return null;
    }

    private void notifyComponent(boolean fireSpecReplaced)
    {
        // Nothing to notify before makeComponent or after dispose.
        if (component == null)
            return;

        component.refresh();

        if (fireSpecReplaced)
            component.fireSpecificationReplaced();
    }

    // returns whether any of the sources were changed
    private boolean refreshData() throws VisualizationException
    {
        Pool pool = builder.getPool();
        boolean newData = false;

        for (Iterator i = pool.classIterator(Pool.GENERAL, Refreshable.class); i.hasNext();)
        {
            Refreshable r = (Refreshable) i.next();
            // Uses |= rather than || so every source is refreshed even after one has already
            // reported new data.
            newData |= r.refresh();
        }

        return newData;
    }

    public void run(final ResultsProcessor rp) throws VisualizationException
    {
        try {
            // A processor that is not a GraphicsProcessor draws nothing: the graphic is only
            // built, with the context runProcessor set, for it to read the results from.
            if (!(rp instanceof GraphicsProcessor)) {
                construct();
                return;
            }
            GraphicsProcessor gp = (GraphicsProcessor) rp;
            // Progress is passed as a parameter before start so the processor can report through
            // it.
            gp.setParameter("progress", progress);

            Log.info("Starting run with processor " + rp);

            construct();
            // With a user size, the processor receives that size rather than the measured chart
            // size.
            Dimension dim = getSize(gp.getFontRenderContext());
            Rectangle2D.Float visRect = new Rectangle2D.Float(0, 0, dim.width, dim.height);
            gp.start(dim);
            gp.setSpecification(specification);
            Map parameters = gp.getParameters();

            if (references != null)
                parameters.put("references", references);

            ProcessorVisitor pv = new ProcessorVisitor(gp, visRect);

            Log.fine("Visiting for run");

            // Reports 70% before visiting and 100% after; each failure path below also reports
            // 100% so progress always ends complete.
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 0.7);
            graphic.accept(pv);
            gp.finish();
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 1);

            // The processor may replace the references set in its parameters; if it removes the
            // entry, the cached set is kept.
            Set<String> resultRefs = (Set<String>) parameters.get("references");
            if (resultRefs != null)
                references = resultRefs;

            Log.info("Finished");
            
        } catch (VisualizationException e) {
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 1);
            throw e;
        } catch (VisualizationInterruptedException e) {
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 1);
            throw e;
        } catch (OutOfMemoryError e) {
            graphic = null;
            builder.clearCachedInfo(false);
            builder.specificationChanged(specification, specificationChange);
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 1);
            throw VisualizationInternalException.create(e);
        } catch (Throwable t) {
            Utilities.progress(progress, Progress.ProgressType.GettingResults, 1);
            throw VisualizationInternalException.create(t);
        }
    }

    private void setChartXML(Reader reader) throws VisualizationException
    {
        Log.fine("Converting xml");

        // Goes through setSpecification, so an existing component is refreshed and told the
        // specification was replaced.
        setSpecification(Converter.makeSpecification(ChartParser.parse(reader)));

        Log.fine("Finished Converting xml");
    }

    private void setSpecificationInternal(VisualizationSpecification spec)
    {
        // A null spec becomes an empty one, so specification stays non-null until dispose.
        if (spec == null)
            spec = new VisualizationSpecification();

        // The listener is moved only when the object changes, but setting the same spec again
        // still marks everything dirty below.
        if (specification != spec) // if different spec
        {
            if (specification != null)
                specification.removeListener(this);

            specification = spec;
            spec.addListener(this);
        }

        rebuildControllers(); // rebuild controllers if anything changes to ensure that controllers not originally paired with a controlled
        // element get connected if a new element is paired
        spec.checkReferentialIntegrity();
        // Marks everything dirty: full severity, no cached graphic and a changed size, so the next
        // construct rebuilds from the sources up.
        specificationChange = SpecificationChangeSeverity.allChanged;
        graphic = null;
        builder.specificationChanged(specification, specificationChange);
        sizeChanged = true;
    }

    public Collection<Controller> getSpecifedControllers()
    {
        // Returns a new set, so callers cannot change the internal map through it.
        return new HashSet(specifiedControllers.values());
    }

    public List<String> getColumnDomainAsCategories(String columnId) throws VisualizationException
    {
        construct();
        Variable ts = (Variable) builder.getPool().get(Pool.GENERAL, columnId);

        // Returns null for an unknown ID, a non-categorical variable, or a variable with no
        // domain.
        if (ts == null || !ts.isCategorical())
            return null;

        DataDomain dd = ts.getDomain(builder.getPool());
        return dd == null ? null : dd.getCategories();
    }

    public String[] getColumnAsString(String columnId) throws VisualizationException
    {
        construct();
        // Builds first; returns null when no column has this ID.
        Column c = (Column) builder.getPool().get(Pool.COLUMN, columnId);
        return c == null ? null : c.getValuesAsStrings();
    }

    public double[] getColumnAsDouble(String columnId) throws VisualizationException
    {
        construct();
        Column c = (Column) builder.getPool().get(Pool.COLUMN, columnId);
        return c == null ? null : c.getValues();
    }

    public Controller getSpecifiedController(String className)
    {
        // Matches the fully qualified class name as given by getClass().getName(); if several
        // match, the first in HashMap order is returned.
        for (Controller c : specifiedControllers.values())
            if (c.getClass().getName().equals(className))
                return c;

        return null;
    }

    public void addUserController(Controller controller)
    {
        userControllers.add(controller);
        ensureUserControllersAdded();
    }
    
    public Collection<Controller> getUserControllers()
    {
        // Returns the live list, not a copy.
        return userControllers;
    }

    public void removeUserController(Controller controller)
    {
        // After unregistering, the controllers are rebuilt so activation is applied again to those
        // that remain; component must exist.
        userControllers.remove(controller);

        if (mediator != null)
            mediator.removeController(controller);

        component.getOverlay().removePaneDrawer(controller);
        rebuildControllers();
    }

    public Map<String, Source> getUserSources()
    {
        // A copy, so changes to the result do not affect the sources used in builds.
        return new LinkedHashMap(userSources);
    }

    public Graphic getTopGraphic() throws VisualizationException
    {
        construct();
        return graphic;
    }

    public Pool getPool()
    {
        return builder.getPool();
    }

    public Credentials getCredentials()
    {
        if (credentials == null)
            credentials = new CredentialsImpl();

        return credentials;
    }

    public void setCredentials(Credentials credentials)
    {
        this.credentials = credentials;
    }

    public void setProgress(Progress progress)
    {
        this.progress = progress;

        if (builder != null)
            builder.setProgress(progress);
    }

    public Progress getProgress()
    {
        return progress;
    }

    public void reset()
    {
        // Records no pending change, so the cleared sources and credentials only take effect on
        // the next data pass.
        credentials = null;
        userSources.clear();
    }

    public void dispose()
    {
        // Safe to call more than once; after the first call, construct and runProcessor throw
        // VisualizationDisposedException.
        if (disposed)
            return;

        if (specification != null)
        {
            // Stops listening first, so no specification events arrive while the rest is torn
            // down.
            specification.removeListener(this);
            specification = null;
        }

        if (component != null)
        {
            component.destroy();
            component = null;
        }

        userControllers.clear();
        specifiedControllers.clear();

        if (mediator != null)
            mediator.detachComponent();

        mediator = null;
        graphic = null;

        for (CustomOutputManager manager : disposables)
            manager.dispose();
        disposables.clear();

        disposed = true;
    }

    /**
     * Never asks to abort and ignores every report.
     */
    private static final class NullProgress implements Progress
    {
        public boolean abort()
        {
            return false;
        }

        public void report(ProgressType operation, double percentComplete)
        {

        }
    }
}
