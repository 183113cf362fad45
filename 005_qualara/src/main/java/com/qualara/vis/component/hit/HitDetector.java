/*
 * Finds and navigates the clickable regions of a rendered visualization component. Hit records
 * come lazily from the builder through getItems, which caches them and moves tick and popup hits
 * into a separate popup list; the resize, specification-change, replacement and size callbacks
 * clear both caches so the next query reloads them. Point and shape queries test the cached hits
 * for containment, while full item details, coordinates and facets come from information
 * processors run on the component's visualization. Arrow-style navigation moves between element
 * hits by comparing the bounds of their first shapes. Once detachComponent has run, getItems logs
 * the error and returns null, and methods that use the component directly throw.
 */
package com.qualara.vis.component.hit;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.VisualizationComponentListener;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentBuilder;
import com.qualara.vis.model.elementTable.ElementTableName;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.axis.TicksSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Registered by the constructor as a listener on both the visualization component and its Swing
 * component, so either kind of change can discard the cached hits.
 */
public class HitDetector extends ComponentAdapter implements VisualizationComponentListener {

    private ComponentBuilder builder;
    /**
     * Default used by the one-argument getAllShapesFor; a hit counts as invisible when its color
     * alpha is zero or below.
     */
    private final boolean hitsInvisibles;
    /**
     * Passed to builder.getHits on every getItems call, so a change is seen by the next query.
     */
    private boolean includeFacetingOnAxes;
    private VisualizationComponent component;
    /**
     * Hits from the builder's last collection with popup-type hits removed; null means not loaded
     * yet, cleared by an event, or loading failed.
     */
    private Collection<HitInfo> items;
    /**
     * Hits whose subtype is majorTicks or popup, moved out of items by postProcessItems and
     * rebuilt whenever a new collection is loaded.
     */
    private Collection<HitInfo> popupItems;
    /**
     * Shape given to the last getHits(Shape) call, which includes the small circles built by
     * getHits(Point) and getHitElement.
     */
    private Shape              lastShape;

    /**
     * Create a new HitDetector for a component.
     * @param component a component to listen for changes on
     * @param hitsInvisibles whether invisible hits should be included.
     */
    public HitDetector(final VisualizationComponent component, final ComponentBuilder builder, boolean hitsInvisibles) {
        // Delegates with facet hits on axes left out.
        this(component, builder, hitsInvisibles, false);
    }

    /**
     * Create a new HitDetector for a component.
     * @param component a component to listen for changes on
     * @param hitsInvisibles whether invisible hits should be included.
     */
    public HitDetector(final VisualizationComponent component, final ComponentBuilder builder, boolean hitsInvisibles, boolean includeFacetingOnAxes) {
        this.component = component;
        this.hitsInvisibles = hitsInvisibles;
        this.builder = builder;
        this.includeFacetingOnAxes = includeFacetingOnAxes;
        // These two registrations are what let the callbacks below clear the caches when the
        // component changes.
        component.addListener(this);
        component.getJComponent().addComponentListener(this);
    }


    public Shape getLastShape() {
		return lastShape;
	}

	public void componentResized(final ComponentEvent e) {
        // Hit shapes are screen positions, so a resize makes them stale; clearing both caches
        // makes getItems load and post-process again.
        items = null;
        popupItems = null;
    }

    public void specificationChanged(final SpecificationChangeEvent event) {
        items = null;
        popupItems = null;
    }

    public void specificationWasReplaced() {
        items = null;
        popupItems = null;
    }

    public void sizeChanged() {
        items = null;
        popupItems = null;
    }

    /**
     * Refreshing leaves the caches alone; getItems still checks the builder's collection identity
     * on each call.
     */
    public void wasRefreshed() { }

    /**
     * With builder null, the NullPointerException inside getItems is caught and logged, so
     * item-based queries return null or empty results from then on.
     */
    public void detachComponent() {
        items = null;
        popupItems = null;
        component = null;
        builder = null;
    }

    // ==== Complex Searching ==== //

    public HitInfo findSimilarNeighbor(final boolean priorMatch, final HitInfo hit, final int aestheticIndex) {
        ArrayList<HitInfo> sortable = new ArrayList<HitInfo>();

        if (getItems() == null)
            return null;

        for (HitInfo candidate : getItems()) {
            if (isSimilar(hit, candidate, aestheticIndex))
                sortable.add(candidate);
        }

        // get rid of overlapping groups.
        if (aestheticIndex >= 0) {
            // isSimilar with Integer.MAX_VALUE skips no slot, so this drops every candidate whose
            // groups all equal hit's, hit included; re-adding hit then leaves it in the list
            // exactly once.
            removeItemsWithMatchingAesthetic(sortable, hit);
            sortable.add(hit);
        }
        HitInfo[] items = sortable.toArray(new HitInfo[sortable.size()]);

        // A single entry can only be hit itself, so there is nothing to move to.
        if (items.length < 2)
            return null;

        Arrays.sort(items, new HitPositionComparator());

        for (int i = 0; i < items.length; i++) {
            // Identity test: the hit passed in must be the very object in the list.
            if (items[i] == hit) {
                if (priorMatch)
                    return i > 0 ? items[i - 1] : items[items.length - 1];
                else
                    return i < items.length - 1 ? items[i + 1] : items[0];
            }
        }

        Log.warning("could not find self in list of neighbors: " + hit);
        return null;
    }

    /**
     * Both hits must share the same Specification object. A negative index accepts on that alone;
     * otherwise each slot except aestheticIndex must be equal, with null matching only null.
     * Example: groups {"a","x"} and {"a","y"} match for index 1 but not for index 0. Both arrays
     * must be non-null and the candidate's at least as long as hit's.
     */
    private boolean isSimilar(HitInfo hit, HitInfo candidate, final int aestheticIndex) {
        if (hit.getSpecification() != candidate.getSpecification())
            return false;

        if (aestheticIndex < 0)
            return true;

        String[] aestheticsOfCurrent = hit.getAestheticGroups();
        String[] aestheticsOfCandidate = candidate.getAestheticGroups();

        for (int i = 0; i < aestheticsOfCurrent.length; i++) {
            if (i != aestheticIndex) {
                if (aestheticsOfCurrent[i] == null)
                {
                    if (aestheticsOfCandidate[i] != null)
                        return false;
                }
                else if (!aestheticsOfCurrent[i].equals(aestheticsOfCandidate[i]))
                    return false;
            }
        }


        return true;
    }

    /**
     * Kind of shady way to deal with overlapping groups.  Basically, there might be an item or
     * two that is so far off in the group that it can't be compared (exactly) to its peers.  Since
     * that could be any peer, we simply remove all peers and use the index to identify ourselves.
     */
    private void removeItemsWithMatchingAesthetic(final List<HitInfo> sortable, HitInfo hit) {
        Iterator<HitInfo>  it = sortable.iterator();
        while (it.hasNext()) {
            if (isSimilar(it.next(), hit, Integer.MAX_VALUE))
                it.remove();
        }
    }

    /**
     * Identify the distinct first aesthetic groups of all element hits.
     */
    public String[] getAesthetics() {
        // Groups come out in order of first appearance; returns null when the items cannot be
        // loaded.
        List<String>  strings = new ArrayList<String>();

        if (getItems() == null)
            return null;

        for (HitInfo hit : getItems()) {
            if (hit.getSpecification() instanceof ElementSpecification &&
                    hit.getAestheticGroups() != null &&
                    hit.getAestheticGroups()[0] != null &&
                    !strings.contains(hit.getAestheticGroups()[0])) {
                strings.add(hit.getAestheticGroups()[0]);
            }
        }

        return strings.toArray(new String[strings.size()]);
    }

    /**
     * The shapes of every item matching the needle, invisible items included when this detector
     * hits invisibles.
     */
    public Collection<Shape> getAllShapesFor(final HitInfo needle) {
        return getAllShapesFor(needle, hitsInvisibles);
    }

    /**
     * The cases of every item matching the needle; null aesthetic groups in the needle match any
     * group, so this gives the cases of one aesthetic group.
     */
    public int[] getCasesForAestheticGroup(final HitInfo needle, boolean withInvisibles) {
        // The TreeSet sorts and merges case numbers across hits; hits with cases {3,1} and {1,2}
        // give [1,2,3].
        Set<Integer> cases = new TreeSet<Integer>();
        if (getItems() != null) {
            for (HitInfo hit : getItems()) {
                if (hit.getCases() == null || !hit.isSubHitOf(needle))
                    continue;
                // Alpha zero or below marks an invisible hit.
                if (!withInvisibles && hit.getColor().getAlpha() <= 0)
                    continue;
                for (int c : hit.getCases())
                    cases.add(c);
            }
        }
        int[] result = new int[cases.size()];
        int i = 0;
        for (Integer c : cases)
            result[i++] = c;
        return result;
    }

    /**
     * Collects the shapes of each cached hit that isSubHitOf the needle, in item order, leaving
     * out transparent hits unless withInvisibles is set. Gives an empty list rather than null when
     * items cannot be loaded.
     */
    public Collection<Shape> getAllShapesFor(final HitInfo needle, boolean withInvisibles) {
        if (getItems() == null)
            return Collections.emptyList();

        Collection<Shape>  results = new LinkedList<Shape>();
        for (HitInfo hit : getItems()) {
            if (!hit.isSubHitOf(needle))
                continue;

            if (!withInvisibles && hit.getColor().getAlpha() <= 0)
                continue;

            Shape[] shapes = hit.getShapes();
            if (shapes != null)
                results.addAll(Arrays.asList(shapes));
        }

        return results;
    }

    /**
     * Asks the builder for its hits on every call. When it returns the same collection object as
     * before, the cached one is returned without further work; a new collection replaces the cache
     * and has its popup-type hits moved out. Any Throwable from the builder or post-processing is
     * logged, clears both caches and yields null, so callers must handle null.
     */
    public Collection<HitInfo> getItems() {
        try {
            Collection<HitInfo> items2 = builder.getHits(includeFacetingOnAxes);
            // postProcessItems removes entries from the builder's collection in place, and this
            // identity check keeps a collection already processed from being processed again.
            if (items == items2)
                return items;

            items = items2;
            if (items == null)
                return null;

            postProcessItems();

        } catch (Throwable e)
        {
            Log.warning("Error building items: " + e.toString());
            items = null;
            popupItems = null;
            return null;
        }

        return items;
    }

    private Collection<HitInfo> getPopupItems() {
        // Loading first makes popupItems match the current items; it is null if loading failed.
        getItems();

        return popupItems;
    }

    private void postProcessItems() throws VisualizationException {
        // A new list is set before the loop so the hits moved below land in it.
        popupItems = new LinkedList<HitInfo>();

        for (Iterator<HitInfo> it = getItems().iterator(); it.hasNext();) {
            final HitInfo hit = it.next();
            // Exact, case-sensitive subtype comparison, unlike the lower-cased labeling checks
            // elsewhere.
            if ("majorTicks".equals(hit.getSubType()) || "popup".equals(hit.getSubType())) {
                // getPopupItems calls getItems again, which returns at once while the builder
                // hands back the same collection.
                getPopupItems().add(hit);
                // Removal goes through the iterator, so the collection must support removal and
                // later queries on items skip these hits.
                it.remove();
            }
        }
    }

    // ==== Direct Picking ==== //

    public Object[] getCoordinates(final Point2D center)
            throws VisualizationException {

        // Runs a coordinate-picking processor at the point and returns the coordinates of only the
        // first picked item, or null when nothing was picked.
        InformationProcessor processor = InformationProcessor.getCoordinatesPickingProcessor(center);

        component.getVisualization().runProcessor(processor);

        ItemInfo[] items = processor.getItems();
        if (items == null || items.length == 0)
            return null;

        return (Object[]) items[0].get(ItemInfo.COORDINATES_KEY);
    }

    /**
     * Returns the processor's items as they are, without filtering or ordering.
     */
    public ItemInfo[] getFullClickInfos(final Shape shape) throws VisualizationException {
        InformationProcessor processor = InformationProcessor.getPickingProcessor(shape);
        component.getVisualization().runProcessor(processor);

        return processor.getItems();
    }

    /**
     * Builds search constraints from whichever of the hit's cases, subtype and aesthetic groups
     * are non-null, runs an info processor that also covers invisible items, and returns the
     * single result directly. With several results, the one whose shapes overlap the hit's shapes
     * most is returned.
     */
    public ItemInfo getFullInfo(final HitInfo hit) throws VisualizationException {
        if (hit == null)
            return null;

        Map<ItemInfo.Key,Object>  constraints = new HashMap<ItemInfo.Key,Object>();

        if (hit.getCases() != null)
            constraints.put(ItemInfo.CASES_KEY, hit.getCases());
        if (hit.getSubType() != null)
            constraints.put(ItemInfo.PART_KEY, hit.getSubType());
        if (hit.getSubType() != null)
            constraints.put(ItemInfo.PART_KEY, hit.getSubType());
        if (hit.getAestheticGroups() != null)
            constraints.put(ItemInfo.AESTHETICS_KEY, hit.getAestheticGroups());

        Specification searchSpec = hit.getSpecification();
        // For a tick hit, the info processor is given the parent specification's id instead.
        if (searchSpec instanceof TicksSpecification)
            searchSpec = searchSpec.getParent();

        InformationProcessor  infoProcessor = InformationProcessor.getInfoProcessor(searchSpec.getId(), constraints);
        infoProcessor.setProcessInvisibles(true);

        component.getVisualization().runProcessor(infoProcessor);
        ItemInfo[]            hits = infoProcessor.getItems();

        if (hits.length == 0) {
            return null;
        } else if (hits.length == 1) {
            return hits[0];
        }

        // we match from everything, so we have to find the best shared match between the things we found and what we clicked.
        ItemInfo    bestMatch = null;
        // Overlap counts are never negative, so the first candidate is taken; the strict
        // comparison keeps the earliest on ties, e.g. overlaps [0,2,2] pick the second.
        double      bestOverlap = -9999;
        for (ItemInfo candidate : hits) {
            Shape[] candidateShapes = (Shape[])candidate.get(ItemInfo.SHAPE_KEY);
            double overlap = calculateRoughIntersection(hit.getShapes(), candidateShapes);
            if (overlap > bestOverlap) {
                bestOverlap = overlap;
                bestMatch = candidate;
            }
        }

        return bestMatch;
    }

    /**
     * Counts the pairs in which a selected shape intersects a candidate shape's integer bounds
     * passed through RectangleUtilities.expand with -1. Example: two selected shapes that each
     * meet two of three candidate boxes give 4. Returns 0 when either array is null.
     */
    private int calculateRoughIntersection(final Shape[] selectedShapes, final Shape[] candidateShapes) {
        if (selectedShapes == null || candidateShapes == null)
            return 0;

        int overlap = 0;

        for (Shape selection : selectedShapes) {
            for (Shape candidate : candidateShapes) {
                if (selection.intersects(RectangleUtilities.expand(candidate.getBounds(), -1)))
                    overlap++;
            }
        }

        return overlap;
    }

    /**
     * Offset that centres the visualization's output area within the Swing component. Example:
     * component 500 by 400, output 300 by 200 gives a translation of (100, 100); a larger output
     * gives negative offsets.
     */
    public AffineTransform getTranslateInstance() throws VisualizationException {
        Dimension  size = component.getJComponent().getSize();
        final int areaHeight = component.getVisualization().getOutputHeight();
        final int areaWidth = component.getVisualization().getOutputWidth();

        final double dx = (size.getWidth() - areaWidth) / 2;
        final double dy= (size.getHeight() - areaHeight) / 2;

        return AffineTransform.getTranslateInstance(dx, dy);
    }


    // ==== Mouse Location ==== //

    public HitInfo[] getHits(final Point point) {
        // The point becomes a small circle, which is also recorded as lastShape.
        return getHits(toShape(point));
    }

    /**
     * Circle of radius 2 centred on the point; (10,10) gives bounds from 8 to 12 on both axes.
     */
    private Ellipse2D.Double toShape(final Point2D point) {
        final double SIZE = 2;
        return new Ellipse2D.Double(point.getX() - SIZE, point.getY() - SIZE, SIZE *  2, SIZE *  2);
    }

    /**
     * Tests both the regular and the popup caches without touching lastShape. addFirst reverses
     * cache order, and since popup hits are added last, they come before every regular hit in the
     * result. Gives an empty array when items cannot be loaded.
     */
    public HitInfo[] getPopupHits(final Point screenPoint) {
        final Ellipse2D.Double hitPoint = toShape(screenPoint);

        final LinkedList<HitInfo> results = new LinkedList<HitInfo>();

        if (getItems() == null)
            return new HitInfo[0];

        for (HitInfo hit : getItems())
            if (hit.contains(hitPoint))
                results.addFirst(hit);

        for (HitInfo hit : getPopupItems())
            if (hit.contains(hitPoint))
                results.addFirst(hit);

        return results.toArray(new HitInfo[results.size()]);
    }

    public HitInfo[] getHits(Shape shape) {
    	// Recorded even when no items are available.
    	lastShape = shape;

        if (getItems() == null)
            return new HitInfo[0];

        LinkedList<HitInfo> results = new LinkedList<HitInfo>();
        // Only regular items are tested; popup hits are handled by getPopupHits.
        for (HitInfo hit : getItems()) {
            if (hit.contains(shape))
                results.addFirst(hit);
        }

        return results.toArray(new HitInfo[results.size()]);
    }

    // ==== Rendering ==== //

    public void setIncludeFacetingOnAxes(boolean includeFacetingOnAxes) {
        // The caches are not cleared here; the builder receives the new flag on the next getItems
        // call.
        this.includeFacetingOnAxes = includeFacetingOnAxes;
    }

    /**
     * True when some cached hit belongs to this exact Specification object and has at least one
     * shape; shapes of such hits must be non-null.
     */
    public boolean isVisible(final Specification spec) {
        if (getItems() == null)
            return false;

        for (HitInfo hit : getItems()) {
            if (hit.getSpecification() == spec && hit.getShapes().length > 0)
                return true;
        }

        return false;
    }

    // ==== Searching ==== //

    public HitInfo searchForClosestMatch(final HitInfo previousHit) {
        if (previousHit == null)
            return null;

        if (getItems() == null)
            return null;

        HitInfo match = null;
        double bestSimilarity = -10000;

        for (HitInfo candidate : getItems()) {
            final double candidateSimilarity = candidate.getSimilarity(previousHit);

            if (match == null || candidateSimilarity > bestSimilarity ) {
                bestSimilarity = candidateSimilarity;
                match = candidate;
            } else {
                if ( candidateSimilarity == bestSimilarity) {
                    if (betterMatch(candidate.getSpecification(), match.getSpecification(), previousHit.getSpecification()))
                        match = candidate;
                }
            }
        }

        return match;
    }

    /**
     * Resolves a label to the element under it, fetches its full info and reads tick labels for a
     * major-ticks hit or facets otherwise, copying them so the edits below leave the info's arrays
     * alone. When parameters carry a name, each facet unequal to name part i becomes part i plus
     * the aesthetic count. Example: one aesthetic, facets ["a","q"], parts ["a","b","c"] give
     * ["a","c"].
     */
    public String[] getFacets(final HitInfo hitInfo) throws VisualizationException {
        HitInfo  hit = getHitElement(hitInfo);

        Specification spec = hit.getSpecification();
        // Checked only when assertions are enabled; otherwise any other specification falls
        // through to the facet branch.
        assert(spec instanceof MajorTicksSpecification || spec instanceof ElementSpecification);

        ItemInfo itemInfo = getFullInfo(hit);
        String[] facets;

        if (spec instanceof MajorTicksSpecification) {
            Object t = itemInfo.get(ItemInfo.TICKS_KEY);
            if (t == null)
                return null;

            String[] axisLabels = (String[]) t;
            int size = axisLabels.length;

            facets = new String[size];
            for (int i = 0; i < size; i++)
                facets[i] = axisLabels[i];
        }
        else {
            Object o = itemInfo.get(ItemInfo.FACET_KEY);
            if (o == null)
                return null;

            String[] facetsTemp = (String[]) o;
            int size = facetsTemp.length;

            facets = new String[size];
            for (int i = 0; i < size; i++)
                facets[i] = facetsTemp[i];
        }

        String[] aesthetics = (String[]) itemInfo.get(ItemInfo.AESTHETICS_KEY);
        int aestheticCount = aesthetics == null ? 0 : aesthetics.length;

        Map parameters = (Map) itemInfo.get(ItemInfo.PARAMETERS_KEY);
        if (parameters != null) {
            ElementTableName name = (ElementTableName) parameters.get("name");
            for (int i = 0; i < facets.length; i++) {
                if (!facets[i].equals(name.getPart(i)))
                    facets[i] = name.getPart(i + aestheticCount);
            }
        }

        return facets;
    }


    /**
     * For a labeling hit, matched without regard to case, hit-tests its first shape and returns
     * the first non-label hit; that is the last one in cache order because getHits reverses it.
     * Calling getHits also updates lastShape. Any other hit is returned unchanged.
     */
    private HitInfo getHitElement(final HitInfo hitInfo) {
        if (hitInfo.getSubType() != null && hitInfo.getSubType().toLowerCase().equals("labeling")) {
            final HitInfo[] hits = getHits(hitInfo.getShapes()[0]);

            for (HitInfo hit : hits) {
                if (hit.getSubType() == null || !hit.getSubType().toLowerCase().equals("labeling"))
                    return hit;
            }
        }

        return hitInfo;
    }


    /**
     * An element hit with no subtype gets its styled content flattened; an element label or a
     * major-ticks hit gets its own text content; other subtypes and specifications give null.
     */
    public String[] getText(final HitInfo hitInfo) throws VisualizationException {
        Specification spec = hitInfo.getSpecification();

        if (spec instanceof ElementSpecification) {
            final String subType = hitInfo.getSubType();

            if (subType == null) {
                return getTextFromInterval(hitInfo);
            } else if (subType.toLowerCase().equals("labeling")) {
                return new String[]  {hitInfo.getTextContent() };
            }
        }

        if (spec instanceof MajorTicksSpecification) {
            return new String[]  {hitInfo.getTextContent() };
        }

        return null;
    }

    /**
     * Copies the styled iterator character by character into a plain string, dropping style
     * attributes; null when the info has no styled content.
     */
    private String[] getTextFromInterval(final HitInfo hitInfo) throws VisualizationException {
        ItemInfo blah = getFullInfo(hitInfo);
        CharacterIterator styledContent = (CharacterIterator) blah.get(ItemInfo.CONTENT_KEY_STYLED);
        if (styledContent == null)
            return null;

        StringBuilder  str = new StringBuilder();
        for (char c = styledContent.first(); c != CharacterIterator.DONE; c = styledContent.next()) {
            str.append(c);
        }

        return new String[]  {str.toString() };
    }

    /**
     * With no current hit, starts from the outermost cell in that direction. Otherwise scans
     * element cells that are not labels and drops those centred outside the base's band, those
     * counted as inside the base, those within 10 pixels of current, and those not lying in the
     * direction. The nearest remaining centre wins, and current is returned if none is left. Each
     * cell needs at least one shape.
     */
    public HitInfo getNeighbor(HitInfo current, final Direction direction) {
        if (current == null)
            return getSpecialNeighbor(direction);

        HitInfo closest = current;
        // Candidates whose centres are 10000 pixels or more away are never chosen.
        double closestDistance = 10000;

        Rectangle baseBounds = closest.getShapes()[0].getBounds();

        for (HitInfo candidate : getCellInfos()) {

            if (candidate == current)
                continue;

            Rectangle candidateBounds = candidate.getShapes()[0].getBounds();

            if (neighborIsOutsideBaseDirection(candidateBounds, baseBounds, direction))
                continue;

            if (neighborIsInsideOfBase(candidateBounds, baseBounds, direction))
                continue;

            if (!isTheSame(candidate, current) && isCorrectDirection(candidateBounds, baseBounds, direction)) {
                double distance = getDistance(candidateBounds, baseBounds);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = candidate;
                }
            }
        }
        return closest;
    }

    /**
     * Element hits without a labeling subtype; as a HashSet, its iteration order is unspecified,
     * so equal distances in getNeighbor can resolve either way.
     */
    private Collection<HitInfo> getCellInfos() {
        Collection<HitInfo> returnSet = new HashSet<HitInfo>();

        if (getItems() == null)
            return returnSet;

        for (HitInfo hit : getItems()) {
            if (hit.getSpecification() instanceof ElementSpecification &&
                    (hit.getSubType() == null || !hit.getSubType().toLowerCase().equals("labeling")))
                returnSet.add(hit);
        }

        return returnSet;
    }

	/**
	 * For east or west, true when the candidate lies strictly within the base's x-range and its
	 * top differs from the base's by more than 3 pixels. For north or south, true when both its
	 * top and bottom are below the base's and its left edge differs by more than 3 pixels. Any
	 * other direction excludes the candidate.
	 */
	private boolean neighborIsInsideOfBase(Rectangle candidateBounds, Rectangle baseBounds, Direction direction) {
		if (direction == Direction.EAST || direction== Direction.WEST)
             return (candidateBounds.getMinX() > baseBounds.getMinX()) && (candidateBounds.getMaxX() < baseBounds.getMaxX()
             		&& Math.abs(candidateBounds.getMinY() - baseBounds.getMinY()) > 3.0);
         else if (direction == Direction.NORTH || direction == Direction.SOUTH)
             return (candidateBounds.getMinY() > baseBounds.getMinY() && candidateBounds.getMaxY() > baseBounds.getMaxY()
             		&& Math.abs(candidateBounds.getMinX() - baseBounds.getMinX()) > 3.0);
         else
             return true;
		
	}

	/**
	 * Compares top-left corners in screen coordinates, where y grows downward. Moving east needs a
	 * larger x and a y within 3 pixels: from (100,50), (140,52) qualifies but (140,54) does not.
	 */
	private boolean isCorrectDirection(Rectangle candidateBounds, Rectangle baseBounds,
			Direction direction) {
		Point basePosition = baseBounds.getLocation();
		Point candPosition = candidateBounds.getLocation();
		
		if (direction.equals(Direction.EAST)) {
			return (candPosition.getX() > basePosition.getX()) && (Math.abs(candPosition.getY() - basePosition.getY()) < 3.0);
		} else if (direction.equals(Direction.WEST)) {
			return (candPosition.getX() < basePosition.getX()) && (Math.abs(candPosition.getY() - basePosition.getY()) < 3.0);
		} else if (direction.equals(Direction.NORTH)) {
			return (candPosition.getY() < basePosition.getY()) && (Math.abs(candPosition.getX() - basePosition.getX()) < 3.0);
		} else if (direction.equals(Direction.SOUTH)) {
			return (candPosition.getY() > basePosition.getY()) && (Math.abs(candPosition.getX() - basePosition.getX()) < 3.0);
		}
		
		return false;
	}

	/**
	 * Top-left corners within 10 pixels on both axes count as the same cell, e.g. (100,50) and
	 * (108,41).
	 */
	private boolean isTheSame(HitInfo candidate, HitInfo current) {
		Rectangle candidateBounds = candidate.getShapes()[0].getBounds();
		Rectangle currentBounds = current.getShapes()[0].getBounds();
		Point currentPosition = currentBounds.getLocation();
		Point candPosition = candidateBounds.getLocation();
		if (Math.abs(currentPosition.getX() - candPosition.getX()) < 10.0 && 
				Math.abs(currentPosition.getY() - candPosition.getY()) < 10.0)
			return true;
		return false;
	}

	/**
	 * Euclidean distance between centres; centres (0,0) and (3,4) give 5.
	 */
	private double getDistance(Rectangle candidateBounds, Rectangle baseBounds) {
		return Math.sqrt(
				(candidateBounds.getCenterX() - baseBounds.getCenterX()) * (candidateBounds.getCenterX() - baseBounds.getCenterX())+
				(candidateBounds.getCenterY() - baseBounds.getCenterY()) * (candidateBounds.getCenterY() - baseBounds.getCenterY()));
	}

	/**
	 * A horizontal move keeps only candidates whose centre y falls within the base's y-range,
	 * edges included; a vertical move does the same with centre x and the x-range.
	 */
	private boolean neighborIsOutsideBaseDirection(Rectangle candidateBounds, Rectangle baseBounds, Direction direction) {
		if (direction == Direction.EAST || direction== Direction.WEST)
            return (candidateBounds.getCenterY() < baseBounds.getMinY()) ||
                   (candidateBounds.getCenterY() > baseBounds.getMaxY());
        else if (direction == Direction.NORTH || direction == Direction.SOUTH)
            return (candidateBounds.getCenterX() < baseBounds.getMinX()) ||
                    (candidateBounds.getCenterX() > baseBounds.getMaxX());
        else
            return true;
	}


    /**
     * Screen directions: EAST is growing x and SOUTH is growing y, as getPosition and
     * isCorrectDirection use them.
     */
    public static enum Direction {
        EAST,
        WEST,
        NORTH,
        SOUTH,
    }


    /**
     * Chooses the cell whose edge lies furthest in the direction: largest right or bottom edge for
     * EAST or SOUTH, starting from -100 so edges at or below it are never picked, and smallest
     * left or top edge for WEST or NORTH, starting from 100000. Example: right edges 120 and 300
     * moving east give the 300 cell. Returns null when there are no cells.
     */
    private HitInfo getSpecialNeighbor(final Direction direction) {
        HitInfo closest = null;
        double  closestValue = 100000;

        if (direction == Direction.EAST || direction == Direction.SOUTH)
            closestValue = -100;

        for (HitInfo hit : getCellInfos()) {
            double position = getPosition(hit.getShapes()[0].getBounds(), direction);

            if (position == Double.NaN)
                continue;

            if (direction == Direction.EAST || direction == Direction.SOUTH) {
                if (position > closestValue) {
                    closestValue = position;
                    closest = hit;
                }
            } else {
                if (position < closestValue) {
                    closestValue = position;
                    closest = hit;
                }
            }
        }

        return closest;
    }

    /**
     * Returns the edge of the bounds that faces the direction of travel.
     */
    private double getPosition(final Rectangle bounds, final Direction direction) {
        if (direction == Direction.EAST)
            return bounds.getMaxX();
        else if (direction == Direction.WEST)
            return bounds.getMinX();
        else if (direction == Direction.SOUTH)
            return bounds.getMaxY();
        else if (direction == Direction.NORTH)
            return bounds.getMinY();
        return Double.NaN;
    }

    /**
     * Orders hits by first-shape centre x ascending, and equal x by centre y descending because of
     * the negation. Example: centres (10,5), (10,20), (4,30) sort as (4,30), (10,20), (10,5).
     */
    private static final class HitPositionComparator implements Comparator {
        public int compare(final Object o1, final Object o2) {
            final Rectangle2D  r1 = ((HitInfo) o1).getShapes()[0].getBounds2D();
            final Rectangle2D  r2 = ((HitInfo) o2).getShapes()[0].getBounds2D();

            int c = Double.compare(r1.getCenterX(), r2.getCenterX());
            if (c == 0) {
                c = Double.compare(r1.getCenterY(), r2.getCenterY());
                c = -c;
            }

            return c;
        }
    }

    /**
     * Decides whether currentMatch beats originalMatch for searchItem by comparing sibling indexes
     * level by level. Returns false once the search spec has no parent or is not found, or when
     * the current index differs; returns true when only the current index matches. When both
     * match, it repeats the test one level up.
     */
    private boolean betterMatch(final Specification currentMatch,
                                final Specification originalMatch,
                                final Specification searchItem) {
        int currentIndex = indexWithinParent(currentMatch);
        int originalIndex = indexWithinParent(originalMatch);
        int searchIndex = indexWithinParent(searchItem);

        if (searchIndex == -1)
            return false;

        // A correct match will have index match.
        if (currentIndex != searchIndex)
            return false;

        // if we used to not match and now we do, then we are better.
        if (originalIndex != searchIndex)
            return true;

        // we also match before, so we can't tell.  Search parents.
        return betterMatch(currentMatch.getParent(), originalMatch.getParent(), searchItem.getParent());
    }

    /**
     * Position of spec, by identity, in parent.findDescendantsOfType for spec's runtime class; -1
     * when there is no parent or spec is not found.
     */
    private int indexWithinParent(Specification spec) {
        Specification parent = spec.getParent();
        if (parent == null)
            return -1;

        Specification[] siblings = parent.findDescendantsOfType(spec.getClass());
        for (int i = 0; i < siblings.length; i++) {
            if (siblings[i] == spec)
                return i;
        }

        return -1;
    }

}
