package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;
import com.qualara.vis.util.stats.Distribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the probability scale. There are no parameters inherent
 * in this scale. Further, a probability scale implies that the underlying
 * data is distributed according to whatever distribution is under discussion.
 * 
 * 
 */
class ScaleMethodProbability extends ScaleMethod {

    //
    // Fields
    //
	/** The theoretical distribution implied by this probability scale. */
	private Distribution distribution;
    /**
     * Optional distribution parameters; both are passed as they are to cdf and cdfinv, and either
     * may be null.
     */
    private Double p, q;

    //
    // Public interface
    //
    
    /**
     * Construct this object.
     * @param dtype the probability distribution type.
     * @throws BadParameterException if the distribution is unknown
     */
    public ScaleMethodProbability(DistributionType dtype, Double p, Double q) 
	throws BadParameterException
    {
        this.distribution = Distribution.forType(dtype);
        this.p = p;

        this.q = q;
    }

    /**
     * Construct this object with already parsed and legal values for p and q.
     * @param distribution
     */
    private ScaleMethodProbability(Distribution distribution, Double p, Double q) {
        this.distribution = distribution;
        this.p = p;
        this.q = q;
    }

    public double transform(double v) {
        // Data values are probabilities, mapped through the inverse CDF to screen positions.
        return distribution.cdfinv(v, p, q);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer(30);
        sb.append("prob(");
        sb.append(distribution);
        sb.append(", ");
        sb.append(p);
        sb.append(", ");
        sb.append(q);
        sb.append(')');
        return sb.toString();
    }
    
    public double inverseTransform(double t) {
        return distribution.cdf(t, p, q);
    }

    public Range ensureLegal(Range rawRange, Range defaultRange) {
        // Any raw range is accepted unchanged.
        return rawRange;
    }

    Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod min, NiceRange.MappingMethod max) {
        // Use the lowest power of ten found on either side of the probability range.
        double lowestPower = SMath.lowestPowerOf10(rawRange.getMin());
        // The tighter of the two tails sets both ends, so the range is symmetric in probability.
        // For example, min 0.003 and max 0.99 give amount 0.001 if lowestPowerOf10 rounds down to
        // a power of ten.
        double amount = Math.min(lowestPower, SMath.lowestPowerOf10(1.0 - rawRange.getMax()));
        return new Range(transform(amount), transform(1.0 - amount));
    }

    double getPreferredDelta(Range properRange, VisFormat format) {
        return 0.1;
    }

    List makeTicks(ScaleCanonical scaleBase, ScaleDataAccess dataAccess,
            double bestVirtualInterval, double virtualIntervalOffset, VisFormat format) {
        // Initial capacity of the tick list
        final int LABELS = 10;
        List result = new ArrayList(LABELS);
        // First, powers of ten from the lowest power visible to 0.1
        double currentPower = SMath.lowestPowerOf10(scaleBase.getDataRange().getMin());
        // Each decade below 0.1 gets a tick at 1 and at 5 times its power, for example 0.01 and
        // 0.05.
        for (;currentPower < 0.1; currentPower *= 10.0) {
            addTick(result, scaleBase, format, currentPower);
            addTick(result, scaleBase, format, currentPower*5.0);
        }
        // Next, ticks from 0.1 up to 0.9 at the given interval
        for (double d = 0.1; d < 0.9; d += bestVirtualInterval)
            addTick(result, scaleBase, format, d);
        // Last, mirror image of first
        for (currentPower = SMath.lowestPowerOf10(scaleBase.getDataRange().getMin());
                currentPower < 0.1; currentPower *= 10.0) {
            // These mirror the lower-tail ticks (0.99, 0.95, ...) so both tails are labelled in
            // the same way.
            addTick(result, scaleBase, format, 1.0-currentPower);
            addTick(result, scaleBase, format, 1.0-currentPower*5.0);
        }
        return result;
    }

    private void addTick(List addTo, ScaleCanonical scale, VisFormat format, double virtual) {
        addTo.add(new Tick(virtual, scale.toCanonicalCoordinates(transform(virtual)), format.format(virtual)));
    }

    ScaleMethod merge(ScaleMethod other) throws VisualizationException {
        if (other instanceof ScaleMethodProbability) {
            ScaleMethodProbability merged = new ScaleMethodProbability(distribution, p, q);
            ScaleMethodProbability o = (ScaleMethodProbability)other;
            // Probability scales merge only if the distribution and both parameters match exactly,
            // with null matching only null.
            if (!equalDouble(this.p, o.p) || !equalDouble(this.q, o.q) || distribution != o.distribution)
                throw new ScaleMergeException();
            merged.setOrigin(Math.min(origin, other.origin));
            return merged;
        }
        throw new ScaleMergeException();
    }

    /**
     * Null-safe equality of two Doubles.
     */
    private static boolean equalDouble(Double lhs, Double rhs) {
        // This reference check also covers the case where both values are null.
        if (lhs == rhs)
            return true;
        if (lhs != null)
            return lhs.equals(rhs);
        return false;
    }

}
