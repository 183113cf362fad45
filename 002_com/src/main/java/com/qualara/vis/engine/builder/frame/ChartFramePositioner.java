package com.qualara.vis.engine.builder.frame;

import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.engine.builder.minimizer.Minimizer2D;
import com.qualara.vis.engine.builder.minimizer.NotConvergingException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.qualara.vis.engine.builder.frame.ChartFrameType.CONTAINS_GRAPH;
import static com.qualara.vis.engine.builder.frame.ChartFrameType.CONTAINS_SUBFRAMES;
import static com.qualara.vis.specification.layout.LocationMethodType.ATTACH;
import static com.qualara.vis.specification.layout.LocationMethodType.FIXED;
import static com.qualara.vis.specification.layout.LocationMethodType.SAME;
import static com.qualara.vis.specification.layout.LocationMethodType.SIZE_TO_CONTENT;
import static com.qualara.vis.specification.layout.LocationPartType.BOTTOM;
import static com.qualara.vis.specification.layout.LocationPartType.HEIGHT;
import static com.qualara.vis.specification.layout.LocationPartType.LEFT;
import static com.qualara.vis.specification.layout.LocationPartType.RIGHT;
import static com.qualara.vis.specification.layout.LocationPartType.TOP;
import static com.qualara.vis.specification.layout.LocationPartType.WIDTH;
import static com.qualara.vis.specification.layout.LocationPartType.opposite;

/**
 * Position the child frames relative to the parent frame
 */
public class ChartFramePositioner
{
    /**
     * Initialized to hold position info for all the frames in the layout
     */
    private final Map<ChartFrame, ChartFramePositionInfo> positionInfo = new LinkedHashMap<ChartFrame, ChartFramePositionInfo>();

    /**
     * The root of the chart frame hierarchy this is trying to position
     */
    private final ChartFrame root;

    /**
     * Set to true if container frames may not set their actual frame bounds based on where they
     * predict their children will be located. The only dimensions that may be used are ones set
     * directly on child frames or via attach relationships.
     */
    private boolean strictChildSizesOnly;

    /**
     * The pool where sizes etc. can be looked up
     */
    private final Pool pool;

    public ChartFramePositioner(ChartFrame root, Pool pool)
    {
        this.root = root;
        this.pool = pool;
    }

    public Pool getPool()
    {
        return pool;
    }

    /**
     * Calculate the frame margins that should be applied. This depends on the actual locations where
     * the graphic elements are placed
     *
     * @return an array of left,top,right,bottom margins
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    public double[] getRubberBandMargins() throws VisualizationException
    {
        ChartFramePositionInfo info = getInfo(root);
        boolean sizeDefined = info.isValid(WIDTH) || info.isValid(HEIGHT);
        boolean positionDefined = info.isValid(LEFT) || info.isValid(RIGHT) || info.isValid(TOP) || info.isValid(BOTTOM);
        // A root with any explicit edge gets no rubber banding, so all four margins are zero.
        if (positionDefined)
        {
            return new double[4];
        }
        Rectangle2D expanded = root.getRubberBandBounds(this);
        Rectangle2D base = root.getBounds();
        if (expanded == null)
        {
            return new double[]{0, 0, 0, 0};
        }

        // Expansion of the graphic bounds past the base bounds on each side. Positive means the
        // contents stick out.
        double[] ltrb = new double[]{
                base.getMinX() - expanded.getMinX(),
                base.getMinY() - expanded.getMinY(),
                expanded.getMaxX() - base.getMaxX(),
                expanded.getMaxY() - base.getMaxY()
        };
        // With a defined size, the right and bottom margins mirror the left and top, keeping the
        // frame size unchanged and shifting it only.
        if (sizeDefined)
        {
            ltrb[2] = -ltrb[0];
            ltrb[3] = -ltrb[1];
        }
        return ltrb;
    }

    public void setBoundsForFixedSize(Dimension2D size) throws VisualizationException
    {
        Log.fine("ChartFramePositioner", "setBoundsForFixedSize", "Set size to " + size);
        // Position info is rebuilt from scratch on every call, so values left over from earlier
        // trial sizes cannot leak into this layout.
        positionInfo.clear();
        addPositionInfoForFrame(root);
        // Each layout starts strict. updateLocations may relax this if the layout stalls.
        strictChildSizesOnly = true;
        // The root is placed inside a pseudo-parent of exactly the requested size.
        updateForParentInfo(getInfo(root), new ChartFramePositionInfo(size));
        updateLocations();
        // One more pass after iteration, so values learned in the last loop step reach
        // descendants.
        updateKnownValues(root);
        transferSizesToFrames();
    }

    private void updateLocations() throws VisualizationException
    {
        // Fixed-point iteration. Each frame has six location values (four edges plus width and
        // height), so the loop ends once every value is known or a pass learns nothing.
        int knownValues = countSetLocations();
        //if all frames have all six location values set then we are done
        while (knownValues < positionInfo.size() * 6)
        {
            //try to figure out the unknown values
            updateKnownValues(root);

            int newKnownValues = countSetLocations();

            Log.fine("ChartFramePositioner", "setBoundsForFixedSize", "After update we know " + newKnownValues + " of " + positionInfo.size() * 6 + " values");

            //check if we made any progress
            if (newKnownValues == knownValues)
            {
                // The first stall relaxes strict child sizing and retries. A second stall gives up
                // and leaves some values unknown.
                if (!strictChildSizesOnly)
                {
                    Log.severe("ChartFramePositioner", "setBoundsForFixedSize", "Failed to set bounds even with lax child sizes");
                    break;
                }
                Log.finer("ChartFramePositioner", "setBoundsForFixedSize", "Failed to set bounds. Setting strictChildSizesOnly to false");
                strictChildSizesOnly = false;
            }
            // The stall check compares only counts, so a pass that changes values without adding
            // new ones also counts as a stall.
            knownValues = newKnownValues;
        }
    }

    /**
     * Calculate the badness of fit give the provided root size. For search algorithms, a badness
     * of 0 means perfect.
     *
     * @param x the root frame width
     * @param y the root frame height
     * @return the calculated badness
     */
    public double fitBadness(double x, double y) throws VisualizationException
    {
        //The badness from root overflowing size
        double rootSizeDifference = getOverflowDifference(new Rectangle2D.Double(0, 0, x, y), root.getBounds());

        Log.finest("ChartFramePositioner", "fitBadness", x + "x" + y + " Root size difference = " + rootSizeDifference);

        //The badness resulting from the actual constraints
        double badness = getBadness(root);

        Log.finest("ChartFramePositioner", "fitBadness", x + "x" + y + " General badness = " + badness);

        //the heavy weight to the root size difference ensures steps in width/height
        //elsewhere will not result in badness reduction but increase it. Otherwise, badness
        //reduction can be sacrificed for extra space
        badness = 10 * rootSizeDifference + badness;
        return badness;
    }

    public void offsetPositions(double dx, double dy) throws VisualizationException
    {
        Collection collection = positionInfo.values();
        for (Object aCollection : collection)
        {
            // The offset shifts every stored position. Frame bounds are then refreshed to match.
            ChartFramePositionInfo info = (ChartFramePositionInfo) aCollection;
            info.offset(dx, dy);
        }
        transferSizesToFrames();
    }

    /**
     * Set ChartFrame sizes to their preferred or optimal size
     *
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    public void setBoundsToPreferredSize() throws VisualizationException
    {
        LocationSpecification widthLoc = root.getLocation(WIDTH);
        LocationSpecification heightLoc = root.getLocation(HEIGHT);
        float width = Float.NaN;
        float height = Float.NaN;

        //if the size has been set completely, simply delegate to setBoundsForFixedSize
        if (widthLoc != null && widthLoc.getFixedValue() != null)
        {
            width = widthLoc.getFixedValue().getValueInPixels(Float.NaN);
        }
        if (heightLoc != null && heightLoc.getFixedValue() != null)
        {
            height = heightLoc.getFixedValue().getValueInPixels(Float.NaN);
        }
        // NaN + anything is NaN, so this branch runs when either dimension is unknown.
        if (Float.isNaN(width + height))
        {
            // Prefer direct computation from child sizes and fall back to the numeric search only
            // when the root size stays undetermined.
            boolean setSimply = setSizeDirectlyToPreferred();
            if (!setSimply)
            {
                setSizeByMinimizingBadness();
            }
        }
        else
        {
            //both width and height are fixed, simply set the size
            setBoundsForFixedSize(new DoubleDimension2D(width, height));
        }
    }

    @Override
    public String toString()
    {
        return "ChartFramePositioner{" + positionInfo.size() + ":" + countSetLocations() + "}";
    }

    /**
     * Calculate the ideal width/height pair for this frame. This can typically be done on
     * any container that does not attach its children to each other.
     *
     * @param frame       the frame to calculate the size for
     * @param withMargins whether the frame margins are included in the result
     * @return the ideal size
     */
    Dimension2D getPreferredSize(ChartFrame frame, boolean withMargins) throws VisualizationException
    {
        double maximumWidth = getMaxValueFromHierarchy(frame, WIDTH);
        double maximumHeight = getMaxValueFromHierarchy(frame, HEIGHT);
        // Hierarchy maxima are looked up before the visibility check. An invisible frame takes no
        // space.
        if (!frame.getStyle().isVisible())
        {
            return new Dimension(0, 0);
        }
        Dimension2D result;
        if (frame.getType() == CONTAINS_SUBFRAMES)
        {
            result = getChildSize(frame);
        }
        else
        {
            //this delegation to ChartFrameType ensures that for frames that are charts
            //with attached childs, we cannot ask specific questions like this until the
            //time is right
            result = frame.getType().getPreferredSize(frame, pool, maximumWidth, maximumHeight);
        }

        LocationSpecification widthLoc = frame.getLocation(WIDTH);
        LocationSpecification heightLoc = frame.getLocation(HEIGHT);

        //It can happen that we have a desired width/height for the frame by specification (eg width=500)
        //This should override the preferred size we would normally calc. from the graphic/children
        //If we set only one dimension, we only override that
        if (widthLoc != null)
        {
            float value100Percent = getParentSize(frame, WIDTH);
            //if the frame has a fixed desired size, we transfer that to childpositioning
            if (widthLoc.getFixedValue() != null)
            {
                float width = widthLoc.getFixedValue().getValueInPixels(value100Percent);
                if (!Float.isNaN(width))
                {
                    // A fixed size overrides only the dimensions it resolves. A percentage of an
                    // unknown parent size gives NaN and is ignored.
                    result = new DoubleDimension2D(width, result.getHeight());
                }
            }
            //for max size, it can be affected by how much room parent has (max can be a percentage value, too)
            if (widthLoc.getMax() != null)
            {
                float width = widthLoc.getMax().getValueInPixels(value100Percent);
                // A max clamps only downward, and after any fixed value has been applied.
                if (result.getWidth() > width)
                {
                    result = new DoubleDimension2D(width, result.getHeight());
                }
            }
        }
        if (heightLoc != null)
        {
            float value100Percent = getParentSize(frame, HEIGHT);
            if (heightLoc.getFixedValue() != null)
            {
                float height = heightLoc.getFixedValue().getValueInPixels(value100Percent);
                if (!Float.isNaN(height))
                {
                    result = new DoubleDimension2D(result.getWidth(), height);
                }
            }
            if (heightLoc.getMax() != null)
            {
                float height = heightLoc.getMax().getValueInPixels(value100Percent);
                if (result.getHeight() > height)
                {
                    result = new DoubleDimension2D(result.getWidth(), height);
                }
            }
        }

        Log.fine("ChartFramePositioner", "getPreferredSize", "Preferred size for " + frame + " = " + result);
        if (withMargins)
        {
            // Margins are added around a zero-origin rect, so only the grown width and height are
            // used.
            Rectangle2D expanded = frame.getDecoration().expandToMargin(
                    new Rectangle2D.Double(0, 0, result.getWidth(), result.getHeight())
            );
            return new DoubleDimension2D(expanded.getWidth(), expanded.getHeight());
        }
        else
        {
            return result;
        }
    }

    /**
     * Create positioning information for this frame and its children
     *
     * @param frame the frame for which we should create information
     */
    private void addPositionInfoForFrame(ChartFrame frame) throws VisualizationException
    {
        for (final Object element : frame.getChildren())
        {
            ChartFrame child = (ChartFrame) element;
            addPositionInfoForFrame(child);
        }
        // Children are inserted before their parent, so the LinkedHashMap iteration order is
        // post-order.
        positionInfo.put(frame, new ChartFramePositionInfo(frame));
    }

    /**
     * Check whether children have a mutual x or y relationship with mutual attachments
     *
     * @param frames     the frames to check
     * @param firstPart  the first part to check (left or top)
     * @param secondPart the second part to check (right or bottom)
     * @return true if the frames are "normally" stacked
     */
    private boolean childrenStackedInThisDirection(Collection frames, LocationPartType firstPart, LocationPartType secondPart)
    {
        if (frames.size() < 2)
        {
            // Zero or one child is treated as stacked, so the caller sums extents instead of
            // taking a range.
            return true;
        }
        //check if there are children that are "attached" by x or y
        int attachedCount = 0;
        for (final Object element1 : frames)
        {
            ChartFrame frame = (ChartFrame) element1;
            LocationSpecification locA = frame.getLocation(firstPart);
            if (locA != null && locA.getAttachedTo() != null && locA.getMethod() == ATTACH)
            {
                attachedCount++;
            }
            LocationSpecification locB = frame.getLocation(secondPart);
            if (locB != null && locB.getAttachedTo() != null && locB.getMethod() == ATTACH)
            {
                attachedCount++;
            }
        }
        // Stacked means the attach links on this axis form one chain: n frames need exactly n-1
        // attach ends. Three frames with two links count as stacked, three links do not.
        return attachedCount == frames.size() - 1;
    }

    /**
     * Count the number of set locations and similar properties
     *
     * @return the count. Max = number of frames*6; min=0
     */
    private int countSetLocations()
    {
        int n = 0;
        Collection collection = positionInfo.values();
        for (Object aCollection : collection)
        {
            ChartFramePositionInfo info = (ChartFramePositionInfo) aCollection;
            n += info.countSetLocations();
        }
        return n;
    }

    /**
     * Return the graph in the hierarchy
     *
     * @param frame the frame to start searching from
     * @return the graph or null if none found
     */
    private ChartFrame findGraph(ChartFrame frame)
    {
        if (frame.getType() == CONTAINS_GRAPH)
        {
            return frame;
        }
        for (final ChartFrame childFrame : frame.getChildren())
        {
            ChartFrame child = childFrame;
            ChartFrame graph = findGraph(child);
            if (graph != null)
            {
                return graph;
            }
        }
        return null;
    }

    /**
     * Calculate how "bad" it is that the frame has the current bounds for its children and itself
     *
     * @param frame the frame to find the badness for
     * @return the badness
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    private double getBadness(ChartFrame frame) throws VisualizationException
    {
        ChartFramePositionInfo info = getInfo(frame);
        Rectangle2D bounds = frame.getBounds();
        Dimension2D trialPreferred = getPreferredSize(frame, false);
        double width = trialPreferred.getWidth();
        double height = trialPreferred.getHeight();
        // A NaN preferred dimension falls back to the current bounds, which contributes zero
        // distance on that axis.
        if (Double.isNaN(width))
        {
            width = bounds.getWidth();
        }
        if (Double.isNaN(height))
        {
            height = bounds.getHeight();
        }
        double constraintBadness = info.getConstraintBadness();
        //ensures we will find the perfect size eventually
        double distance = SMath.hypot(width - bounds.getWidth(), height - bounds.getHeight()) / 100;

        Log.finest("ChartFramePositioner", "getBadness", frame + " constraint badness = " + constraintBadness);
        Log.finest("ChartFramePositioner", "getBadness", frame + " distance badness = " + distance);

        double weight = frame.getType().getWeight();
        //weighted badness of this frame itself
        constraintBadness = weight * (distance + constraintBadness);

        double childBadness = getChildBadness(frame, bounds);

        Log.finest("ChartFramePositioner", "getBadness", frame.getType() + " This / Children = " + constraintBadness + " / " + childBadness);

        return childBadness + constraintBadness;
    }

    private double getChildBadness(ChartFrame frame, Rectangle2D bounds) throws VisualizationException
    {
        Rectangle2D innerBounds = frame.getDecoration().shrinkByBorder(bounds);
        double childBadness = 0;
        for (final Object element : frame.getChildren())
        {
            ChartFrame childFrame = (ChartFrame) element;
            childBadness += getBadness(childFrame);
            Rectangle2D childBounds = childFrame.getDecoration().expandFromBorderToMargin(childFrame.getBounds());
            // Child overflow past the parent's inner bounds is weighted 20x, heavier than the root
            // term in fitBadness. The child rect is expanded to its margin first, so margins must
            // fit too.
            childBadness += 20 * getOverflowDifference(innerBounds, childBounds);
        }
        return childBadness;
    }

    /**
     * Return the desired size of the frame based on the range of its children
     *
     * @param frame the frame for which to find the size
     * @return the desired frame size
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    private Dimension2D getChildSize(ChartFrame frame) throws VisualizationException
    {
        //first calculate the x-range of children to determine the required width
        double rangeX = getRangeForChildrensExtents(frame, LEFT, RIGHT, WIDTH);
        //and now the y-range of children will determine the height, using the same algorithm
        double rangeY = getRangeForChildrensExtents(frame, TOP, BOTTOM, HEIGHT);
        //return the children size range, giving the box size an opportunity to determine position
        DoubleDimension2D result = new DoubleDimension2D(rangeX, rangeY);
        Log.finer("ChartFramePositioner", "getChildSize", frame + "->" + result);
        return result;
    }

    private double getFixedValue(LocationSpecification location, float size100Percent, double minValue)
    {
        if (location != null && location.getFixedValue() != null)
        {
            LocationPartType part = location.getPart();
            double v = getLengthValue(location.getFixedValue(), size100Percent, minValue, part.isExtent());
            if (location.getMin() != null)
            {
                // The min is applied before the max, so a max below the min wins.
                v = Math.max(v, getLengthValue(location.getMin(), size100Percent, minValue, part.isExtent()));
            }

            if (location.getMax() != null)
            {
                v = Math.min(v, getLengthValue(location.getMax(), size100Percent, minValue, part.isExtent()));
            }
            return v;
        }
        return Double.NaN;
    }

    /**
     * Return the position info for the frame if it is a frame managed by this
     *
     * @param frame the frame to find the info for
     * @return the info or null if none found
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    private ChartFramePositionInfo getInfo(ChartFrame frame) throws VisualizationException
    {
        return positionInfo.get(frame);
    }

    /**
     * Return the position info for the frame specification if it is a frame managed by this
     *
     * @param frameSpecification the framespecification to find the info for
     * @return the info or null if none found
     */
    private ChartFramePositionInfo getInfo(FrameSpecification frameSpecification)
    {
        Collection collection = positionInfo.values();
        for (Object aCollection : collection)
        {
            ChartFramePositionInfo info = (ChartFramePositionInfo) aCollection;
            if (info.getFrame().getSpecification() == frameSpecification)
            {
                return info;
            }
        }
        return null;
    }

    /**
     * Determine a good-guess size from the charts found in the frame hierarchy, using the minimum
     * sizes they require
     *
     * @return the found size
     */
    private double[] getInitialSizeGuess() throws VisualizationException
    {
        ChartFrame graph = findGraph(root);
        if (graph == null)
        {
            //final fallback = 4:3
            return new double[]{400, 300};
        }
        // A large bound of 10000 lets the graph report its unconstrained preferred size. The
        // result is floored at 60x40.
        Dimension2D size = graph.getType().getPreferredSize(graph, pool, 10000, 10000);
        return new double[]{Math.max(size.getWidth(), 60), Math.max(size.getHeight(), 40)};
    }

    /**
     * Return the value of the provided length in pixels
     *
     * @param length the length to calculate
     * @param size100Percent the size corresponding to 100%
     * @param minValue the offset added to values that are not extents
     * @param isExtent whether or not we are determining an extent
     * @return the calculated value
     */
    private double getLengthValue(Length length, float size100Percent, double minValue, boolean isExtent)
    {
        float result = length.getValueInPixels(size100Percent);
        if (!isExtent)
        {
            // Only position values are shifted by the parent's origin. Extents are lengths and are
            // not offset.
            result += minValue;
        }
        return result;
    }

    /**
     * Find a known min/max dimension value in the frame hierarchy
     *
     * @param frame the frame to start searching from
     * @param part  the part to look for
     * @return the found part value
     */
    private double getMaxValueFromHierarchy(ChartFrame frame, LocationPartType part) throws VisualizationException
    {
        // The nearest known value up the ancestor chain. 500 is used when no ancestor has one.
        Double result = getInfo(frame).get(part);
        if (result != null)
        {
            return result;
        }
        ChartFrame parent = frame.getParent();
        if (parent != null)
        {
            return getMaxValueFromHierarchy(parent, part);
        }
        return 500;
    }

    /**
     * Return how much the contents rectangle overflows the container rectangle
     *
     * @param container  the outer rectangle / container
     * @param contents   the rectangle that should fit into the container
     * @return the overflow amount, always positive or zero
     */
    private double getOverflowDifference(Rectangle2D container, Rectangle2D contents)
    {
        double thisBadness = 0;
        if (container.getMaxX() < contents.getMaxX())
        {
            thisBadness += contents.getMaxX() - container.getMaxX();
        }
        if (contents.getMinX() < container.getMinX())
        {
            thisBadness += container.getMinX() - contents.getMinX();
        }
        if (container.getMaxY() < contents.getMaxY())
        {
            thisBadness += contents.getMaxY() - container.getMaxY();
        }
        if (contents.getMinY() < container.getMinY())
        {
            thisBadness += container.getMinY() - contents.getMinY();
        }
        return thisBadness;
    }

    /**
     * Return the size of the parent frame in pixels for the given part
     *
     * @param frame the frame whose parent is inspected
     * @param part  the part of which you need the size for their parent
     * @return the parent size in pixels, or NaN if unknown
     */
    private float getParentSize(ChartFrame frame, LocationPartType part) throws VisualizationException
    {
        float value100Percent = Float.NaN;
        // A root frame has no parent and no info, so this yields NaN and percentages stay
        // unresolved.
        ChartFramePositionInfo parentInfo = getInfo(frame.getParent());
        if (parentInfo != null)
        {
            Double value = parentInfo.get(part);
            if (value != null)
            {
                value100Percent = value.floatValue();
            }
        }
        return value100Percent;
    }

    /**
     * Calculate the horizontal or vertical range of the given rectangles and decide whether the
     * range should be returned or only the width
     *
     * @param frame     the parent whose children we should inspect
     * @param minPart   the left or top of the elements
     * @param maxPart   the bottom or right of the elements
     * @param rangePart the extent part (width or height)
     * @return the range of the described frames
     */
    private double getRangeForChildrensExtents(ChartFrame frame, LocationPartType minPart, LocationPartType maxPart, LocationPartType rangePart) throws VisualizationException
    {
        Range range = Range.EMPTY;
        Collection children = frame.getChildren();
        boolean stackedInThisDirection = childrenStackedInThisDirection(children, minPart, maxPart);
        double allExtents = 0;
        for (final Object element : children)
        {
            ChartFrame chartFrame = (ChartFrame) element;
            ChartFramePositionInfo info = getInfo(chartFrame);
            Double min = info.getExteriorMargined(minPart);
            Double max = info.getExteriorMargined(maxPart);
            Double extent = info.getExteriorMargined(rangePart);
            if (extent != null)
            {
                allExtents += extent;
            }
            if (strictChildSizesOnly)
            {
                //for sizing purposes, we may only take the child frame extent into account -> otherwise,
                //options would combine in unintended ways (bottom=50% and height=auto -> would be translated
                //as top=50%, bottom=100%, height=50%)
                if (extent == null)
                {
                    // In strict mode any child without a known extent makes this axis unknown. NaN
                    // propagates to the caller as "cannot size yet".
                    return Double.NaN;
                }

                //children with both min and max known provide all the size they need by themselves
                if (min != null && max != null)
                {
                    range = range.union(min);
                    range = range.union(max);
                }
                //for children that are attached, we cannot make assumptions since they get placed one after the other
                //if we only take into account their overall size, things can get bigger than they have to
                else if (!stackedInThisDirection)
                {
                    // An extent alone is counted from the parent origin, since the child's
                    // placement is not yet known.
                    range = range.union(new Range(0, extent));
                }
            }
            //for minimization algorithms, e.g. part =left or part=top -> size
            //may be impacted by non-auto W/H, so we need to look at these
            else
            {
                if (min == null)
                {
                    // An unknown leading edge counts as the parent origin, so the range always
                    // includes 0.
                    range = range.union(0);
                }
                else
                {
                    range = range.union(min);
                }

                if (max != null)
                {
                    range = range.union(max);
                }
                else if (extent != null)
                {
                    range = range.union(extent);
                }
                else
                {
                    //special case: percentage might be used, but references undefined coordinates
                    Dimension2D preferredSize = getPreferredSize(chartFrame, true);
                    if (rangePart.isHorizontal())
                    {
                        range = range.union(preferredSize.getWidth());
                    }
                    else
                    {
                        range = range.union(preferredSize.getHeight());
                    }
                }
            }

            //handle the special case where a child with % specifies exists and may be pushed beyond the corner when sibblings grow
            LocationSpecification childMinPart = chartFrame.getLocation(minPart);
            // Applies in both sizing modes. The single & still evaluates both null checks, which
            // is harmless here because neither has side effects.
            if ((min != null) & (max != null) && childMinPart != null && childMinPart.getFixedValue() != null && childMinPart.getFixedValue().isPercentage())
            {
                double low = childMinPart.getFixedValue().getValueAsFraction(1);
                double e = max - min;
                //we need to reach min=e*low/(1-low)
                range = range.union(min - (e * low) / (1 - low));
            }
        }

        // For stacked children the size is the leading offset plus the sum of all extents.
        // Siblings 40 and 60 wide with range min 10 give 110. With no range min (only extents
        // known) the sum alone is returned.
        if (stackedInThisDirection)
        {
            //then the range is simply the size of the origin, plus the total of all extents
            if (Double.isNaN(range.getMin()))
            {
                return allExtents;
            }
            return range.getMin() + allExtents;
        }
        else
        {
            // Unstacked children overlap, so only the span of the union matters.
            return range.getRange();
        }
    }

    /**
     * Return the value for the given location based on the parent size and frame-preferred sizes
     *
     * @param info the frame for which to calculate
     * @param location the location to calculate
     * @param size100Percent the parent size at 100% for percentage values
     * @param minValue the parent's min coordinate added to absolute positions
     * @return the value for the given location
     * @throws com.qualara.vis.exception.VisualizationException
     *          if something fails
     */
    private double getValue(ChartFramePositionInfo info, LocationSpecification location, float size100Percent, double minValue) throws VisualizationException
    {
        // A missing method is treated as FIXED.
        if (location.getMethod() == FIXED || location.getMethod() == null)
        {
            return getFixedValue(location, size100Percent, minValue);
        }
        else if (location.getMethod() == SAME && location.getAttachedTo() != null)
        {
            // The attached-to frame must be in this layout, otherwise getInfo returns null.
            ChartFramePositionInfo other = getInfo(location.getAttachedTo());
            // SAME copies the same part of the other frame. ATTACH below copies the opposite part,
            // so a left attaches to the other's right.
            Double value = other.getExteriorMargined(location.getPart());
            return value == null ? Double.NaN : value;
        }
        else if (location.getMethod() == SIZE_TO_CONTENT)
        {
            Dimension2D preferredSize = getPreferredSize(info.getFrame(), true);
            if (location.getPart() == WIDTH)
            {
                return preferredSize.getWidth();
            }
            else if (location.getPart() == HEIGHT)
            {
                return preferredSize.getHeight();
            }
            return Double.NaN;
        }
        else if (location.getMethod() == ATTACH && location.getAttachedTo() != null)
        {
            ChartFramePositionInfo other = getInfo(location.getAttachedTo());
            LocationPartType opposite = opposite(location.getPart());
            Double value = other.getExteriorMargined(opposite);
            return value == null ? Double.NaN : value;
        }
        else
        {
            return Double.NaN;
        }
    }

    /**
     * If nothing is set, span the parent's inner area; if min and max are missing, center the extent
     * in the parent; if only one side is set, take the missing side from the parent's inner area
     *
     * @param info         the info to manipulate
     * @param minPart      the min part to use
     * @param maxPart      the max part to use
     * @param extentPart   the extent part to use
     * @param parentInfo   to get the parent values from
     */
    private void handleDefaultLocationLogic(ChartFramePositionInfo info, LocationPartType minPart, LocationPartType maxPart,
                                            LocationPartType extentPart, ChartFramePositionInfo parentInfo)
    {
        boolean undefinedMin = !info.isValid(minPart);
        boolean undefinedMax = !info.isValid(maxPart);
        boolean undefinedExtent = !info.isValid(extentPart);
        if (undefinedMin && undefinedMax && undefinedExtent)
        {
            info.unset(minPart);
            info.unset(maxPart);
            info.unset(extentPart);
            // A frame with nothing set fills the parent's padded inner area, inset by its own
            // margin.
            info.set(minPart, info.insetForMargin(parentInfo.getInnerPadded(minPart), minPart));
            info.set(maxPart, info.insetForMargin(parentInfo.getInnerPadded(maxPart), maxPart));
        }
        else if (undefinedMin && undefinedMax)
        {
            Double parentExtent = parentInfo.getInnerPadded(extentPart);
            Double parentMin = parentInfo.getInnerPadded(minPart);
            Double extent = info.get(extentPart);
            info.unset(minPart);
            info.unset(maxPart);
            if (parentExtent != null && parentMin != null && extent != null)
            {
                // Centers the frame: with parent min 0, inner extent 300 and own extent 100, it
                // starts at 100.
                info.set(minPart, parentMin + parentExtent / 2 - extent / 2);
            }
        }
        else if (undefinedMin && undefinedExtent)
        {
            info.unset(minPart);
            info.unset(extentPart);
            info.set(minPart, info.insetForMargin(parentInfo.getInnerPadded(minPart), minPart));
        }
        else if (undefinedMax && undefinedExtent)
        {
            info.unset(maxPart);
            info.unset(extentPart);
            info.set(maxPart, info.insetForMargin(parentInfo.getInnerPadded(maxPart), maxPart));
        }
    }

    private void setSizeByMinimizingBadness() throws VisualizationException
    {
        //start from a guess based on the preferred size of the graph
        double[] result = getInitialSizeGuess();
        double definedWidth = getFixedValue(root.getLocation(WIDTH), Float.NaN, 0);
        double definedHeight = getFixedValue(root.getLocation(HEIGHT), Float.NaN, 0);
        if (!Double.isNaN(definedWidth))
        {
            result[0] = definedWidth;
        }
        if (!Double.isNaN(definedHeight))
        {
            result[1] = definedHeight;
        }
        // The minimizer runs only when a root dimension is still undefined. Otherwise the defined
        // values are used directly.
        if (Double.isNaN(definedHeight + definedWidth))
        {
            try
            {
                // The initial step is an eighth of the guess, capped at 10 px, so 400 wide gives
                // 10 and 40 gives 5.
                double dX = Math.min(result[0] / 8, 10);
                double dY = Math.min(result[1] / 8, 10);
                Log.fine("ChartFramePositioner", "setSizeByMinimizingBadness", "Starting with steps" + dX + "x" + dY);
                result = new Minimizer2D().minimize(new ChartFrameSizeEvaluator(this), result, new double[]{dX, dY}, 1);
                Log.fine("ChartFramePositioner", "setSizeByMinimizingBadness", "Result =" + result[0] + "x" + result[1]);
            }
            catch (NotConvergingException e)
            {
                Log.warning("ChartFramePositioner", "setSizeByMinimizingBadness", "Could not determine good frame size, using 500x300");
                result = new double[]{400, 300};
            }
        }
        // Rounds up fractions of .25 or more to whole pixels: 300.3 becomes 301 and 300.2 becomes
        // 300.
        setBoundsForFixedSize(new Dimension((int) (result[0] + .75), (int) (result[1] + .75)));
    }

    /**
     * Set the exact size of the parent frame based on the minimum sized children.
     *
     * @return true if the root size could be determined and was set
     */
    private boolean setSizeDirectlyToPreferred() throws VisualizationException
    {
        positionInfo.clear();
        addPositionInfoForFrame(root);
        strictChildSizesOnly = true;
        updateForParentInfo(getInfo(root), new ChartFramePositionInfo(new DoubleDimension2D(Double.NaN, Double.NaN)));
        updateKnownValues(root);
        for (final ChartFramePositionInfo info : positionInfo.values())
        {
            // Frames still missing an extent after one pass take their preferred size, including
            // margins.
            boolean definedWidth = info.get(WIDTH) != null;
            boolean definedHeight = info.get(HEIGHT) != null;
            if (!definedWidth || !definedHeight)
            {
                Dimension2D pref = getPreferredSize(info.getFrame(), true);
                if (!definedWidth)
                {
                    info.set(WIDTH, pref.getWidth());
                }
                if (!definedHeight)
                {
                    info.set(HEIGHT, pref.getHeight());
                }
            }
        }
        ChartFramePositionInfo rootInfo = getInfo(root);
        Double width = rootInfo.get(WIDTH);
        Double height = rootInfo.get(HEIGHT);
        // The size is accepted only if both root dimensions became known. Otherwise the caller
        // falls back to the minimizer.
        if (width != null && height != null)
        {
            setBoundsForFixedSize(new DoubleDimension2D(width, height));
            return true;
        }
        return false;
    }

    /**
     * Take all sizes from the ChartFramePositionInfo and use those to set the bounds of the related frames
     */
    private void transferSizesToFrames() throws VisualizationException
    {
        Collection collection = positionInfo.values();
        List<ChartFramePositionInfo> legendPositionInfos = new ArrayList<ChartFramePositionInfo>();
        for (Object aCollection : collection)
        {
            ChartFramePositionInfo info = (ChartFramePositionInfo) aCollection;
            //Legends are sized separately below
            Graphic graphic = info.getFrame().getGraphic();
            // Frames whose graphic holds a legend are deferred until the other frames, including
            // their parent, have their bounds.
            if (graphic != null && !graphic.getChildrenOfType(LegendGraphic.class).isEmpty())
            {
                legendPositionInfos.add(info);
            }
            else
            {
                Log.finer("ChartFramePositioner", "transferSizesToFrames", info.getFrame() + " -> " + info.getBounds());
                info.getFrame().setBounds(info.getBounds());
            }
        }

        //legend size use preferred size instead of automatic follow result of bounds positioning
        for (ChartFramePositionInfo legendInfo : legendPositionInfos)
        {
            ChartFrame legendFrame = legendInfo.getFrame();
            ChartFrame parent = legendFrame.getParent();
            Rectangle2D parentBounds = parent.getBounds();
            Rectangle2D bounds = legendInfo.getBounds();
            // A legend that would exceed its parent is recomputed at the parent's size and clamped
            // to it. Its position is kept.
            if (parentBounds.getWidth() < bounds.getWidth() || parentBounds.getHeight() < bounds.getHeight())
            {
                Dimension2D calcBounds = legendFrame.getType().getPreferredSize(legendFrame, pool, parentBounds.getWidth(), parentBounds.getHeight());
                bounds.setRect(bounds.getX(), bounds.getY(), Math.min(calcBounds.getWidth(), parentBounds.getWidth()), Math.min(calcBounds.getHeight(), parentBounds.getHeight()));
            }
            legendFrame.setBounds(bounds);
        }
    }

    /**
     * Resolve attach constraints for the specified frame. Also cover static positioning. This method
     * expects references between chartframes to be unambiguous: an attach location can only be set from one
     * side of the attachment, otherwise behavior is undefined. All cycles are also assumed absent or undefined
     *
     * @param info       the frame for which we resolve the attachments
     * @param parentInfo the position info of the parent frame
     */
    private void updateForParentInfo(ChartFramePositionInfo info, ChartFramePositionInfo parentInfo) throws VisualizationException
    {
        //find all requested attachments
        LocationSpecification[] locations = info.getFrame().getSpecification().getLocations();
        for (int i = 0; i < locations.length; i++)
        {
            LocationSpecification location = locations[i];
            LocationPartType part = location.getPart();
            Double parentMin = part.isHorizontal() ?
                    parentInfo.getInnerPadded(LEFT) : parentInfo.getInnerPadded(TOP);
            Double parentExtent = part.isHorizontal() ?
                    parentInfo.getInnerPadded(WIDTH) : parentInfo.getInnerPadded(HEIGHT);

            float extent = parentExtent == null ? Float.NaN : parentExtent.floatValue();
            double min = parentMin == null ? Double.NaN : (double) parentMin;
            double value = getValue(info, location, extent, min);
            // Every specified part is overwritten each pass, even when the result is NaN.
            info.set(part, info.insetForMargin(value, part));
        }
        // Defaults run after the explicit parts, so they fill only what stays undefined on each
        // axis.
        handleDefaultLocationLogic(info, LEFT, RIGHT, WIDTH, parentInfo);
        handleDefaultLocationLogic(info, TOP, BOTTOM, HEIGHT, parentInfo);
    }

    /**
     * Update all related frames by their position info matching them against the information for the parent frames
     *
     * @param frame the frame to start looking for info
     */
    private void updateKnownValues(ChartFrame frame) throws VisualizationException
    {
        ChartFramePositionInfo info = getInfo(frame);
        for (final Object element : frame.getChildren())
        {
            ChartFrame child = (ChartFrame) element;
            ChartFramePositionInfo childInfo = getInfo(child);
            // The parent is updated before recursing, so information flows top-down within a
            // single pass.
            updateForParentInfo(childInfo, info);
            updateKnownValues(child);
        }
    }
}
