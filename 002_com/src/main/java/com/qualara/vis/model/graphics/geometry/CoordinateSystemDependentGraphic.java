/*
 * Base for graphics placed by position scales. It maps between data values and screen space
 * through a per-cell chain of transforms. A leaf cell's coordinate transform is built from its
 * first two position scales and its inner size, then chained with the cell's interior transform.
 * The same chain, inverted, turns a screen point back into labelled data values. Styles pass
 * through the action list and then through any registered facet style rules, in order. Tick lists
 * are produced for an axis, and axis dimensions are sorted into position axes, served by the scale
 * system manager, and facet axes.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.actionList.ActionList;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.ticks.TickModel;
import com.qualara.vis.view.transform.IdentityTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An abstract class dealing with object that are positioned based on Scales.
 */
public abstract class CoordinateSystemDependentGraphic extends Graphic {

    final ScaleSystemManager scaleSystemManager;
    /**
     * Unit square that a screen point is tested against after being mapped into a cell's interior
     * space.
     */
    private static final Rectangle2D ZERO_ONE = new Rectangle2D.Double(0, 0, 1, 1);

    /**
     * FacetStyle rules, applied in the order they were added.
     */
    private final List facetStyles = new LinkedList();

    /** Make a new graphic positioned by the scales of the given scale system manager. */
    protected CoordinateSystemDependentGraphic(ScaleSystemManager scaleSystemManager) {
        this.scaleSystemManager = scaleSystemManager;
    }

    public ScaleSystemManager getScaleSystemManager() {
        return scaleSystemManager;
    }

    public void addFacetStyle(FacetStyle facetStyleRule) {
        facetStyles.add(facetStyleRule);
    }

    protected Transform getCombinedTransform(Cell cell) {
        Transform coordinateTransform = getCoordinateTransform(cell);
        // The interior transform of the cell is chained with the coordinate transform; both depend
        // on the same cell.
        return getInteriorTransform(cell).chain(coordinateTransform);
    }

    protected Transform getInteriorTransform(Cell cell) {
        // Whether the coordinates keep a square aspect decides which cell transform is used.
        return cell.getTransform(getAesthetics().getCoordinates().keepSquare());
    }

    public Scale[] getPositionScales(Cell cell) {
        Scale[] scales = scaleSystemManager.getScales(cell);
        // An empty array replaces null, so callers can index by length safely.
        return scales == null ? new Scale[0] : scales;
    }

    /** Call to accumulate all the transforms and scale domains from the cell up to the current graphic.
     * @param cell The current facet
     * @return the transform.
     */
    protected Transform getCoordinateTransform(Cell cell) {
        // Only leaf cells map data; any other cell gets the identity transform.
        if (cell.isLeaf()) {
            Scale[] scales = getPositionScales(cell);
            Range xScaleRange = null;
            // The x range comes from scale 0 and the y range from scale 1. Each is null when the
            // cell has fewer scales, for example only the x range with a single scale.
            if (scales != null && scales.length > 0) xScaleRange = scales[0].getTransformedRange();
            Range yScaleRange = null;
            if (scales != null && scales.length > 1) yScaleRange = scales[1].getTransformedRange();
            Coordinates coordinates = getAesthetics().getCoordinates();
            Rectangle2D bounds = cell.getBounds(true);
            // The transform size is the cell's inner bounds, so a 400 by 300 cell gives a 400 by
            // 300 size.
            DoubleDimension2D size = new DoubleDimension2D(bounds.getWidth(), bounds.getHeight());
            return coordinates.getTransform(size, xScaleRange, yScaleRange, cell);
        }
        else return IdentityTransform.IDENTITY;
    }

    /** Convert a screen point coordinate to String data coordinates
     * @param point a point in screen coordinates
     * @return the corresponding String formatted coordinates for each of the interior coordinate scales.
     * @throws NoninvertibleTransformException  */
    public String[] getCoordinates(Point2D point)
        throws NoninvertibleTransformException {
        // Cells are tried in iterator order, and the first one whose interior contains the point
        // and yields a non-null result wins. If none does, null is returned.
        for (Iterator iterator = getRootCell().getRecursiveCellIterator(true); iterator.hasNext();) {
            Cell cell = (Cell) iterator.next();
            // One point holding the screen x and y, with 0.5 as a third component.
            PointArray p = new PointArray(new float[][] {{(float) point.getX()},
                                                         {(float) point.getY()},
                                                         {0.5f}});
            // A copy is inverted for the containment test so that p itself stays in screen
            // coordinates for pointToCoordinates.
            PointArray zeroOneP = (PointArray) p.clone();
            cell.getTransform(getAesthetics().getCoordinates().keepSquare()).inverseTransform(zeroOneP);
            // The mapped point must fall within 0 to 1 on both axes to count as inside this cell.
            if (ZERO_ONE.contains(zeroOneP.get(0,0), zeroOneP.get(1,0))) {
                String[] result = pointToCoordinates(cell, p);
                if (result != null) return result;
            }
        }
        return null;
    }

    protected Range getRange(Cell cell, AxisModel axisModel) {
        // A position axis reads its data range by dimension index, and null is returned if the
        // manager has no ranges for the cell. Any other axis is rejected with
        // IllegalStateException.
        if (isNormal(axisModel)) {
            Range[] ranges = scaleSystemManager.getDataRanges(cell);
            if (ranges == null) return null;
            return ranges[axisModel.getCoordinateSystemDimension()];
        }
        else throw new IllegalStateException("Transformed Facet axes are not allowed");
    }

    protected Scale getScale(Cell cell, AxisModel axisModel) throws VisualizationException {
        // A position axis returns the scale at its dimension; any other axis gets a cell scale
        // built from the facet.
        if (isNormal(axisModel)) {
            Scale[] scales = getPositionScales(cell);
            if (scales == null) return null;
            return scales[axisModel.getCoordinateSystemDimension()];
        }
        else return ScaleFactory.makeCellScale(cell);
    }

    private boolean isNormal(AxisModel axisModel) {
        Aesthetics aesthetics = getAesthetics();
        int positionDimensions = aesthetics.getPosition().getInputDimensions();
        int dimension = axisModel.getCoordinateSystemDimension();
        // With two position dimensions, dimensions 0 and 1 count as position axes, while -1 or 2
        // do not.
        return dimension >= 0 && dimension < positionDimensions;
    }

    /** Returns the default style from the graphic modified by any Facet Styles. */
    protected Style modifyForFacetStyles(Style style, Cell cell) throws VisualizationInternalException {
    	ActionList actionList = getActionList();
    	// The action list style for the cell key is applied first. Each facet style rule then
    	// modifies the result of the one before it.
    	style = actionList.getStyle(cell.getCellKey(), style);
        for (Iterator iterator = facetStyles.iterator(); iterator.hasNext();) {
            FacetStyle facetStyle = (FacetStyle) iterator.next();
            style = facetStyle.modify(style, cell);
        }
        return style;
    }

    private String[] pointToCoordinates(Cell cell, PointArray p)
        throws NoninvertibleTransformException {
        Transform transform = getCombinedTransform(cell);
        // Inverts the full combined transform, taking the screen point back to canonical scale
        // coordinates.
        PointArray result = transform.inverseTransform(p);
        assert result.length() == 1;
        float[] row = result.getRow(0);
        Scale[] scales = getPositionScales(cell);
        String[] realResult = new String[scales.length];
        for (int i = 0; i < scales.length; i++) {
            Scale scale = scales[i];
            // Each canonical value is mapped into the scale's transformed space, then inverted to
            // a data value, then formatted as a label. The result has one entry per position
            // scale.
            double valueInTransformedScale = scale.fromCanonicalCoordinates(row[i]);
            double value = scale.inverseTransformValue(valueInTransformedScale);
            realResult[i] = scale.getCanonicalLabel(value);
        }
        return realResult;
    }

    protected void setTransforms(Primitive p, Cell cell) {
        // The primitive receives both the combined data transform and the cell's own transform
        // without square aspect.
        Transform cellTransform = cell.getTransform(false);
        p.setTransforms(getCombinedTransform(cell), cellTransform);
    }


    protected void setTransformsAndClipFlags(Primitive p, Cell cell) {
        setTransforms(p, cell);
        // The clip flags are copied from this graphic onto the primitive.
        p.setCellClip(isCellClip());
        p.setDomainClip(isDomainClip());
    }

    protected List makeTicks(Scale scale, AxisModel axisModel, TickModel.TickType tickType) {
        // An axis without ticks of the requested type yields an empty list.
        if (!axisModel.hasTicks(tickType)) {
            return Collections.EMPTY_LIST;
        }
        Double delta = axisModel.getDelta();
        double base = axisModel.getBase();
        DurationUnitType deltaUnit = axisModel.getDeltaUnit();
        if (tickType == TickModel.MAJOR) {
            return scale.getMajorTicks(delta, base, deltaUnit, axisModel.getTickFormat());
        }
        else if (axisModel.getMinorTicDivisions() == null) {
            List majorTicks = scale.getMajorTicks(delta, base, deltaUnit, axisModel.getTickFormat());
            int number = scale.getPreferredMinorTickCount(majorTicks);
            return scale.getMinorTicks(delta, base, deltaUnit, number);
        }
        else {
            return scale.getMinorTicks(delta, base, deltaUnit, axisModel.getMinorTicDivisions());
        }
    }
}
