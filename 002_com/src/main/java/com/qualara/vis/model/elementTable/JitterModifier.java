/*
 * Randomly displaces point positions inside the canonical 0..1 range. apply resets the shared
 * random source once and then moves every row of each sub-table. Each row draws one random tuple
 * and shifts either every dimension (joint) or only the y dimension. The shift is scaled by a
 * distance that depends on the scale kind and by an aspect factor from the bounds given to
 * setAppearanceInformation. The geometry type decides whether consecutive rows reuse a tuple, so
 * rows of one graphic element can move together.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.util.Arrays;

class JitterModifier extends PositionModifier {
	private RandomPairSource random;
	private boolean joint;
	/**
	 * A shift is a random tuple value times one of these: 0.1 for plain scales, 0.3 for special
	 * ones, and 0.8 of the full interval width for categorical ones.
	 */
	private static final float JITTER_DISTANCE = .1f;
	private static final float SPECIAL_JITTER_DISTANCE = .3f;
	private static final float CATEGORICAL_JITTER_DISTANCE = .8f;
	private Dimension2D bounds;

	JitterModifier(boolean joint, RandomPairSource random) {
		this.joint = joint;
		this.random = random;
	}

	public void apply(ElementSubTable[] tables, Scale[] scales, boolean yDimFree)
			throws VisualizationException {
		random.initialize();
		for(int tableIndex = 0; tableIndex < tables.length; tableIndex++) {
			ElementSubTable table = tables[tableIndex];
			jitterTable(table, scales);
		}
	}

	private void jitterTable(ElementSubTable table, Scale[] scales) {
		PointArray points = table.getPositions().getPoints();
		// A new source is made per table, so pairing state never carries over from one table to
		// the next.
		RandomPairSource randomPairSource = makeRandom(table.getType());
		for(int row = 0; row < points.length(); row++)
			jitterPoint(points, row, scales, randomPairSource);
	}

	private void jitterPoint(PointArray points, int row, Scale[] scales, RandomPairSource randomPairSource) {
		float[] scaleFactors = getScaleFactors(scales);

		float[] tuple = randomPairSource.nextTuple(points.dimensionCount());

		for(int dim = 0; dim < scales.length; dim++) {
			float distance;
			if(scales[dim].isCategorical())
				distance = CATEGORICAL_JITTER_DISTANCE * scales[dim].getFullIntervalWidth();
			else if(scales[dim].isSpecial())
				distance = SPECIAL_JITTER_DISTANCE;
			else
				distance = JITTER_DISTANCE;

			// Without joint, only the y dimension moves. Values outside 0..1 are left as they are,
			// and moved values are pegged into 0..1; for example, 0.95 + 1 × 1 × 0.1 = 1.05
			// becomes 1.
			if(joint || dim == ScaleSystem.getYDimension(scales)) {
				float originalValue = points.get(dim, row);
				if(originalValue >= 0 && originalValue <= 1) {
					float newValue = originalValue
							+ scaleFactors[dim] * tuple[dim] * distance;
					newValue = SMath.peg(newValue, 0, 1);
					points.set(dim, row, newValue);
				}
			}
		}

		// Dimensions past the scale count have no scale, so they use the special distance and no
		// aspect factor.
		if(joint) // must jitter all coordinates
			for(int dim = scales.length; dim < points.dimensionCount(); dim++) {
				float originalValue = points.get(dim, row);
				if(originalValue >= 0 && originalValue <= 1) {
					float newValue = originalValue + tuple[dim] * SPECIAL_JITTER_DISTANCE;
					newValue = SMath.peg(newValue, 0, 1);
					points.set(dim, row, newValue);
				}
			}
	}

	/**
	 * Points draw a new tuple per row. Intervals and links reuse each tuple for two consecutive
	 * rows. Every other type reuses the first tuple for all rows of the table, so the whole shape
	 * shifts as one.
	 */
	private RandomPairSource makeRandom(GeometryType type) {
		if(type == GeometryType.AS_POINTS)
			return random;
		else if(type == GeometryType.AS_INTERVALS || type == GeometryType.AS_LINKS)
			return new ModifiedRandomSource(random, false);
		else
			return new ModifiedRandomSource(random, true);
	}

	/**
	 * With exactly two non-special scales, the factors are the shorter bounds side divided by each
	 * side, so equal random values move equal visual distances: width 200 and height 100 give
	 * {0.5, 1}. This case reads bounds, which setAppearanceInformation must have set first;
	 * otherwise every factor is 1.
	 */
	float[] getScaleFactors(Scale[] scales) {
		if(scales.length != 2 || scales[0].isSpecial() || scales[1].isSpecial()) {
			float[] result = new float[scales.length];
			Arrays.fill(result, 1);
			return result;
		} else {
			float max = (float)Math.min(bounds.getWidth(), bounds.getHeight());
			return new float[] {(float)(max / bounds.getWidth()), (float)(max / bounds.getHeight())};
		}

	}

	public void setAppearanceInformation(Style style, Dimension2D bounds, float size100Percent) {
		super.setAppearanceInformation(style, bounds, size100Percent);
		this.bounds = bounds;
	}

	private static final class ModifiedRandomSource implements RandomPairSource {
		private final RandomPairSource base;
		private final boolean allValuesTheSame;
		private boolean secondOfPair;
		private float[] existing;

		private ModifiedRandomSource(RandomPairSource base, boolean allValuesTheSame) {
			this.base = base;
			this.allValuesTheSame = allValuesTheSame;
		}

		public void initialize() {
			secondOfPair = false;
			base.initialize();
		}

		/**
		 * With allValuesTheSame, the first tuple drawn is returned for every call. Otherwise each
		 * tuple is returned twice and cleared after the second call, so the next call draws a new
		 * one. length only matters when a tuple is drawn.
		 */
		public float[] nextTuple(final int length) {
			if(existing == null)
				existing = base.nextTuple(length);
			if(allValuesTheSame)
				return existing;
			else {
				float[] result = existing;
				if(secondOfPair)
					existing = null;
				secondOfPair = !secondOfPair;
				return result;
			}
		}
	}
}
