/*
 * Maps data values through (value − origin) raised to a fixed exponent; a negative exponent
 * reverses the axis. makeTicks walks data values in tickDelta steps from a rounded minimum. It
 * keeps ticks near the visible window that sit at least 5 percent of the axis apart and thins out
 * close neighbours. It then calls addExtraInitialTicks repeatedly to fill a wide first gap.
 * makeNiceTransformedRange expands in data space before transforming, with fallbacks for
 * non-finite ends, and merge keeps the larger exponent and smaller origin.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ScaleMethodPower extends ScaleMethod {
    final private static double MINIMUM_TICK_DISTANCE = 0.05d; // 5 percent of the axis length
    final private static double MAXIMUM_TICK_DISTANCE = 0.10d; // 10 percent of the axis length

    final double exponent;

    ScaleMethodPower(double exponent) {
        this.exponent = exponent;
    }

    /**
     * For positive inputs a negative exponent makes transform decrease: with exponent -1, 2 maps
     * to 0.5 and 4 to 0.25.
     */
    public boolean reversesScale() {
        return exponent < 0;
    }

    public double transform(double value) {
        // With exponent 0.5 and origin 0, the value 9 maps to 3.
        return Math.pow(value - getOrigin(), exponent);
    }

    public String toString() {
        return "power";
    }

    public double inverseTransform(double value) {
        if (value < 0) {
            // Negative transformed values have no data value.
            return Double.NaN;
        }

        // With exponent 0.5, the value 3 maps back to 9, plus the origin.
        return Math.pow(value, 1 / exponent) + getOrigin();
    }

    /**
     * Non-finite ends are replaced by the matching data range ends, and the result is reordered so
     * that min is not above max.
     */
    public Range ensureLegal(Range range, Range dataRange) {
        double min = range.getMin();
        double max = range.getMax();
        if (Double.isInfinite(min) || Double.isNaN(min)) {
            min = dataRange.getMin();
        }
        if (Double.isInfinite(max) || Double.isNaN(max)) {
            max = dataRange.getMax();
        }
        return new Range(java.lang.Math.min(min, max), java.lang.Math.max(min, max));
    }

    public double getPreferredDelta(Range range, Format spec) {
        return NiceRange.getNicestDelta(range, true);
    }

    public List makeTicks(Scale scale, DataAccess dataAccess, double tickDelta, double tickBase, Format spec) {
        List result = new ArrayList();
        Range range = scale.getRange();
        double min = SMath.roundMin(range.getMin(), tickDelta, tickBase);
        // A start whose transform is not finite moves one step up; for example, 0 with exponent -1
        // and origin 0 gives Infinity.
        if (Double.isInfinite(transform(min)) || Double.isNaN(transform(min))) {
            min += tickDelta;
        }

        int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);
        spec.setRange(scale.getRange());
        // The negative-exponent flag is passed to the format along with the digit count.
        spec.setLeastDigits(leastDigits, exponent < 0);

        int iters = 0;
        double x = min;
        // The start of -99 makes the first tick always pass the distance test; the walk is bounded
        // at 100 steps.
        float lastScaledValue = -99;
        while (iters++ < 100) {
            float scaledValue = scale.toCanonicalCoordinates(transform(x));
            // A tick is kept if its position is a number and lies more than 0.05 from the last
            // kept tick. It must also fall between -0.2 and 1.2, but the very first kept tick is
            // exempt from that window.
            if (!Float.isNaN(scaledValue) &&
                    (java.lang.Math.abs(lastScaledValue - scaledValue) > MINIMUM_TICK_DISTANCE) &&
                    ((scaledValue < 1.2 && scaledValue > -0.2) || result.size() == 0)) {
                result.add(new Tick(x, scaledValue, spec.format(x)));
                lastScaledValue = scaledValue;
            }
            x += tickDelta;
        }

        Tick p1, p2;
        Iterator iterator = result.iterator();
        // Thinning compares each tick with the last one kept and removes it when they are closer
        // than 0.05; the final tick is never removed, because removal happens only while another
        // tick follows.
        if (iterator.hasNext()) {
            p1 = (Tick) iterator.next();
            while (iterator.hasNext()) {
                p2 = (Tick) iterator.next();
                if (iterator.hasNext()) {
                    if (java.lang.Math.abs(p2.getScaledValue() - p1.getScaledValue()) < MINIMUM_TICK_DISTANCE) {
                        iterator.remove();
                    }
                    else {
                        p1 = p2;
                    }
                }
            }

            while (addExtraInitialTicks(result, spec, scale));
        }

        return result;
    }

    /**
     * Returns true when it inserted something, so the caller keeps calling it until no tick is
     * added. With fewer than two ticks it puts a tick for data value 0 at the front. Otherwise it
     * fills the gap between the first two ticks, unless that gap is already under 0.10 of the
     * axis.
     */
    private boolean addExtraInitialTicks(List result, Format spec, Scale scale) {
        int len = result.size();
        if (len < 2) {
            Tick tick = new Tick(0, scale.toCanonicalCoordinates(transform(0)), spec.format(0));
            result.add(0, tick);
            return true;
        }

        //
        // Ticks 1 and 2
        //
        Tick tick1 = (Tick) result.get(0);
        Tick tick2 = (Tick) result.get(1);
        Tick lastTick = tick2;

        float a = tick2.getScaledValue() - tick1.getScaledValue();
        if (java.lang.Math.abs(a) < MAXIMUM_TICK_DISTANCE) {
            return false;
        }

        //
        // Make extra ticks between the first two ticks
        //
        double exp = 10;
        // Candidates are tenths of SMath.higherPower of the second tick's magnitude. If that power
        // is 100, the candidates are 100, 90, down to 0, and for ticks at 0 and 50 only 40, 30, 20
        // and 10 lie strictly between them.
        double upper = SMath.higherPower(java.lang.Math.abs(tick2.getDataValue()), exp);
        for (int i = (int) exp; i >= 0; i--) {
            double value = i * upper / exp;
            if (value > tick1.getDataValue() && value < tick2.getDataValue()) {
                // The format range is narrowed to each candidate's span before its label is made,
                // and it stays changed after this method returns.
                spec.setRange(new Range(tick1.getDataValue(), value));
                Tick tick = new Tick(value, scale.toCanonicalCoordinates(transform(value)), spec.format(value));
                if (java.lang.Math.abs(tick1.getScaledValue() - tick.getScaledValue()) > MINIMUM_TICK_DISTANCE &&
                        java.lang.Math.abs(lastTick.getScaledValue() - tick.getScaledValue()) > MINIMUM_TICK_DISTANCE) {
                    // Candidates run downward and each is inserted at index 1, so the list stays
                    // in ascending order; each insert must be more than 0.05 from the first tick
                    // and from the previous insert.
                    result.add(1, tick);
                    lastTick = tick;
                }
            }
        }

        return result.size() > len;
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper) {
        // The plain form never treats the scale as a date scale.
        return makeNiceTransformedRange(base, lower, upper, false);
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper,
            boolean dateScale) {

        NiceRange result = new NiceRange(base);
        // Do not expand the range for date scales.
        if (!dateScale) {
            result = result.expand(lower, upper);
        }

        double a = transform(result.getMin());
        double b = transform(result.getMax());
        // A non-finite transformed end falls back to the transform of the unexpanded data end.
        if (Double.isNaN(a) || Double.isInfinite(a)) {
            a = transform(base.getMin());
        }
        if (Double.isNaN(b) || Double.isInfinite(b)) {
            b = transform(base.getMax());
        }

        // For example, if expansion moves a data minimum of 0.5 down to 0 with exponent 2, a
        // becomes 0 and this branch takes the minimum from a nice range around 0.5 to 0.75.
        if (a < b && a < 1e-15 && base.getMin() > 1e-15) {
            // The transformed minimum dropped to about zero although the data minimum is positive,
            // so take the minimum from a nice range around the data minimum instead.
            NiceRange lowEnd = new NiceRange(base.getMin(), base.getMin() * 1.5).expand(lower, upper);
            a = transform(lowEnd.getMin());
        }
        // The ends are ordered here because a negative exponent turns the larger data end into the
        // smaller transformed value.
        return new Range(java.lang.Math.min(a, b), java.lang.Math.max(a, b));
    }

    public ScaleMethod merge(ScaleMethod method) throws VisualizationException {
        if (method instanceof ScaleMethodPower) {
            ScaleMethodPower scaleMethod = (ScaleMethodPower) method;
            // Merging with another power method keeps the larger exponent and the smaller origin;
            // other types raise ScaleMergeException.
            ScaleMethodPower result = new ScaleMethodPower(java.lang.Math.max(exponent, scaleMethod.exponent));
            result.setOrigin(java.lang.Math.min(getOrigin().doubleValue(), method.getOrigin().doubleValue()));
            return result;
        }
        else {
            throw new ScaleMergeException();
        }
    }

    public double getExponent() {
        return exponent;
    }
}
