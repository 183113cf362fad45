package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisDateFormat;
import com.qualara.vis.util.format.VisElapsedTimeFormat;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The most generic method, it does everything reasonably.
 */
class ScaleMethodLinear extends ScaleMethod {
    /**
     * Linear transforms are simple.
     * @see ScaleMethod#transform(double)
     * @param v the value to tranform.
     */
    public double transform(double v) {
        return v;
    }
    
    public String toString() {
        return "linear";
    }
    
    /**
     * Linear inverse transform is equally easy.
     * @see ScaleMethod#inverseTransform(double)
     */
    public double inverseTransform(double v) {
        return v;
    }
    
    /**
     * In linear space, any range is legal.
     * @see ScaleMethod#ensureLegal(Range, Range)
     */
    public Range ensureLegal(Range in, Range dr) {
        return in;
    }
    /**
     * Get the preferred delta for a particular range.
     * @see ScaleMethod#getPreferredDelta(Range, VisFormat)
     */
    double getPreferredDelta(Range range, VisFormat format) {
        double niceDelta =
            NiceRange.getNicestDelta(range, true);
        // A delta below double precision relative to the endpoint, about 2.2e-16, would not
        // advance h; the delta is then floored at that fraction of the endpoint.
        if(Math.abs(niceDelta/range.getMax()) < 2.2e-16) {
            return Math.abs(range.getMax()*2.2e-16);
        } else if(Math.abs(niceDelta/range.getMin()) < 2.2e-16) {
            return Math.abs(range.getMin()*2.2e-16);
        } else {
            if(format instanceof VisElapsedTimeFormat &&
                ((VisElapsedTimeFormat) format).getElapsedTime()) {
                // For elapsed-time formats the delta is snapped to clock units in seconds, e.g. 3
                // days for 3.5 days, 12 hours, 2 hours, 20 minutes, 30 seconds.
                if(niceDelta > 24*60*60) {
                    // Whole days: (int) niceDelta/3600/24 truncates, so 300000 s becomes 3 days,
                    // 259200 s.
                    return ((int) niceDelta/(60*60)/24)*60*60*24;
                } else if(niceDelta >= 12*60*60) {
                    return 12*60*60;
                } else if(niceDelta >= 3*60*60) {
                    // A delta between 3 and 12 hours rounds to 6 hours.
                    return 6*60*60;
                } else if(niceDelta >= 60*60) {
                    return 2*60*60;
                } else if(niceDelta >= 20*60) {
                    return 60*60;
                } else if(niceDelta >= 10*60) {
                    return 20*60;
                } else if(niceDelta >= 5*60) {
                    return 10*60;
                } else if(niceDelta >= 2*60) {
                    return 5*60;
                } else if(niceDelta >= 60) {
                    return 2*60;
                } else if(niceDelta >= 15) {
                    return 30;
                } else if(niceDelta >= 5) {
                    return 10;
                } else if(niceDelta >= 2) {
                    return 2;
                } else {
                    return niceDelta;
                }
            } else {
                return niceDelta;
            }
        }
    }
        
    /**
     * Make tick marks for a linear scale.
     * @see ScaleMethod#makeTicks(ScaleCanonical, ScaleDataAccess, double, double, VisFormat)
     */
    List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        List l = new ArrayList();
        Range defined = sc.getRange();
        // h starts at the first tick position at or below the range minimum, aligned to bias.
        double h = SMath.roundMin(defined.getMin(), delta, bias);
        int nFixedDigits = Tick.getLeastDigits(delta, bias);
        f.setRange(defined);
        f.setLeastDigits(nFixedDigits, false);
        // Caps the loop at 1000 ticks in case the canonical mapping never leaves the unit range.
        int limit = 1000;
        int countOut = 0;
        int anyIn = 0;
        for (int i=0; i<limit; i++) {
            //iterate over canonical space to take care of weird ranges,
            //including reversed ones.
            double value = sc.inverseTransformValue(h);
            float canon = sc.toCanonicalCoordinates(h);
            if (!Range.UNIT.containsTolerantly(canon)) {
                // Stops on the second consecutive out-of-range tick after at least one inside, so
                // one tick past each end is kept.
                if (countOut != 0 && anyIn != 0) {
                    break;
                }
                countOut++;
            } else {
                countOut = 0;
                anyIn = 1;
            }
            if (f instanceof VisDateFormat) {
                //h is a date in scale space, not really in data space
                double ovalue = ((VisDateFormat)f).dateToDouble(((VisDateFormat)sc.getFormat()).doubleToDate(h));
                l.add(new Tick(value, canon, f.format(ovalue)));
            } else {
                l.add(new Tick(value, canon, f.format(h)));
            }
            h += delta;
        }
        return l;
    }
    /**
     * Linear scales can only be merged with other linear scales.
     * @see ScaleMethod#merge(ScaleMethod)
     */
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodLinear) {
            ScaleMethodLinear smc = new ScaleMethodLinear();
            smc.setOrigin(Math.min(origin, m.origin));
            return smc;
        } else {
            throw new ScaleMergeException();
        }
    }

    boolean isLinear() {
        return true;
    }
}
