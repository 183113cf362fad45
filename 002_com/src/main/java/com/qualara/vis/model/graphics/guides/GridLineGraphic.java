/*
 * Builds grid line primitives for one tick type of an axis model: ordinary lines across each leaf
 * cell, divider lines between facet panels, or three-point outlines in 3D. createPrimitives walks
 * the cell tree depth first, and for each cell that passes doesSpecApplyToCell it turns ticks from
 * the axis scale into unit-space segments. It stretches them across the cell's data bounds, maps
 * them through the cell's combined transform and wraps them in a GridlinePrimitive. Facet lines
 * may then have one end snapped to the tick label boxes of the axis graphics given to the
 * constructor. The search-point array is shared scratch space that every bounds search refills.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.DimensionData;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSetInfo;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.model.graphics.geometry.CoordinateSystemDependentGraphic;
import com.qualara.vis.model.graphics.geometry.FacetStyle;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.transform.ScaleTransform;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.GridlinePrimitive;
import com.qualara.vis.view.ticks.PlacedTicks;
import com.qualara.vis.view.ticks.TickModel;
import com.qualara.vis.view.transform.Transform;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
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

/**
 * Each instance draws one kind of grid line for one axis; the tick type, facet flag and optional
 * table axes are fixed at construction.
 */
public class GridLineGraphic extends CoordinateSystemDependentGraphic {

    private AxisModel model;
    private final TickModel.TickType type;
    /**
     * When true, lines go between facet panels and are placed in the root cell, not inside each
     * leaf cell's data area.
     */
    private final boolean forFacet;
    /**
     * Two coordinate rows by 100 sample points along one axis from the centre of unit space,
     * refilled by each searchForEdge call.
     */
    private final PointArray GRID_SEARCH_POINTS; //makes searching for inside range easier
    /**
     * Axis graphics whose tick label boxes the facet grid lines snap to; null means no snapping
     * and turns clipping on.
     */
    private final List<AxisGraphic> axisGraphics;
    /**
     * Holds at most one axis graphic per identifier once set through setHorizontalAxisGraphics.
     */
    private List<AxisGraphic> horizontalAxisGraphics;

    public GridLineGraphic(AxisModel axisModel, TickModel.TickType type, boolean forFacet, ScaleSystemManager scaleSystemManager) {
        this(axisModel, type, forFacet, scaleSystemManager, null);
    }

    public GridLineGraphic(AxisModel axisModel, TickModel.TickType type, boolean forFacet, ScaleSystemManager scaleSystemManager, List<AxisGraphic> axisGraphic) {
        super(scaleSystemManager);
        model = axisModel;
        this.type = type;
        this.forFacet = forFacet;
        //this identity has to be the same as the identity in the GridlinePrimitive
        setIdentifier(getIdentifier(axisModel, type));
        //if the grid lines are used to modify axes then they don't need to be clipped
        setClip(axisGraphic == null);

        // Z order comes from the axis model for this tick type, with a fixed default draw order of
        // -2.
        this.zDrawOrder = model.getGridOrder(type);
        this.defaultDrawOrder = -2;
        // Facet styles registered here are later applied by modifyForFacetStyles when each
        // primitive's style is set.
        Collection facetStyles = model.getGridFacetStyles(type);
        for (Iterator iF = facetStyles.iterator(); iF.hasNext();)
            addFacetStyle((FacetStyle) iF.next());
        // The 100 columns match the 100 steps that searchForEdge writes on each call.
        GRID_SEARCH_POINTS = new PointArray(2, 100);

        axisGraphics = axisGraphic;
    }

    /**
     * A list of one is kept as given; a longer list is copied keeping only the first axis for each
     * identifier, in order; an empty list leaves the field as it was.
     */
    public void setHorizontalAxisGraphics(List<AxisGraphic> horizontalAxisGraphics) {
        int size = horizontalAxisGraphics.size();
        if (size == 1)
            this.horizontalAxisGraphics = horizontalAxisGraphics;
        else if (size > 1) {
            this.horizontalAxisGraphics = new ArrayList<>();
            //only want one axis graphic per identifier, though
            Map<Identifier, AxisGraphic> map = new HashMap<>();
            for (AxisGraphic axis : horizontalAxisGraphics) {
                // The map only records identifiers already seen, so a later axis with the same
                // identifier is dropped.
                if (map.get(axis.getIdentifier()) == null) {
                    this.horizontalAxisGraphics.add(axis);
                    map.put(axis.getIdentifier(), axis);
                }
            }
        }
        //there are no horizontal axis graphics, so it really doesn't matter
    }

    /**
     * MAJOR maps to the major tick specification's grid lines child; every other tick type is
     * treated as minor and goes through the minor tick child, which requires the model's
     * identifier to be an AxisSpecification.
     */
    private Identifier getIdentifier(AxisModel axisModel, TickModel.TickType type) {
        if (type == TickModel.MAJOR)
            return axisModel.getMajorTickSpecification().getGridLinesChild();
        return ((AxisSpecification) axisModel.getIdentifier()).getMinorTickChild().getGridLinesChild();
    }

    /**
     * Works out, for each facet dimension, whether it runs along this axis, then collects one
     * GridlinePrimitive for each applicable cell in depth-first order.
     */
    protected List createPrimitives() throws VisualizationException {
        VarSetInfo info = getRootCell().getVarSet().getInfo();
        // N counts only facet dimensions, so sameDimension has one flag per facet dimension in
        // variable-set order.
        int N = info.getDimensionCount(Purpose.FACET, false);
        boolean[] sameDimension = new boolean[N];
        // i walks every dimension while n advances only on facet ones. A flag is true when the
        // facet dimension is laid out along this axis: assignment 0 for a horizontal axis, 1 for a
        // vertical one. Example: a horizontal axis with facet assignments 0 then 1 gives [true,
        // false].
        for (int i = 0, n = 0; i < getRootCell().getVarSet().degree(); i++) {
            DimensionData dd = info.getDimensionData(i);
            if (dd.getPurpose() == Purpose.FACET)
                sameDimension[n++] = model.isHorizontal() && dd.getDimensionAssignment() == 0 ||
                        !model.isHorizontal() && dd.getDimensionAssignment() == 1;

        }

        List result = new LinkedList();
        //the set is here to allow the same gridlines to be added to the same facet only if they are in the same direction
        addPrimitivesForCell(getRootCell(), result, new HashSet<>(), sameDimension);
        return result;
    }

    //always need to traverse the tree and to decide whether a grid line should be added
    private void addPrimitivesForCell(Cell cell, List result, Set<String> primitivesAdded, boolean[] sameDimension) throws VisualizationException {
        //depth first: children are handled before the cell itself
        for (Iterator iC = cell.getChildren().iterator(); iC.hasNext(); ) {
            Cell child = (Cell) iC.next();
            addPrimitivesForCell(child, result, primitivesAdded, sameDimension);
        }
        //needs cell as parameter for directions of variables
        if (!doesSpecApplyToCell(cell, primitivesAdded, sameDimension))
            return;
        // The facet check comes first, so facet grid lines are always built in 2D even when the
        // chart is 3D.
        PointArray[] gridLines;
        if (forFacet)
            gridLines = makeFacetGridLines(cell);
        else if (is3D())
            gridLines = make3DGridLines(cell);
        else
            gridLines = makeGridLines(cell);

        // Facet lines span panels, so their bounds and transforms come from the root cell rather
        // than from the split cell.
        Cell containerCell = forFacet ? cell.getRoot() : cell;
        // Any tick type other than MAJOR is labelled as minor.
        String part = type == TickModel.MAJOR ? "majorGridLines" : "minorGridLines";
        GridlinePrimitive gridlines = new GridlinePrimitive(getIdentifier(), part, gridLines, containerCell.getBounds(true));
        gridlines.setStyle(modifyForFacetStyles(model.getGridStyle(type), cell));
        setTransformsAndClipFlags(gridlines, containerCell);
        result.add(gridlines);

    }

    /**
     * For each tick, takes the constant plane through its scaled value, transforms its four
     * corners and keeps a three-point polyline: the corner picked by findIndexOfFurthestPoint with
     * the corners before and after it. Indices wrap mod 4, so for corner 0 the line runs 3, 0, 1.
     */
    private PointArray[] make3DGridLines(Cell cell) throws VisualizationException {
        List ticks = makeTicks(getAxisScale(cell), model, type);
        int gridLineCount = ticks.size();
        PointArray[] gridLines = new PointArray[gridLineCount];
        for (int i = 0; i < gridLines.length; i++) {
            float v = ((Tick) ticks.get(i)).getScaledValue();
            PointArray gridLinePoints = model.getAxisLocation().makeConstantUnitPlane(v);
            // The transform comes before the corner choice because the choice compares transformed
            // coordinates.
            gridLinePoints = getCombinedTransform(cell).transform(gridLinePoints, false, false);

            int furthestPoint = findIndexOfFurthestPoint(gridLinePoints);
            //make the gridlines from the furthest corner and its two neighbours

            gridLines[i] = new PointArray(3, 3);
            gridLines[i].set(0, 0, gridLinePoints.get(0, (furthestPoint + 3) % 4));
            gridLines[i].set(1, 0, gridLinePoints.get(1, (furthestPoint + 3) % 4));
            gridLines[i].set(2, 0, gridLinePoints.get(2, (furthestPoint + 3) % 4));
            gridLines[i].set(0, 1, gridLinePoints.get(0, furthestPoint));
            gridLines[i].set(1, 1, gridLinePoints.get(1, furthestPoint));
            gridLines[i].set(2, 1, gridLinePoints.get(2, furthestPoint));
            gridLines[i].set(0, 2, gridLinePoints.get(0, (furthestPoint + 1) % 4));
            gridLines[i].set(1, 2, gridLinePoints.get(1, (furthestPoint + 1) % 4));
            gridLines[i].set(2, 2, gridLinePoints.get(2, (furthestPoint + 1) % 4));


        }

        return gridLines;
    }

    /**
     * With no model transform the cell's scale is returned unchanged. A transform needs a numeric
     * scale: a categorical one raises IncompatibleDomainException, any other is rebuilt as a
     * derived scale over the cell's range.
     */
    private Scale getAxisScale(Cell cell) throws VisualizationException {
        Scale scale = getScale(cell, model);
        ScaleTransform transform = model.getTransform();
        if (transform != null) {
            if (scale.isCategorical())
                throw new IncompatibleDomainException("derived axis", getIdentifier().getIdType(), false, true);
            Range range = getRange(cell, model);
            return scale.makeDerivedScale(transform, range);
        }
        return scale;
    }

    /**
     * Among the first four points, picks the one with the smallest third coordinate, adding (x -
     * y) / 10000 so near ties go to the smaller x - y; exact ties keep the lower index because the
     * test is strict. Example: third coordinates 0.2, 0.1, 0.1, 0.3 with x - y of 0, 5, -5, 0 give
     * index 2.
     */
    private int findIndexOfFurthestPoint(PointArray gridLines) {
        int furthestPoint = 0;
        for (int j = 1; j < 4; j++) {//the 1 means ignore point 0
            if (gridLines.get(2, j) + (gridLines.get(0, j) - gridLines.get(1, j)) / 10000f <
                    gridLines.get(2, furthestPoint) + (gridLines.get(0, furthestPoint) - gridLines.get(1, furthestPoint)) / 10000f)
                furthestPoint = j;
        }
        return furthestPoint;
    }

    /**
     * Only each tick segment's base point is used. A horizontal axis gives lines at a fixed x from
     * lowerY to upperY; a vertical axis gives lines at a fixed y from lowerX to upperX. Bounds are
     * the unit square when the coordinates require inside axes, otherwise the visible region found
     * by getBoundsInDataUnits.
     */
    private PointArray[] makeGridLines(Cell cell) throws VisualizationException {
        boolean horizontal = model.getAxisLocation().isHorizontal();
        PointArray tickSegments = makeTickMarks(cell);
        // makeTickSegments stores two points per tick, so half the column count is the tick count.
        int gridLineCount = tickSegments.length() / 2;
        boolean insideCoords = getAesthetics().getPosition().getCoordinates().requiresInsideAxes();
        float[] bounds = insideCoords ? new float[]{0f, 0f, 1f, 1f} : getBoundsInDataUnits(getCoordinateTransform(cell));
        Transform combinedTransform = getCombinedTransform(cell);
        PointArray[] gridLines = new PointArray[gridLineCount];
        for (int i = 0; i < gridLines.length; i++) {
            PointArray gridLine = new PointArray(2, 2);
            float x1 = tickSegments.get(0, 2 * i);
            float y1 = tickSegments.get(1, 2 * i);
            if (horizontal) {
                gridLine.set(0, 0, x1);
                gridLine.set(0, 1, x1);
            } else {
                gridLine.set(1, 0, y1);
                gridLine.set(1, 1, y1);
            }

            if (horizontal) {
                gridLine.set(1, 0, bounds[1]);
                gridLine.set(1, 1, bounds[3]);
            } else {//vertical
                gridLine.set(0, 0, bounds[0]);
                gridLine.set(0, 1, bounds[2]);
            }
            gridLines[i] = combinedTransform.transform(gridLine, true, false);
        }
        return gridLines;
    }


    /**
     * Acts only when axis graphics were given and there is at least one line. The last axis
     * graphic decides orientation and side: 0 or 1 for an opposite horizontal or vertical axis, 2
     * or 3 for a non-opposite one; for example, a non-opposite vertical axis gives 1 + 2 = 3.
     */
    private PointArray[] adjustGridLinesForTables(PointArray[] gridLines) throws VisualizationException {
        if (axisGraphics == null || gridLines.length < 1)
            return gridLines;
        //get whether at top or bottom, set position appropriately

        AxisGraphic axisGraphic = axisGraphics.get(axisGraphics.size() - 1);//want the last one as it is the last added

        int location = axisGraphic.isHorizontal() ? 0 : 1;
        location += axisGraphic.getModel().isOpposite() ? 0 : 2;
        switch (location) {
            case 0:
                adJustGridlinesForHorizontalAxis(axisGraphics, gridLines, true);
                break;
            case 1:
                adJustGridlinesForVerticalAxis(axisGraphics, gridLines, true);
                break;
            case 2:
                adJustGridlinesForHorizontalAxis(axisGraphics, gridLines, false);
                break;
            case 3:
                adJustGridlinesForVerticalAxis(axisGraphics, gridLines, false);
                break;
        }
        return gridLines;
    }

    /**
     * Sorts the tick label boxes of all given axes by left edge, then for each line finds the last
     * box starting at or left of its x and the first box starting right of it. For an opposite
     * axis the smaller value from getColumn(1) becomes the smaller top edge of those boxes;
     * otherwise the larger value becomes the larger bottom edge. Example: x = 50 between boxes
     * with tops 5 and 3 gives 3.
     */
    private void adJustGridlinesForHorizontalAxis(List<AxisGraphic> horizontalAxis, PointArray[] gridLines, boolean isOpposite) throws VisualizationException {
        List<Rectangle> tickBounds = getTickBounds(horizontalAxis);
        if (tickBounds.isEmpty())
            return;
        Collections.sort(tickBounds, new RectangleSorterX());
        int size = tickBounds.size();
        Rectangle left = null;
        Rectangle right = null;
        for (int i = 0; i < gridLines.length; i++) {
            float x = gridLines[i].getColumn(0)[0]; //vertical grid lines because these are for horizontal axes
            for (int j = 0; j < size; j++) {
                Rectangle bounds = tickBounds.get(j);
                // Since boxes are sorted by x, the else branch takes the first box starting right
                // of x and stops, as later boxes start further right.
                if (bounds.x <= x)
                    left = bounds;
                else if (bounds.getMaxX() >= x) {
                    right = bounds;
                    break;
                }
            }
            //the y here goes one of two ways --- to the top of the tick or to the bottom of the tick
            float[] ys = gridLines[i].getColumn(1);
            if (isOpposite) {
                int index = (ys[1] < ys[0]) ? 1 : 0;
                // When no box lies on a side, that side leaves the current value in place.
                float y = (left == null) ? ys[index] : left.y;
                y = (right == null) ? y : Math.min(y, right.y);
                ys[index] = y;
            } else {
                int index = (ys[1] > ys[0]) ? 1 : 0;
                float y = (left == null) ? ys[index] : (float) left.getMaxY();
                y = (right == null) ? y : Math.max(y, (float) right.getMaxY());
                ys[index] = y;
            }


        }


    }

    /**
     * Mirrors the horizontal case with boxes sorted by top edge and compared with the line's y.
     * For an opposite axis the larger x value moves out to the larger right edge of the
     * neighbouring boxes; otherwise the smaller x value moves to the smaller left edge.
     */
    private void adJustGridlinesForVerticalAxis(List<AxisGraphic> horizontalAxis, PointArray[] gridLines, boolean isOpposite) throws VisualizationException {
        List<Rectangle> tickBounds = getTickBounds(horizontalAxis);
        if (tickBounds.isEmpty())
            return;
        Collections.sort(tickBounds, new RectangleSorterY());
        int size = tickBounds.size();
        Rectangle left = null;
        Rectangle right = null;
        for (int i = 0; i < gridLines.length; i++) {
            float y = gridLines[i].getColumn(1)[0]; //horizontal grid lines because these are for vertical axes
            for (int j = 0; j < size; j++) {
                Rectangle bounds = tickBounds.get(j);
                if (bounds.y <= y)
                    left = bounds;
                else if (bounds.getMaxY() >= y) {
                    right = bounds;
                    break;
                }
            }
            //the x here goes one of two ways --- to the right of the tick or to the left of the tick
            float[] xs = gridLines[i].getColumn(0);
            if (isOpposite) {
                int index = (xs[1] > xs[0]) ? 1 : 0;
                float x = (left == null) ? xs[index] : (float) left.getMaxX();
                x = (right == null) ? x : Math.max(x, (float) right.getMaxX());
                xs[index] = x;
            } else {
                int index = (xs[1] < xs[0]) ? 1 : 0;
                float x = (left == null) ? xs[index] : left.x;
                x = (right == null) ? x : Math.min(x, right.x);
                xs[index] = x;
            }


        }

    }

    /**
     * Gathers the visible boundary box of every placed tick label across all given axes, in axis
     * order; the list is empty when no axis has placed ticks.
     */
    private List<Rectangle> getTickBounds(List<AxisGraphic> horizontalAxis) throws VisualizationException {
        List<Rectangle> tickBounds = new ArrayList<>();
        for (AxisGraphic axis : horizontalAxis) {
            PlacedTicks ticks = axis.getPlacedTicks();
            int size = ticks.size();
            for (int i = 0; i < size; i++) {
                //might not ever collide with the other facets
                tickBounds.add(ticks.getLabel(i).getBoundary(BoundaryOption.VISIBLE).getBounds());
            }
        }

        return tickBounds;
    }

    /**
     * Builds lines as makeGridLines does, from the ticks of a non-leaf cell moved between
     * categories, then hands them to adjustGridLinesForTables.
     */
    private PointArray[] makeFacetGridLines(Cell cell) throws VisualizationException {
        boolean horizontal = model.getAxisLocation().isHorizontal();
        PointArray tickSegments = makeTickMarks(cell);
        int gridLineCount = tickSegments.length() / 2;
        boolean insideCoords = getAesthetics().getPosition().getCoordinates().requiresInsideAxes();
        float[] bounds = insideCoords ? new float[]{0f, 0f, 1f, 1f} : getBoundsInDataUnits(getCoordinateTransform(cell));
        Transform combinedTransform = getCombinedTransform(cell);
        PointArray[] gridLines = new PointArray[gridLineCount];
        for (int i = 0; i < gridLines.length; i++) {
            PointArray gridLine = new PointArray(2, 2);
            float x1 = tickSegments.get(0, 2 * i);
            float y1 = tickSegments.get(1, 2 * i);
            if (horizontal) {
                gridLine.set(0, 0, x1);
                gridLine.set(0, 1, x1);
            } else {
                gridLine.set(1, 0, y1);
                gridLine.set(1, 1, y1);
            }

            if (horizontal) {
                gridLine.set(1, 0, bounds[1]);
                gridLine.set(1, 1, bounds[3]);
            } else {
                gridLine.set(0, 0, bounds[0]);
                gridLine.set(0, 1, bounds[2]);
            }
            gridLines[i] = combinedTransform.transform(gridLine, true, false);

            Rectangle2D rootBounds = cell.getRoot().getBounds(true);
            if (horizontal) {
                gridLine.set(1, 0, (float) rootBounds.getMinY());//y min
                gridLine.set(1, 1, (float) rootBounds.getMaxY());//y max
            } else {//vertical
                gridLine.set(0, 0, (float) rootBounds.getMinX());
                gridLine.set(0, 1, (float) rootBounds.getMaxX());
            }

        }

        //make sticky lines for table axes
        gridLines = adjustGridLinesForTables(gridLines);

        return gridLines;
    }

    /**
     * Returns {lowerX, lowerY, upperX, upperY} by stepping out from the centre (0.5, 0.5) in steps
     * of 0.1 and counting steps until the transformed point leaves the open unit square. Example:
     * with an identity transform the fifth step reaches exactly 1.0 or 0.0, so n = 5 and the
     * bounds are 0 and 1.
     */
    private float[] getBoundsInDataUnits(Transform transform) {
        int n = searchForEdge(GRID_SEARCH_POINTS, transform, -1, false);
        float lowerX = .5f - n / 10f;
        n = searchForEdge(GRID_SEARCH_POINTS, transform, 1, false);
        float upperX = .5f + n / 10f;
        n = searchForEdge(GRID_SEARCH_POINTS, transform, -1, true);
        float lowerY = .5f - n / 10f;
        n = searchForEdge(GRID_SEARCH_POINTS, transform, 1, true);
        float upperY = .5f + n / 10f;
        return new float[]{lowerX, lowerY, upperX, upperY};
    }

    /**
     * Fills p with 100 points on a line through the centre along x or y, stepping 0.1 in the given
     * direction. It returns the index of the first transformed point outside the open unit square,
     * capped at 99. If the centre itself is outside, the result is 0 and that bound collapses to
     * 0.5.
     */
    private int searchForEdge(PointArray p, Transform transform, int direction, boolean isY) {
        if (isY) {
            for (int i = 0; i < 100; i++) {
                p.set(0, i, .5f);
                // i * direction is integer arithmetic; dividing by 10f turns it into a float step
                // of 0.1.
                p.set(1, i, .5f + i * direction / 10f);
            }
        } else {
            for (int i = 0; i < 100; i++) {
                p.set(0, i, .5f + i * direction / 10f);
                p.set(1, i, .5f);
            }
        }
        p = transform.transform(p, false, false);
        int n = 0;
        while (inBounds(p, n) && n < 99)
            n++;
        return n;
    }

    /**
     * Edges are excluded, so a point exactly on 0 or 1 counts as outside.
     */
    private boolean inBounds(PointArray p, int i) {
        if (p.get(0, i) <= 0f)
            return false;
        if (p.get(0, i) >= 1f)
            return false;
        if (p.get(1, i) <= 0f)
            return false;
        if (p.get(1, i) >= 1f)
            return false;
        return true;
    }

    /**
     * Ticks for a non-leaf cell are moved by moveBetween to the divisions between neighbouring
     * ticks, so facet lines fall between categories.
     */
    private PointArray makeTickMarks(Cell cell) throws VisualizationException {
        AxisLocation axisLocation = model.getAxisLocation();
        float[] endpoints = axisLocation.getEndpoints();
        Scale axisScale = getAxisScale(cell);
        List ticks = makeTicks(axisScale, model, type);
        if (!cell.isLeaf())
            ticks = moveBetween(ticks);

        float handedness = axisLocation.getHandedness();
        int displayDimension = model.getDisplayDimension();
        return makeTickSegments(ticks, endpoints, handedness, displayDimension);
    }

    /**
     * Reflects the running division across each tick (division = 2v minus the previous division,
     * starting from 0), then drops the last value, which lies past the final tick. Example: ticks
     * 1/6, 1/2, 5/6 give 1/3, 2/3, 1 and then 1/3, 2/3. Fewer than two ticks give an empty list.
     */
    private List moveBetween(List<Tick> ticks) {
        if (ticks.size() < 2)
            return Collections.emptyList();
        List result = new LinkedList();
        // Descending ticks are reversed in place so the reflection runs upwards from 0; the result
        // is reversed back at the end, but the input list stays reversed.
        boolean reversed = ticks.get(0).getScaledValue() > ticks.get(1).getScaledValue();
        if (reversed)
            Collections.reverse(ticks);
        float lastDivision = 0.0f;
        for (Tick tick : ticks) {
            float v = tick.getScaledValue();
            lastDivision = v + (v - lastDivision);
            // New ticks keep the label but carry no data value: null and NaN.
            result.add(new Tick(null, lastDivision, tick.getLabel(), Double.NaN));
        }
        result.remove(result.size() - 1);
        if (reversed)
            Collections.reverse(result);
        return result;
    }

    /**
     * Makes two points per tick: column 2i is the base on the axis line and column 2i + 1 is
     * offset by handedness at right angles to the axis, with yt taken as 1 - xt. If xt is 0, row 1
     * becomes 0.5 and row displayDimension gets y; otherwise row 0 becomes 0.5 and row
     * displayDimension gets x. Example: endpoints 0, 1, 0, handedness h, value 0.3,
     * displayDimension 0 give base (0.3, 0) and tip (0.3, h).
     */
    static PointArray makeTickSegments(List ticks, float[] endpoints, float handedness, int displayDimension) {
        PointArray tickSegments = new PointArray(2, ticks.size() * 2);
        float xt = endpoints[1] - endpoints[0];
        float yt = 1 - xt;
        float hxt = handedness * xt;
        float hyt = handedness * yt;
        for (int i = 0; i < ticks.size(); i++) {

            Tick tick = (Tick) ticks.get(i);
            float x = endpoints[0] + xt * tick.getScaledValue();
            float y = endpoints[2] + yt * tick.getScaledValue();
            tickSegments.set(0, 2 * i, x);
            tickSegments.set(1, 2 * i, y);
            // The 0.5 placeholder is written first so that, when displayDimension names the same
            // row, the tick value overwrites it.
            if (xt == 0) {
                tickSegments.set(1, 2 * i, .5f);
                tickSegments.set(displayDimension, 2 * i, y);
            } else {
                tickSegments.set(0, 2 * i, .5f);
                tickSegments.set(displayDimension, 2 * i, x);
            }

            tickSegments.set(0, 2 * i + 1, x - hyt);
            tickSegments.set(1, 2 * i + 1, y + hxt);
            if (xt == 0) {
                tickSegments.set(1, 2 * i + 1, .5f);
                tickSegments.set(displayDimension, 2 * i + 1, y + hxt);
            } else {
                tickSegments.set(0, 2 * i + 1, .5f);
                tickSegments.set(displayDimension, 2 * i + 1, x - hyt);
            }

        }
        return tickSegments;
    }

    /**
     * Plain grid lines apply to every leaf cell. Facet lines apply to non-leaf cells split along
     * the axis's variable-set dimension, and only once per key: Set.add returns false for a key
     * already seen, so cells that agree on all same-direction facet values share one set of lines.
     */
    private boolean doesSpecApplyToCell(Cell cell, Set<String> primitivesAdded, boolean[] sameDimension) {
        int dimension = model.getVarsetDimension();
        if (forFacet) {
            if (!cell.isLeaf() && dimension == cell.getSplitDimension()) {
                String extracted = extract(cell.getCellKey(), sameDimension);
                return primitivesAdded.add(extracted);
            }
            return false;
        } else {
            return cell.isLeaf();
        }
    }

    /**
     * Joins the key parts whose facet dimension runs along the axis, each followed by "-:-". Key
     * parts are aligned with the last flags: with three flags and a two-part key the offset is 1,
     * so part 0 checks same[1] and part 1 checks same[2].
     */
    private String extract(CellKey key, boolean[] same) {
        StringBuilder b = new StringBuilder();
        for (int i = 0, n = key.size(), offset = same.length - n; i < n; i++)
            if (same[i + offset]) {
                b.append(key.get(i));
                b.append("-:-");
            }
        return b.toString();
    }

    /**
     * Ascending by the rectangle's left edge x.
     */
    private class RectangleSorterX implements Comparator<Rectangle> {
        public int compare(Rectangle o1, Rectangle o2) {
            return o1.x - o2.x;
        }
    }

    /**
     * Ascending by the rectangle's top edge y.
     */
    private class RectangleSorterY implements Comparator<Rectangle> {
        public int compare(Rectangle o1, Rectangle o2) {
            return o1.y - o2.y;
        }
    }
}
