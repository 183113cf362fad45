package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.PointArray;

/**
 * A SubGraph for link
 *
 *
 */
public class LinkSubGraph extends SubGraph {

    private final LinkMethod[] methods;

    /**
	 *
	 * @param data
	 * @param strings
	 * @param weights
	 * @param cases
	 * @param methods
	 */
	public LinkSubGraph(double[][] data, String[][] strings, double[] weights, Cases cases, LinkMethod[] methods) {
        super(data, strings, weights, cases);
        this.methods = methods;
        // One link method is needed per data dimension, because getLinks indexes methods by
        // dimension.
        assert methods.length == data.length : "Link Sub Graph methods must match data dimensions";
    }

    /**
	 *
	 * @param scales
	 */
	public CasedPointArray getLinks(Scale[] scales) {

        CasedPointArray p = super.getPoints(scales);
        // Each input point yields two output rows: the link anchor at 2i and the point itself at
        // 2i+1.
        PointArray result = new PointArray(p.dimensionCount(), p.getItemCount()*2);

        for (int d=0; d < p.dimensionCount(); d++) {
            // Every method must be prepared before get is called, since LinkToOrigin and
            // LinkToLocation return values cached here.
            methods[d].prepare(scales, d);
        }

        for (int i=0; i < p.getItemCount(); i++) {

            for (int d=0; d < p.dimensionCount(); d++) {
                result.set(d, i*2, methods[d].get(p.getPoints(), d, i));
                result.set(d, i*2 + 1, p.get(d, i));
            }

            // Only the anchor row 2i is clipped; the data point at 2i+1 is kept as is.
            ensureInsideCoords(result, i*2);
        }

        return new CasedPointArray(result, cases);
    }

    // if the buffer goes outside the range of [0,1] in any dimension we need to make sure the
    // link goes through [0,0] to [1,1]
    private void ensureInsideCoords(PointArray array, int at) {

        float fractionOutside = 0;
        int D = array.dimensionCount();

        for (int i=0; i < D; i++) {
            float v = array.get(i, at);
            if (v < 0) {
                // Fraction of the segment lying below 0, for example anchor -0.5 and point 0.5
                // give 0.5, which moves the anchor to 0. If both ends are equal the division gives
                // infinity, and the anchor becomes NaN.
                fractionOutside = Math.max(fractionOutside, -v/Math.abs(v - array.get(i,at + 1)));
            } else if (v > 1) {
                fractionOutside = Math.max(fractionOutside,(v-1)/Math.abs(v - array.get(i,at + 1)));
            }
        }

        // A fraction of 1 or more means the whole segment is outside, so the anchor is blanked
        // instead of moved.
        if (fractionOutside < 0 || fractionOutside >= 1) {
            // the point is on the far side of the line, so we need to make it a NaN
            // this *should* just mean it is ignored for rendering
            for (int i=0; i < D; i++) {
                array.set(i, at, Float.NaN);
            }
        } else if (fractionOutside > 0)  {
            // this link needs to be adjusted to go through [0,0] to [1,1] and we do this by
            // interpolating the correct fraction between the two end points
            for (int i=0; i < D; i++) {
                // Linear interpolation moves the anchor toward the point by the fraction found
                // above.
                float v = (1-fractionOutside)*array.get(i, at) + fractionOutside*array.get(i, at+1);
                array.set(i, at, v);
            }
        }
    }

    public abstract static class LinkMethod {


        public abstract float get(PointArray p, int dimension, int row);

        /**
		 *
		 * @param scales
		 * @param dimension
		 */
		public abstract void prepare(Scale[] scales, int dimension);
    }

    /**
     * link to the origin of the scale
     */
    public static final class LinkToOrigin extends LinkMethod {

        private float origin;

        /**
		 *
		 * @param p
		 * @param dimension
		 * @param row
		 */
		public float get(PointArray p, int dimension, int row) {
            return origin;
        }

        /**
		 *
		 * @param scales
		 * @param dimension
		 */
		public void prepare(Scale[] scales, int dimension) {
            // Cached per prepare call, so one instance must not be shared across dimensions that
            // are prepared in sequence.
            origin = scales[dimension].getCanonicalOrigin();
        }
    }

    /**
     * Link to a particular position on the scale
     */
    public static final class LinkToLocation extends LinkMethod {

        private final double location;
        private float transformedLocation;

        public LinkToLocation(double location) {
            this.location = location;
        }

        /**
		 *
		 * @param p
		 * @param dimension
		 * @param row
		 */
		public float get(PointArray p, int dimension, int row) {
            return transformedLocation;
        }

        /**
		 *
		 * @param scales
		 * @param dimension
		 */
		public void prepare(Scale[] scales, int dimension) {
            // The location is first transformed by the scale, then mapped into canonical
            // coordinates.
            transformedLocation = scales[dimension].toCanonicalCoordinates(scales[dimension].transformValue(location));
        }
    }

    /**
     * link to the center of the item on the scale
     */
    public static final class LinkToSameLocation extends LinkMethod {

        /**
		 *
		 * @param p
		 * @param dimension
		 * @param row
		 */
		public float get(PointArray p, int dimension, int row) {
            return p.get(dimension, row);
        }

        /**
		 *
		 * @param scales
		 * @param dimension
		 */
		public void prepare(Scale[] scales, int dimension) {
            // no op
        }
    }

    /**
     * link to the baseline; currently not implemented
     */
    public static final class LinkToBase extends LinkMethod {

        /**
		 *
		 * @param p
		 * @param dimension
		 * @param row
		 */
		public float get(PointArray p, int dimension, int row) {
            // Always returns canonical 0.
            return 0;
        }

        /**
		 *
		 * @param scales
		 * @param dimension
		 */
		public void prepare(Scale[] scales, int dimension) {
            // no op
        }
    }

}
