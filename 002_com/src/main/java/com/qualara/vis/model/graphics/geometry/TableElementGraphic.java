/*
 * Draws an element as one table-cell primitive spanning all facet cells, instead of building
 * primitives cell by cell. createPrimitives assigns renderer scales and makes the renderers. It
 * then wraps the whole element table in a single TableCellPrimitive tied to the root cell, the
 * action list and the graphic's bounds. The per-cell createPrimitive hook is therefore bypassed
 * and throws if reached. Label collision handling is switched off at construction.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.elementTable.SimpleAllCellsTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.TableCellPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class TableElementGraphic extends ElementGraphic {
    public TableElementGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name) {
        super(varset, coordinateSystem, name);
        setLabelCollisionHandling(LabelCollisionHandlingType.NONE, true);
    }

    protected GeometryType getType() {
        return GeometryType.AS_INTERVALS;
    }

    protected List< ? extends Primitive> createPrimitive(Cell cell,
           Renderer[] renderers, GeometryTable geometryTable) throws VisualizationException {
        // Every primitive comes from the createPrimitives override below, so reaching this hook is
        // treated as an illegal state.
        throw new IllegalStateException("Should never call this");
   }

    protected List createPrimitives() throws VisualizationException {
        // Renderer scales are assigned from the varset before makeRenderers runs, keeping that
        // order.
        getAesthetics().assignRendererScales(getVarset());

        Renderer[] renderers = getAesthetics().makeRenderers();
        TableCellPrimitive table = new TableCellPrimitive(this.getIdentifier(), getRootCell(), new SimpleAllCellsTable(elementTable), renderers, actionList, getBounds());
        table.setStyle(getStyle());
        // The result always holds exactly one primitive, however many facet cells exist.
        return Collections.singletonList(table);
    }

    public void startProcessing(GraphicsProcessor processor, Rectangle2D extent) {
        super.startProcessing(processor, extent);
    }

    public boolean isFillable() {
        // The glyph name falls back to square when the style names none. The ibeam and line glyphs
        // report not fillable; any other name, including the default square, reports fillable.
        String type = getStyle().getGlyph("square");
        return !type.equals("ibeam") && !type.equals("line");
    }

    public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
        // The first glyph is left null and the second is a square symbol, the same pair
        // SchemaGraphic returns.
        return new Shape[] { null, SymbolMaker.make("square", 4, 0, 1) };
    }
}
