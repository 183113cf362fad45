/*
 * Builds, lays out and paints the drop zones overlaid on a visualization component, and turns
 * drops and zone actions into specification actions applied to the graphboard model. Each model
 * change or component resize calls buildZones. It clears the zone list and refills it from the
 * graph and element under the hit item, or from the only graph and element. The facet and
 * animation column goes at the left and grows upward. Dimension zones go at the bottom, the left
 * edge and the centre, and the aesthetic column goes at the right and grows downward. List order
 * is z-order: paintOverlay draws front to back and getZone searches back to front, while drag
 * state shared with the mouse, key and drop helpers is guarded by this object's lock.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.graphboard.zone.model.AestheticClassification;
import com.qualara.vis.graphboard.zone.model.AestheticTypeComparator;
import com.qualara.vis.graphboard.zone.model.AestheticTypes;
import com.qualara.vis.graphboard.zone.model.ElementSpecifications;
import com.qualara.vis.graphboard.zone.model.PublicZoneModelContainer;
import com.qualara.vis.graphboard.zone.model.ZoneDimensionModel;
import com.qualara.vis.graphboard.zone.model.ZoneDropFilter;
import com.qualara.vis.graphboard.zone.model.ZoneModel;
import com.qualara.vis.graphboard.zone.model.ZoneModelContainer;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.TextContext;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Draw the set of zones for a specification
 */
public final class ZoneController extends AbstractController 
                                  implements NviznModelEventListener, VariablesListener, ZoneModelContainer
{
    /**
     * Size of a horizontal zone, fixed once in the static block; vertical dimension zones use it
     * with width and height swapped.
     */
    private static final Dimension zoneSize;

    /**
     * Measures drop-zone text with the configured content font and the default locale.
     */
    static final TextContext TEXT_CONTEXT;

    /**
     * Width of a fixed sample string, so every zone gets the same width whatever its content.
     */
    private static final float SAMPLE_WIDTH;

    static final float SHADOW_SPREAD = 4f;

// drop zone variable/title font
    static final Font TITLE_FONT;

    private final Graphboard graphboard;

    /**
     * When true, paintOverlay draws nothing, although zones are still built and kept up to date.
     */
    private boolean suppressZones;

// zones are kept in z-order and drawn into the visual component overlay in that order
    private final LinkedList<Zone<? extends ZoneModel>> zones = new LinkedList<Zone<? extends ZoneModel>>();

// the currently selected value being dragged to zones
    private ZoneVariable value = null;
/**
 * This is the target Zone that is given the focus.
 */
    private Zone<?> targetZone = null;

/**
 * This is the Zone we are dragging from.
 */
    private Zone<?> sourceZone = null;

    /**
     * Index into zones of the keyboard-focused zone, or -1 for none; buildZones does not reset it,
     * so getFocusZone bounds-checks it before use.
     */
    private int focusZoneIndex = -1;

// the UI
    private final XZoneMouseAdapter mouseAdapter;
    private final ZoneKeyAdapter keyAdapter;

    /**
     * Only stored and handed back here; this class never consults it.
     */
    private ZoneDropFilter zoneDropFilter = null;

// saves the visible region origin (scroll offset) used for the last paint
    private Point offset = new Point(0, 0);

    /**
     * Set from outside and read by package helpers through isChecked; nothing in this class acts
     * on it.
     */
    private boolean checkStatus = false;

    /**
     * Dimension indices given to ZoneDimensionModel; they match the dimension arguments used for
     * X, Y and Z in addDimensionVariables.
     */
    private static final int NORTH = 0;
    private static final int WEST = 1;
    private static final int REARWARD = 2;
    /**
     * One model per dimensionality, indexed by how many dimensions the element already has, so
     * getNextZoneDimensionModel can hand out the model for the dimension that would be added next.
     */
    private final List<ZoneDimensionModel> next = Arrays.asList(new ZoneDimensionModel(NORTH, this),
                                                                new ZoneDimensionModel(WEST, this),
                                                                new ZoneDimensionModel(REARWARD, this));

    static
    {
        // Preference lookups fall back to the given font description when the key is unset.
        Font BASE_FONT = GraphboardPreferences.getFont("dropzone-content-font", "arial-12-bold");
        BoxDecoration BD = new BoxDecoration();
        BD.setVisible(false);
        Locale dropZoneLocale = Locale.getDefault();
// identity transform: the context is only used for measuring text
        TEXT_CONTEXT = new TextContext(BASE_FONT, dropZoneLocale, BD,
                                       new FontRenderContext(AffineTransform.getTranslateInstance(0.0d, 0.0d), true, false));
        SAMPLE_WIDTH = TEXT_CONTEXT.measureWidth("Sample Text Zone");
        TITLE_FONT = GraphboardPreferences.getFont("dropzone-title-font", "arial-10");
        int height = TEXT_CONTEXT.getFont().getSize();
        // With a 12-point content font, height is 12, so a zone is the sample width plus 6 pixels
        // wide and 18 pixels tall.
        zoneSize = new Dimension((int)SAMPLE_WIDTH + height/2, 3*height/2);
    }

    public ZoneController(VisualizationComponent component, Graphboard graphboard)
    {
        super(component, 5);
        assert graphboard != null;
        this.graphboard = graphboard;
        mouseAdapter = new XZoneMouseAdapter(this, graphboard);
        keyAdapter = new ZoneKeyAdapter(this);
        // Starts inactive; setActive switches it on and repaints the overlay.
        active = false;
        // Registering here makes every model event rebuild the zones through modelChanged.
        graphboard.getModel().addListener(this);
        // Zone layout depends on the visible rectangle's size, so a resize rebuilds and repaints;
        // a build failure is only logged.
        component.getJComponent().addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent componentEvent)
            {
                try
                {
                    buildZones();
                }
                catch (NviznModelException nme)
                {
                    Log.warning("error: " + nme.toString());
                }
                component.repaintOverlay();
            }
        });
    }

// the variable value currently being dragged onto the zones
    synchronized ZoneVariable getValue()
    {
        return value;
    }

    /**
     * Records the zone under the drag and the zone the drag started from, compared by identity,
     * and repaints only when either changes, since both are passed to each zone's draw.
     */
    synchronized void setTargetZone(final Zone<?> zone, final Zone<?> source)
    {
        boolean repaint = false;
        if (targetZone != zone)
        {
            targetZone = zone;
            repaint = true;
        }
        if (sourceZone != source)
        {
            sourceZone = source;
            repaint = true;
        }
        if (repaint)
        {
            graphboard.getVisualizationComponent().repaintOverlay();
        }
    }

    @Override
    public void setActive(boolean on)
    {
        super.setActive(on);
        component.repaintOverlay();
    }

    public void setCheckStatus(final boolean checkStatus)
    {
        this.checkStatus = checkStatus;
    }

    boolean isChecked()
    {
        return checkStatus;
    }

    VisualizationComponent getVisualizationComponent()
    {
        return component;
    }

    /**
     * Copies the zone models into a new unmodifiable set, so callers cannot alter the zone list;
     * equal models collapse into one entry.
     */
    public Set<ZoneModel> getAllZoneModels()
    {
        final int size = zones.size();
        Set<ZoneModel> copy = new HashSet<ZoneModel>(size);
        for (Zone<?> zone : zones)
        {
            copy.add(zone.getZoneModel());
        }
        return Collections.unmodifiableSet(copy);
    }

    int getFocusZoneIndex()
    {
        return focusZoneIndex;
    }

    /**
     * Repaints so the newly focused zone is drawn at once.
     */
    void setFocusZoneIndex(int focusZoneIndex)
    {
        this.focusZoneIndex = focusZoneIndex;
        component.repaintOverlay();
    }

    /**
     * Returns null when no zone has focus or the stored index falls outside the checked range.
     */
    Zone<? extends ZoneModel> getFocusZone()
    {
        final int index = getFocusZoneIndex();
        if (index >= 0 && index < getAllZoneModels().size())
            return zones.get(focusZoneIndex);
        return null;
    }

    public ZoneVariable[] getAvailableValues()
    {
        ZoneVariable[] variables = graphboard.getAvailableVariables().getValues();
        assert variables != null;
        return variables;
    }

    /**
     * Applies the target zone's drop action for the variable. Returns false when there is no
     * target, when the target's model cannot copy the variable, or when the model rejects the
     * action; that exception goes to the graphboard error handler.
     */
    public synchronized boolean handleDrop(ZoneVariable variable)
    {
        assert variable != null;
        if (targetZone == null)
        {
            return false;
        }
        if (targetZone.getZoneModel().canCopy(variable))
        {
            SpecificationAction action = targetZone.getZoneModel().dropVariable(variable);
            assert action != null;
            try
            {
                graphboard.getModel().apply(action);
            }
            catch (NviznModelException e)
            {
                graphboard.getErrorHandler().handleThrowable(e);
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public DropTargetListener makeZoneListener()
    {
        return new ZoneDropListener(this);
    }

    public void setZoneDropFilter(ZoneDropFilter filter)
    {
        zoneDropFilter = filter;
    }

    public ZoneDropFilter getZoneDropFilter()
    {
        return zoneDropFilter;
    }

    public PublicZoneModelContainer asPublic()
    {
        return new PublicZoneModelContainer(this);
    }

    public boolean isComponentReady()
    {
        return component.ready();
    }

    /**
     * Overridden so that the zone mouse adapter of this package can ask too.
     */
    @Override
    protected boolean isReadyForEvent()
    {
        return super.isReadyForEvent();
    }

    /**
     * Zones are rebuilt on model changes (see modelChanged), so component changes need nothing.
     */
    public void specificationChanged(SpecificationChangeEvent event)
    {
    }

    public void specificationWasReplaced()
    {
    }

    @Override
    public synchronized void paintOverlay(Graphics2D graphics)
    {
        // Suppressed zones and a component not ready for events both skip painting entirely.
        if (suppressZones)
        {
            return;
        }
        if (!isReadyForEvent())
        {
            return;
        }
        // Zones hold viewport coordinates, so each paint shifts them by how far the view scrolled
        // since the last paint and then stores the new origin. After buildZones resets the origin
        // to (0, 0), a view at (100, 40) moves every zone by (100, 40); a later paint at (120, 40)
        // moves them only by (20, 0).
        Rectangle visible = component.getJComponent().getVisibleRect();
        for (Zone<?> zone: zones)
        {
            zone.offset(visible.x - offset.x, visible.y - offset.y); // delta x and y from previous view
        }
        offset = new Point(visible.x, visible.y);
        // Drawn in list order, so zones added later paint over earlier ones.
        for (Zone<?> zone : zones)
        {
            zone.draw(graphics, targetZone, sourceZone, value);
        }
    }

    @Override
    public MouseListener getMouseListener()
    {
        return mouseAdapter;
    }

    @Override
    public MouseMotionListener getMouseMotionListener()
    {
        return mouseAdapter;
    }

    @Override
    public KeyListener getKeyListener()
    {
        return keyAdapter;
    }

    /**
     * Rebuilds on every model event whatever its kind. A failure is logged and the overlay is
     * still repainted, showing only the zones built before the failure, because buildZones clears
     * the list first.
     */
    public void modelChanged(NviznModelEvent e)
    {
        try
        {
            buildZones();
        }
        catch (NviznModelException nme)
        {
            Log.warning("error: " + nme.toString());
        }
        component.repaintOverlay();
    }

    /**
     * Takes the variable list's selection: at most one value is expected, and an empty list clears
     * it.
     */
    public synchronized void setSelected(List<? extends ZoneVariable> newValues)
    {
        assert newValues != null;
        assert newValues.size() <= 1;
        setSelected(newValues.isEmpty() ? null : newValues.get(0));
    }

    /**
     * Repaints only on a real change; null to null and an equal value both return early.
     */
    private synchronized void setSelected(ZoneVariable aValue)
    {
        if (value == null)
        {
            if (aValue == null)
            {
                return;
            }
        }
        else if (value.equals(aValue))
        {
            return;
        }
        value = aValue;
        component.repaintOverlay();
    }

/**
 * Gets the model for the next dimension that can be added to the current element.
 * @return the next dimension model, or <code>null</code> when the element is already 3d
 */
    public ZoneDimensionModel getNextZoneDimensionModel()
    {
// no further dimension for 3d
        final int dimension = ElementSpecifications.getDimensionality(getElement());
        assert dimension >= 0;
        assert dimension <= 3;
        if (dimension == 3)
        {
            return null;
        }
        // A 2d element gets next.get(2), the REARWARD model; a 0d element gets the NORTH model.
        return next.get(dimension);
    }

    public void keepZonesFromAppearing(boolean suppress)
    {
        suppressZones = suppress;
    }

    /**
     * Resolves the current element. A failure to find the graph is rethrown unchecked, so callers
     * need not handle NviznModelException.
     */
    public ElementSpecification getElement()
    {
        try
        {
            return getElement(getGraph());
        }
        catch (NviznModelException nme)
        {
            throw new UnsupportedOperationException("Not done yet");
        }
    }

    private void addAestheticVariables(final ElementSpecification element, final Dimension dropZoneSize)
    {
        // The column hugs the right edge: with a visible width of 800 and a zone width of 100, x
        // is 800 - 100 - 9 = 691. It starts one vertical gap below the top margin.
        int x = dropZoneSize.width - zoneSize.width - getGoodDistancefromEdge();
        int y = getGoodDistancefromEdge() + getGoodVerticalGap();
        AestheticSpecification[] specifications = element.getAestheticSpecifications();
        // Sorted in place by aesthetic type, so existing aesthetics appear in a stable type order.
        Arrays.sort(specifications, aestheticSpecificationComparator);
        Set<String> idTypes = new HashSet<String>(10);
        for (AestheticSpecification specification : specifications)
        {
            Rectangle bounds = new Rectangle(x, y, zoneSize.width, zoneSize.height);
            try
            {
                // A zone that cannot be built is logged and skipped, but y still advances, leaving
                // an empty slot in the column.
                zones.add(new ZoneAesthetic(bounds, specification, AestheticClassification.NORMAL, this));
            }
            catch (Exception e)
            {
                Log.warning("Could not add zone for " + specification);
            }
            y += zoneSize.height + getGoodVerticalGap();
            // Records which aesthetic kinds already exist, so that only the missing ones get empty
            // zones below.
            idTypes.add(specification.getIdType());
            if (specification instanceof LabelingSpecification)
            {
                // A labeling zone is followed by its indented sub-zones, and the column continues
                // below them.
                y = addLabelingZones((LabelingSpecification)specification, zones, x, y);
            }
        }
        // Size zones are offered only to elements that are neither polygons nor areas; shape zones
        // are offered only to points.
        boolean isRow = !(element instanceof PolygonSpecification) &&
                        !(element instanceof AreaSpecification);
        if (!idTypes.contains("labeling"))
        {
            y = addZoneAesthetic(AestheticType.LABEL, x, y);
        }
        // Either id counts as an existing color, and likewise size or width counts as an existing
        // size, so no second zone of that kind is added.
        if (!idTypes.contains("color") && !idTypes.contains("colorComponent"))
        {
            y = addZoneAesthetic(AestheticType.COLOR, x, y);
        }
        if (!idTypes.contains("transparency"))
        {
            y = addZoneAesthetic(AestheticType.TRANSPARENCY, x, y);
        }
        if (!idTypes.contains("size") && !idTypes.contains("width") && isRow)
        {
            y = addZoneAesthetic(AestheticType.SIZE, x, y);
        }
        // Point
        if (!idTypes.contains("shape") && element instanceof PointSpecification)
        {
            y = addZoneAesthetic(AestheticType.SHAPE, x, y);
        }
        if (!idTypes.contains("pattern"))
        {
            y = addZoneAesthetic(AestheticType.TEXTURE_PATTERN, x, y);
        }
        if (!idTypes.contains("image"))
        {
            y = addZoneAesthetic(AestheticType.TEXTURE_IMAGE, x, y);
        }
        if (!idTypes.contains("split"))
        {
            // Last slot in the column, so the returned y is not needed.
            addZoneAesthetic(AestheticType.SPLIT, x, y);
        }
    }

    /**
     * Adds an empty zone for an aesthetic type at (x, y) and returns the y for the next zone, one
     * zone height plus one gap lower.
     */
    private int addZoneAesthetic(AestheticType type, final int x, int y)
    {
        Rectangle bounds = new Rectangle(x, y, zoneSize.width, zoneSize.height);
        ZoneAesthetic zoneAesthetic = new ZoneAesthetic(bounds, type, AestheticClassification.NORMAL, this);
        zones.add(zoneAesthetic);
        y += zoneSize.height + getGoodVerticalGap();
        return y;
    }

    private void addDimensionVariables(final ElementSpecification element, final Dimension dropZoneSize)
    {
        // The X zone is centred at the bottom. goodY centres the vertical Y zone, whose height is
        // zoneSize.width, and the centre zone reuses it.
        final int goodX = (dropZoneSize.width - zoneSize.width)/2;
        final int goodY = (dropZoneSize.height - zoneSize.width)/2;
        final int bottom= dropZoneSize.height - zoneSize.height - getGoodDistancefromEdge();
        VariableSpecification x = element.getX();
        VariableSpecification y = element.getY();
        VariableSpecification z = element.getZ();
        SummaryType summaryType = ElementSpecifications.getSummaryType(element);
        // A summary counts only if it adds a dimension. It then fills the first empty slot of X
        // and Y, and is cleared after filling X so it is not shown twice.
        if (summaryType != null && !summaryType.addsDimension())
        {
            summaryType = null;
        }
        if (x != null)
        {
            Rectangle bounds = new Rectangle(goodX, bottom, zoneSize.width, zoneSize.height);
            zones.add(new ZoneDimension(bounds, 0, x, this));
        }
        else
        {
            if (summaryType != null)
            {
                Rectangle bounds = new Rectangle(goodX, bottom, zoneSize.width, zoneSize.height);
                zones.add(new ZoneDimension(bounds, 0, summaryType, this));
                summaryType = null;
            }
        }
        if (y != null)
        {
            // Width and height are swapped for the vertical Y zone, which ZoneDimension turns a
            // quarter turn.
            Rectangle bounds = new Rectangle(getGoodDistancefromEdge(), goodY, zoneSize.height, zoneSize.width);
            zones.add(new ZoneDimension(bounds, 1, y, this));
        }
        else
        {
            if (summaryType != null)
            {
                Rectangle bounds = new Rectangle(getGoodDistancefromEdge(), goodY, zoneSize.height, zoneSize.width);
                zones.add(new ZoneDimension(bounds, 1, summaryType, this));
            }
        }
        // The depth slot always gets a zone: the existing Z variable, or a zone for adding a
        // dimension.
        if (z != null)
        {
            Rectangle bounds = new Rectangle(goodX, goodY, zoneSize.width, zoneSize.height);
            zones.add(new ZoneDimension(bounds, 2, z, this));
        }
        else
        {
            Rectangle bounds = new Rectangle(goodX, goodY, zoneSize.width, zoneSize.height);
            zones.add(new ZoneAddDimension(bounds, this));
        }
    }

    private void addFacetingAndInteractionVariables(final GraphSpecification node, final InteractionSpecification[] interactions,
                                                    final Collection<Zone<? extends ZoneModel>> zones, final Dimension dropZoneSize)
    {
        int x = getGoodDistancefromEdge();
// filled from bottom to top
        int y = dropZoneSize.height - zoneSize.height - getGoodDistancefromEdge();
        // With several animation interactions the last one wins; with none, the animation zone is
        // built with null.
        AnimationSpecification animation = null;
        for (InteractionSpecification interaction : interactions)
        {
            if (interaction instanceof AnimationSpecification)
            { 
                animation = (AnimationSpecification)interaction;
            }
        }
        // The animation zone always takes the bottom slot of the left column.
        zones.add(new ZoneAnimation(new Rectangle(x, y, zoneSize.width, zoneSize.height), animation, this));
        y -= (zoneSize.height + getGoodVerticalGap());
        FacetingSpecification facet = node.getFacetingChild();
        if (facet != null)
        {
            // One facet zone for each variable reference anywhere under the faceting node, each
            // placed one slot higher than the last.
            VariableReferenceSpecification[] facetings = facet.findDescendantsOfType(VariableReferenceSpecification.class);
            for (VariableReferenceSpecification sibling : facetings)
            {
                Rectangle bounds = new Rectangle(x, y, zoneSize.width, zoneSize.height);
                zones.add(new ZoneFacet(bounds, sibling, node, this));
                y -= (zoneSize.height + getGoodVerticalGap());
            }
        }
        // A facet zone with a null reference always tops the column, above any existing facets.
        zones.add(new ZoneFacet(new Rectangle(x, y, zoneSize.width, zoneSize.height), null, node, this));
    }

    /**
     * Lays out the label's own aesthetics under the labeling zone, indented 20 pixels and 20
     * pixels narrower. It then adds empty zones for a missing primary color, secondary color and
     * size, and returns the y below the last one.
     */
    private int addLabelingZones(LabelingSpecification labelSpecification, final Collection<Zone<? extends ZoneModel>> zones,
                                 final int x, int y)
    {
        AestheticSpecification[] specifications = labelSpecification.getAestheticSpecifications();
        boolean colorSpecified = false;
        boolean secondaryColor = false;
        boolean sizeSpecified = false;
        for (AestheticSpecification specification : specifications)
        {
            if (specification instanceof ColorAestheticSpecification)
            {
                // Primary and secondary color are tracked apart, so each can get its own empty
                // zone below.
                if (((ColorAestheticSpecification)specification).getAffect() == ColorAffectType.SECONDARY)
                {
                    secondaryColor = true;
                }
                else
                {
                    colorSpecified = true;
                }
            }
            if (specification instanceof SizeAestheticSpecification)
            {
                sizeSpecified = true;
            }
            Rectangle bounds = new Rectangle(x + 20, y, zoneSize.width - 20, zoneSize.height);
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic(bounds, specification, AestheticClassification.APPLY_TO_LABEL, this);
            zones.add(zoneAesthetic);
            // Marks this zone's model as affecting the secondary color, matching how the empty
            // secondary-color zone below is set up.
            if (specification instanceof ColorAestheticSpecification &&
                ((ColorAestheticSpecification)specification).getAffect() == ColorAffectType.SECONDARY)
            {
                zoneAesthetic.getZoneModel().setAffectsSecondary(true);
            }
            y += zoneSize.height + getGoodVerticalGap();
        }
        if (!colorSpecified)
        {
            Rectangle bounds = new Rectangle(x + 20, y, zoneSize.width - 20, zoneSize.height);
            zones.add(new ZoneAesthetic(bounds, AestheticType.COLOR, AestheticClassification.APPLY_TO_LABEL, this));
            y += zoneSize.height + getGoodVerticalGap();
        }
        if (!secondaryColor)
        {
            Rectangle bounds = new Rectangle(x + 20, y, zoneSize.width - 20, zoneSize.height);
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic(bounds, AestheticType.COLOR, AestheticClassification.APPLY_TO_LABEL, this);
            zoneAesthetic.getZoneModel().setAffectsSecondary(true);
            zones.add(zoneAesthetic);
            y += zoneSize.height + getGoodVerticalGap();
        }
        if (!sizeSpecified)
        {
            Rectangle bounds = new Rectangle(x + 20, y, zoneSize.width - 20, zoneSize.height);
            zones.add(new ZoneAesthetic(bounds, AestheticType.SIZE, AestheticClassification.APPLY_TO_LABEL, this));
            y += zoneSize.height + getGoodVerticalGap();
        }
        return y;
    }

// the element under the hit item, otherwise the graph's only element
    private ElementSpecification getElement(GraphSpecification graph)
    {
        HitInfo hit = graphboard.getModel().getHitItem();
        if (hit != null && hit.getContainingElement() != null)
        {
            return hit.getContainingElement();
        }
        if (graph == null)
        {
            return null;
        }
        ElementSpecification[] elements = graph.getElementSpecifications();
        // Null when the graph has zero or several elements and nothing is hit.
        return (elements.length == 1) ? elements[0] : null;
    }

// the graph under the hit item, otherwise the visualization's only graph
    private GraphSpecification getGraph() throws NviznModelException
    {
        assert graphboard != null;
        assert graphboard.getModel() != null;
        HitInfo hit = graphboard.getModel().getHitItem();
        if (hit != null && hit.getContainingGraph() != null)
        {
            return hit.getContainingGraph();
        }
        VisualizationSpecification visualization = graphboard.getModel().getVisualizationSpecification();
        if (visualization == null)
        {
            return null;
        }
        Specification[] graphs = visualization.findDescendantsOfType(GraphSpecification.class);
        // Null when there are zero or several graphs and nothing is hit.
        return (graphs.length == 1) ? (GraphSpecification)graphs[0] : null;
    }

    /**
     * Ignores a null action; a model rejection goes to the error handler instead of propagating to
     * the caller.
     */
    void applyAction(SpecificationAction action)
    {
        if (action == null)
        {
            return;
        }
        try
        {
            graphboard.getModel().apply(action);
        }
        catch (NviznModelException e)
        {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }  

    Zone<?> getZone(Point point)
    {
        for (int i = zones.size() - 1; i >= 0; --i) // for proper z order looking for hit
        {
            if (zones.get(i).contains(point))
            {
                return zones.get(i);
            }
        }
        return null;
    }

    /**
     * Finds a zone by identity, not equals; returns -1 when it is not in the list.
     */
    int getZoneIndex(Zone<?> zone)
    {
        int i = -1;
        for (Zone<?> zoneCompare : zones)
        {
            ++i;
            if (zoneCompare == zone)
            {
                return i;
            }
        }
        return -1;
    }

    private void buildZones() throws NviznModelException
    {
        // Clearing the list and resetting the paint origin together keeps paintOverlay's scroll
        // deltas consistent with newly laid-out zones.
        zones.clear();
        offset = new Point(0, 0);
        VisualizationSpecification visualization = graphboard.getModel().getVisualizationSpecification();
        if (visualization == null)
        {
            return;
        }
        Rectangle visible = component.getJComponent().getVisibleRect();
        // Only the viewport's size shapes the layout; its scroll origin is applied later by
        // paintOverlay.
        Dimension dropZoneSize = new Dimension(visible.width, visible.height);
        GraphSpecification graph = getGraph();
        if (graph == null)
        {
            return;
        }
        ElementSpecification element = getElement(graph);
        // When no configuration is needed every group of zones is built. Otherwise each group is
        // switched on by its own preference, and each preference defaults to false.
        if (!GraphboardTool.needConfig(graphboard))
        {
            // Adding order sets z-order: the facet column first, then dimensions, then aesthetics
            // painted on top.
            addFacetingAndInteractionVariables(graph, visualization.getInteractionSpecifications(), zones, dropZoneSize);
            if (element != null)
            {
                addDimensionVariables(element, dropZoneSize);
                addAestheticVariables(element, dropZoneSize);
            }
        }
        else
        {
            if (GraphboardPreferences.getBoolean("zone-facet", false))
            {
                addFacetingAndInteractionVariables(graph, visualization.getInteractionSpecifications(), zones, dropZoneSize);
            }
            if (element != null)
            {
                String preferredElementName = GraphboardPreferences.getString("zone-element-type", null);
                // An absent or empty element-type preference accepts any element; otherwise the
                // element class's simple name must end with the preference.
                if (preferredElementName == null || preferredElementName.length() == 0 ||
                    element.getClass().getSimpleName().endsWith(preferredElementName))
                {
                    if (GraphboardPreferences.getBoolean("zone-dimension", false))
                    {
                        addDimensionVariables(element, dropZoneSize);
                    }
                    if (GraphboardPreferences.getBoolean("zone-aesthetic", false))
                    {
                        addAestheticVariables(element, dropZoneSize);
                    }
                }
            }
        }
    }

    /**
     * Margin in pixels between the zones and the viewport edge.
     */
    private static int getGoodDistancefromEdge()
    {
        return 9;
    }

    private static int getGoodVerticalGap()
    {
        // One and a half title-font sizes: a 10-point title font gives a 15-pixel gap.
        return 3*TITLE_FONT.getSize()/2;
    }

/**
 * Comparator of {@link AestheticSpecification}s
 */
    private static final Comparator<AestheticSpecification> aestheticSpecificationComparator;
    /**
     * Orders aesthetic specifications by their AestheticTypes type through
     * AestheticTypeComparator; addAestheticVariables sorts with it.
     */
    static
    {
        aestheticSpecificationComparator = new Comparator<AestheticSpecification>()
        {
            private final Comparator<AestheticType> comparator = new AestheticTypeComparator();

            @Override
            public int compare(AestheticSpecification lhs, AestheticSpecification rhs)
            {
                return comparator.compare(AestheticTypes.getType(lhs), AestheticTypes.getType(rhs));
            }
        };
    }
}
