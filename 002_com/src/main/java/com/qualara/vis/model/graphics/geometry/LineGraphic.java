/*
 * Draws an element as lines, producing primitives for each facet cell from its geometry table.
 * createPrimitive picks one of three routes: a surface table becomes a single Polygon3DPrimitive,
 * a multi-point table becomes one path per sub-array, and any other table becomes a single
 * PathPrimitive. Each primitive gets the facet-style-adjusted style and the cell's transforms. The
 * closed and preserveStraightLines flags are fixed at construction and passed into every
 * PathPrimitive.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.elementTable.MultiPointPositionsGeometryTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.PathPrimitive;
import com.qualara.vis.view.primitives.Polygon3DPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.SizeRenderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class LineGraphic extends ElementGraphic {
  /**
   * Both flags go unchanged to each PathPrimitive and play no part in the 3D surface route.
   */
  private boolean closed;
  private boolean preserveStraightLines;

  public LineGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name, boolean closed, boolean preserveStraightLines) {
    super(varset, coordinateSystem, name);
    this.closed = closed;
    this.preserveStraightLines = preserveStraightLines;
  }

  public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
    // A 3D line is shown with a filled square glyph; in 2D the line glyph reflects the smoothing
    // method and the discontinuity setting.
    if(is3D())
      return new Shape[]{null, SymbolMaker.make("square", 4, 0, 1f)};
    else
      return new Shape[]{LineGlyphMaker.getGlyph(getAesthetics(), getRespectDiscontinuity()), null};
  }


  public boolean isFillable() {
    // Once the inherited primitives list has entries, the first primitive decides; before that,
    // any non-splitting size renderer makes the line fillable.
    if(primitives != null && primitives.size() > 0) {
      Primitive primitive = primitives.get(0);
      return primitive.isFillable();
    }
    else {
      Renderer[] renderers = getAesthetics().makeRenderers();
      for(int i = 0; i < renderers.length; i++) {
        if(!renderers[i].isSplitting() && renderers[i] instanceof SizeRenderer)
          return true;
      }
    }
    return false;
  }

  public boolean isLine() {
    return true;
  }

  protected GeometryType getType() {
    return GeometryType.AS_LINES;
  }

  protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationInternalException {
    // The surface check comes first because make3DPrimitives also reads the positions as a
    // multi-point array.
    if(table.isSurface()) {
      return make3DPrimitives(cell, renderers, table);
    }
    else if(table.getPositions() instanceof CasedMultiPointArray) {
      return makeMultiPoint2DPrimitives(cell, renderers, table);
    }
    else {
      return make2DPrimitives(renderers, table, cell);
    }
  }


  /**
   * Each sub-array i is viewed through a MultiPointPositionsGeometryTable and drawn with
   * make2DPrimitives; results are concatenated in order, and a sub-table with no cases adds
   * nothing.
   */
  private List<? extends Primitive> makeMultiPoint2DPrimitives(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationInternalException {
    CasedPointArray positions = table.getPositions();
    List<Primitive> result = new LinkedList<Primitive>();
    CasedMultiPointArray line = (CasedMultiPointArray) positions;
    PointArray[] multiPoints = line.getMultiPoints();
      for(int i = 0; i < multiPoints.length; i++) {
        MultiPointPositionsGeometryTable geometryTable = new MultiPointPositionsGeometryTable(table, i);
        result.addAll(make2DPrimitives(renderers, geometryTable, cell));
      }
    return result;
  }


  private List<PathPrimitive> make2DPrimitives(Renderer[] renderers, GeometryTable table, Cell cell) throws VisualizationInternalException {
    Identifier identifier = getIdentifier();
    Rectangle2D bounds = cell.getBounds(true);

    // An empty table yields no primitive, before any style or width lookup is done.
    if(table.getCases().getItemCount() == 0)
      return Collections.emptyList();

    BreakRepresentationType breakRepresentation = getBreakRepresentation();
    boolean respectDiscontinuity = getRespectDiscontinuity();
    Style style = modifyForFacetStyles(getStyle(), cell);
    // Interval widths from the position scales and mesh are handed to the path, as IntervalGraphic
    // does for bars.
    float[] fullIntervalSize = IntervalGraphic.getFullIntervalWidth(getPositionScales(cell), table.getMesh());
    PathPrimitive p = new PathPrimitive(identifier, table, renderers, bounds, breakRepresentation, respectDiscontinuity, false, closed, preserveStraightLines, fullIntervalSize);

    p.setStyle(style);
    setTransformsAndClipFlags(p, cell);
    return Collections.singletonList(p);
  }

  /**
   * All sub-arrays go into one polygon primitive rather than one primitive per sub-array.
   */
  private List<Polygon3DPrimitive> make3DPrimitives(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationInternalException {
    Rectangle2D bounds = cell.getBounds(true);
    CasedMultiPointArray data = (CasedMultiPointArray)table.getPositions();
    Cases cases = table.getCases();
    PointArray[] arrays = data.getMultiPoints();
    Polygon3DPrimitive p = new Polygon3DPrimitive(getIdentifier(), cases, arrays, renderers, table, bounds);
    Style style = modifyForFacetStyles(getStyle(), cell);
    p.setStyle(style);
    setTransformsAndClipFlags(p, cell);
    return Collections.singletonList(p);
  }
}
