package com.qualara.vis.model.scales;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.statistic.DistributionType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.List;

/**
 * A scale method defines the one-dimensional mapping from value space to
 * canonical space. It is subclassed to implement linear, log, power, asn, etc.,
 * transformations. This class is used mainly by ScaleCanonical.
 *
 */
public abstract class ScaleMethod {

    /**
     * This is the amount to subtract from the incoming value to transform it.
     * This is used only in log scales for small data values. The transform
     * will ensure that origin + epsilon isn't negative. This is essential when
     * mixing more than one observation on a scale such as a bar chart.
     * The zero of a log scale must be a constant. If there is wanton scaling of
     * the data in the case of mixed large and small values, the effect in
     * canonical coordinates will be totally random. In general, scaling should
     * never occur in positive-only scales such as log.
     * @see ScaleMethodLog
     */
    double origin = 0.0;

    /**
     * Transform a value in this ScaleMethod into canonical coordinates
     * with zero at the bottom and one at the top.
     * @param v the double value to transform.
     * @return the value in canonical coordinates, starting at 0.0 and ending
     * at 1.0.  If the value is illegal, Double.NaN is returned.
     */
    public abstract double transform(double v);

    /**
     * Take a value in canonical space and return the value in this scale.
     */
    abstract double inverseTransform(double v);

    /**
     * Make legal ranges from possibly illegal ranges and return them, or
     * throw an exception if the range request cannot be made to work. Some
     * sample cases:
     *   asn scale: [-3, 2]  becomes [0.0, 1.0]
     * @param in the requested ranges.
     * @param definedRange the range of data
     * @return legal ranges that the scale can use.
     */
    abstract Range ensureLegal(Range in, Range definedRange);

    /**
     * How far between successive tick marks?
     */
    abstract double getPreferredDelta(Range range, VisFormat format);

    /**
     * Create tick marks for this canonical scale.
     * @param canonical The canonical scale for which this method has all
     * the information. The canonical scale also knows about the incoming
     * data, ensured legal ranges, bar scales for bar charts, and patterns
     * for busy charts.
     * @param dac data access for scale.
     * @param delta the tick delta.
     * @param bias fundamental start location for ticks.
     * @param f provides format for labels.
     */
    abstract List makeTicks(ScaleCanonical canonical, ScaleDataAccess dac, double delta,
            double bias, VisFormat f);
    /**
     * @return Returns the origin.
     * @see #origin
     */
    final double getOrigin() {
        return origin;
    }
    /**
     * @param o The origin to set.
     * @see #origin
     */
    final void setOrigin(double o) {
        origin = o;
    }
    /**
     * Merge this method with the specifed one or throw an exception if it can't be done.
     * @param m The method to merge with.
     * @return The merged method.
     * @throws VisualizationException if not mergeable.
     */
    abstract ScaleMethod merge(ScaleMethod m) throws VisualizationException;
    /**
     * @return if two values separated by a delta are linear with each other
     */
    boolean isLinear() {
        // Only linear methods, or derived methods over one, report true.
        return false;
    }
    /**
     * @param in a legal range in data values.
     * @return the next range in tranformed space, pulled outside to nice values.
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        // Nice values are found in whatever space the range is given in; subclasses transform
        // first when ticks live in transformed space.
        NiceRange nr = new NiceRange(in);
        return nr.expand(nMax,nMin);
    }
    /**
     * @param in a legal range in data values.
     * @param allowZero whether to expand the range to zero
     * @return the next range in tranformed space, pulled outside to nice values.
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin, boolean allowZero) {
        // allowZero is ignored by default; subclasses that care must override this overload.
        return makeNiceTransformedRange(in, nMax, nMin);
    }
    /**
     * Create a scale method.
     * @param mt the type
     * @param base used as the log base or the power exponent.
     * @param type used to find the parent depending on the distribution.
     * @param arg1 distribution-specific argument.
     * @param arg2 distribution-specific argument.
     * @return the scale method.
     * @throws IllegalArgumentException if the type is not known.
     */
    public static ScaleMethod make(ScaleMethodType mt, Double base, DistributionType type,
                                   Double arg1, Double arg2) throws BadParameterException {
        // A null type is treated as linear, so the default is checked before any other case and
        // never reaches the throw below.
        if (mt == ScaleMethodType.LINEAR || mt == null)  {
            return makeLinear();
        } else if (mt == ScaleMethodType.LOG || mt == ScaleMethodType.LOG_SAFE) {
            // A missing base defaults to 10; LOG_SAFE picks the safe variant with the same base.
            return makeLog(base==null ? 10.0 : base.doubleValue(), mt == ScaleMethodType.LOG_SAFE);
        } else if (mt == ScaleMethodType.POWER || mt == ScaleMethodType.POWER_SAFE) {
            // A missing exponent defaults to 0.5, a square-root scale; POWER_SAFE picks the safe
            // variant.
            return makePower(base==null ? 0.5 : base.doubleValue(), mt == ScaleMethodType.POWER_SAFE);
        } else if (mt == ScaleMethodType.ASN) {
            return makeAsn();
        } else if (mt == ScaleMethodType.ATANH) {
            return makeAtanh();
        } else if (mt == ScaleMethodType.PROB) {
            return makeProb(type, arg1, arg2);
        } else if (mt == ScaleMethodType.PROBIT) {
            return makeProbit();
        } else if (mt == ScaleMethodType.LOGIT) {
            return makeLogit();
        } else {
            // Only reached for a non-null type with no branch above, so mt.toString() cannot throw
            // here.
            throw new IllegalArgumentException(mt.toString());
        }
    }

    private static ScaleMethod makeLogit() {
        return new ScaleMethodLogit();
    }

    private static ScaleMethod makeProbit() {
        return new ScaleMethodProbit();
    }

    private static ScaleMethod makeProb(DistributionType type, Double arg1, Double arg2) throws BadParameterException {
        return new ScaleMethodProbability(type, arg1, arg2);
    }

    private static ScaleMethod makeAtanh() {
        return new ScaleMethodAtanh();
    }

    public static ScaleMethod makeLinear() {
        return new ScaleMethodLinear();
    }
    
    private static ScaleMethod makeAsn() {
        return new ScaleMethodAsn();
    }
    
    public static ScaleMethod makeLog(double base, boolean isSafe) {
        ScaleMethod lsm = isSafe ? 
						(ScaleMethod) new ScaleMethodSafeLog(base) :
						(ScaleMethod) new ScaleMethodLog(base);
        return lsm;
    }
    
    public static ScaleMethod makePower(double exp, boolean isSafe) {
        // An exponent of 1 is the identity, so a linear method is returned instead, which also
        // gives linear ticks and merging.
        if (SMath.equals(exp, 1.0)) {
            return makeLinear();
        } else {
            ScaleMethod psm = isSafe ? 
									(ScaleMethod) new ScaleMethodSafePower(exp) :
									(ScaleMethod) new ScaleMethodPower(exp);
            return psm;
        }
    }
     
    /**
     * Return the preferred minor tick count if this is a ScaleMethod where the
     * major-minor ratio varies like 1, 5, 10, 100. Log is the prime candidate for this.
     * @return the prefered minor tick count for nice labels.
     */
    public int getPreferredMinorTickCount() {
        // Four minor ticks split a major interval into five parts, e.g. 0, 0.2, ... 1.0 between 0
        // and 1.
        return 4;
    }
}
