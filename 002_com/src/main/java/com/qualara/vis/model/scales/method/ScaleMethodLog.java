/*
 * Maps data values through a logarithm of a configurable base, shifted by the origin, and builds
 * axis ticks for that mapping. makeTicks first asks makeDecadeTicks for ticks at evenly spaced
 * exponents. When fewer than three of those land on the axis, or the base is not a whole number,
 * it borrows ticks from a linear scale method and re-places each one on this log scale.
 * makeNiceTransformedRange expands ranges in exponent space, and merge combines two log methods
 * into one.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Logarithmic scale.
 */
class ScaleMethodLog extends ScaleMethod {
    /**
     * Logarithm base, fixed at construction; transform, inverseTransform, makeDecadeTicks and the
     * minor tick count all read it.
     */
    final double base;

    ScaleMethodLog(double base) {
        this.base = base;
    }

    public double transform(double value) {
        // Subtracts the origin before taking the log, so with base 10 and origin 0 the value 1000
        // maps to 3.
        return SMath.logB(value - getOrigin(), base);
    }

    public String toString() {
        return "log";
    }

    public int getPreferredMinorTickCount() {
        // Integer bases of 2 or more get base minus 2 minor ticks; base 10 gives 8, the count of
        // the whole multiples 2 to 9 between adjacent powers.
        if (SMath.isInteger(base) && base >= 2) {
            return (int) (base - 2);
        }
        else {
            return super.getPreferredMinorTickCount();
        }
    }

    public double inverseTransform(double value) {
        // Undoes transform: with base 10, value 3 and origin 0 the result is 1000.
        return Math.pow(base, value) + getOrigin();
    }

    public Range ensureLegal(Range range, Range dataRange) {
        double min = range.getMin();
        // An infinite or NaN lower end is replaced by half the data minimum, keeping the upper
        // end; for example, data minimum 4 gives a lower end of 2.
        if (Double.isInfinite(min) || Double.isNaN(min)) {
            return new Range(dataRange.getMin() / 2, range.getMax());
        }
        return range;
    }

    public double getPreferredDelta(Range range, Format spec) {
        // A step of one in exponent space, that is, one tick per power of the base.
        return 1; // a default value
    }

    public final List makeTicks(Scale scale, DataAccess dataAccess, double delta, double tickBase, Format spec) {
        List decadeTicks = makeDecadeTicks(scale, delta, tickBase, spec);
        // Decade ticks are kept only if at least three fall tolerantly inside the unit range and
        // the base is within 1e-6 of an integer; base 10 over 1 to 1000 yields 1, 10, 100 and
        // 1000.
        if (countValid(decadeTicks) >= 3 && !(Math.abs(base - (int) base) > 1e-6)) {
            return decadeTicks;
        }
        else {
            try {
                ScaleMethodLinear method = new ScaleMethodLinear();
                // A separate linear Scale over the same data access, with NICE ends, supplies the
                // linear ticks; its delta is taken from this log scale's range.
                Scale linearScale = new Scale(method, dataAccess, 0, 0, null, NiceRange.NICE, NiceRange.NICE, false, false, false);
                double linearDelta = method.getPreferredDelta(scale.getRange(), spec);

                // XXX: important problem: this breaks the contract of ScaleMethod.makeTicks, returning ticks
                //  which are not properly placed on the lin10 scale.
                List wronglyPlacedLinearTicks = method.makeTicks(linearScale, dataAccess, linearDelta, 0, spec);
                List result = new LinkedList();
                // Each linear tick keeps its data value and label, but its position is recomputed
                // through this scale's transform and canonical mapping.
                for (Iterator it = wronglyPlacedLinearTicks.iterator(); it.hasNext();) {
                    Tick tick = (Tick) it.next();
                    double dataValue = tick.getDataValue();
                    float scaledValue = scale.toCanonicalCoordinates(scale.transformValue(dataValue));
                    result.add(new Tick(dataValue, scaledValue, tick.getLabel()));
                }
                return result;
            }
            catch (VisualizationException e) {
                // On failure of the linear path the decade ticks are returned, even if fewer than
                // three of them are on the axis.
                Log.warning("LogScaleMethod", "makeTicks", "LinearScale method screwed up");
                return decadeTicks;
            }
        }
    }

    /**
     * Counts ticks whose scaled value lies in the unit range, using the tolerant containment test
     * of Range.UNIT.
     */
    private int countValid(List decadeTicks) {
        int n = 0;
        for (Iterator iterator = decadeTicks.iterator(); iterator.hasNext();) {
            Tick tick = (Tick) iterator.next();
            if (Range.UNIT.containsTolerantly(tick.getScaledValue())) {
                n += 1;
            }
        }
        return n;
    }

    /**
     * Works in exponent space: both range ends are converted with SMath.logB and snapped to the
     * delta grid offset by tickBase. It then steps the exponent by delta and turns each step back
     * into a data value with Math.pow.
     */
    List makeDecadeTicks(Scale scale, double delta, double tickBase, Format spec) {
        Range baseRange = scale.getRange();
        double transformedMax = SMath.logB(baseRange.getMax(), base);
        transformedMax = SMath.roundMax(transformedMax, delta, tickBase);
        double transformedMin = SMath.logB(baseRange.getMin(), base);
        if (Double.isNaN(transformedMin)) {
            // When the minimum has no log, the walk starts six exponent units below the max; a max
            // exponent of 3 gives a start of -3.
            transformedMin = transformedMax - 6.0;
        }
        double niceTransformedMin = SMath.roundMin(transformedMin, delta, tickBase);

        // This rounded value only feeds the digit count for labels; the walk itself starts at
        // niceTransformedMin.
        double lowestTick = SMath.roundMax(transformedMin, delta, tickBase);
        int leastDigits = Tick.getLeastDigits(inverseTransform(lowestTick), inverseTransform(transformedMax));

        // The format must get its range and least digits before any label is formatted in the loop
        // below.
        spec.setRange(baseRange);
        spec.setLeastDigits(leastDigits, true);

        List result = new ArrayList();
        double xLog = niceTransformedMin;

        // A non-finite start exponent yields no ticks at all.
        if (Double.isNaN(xLog) || Double.isInfinite(xLog)) {
            return result;
        }

        boolean inverted = scale.getUserInvert();
        int noNumCount = 0;
        while (true) {
            double x = Math.pow(base, xLog);
            float scaledValue = scale.toCanonicalCoordinates(transform(x));
            if (!Float.isNaN(scaledValue)) {
                result.add(new Tick(x, scaledValue, spec.format(x)));
                // The loop stops right after the first tick past the far end: above 1.000001, or
                // below -1e-6 when the user inverted the axis, so one tick beyond the axis is
                // included.
                if ((!inverted && scaledValue > 1.000001) || (inverted && scaledValue < -1e-6)) {
                    return result;
                }
            }
            // Caps the result at 1001 ticks.
            if (result.size() > 1000) {
                return result;
            }
            // Counts steps where both the data value and its position are unusable; after 1000
            // such steps the input is rejected with an IllegalArgumentException that wraps a
            // BadParameterException.
            if ((Double.isInfinite(x) || Double.isNaN(x))
                    && (Float.isNaN(scaledValue))) {
                noNumCount++;
            }
            if (noNumCount >= 1000) {
                throw new IllegalArgumentException("ScaleMethodLog#makeDecadeTicks has bad input.", new BadParameterException("scaledValue", String.valueOf(scaledValue)));
            }
            xLog += delta;
        }
    }

    /**
     * Only NICE is changed, into INTEGER; any other mapping method passes through unchanged.
     */
    private NiceRange.MappingMethod convertNice(NiceRange.MappingMethod method) {
        if (method == NiceRange.NICE) {
            return NiceRange.INTEGER;
        }
        else {
            return method;
        }
    }

    /**
     * Merging with another log method gives a new one with the larger base and the smaller origin;
     * any other method type raises ScaleMergeException.
     */
    public ScaleMethod merge(ScaleMethod method) throws VisualizationException {
        if (method instanceof ScaleMethodLog) {
            ScaleMethodLog scaleMethod = (ScaleMethodLog) method;
            ScaleMethodLog result = new ScaleMethodLog(java.lang.Math.max(base, scaleMethod.base));
            result.setOrigin(java.lang.Math.min(getOrigin().doubleValue(), method.getOrigin().doubleValue()));
            return result;
        }
        else {
            throw new ScaleMergeException();
        }
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper) {
        // NICE is mapped to INTEGER, so the transformed range is expanded to whole powers of the base.
        Range range = new Range(transform(base.getMin()), transform(base.getMax()));
        return new NiceRange(range).expand(convertNice(lower), convertNice(upper));
    }
}
