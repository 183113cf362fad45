package com.qualara.vis.view.ticks;

import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.TickPositionType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.primitives.ShapeUtilities;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.IdentityTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * A class that creates tick marks and tick labels, for an axis. Tick 
 * marks are placed with the correct orientation relative to an axis, 
 * and tick labels are placed outside of the plot region, so as not 
 * to intersect the plot. Placement is worked out by dividing the 
 * plot surrounds into virtual boxes corresponding to each tick.
 * Strategies for placement are to scale the font up or down to the 
 * best size and to drop some tick labels to make more room. 
 * <p>
 * Layout can ask for the "preferred size" of the axis so it can set
 * the boundary before the labels are finally placed.
 */
public class TickLabelBuilder {
	private static final int[] FREQUENCY_MULTIPLIERS = {1,2,3,4,5,10,20,50,100,1000,10000,100000};

	// Factor used to extend a tick mark into a long ray when measuring label spacing
	private static final double BIG = 1000000;

	private static final double PI_2 = Math.PI / 2;
	private static final double PI_8 = Math.PI / 8;

	private static Graphics2D debug;
	public static void setDebug(Graphics2D g) { debug = g; }

	private final TickModel model;
	private final Rectangle2D bounds;
	private final Point2D center;

	private final Tick[] majorTicks, minorTicks;
	private final Style style;
	private Double tickDirection; // If we have a direction for ticks 
	private boolean evenlySpaced;
	private Line2D[] marks;
	private List strategies;
	private TextContext baseTextContext;

	private float ticksHeight;
	private float titleHeight;
	private TickLabelBoundsProvider boundsProvider;
	private boolean isSuppressTitle;

	/** 
	 * If the bounds are null, a very large area is used instead.
	 */
	public TickLabelBuilder(TickModel model, Tick[] majorTicks, Tick[] minorTicks, 
			Rectangle2D bounds, 
			Point2D center) {
		Log.finer("TickLabelBuilder", "<init>", "Bounds = "+bounds);

		this.model = model;
		// An empty tick list is replaced by one unlabeled tick at the axis midpoint under a hidden
		// style, so marks[0] and marks[length-1] always exist for the angle and stagger checks
		// later on.
		if(majorTicks.length == 0) {
			this.majorTicks = new Tick[] { new Tick(Double.NaN, 0.5f, null) };
			this.style = Style.getHiddenStyle();
		} else {
			this.majorTicks = majorTicks;
			this.style = model.getTickLabelStyle();
		}
		this.minorTicks = minorTicks;
		// A null bounds becomes a 500000-pixel square centred on the origin, wide enough that
		// getDistanceToBoundary never limits a label in practice.
		this.bounds = (bounds == null ? new Rectangle2D.Double(-250000, -250000, 500000, 500000) : bounds);
		this.center = center;
		if(model instanceof AxisModel) {
			AxisModel axisModel = (AxisModel)model;
			isSuppressTitle = axisModel.verticalAxesInCorner();
		}
	}

	/** 
	 * If we have a direction to draw the tick labels in,
	 * rather than freedom to place them in a general spot.
	 */
	public void setTickDirection(double angle) {
		this.tickDirection = new Double(angle);
	}

	/**
	 * Build a set of tick marks given ticks and an axis geometry.
	 * @param axis the axis geometry
	 * @param transform from axis space to device (pixel) space
	 * @return ticks that have legible labels and marks matching the axis
	 */
	public PlacedTicks build(PointArray axis, Transform transform) {
		// Marks are built first, because placement measures label room from their tips. Inner and
		// minor marks come afterwards, because placement may have moved or staggered the major
		// marks.
		final boolean INNER = true;
		final boolean OUTER = false;

		// (0) We need to know the size up front, to compute approximate
		// sizes for the tick marks, to adjust for bounds. It's only approximate,
		// because we don't know how big any labels are
		marks = buildOuterTickMarks(axis, transform, 
				extractLocations(majorTicks), 
				getMarkSize(TickModel.MAJOR, OUTER));

		// Now place the labels. We don't need transform for that, because 
		// we have the marks already copied from it
		float size100percent = (float) Math.min(bounds.getWidth(), bounds.getHeight());
		PlacedTicks placedTicks = placeTickLabels(size100percent);

		// Deal with inner ticks. The main reason this is separated is that
		// we may so far have changed the locations of major ticks. In contrast, in 
		// principle we could have done the rest in one swipe
		ticksHeight = getHeightAboveBase(placedTicks, true);
		placedTicks.setInnerMarks(buildInnerTickMarks(axis, transform, 
				extractLocations(placedTicks.getTicks()),
				getMarkSize(TickModel.MAJOR, INNER)));
		placedTicks.setOuterMinorMarks(buildOuterTickMarks(axis, transform, 
				extractLocations(minorTicks), 
				getMarkSize(TickModel.MINOR, OUTER)));
		placedTicks.setInnerMinorMarks(buildInnerTickMarks(axis, transform, 
				extractLocations(minorTicks),
				getMarkSize(TickModel.MINOR, INNER)));

		if(!isSuppressTitle) {
			placedTicks.setTitle(makeTitle(axis, transform));
		}
		return placedTicks;
	}

	/**
	 * Get the preferred size for the axis. This returns an array whose first
	 * element is the height/width of the full axis, including labels, and the 
	 * second is the height/width of just the title. The actual bounds need not be
	 * filled in yet -- that happens later in layout -- only the size. This method is intended
	 * for non-XY axis labels, such as those in bars or facets.
	 * @param horizontal is this a horizontal axis?
	 * @param axisLength the length of the axis in pixels
	 * @param maxSizeInPixels how tall or wide should the return labels be ideally?
	 * @param applyUserSize take any user-specified axis size into account?
	 * @return the axis pixel size including title, and the title size
	 */
	public float[] getPreferredSizeForSimpleAxis(boolean horizontal, float axisLength, float maxSizeInPixels, boolean applyUserSize) {
		Log.finer("TickLabelBuilder", "getPreferredSizeForSimpleAxis", "Axis length = "+axisLength+" max size = "+maxSizeInPixels);

		// Test bounds extend the maximum size to either side of a simple
		// straight axis, and a separate builder is used for the trial layout
		Rectangle2D testBounds;
		PointArray axis;
		if(horizontal) {
			testBounds = new Rectangle2D.Double(0, -maxSizeInPixels, axisLength, maxSizeInPixels*2);
			axis = new PointArray(new float[][] {{ 0, axisLength }, { 0, 0 }});
		} else {
			testBounds = new Rectangle2D.Double(-maxSizeInPixels, 0, maxSizeInPixels*2, axisLength);
			axis = new PointArray(new float[][] {{ 0, 0 }, { 0, axisLength }});
		}

		// Do a build, and only measure the placed ticks
		TickLabelBuilder builder = new TickLabelBuilder(model, majorTicks, minorTicks, testBounds, center);
		builder.setBoundsProvider(boundsProvider);
		PlacedTicks placedTicks = builder.build(axis, IdentityTransform.IDENTITY);
		float actualTickHeight = getHeightAboveBase(placedTicks, false);

		if(applyUserSize) {
			// Use the user-specified label size, falling back to the text frame's size
			Style labelStyle = model.getTickLabelStyle();
			Length userSize = labelStyle.getSizeAsLength();
			if(userSize == null && labelStyle.getTextFrameStyle() != null) {
				userSize = labelStyle.getTextFrameStyle().getSizeAsLength();
			}
			// If not displaying labels, ignore any user-specified size
			if (!labelStyle.isVisible()) userSize = null;
			if(userSize != null) {
				actualTickHeight = userSize.getValueInPixels(actualTickHeight);
			}
			// A specific size for the whole axis overrides the label size,
			// leaving room for the title
			if(model instanceof AxisModel) {
				AxisModel am = (AxisModel)model;
				if(am.getStyle().getSizeAsLength() != null) {
					// The whole axis size includes the title, so the title height is taken off
					// here. It is added back in the returned total.
					actualTickHeight = am.getStyle().getSize(maxSizeInPixels) - builder.titleHeight;
				}
			}
		}

		Log.fine("TickLabelBuilder", "getPreferredSizeForSimpleAxis", 
				"Tick Height="+builder.ticksHeight+", Title Height="+builder.titleHeight);
		return new float[] { actualTickHeight + builder.titleHeight, builder.titleHeight } ;
	}

	/**
	 * Get the size in pixels of a one-line title. This is used to make
	 * room for axes.
	 * @return the size in pixels of one line, or 0 if no title
	 */
	public double singleTitleLineSize() {
		Style titleStyle = model.getTitleStyle();
		if(model.getTitle() == null || ! titleStyle.isVisible()) {
			return 0;
		}
		float size100percent = (float) Math.min(bounds.getWidth(), bounds.getHeight());
		Font font = titleStyle.getFont(size100percent);
		float lineHeight = font.getSize();
		BoxDecoration decoration = titleStyle.getBoxDecoration(font.getSize2D());
		return lineHeight + decoration.getTotalVerticalSizeToMargin();
	}

	private boolean areMarksAllMainlyVertical(Line2D[] marks) {
		for(int i = 0; i < marks.length; i++) {
			Line2D m = marks[i];
			// A mark counts as mainly vertical unless its horizontal extent is more than twice its
			// vertical extent.
			if(Math.abs(m.getX1()-m.getX2()) > 2*Math.abs(m.getY1()-m.getY2())) {
				return false;
			}
		}
		return true;
	}

	private boolean areMarksEvenlySpaced(Line2D[] marks) {
		Range spacing = null;
		for(int i = 1; i < marks.length; i++) {
			double x1 = marks[i].getX1(), y1 = marks[i].getY1();
			double x0 = marks[i-1].getX1(), y0 = marks[i-1].getY1();
			double d = Point2D.distance(x1, y1, x0, y0);
			if(spacing == null) {
				// Spacing between mark bases must stay within 10% of the first gap. For example, a
				// first gap of 50 allows gaps from 45 to 55.
				spacing = new Range(d*0.9, d*1.1);
			} else if(! spacing.contains(d)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param axisEndPoints the axis end points in axis space
	 * @param transform from axis space to device space
	 * @param positions the positions along the axis
	 * @param markSize pixel length of the marks. If not positive, 
	 * the returned array contains only nulls
	 * @return the inner tick marks
	 */
	private Line2D[] buildInnerTickMarks(PointArray axisEndPoints, Transform transform, float[] positions, double markSize) {
		Line2D[] result = new Line2D.Double[positions.length];
		if(markSize <= 0) {
			return result;
		}

		PointArray base = makePointsAlongAxis(axisEndPoints, 0.0f, positions);

		// Find the dimension we're going to modify to make the inner tick, so that
		// the tick strikes into the plot region without running along the axis
		int dimToMod = getDimensionToExtrudeTicksInto(axisEndPoints);

		// Move a small step inward in axis space; this gives the direction in device space
		PointArray inner = (PointArray) base.clone();
		for(int i = 0; i < base.length(); i++) {
			float v = base.get(dimToMod, i);
			// The step goes towards 0.5, the middle of the unit axis space, so the offset point
			// stays inside the plot. For example, a base at 1.0 becomes 0.999, and a base at 0.0
			// becomes 0.001.
			if(v > 0.5) {
				v -= 0.001f;
			} else {
				v += 0.001f;
			}
			inner.set(dimToMod, i, v);
		}
		base = transform.transform(base, false, false);
		inner = transform.transform(inner, false, false);

		// Make lines for the ticks
		for(int i = 0; i < result.length; i++) {
			float x1, y1, x2, y2;
			x1 = base.get(0, i);
			y1 = base.get(1, i);
			Point2D start = new Point2D.Double(x1, y1);
			x2 = inner.get(0, i);
			y2 = inner.get(1, i);
			double normal = Math.atan2(y2 - y1, x2 - x1);
			Point2D end = new Point2D.Double(x1 + markSize * Math.cos(normal), 
					y1 + markSize * Math.sin(normal));
			result[i] = new Line2D.Double(start, end);
		}
		return result;
	}

	/**
	 * @param axisEndPoints the axis end points in axis space
	 * @param positions the positions along the axis
	 * @return a tick mark line, or just a hair of a line
	 */
	private Line2D[] buildOuterTickMarks(PointArray axisEndPoints, Transform transform, float[] positions, float markSize) {
		if(tickDirection == null) {
			return makeNormalTickMarks(axisEndPoints, transform, positions, markSize);
		} 
		return makeDirectedTickMarks(axisEndPoints, transform, tickDirection, positions, markSize);
	}

	private Line2D findClosestMark(double x, double y) {
		Line2D result = marks[0], m;
		for(int i = 0; i < marks.length; i++) {
			m = marks[i];
			if(m.ptSegDist(x, y) < result.ptSegDist(x, y)) {
				result = m;
			}
		}
		return result;
	}

	/**
	 * Try to find a placement. If no placements work, return null.
	 * This will try to make the shared font as large as possible. 
	 * @return something if there is good news
	 */
	private TrialPlacement findPlacementForLargestSizeFont(float size100percent) {
		float maxSize = style.getSharedFontSize(size100percent);
		TrialPlacement max = getOptimalPlacement(maxSize);
		if(!style.isTextAutoFit() || (max != null && max.fitsWell())) {
			return max;
		}
		float minFontSize = style.getMinFontSize(size100percent);
		// A minimum below one point, or a missing (NaN) minimum, is replaced by 4 points.
		if(minFontSize < 1.0 || Float.isNaN(minFontSize)) minFontSize = 4.0f;
		float minSize = style.isTextAutoFit() ? Math.max(1,minFontSize) : maxSize;
		// When max and min are less than half a point apart, the bisection would just repeat the
		// same integer size, so the first trial is returned.
		if(maxSize - minSize < 0.5) {
			return max;
		}
		TrialPlacement min = getOptimalPlacement(minSize);
		// If even the minimum font does not fit well, there is nothing to bisect. The caller gets
		// this placement, or null.
		if(min == null || !min.fitsWell()) {
			return min;
		}

		// Bisect between the smallest size that fits and the largest that does not
		int lastMidSize = 0;
		while(true) {
			int midSize = (int)((maxSize+minSize)/2);
			if(lastMidSize == midSize) {
				return min;
			}
			lastMidSize = midSize;
			TrialPlacement mid = getOptimalPlacement(midSize);
			if(mid != null && mid.fitsWell()) {
				minSize = midSize;
				min = mid;
			} else {
				maxSize = midSize;
				max = mid;
			}
		}
	}

	/**
	 * Finds the LOWEST acceptable frequency that allows the largest possible font size
	 */
	private TrialPlacement findPlacementForLowestFrequency(float size100Percent) {
		TrialPlacement best = null, placement;
		for(int i = 0; i < FREQUENCY_MULTIPLIERS.length; i++) {
			int frequency = FREQUENCY_MULTIPLIERS[i] * model.getMajorTickFrequency();
			// A frequency larger than the number of ticks would label at most the first tick, so
			// the search over multipliers stops there.
			if(frequency > majorTicks.length) break;
			for (Iterator iterator = strategies.iterator(); iterator.hasNext();) {
				TickStrategy strategy = (TickStrategy) iterator.next();
				strategy.setFrequency(frequency);
			}
			placement = findPlacementForLargestSizeFont(size100Percent);
			if(placement != null) {
				// The base frequency wins outright when it already fits well, so no labels are
				// dropped unnecessarily.
				if(i == 0 && placement.fitsWell()) {
					return placement;
				}
				// Thinning is only kept going while each coarser frequency improves the quality.
				// The first frequency that does not improve ends the search with the previous
				// best.
				if(! placement.isBetterThan(best)) {
					return best;
				}
				Log.finer("TickLabelBuilder", "findPlacementForLowestFrequency", 
						"Better placement with frequency="+frequency+": "+
						placement.getQuality());
				best = placement;
			}
			// With a bounds provider, the first usable placement is accepted and no coarser
			// frequencies are tried.
			if(boundsProvider != null && best != null) {
				return best;
			}
		}
		return best;
	}

	private double getAngle(Line2D line) {
		return Math.atan2(line.getY2() - line.getY1(),
				line.getX2() - line.getX1());
	}

	/**
	 * Get the angle of the normal to the tick mark, using the
	 * tick angle to disambiguate the angle direction.
	 */
	private double getAngleForTextBox(Line2D mark, double textAngle) {
		// The candidates are the text angle itself, its opposite, and the
		// two right angles to it; the one best aligned with the mark wins,
		// with the right angles penalized
		double theta = getAngle(mark) + 1e-6;
		double best = textAngle;
		best = replaceAngleIfBetter(textAngle + Math.PI  , best, theta, 1.0);
		// The right-angle candidates are scaled by 0.1, so they win only when the text angle and
		// its opposite are nearly perpendicular to the mark.
		best = replaceAngleIfBetter(textAngle + PI_2, best, theta, 0.1);
		best = replaceAngleIfBetter(textAngle - PI_2, best, theta, 0.1);
		return best;
	}

	/**
	 * Get the dimension to use to offset the inner tick. We want
	 * it to step into the plot space WITHOUT running along the axis.
	 * Unless the axis varies most in the last dimension, use the last one;
	 * otherwise use the first
	 */
	private int getDimensionToExtrudeTicksInto(PointArray axisEndPoints) {
		int dim = 0;
		for(int d = 1; d < axisEndPoints.dimensionCount(); d++) {
			if(Math.abs(axisEndPoints.get(d,0) - axisEndPoints.get(d,1)) >
			Math.abs(axisEndPoints.get(dim,0) - axisEndPoints.get(dim,1))) {
				dim = d;
			}
		}
		// If the axis varies most in some other dimension, the last dimension is used. Only when
		// the last dimension is the one the axis runs along does the first dimension get used
		// instead.
		if(dim != axisEndPoints.dimensionCount() - 1) {
			return axisEndPoints.dimensionCount() - 1;
		} 
		return 0;
	}

	/**
	 * @param mark the mark whose direction is extended
	 * @param other the other mark
	 * @return the distance from the tip of the other mark to the ray extending this mark
	 */
	private double getDistanceBetween(Line2D mark, Line2D other) {
		double x2 = mark.getX2();
		double y2 = mark.getY2();
		double x1 = mark.getX1();
		double y1 = mark.getY1();
		// The mark is extended about a million times its own length, so it behaves as a ray. The
		// result is the perpendicular gap from the neighbouring mark's tip to that ray, which is
		// the room available for a label.
		return Line2D.ptSegDist(x2, y2, 
				x2 + BIG * (x2 - x1), 
				y2 + BIG * (y2 - y1), 
				other.getX2(), other.getY2());
	}

	/**
	 * Get the distance to the edge of the plot frame, constrained 
	 * to move in the direction of the line's angle but starting 
	 * at x, y
	 * @return non-negative distance
	 */
	private double getDistanceToBoundary(double px, double py, double theta) {
		double cos = Math.cos(theta), sin = Math.sin(theta);
		double min = Double.POSITIVE_INFINITY;
		if(Math.abs(cos) > 1e-6) {
			if(cos < 0) {
				min = Math.min(min, Math.abs((bounds.getMinX() - px)/cos));
			} else {
				min = Math.min(min, Math.abs((bounds.getMaxX() - px)/cos));
			}
		}
		if(Math.abs(sin) > 1e-6) {
			if(sin < 0) {
				min = Math.min(min, Math.abs((bounds.getMinY() - py)/sin));
			} else {
				min = Math.min(min, Math.abs((bounds.getMaxY() - py)/sin));
			}
		}
		return min;
	}

	/**
	 * @param fromBase should we measure height from base of marks, or tip?
	 */
	private float getHeightAboveBase(PlacedTicks placed, boolean fromBase) {
		if(! style.isVisible()) {
			// Hidden labels report almost zero height rather than exactly zero.
			return 0.00001f;
		}
		PositionedText label;
		Shape labelBounds;

		double max = 0.0, d;
		Line2D mark;
		for(int i = 0; i < placed.size(); i++) {
			label = placed.getLabel(i);
			if(label == null) {
				continue;
			}
			labelBounds = label.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS);
			mark = placed.getOuterMark(i);
			if(fromBase) {
				d = ShapeUtilities.getExtentInDirection(labelBounds, mark);
			} else {
				d = (ShapeUtilities.getSizeInDirection(labelBounds, mark) + 
						Point2D.distance(mark.getX1(), mark.getY1(), mark.getX2(), mark.getY2()));
			}
			max = Math.max(d, max);
		}
		// Adding a quarter pixel gives a margin so labels do not touch whatever is laid out next
		// to them.
		return (float) max + 0.25f;
	}

	/**
	 * @param isInner is this for inner tick marks (true) or outer ones?
	 * @return the size in pixels for this axis. Can be zero
	 */
	private float getMarkSize(TickModel.TickType type, boolean isInner) {
		if(! style.isVisible() && type == TickModel.MAJOR) {
			return 0.00001f;
		}

		float fontSize = style.getFontSize(Float.NaN);
		// There may be a user-specified tick length, in which case it wins
		float length;
		if(model.getTickLength(type) != null) {
			length = model.getTickLength(type).getValueInPixels(fontSize);
		} else {
			// By default ticks are two thirds of the font size, limited by the
			// minimum font size with auto-fit, and minor ticks are half as long
			length = 0.66f * fontSize;
			Style markStyle = model.getTickMarkStyle(TickModel.MAJOR);
			// A fully transparent stroke means the marks are turned off
			if(markStyle.getColor(Style.MAIN, Style.STROKE).getAlpha() == 0) {
				length = 0;
			} else if(style.isTextAutoFit()) {
				float min = style.getMinFontSize(Float.NaN);
				if(! Float.isNaN(min)) {
					length = Math.min(length, min);
				}
			}
			if(type == TickModel.MINOR) {
				length /= 2;
			}
		}
		if(Float.isNaN(length)) length = 6.0f;
		if(model.getTickMarkStyle(type) != null && ! model.getTickMarkStyle(type).isVisible()) {
			length = 0.0f;
		}
		// A major mark is never exactly zero long, because placement takes its angle from the
		// mark's direction.
		if(type == TickModel.MAJOR && length < 0.0001) { 
			length = 0.0001f;
		}

		TickPositionType tickPlacement = model.getTickPlacement(type);
		// Crossing ticks split their length evenly, with half on the outside and half on the
		// inside.
		if(tickPlacement == TickPositionType.CROSS) {
			return length / 2.0f;
		} else if(isInner) {
			return (tickPlacement == TickPositionType.INSIDE) ? length : 0.0f;
		} else {
			// Inside-only ticks still get a tiny outer mark, because the label placement depends
			// on that mark's direction.
			return (tickPlacement == TickPositionType.INSIDE) ? 0.000001f : length;
		}
	}

	private TrialPlacement getOptimalPlacement(float fontSize) {
		TickStrategy strategy;
		TrialPlacement best = null, placement;
		for (Iterator iterator = strategies.iterator(); iterator.hasNext();) {
			strategy = (TickStrategy) iterator.next();
			strategy.setFontSize(fontSize);
			placement = layout(strategy);
			if(placement != null) {
				Log.finer("TickLabelBuilder", "getOptimalPlacement", 
						strategy+" -> "+placement.getQuality());
			}
			if(placement != null && placement.isBetterThan(best)) {
				best = placement;
			}
		}
		return best;
	}

	/**
	 * Figure out the score of the quality of the angle,
	 * when all the main angles for each label are given.
	 */
	private float getStrategyQuality(boolean stagger, double[] angles) {
		// For facets, the angle does not matter, and only staggering is penalised.
		if(model.isForFacet()) {
			return stagger ? -10 : 0;
		}
		float result = 10;
		for(int i = 0; i < angles.length; i++) {
			// A label scores 10 when horizontal, 2 when vertical, and 0 at any other angle. The
			// worst label sets the score, and staggering costs 1 more.
			if(Math.abs(angles[i]) > 0.01) {
				if(Math.abs(Math.cos(angles[i])) > 0.01) {
					// Non-vertical is bad
					result = 0;
				} else {
					// Vertical is okay
					result = Math.min(result, 2);
				}
			}
		}
		if(stagger) {
			return result - 1;
		}
		return result;
	}

	/**
	 * Get the distance by which staggered marks are extended.
	 */
	private double getStaggerExtension() {
		return baseTextContext.getDecoration().getTotalVerticalSizeToMargin()+1;
	}

	/**
	 * @param index mark/tick index
	 * @param frequency frequency used for the labels
	 * @param mark the mark at that index
	 */
	private double getWidthForBox(int index, int frequency, Line2D mark) {
		// If there is no neighbour at this frequency on either side, the width stays infinite.
		// buildTextBoxShape caps it at 1000.
		double width = Double.POSITIVE_INFINITY;
		if(index - frequency >= 0) {
			width = Math.min(width, getDistanceBetween(mark, marks[index - frequency]));
		}
		if(index + frequency < marks.length) {
			width = Math.min(width, getDistanceBetween(mark, marks[index + frequency]));
		}
		return width;
	}

	/**
	 * @param strategy the strategy giving font, angle, frequency and stagger
	 * @return a trial placement with the given marks and a compatible set of labels.
	 * It will be well-placed but potentially too small, or legibly big but partly
	 * out of bounds.
	 */
	private TrialPlacement layout(TickStrategy strategy) {
		TextContext baseContext = (TextContext) baseTextContext.clone();
		baseContext.setFont(strategy.getFont());
		baseContext.setIgnoreNewLines(!strategy.allowsWrap());

		// Get all the main and side angles, based on the default algorithm
		double[] textAngles = new double[majorTicks.length], boxAngles = new double[majorTicks.length];
		for(int i = 0; i < majorTicks.length; i++) {
			// Only every frequency-th tick gets a label. Angles for skipped ticks stay 0, and
			// veryDifferentAngles compares only ticks that are a whole frequency step apart.
			if(i % strategy.getFrequency() == 0) {
				textAngles[i] = strategy.getAngle(marks[i]);
				boxAngles[i] = getAngleForTextBox(marks[i], textAngles[i]);
			}
		}
		TrialPlacement placement = new TrialPlacement(marks, 
				strategy.getFrequency(), 
				strategy.getFontSize(), 
				getStrategyQuality(strategy.isStagger(), textAngles),
				strategy.isStagger());

		boolean markIsStaggered = false;
		for(int i = 0; i < majorTicks.length; i++) {
			if(i % strategy.getFrequency() == 0) {
				Line2D mark = marks[i];
				AString tickLabel = majorTicks[i].getLabel();

				// Ticks without labels are skipped
				if(tickLabel == null) {
					continue;
				}

				// Every other label is moved out when staggering
				if(markIsStaggered) {
					mark = strategy.extendForStagger(mark, getStaggerExtension());
					placement.setMark(i, mark);
				}

				// Build a shape for the text box in which to draw the label
				Shape shape = buildTextBoxShape(mark, i, strategy.getFrequency(), boxAngles, strategy.isStagger());
				if(boundsProvider != null) {
					shape = boundsProvider.modifyBounds(shape, (String) majorTicks[i].getValue());
				}
				if(shape == null) {
					continue;
				}
				if(debug != null) {
					Paint paint = debug.getPaint();
					debug.setPaint(Color.orange);
					debug.draw(shape);
					debug.setPaint(paint);
				}

				// Build a label for the positioned text; if it is too wide, then adding it will fail
				Double locationWithinShape = new Double(boxAngles[i] - PI_2);
				double textAngle = textAngles[i];
				LabelLocation labelLocation = model.getTickLabelStyle().getLabelLocation();
				if(labelLocation.getAngle() != null) {
					textAngle = labelLocation.getAngleValue();
				}
				if(labelLocation.makeLocationForPositionedText() != null) {
					locationWithinShape = labelLocation.makeLocationForPositionedText();
				}
				// A label may carry its own font; otherwise it gets the strategy's font
				TextContext tickContext = baseContext;
				if(tickLabel.getFont() == null) {
					tickLabel.setFont(baseContext.getFont());
				} else {
					tickContext = (TextContext) baseContext.clone();
					tickContext.setFont(tickLabel.getFont());
				}
				PositionedText text = PositionedText.makeWithinShape(tickLabel.getIterator(), 
						tickContext, 
						textAngle,
						locationWithinShape,
						shape);
				if(text == null) {
					continue;
				}
				// A label that wraps under a no-wrap strategy makes the whole strategy fail, so a
				// wrapping strategy can be chosen instead.
				if(!strategy.allowsWrap() && text.getNumberOfLines() > 1) {
					return null;
				}

				if(boundsProvider == null) {
					if(!placement.add(i, text)) {
						// For evenly spaced marks, one label that does not fit rejects the trial,
						// so the caller tries a lower frequency. For uneven marks, the label is
						// simply dropped.
						if(evenlySpaced) {
							return null;
						}
					} else {
						if(strategy.isStagger()) {
							markIsStaggered = !markIsStaggered;
						}
					}
				} else {
					// With a bounds provider, text is placed directly without the overlap check
					// that add performs.
					placement.setText(i, text);
				}
				if(model instanceof AxisModel && ((AxisModel)model).getDrawOuterFrame()) {
					text.setDrawableBoundary(shape);
				}
			}
		}
		placement.finishedAdding();
		return placement;
	}

	private Shape buildTextBoxShape(Line2D mark, int index, int frequency, double[] textBoxAngles, boolean stagger) {
		double textBoxAngle = textBoxAngles[index];
		double x0 = mark.getX2(), y0 = mark.getY2();
		double width = getWidthForBox(index, frequency, mark);
		// We don't expect too much variation in angle, just slight lean-over. 
		// But, some multiline labels lead us to put the box above the shape-box 
		// we really want, e.g..,
		//|-----| |-----| |-----| |-----|
		//Subscription
		//Services
		//   <-- We would be placing here, which is too low
		//|-----| |-----| |-----| |-----|
		//Banking Services
		// To keep that from happening, we check aggressively for whether
		// angles are significantly different, and if so, we double the
		// size of the test boxes
		if(veryDifferentAngles(textBoxAngles, index, frequency)) {
			width *= 2;
		}
		if(Double.isInfinite(width)) width = 1000;
		// Fall back to the spacing of the adjacent marks
		if(width < 1 ) {
			width = getWidthForBox(index, 1, mark);
		}

		if(stagger) {
			width = width * 2; // so we can fit two on
		}
		// The box is never narrower than one font size.
		if(width < style.getFontSize(Float.NaN)) width = style.getFontSize(Float.NaN);
		// dx and dy are half-widths perpendicular to the box direction. The box runs from the tip
		// of the mark out to the plot boundary.
		double dx = width * Math.sin(textBoxAngle)/2;
		double dy = width * Math.cos(textBoxAngle)/2;
		double length = getDistanceToBoundary(x0, y0, textBoxAngle);
		if(model instanceof AxisModel && ((AxisModel)model).getDrawOuterFrame()) {
			double titleSize = ((AxisModel)model).getTitleSize();
			// With an outer frame, the title's band is kept free, so labels stop before it.
			if(titleSize > 0) {
				length -= titleSize;
			}
		}
		// A length under one pixel gives a null shape, and layout then skips this label.
		if(length < 1) {
			// Signal to reject this label, since it will not be drawn
			return null;
		}
		if(stagger) {
			Log.finest("TickLabelBuilder", "buildTextBoxShape", 
					"Size of #"+index+"= "+length+" using stagger");
		} else {
			Log.finest("TickLabelBuilder", "buildTextBoxShape", "Size of #"+index+"= "+length);
		}
		double x1 = x0 + length * Math.cos(textBoxAngle);
		double y1 = y0 + length * Math.sin(textBoxAngle);
		GeneralPath path = new GeneralPath();
		path.moveTo((float)(x0 - dx), (float)(y0 + dy));
		path.lineTo((float)(x0 + dx), (float)(y0 - dy));
		path.lineTo((float)(x1 + dx), (float)(y1 - dy));
		path.lineTo((float)(x1 - dx), (float)(y1 + dy));
		path.lineTo((float)(x0 - dx), (float)(y0 + dy));
		return path;
	}

	/**
	 * Make tick marks that all point in the given direction.
	 * @param axis the axis end points in axis space
	 * @param transform from axis space to device space
	 * @param direction angle of the marks
	 * @param positions the positions along the axis
	 * @param markSize pixel length of the marks
	 * @return the tick marks
	 */
	private Line2D[] makeDirectedTickMarks(PointArray axis, Transform transform, double direction, float[] positions,
			double markSize) {
		PointArray base = makePointsAlongAxis(axis, 0.0f, positions);
		base = transform.transform(base, false, false);
		Line2D.Double[] result = new Line2D.Double[positions.length];
		float x1, y1;
		double x2, y2;
		for(int i = 0; i < result.length; i++) {
			x1 = base.get(0, i);
			y1 = base.get(1, i);
			x2 = x1 + markSize * Math.cos(direction);
			y2 = y1 + markSize * Math.sin(direction);
			result[i] = new Line2D.Double(x1, y1, x2, y2);
		}
		return result;
	}

	/**
	 * Get the locations of the ticks, including outliers
	 */
	private float[] extractLocations(Tick[] ticks) {
		float[] result = new float[ticks.length];
		for(int i = 0; i < result.length; i++) {
			result[i] = ticks[i].getScaledValue();
		}
		return result;
	}

	private Line2D[] makeNormalTickMarks(PointArray axis, Transform transform, float[] positions, double markSize) {
		// We also compute points slightly offset along the axis, which give the
		// tangent direction, so the marks can be made normal to the axis
		PointArray base = makePointsAlongAxis(axis, 0.0f, positions);
		PointArray tangent = makePointsAlongAxis(axis, 0.00001f, positions);
		base = transform.transform(base, false, false);
		tangent = transform.transform(tangent, false, false);
		// Slightly offset center, used to check that marks point outward
		double cx = center.getX() - 0.01f, cy = center.getY() - 0.01f;

		Line2D.Double[] result = new Line2D.Double[positions.length];
		float x1, y1, xt, yt;
		double x2, y2, normal;
		int orientationCorrectCount = 0;
		for(int i = 0; i < result.length; i++) {
			x1 = base.get(0, i);
			y1 = base.get(1, i);
			xt = tangent.get(0, i);
			yt = tangent.get(1, i);
			// A quarter turn is added to the tangent angle to get the normal. Which side the
			// normal falls on is settled afterwards by the orientation vote.
			normal = PI_2 + Math.atan2(yt - y1, xt - x1);
			x2 = x1 +  markSize * Math.cos(normal);
			y2 = y1 + markSize * Math.sin(normal);
			result[i] = new Line2D.Double(x1, y1, x2, y2);

			// Each mark votes on whether its tip lies farther from the slightly shifted centre
			// than its base. The centre is nudged by 0.01 so that a mark starting exactly at the
			// centre still gets a definite vote.
			if(Point2D.distanceSq(cx, cy, x1, y1) <= Point2D.distanceSq(cx, cy, x2, y2)) {
				orientationCorrectCount++;
			} else {
				orientationCorrectCount--;
			}
		}
		// When most marks point inward, every mark is mirrored through its base. The whole set
		// flips together, so all marks share one side even if a few voted the other way.
		if(orientationCorrectCount < 0) {
			for(int i = 0; i < result.length; i++) {
				Line2D.Double line = result[i];
				line.setLine(line.x1, line.y1, 
						line.x1 - (line.x2 - line.x1), 
						line.y1 - (line.y2 - line.y1));
			}
		}
		return result;
	}

	/**
	 * Get the points along the axis
	 * @param axis the axis end points in axis space
	 * @param offset added to each position
	 * @param positions the positions along the axis
	 */
	private PointArray makePointsAlongAxis(PointArray axis, float offset, float[] positions) {
		PointArray points = new PointArray(axis.dimensionCount(), positions.length);
		for(int i = 0; i < positions.length; i++) {
			float t = positions[i];
			for(int j = 0; j < axis.dimensionCount(); j++) {
				points.set(j, i, 
						(t+offset) * axis.get(j, 1) + 
						(1 - t - offset) * axis.get(j, 0));
			}
		}
		return points;
	}

	private PositionedText makeTitle(PointArray axis, Transform transform) {
		if(model.getTitle() == null) {
			return null;
		}
		Style titleStyle = model.getTitleStyle();
		TextContext context = titleStyle.createTextContext(bounds);

		PointArray preTransform = new PointArray(axis.dimensionCount(), 3);
		for(int dim = 0; dim < axis.dimensionCount(); dim++) {
			preTransform.set(dim, 0, axis.get(dim, 0));
			preTransform.set(dim, 1, axis.get(dim, 1));
			preTransform.set(dim, 2, (axis.get(dim, 0) + axis.get(dim, 1)) / 2);
		}
		PointArray baseline = transform.transform(preTransform, false, false);

		double baselineLength = Point2D.distance(baseline.get(0, 0), baseline.get(1, 0),
				baseline.get(0, 1), baseline.get(1, 1));

		// We need to know the closest tick mark to the center, to figure 
		// out which direction is "up" on the label
		float x1 = baseline.get(0, 2), y1 = baseline.get(1, 2);
		Line2D centralTickMark = findClosestMark(x1, y1);
		double titleAngle = getAngle(centralTickMark);

		// Guess the labels stick up ticksHeight above the centerish point
		float heightAboveBase = ticksHeight;
		if(model instanceof AxisModel && ((AxisModel)model).getTitleSize() > 0 && ((AxisModel)model).getDrawOuterFrame()) {
			AxisModel am = (AxisModel)model;
			heightAboveBase = (float) (am.getSize() - am.getTitleSize());
		}
		double x2 = x1 + heightAboveBase * Math.cos(titleAngle);
		double y2 = y1 + heightAboveBase * Math.sin(titleAngle);

		// And the label box needs to point outward
		double boxAngle = titleAngle - PI_2;
		double labelAngle = boxAngle;
		// When the angle is close to horizontal, flip the label
		if(titleAngle < PI_8 || titleAngle > Math.PI*7/8) {
			labelAngle = labelAngle + Math.PI;
		}
		// The property uses degrees, so convert it just once here
		if(titleStyle.getFloat("labelAngle") != null) {
			labelAngle = titleStyle.getFloat("labelAngle").floatValue() * Math.PI / 180;
		}

		// Make a shape no wider than the axis baseline and the largest
		// dimension of the bounds
		double maxDimension = Math.max(bounds.getWidth(), bounds.getHeight());
		float titleWidth = (float) Math.min(maxDimension, baselineLength);
		double availableHeight;
		if(model instanceof AxisModel && ((AxisModel)model).getTitleSize() > 0 && ((AxisModel)model).getDrawOuterFrame()) {
			availableHeight = ((AxisModel)model).getTitleSize();
		} else if(model.areLabelsCombined()) {
			availableHeight = context.getFont().getSize2D();
			float[] margins = context.getDecoration().getMargins(); 
			float[] padding = context.getDecoration().getPadding();
			availableHeight += margins[1] + margins[3] + padding[1] + padding[3];
		} else {
			availableHeight = getDistanceToBoundary(x2, y2, titleAngle);
		}
		Rectangle2D titleBounds = new Rectangle2D.Double(x2, y2 - titleWidth/2, 
				availableHeight, titleWidth);
		Shape shape = AffineTransform.getRotateInstance(titleAngle, x2, y2).createTransformedShape(titleBounds);

		// Center by default
		if(context.getAlignment() == null) {
			context.setAlignment(TextAlignment.CENTER);
		}
		PositionedText positionedTitle = PositionedText.makeWithinShape(model.getTitle().getIterator(), context, 
				labelAngle, new Double(boxAngle), shape);
		if(model instanceof AxisModel && ((AxisModel)model).getDrawOuterFrame()) {
			positionedTitle.setDrawableBoundary(shape);
		}
		Shape boundary = positionedTitle.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS);
		titleHeight = (float) Math.abs(ShapeUtilities.getSizeInDirection(boundary, centralTickMark));
		return positionedTitle;
	}

	/**
	 * @return a set of labels for ticks, which have the best size that will fit,
	 * plus a filtered set of locations for them, such that the best-looking labels
	 * draw well
	 */
	private PlacedTicks placeTickLabels(float size100percent) {
		Log.finest("TickLabelBuilder", "placeTickLabels", "Start");
		// Staggering is only considered for evenly spaced, mainly vertical marks
		evenlySpaced = areMarksEvenlySpaced(marks);
		baseTextContext = style.getTextContext(size100percent);

		// Choose the actual text sizes and angles for ticks 0, Q, 2Q, 3Q. . . . 
		double angle1 = getAngle(marks[0]);
		double angle2 = getAngle(marks[marks.length - 1]);
		boolean isSquare = SMath.isRightAngle(angle1) && SMath.isRightAngle(angle2);
		boolean canStagger = evenlySpaced && areMarksAllMainlyVertical(marks);
		Boolean stagger = canStagger ? model.getMajorTickStagger() : Boolean.FALSE;

		// With only one mark there is nothing to stagger
		if(stagger == null && marks.length < 2) {
			stagger = Boolean.FALSE;
		}
		if(stagger == null && getMarkSize(TickModel.MAJOR, false) < 1) {
			stagger = Boolean.FALSE;
		}

		strategies = TickStrategy.makeChoices(style.getFont(size100percent), stagger,
				model.getMajorTickLabelAngle(),
				isSquare);
		TrialPlacement best;
		if(evenlySpaced) {
			best = findPlacementForLowestFrequency(size100percent);
		} else {
			for (Iterator iterator = strategies.iterator(); iterator.hasNext();) {
				TickStrategy strategy = (TickStrategy) iterator.next();
				strategy.setFrequency(model.getMajorTickFrequency());
			}
			best = findPlacementForLargestSizeFont(size100percent);
		}
		// If no strategy gives any placement, all marks are kept and every label is null.
		if(best == null) {
			return new PlacedTicks(majorTicks, new PositionedText[marks.length], marks, majorTicks);
		}
		// Remember the shared font size
		style.setSharedFontSize(best.getFontSize());

		if(debug != null) {
			debug.setColor(Color.blue);
			debug.setFont(debug.getFont().deriveFont(10f));
			debug.drawString(best.toString(), (float)bounds.getX()+3, (float)(bounds.getMaxY()-3));
			debug.drawString(strategies.toString(), (float)bounds.getX()+3, (float)(bounds.getMinY()+11));
		}

		Log.finest("TickLabelBuilder", "placeTickLabels", "Done");
		return best.makeFinal(majorTicks);
	}

	/**
	 * Pick the better of two angles, judged by how well each is aligned
	 * with theta; the test angle's alignment is scaled by factor.
	 */
	private double replaceAngleIfBetter(double testAngle, double best, double theta, double factor) {
		double testDotProduct = Math.cos(theta - testAngle);
		// A negative cosine means the candidate lies more than 90 degrees from the mark, so it
		// would point back across the axis.
		if(testDotProduct < 0) {
			// test angle points away from the mark
			return best;
		}
		double bestDotProduct = Math.cos(theta - best);
		if(bestDotProduct < 0) {
			// current best points away from the mark
			return testAngle;
		}
		if(factor * testDotProduct > bestDotProduct) {
			return testAngle;
		}
		return best;
	}

	private boolean similar(double angle1, double angle2) {
		// Two angles count as similar when they differ by less than 30 degrees, or by nearly a
		// half turn, since sin is also small near 180 degrees.
		return Math.abs(Math.sin(angle1 - angle2)) < 0.5;
	}

	private boolean veryDifferentAngles(double[] angles, int index, int frequency) {
		if(index - frequency >= 0) {
			if(similar(angles[index], angles[index - frequency])) {
				return false;
			}
		}
		if(index + frequency < angles.length) {
			if(similar(angles[index], angles[index + frequency])) {
				return false;
			}
		}
		return true;
	}

	public void setBoundsProvider(TickLabelBoundsProvider boundsProvider) {
		this.boundsProvider = boundsProvider;
	}

	public Tick[] getMajorTicks() {
		return majorTicks;
	}

	public Tick[] getMinorTicks() {
		return minorTicks;
	}

}
