/*
 * Builds a tree of layout frames from a visualization specification and computes a rectangle for
 * each, either from a rectangle the caller passes in or from a preferred size this code searches
 * for. A frame's bounds come from its location specifications, resolved against its parent's inner
 * area, against other frames it attaches to by id, or against the preferred size of its contents,
 * which each FrameType supplies. Bounds and preferred bounds are cached per frame and cleared for
 * a subtree whenever layout is recomputed, and a list of visited specifications is threaded
 * through the recursion to detect circular attachments. A numeric minimizer sizes a frame by
 * repeatedly setting trial bounds and scoring them with fitBadness.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.minimizer.Minimizable;
import com.qualara.vis.engine.builder.minimizer.Minimizer2D;
import com.qualara.vis.engine.builder.minimizer.NotConvergingException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.SpecificationLoopException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ControlFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A Frame contains a number of other frames and/or graphs.
 * There is always a root frame.
 */
public class ChartFrame {

    /**
     * Shared singleton types; each weight scales the preferred-size distance term in fitBadness: 1
     * for labels and controls, 10 for legends, 100 for graphs and 1.0 for containers.
     */
    public static final FrameType CONTAINS_LABEL = new LabelFrameType();
    public static final FrameType CONTAINS_LEGEND = new LegendFrameType();
    public static final FrameType CONTAINS_GRAPH = new GraphFrameType();
    /**
     * Container frames report a NaN by NaN preferred size, so unless explicit sizes replace it,
     * their size follows their location or their parent rather than their own content.
     */
    public static final FrameType CONTAINS_SUBFRAMES = new BasicFrameType( 1.0, new DoubleDimension2D( Double.NaN, Double.NaN ) );
    public static final FrameType CONTAINS_CONTROL = new ControlFrameType();

    /**
     * Decides how preferred content size and rubber-band bounds are computed; it is one of the
     * shared constants above.
     */
    private final FrameType type;
    /**
     * Child frames in specification order; setChildBounds and fitBadness visit them in this order.
     */
    private final List children = new LinkedList();
    /**
     * Null only for the root frame; getRootFrame and getBoundsTrackingReferences walk upward
     * through it.
     */
    private final ChartFrame parent;
    /**
     * Built once in the constructor from the default frame style plus the overrides gathered from
     * the specification's style chain.
     */
    private final Style frameStyle;
    /**
     * Cached layout result; null means not yet computed, and nullBounds resets it for the whole
     * subtree before each new layout pass.
     */
    private Rectangle2D bounds = null;
    /**
     * Cached preferred rectangle, filled lazily by getPreferredSize and reused by
     * getPreferredSizeForContents; nothing here ever clears it.
     */
    private Rectangle2D preferredBounds;
    private FrameSpecification specification;

    /**
     * If the frame specification contains nested frame specs, make them chart frames and nest them.
     */
    private static ChartFrame makeChartFrames( FrameSpecification child, ChartFrame parent, Pool pool ) {
        // Chooses the frame type from the runtime class of the specification, recursing into
        // container specifications so that the whole nested tree is built in one call.
        if( child instanceof LabelFrameSpecification )
            return new ChartFrame( child, CONTAINS_LABEL, parent, pool );
        else if( child instanceof LegendSpecification )
            return new ChartFrame( child, CONTAINS_LEGEND, parent, pool );
        else if( child instanceof GraphSpecification )
            return new ChartFrame( child, CONTAINS_GRAPH, parent, pool );
        else if( child instanceof ControlFrameSpecification )
            return new ChartFrame( child, CONTAINS_CONTROL, parent, pool );
        else if( child instanceof ContainerFrameSpecification ) {
            ChartFrame frame = new ChartFrame( child, CONTAINS_SUBFRAMES, parent, pool );
            // A container whose style explicitly sets visible to FALSE still gets a frame, but its
            // nested specifications are not turned into children; a null style or null visible
            // flag counts as visible.
            if( !( child.getStyle() != null && Boolean.FALSE.equals( child.getStyle().getVisible() ) ) ) {
                FrameSpecification[] specs =((ContainerFrameSpecification)child).getFrameSpecifications();
                for( int i = 0; i<specs.length; i++ ) {
                    FrameSpecification spec = specs[i];
                    frame.add( makeChartFrames( spec, frame, pool ) );
                }
            }
            return frame;
        }
        // Any specification class not matched above is rejected rather than given a default frame
        // type.
        throw new IllegalArgumentException( "Unknown type of frame: " + child );
    }

    /**
     * Create chart frames from specification
     */
    public static ChartFrame makeChartFrames( VisualizationSpecification fspec, ChartFrame parent, Pool pool ) {
        // The root built from a VisualizationSpecification is always a container, and unlike
        // nested containers its children are added without checking visibility.
        ChartFrame frame = new ChartFrame( fspec, CONTAINS_SUBFRAMES, parent, pool );
        FrameSpecification[] specs = fspec.getFrameSpecifications();
        for( int i = 0; i<specs.length; i++ ) {
            FrameSpecification spec = specs[i];
            frame.add( makeChartFrames( spec, frame, pool ) );
        }
        return frame;
    }

    /**
     * Find all frameinfo that belongs to this node.
     * */
    private static List getFrameInfos( ChartFrame frame, Pool pool ) {
        // Scans every frame info in the pool and keeps those whose frame is this exact object
        // (identity, not equals); the result is empty when none match.
        ArrayList frameInfos = new ArrayList();
        Collection allFrameInfos = pool.getValues( Pool.FRAMEINFO );
        for( Iterator iterFrameInfos = allFrameInfos.iterator(); iterFrameInfos.hasNext(); ) {
            FrameInfo frameInfo = (FrameInfo)iterFrameInfos.next();
            //If this frame node is the frame for this frame info, add it.
            if( frame == frameInfo.getFrame() ) {
                frameInfos.add( frameInfo );
            }
        }
        return frameInfos;
    }

    /**
     * Resolves the frame style at construction; a specification without a style gets the default
     * frame style directly.
     */
    public ChartFrame( FrameSpecification spec, FrameType type, ChartFrame parent, Pool pool ) {
        this.specification = spec;
        this.type = type;
        this.parent = parent;
        if( spec.getStyle() == null )
            this.frameStyle = Style.getDefaultFrameStyle();
        else {
            // The style is looked up in the pool by id and its own overrides are copied into a
            // fresh map, so the later putAll calls do not modify the pooled style's map.
            Style userFrameStyle = pool.getStyle( spec.getStyle().getId() );
            Map overrides = new HashMap( userFrameStyle.getOverrides() );
            addAllOverridesExceptTop( userFrameStyle, overrides ); //Collects the overrides of the chain, leaving out its last style
            this.frameStyle = new Style( Style.getDefaultFrameStyle(),  overrides );
        }
    }

    /**
     * Recurses to the end of the chain first and then applies overrides on the way back, skipping
     * the last style in the chain. For a chain A to B to C, C is left out, B's overrides are
     * written, then A's, so A wins over B on shared keys.
     */
    private void addAllOverridesExceptTop( Style userFrameStyle, Map overrides ) {
        if( userFrameStyle.getChained() != null ) {
            addAllOverridesExceptTop( userFrameStyle.getChained(), overrides );
            overrides.putAll( userFrameStyle.getOverrides() );
        }
    }

    public Collection getChildren() {
        return children;
    }

    public FrameSpecification getSpecification() {
        return specification;
    }

    public FrameType getType() {
        return type;
    }

    /**
     * Only the factory methods call this, so children are fixed once the tree is built.
     */
    private void add( ChartFrame child ) {
        children.add( child );
    }

    /**
     * How well does the current bounds fit the contents of this frame?
     *
     * <ul>
     *  <li>contents outside frame is penalized</li>
     *  <li>distance to preferred width is penalized</li>
     *  <li>distance to preferred height is penalized</li>
     *  <li>children are evaluated</li>
     * </ul>
     *
     */
    private double fitBadness( Pool pool )
            throws VisualizationException {

        // Reads the current cached bounds, computing them if needed, so the caller must already
        // have set the trial bounds it wants scored.
        Rectangle2D bounds = getBounds( pool );
        final BoxDecoration deco = frameStyle.getBoxDecoration( get100Percent( bounds ), 0 );
        Rectangle2D innerBounds = deco.shrinkByBorder( bounds );

        Dimension2D pref = getPreferredSizeForContents( pool );
        double prefWidth = pref.getWidth();
        double prefHeight = pref.getHeight();
        double contentOutside = 0;
        // Each pixel a child's margin box sticks out past this frame's inner area costs 10. For
        // example, inner maxX 100 and child outer maxX 112 adds 10 times 12, which is 120.
        int outsidePenalty = 10;
        for( Iterator iterChildren = children.iterator(); iterChildren.hasNext(); ) {
            ChartFrame child = (ChartFrame)iterChildren.next();
            // The child's own badness is summed first, so a deep tree accumulates penalties from
            // every level.
            contentOutside += child.fitBadness( pool );

            Rectangle2D childBounds = child.getBounds( pool );
            // The child's margin box uses the child's style but the parent's 100% reference, the
            // smaller side of this frame's bounds.
            Rectangle2D outerChildBounds = child.frameStyle.getBoxDecoration( get100Percent( bounds ), 0 )
                    .expandFromBorderToMargin( childBounds );

            //Add penalty for contents outside the bounds.
            if( innerBounds.getMaxX()<outerChildBounds.getMaxX() )
                contentOutside += outsidePenalty * ( outerChildBounds.getMaxX()-innerBounds.getMaxX() );
            if( outerChildBounds.getMinX()<innerBounds.getMinX() )
                contentOutside += outsidePenalty * ( innerBounds.getMinX()-outerChildBounds.getMinX() );
            if( innerBounds.getMaxY()<outerChildBounds.getMaxY() )
                contentOutside += outsidePenalty * ( outerChildBounds.getMaxY()-innerBounds.getMaxY() );
            if( outerChildBounds.getMinY()<innerBounds.getMinY() )
                contentOutside += outsidePenalty * ( innerBounds.getMinY()-outerChildBounds.getMinY() );

        }

        //Add distance to preferred bounds
        double badness = contentOutside;
        // A NaN preferred extent is replaced by the current extent, which makes that axis
        // contribute zero to the distance term.
        if( Double.isNaN( prefWidth ) )
            prefWidth = bounds.getWidth();
        if( Double.isNaN( prefHeight ) )
            prefHeight = bounds.getHeight();

        // Distance is the hypotenuse of the width and height differences times the type weight.
        // Preferred 300 by 200 against bounds 400 by 200 gives 100, so 10000 for a graph frame and
        // 100 for a label frame.
        badness += type.getWeight() * distance( prefWidth, prefHeight, bounds );

        return badness;
    }

    public Rectangle2D getBounds( Pool pool ) throws VisualizationException {
        // Starts a fresh visited list; the result is cached, so a second call returns the same
        // rectangle without recomputing.
        return getBoundsTrackingReferences( new LinkedList(), pool );
    }

    private Rectangle2D getBoundsTrackingReferences( List pointers, Pool pool ) throws VisualizationException {
        // Only a missing cache triggers the loop check and layout; a frame already laid out
        // answers immediately, even when it is reached again through an attachment.
        if( bounds == null ) {
            checkReferencesForLoops( pointers );
            Rectangle2D parentBounds = null;
            if( parent != null ) {
                // Parent bounds are resolved first, recursively up to the root, and shrunk by the
                // parent's border so the child is placed inside the parent's inner area.
                parentBounds = parent.getBoundsTrackingReferences( pointers, pool );
                //account for parent's borders and margins
                parentBounds = parent.frameStyle.getBoxDecoration( get100Percent(parentBounds), 0 ).shrinkByBorder( parentBounds );
            }
            setBoundsTrackingReferences( parentBounds, pointers, pool );
        }
        return bounds;
    }

    private void checkReferencesForLoops( List pointers ) throws SpecificationLoopException {
        // The repeated specification is appended before throwing, so the exception carries the
        // full cycle, ending with the specification that closed it.
        if( pointers.contains( specification ) ) {
            pointers.add( specification );
            throw new SpecificationLoopException( pointers );
        }
    }

    /**
     * assigns a location to each specification, starting from root frame
     * must be called after all children have been entered by calling add()
     */
    private void setBoundsTrackingReferences( Rectangle2D parentBounds, List pointers, Pool pool ) throws VisualizationException {
        // Clears this frame and every descendant so that all values come from the new parent
        // bounds instead of an earlier pass.
        nullBounds();
        checkReferencesForLoops( pointers );
        // Recorded before resolving locations, because attachments reached through convertToPixels
        // pass this list on to the frames they reference.
        pointers.add( specification );
        //find width and height
        LocationSpecification[] location = specification.getLocations();
        // Percentages are resolved against the smaller side of the parent area; for a parent of
        // 400 by 300 this is 300, and NaN when there is no parent.
        float hundredPercent = get100Percent( parentBounds );
        double parentWidth = parentBounds == null?Double.NaN:parentBounds.getWidth();
        double parentHeight = parentBounds == null?Double.NaN:parentBounds.getHeight();

        // With no location parts the frame fills its parent, or for the root takes its preferred
        // size, which may run the minimizer.
        if( location.length == 0 ) {
            //Take the whole container area
            if( parentBounds == null )
                bounds = getPreferredSize( pool );
            else
                bounds = parentBounds;

        }
        else {
            double parentX = parentBounds == null?Double.NaN:parentBounds.getX();
            double parentY = parentBounds == null?Double.NaN:parentBounds.getY();
            // Each axis is resolved independently to a min and max that may contain NaN where
            // neither the specification nor the parent supplies a value.
            Range rangeX = getFrameRange( location, LocationPartType.WIDTH, LocationPartType.LEFT, LocationPartType.RIGHT, parentX, parentWidth, pointers, pool );
            Range rangeY = getFrameRange( location, LocationPartType.HEIGHT, LocationPartType.TOP, LocationPartType.BOTTOM, parentY, parentHeight, pointers, pool );

            double x = rangeX.getMin();
            double y = rangeY.getMin();
            double rangeWidth = rangeX.getRange();
            double rangeHeight = rangeY.getRange();

            // A NaN sum means at least one extent is unknown; only the missing extent is filled
            // from the preferred content size, and a known one is kept.
            if( Double.isNaN( rangeWidth+rangeHeight ) ) {
                Dimension2D preferredSize = getPreferredSizeForContents( pool );
                if( Double.isNaN( rangeHeight ) )
                    rangeHeight = preferredSize.getHeight();
                if( Double.isNaN( rangeWidth ) ) {
                    rangeWidth = preferredSize.getWidth();
                }
            }

            //Don't grow to the right or down, grow up/left
            if( Double.isNaN( x ) ) {
                // With no start position the frame is aligned to its end and grows toward the
                // origin; a range max of 300 and width 120 gives x 180, never below 0.
                x = Math.max( 0, rangeX.getMax() - rangeWidth );
            }
            // Needed because Math.max returns NaN when the range max is itself NaN, so the first
            // fallback can leave x unset.
            if( Double.isNaN( x ) ) {
                x = 0;
            }
            if( Double.isNaN( y ) ) {
                y = Math.max( 0, rangeY.getMax() - rangeHeight );
            }
            if( Double.isNaN( y ) ) {
                y = 0;
            }

            bounds = new Rectangle2D.Double( x, y, rangeWidth, rangeHeight );

        }

        //Adjust for borders and margins
        BoxDecoration deco = frameStyle.getBoxDecoration( hundredPercent, 0 );
        //Adjust for contents (note: the children will return their preferred size if this frame's bounds are not yet known)
        Rectangle2D contentBounds = setChildBounds( pool, deco );
        if( contentBounds != null ) {
            contentBounds = deco.expandToBorder( contentBounds );
        }

        boolean updatedBounds = false;
        //If some of width, height, x or y was not set: take best guess from content bounds
        if( Double.isNaN( bounds.getWidth() ) ) {
            // The content width is placed at the left value if one is given, otherwise ending at
            // the right value; this can still be NaN when neither is given.
            double x = getMinForKnownExtent( location, LocationPartType.LEFT, LocationPartType.RIGHT, contentBounds.getWidth(), parentWidth );
            bounds = new Rectangle2D.Double( x, bounds.getY(), contentBounds.getWidth(), bounds.getHeight() );
            updatedBounds = true;
        }
        if( Double.isNaN( bounds.getHeight() ) ) {
            double y = getMinForKnownExtent( location, LocationPartType.TOP, LocationPartType.BOTTOM, contentBounds.getHeight(), parentHeight );
            bounds = new Rectangle2D.Double( bounds.getX(), y, bounds.getWidth(), contentBounds.getHeight() );
            updatedBounds = true;
        }
        // If the extent changed, the children are laid out a second time so they fit the final
        // bounds instead of the provisional ones.
        if( updatedBounds )
            setChildBounds( pool, deco );

        //We subtracted margin for the extent and expanded to the full bounds. We need to expand to the specified bounds, though
        bounds = deco.expandToBorder( deco.shrinkByMargin( bounds ) );
    }

    /**
     * Returns the total bounds of all the contained children.
     * IMPORTANT: the bounds of this frame need to be set before
     * calling this method. It will pass the shrunken bounds to the
     * children.
     */
    private Rectangle2D setChildBounds( Pool pool, BoxDecoration deco ) throws VisualizationException {
        Rectangle2D contentBounds = null;
        // Children receive the margin-shrunk area, or null when this frame has no bounds, in which
        // case each child falls back to its preferred size.
        Rectangle2D availableSpace = bounds==null?null:deco.shrinkByMargin( bounds );
        for( Iterator iterChildren = children.iterator(); iterChildren.hasNext(); ) {
            ChartFrame child = (ChartFrame)iterChildren.next();
            // Each child starts a fresh visited list, so loop detection covers one attachment path
            // rather than the whole tree walk.
            child.setBoundsTrackingReferences( availableSpace, new LinkedList(), pool );
            if( contentBounds == null )//first child
                contentBounds = child.bounds;
            else
                contentBounds = contentBounds.createUnion( child.bounds );

        }
        if( contentBounds == null )
            return null;
        // The children's union is returned as is; the caller expands it to the border.
        return contentBounds;
    }

    /**
     * Returns the minimum edge for a known size: the min part if it resolves, else the max part
     * minus the size. For right 500 and size 120 this gives 380, and NaN if neither part resolves.
     */
    private double getMinForKnownExtent( LocationSpecification[] location, LocationPartType min, LocationPartType max, double size, double parentSize ) {
        float pixelX = getValue( location, min, (float)parentSize );
        if( !Double.isNaN( pixelX ) )
            return pixelX;
        else {
            pixelX = getValue( location, max, (float)parentSize );
            if( !Double.isNaN( pixelX ) )
                return pixelX-size;
        }
        return Double.NaN;
    }

    /**
     * Uses the smaller side so percentages scale with the tighter dimension; a 400 by 300
     * rectangle gives 300.
     */
    private float get100Percent( Rectangle2D parentBounds ) {
        if( parentBounds == null )
            return Float.NaN;
        float hundredPercent = (float)Math.min( parentBounds.getWidth(), parentBounds.getHeight() );
        return hundredPercent;
    }

    /**
     * Recursive reset, parent first; preferredBounds is not touched, so preferred sizes survive
     * relayout.
     */
    private void nullBounds() {
        bounds = null;
        for( Iterator iterChildren = children.iterator(); iterChildren.hasNext(); ) {
            ChartFrame child = (ChartFrame)iterChildren.next();
            child.nullBounds();
        }
    }

    /**
     * Computes once and caches: the current bounds if already laid out, otherwise an explicit size
     * from the location parts, otherwise a minimized size.
     */
    public Rectangle2D getPreferredSize( Pool pool ) {
        if( preferredBounds != null )
            return preferredBounds;

        if( bounds != null ) {
            // Cloned so that later changes to the live bounds, for example by offset, do not
            // change the cached preferred rectangle.
            preferredBounds = (Rectangle2D)bounds.clone();
        }
        else {
            Double sizeDefinedWidth = explicitlyDefinedSize( LocationPartType.WIDTH, LocationPartType.LEFT, LocationPartType.RIGHT );
            Double sizeDefinedHeight = explicitlyDefinedSize( LocationPartType.HEIGHT, LocationPartType.TOP, LocationPartType.BOTTOM );
            if( sizeDefinedHeight == null || sizeDefinedWidth == null ) {
                double[] result = null;
                try {
                    // Searches for the width and height with the lowest FrameSizeMinimizer score,
                    // starting from 400 by 400. Each evaluation relays out the whole subtree.
                    result = new Minimizer2D().minimize( new FrameSizeMinimizer( pool ), new double[]{400, 400}, 200, 0.5 );
                }
                catch( NotConvergingException ex ) {
                    Log.warning( "ChartFrame", "getPreferredSize", "Could not determine good frame size, using 500x300" );
                    // This fallback is returned without being cached, so a later call runs the
                    // minimizer again.
                    return new Rectangle2D.Double( 0, 0, 500, 300 );
                }
                preferredBounds = new Rectangle2D.Double( 0, 0, result[0], result[1] );
            }
            else {
                LocationSpecification[] location = specification.getLocations();
                // Left and top are resolved with the explicit width and height as their 100%
                // reference and default to 0 when unresolved.
                float left = getValue( location, LocationPartType.LEFT, sizeDefinedWidth.floatValue() );
                float top = getValue( location, LocationPartType.TOP, sizeDefinedHeight.floatValue() );
                if( Float.isNaN( left ) )
                    left = 0;
                if( Float.isNaN( top ) )
                    top = 0;
                // This explicit-size rectangle is not stored in preferredBounds and is rebuilt on
                // each call.
                return new Rectangle2D.Double( left, top, sizeDefinedWidth.doubleValue(), sizeDefinedHeight.doubleValue() );
            }
        }
        return preferredBounds;

    }

    /**
     * Returns the declared size part if it resolves, otherwise the max edge minus the min edge,
     * for example left 20 and right 220 gives 200; null when neither resolves or there are no
     * location parts.
     */
    private Double explicitlyDefinedSize( LocationPartType width, LocationPartType left, LocationPartType right ) {

        LocationSpecification[] location = specification.getLocations();
        if( location.length == 0 ) {
            return null;
        }
        // Evaluated with NaN as the 100% reference, so whether a relative length resolves here
        // depends on Length's handling of NaN.
        float sizeDeclaredWidth = getValue( location, width, Float.NaN );
        float parentX = getValue( location, left, Float.NaN );
        float parentXRight = getValue( location, right, Float.NaN );
        Double sizeDefinedWidth = null;
        if( !Double.isNaN( sizeDeclaredWidth ) )
            sizeDefinedWidth = new Double( sizeDeclaredWidth );
        else if( !Double.isNaN( parentXRight - parentX ) )
            sizeDefinedWidth = new Double( parentXRight - parentX );
        return sizeDefinedWidth;
    }

    /**
     * Returns the first part of the given type whose fixed value resolves to a number, clamped to
     * its min and max. Parts that are not FIXED leave the result NaN, so their min and max are
     * ignored here.
     */
    private float getValue( LocationSpecification[] location, LocationPartType type, float hundredPercent ) {
        float result = Float.NaN;
        for( int i = 0; i<location.length; i++ ) {
            LocationSpecification spec = location[i];
            if( spec.getPart() == type ) {
                Length min = spec.getMin();
                Length max = spec.getMax();
                if( spec.getMethod() == LocationMethodType.FIXED )
                    result = getLocationValue( spec, hundredPercent );
                if( min != null && !Double.isNaN( result ) )
                    result = Math.max( result, min.getValueInPixels( hundredPercent ) );
                if( max != null && !Double.isNaN( result ) )
                    result = Math.min( result, max.getValueInPixels( hundredPercent ) );
                //this is explicit, return
                if( !Double.isNaN( result ) )
                    return result;
            }
        }
        return result;
    }

    private float getLocationValue( LocationSpecification spec, float hundredPercent ) {
        return spec.getFixedValue().getValueInPixels( hundredPercent );
    }

    /**
     * Turns the min, max and size parts of one axis into a pixel range, trying combinations in a
     * fixed order, so that with all three present, min and max win and size is ignored.
     */
    private Range getFrameRange( LocationSpecification[] location, LocationPartType sizeType, LocationPartType minType, LocationPartType maxType, double parentMin, double parentSize, List pointers, Pool pool ) throws VisualizationException {
        boolean hasSize = isDefined( location, sizeType );
        boolean hasMin = isDefined( location, minType );
        boolean hasMax = isDefined( location, maxType );

        double min = parentMin;
        double max;
        // Pairs fully determine the range; a single edge is paired with the parent's opposite
        // edge, and a lone size is centered.
        if( hasMin && hasMax ) {
            min = convertToPixels( location, minType, parentMin, parentSize, pointers, pool );
            max = convertToPixels( location, maxType, parentMin, parentSize, pointers, pool );
        }
        else if( hasMin && hasSize ) {
            min = convertToPixels( location, minType, parentMin, parentSize, pointers, pool );
            max = min + convertToPixels( location, sizeType, parentMin, parentSize, pointers, pool );
        }
        else if( hasMax && hasSize ) {
            max = convertToPixels( location, maxType, parentMin, parentSize, pointers, pool );
            min = max - convertToPixels( location, sizeType, parentMin, parentSize, pointers, pool );
        }
        else if( hasMin ) {
            min = convertToPixels( location, minType, parentMin, parentSize, pointers, pool );
            max = parentSize + parentMin;
        }
        else if( hasMax ) {
            max = convertToPixels( location, maxType, parentMin, parentSize, pointers, pool );
            min = parentMin;
        }
        else if( hasSize ) {
            // Centers the size in the parent: parent min 10, size 200 and a child size 50 give min
            // 85 and max 135. With an unknown parent size the range starts at parent min.
            double size = convertToPixels( location, sizeType, parentMin, parentSize, pointers, pool );
            if( !Double.isNaN( parentSize ) )
                min += ( parentSize-size )/2.0;
            max = min + size;
        }
        else {
            // No parts defined: the range spans the parent, and is NaN at the root.
            max = min + parentSize;
        }
        return new Range( min, max );
    }

    /**
     * A part counts as defined only if it has a method; a part with a null method is ignored by
     * getFrameRange.
     */
    private boolean isDefined( LocationSpecification[] location, LocationPartType type ) {
        for( int i = 0; i<location.length; i++ ) {
            LocationSpecification spec = location[i];
            if( spec.getPart() == type && spec.getMethod() != null )
                return true;
        }
        return false;
    }

    /**
     * Resolves one location part to a pixel coordinate or size, clamped to its min and max; the
     * value may come from a referenced frame, the content size, or a fixed length.
     */
    private double convertToPixels( LocationSpecification[] location, LocationPartType type, double parentOffset, double parentSize, List pointers, Pool pool ) throws VisualizationException {
        LocationSpecification spec = null;
        // If several parts share the type, the last one wins, unlike getValue, which takes the
        // first that resolves.
        for( int i = 0; i<location.length; i++ ) {
            if( location[i].getPart() == type )
                spec = location[i];
        }
        double value = 0;
        double min = Double.NEGATIVE_INFINITY;
        double max = Double.POSITIVE_INFINITY;

        if( spec != null ) {

            if( spec.getMethod() == LocationMethodType.ATTACH ||
                    spec.getMethod() == LocationMethodType.SAME ) {
                String id = spec.getAttachedTo().getId();
                // Searched from the root, so a frame can attach to any frame in the tree. Reading
                // that frame's bounds may lay it out, and the shared visited list catches circular
                // references.
                ChartFrame child = getRootFrame().getDescendentFrame( id );
                value = child.getFrameValue( type, spec.getMethod(), pointers, pool );
                if( spec.getMethod() == LocationMethodType.ATTACH ) {
                    //attach to is to inside, e.g. LEFT means the max x
                    //(xleft of inner is set to xright of this frame)
                    float[] margin = child.frameStyle.getBoxDecoration( (float)parentSize, 0 ).getMargins();
                    // Adds the referenced frame's margin at index 2 for LEFT and 3 for TOP, and
                    // subtracts index 0 for RIGHT and 1 for BOTTOM, so the two frames' margins do
                    // not overlap.
                    if( type == LocationPartType.LEFT )
                        value += margin[2];
                    if( type == LocationPartType.TOP )
                        value += margin[3];
                    if( type == LocationPartType.RIGHT )
                        value -= margin[0];
                    if( type == LocationPartType.BOTTOM )
                        value -= margin[1];
                }
                min = getMin( spec, parentOffset, parentSize, min );
                max = getMax( spec, parentOffset, parentSize, max );
            }
            else if( ( spec.getMethod() == LocationMethodType.SIZE_TO_CONTENT ) ) {
                // Content sizing applies only to width and height; an edge part with this method
                // throws BadParameterException.
                Dimension2D dimension = getPreferredSizeForContents( pool );
                if( type == LocationPartType.WIDTH )
                    value = dimension.getWidth();
                else if( type == LocationPartType.HEIGHT )
                    value = dimension.getHeight();
                else
                    throw new BadParameterException( type.toString(), spec.getMethod().toString() );
                min = getMin( spec, parentOffset, parentSize, min );
                max = getMax( spec, parentOffset, parentSize, max );

            }
            else if( type == LocationPartType.TOP || type == LocationPartType.BOTTOM ) {
                // Vertical edges keep their min and max as boundaries; after conversion an
                // inverted pair is swapped, so min 80 and max 20 become 20 and 80.
                value = convertYLength( spec.getFixedValue(), parentOffset, parentSize );
                //avoid inverse or empty minimum and maximum constraints being interpreted as a size, we're
                //always defining them as a boundary.
                if( spec.getMin() != null ) {
                    min = convertYLength( spec.getMin(), parentOffset, parentSize );
                }
                if( spec.getMax() != null ) {
                    max = convertYLength( spec.getMax(), parentOffset, parentSize );
                }
                if( min>max ) {
                    double mintmp=min;
                    min=max;
                    max=mintmp;
                }
            }
            else {
                // Sizes are converted with offset 0 so that only edge positions are shifted by the
                // parent's origin.
                if( type == LocationPartType.WIDTH || type == LocationPartType.HEIGHT )
                    value = convertLength( spec.getFixedValue(), 0, parentSize );
                else
                    value = convertLength( spec.getFixedValue(), parentOffset, parentSize );
                min = getMin( spec, parentOffset, parentSize, min );
                max = getMax( spec, parentOffset, parentSize, max );
            }
        }
        // An unresolved value falls back to its bounds: the midpoint if both exist (min 10 and max
        // 30 give 20), the finite one if only one does, else NaN. A resolved value is clamped, so
        // 50 with min 0 and max 40 gives 40.
        if( Double.isNaN( value ) ) {
            if( Double.isInfinite( min ) && Double.isInfinite( max ) )
                return Double.NaN;
            if( Double.isInfinite( min ) )
                return max;
            if( Double.isInfinite( max ) )
                return min;
            return ( min+max )/2.0;
        }
        else
            return Math.min( Math.max( value, min ), max );

    }

    /**
     * Keeps the passed default when the part has no max; the max is converted relative to the
     * offset like a position.
     */
    private double getMax( LocationSpecification spec, double offset, double parentSize, double max ) {
        if( spec.getMax() != null )
            max = convertLength( spec.getMax(), offset, parentSize );
        return max;
    }

    /**
     * Counterpart of getMax for the lower bound.
     */
    private double getMin( LocationSpecification spec, double offset, double parentSize, double min ) {
        if( spec.getMin() != null )
            min = convertLength( spec.getMin(), offset, parentSize );
        return min;
    }

    /**
     * Returns the frame with the given id among this frame and its descendants,
     * or null if there is none.
     */
    public ChartFrame getDescendentFrame( String id ) {
        // Depth-first, checking this frame before its children, so the first match in document
        // order wins; the id must not be null.
        if( id.equals( specification.getId() ) )
            return this;
        else {
            for( Iterator iter = getChildIterator(); iter.hasNext(); ) {
                ChartFrame child = (ChartFrame)iter.next();
                ChartFrame frame = child.getDescendentFrame( id );
                if( frame != null )
                    return frame;
            }
            return null;
        }
    }

    public Iterator getChildIterator() {
        return children.iterator();
    }

    /**
     * find the offset and size values for this frame
     *
     * @param type   what to find (width, height, right, left, etc)
     * @param method the method in which to use this frame: 'same' means find the corresponding
     *               point in this frame; otherwise the opposite edge of this frame is used.
     */
    private double getFrameValue( LocationPartType type, LocationMethodType method, List pointers, Pool pool ) throws VisualizationException {
        // Lays out the referenced frame if needed, then reads the requested edge or size from its
        // bounds.
        Rectangle2D bounds = getBoundsTrackingReferences( pointers, pool );
        if( type == LocationPartType.LEFT ) {
            // For a frame at x 50 with width 100, SAME for LEFT gives 50, while ATTACH gives 150
            // so the attaching frame starts at its right edge.
            return method == LocationMethodType.SAME?bounds.getMinX():bounds.getMaxX();
        }
        else if( type == LocationPartType.RIGHT ) {
            return method == LocationMethodType.SAME?bounds.getMaxX():bounds.getMinX();
        }
        else if( type == LocationPartType.TOP ) {
            return method == LocationMethodType.SAME?bounds.getMinY():bounds.getMaxY();
        }
        else if( type == LocationPartType.BOTTOM ) {
            return method == LocationMethodType.SAME?bounds.getMaxY():bounds.getMinY();
        }
        else if( type == LocationPartType.WIDTH )
            return bounds.getWidth();
        else if( type == LocationPartType.HEIGHT )
            return bounds.getHeight();
        else {
            throw new IllegalStateException();
        }
    }

    /**
     * convert a length to pixels, relative to the given offset
     */
    private double convertLength( Length length, double offset, double parentSize ) {
        // Adds the parent offset to the resolved length, so a length of 25 inside a parent
        // starting at 100 yields 100 plus 25.
        double value = length.getValueInPixels( (float)parentSize )+offset;

        //value==offset means all values are specified as percentages. If the parent size is NaN, the (offset+NaN) from parent
        //will create a NaN here, which in turn will cause the child bounds to be NaN as well.
        //so if value is NaN, return the given offset (can only happen when all values are percentages).
        if( Double.isNaN( value ) && length.getValueInPixels( 1 ) == 0 )
            value = offset;
        return value;
    }

    /**
     * convert a length on the Y axis to pixels, relative to the given offset
     */
    private double convertYLength( Length length, double offset, double parentSize ) {
        // Same computation as convertLength; vertical edges call it separately.
        double value = length.getValueInPixels( (float)parentSize )+offset;
        //value==offset means all values are specified as percentages. If the parent size is NaN, the (offset+NaN) from parent
        //will create a NaN here, which in turn will cause the child bounds to be NaN as well.
        //so if value is NaN, return the given offset (can only happen when all values are percentages).
        if( Double.isNaN( value ) && length.getValueInPixels( 1 ) == 0 )
            value = offset;
        return value;
    }

    /**
     * returns the ideal size for this frame by updating the (actually)
     * preferred sizes for its child frames, and then some more.
     */
    private Dimension2D getPreferredSizeForContents( Pool pool ) throws VisualizationException {
        // A cached preferred rectangle is reported by its max corner, so its offset counts toward
        // the size: a preferred rectangle at 10,20 of 100 by 50 gives 110 by 70.
        if( preferredBounds != null )
            return new DoubleDimension2D( preferredBounds.getMaxX(), preferredBounds.getMaxY() );

        Double sizeDefinedWidth = explicitlyDefinedSize( LocationPartType.WIDTH, LocationPartType.LEFT, LocationPartType.RIGHT );
        Double sizeDefinedHeight = explicitlyDefinedSize( LocationPartType.HEIGHT, LocationPartType.TOP, LocationPartType.BOTTOM );
        //calculate contents size.
        Dimension2D dimension = type.getPreferredSize( this, pool );
        if( sizeDefinedWidth != null ) {
            dimension = new DoubleDimension2D( sizeDefinedWidth, dimension.getHeight() );
        }
        if( sizeDefinedHeight != null ) {
            dimension = new DoubleDimension2D( dimension.getWidth(), sizeDefinedHeight );
        }
        //Calculate margin
        Rectangle2D.Double rect = new Rectangle2D.Double( 0, 0, dimension.getWidth(), dimension.getHeight() );
        // The decoration uses the smaller side of the content size as its 100% reference, and the
        // result grows from border to margin, so the returned size includes this frame's margins.
        BoxDecoration deco = frameStyle.getBoxDecoration( get100Percent( rect ), 0 );
        Rectangle2D newPref = deco.expandFromBorderToMargin( rect );
        dimension = new DoubleDimension2D( newPref.getWidth(), newPref.getHeight() );
        return dimension;
    }

    private double distance( double x, double y, Rectangle2D r ) {
        // Euclidean distance between the target size and the rectangle's size; position is
        // ignored.
        return SMath.hypot( ( x-r.getWidth() ), ( y-r.getHeight() ) );
    }

    private ChartFrame getRootFrame() {
        // Walks parent links to the frame whose parent is null.
        ChartFrame root = this;
        while( root.parent != null )
            root = root.parent;
        return root;
    }

    public void setBounds( Rectangle2D bounds, Pool pool ) throws VisualizationException {
        // Public entry for a full layout pass with given bounds; it clears cached bounds of the
        // subtree and starts a fresh visited list.
        setBoundsTrackingReferences( bounds, new LinkedList(), pool );
    }

    /**
     * A frame type with a constant preferred size given at construction.
     */
    public static class BasicFrameType extends FrameType {

        private final Dimension2D preferredSize;

        private BasicFrameType( double weight, Dimension2D preferredSize ) {
            super( weight );
            this.preferredSize = preferredSize;
        }

        public Dimension2D getPreferredSize( ChartFrame parent, Pool pool ) {
            return preferredSize;
        }
    }

    /**
     * Strategy for one kind of frame: a weight for fitBadness, a preferred content size, and the
     * area reported for rubber-band bounds.
     */
    public static abstract class FrameType {
        private final double weight;

        protected FrameType( double weight ) {
            this.weight = weight;
        }

        private double getWeight() {
            return weight;
        }

        public abstract Dimension2D getPreferredSize( ChartFrame parent, Pool pool )
                throws VisualizationException;

        Dimension2D expandForMargin( ChartFrame child, Rectangle2D contentBounds ) {
            // Resolved with NaN as the 100% reference, so only lengths that do not depend on a
            // percentage grow the size.
            Rectangle2D childSize = child.frameStyle.getBoxDecoration( Float.NaN, 0 ).expandToMargin( contentBounds );
            return new DoubleDimension2D( childSize.getWidth(), childSize.getHeight() );
        }

        public Rectangle2D getRubberBandBounds( ChartFrame frame, Pool pool )
                throws VisualizationException {
            // By default the rubber-band area is just the frame's laid-out bounds.
            return frame.getBounds( pool );
        }
    }

    private static class LabelFrameType extends FrameType {
        private LabelFrameType() {
            super( 1 );
        }

        /**
         * Sizes a text frame by laying out the label text in a test rectangle and measuring its
         * logical boundary including margins.
         */
        public Dimension2D getPreferredSize( ChartFrame frame, Pool pool ) {
            LabelSpecification labelSpecification = LabelBuilder.getLabelForLanguage( ( (LabelFrameSpecification)frame.getSpecification() ).getLabelChild() );

            //Get text for text frame
            final CompositeLabel compositeLabel = (CompositeLabel)pool.get( Pool.LABELS, labelSpecification.getId() );

            Style style = StyleBuilder.attachFrameToTextStyle( labelSpecification.getStyle(), labelSpecification.getTextFrameStyle(), pool );
            //Ensure that we have a style
            if( style == null )
                style = Style.getDefaultStyle();

            Font font = style.getFont( Float.NaN );
            LabelLocation location = style.getLabelLocation().inside();

            // A fixed 1000 by 1000 area is used only to measure the text.
            Rectangle testRect = new Rectangle( 0, 0, 1000, 1000 );
            Shape borderShape = TextUtility.createAttachedToShape( compositeLabel.toString(), font, testRect, location, style )
                    .getBoundary( BoundaryOption.LOGICAL_WITH_MARGINS );
            // No boundary means nothing to measure, so a minimal 1 by 1 size is returned.
            if( borderShape == null )
                return new Dimension( 1, 1 );
            Rectangle2D bounds = borderShape.getBounds2D();
            BoxDecoration deco = style.getBoxDecoration( Float.NaN, 0 );
            // Grown twice: first by the label style's decoration, then by this frame's own
            // margins.
            bounds = deco.expandToMargin( bounds );
            return expandForMargin( frame, bounds );
        }
    }

    private static class LegendFrameType extends FrameType {
        private LegendFrameType() {
            super( 10 );
        }

        /**
         * Uses a LegendSizer cached in the pool under the legend's id, so later calls reuse the
         * same sizer.
         */
        public Dimension2D getPreferredSize( ChartFrame frame, Pool pool ) throws VisualizationException {
            LegendSpecification spec = (LegendSpecification)frame.getSpecification();
            LegendSizer sizer = (LegendSizer)pool.get( Pool.SGRAPH, spec.getId() );
            // Created lazily on first request and stored for later calls.
            if( sizer == null ) {
                sizer = new LegendSizer();
                pool.put( Pool.SGRAPH, spec.getId(), sizer );
            }
            return sizer.estimateSize( spec, pool );
        }
    }

    private static class GraphFrameType extends FrameType {
        private GraphFrameType() {
            super( 100 );
        }

        /**
         * Takes the size from the layout of the first frame info that belongs to this frame, plus
         * this frame's margins.
         */
        public Dimension2D getPreferredSize( ChartFrame frame, Pool pool ) throws VisualizationException {
            Rectangle2D preferredBounds;

            List frameInfos = getFrameInfos( frame, pool );

            //Only the first frame info is used
            for( int iGraphics = 0; iGraphics<frameInfos.size(); iGraphics++ ) {
                // The loop returns on its first pass, so any later frame infos are ignored.
                FrameInfo fi = (FrameInfo)frameInfos.get( iGraphics );
                Dimension2D size = fi.getLayout().getSize( fi.getCoordinates(), fi.getScales() );
                preferredBounds = new Rectangle2D.Double( 0, 0, size.getWidth(), size.getHeight() );
                return expandForMargin( frame, preferredBounds );
            }

            // A graph frame with no frame info in the pool is treated as an internal error.
            throw VisualizationInternalException.create( new IllegalStateException( "Should have found frame info for the top level visualization" ) );
        }

        public Rectangle2D getRubberBandBounds( ChartFrame frame, Pool pool ) throws VisualizationException {
            // Extends the frame's own bounds with the bounds of every axis graphic under each
            // frame info's graphic parent.
            Rectangle2D toReturn = super.getRubberBandBounds( frame, pool );

            //Add bounds of all axes
            List frameInfos = getFrameInfos( frame, pool );
            for( int iGraphics = 0; iGraphics<frameInfos.size(); iGraphics++ ) {
                FrameInfo fi = (FrameInfo)frameInfos.get( iGraphics );

                // Unlike getPreferredSize, every frame info is used here, not just the first.
                List axes  = fi.getGraphic().getParent().getChildrenOfType( AxisGraphic.class );
                for( int iAxis = 0; iAxis<axes.size(); iAxis++ ) {
                    AxisGraphic aGraphic = (AxisGraphic)axes.get( iAxis );
                    toReturn = aGraphic.getBounds().createUnion( toReturn );
                }
            }

            return toReturn;
        }
    }

    private static class ControlFrameType extends FrameType {
        private ControlFrameType() {
            super( 1 );
        }

        /**
         * Control frames always ask for a fixed 20 by 20 content size.
         */
        public Dimension2D getPreferredSize( ChartFrame frame, Pool pool ) {
            return new DoubleDimension2D( 20, 20 );
        }
    }

    public Style getStyle() {
        return frameStyle;
    }

    /**
     * Shows which area of this frame is sensitive for mouse interaction and needs to be drawn.
     */
    public Rectangle2D getRubberBandBounds( Pool pool ) throws VisualizationException {
        // Starts from the type's area and adds each child's area recursively, so the result covers
        // the whole subtree.
        Rectangle2D toReturn = type.getRubberBandBounds( this, pool );
        //Add union of all children bounds
        for( Iterator iter = children.iterator(); iter.hasNext(); ) {
            ChartFrame child = (ChartFrame)iter.next();
            toReturn = toReturn.createUnion( child.getRubberBandBounds( pool ) );
        }

        return toReturn;
    }

    /**
     * Moves this frame and all its children by the given distances.
     */
    void offset( double dx, double dy ) {
        // Children are moved first, then this frame; this requires every frame in the subtree to
        // have been laid out.
        for( Iterator iterChildren = children.iterator(); iterChildren.hasNext(); ) {
            ChartFrame child = (ChartFrame)iterChildren.next();
            child.offset( dx, dy );
        }
        // Bounds are updated in place with setRect, so any caller holding this rectangle sees the
        // move.
        bounds.setRect( RectangleUtilities.translate( bounds, dx, dy ) );
    }

    /**
     * Objective for the minimizer used by getPreferredSize; evaluation lays out this frame at a
     * trial size.
     */
    class FrameSizeMinimizer implements Minimizable {
        Pool pool;

        private FrameSizeMinimizer( Pool pool ) {
            this.pool = pool;
        }

        /**
         * The score is the fit badness plus a small size cost, so among equal fits the minimizer
         * prefers the smaller frame.
         */
        public double evaluate( double[] values ) {
            try {
                // Relays out the whole subtree, so after minimizing, the bounds belong to the last
                // trial, not necessarily the best one.
                setBounds( new Rectangle2D.Double( 0, 0, values[0], values[1] ), pool );
                double size = fitBadness( pool );

                // The size cost is the square root of the area over 10: a 400 by 400 trial adds
                // 40.
                return size+( Math.sqrt( Math.abs( values[0]*values[1] ) ) )/10;
            }
            catch( VisualizationException ex ) {
                // A failed layout scores infinity, steering the minimizer away from that size
                // instead of aborting it.
                return Double.POSITIVE_INFINITY;
            }
        }
    }
}
