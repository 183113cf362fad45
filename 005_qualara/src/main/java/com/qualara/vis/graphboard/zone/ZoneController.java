/*
 * Keeps a list of rectangular drop zones drawn over a visualization component and turns variables
 * dropped on them into specification actions that it applies to the graphboard's model. buildZones
 * clears the list and refills it from the current graph and element whenever the model changes or
 * the component is resized. It puts animation and facet zones at the bottom left, dimension zones
 * along the axes and in the centre, and aesthetic zones in a column at the right edge.
 * paintOverlay shifts every zone by the distance scrolled since the last paint, then draws each
 * one with the current variable selection, target and focus state. handleDrop applies the action
 * of the zone last recorded by setTargetZone.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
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
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Rebuilds and repaints its zones through modelChanged, and tracks the current variable selection
 * through selected.
 */
public class ZoneController extends AbstractController
    implements NviznModelEventListener, VariablesListener
{
    /**
     * Shared by every zone layout below. Horizontal zones use width by height, while the y-axis
     * zone swaps them to height by width, so width is the long side.
     */
    private static final Dimension zoneSize =
        Zone.getDefaultZoneSize();

    private final Graphboard graphboard;

    /**
     * Order matters: getZone returns the first zone containing a point, and focus indices count
     * positions in this iteration order. When no preferences gate the build, facet and animation
     * zones come first, then dimensions, then aesthetics.
     */
    private final Collection<Zone> zones = new LinkedList<Zone>();

    /**
     * The current variable selection, handed to every zone's draw call; it starts empty and is
     * replaced wholesale by selected.
     */
    private ZoneVariable[] variables = new ZoneVariable[0];

    /**
     * The zone currently under a drag, drawn highlighted; sourceZone is the zone the dragged
     * variables came from, if any.
     */
    private Zone targetZone;
    private Zone sourceZone;

    /**
     * An index into the zones iteration order; since every drawn zone has an index of at least 0,
     * -1 focuses nothing.
     */
    private int focusZoneIndex = -1;

    private ZoneMouseAdapter mouseAdapter;
    private ZoneKeyAdapter keyAdapter;

    /**
     * Origin of the visible rectangle at the last paint, used to turn scrolling into a shift of
     * every zone.
     */
    private Point offset = new Point( 0, 0 );
    
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean checkStatus; 

    public ZoneController( VisualizationComponent component, Graphboard graphboard )
    {
        super( component, 5 );
        this.graphboard = graphboard;

        this.mouseAdapter = new ZoneMouseAdapter( this, graphboard );
        this.keyAdapter = new ZoneKeyAdapter( this );
        // The overlay starts hidden, so paintOverlay draws nothing until setActive(true) is
        // called.
        this.active = false;

        // Registering here is what makes modelChanged rebuild the zones after each model change.
        graphboard.getModel().addListener( this );

        // Zone positions depend on the visible size, so a resize must lay them out again.
        component.getJComponent().addComponentListener( new ComponentAdapter()
        {
            public void componentResized( ComponentEvent event )
            {
                //rebuild the zones.
                try
                {
                    buildZones();
                }
                catch ( NviznModelException e )
                {
                    // buildZones clears the list before it can throw, so after a failure the zones
                    // may be empty or only partly built.
                    Log.warning( "error: " + e.toString() );
                }

                //and make us repaint.
                component.repaintOverlay();
            }
        } );
    }

    /**
     * Returns the stored array itself rather than a copy, so callers share it with paintOverlay.
     */
    public synchronized ZoneVariable[] getVariables()
    {
        return this.variables;
    }

    /**
     * Repaints only when the target actually changes; a call with the same zone and a different
     * source is ignored, and sourceZone keeps its old value.
     */
    public synchronized void setTargetZone( Zone zone, Zone source )
    {
        if ( zone != this.targetZone )
        {
            this.targetZone = zone;
            this.sourceZone = source;
            graphboard.getVisualizationComponent().repaintOverlay();
        }
    }

    public void setActive( boolean active )
    {
        // The repaint makes the overlay appear or vanish at once, since paintOverlay checks
        // isActive.
        super.setActive( active );
        this.component.repaintOverlay();
    }
    
    public void setCheckStatus( boolean new_status )
    {
        this.checkStatus = new_status;
    }
    
    public boolean isChecked()
    {
        return this.checkStatus;
    }
 
    VisualizationComponent getVisualizationComponent()
    {
        return this.component;
    }

    Collection<Zone> getAllZones()
    {
        return this.zones;
    }

    int getFocusZoneIndex()
    {
        return this.focusZoneIndex;
    }
    /**
     * The index counts positions in the zones list, as computed by getZoneIndex.
     */
    void setFocusZoneIndex( int index )
    {
        this.focusZoneIndex = index;
        this.component.repaintOverlay();
    }

    public ZoneVariable[] getAvailableVariables()
    {
        return graphboard.getAvailableVariables().getVariables();
    }


    /**
     * Finds the one available variable that a zone's content string names. Null or empty content
     * gives an empty array. Variables are checked in available order, and the first match wins.
     * With the zone-label-priority preference on, a non-empty label equal to the content matches;
     * otherwise the name must equal it. So for content "Age", a variable named "Age" that comes
     * before one labelled "Age" is the one returned.
     */
    public ZoneVariable[] getVariablesOnZone(Zone zone)
    {

        boolean labelPriority = true;

        if ( null == zone || null == zone.getContent() || zone.getContent().equals( "" ) ) {
            return new ZoneVariable[0];
        }
        
        for ( ZoneVariable variable : this.getAvailableVariables() )
        {
            // Read again for each variable, so a preference change takes effect on the next call.
            labelPriority = GraphboardPreferences.getBoolean( "zone-label-priority", false );
            String varLabel = variable.getLabel();

            if ( varLabel != null && varLabel.length() > 0 && labelPriority && varLabel.equals( zone.getContent() ) )
            {
                return new ZoneVariable[] { variable };
            }
            else if ( variable.getName().equals(zone.getContent()) )
            {
                return new ZoneVariable[] { variable };
            }
        }

        return new ZoneVariable[0];
    }

    /**
     * Needs a target zone set beforehand by setTargetZone. Returns false when there is no target,
     * when the zone refuses these variables from this source, when it yields no action, or when
     * the model rejects the action. A rejection is passed to the graphboard's error handler.
     */
    public synchronized boolean handleDrop( ZoneVariable[] variables, Zone source )
    {
        if ( this.targetZone != null && this.targetZone.canDrop( variables, source ) )
        {
            SpecificationAction action = targetZone.variableDropped( variables );
            if ( action == null )
                return false;
            try
            {
                graphboard.getModel().apply( action );
                return true;
            }
            catch ( NviznModelException e )
            {
                graphboard.getErrorHandler().handleThrowable( e );
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Does nothing; zones are rebuilt from model and resize events instead.
     */
    public void componentRebuilt()
    {
    }

    /**
     * Returns a new listener on each call, tied to this controller and graphboard.
     */
    public DropTargetListener makeZoneListener()
    {
        return new ZoneDropListener( this, graphboard );
    }

    /**
     * Zones are laid out with the visible area's origin at 0,0, so each paint first moves them by
     * the scroll since the last paint.
     */
    public synchronized void paintOverlay( Graphics2D g )
    {
        if ( ! this.isActive() )
            return;

        // the zone offset must match the scroll amount, so every time we are painted we compare our location to the last
        // times location, and that tell us the amount of scroll which has occurred.  We then update the offset
        // of all the zones.

        Rectangle rv = this.component.getJComponent().getVisibleRect();
        for ( Zone zone : this.zones )
        {
            // For example, if the last paint saw the view at y 100 and it is now at y 250, every
            // zone moves 150 pixels down. Right after buildZones the offset is 0,0, so the first
            // paint shifts the fresh zones straight to the current view.
            zone.offset( rv.x - this.offset.x, rv.y - this.offset.y );
        }
        this.offset = new Point( rv.x, rv.y );

        // Each zone is told whether it is the drop target and whether its list position matches
        // the focus index.
        for ( Zone zone : this.zones )
        {
            zone.draw(
                g,
                this.variables,
                zone == this.targetZone,
                this.getZoneIndex( zone ) == this.focusZoneIndex,
                this.sourceZone
            );
        }
    }

    public MouseListener getMouseListener()
    {
        return mouseAdapter;
    }

    public MouseMotionListener getMouseMotionListener()
    {
        return mouseAdapter;
    }

    public KeyListener getKeyListener()
    {
        return keyAdapter;
    }

    /**
     * Does nothing; zone rebuilding is driven by modelChanged.
     */
    public void specificationChanged( SpecificationChangeEvent event )
    {
    }

    public void specificationWasReplaced()
    {
    }

    /**
     * Rebuild errors are only logged, and a repaint still follows so the overlay matches whatever
     * zones were built.
     */
    public void modelChanged( NviznModelEvent event )
    {
        // first, rebuild the zones.
        try
        {
            this.buildZones();
        }
        catch ( NviznModelException e )
        {
            Log.warning( "error: " + e.toString() );
        }

        // and make us repaint.
        this.component.repaintOverlay();
    }

    // we have variables selection state.
    public synchronized void selected( ZoneVariable[] selection )
    {
        // if the new set is the same as existing set, do nothing.
        if ( Arrays.equals( selection, this.variables ) )
            return;
        // Stores the caller's array by reference; later changes the caller makes to it show on the
        // next paint.
        this.variables = selection;
        // so all drawing can be forced.
        this.component.repaintOverlay();
    }

    /**
     * Lays out one column of aesthetic zones at the right edge, from the top down, each slot one
     * zone height plus a gap below the last. With a visible width of 800, a zone width of 100 and
     * an edge distance of 10, the column sits at x 690. Existing aesthetics come first, then
     * placeholder zones for common aesthetics the element lacks.
     */
    private void addAestheticVariables(
            ElementSpecification element,
            Collection<Zone> zones,
            Dimension size )
    {
        int x = size.width - zoneSize.width - Zone.getGoodDistancefromEdge();
        int y = Zone.getGoodDistancefromEdge() + Zone.getGoodVerticalGap();

        // sort the aesthetics to a known order.
        AestheticSpecification[] aesthetics = element.getAestheticSpecifications();

        // Sorting gives existing aesthetics a stable order from one rebuild to the next.
        Arrays.sort( aesthetics, new ZoneAesthetic.AestheticSpecificationComparator() );

        // Holds the id types of the aesthetics already present, checked below by string.
        Set types = new HashSet();
        for ( AestheticSpecification aesthetic : aesthetics )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );

            // If a zone cannot be built for an existing aesthetic, the failure is logged and y
            // still advances, leaving an empty slot.
            try
            {
                zones.add( new ZoneAesthetic( bounds, aesthetic, ZoneAesthetic.NORMAL, element ));
            }
            catch ( Exception e )
            {
                Log.warning("Could not add zone for " + aesthetic );
            }
            
            y += zoneSize.height + Zone.getGoodVerticalGap();

            // record what was added, so we don't add it later.
            types.add( aesthetic.getIdType() );

            // A labeling aesthetic gets its own indented sub-zones right below it, and the column
            // continues after them.
            if ( aesthetic instanceof LabelingSpecification )
            {
                y = this.addLabelingZones( (LabelingSpecification) aesthetic, zones, x, y, element );
            }
        }

        // Polygons and areas get no size placeholder below.
        boolean noPolygonOrArea = ! ( ( element instanceof PolygonSpecification ) || ( element instanceof AreaSpecification ) );


        // Each missing aesthetic gets an empty placeholder zone in the next slot, so a variable
        // can be dropped on it to create that aesthetic.
        if ( ! types.contains( "labeling" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.LABEL, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        if ( ! types.contains( "color" ) && ! types.contains( "colorComponent" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.COLOR, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        if ( ! types.contains( "transparency" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.TRANSPARENCY, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        // Size is skipped if the element already has size or width, or if it is a polygon or area.
        if ( ! types.contains( "size" ) && ! types.contains( "width" ) && noPolygonOrArea )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.SIZE, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        // A shape placeholder is offered only for point elements.
        if ( ! types.contains( "shape" ) && element instanceof PointSpecification )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.SHAPE, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        if ( ! types.contains( "pattern" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.TEXTURE_PATTERN, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        if ( ! types.contains( "image" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.TEXTURE_IMAGE, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        if ( ! types.contains( "split" ) )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneAesthetic zone = new ZoneAesthetic( bounds, AestheticType.SPLIT, ZoneAesthetic.NORMAL );
            zones.add( zone );

            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

    }

    /**
     * Places the x zone at the bottom centre, the y zone at the left edge centred vertically, and
     * a z zone (or an add-dimension zone) in the centre.
     */
    private void addDimensionVariables(
            ElementSpecification element,
            Collection<Zone> zones,
            Dimension size )
    {
        final int ox = ( size.width - zoneSize.width ) / 2;
        // Uses zoneSize.width because the y zone is rotated and its height is the zone width. For
        // a visible height of 600 and a zone width of 100, oy is 250.
        final int oy = ( size.height - zoneSize.width ) / 2;
        int x = ox;
        // The x zone sits against the bottom edge.
        int y = size.height - zoneSize.height - Zone.getGoodDistancefromEdge();

        VariableSpecification vx = element.getX();
        VariableSpecification vy = element.getY();
        VariableSpecification vz = element.getZ();

        // create zones for dimensions reflecting the statistics done.  That is, any dimension that has no specification
        // reflects the statistic mode on its axis.  determine that right now; it will be added the first one.
        SummaryType statisticType = this.getSummaryType( element );
        // A summary statistic that adds no dimension is dropped here, so it never takes an axis.
        if ( statisticType != null && ! statisticType.addsDimension() )
            statisticType = null;

        // first the x variables
        if ( vx != null )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneDimension zone = new ZoneDimension( bounds, 0, vx, element );
            zones.add( zone );
        }
        else if ( statisticType != null )
        {
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            ZoneDimension zone = new ZoneDimension( bounds, 0, statisticType, element );
            zones.add( zone );

            statisticType = null;
        }

        // and the y
        if ( vy != null )
        {
            x = Zone.getGoodDistancefromEdge();
            y = oy;
            // Width and height are swapped so the y zone stands upright against the left edge.
            Rectangle bounds = new Rectangle(  x, y, zoneSize.height, zoneSize.width );
            ZoneDimension zone = new ZoneDimension( bounds, 1, vy, element );
            zones.add( zone );
        }
        else if ( statisticType != null )
        {
            x = Zone.getGoodDistancefromEdge();
            y = oy;
            Rectangle bounds = new Rectangle(  x, y, zoneSize.height, zoneSize.width );
            ZoneDimension zone = new ZoneDimension( bounds, 1, statisticType, element );
            zones.add( zone );

            statisticType = null;
        }


        // and the z.
        {
            x = ox;
            y = oy;
            Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
            // Without a z variable the centre holds a zone for adding a new dimension.
            if ( vz != null )
            {
                ZoneDimension zone = new ZoneDimension( bounds, 2, vz, element );
                zones.add( zone );
            }
            else
            {
                Zone zone = new ZoneAddDimension( bounds, element );
                zones.add( zone );
            }
        }
    }

    /**
     * Returns the method of the first summary statistic on the element, or null if it has none.
     */
    private SummaryType getSummaryType( ElementSpecification element )
    {
        for ( StatisticSpecification statistic : element.getStatistics() )
        {
            if ( statistic instanceof SummaryStatisticSpecification )
                return ( (SummaryStatisticSpecification) statistic ).getMethod();
        }
        return null;
    }

    /**
     * Stacks zones upward from the bottom-left corner: animation first, then one per facet
     * variable, then an empty facet zone.
     */
    private void addFacetingAndInteractionVariables( GraphSpecification graph,
            InteractionSpecification[] interactions, Collection<Zone> zones,
            Dimension size )
    {
        int x = Zone.getGoodDistancefromEdge();
        int y = size.height - zoneSize.height - Zone.getGoodDistancefromEdge();

        // get the animation (if it exists).
        AnimationSpecification animation = null;
        // If there are several animation specifications, the last one wins.
        for ( InteractionSpecification interaction : interactions )
        {
            if ( interaction instanceof AnimationSpecification )
            {
                animation = (AnimationSpecification) interaction;
            }
        }
        // The animation zone is added even when animation is null, so there is always a place to
        // drop an animation variable.
        Rectangle bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
        ZoneAnimation zone = new ZoneAnimation( bounds, animation );
        zones.add( zone );
        y -= zoneSize.height + Zone.getGoodVerticalGap();

        // faceting next.
        FacetingSpecification faceting = graph.getFacetingChild();
        if ( faceting != null )
        {
            // add a zone for each faceting variable that exists.
            VariableReferenceSpecification[] variables = faceting.findDescendantsOfType( VariableReferenceSpecification.class );

            for ( VariableReferenceSpecification variable : variables )
            {
                bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
                ZoneFacet zone2 = new ZoneFacet( bounds, variable, graph );
                zones.add( zone2 );

                // Each facet zone moves the next slot up. With two facet variables, the empty
                // facet zone ends up third above the animation zone.
                y -= zoneSize.height + Zone.getGoodVerticalGap();
            }
        }

        // always add the empty facet zone.
        bounds = new Rectangle( x, y, zoneSize.width, zoneSize.height );
        ZoneFacet zone2 = new ZoneFacet( bounds, null, graph );
        zones.add( zone2 );
    }

    /**
     * Adds zones for a label's own aesthetics, indented 20 pixels and narrowed by 20 so they read
     * as nested under the labeling zone. It returns the y of the next free slot so the caller's
     * column continues below them.
     */
    private int addLabelingZones( LabelingSpecification labeling,
                                   Collection<Zone> zones,
                                   int x, int y, ElementSpecification element )
    {

        AestheticSpecification[] aesthetics = labeling.getAestheticSpecifications();
        // indicates if the aesthetic exists (and thus must not be added).
        boolean primary_color = false;
        boolean secondary_color = false;
        boolean size = false;

        for ( AestheticSpecification aesthetic : aesthetics )
        {
            if ( aesthetic instanceof ColorAestheticSpecification )
            {
                // Any color aesthetic not marked secondary counts as the primary label color.
                if ( ( (ColorAestheticSpecification) aesthetic).getAffect() == ColorAffectType.SECONDARY )
                    secondary_color = true;
                else
                    primary_color = true;
            }
            if ( aesthetic instanceof SizeAestheticSpecification )
                size = true;

            Rectangle bounds = new Rectangle( x + 20, y, zoneSize.width - 20, zoneSize.height );
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic( bounds, aesthetic, ZoneAesthetic.APPLY_TO_LABEL, element );
            zones.add( zoneAesthetic );
            // if we have a secondary color, affect that from this aesthetic.
            if ( (aesthetic instanceof ColorAestheticSpecification ) &&
                ( ( (ColorAestheticSpecification) aesthetic).getAffect() == ColorAffectType.SECONDARY ) )
            {
                // The zone must be flagged so that a drop replaces the secondary color rather than
                // the primary one.
                zoneAesthetic.setAffectsSecondary( true );
            }
            y += zoneSize.height + Zone.getGoodVerticalGap();
        }

        // if the usual aesthetics color/size aren't present, add them now.
        if ( ! primary_color )
        {
            // Placeholders are added for primary color, secondary color and size when the label
            // lacks them.
            Rectangle bounds = new Rectangle( x + 20, y, zoneSize.width - 20, zoneSize.height );
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic( bounds, AestheticType.COLOR, ZoneAesthetic.APPLY_TO_LABEL );
            zones.add( zoneAesthetic );
            y += zoneSize.height + Zone.getGoodVerticalGap();
        }
        if ( ! secondary_color )
        {
            Rectangle bounds = new Rectangle( x + 20, y, zoneSize.width - 20, zoneSize.height );
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic( bounds, AestheticType.COLOR, ZoneAesthetic.APPLY_TO_LABEL );
            // The secondary placeholder uses the same color type, and only this flag separates it
            // from the primary one.
            zoneAesthetic.setAffectsSecondary(true);
            zones.add( zoneAesthetic );
            y += zoneSize.height + Zone.getGoodVerticalGap();
        }
        if ( ! size )
        {
            Rectangle bounds = new Rectangle( x + 20, y, zoneSize.width - 20, zoneSize.height );
            ZoneAesthetic zoneAesthetic = new ZoneAesthetic( bounds, AestheticType.SIZE, ZoneAesthetic.APPLY_TO_LABEL );
            zones.add( zoneAesthetic );
            y += zoneSize.height + Zone.getGoodVerticalGap();
        }


        return y;
    }

    /**
     * Prefers the element holding the current hit item; otherwise uses the graph's element only if
     * it has exactly one, and returns null in every other case.
     */
    private ElementSpecification getElement( GraphSpecification graph )
    {
        HitInfo hitPointSelection = graphboard.getModel().getHitItem();
        if ( hitPointSelection != null && hitPointSelection.getContainingElement() != null )
            return hitPointSelection.getContainingElement();

        // otherwise use the only element, if there is exactly one.
        ElementSpecification[] elements = graph.getElementSpecifications();
        if ( elements.length == 1 )
            return elements[0];

        return null;
    }

    /**
     * Prefers the graph holding the current hit item. Otherwise it returns the single graph in the
     * specification, or null when there is no specification or the number of graphs is not exactly
     * one.
     */
    private GraphSpecification getGraph() throws NviznModelException
    {
        HitInfo hitPointSelection = graphboard.getModel().getHitItem();
        if ( hitPointSelection != null && hitPointSelection.getContainingGraph() != null )
            return hitPointSelection.getContainingGraph();


        VisualizationSpecification visspec =
                graphboard.getModel().getVisualizationSpecification();

        if ( visspec == null )
            return null;

        Specification[] graphs
                = visspec.findDescendantsOfType( GraphSpecification.class );

        if ( graphs.length != 1 )
            return null;

        GraphSpecification graph = (GraphSpecification) graphs[0];

        return graph;
    }

    /**
     * A null action is ignored, and a model rejection goes to the graphboard's error handler
     * rather than the caller.
     */
    void applyAction( SpecificationAction action )
    {
        if ( action == null )
            return;
        try
        {
            this.graphboard.getModel().apply( action );
        }
        catch ( NviznModelException e )
        {
            graphboard.getErrorHandler().handleThrowable( e );
        }

    }

    /**
     * Returns the first zone in list order that contains the point, so earlier zones win where
     * zones overlap.
     */
    Zone getZone( Point pt )
    {
        for ( Zone zone : this.zones )
        {
            if ( zone.contains( pt ) )
            {
                return zone;
            }
        }
        return null;
    }

    /**
     * Compares by identity, so only the exact zone object in the list is found; -1 means it is not
     * in the list.
     */
    int getZoneIndex( Zone zone )
    {
        // go over the short list to find it.

        int i = -1;
        for ( Zone arrayZone : this.zones )
        {
            i++;
            if ( arrayZone == zone )
                return i;
        }

        return -1;

    }

    private void buildZones() throws NviznModelException
    {
        // Both are reset first, so any early return below leaves no zones, and the next paint
        // starts shifting from the origin.
        this.zones.clear();
        this.offset = new Point( 0, 0 );

        VisualizationSpecification spec = this.graphboard.getModel().getVisualizationSpecification();
        if ( spec == null )
            return;

        // zones are positioned relative to the visible area of the component.

        Rectangle r = this.component.getJComponent().getVisibleRect();
        // Only the visible part's size is used, so zones stay within the viewport rather than
        // spreading over the whole component.
        Dimension size = new Dimension( r.width, r.height );

        GraphSpecification graph = getGraph();
        if ( graph == null )
            return;

        // the element is null if none is hit and the graph does not have exactly one.
        ElementSpecification selectedElement = this.getElement( graph );

		// When no configuration is needed, every group is built, with dimensions and aesthetics
		// only if an element was found. Otherwise each group is controlled by its own preference,
		// and all of them default to false, so with nothing set no zones are built.
		if ( ! GraphboardTool.needConfig( graphboard ) ) {
			
            addFacetingAndInteractionVariables(
                    graph,
                    spec.getInteractionSpecifications(),
                    this.zones,
                    size );

            if ( selectedElement != null )
            {
                addDimensionVariables( selectedElement , this.zones, size );
                addAestheticVariables( selectedElement , this.zones, size );
            }			
		}
		else {
            boolean enabled = GraphboardPreferences.getBoolean( "zone-facet", false );

			if ( enabled ) {
                addFacetingAndInteractionVariables(
                        graph,
                        spec.getInteractionSpecifications(),
                        this.zones,
                        size );
			}
			
			// Without an element only facet and animation zones can exist.
			if ( selectedElement == null ) {
                return;
            }


            String acceptedElType = null;
            acceptedElType = GraphboardPreferences.getString( "zone-element-type", null );
            // An empty or unset type accepts any element; otherwise the element's class simple
            // name must end with it. For example, a value of "Point" accepts PointSpecification.
            if ( acceptedElType == null || acceptedElType.length() == 0 || selectedElement.getClass().getSimpleName().endsWith( acceptedElType ) ) {
                enabled = GraphboardPreferences.getBoolean( "zone-dimension", false );

                if ( enabled ) {
                    addDimensionVariables( selectedElement , this.zones, size );
                }

                enabled = GraphboardPreferences.getBoolean( "zone-aesthetic", false );
                if ( enabled ) {
                    addAestheticVariables( selectedElement , this.zones, size );
                }
            }
			
		}

    }

}
