/*
 * Maps probabilities to a distribution's quantiles: transform is the distribution's inverse CDF
 * with parameters p and q, and inverseTransform is its CDF. Ticks combine decade values and their
 * fivefold multiples below 0.1, even steps from 0.1 up to 0.9, and the mirrored complements near
 * 1. The nice range is symmetric around one half, using the smaller margin of the two ends.
 * Merging requires the same distribution object and equal parameters.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.stats.Distribution;

import java.util.ArrayList;
import java.util.List;

class ScaleMethodProbability extends ScaleMethod {
    private Distribution distribution;
    /**
     * The two distribution parameters are passed unchanged to cdf and cdfinv, and either may be
     * null.
     */
    private Double p;
    private Double q;

    /**
     * Apart from Distribution.forType, this constructor only assigns fields, so a
     * BadParameterException can come only from that call.
     */
    public ScaleMethodProbability(DistributionType distributionType, Double p, Double q) throws BadParameterException {
        this.distribution = Distribution.forType(distributionType);
        this.p = p;
        this.q = q;
    }

    /**
     * Used by merge to reuse an existing Distribution object instead of looking one up by type.
     */
    private ScaleMethodProbability(Distribution distribution, Double p, Double q) {
        this.distribution = distribution;
        this.p = p;
        this.q = q;
    }

    public double transform(double value) {
        return distribution.cdfinv(value, p, q);
    }

    public String toString() {
        StringBuilder s = new StringBuilder(30);
        s.append("prob(");
        s.append(distribution);
        s.append(", ");
        s.append(p);
        s.append(", ");
        s.append(q);
        s.append(')');
        return s.toString();
    }

    public double inverseTransform(double value) {
        return distribution.cdf(value, p, q);
    }

    public Range ensureLegal(Range range, Range dataRange) {
        // The range is returned as given, without any checks.
        return range;
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper) {
        // The narrower of the two tail margins is used on both sides. If lowestPowerOf10 gives
        // 0.001 for the low end and 0.01 for the high end, dx is 0.001 and the range is
        // transform(0.001) to transform(0.999).
        double a = SMath.lowestPowerOf10(base.getMin());
        double b = SMath.lowestPowerOf10(1 - base.getMax());
        double dx = java.lang.Math.min(a, b);
        return new Range(transform(dx), transform(1 - dx));
    }

    public double getPreferredDelta(Range range, Format spec) {
        return 0.1; // just a default value
    }

    public List makeTicks(Scale scale, DataAccess dataAccess, double tickDelta, double tickBase, Format spec) {
        List result = new ArrayList(10);

        // Tick placement starts from the scale's data range, not from its transformed range.
        Range base = scale.getDataRange();

        double a = SMath.lowestPowerOf10(base.getMin());
        double x;
        // The lower tail gets each power of ten and five times it, below 0.1; with a = 0.001 these
        // are 0.001, 0.005, 0.01 and 0.05.
        for (x = a; x < 0.1; x *= 10) {
            addTick(result, scale, spec, x);
            addTick(result, scale, spec, x * 5);
        }

        // The middle ticks start at 0.1 and step by tickDelta while they stay below 0.9.
        for (x = 0.1; x < 0.9; x += tickDelta) {
            addTick(result, scale, spec, x);
        }

        // The upper tail mirrors the lower one; with a = 0.001 it adds 0.999, 0.995, 0.99 and
        // 0.95.
        for (x = a; x < 0.1; x *= 10) {
            addTick(result, scale, spec, 1 - x);
            addTick(result, scale, spec, 1 - x * 5);
        }

        return result;
    }

    private void addTick(List result, Scale scale, Format spec, double value) {
        // Unlike the other methods, no tick is filtered by position, and the format range is not
        // set before labelling.
        result.add(new Tick(value, scale.toCanonicalCoordinates(transform(value)), spec.format(value)));
    }

    public ScaleMethod merge(ScaleMethod method) throws VisualizationException {
        if (method instanceof ScaleMethodProbability) {
            ScaleMethodProbability result = new ScaleMethodProbability(distribution, p, q);
            ScaleMethodProbability other = (ScaleMethodProbability) method;
            // The distribution is compared by identity, while p and q are compared by value
            // through equalDouble; any mismatch raises ScaleMergeException.
            if (equalDouble(p, other.p) && equalDouble(q, other.q) && distribution == other.distribution) {
                result.setOrigin(java.lang.Math.min(getOrigin().doubleValue(), method.getOrigin().doubleValue()));
                return result;
            }
            else {
                throw new ScaleMergeException();
            }
        }
        else {
            throw new ScaleMergeException();
        }
    }

    /**
     * Null-aware equality: two nulls or the same object are equal, one null is not, and otherwise
     * Double.equals decides.
     */
    private static boolean equalDouble(Double p, Double q) {
        if (p == q) {
            return true;
        }
        else if (p != null) {
            return p.equals(q);
        }
        return false;
    }
}
