/*
 * Draws an element as intervals, such as bars, producing at most one IntervalPrimitive per facet
 * cell from its geometry table. createPrimitive reads the cell's position scales, takes the bar
 * width from getFullIntervalWidth, then applies facet-style overrides and transforms to the
 * primitive. The static width helper is also used by LineGraphic to size its paths. getGlyphs and
 * isFillable both read the style's glyph name, with "square" as the default, to choose between a
 * stroked and a filled glyph.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.view.primitives.IntervalPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.util.Collections;
import java.util.List;

public class IntervalGraphic extends ElementGraphic {

  private final boolean centerDepthsIn3D;

  public IntervalGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name, boolean centerDepthsIn3D) {
    super(varset, coordinateSystem, name);
    this.centerDepthsIn3D = centerDepthsIn3D;
  }

  protected GeometryType getType() {
    return GeometryType.AS_INTERVALS;
  }
  
  protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationException {

    Scale[] scales =  getPositionScales(cell);

    CasedPointArray intervals = table.getPositions();

    // A table with no positions yields no primitive, so no width or style work is done for an
    // empty cell.
    if(intervals.getItemCount() == 0)
      return Collections.emptyList();

    float[] fullIntervalSize = getFullIntervalWidth(scales, table.getMesh());

    IntervalPrimitive p = new IntervalPrimitive(getIdentifier(), fullIntervalSize, isYdirectionHorizontal(scales), renderers, centerDepthsIn3D, table, cell.getBounds(true));
    p.setStyle(modifyForFacetStyles(getStyle(), cell));
    setTransformsAndClipFlags(p, cell);

    return Collections.singletonList(p);
  }

  /**
   * Returns the full widths of each bar given the specified Scales.
   * @param scales The position scales
   * @param mesh The mesh, can be null in which case non-mesh looking defaults are returned
   * @return the full width of each bar
   */
  public static float[] getFullIntervalWidth(Scale[] scales, Mesh mesh) {

    // Both widths start at 1, which is what callers get wherever no scale or mesh value replaces
    // them; the second slot is only set when there are three or more scales.
    float[] result = new float[]{1, 1};
    int yDimension = ScaleSystem.getYDimension(scales);

    if(mesh == null) {
      if(scales.length == 0) {
        // nothing
      }
      else if(scales.length == 1) {
        if(yDimension == 0) {
           // nothing
        }
        else
          result[0] = scales[0].getFullIntervalWidth();
      }
      else if(scales.length == 2) {
          // With two scales the width comes from whichever one is not Y, so yDimension 0 reads
          // scales[1] and yDimension 1 reads scales[0].
          result[0] = scales[1-yDimension].getFullIntervalWidth();
      }
      else {
        // Three or more scales: the two widths come from the two lowest-indexed scales other than
        // the Y one.
        if(yDimension == 0)
          result = new float[] {scales[1].getFullIntervalWidth(), scales[2].getFullIntervalWidth()};
        else if(yDimension == 1)
          result = new float[] {scales[0].getFullIntervalWidth(), scales[2].getFullIntervalWidth()};
        else
          result = new float[] {scales[0].getFullIntervalWidth(), scales[1].getFullIntervalWidth()};
      }
    }
    else {
      if(scales.length == 1) {
        // With a mesh the width is one mesh step in canonical units; for example, if the scale
        // maps 0 to 0.1 and a spacing of 2 to 0.3, the width is 0.2.
        result[0] = scales[0].toCanonicalCoordinates(mesh.getSpacing()[0]) - scales[0].toCanonicalCoordinates(0);
      }
      else if(scales.length == 2) {
        if(yDimension == 0)
          result[0] = scales[1].toCanonicalCoordinates(mesh.getSpacing()[1]) - scales[1].toCanonicalCoordinates(0);
        else
          result[0] = scales[0].toCanonicalCoordinates(mesh.getSpacing()[0]) - scales[0].toCanonicalCoordinates(0);
      }
      else {
        // The first width uses the first non-Y scale and the second uses scale 2; a NaN spacing on
        // either falls back to that scale's own interval width.
        int dim1 = yDimension == 0 ? 1 : 0;
        int dim2 = 2;
        double mesh1 = mesh.getSpacing()[dim1];
        if(Double.isNaN(mesh1))
          result[0] = scales[dim1].getFullIntervalWidth();
        else
          result[0] = scales[dim1].toCanonicalCoordinates(mesh1) - scales[dim1].toCanonicalCoordinates(0);

        double mesh2 = mesh.getSpacing()[dim2];
        if(Double.isNaN(mesh2))
          result[1] = scales[dim2].getFullIntervalWidth();
        else
          result[1] = scales[dim2].toCanonicalCoordinates(mesh2) - scales[dim2].toCanonicalCoordinates(0);
      }
    }

    return result;
  }

  public boolean isFillable() {
    String type = getStyle().getGlyph("square");

    // Only the ibeam and line glyphs are stroke-only; every other name, including the default
    // square, can be filled.
    return !type.equals("ibeam") && !type.equals("line");
  }

  public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
    String type = lineStyle.getGlyph("square");
    // The returned pair is line glyph then fill glyph, with null in the unused slot; the ibeam is
    // drawn at 0.75 where the line uses 1.
    if(type.equals("ibeam"))
      return new Shape[]{SymbolMaker.make(type, 4, 0, 0.75f), null};
    else if(type.equals("line"))
      return new Shape[]{SymbolMaker.make(type, 4, 0, 1f), null};
    else
      return new Shape[]{null, SymbolMaker.make("square", 4, 0, 1f)};

  }
}
