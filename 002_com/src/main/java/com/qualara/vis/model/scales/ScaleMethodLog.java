package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Log scales can take any base.
 */
class ScaleMethodLog extends ScaleMethod {
    /**
     * The record of the base to allow merging.
     */
    final double base;
    /**
     * Create a log scale.
     * @param base and what the base is.
     */
    ScaleMethodLog(double base) {
        this.base = base;
    }
    
    public double transform(double v) {
        // Subtracting origin lets data near or below zero stay in the log domain; v - origin must
        // be positive or the result is undefined.
        return SMath.logB(v-origin, base);
    }
    
    public String toString() {
        return "log";
    }

    public int getPreferredMinorTickCount() {
        // For an integer base b, b - 2 minor ticks mark the integer multiples in between, e.g. 8
        // for base 10.
        if (SMath.isInteger(base) && base >= 2) {
            return (int)(base - 2);
        } else {
            return super.getPreferredMinorTickCount();
        }
    }

    double inverseTransform(double v) {
        // Exact inverse of transform: base^v puts origin back.
        return Math.pow(base, v) + origin;
    }

    /**
     * Replace an infinite or undefined minimum with half the minimum of the
     * data range.
     */
    Range ensureLegal(Range in, Range dr) {
        double v = in.getMin();
        if (Double.isInfinite(v) || Double.isNaN(v)) {
            // Halving the data minimum gives a positive lower bound one step below the data when
            // it is positive, e.g. 0.5 for a minimum of 1.
            double m = dr.getMin()/2.0;
            v = m;
        } else {
            return in;
        }
        return new Range(v, in.getMax());
    }

    /**
     * Preferred delta is identically one.
     */
    double getPreferredDelta(Range range, VisFormat f) {
        return 1.0;
    }
    /**
     * Make decade ticks, falling back to the routine in ScaleMethodLinear
     * if fewer than three of them fall within the scale or the base is
     * not an integer.
     * @see ScaleMethod#makeTicks(ScaleCanonical, ScaleDataAccess, double, double, VisFormat)
     */
    final List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        List l = makeDecadeTicks(sc, delta, bias, f);
        int count = countValid(l);
        // Decade ticks are used only when at least three fall in the unit interval and the base is
        // within 1e-6 of an integer.
        if (count >= 3 && !(Math.abs(base - (int)base) > 1.0e-6)) {
            return l;
        } else {
            try {
                ScaleMethod lin = new ScaleMethodLinear();
                Range prefRange = sc.getRange();
                double prefDelta = lin.getPreferredDelta(prefRange, f);
                ScaleCanonical msc =
                    new ScaleCanonical(lin, dac, 0.0, 0.0, null, 
                                       NiceRange.NICE, NiceRange.NICE,
                                       false, false, false);
                // Linear ticks are made on a temporary linear scale, then rescaled below into this
                // log scale's canonical space.
                List ll = lin.makeTicks(msc, dac, prefDelta, 0.0, f);
                List linearTicks = new LinkedList();
                Iterator it = ll.iterator();
                while (it.hasNext()) {
                    Tick t = (Tick) it.next();
                    double gv = t.getDataValue();
                    float sv = (float) sc.toCanonicalCoordinates(sc.transformValue(gv));
                    t = new Tick(gv, sv, t.getLabel());
                    linearTicks.add(t);
                }
                return linearTicks;
            } catch (VisualizationException e) {
                // On failure the decade ticks are returned anyway, even if too few are visible.
                Log.warning("LogScaleMethod", "makeTicks", "LinearScale method screwed up");
            }
            return l;
        }
    }
    /**
     * Count the number of valid tick marks.
     * @param l the input ticks.
     * @return their number.
     */
    private int countValid(List l) {
        int ans = 0;
        Iterator it = l.iterator();
        while (it.hasNext()) {
            Tick t = (Tick) it.next();
            // Only ticks whose scaled value is within the unit interval, with tolerance, are
            // counted.
            if (Range.UNIT.containsTolerantly(t.getScaledValue())) {
                ans++;
            }
        }
        return ans;
    }
    /**
     * Find the decades within the range and mark them.
     * @param sc the scale.
     * @param delta the delta to use user-defined.
     * @param bias next user-defined.
     * @return the ticks so marked.
     */ 
    List makeDecadeTicks(ScaleCanonical sc, double delta, double bias, VisFormat f) {
        Range defined = sc.getRange();
        double maxExp = SMath.roundMax(SMath.logB(defined.getMax(), base), delta, bias);
        double minValue = defined.getMin();
        double minExp = SMath.logB(minValue, base);
        if (Double.isNaN(minExp)) {
            // A non-positive minimum gives NaN for the log, so six decades below the top exponent
            // are shown instead.
            minExp = maxExp - 6;
        }
        double startExp = SMath.roundMin(minExp, delta, bias);
        int nFixedDigits = 
            Tick.getLeastDigits(
                inverseTransform(
                    SMath.roundMax(minExp, delta, bias)),
                inverseTransform(maxExp));
 
        f.setRange(defined);
        f.setLeastDigits(nFixedDigits, true);
        List l = new ArrayList();
        double h = startExp;
        // With no finite starting exponent no ticks can be placed, so an empty list is returned.
        if (Double.isNaN(h) || Double.isInfinite(h)) {
            return l;
        }
        boolean reversed = sc.userInvert;
        for (;;) {
            double value = Math.pow(base, h);
            float canon =
                (float) sc.toCanonicalCoordinates(transform(value));
            if (!Float.isNaN(canon)) {
                l.add(new Tick(value, canon, f.format(value)));
                // One tick past the far end is kept, then the loop stops; the end is 0 when the
                // user inverted the scale.
                if (!reversed && canon > 1.000001 ||
                    reversed && canon < -0.000001) {
                    break;
                }
            }
            // Caps the loop at about 1000 ticks when the end is never reached, e.g. on NaN
            // canonical values.
            if (l.size() > 1000) {
                break;
            }
            h += delta;
        }
        return l;
    }
    /**
     * Convert MappingMethod.NICE to MappingMethod.INTEGER since a nice log method can't be extended
     * to, say, powers of two, as it is in linear scales.
     * @param in the input MappingMethod.
     * @return the disallowed MappingMethod.NICE has been converted to MappingMethod.INTEGER.
     */
    private NiceRange.MappingMethod convertNice(NiceRange.MappingMethod in) {
        // Nice values in log space become integer exponents, so ticks fall on whole powers of the
        // base.
        return in == NiceRange.NICE ? NiceRange.INTEGER : in;
    }
    /**
     * A log method can be merged with any other log method, using the
     * larger base and the smaller origin.
     */
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodLog) {
            ScaleMethodLog smc = 
                new ScaleMethodLog(Math.max(base, ((ScaleMethodLog)m).base));
            smc.setOrigin(Math.min(origin, m.origin));
            return smc;
        } else {
            throw new ScaleMergeException();
        }
    }

    /**
     * Make a legal range, converting a MappingMethod.NICE to MappingMethod.INTEGER if needed.
     * @param in a legal range in data values.
     * @return the next range in tranformed space, pulled outside to nice values.
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        // Nice bounds are found on exponents, e.g. data 3 to 700 in base 10 gives about 0.48 to
        // 2.85, widened to 0 to 3.
        Range tran = new Range(transform(in.getMin()), transform(in.getMax()));
        return super.makeNiceTransformedRange(tran, 
                                              convertNice(nMax), convertNice(nMin));
    }
}
