package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.Shape3D;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.renderers.DepthChanger;
import com.qualara.vis.view.renderers.LabelRendererContext;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.transform.Transform;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Map;

/**
 * An element primitive to represent interval geometry. That is, a line or bar
 * (or a biaxial line/bar). Because most of the processing of a line is the
 * same as for a bar, we process them both as a 'floating bar' geometry. Then
 * for drawing, the bar is either drawn flat or, in 3-D when needed, extruded.
 */
public class IntervalPrimitive extends ElementPrimitive {

	/** whether depths are centered in 3-D */
	private final boolean centerDepthsIn3D;
	/** the 100% value for the bar width/depth (taken into account the number of side-by-side bars) */
	private final float[] fullIntervalSize;
	/** whether the bar axis is horizontal or not */
	private final boolean areBarsHorizontal;
	/**
	 * Holds two points per item: point 2*i is one end of interval i and 2*i+1 the other, so there
	 * are intervals.length() / 2 items.
	 */
	private PointArray intervals;
	private LabelLocation autoLocation = new LabelLocation(1, 1, 700, null, false);
	/**
	 * In 3D, we don't know the shape/position of the bar at draw time.
	 * We do know where the polygon is that represents the 2D base of the
	 * bar.  We must determine the shape of the bar to find the top,
	 * which is where the label goes.  In order to avoid doing this work
	 * multiple times, we store it here.
	 */
	private Rectangle2D[] untransformedBarRectangle;
	/**
	 * Smaller of the cell transform's x and y extents for a unit cell; stays 0 until prepare has
	 * run.
	 */
	private float cell100percentSize;
	/**
	 * Null until prepare and again after unprepare; drawing and label methods dereference it
	 * without a null check.
	 */
	private IntervalStrategy intervalStrategy;

	/**
	 * Transform the boundary points with the given offset transform.
	 * Returns null if there are no boundary points.
	 */
	static PointArray makeInterval(PointArray boundaryPoints, Transform offsetTransform) {
		if (boundaryPoints == null) {
			return null;
		}
		// transform them so that anything after here need not worry about
		// coordmatrix and can just work with eventual screen coordinates
		return offsetTransform.transform(boundaryPoints, false,
				false);
	}

	/**
	 * Construct an interval primitive from the positions of the geometry table.
	 */
	public IntervalPrimitive(Identifier id, float[] fullIntervalSize, boolean areBarsHorizontal,
							 Renderer[] renderers, boolean centerDepthsIn3D,
							 GeometryTable table, Rectangle2D displayDimensions) throws VisualizationException {
		super(id, renderers, table, displayDimensions);
		CasedPointArray positions = table.getPositions();
		intervals = positions.getPoints();
		this.centerDepthsIn3D = centerDepthsIn3D;
		this.fullIntervalSize = fullIntervalSize;
		this.areBarsHorizontal = areBarsHorizontal;
	}

	/**
	 * Return the full size in display coordinates of a unit of discrete space.
	 */
	public float getCellFullSize() {
		return cell100percentSize;
	}

	public PointArray getIntervals() {
		return intervals;
	}

	public boolean isCenterDepthsIn3D() {
		return centerDepthsIn3D;
	}

	/**
	 * @see ElementPrimitive#drawItem
	 */
	protected void drawItem(GraphicsProcessor g, int index,
							RendererContext context) throws VisualizationException {
		// An item the strategy reports as missing is skipped here and never drawn by this
		// call.
		if ( !intervalStrategy.itemExists(index) ) {
			return;
		}
		ItemInfo info = getItemInfo(g, context, index, null);
		if (info != null) {
			info.put(ItemInfo.PART_KEY, "main");
		}
		// if line or ibeam then swap
		Style baseStyle = context.getStyle();
		// Line and I-beam symbols swap the two colours so the visible stroke gets the colour a
		// filled bar would use for its fill.
		Map attributes = baseStyle.getOverrides();
		if (attributes != null) {
			Object symbol = attributes.get("symbol");
			if (symbol != null) {
				if (symbol.equals(SymbolType.IBEAM.toString())
						|| symbol.equals(SymbolType.LINE.toString())) {
					context.swapColors();
				}
			}
		}
		intervalStrategy.draw(g, index, context, info);
	}

	protected LabelLocation getAutoLabelLocation() {
		return getAutoLocation();
	}

	protected float getItemZ(int index, boolean forLabel) {
		return intervalStrategy.getItemZ(index);
	}

	protected Point2D getLabelAttachPoint(Shape labelBounds, LabelRendererContext context, int index) {
		Shape3D labelShape3D = intervalStrategy.getLabelShape3D(index);
		// The rectangle cache is filled by computeIntervalBoundary, so a label asked for before
		// that boundary is built finds null and gets no attach point.
		Rectangle2D untransformedBarRectangle = getUntransformedBarRectangle()[index];
		if (untransformedBarRectangle == null || labelShape3D == null) {
			return null;
		}
		Style contextStyle = context.getStyle();
		LabelLocation labelLocation = contextStyle.getLabelLocation();
		Point2D anchorPoint = labelLocation.getAnchorPoint(untransformedBarRectangle);
		PointArray p = makeBaseAttachPoint(labelShape3D, anchorPoint, index);
		p = getTransform().transform(p, false, false);
		// Row 0 is x and row 1 is y of the single transformed point.
		return new Point2D.Double(p.get(0, 0), p.get(1, 0));

	}

	protected Shape getLabelShape(int i, RendererContext context) {
		return intervalStrategy.getLabelShape(i);
	}

	protected Shape getShape(int i, RendererContext context) {
		return intervalStrategy.getShape(i);
	}

	protected float[] getShapeCenter(int index) {
		float[] result = new float[intervals.dimensionCount()];
		for (int i = 0; i < result.length; i++) {
			// Midpoint of the interval's two ends in every dimension, e.g. ends (0.2, 0) and (0.2,
			// 1) give (0.2, 0.5).
			result[i] = (intervals.get(i, 2 * index) + intervals.get(i, 2
					* index + 1)) / 2;
		}
		return result;
	}

	/**
	 * If bars are 3-D, the faces are always filled ("fillable") because even if
	 * the simple outline of the nested bar is visible front & center, we still
	 * want to see faces receding because they help understand depth. If 2-D,
	 * then fillability depends on glyph.
	 */
	public boolean isFillable() {
		return is3D() || isGlyphFillable();
	}

	/**
	 * Get it ready to draw: compute the bar width and depth and choose the
	 * drawing strategy.
	 */
	protected void prepare(RendererContext context) throws VisualizationException {
		// Preparing is skipped while a prepared strategy exists; unprepare clears it to force
		// recomputation.
		if (intervalStrategy != null && intervalStrategy.isPrepared()) {
			return;
		}
		// Unit square corners (0,0) and (1,1); after the cell transform the smaller side length
		// becomes cell100percentSize, e.g. a 100 by -100 scale gives 100.
		PointArray b = new PointArray(new float[][]{{0, 1}, {0, 1}});
		Transform cellTransform = getCellTransform();
		b = cellTransform.transform(b, false, false);
		setCell100percentSize(Math.min(Math.abs(b.get(0, 0) - b.get(0, 1)),
				Math.abs(b.get(1, 0) - b.get(1, 1))));
		setUntransformedBarRectangle(new Rectangle2D[intervals.length() / 2]);
		b = new PointArray(intervals.dimensionCount(), 2);
		for (int i = 0; i < b.dimensionCount(); i++) {
			// at center of discrete axis
			b.set(i, 0, 0.5f);
			b.set(i, 1, 0.5f);
		}
		// Horizontal bars probe a full unit along y; vertical bars probe only half a unit along x,
		// which getFullWidth doubles back to a full unit.
		if (isHorizontal()) {
			b.set(1, 0, 0.0f);
			b.set(1, 1, 1.0f);
		}
		else {
			b.set(0, 0, 0.0f);
			b.set(0, 1, 0.5f);
		}
		b = getTransform().transform(b, false, false);
		// assume for now that we have no rotation, that height/width can't
		// be negative
		boolean is3D = b.dimensionCount() == 3;
		float fullWidth = getFullWidth(b);
		// avoid too thick bars
		float intervalWidth = getStyle().getWidth(
				fullIntervalSize[0] * fullWidth * .9999f);
		// avoid too thick bars when using dynamic depth
		float depth100percent;
		if (is3D && getStyle().isDepthRelativeToWidth()) {
			float fullDepth = getFullDepth();
			// With depth tied to width, depth as a fraction of the full depth is chosen to equal
			// the bar width, so the bar comes out square in plan.
			depth100percent = intervalWidth / fullDepth;
		}
		else {
			depth100percent = fullIntervalSize[1];
		}
		float intervalDepth = getStyle().getDepth(depth100percent * .9999f);
		context.setValue100percentX(fullIntervalSize[0] * fullWidth);
		// The strategy is picked only after the width, depth and cell size above are known,
		// because needsExtrusion reads cell100percentSize.
		if (needsExtrusion(is3D, intervalDepth)) {
			intervalStrategy = new ExtrudedIntervalStrategy(this);
		}
		else {
			intervalStrategy = new FlatIntervalStrategy(this);
		}
		intervalStrategy.prepare(context, intervalWidth, intervalDepth,
				fullWidth);
		// sets the appropriate default, 2D or 3D
		setDefaultLabelLocation();
	}

	/**
	 * Release previously prepared things.
	 */
	protected void unprepare() {
		intervalStrategy = null;
	}

	/**
	 * Make a rectangle of the given size around the interval whose first point
	 * is at the given point index. Returns null for an invalid interval.
	 */
	private Rectangle2D computeIntervalBaseRectangle(int index, float size) {
		double x1 = intervals.get(0, index);
		double x2 = intervals.get(0, index + 1);
		double y1 = intervals.get(1, index);
		double y2 = intervals.get(1, index + 1);
		double intervalWidth = Math.abs(x2 - x1);
		double intervalHeight = Math.abs(y2 - y1);
		// A NaN end in either coordinate marks an invalid interval; returning null keeps it out of
		// drawing and labelling.
		if (Double.isNaN(intervalWidth) || Double.isNaN(intervalHeight)) {
			return null;
		}
		// Intervals run along one axis only, so one of the two extents is zero.
		assert intervalWidth == 0 || intervalHeight == 0; // better be one of them zero
		double x = Math.min(x1, x2);
		double y = Math.min(y1, y2);
		double width = intervalWidth;
		double height = intervalHeight;
		// The size is centred on the interval across the bar axis, e.g. x = 0.2 with size 0.1
		// gives x from 0.15 to 0.25.
		if (isHorizontal()) {
			y -= size / 2;
			height = size;
		}
		else {
			x -= size / 2;
			width = size;
		}
		Rectangle2D.Double result = new Rectangle2D.Double(x, y, width, height);
		return result;
	}

	/**
	 * @param index slice
	 * @param size  width of slice
	 */
	PointArray computeIntervalBoundary(int index, float size) {
		Rectangle2D baseRectangle = computeIntervalBaseRectangle(2 * index, size);
		// Cached so label placement can later find the bar's 2-D base without rebuilding it.
		getUntransformedBarRectangle()[index] = baseRectangle;
		String type = getStyle().getGlyph("square");
		float[][] points2D = SymbolMaker.make2DShapePoints(baseRectangle, type,
				isHorizontal());
		// beyond two dimensions, the remaining coordinates come from the
		// interval's first point
		if (intervals.dimensionCount() < 3) {
			return new PointArray(points2D);
		}
		else {
			float[][] points = new float[intervals.dimensionCount()][];
			points[0] = points2D[0];
			points[1] = points2D[1];
			for (int i = 2; i < intervals.dimensionCount(); i++) {
				points[i] = new float[points[0].length];
				Arrays.fill(points[i], intervals.get(i, 2 * index));
			}
			return new PointArray(points);
		}
	}

	private LabelLocation getAutoLocation() {
		return autoLocation;
	}

	private void setAutoLocation(LabelLocation autoLocation) {
		this.autoLocation = autoLocation;
	}

	private float getFullWidth(PointArray b) {
		float fullSize = (float) SMath.hypot(b.get(0, 1) - b.get(0, 0), b.get(1, 1)
				- b.get(1, 0));
		if (!isHorizontal()) {
			fullSize *= 2;
		}
		// A zero width would make later width ratios divide by zero, so a tiny positive value is
		// used.
		if (fullSize == 0) {
			fullSize = 1e-4f;
		}
		return fullSize;
	}

	private Rectangle2D[] getUntransformedBarRectangle() {
		return untransformedBarRectangle;
	}

	private void setUntransformedBarRectangle(Rectangle2D[] untransformedBarRectangle) {
		this.untransformedBarRectangle = untransformedBarRectangle;
	}

	boolean isGlyphFillable() {
		return SymbolMaker.getInstance(getStyle(), "square").isFillable();
	}

	private boolean isHorizontal() {
		return areBarsHorizontal;
	}

	private PointArray makeBaseAttachPoint(Shape3D sideShape3D, Point2D attachPoint2D, int index) {
		int inputCoordinates = getTransform().getMinimumInputCoordinateCount(2);
		PointArray p = new PointArray(inputCoordinates, 1);
		p.set(0, 0, (float) attachPoint2D.getX());
		p.set(1, 0, (float) attachPoint2D.getY());
		int i;
		// Coordinates past y are copied from the interval's first point while it has them; any
		// left over are filled with the shape's z in 3-D or the default z otherwise.
		for (i = 2; i < inputCoordinates && i < intervals.dimensionCount(); i++) {
			p.set(i, 0, intervals.get(i, 2 * index));
		}
		for (; i < inputCoordinates; i++) {
			p.set(i, 0, is3D() ? sideShape3D.getZ() : getDefaultZ());
		}
		return p;
	}

	private boolean needsExtrusion(boolean is3D, float depth) {
		if (!is3D) {
			return false;
		}
		else if ( depth > 1.0 / cell100percentSize ) {
			return true;
		}
		else {
			Renderer[] renderers = getRenderers();
			for ( Renderer renderer : renderers ) {
				if ( renderer instanceof DepthChanger) {
					return true;
				}
			}
		}
		return false;
	}

	private void setCell100percentSize(float cell100percentSize) {
		this.cell100percentSize = cell100percentSize;
	}

	private void setDefaultLabelLocation() {
		// Filled 2-D bars default to location 700; 3-D or unfilled glyphs use 600.
		if ( ! is3D() && isGlyphFillable() ) {
			setAutoLocation(
					new LabelLocation(1, 1,
							700,
							null,
							false)
			);
		}
		else {
			setAutoLocation(
					new LabelLocation(1, 1,
							600,
							null,
							false)
			);
		}
	}

	boolean validInterval(int index) {
		// An interval is valid only when both of its end points are.
		return intervals.isValid(2 * index) && intervals.isValid(2 * index + 1);
	}

}
