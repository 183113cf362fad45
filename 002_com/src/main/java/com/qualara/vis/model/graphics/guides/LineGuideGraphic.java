/*
 * Computes the visible segment of a reference line within each cell, in canonical scale
 * coordinates, and wraps it in a path primitive with an optional constant label. compute converts
 * the string end values through the position scales and clips the line to the scale ranges. A
 * constant x or y spans the whole other axis, and a sloped line is cut where it crosses the edges
 * of the range box. When built with affectsRange, the graphic registers with the scale system
 * manager, and addScalesTo widens each cell's x or y range to include the line's raw values.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.Identifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.scales.ScaleSystemModifier;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.primitives.PathPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.renderers.LabelingRenderer;
import com.qualara.vis.view.renderers.Renderer;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LineGuideGraphic extends GuideGraphic implements ScaleSystemModifier {
	private final String x1, x2;
	private final String y1, y2;
	private final String z;

	public LineGuideGraphic(Guide guide, ScaleSystemManager coordinateSystem, Cell cell, String x1, String y1, String x2, String y2, String z, boolean affectsRange) {
		super(guide, coordinateSystem, cell);
		setLabelCollisionHandling(LabelCollisionHandlingType.FAST, true);
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.z = z;
		if (affectsRange)
			coordinateSystem.addGraphic(this);
	}

	protected Primitive createPrimitive(Cell cell) throws VisualizationInternalException {
		Scale[] scales = getPositionScales(cell);
		PointArray points = compute(scales);
		Renderer[] renderers;
		Cases.makeNull();
		GeometryTable geometryTable = new GuideGeometryTable(points, scales);
		// An unlabeled line gets no renderers; a labeled one gets a single constant-label
		// renderer.
		if (label == null)
			renderers = new Renderer[] {};
		else
			renderers = new Renderer[] { LabelingRenderer.getConstantLabel(label, 0, getLabelStyle(), false, null) };
		Identifier identifier = getIdentifier();
		Rectangle2D bounds = cell.getBounds(true);
		return new PathPrimitive(identifier, geometryTable, renderers, bounds, null, false, false, false, false, null);
	}

	PointArray compute(Scale[] scales) {
		int xScaleIndex = 0;
		// With more scales than the position has output dimensions, x comes from index
		// outputDimensions; for example, three scales and two dimensions put x at index 2.
		// Otherwise x is at index 0.
		if (scales.length > getAesthetics().getPosition().getOutputDimensions())
			xScaleIndex = getAesthetics().getPosition().getOutputDimensions();
		Scale xscale = scales[xScaleIndex];
		float xmin = xscale.getTransformedCanonicalValue(xscale.getRange().getMin());
		float xmax = xscale.getTransformedCanonicalValue(xscale.getRange().getMax());
		Scale yscale = null;
		// Without a y scale the line spans canonical 0 to 1 vertically.
		float ymin = 0, ymax = 1;
		if (scales.length > 1) {
			yscale = scales[1];
			// An inverted y scale swaps which range end feeds ymin and ymax.
			if (yscale.getUserInvert()) {
				ymax = yscale.getTransformedCanonicalValue(yscale.getRange().getMin());
				ymin = yscale.getTransformedCanonicalValue(yscale.getRange().getMax());
			} else {
				ymin = yscale.getTransformedCanonicalValue(yscale.getRange().getMin());
				ymax = yscale.getTransformedCanonicalValue(yscale.getRange().getMax());
			}
		}
		float x1, x2, y1, y2;
		// With no end values at all, the line is drawn at x = 0.5 from y = 0 to y = 1.
		if (this.x1 == null && this.x2 == null && this.y1 == null && this.y2 == null) {
			x1 = x2 = .5f;
			y1 = 0;
			y2 = 1;
		} else {
			// A missing end defaults to canonical 0 or 1, the edges of the axis. A value the scale
			// cannot convert becomes NaN.
			x1 = this.x1 == null ? 0 : xscale.getTransformedCanonicalValue(this.x1, Float.NaN);
			x2 = this.x2 == null ? 1 : xscale.getTransformedCanonicalValue(this.x2, Float.NaN);
			if (yscale == null) {
				y1 = 0;
				y2 = 1;
			} else {
				y1 = this.y1 == null ? 0 : yscale.getTransformedCanonicalValue(this.y1, Float.NaN);
				y2 = this.y2 == null ? 1 : yscale.getTransformedCanonicalValue(this.y2, Float.NaN);
			}
		}
		float[][] baseData = null;
		// Constant x: the segment runs from ymin to ymax only if x1 lies inside the x range. The
		// bounds are ordered both ways because the transformed range may be reversed. Otherwise
		// baseData stays null.
		if (x1 == x2) {
			float max = Math.max(xmax, xmin), min = Math.min(xmax, xmin);
			if (x1 <= max && x1 >= min)
				baseData = new float[][] { { x1, x1 }, { ymin, ymax } };
		} else if (y1 == y2) {
			float max = Math.max(ymax, ymin), min = Math.min(ymax, ymin);
			if (y1 <= max && y1 >= min)
				baseData = new float[][] { { xmin, xmax }, { y1, y1 } };
		} else {
			// Sloped line: collect its crossings with the four edges of the range box. The set
			// counts a corner reached from two edges only once. Example: box 0..1 on both axes and
			// ends (0, 0.2) and (1, 0.8) give m = 0.6 and b = 0.2. That yields (0, 0.2) and (1,
			// 0.8); the ymin and ymax crossings, x = -0.33 and x = 1.33, fall outside.
			Set set = new HashSet();
			double m = (y2 - y1) / (x2 - x1), b = y2 - m * x2;
			double y = m * xmin + b;
			if (y <= ymax && y >= ymin)
				set.add(new Point2D.Double(xmin, y));
			y = m * xmax + b;
			if (y <= ymax && y >= ymin)
				set.add(new Point2D.Double(xmax, y));
			double x = (ymin - b) / m;
			if (x <= xmax && x >= xmin)
				set.add(new Point2D.Double(x, ymin));
			x = (ymax - b) / m;
			if (x <= xmax && x >= xmin)
				set.add(new Point2D.Double(x, ymax));
			// Keeps the first point and whichever other point lies farthest from it, so the
			// segment spans the box. Fewer than two crossings leave baseData null.
			if (set.size() > 1) {
				Iterator it = set.iterator();
				Point2D p1 = (Point2D) it.next(), p2 = (Point2D) it.next();
				while (it.hasNext()) {
					Point2D p3 = (Point2D) it.next();
					if (p1.distance(p3) > p1.distance(p2))
						p2 = p3;
				}
				baseData = new float[][] { { (float) p1.getX(), (float) p2.getX() }, { (float) p1.getY(), (float) p2.getY() } };
			}
		}
		// A line that misses the visible range yields an empty point array.
		if (baseData == null)
			return new PointArray(0, 0);
		if (is3D()) {
			// In 3D, both ends share one z value: the converted z parameter, or 0.5 if it is
			// missing, plus 0.001.
			float zValue = scales[2].getTransformedCanonicalValue(z, 0.5f) + 0.001f;
			return new PointArray(new float[][] { baseData[0], baseData[1], { zValue, zValue } });
		}
		// With more than two scales and ends whose x values differ by more than 1e-6, each extra
		// dimension runs from its range minimum at the first end to its maximum at the second.
		if (scales.length > 2 && Math.abs(baseData[0][0] - baseData[0][1]) > 1.0E-6) {
			PointArray p = new PointArray(scales.length, 2);
			p.set(0, 0, baseData[0][0]);
			p.set(0, 1, baseData[0][1]);
			p.set(1, 0, baseData[1][0]);
			p.set(1, 1, baseData[1][1]);
			for (int i = 2; i < scales.length; i++) {
				Scale scale = scales[i];
				p.set(i, 0, scale.getTransformedCanonicalValue(scale.getRange().getMin()));
				p.set(i, 1, scale.getTransformedCanonicalValue(scale.getRange().getMax()));
			}
			return p;
		}
		return new PointArray(baseData);
	}

	/**
	 * Stores the label text and its identifier; createPrimitive uses the label to decide on a
	 * label renderer.
	 */
	public void setLabel(AString label, Identifier labelIdentifier) {
		this.label = label;
		this.labelIdentifier = labelIdentifier;
	}

	public void addScalesTo() throws VisualizationException {
		Iterator it = root.getRecursiveCellIterator(true);
		while (it.hasNext()) {
			Cell cell = (Cell) it.next();
			Scale[] scales = getPositionScales(cell);

			PositionAesthetic position = getAesthetics().getPosition();
			// The equals here compares the text of the two end values, so it matches whenever both
			// ends hold the same "x" or "y" value.
			if (x1 != null && x1.equals(x2)) {
				// Non-numeric text makes parseDouble throw NumberFormatException. A numeric value
				// gives a zero-width range, for example "3" gives Range(3, 3), which stretches the
				// x range to include 3.
				double value = Double.parseDouble(x1);
				Range range = new Range(value, value);
				getScaleSystemManager().get(cell).expandXRange(range, position.getSharing()[0]);
			} else if (y1 != null && y1.equals(y2)) {
				// Reached when the x ends differ and both y ends hold the same text, which widens
				// the y range instead.
				double value = Double.parseDouble(y1);
				Range range = new Range(value, value);
				getScaleSystemManager().get(cell).expandYRange(range, position.getSharing()[1]);
			} else
				expandRangeForDiagonal(scales, position, cell);
		}
	}

	private void expandRangeForDiagonal(Scale[] scales, PositionAesthetic position, Cell cell) throws VisualizationException {
		// Unlike compute, this picks the last scale as x when there are more scales than output
		// dimensions.
		int xScaleIndex = 0;
		if (scales.length > getAesthetics().getPosition().getOutputDimensions())
			xScaleIndex = scales.length-1;
		if (scales.length==xScaleIndex-1)
			return;
		Scale xscale = scales[xScaleIndex];
		double xmin = xscale.getRange().getMin();
		double xmax = xscale.getRange().getMax();
		// A missing end value leaves the range as it is; present values must be numeric, or
		// parsing throws.
		if (this.x1 == null || this.x2 == null || this.y1 == null || this.y2 == null)
			return;
		float y1 = Float.parseFloat(this.y1);
		float y2 = Float.parseFloat(this.y2);
		float x1 = Float.parseFloat(this.x1);
		float x2 = Float.parseFloat(this.x2);
		// The slope and intercept use the raw user values, not canonical ones, and are evaluated
		// at the ends of the current x range. Example: ends (0, 0) and (2, 4) with x range 0..10
		// give m = 2, b = 0, so the y range widens to cover 0..20.
		double m = (y2 - y1) / (x2 - x1);
		double b = y2 - m * x2;
		double ymin = m * xmin + b;
		double ymax = m * xmax + b;
		double yDiagonalMin = Math.min(ymax, ymin);
		double yDiagonalMax = Math.max(ymax, ymin);
		Range range = new Range(yDiagonalMin, yDiagonalMax);
		getScaleSystemManager().get(cell).expandYRange(range, position.getSharing()[1]);
	}

	public void addAreasTo() throws VisualizationException {
	}

	public boolean[] getCoordinateDimensionNested() throws VisualizationException {
		return null;
	}

	public boolean needsAreas() {
		return false;
	}
}
