/*
 * Turns each cell's geometry table into a filled area primitive. Surface tables become a single
 * Polygon3DPrimitive and all others a single AreaPrimitive. In both cases the primitive gets the
 * graphic style adjusted for the cell's facet styles, and the cell's transforms and clip flags.
 * The constructor's closed and preserveStraightLines options are passed only to the 2D primitive.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.AreaPrimitive;
import com.qualara.vis.view.primitives.Polygon3DPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public final class AreaGraphic extends ElementGraphic {
    /** Gray */
    private static final Style defaultstyle = new Style("color", "gray");
    private boolean closed;
    private boolean preserveStraightLines;

    public AreaGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name,
                       boolean closed, boolean preserveStraightLines) {
        super(varset, coordinateSystem, name);
        this.closed = closed;
        this.preserveStraightLines = preserveStraightLines;
        setStyle(defaultstyle);
    }

    protected GeometryType getType() {
        return GeometryType.AS_AREAS;
    }

    public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
        // Both style arguments are ignored. The glyph array always holds a null first entry and a
        // square symbol second.
        return new Shape[] {null, SymbolMaker.make("square", 4, 0, 1)};
    }

    protected List<? extends Primitive> createPrimitive(Cell cell,
            Renderer[] renderers, GeometryTable table) throws VisualizationException {
        // Only the table's surface flag decides between the 3D and 2D paths.
        if (table.isSurface()) {
            return make3DPrimitives(cell, renderers, table);
        }
        else return make2DPrimitives(cell, renderers, table);
    }

    private List<? extends Primitive> make2DPrimitives(Cell cell, Renderer[] renderers, GeometryTable table)
        throws VisualizationInternalException {
        Identifier identifier = getIdentifier();
        boolean allowNegativeIntervals = modifier.allowNegativeIntervals();
        Rectangle2D bounds = cell.getBounds(true);
        Scale[] scales = getScaleSystemManager().getScales(cell);
        // Full interval widths are computed from the cell's scales and the table mesh and passed
        // through to the area primitive.
        float[] fullIntervalSize = IntervalGraphic.getFullIntervalWidth(scales, table.getMesh());
        // Uses the cell's inner bounds and this graphic's break representation and discontinuity
        // settings.
        AreaPrimitive p = new AreaPrimitive(identifier, renderers, allowNegativeIntervals, table,
           bounds, getBreakRepresentation(), getRespectDiscontinuity(), closed, preserveStraightLines, fullIntervalSize);
        p.setStyle(modifyForFacetStyles(getStyle(), cell));
        setTransformsAndClipFlags(p, cell);
        return Collections.singletonList(p);
    }

    private List<Polygon3DPrimitive> make3DPrimitives(Cell cell, Renderer[] renderers, GeometryTable table)
        throws VisualizationInternalException {
        Rectangle2D bounds = cell.getBounds(true);
        // The cast requires a surface table to hold its positions as a CasedMultiPointArray; any
        // other type throws ClassCastException.
        CasedMultiPointArray data = (CasedMultiPointArray) table.getPositions();
        Cases cases = table.getCases();
        PointArray[] arrays = data.getMultiPoints();
        // Each multi-point array together with the cases forms the polygon data.
        Polygon3DPrimitive p = new Polygon3DPrimitive(getIdentifier(), cases, arrays,
            renderers, table, bounds);
        Style style = modifyForFacetStyles(getStyle(), cell);
        p.setStyle(style);
        setTransformsAndClipFlags(p, cell);
        return Collections.singletonList(p);
    }
}
