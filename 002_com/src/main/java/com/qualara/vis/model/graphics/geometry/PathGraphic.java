/*
 * Builds the path element's primitives: one PathPrimitive per multi-point series in a cell's
 * position table, each seeing its own series through a MultiPointPositionsGeometryTable view. All
 * paths in a cell share one interval width derived from the cell's scales and mesh. They also
 * share the closed and preserveStraightLines flags fixed at construction. Whether the path is
 * fillable picks its legend glyph; once primitives exist they answer that, and before that the
 * renderers do.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.elementTable.MultiPointPositionsGeometryTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.primitives.PathPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.SizeRenderer;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;

public final class PathGraphic extends ElementGraphic {
	private boolean closed;
	private boolean preserveStraightLines;

	public PathGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name, boolean closed, boolean preserveStraightLines) {
		super(varset, coordinateSystem, name);
		this.closed = closed;
		this.preserveStraightLines = preserveStraightLines;
	}

	protected GeometryType getType() {
		return GeometryType.AS_PATHS;
	}

	/**
	 * Once primitives exist the first one answers for all of them; the cast holds because
	 * createPrimitive only adds PathPrimitives. Before that, any non-splitting SizeRenderer makes
	 * the path fillable.
	 */
	public boolean isFillable() {
		if (primitives != null && primitives.size() > 0) {
			PathPrimitive primitive = (PathPrimitive) primitives.get(0);
			return primitive.isFillable();
		}

		Renderer[] renderers = getAesthetics().makeRenderers();
		for (int i = 0; i < renderers.length; i++)
			if (!renderers[i].isSplitting() && renderers[i] instanceof SizeRenderer)
				return true;

		return false;
	}

	protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationException {
		List<PathPrimitive> result = new LinkedList<PathPrimitive>();
		CasedMultiPointArray line = (CasedMultiPointArray) table.getPositions();
		PointArray[] multiPoints = line.getMultiPoints();
		Scale[] scales = getScaleSystemManager().getScales(cell);
		// Computed once per cell and passed to every path in that cell.
		float[] fullIntervalSize = IntervalGraphic.getFullIntervalWidth(scales, table.getMesh());

		for (int i = 0; i < multiPoints.length; i++) {
			Identifier identifier = getIdentifier();
			// Wraps series i of the cell's table so each primitive sees only its own points.
			MultiPointPositionsGeometryTable mul = new MultiPointPositionsGeometryTable(table, i);
			Rectangle2D cellBounds = cell.getBounds(true);
			BreakRepresentationType breakRepresentation = getBreakRepresentation();
			boolean discontinuities = getRespectDiscontinuity();
			PathPrimitive p = new PathPrimitive(identifier, mul, renderers, cellBounds, breakRepresentation, discontinuities, true, closed, preserveStraightLines, fullIntervalSize);
			p.setStyle(modifyForFacetStyles(getStyle(), cell));
			setTransformsAndClipFlags(p, cell);
			result.add(p);
		}

		return result;
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		// A fillable path gets a bar 2 wide and 0.6 tall centred on the origin in the fill slot;
		// otherwise a unit-wide line goes in the line slot.
		if (isFillable())
			return new Shape[] { null, new Rectangle2D.Double(-1, -.3, 2, .6) };
		else
			return new Shape[] { new Line2D.Double(-.5, 0, +.5, 0), null };
	}

	public boolean isLine() {
		return true;
	}

}
