/*
 * Builds the drawable outline of an area marker. makeBasicShape turns the points into boundary
 * polygons with AreaMaker and clips them with AreaClipper when domain clipping is on. In 3D with a
 * positive depth, it also refills shapes3D with caps and extruded sides for each boundary. Every
 * boundary is then transformed, passed to ensureNotHuge and appended to one GeneralPath as a
 * closed subpath.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.ExtrudedShape3D;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

/**
 * A primitive representing an area marker.
 */
public class AreaPrimitive extends PathPrimitive {
	/**
	 * When false, AreaMaker drops stretches where the upper value falls below the lower one,
	 * cutting them at the crossing points.
	 */
	final private boolean allowNegativeIntervals;

	public AreaPrimitive(Identifier identifier, Renderer[] renderers, boolean allowNegativeIntervals, GeometryTable table,
			Rectangle2D bounds, BreakRepresentationType breakType, boolean respectDiscontinuities,
			boolean closed, boolean preserveStraightLines, float[] fullIntervalSize)
			throws VisualizationInternalException {
		super(identifier, table, renderers, bounds, breakType, respectDiscontinuities, false,
				closed, preserveStraightLines, fullIntervalSize);
		this.allowNegativeIntervals = allowNegativeIntervals;
	}

	@Override
	public boolean isFillable() {
		// Areas report themselves fillable whatever the constructor flags are.
		return true;
	}

	@Override
	protected GeneralPath makeBasicShape(PointArray points, RendererContext context) {
		// A fresh AreaMaker is built on each call from the current breakType and
		// respectDiscontinuities.
		AreaMaker areaMaker = new AreaMaker(allowNegativeIntervals, breakType, respectDiscontinuities);
		Boundary boundaries = areaMaker.makeBoundaries(points);
		if (isDomainClip()) {
			AreaClipper areaClipper = new AreaClipper();
			boundaries = areaClipper.clip(boundaries);
		}
		// shapes3D is replaced on every 3D call, so shapes from an earlier call are discarded;
		// with zero depth it is left untouched.
		if (is3D() && context.getDepth() > 0) {
			float depth = context.getDepth();
			shapes3D = new LinkedList<Shape3D>();
			for (PointArray boundary : boundaries) {
				// The plane test looks at the input points, not at the boundary. z comes from the
				// boundary's first point, so with z=1 and depth 0.4 the caps sit at 0.8 and 1.2.
				if (constantValueOnDimension(points, 2)) {
					// area in the xy plane: caps at constant z around an extruded body
					float z = boundary.get(2, 0);
					shapes3D.add(Shape3D.makeShapeAtConstantValue(boundary, z - depth / 2, transform, closed, true,
							2));
					shapes3D.addAll(ExtrudedShape3D.makeExtrudedShapes(boundary, transform, depth, true, false));
					shapes3D.add(Shape3D.makeShapeAtConstantValue(boundary, z + depth / 2, transform, closed, true,
							2));
				} else if (constantValueOnDimension(points, 0)) {
					// The width comes from the input points, and the cap at x + width/2 is added
					// before the extruded body and the cap at x - width/2.
					float width = getWidth(points);
					// area in the yz plane: caps at constant x around a body extruded in width
					float x = boundary.get(0, 0);
					shapes3D.add(Shape3D.makeShapeAtConstantValue(boundary, x + width / 2, transform, closed, true,
							0));
					shapes3D.addAll(ExtrudedShape3D.makeExtrudedShapesInWidth(boundary, transform, width, true, closed));
					shapes3D.add(Shape3D.makeShapeAtConstantValue(boundary, x - width / 2, transform, closed, true,
							0));
				} else {
					// area in an oblique plane: extruded only
					shapes3D.addAll(ExtrudedShape3D.makeExtrudedShapes(boundary, transform, 0, true, closed));
				}
			}
		}
		// The 2D path is built in every case, so it is returned even when 3D shapes were made.
		GeneralPath path = new GeneralPath();
		for (PointArray boundary1 : boundaries) {
			PointArray boundary = boundary1;
			boundary = transform.transform(boundary, !preserveStraightLines, closed);
			// The size check runs after the transform, so it sees output coordinates.
			ensureNotHuge(boundary);
			// Each boundary starts its own subpath at its first point, and closePath then joins
			// its last point back to that start.
			path.moveTo(boundary.get(0, 0), boundary.get(1, 0));
			for (int j = 1; j < boundary.length(); j++) {
				path.lineTo(boundary.get(0, j), boundary.get(1, j));
			}
			path.closePath();
		}
		return path;
	}
}
