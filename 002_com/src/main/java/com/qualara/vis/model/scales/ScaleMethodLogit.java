package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The logit scale, which is useful for proportional differences.
 */
class ScaleMethodLogit extends ScaleMethod {
    /**
     * @see ScaleMethod#transform(double)
     * @param v the value to tranform.
     */
    public double transform(double v) {
        // The logit is infinite at 0 and 1, so the end ticks map to infinite canonical values.
        return SMath.logit(v);
    }
    
    public String toString() {
        return "logit";
    }
    
    /**
     * @see ScaleMethod#inverseTransform(double)
     */
    public double inverseTransform(double v) {
        return SMath.logiti(v);
    }

    public Range ensureLegal(Range in, Range dr) {
        // The legal range is always the 0 to 1 proportions, regardless of request.
        return new Range(0.0, 1.0);
    }
    /**
     * @see ScaleMethod#makeNiceTransformedRange(Range, NiceRange.MappingMethod, NiceRange.MappingMethod, boolean)
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        // Fixed to the unit range; nice expansion is never applied.
        return new Range(0.0, 1.0);
    }

    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin, boolean allowZero) {
        return new Range(0.0, 1.0);
    }

    /**
     * Return a delta of 0.2, ignoring the range.
     * @see ScaleMethod#getPreferredDelta(Range, VisFormat)
     */
    double getPreferredDelta(Range range, VisFormat f) {
        return 0.2;
    }
    /**
     * Make tick marks for logit.
     * @see ScaleMethod#makeTicks(ScaleCanonical, ScaleDataAccess, double, double, VisFormat)
     */
    List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        List l = new ArrayList();
        int nFixedDigits = Tick.getLeastDigits(delta, bias);
        f.setRange(sc.getRange());
        f.setLeastDigits(nFixedDigits, false);
        // Ticks step over data values 0 to 1; floating steps of 0.2 may miss 1.0.
        for (double i=0.0; i <= 1.0; i += delta) {
            double value = i;
            float canon = sc.toCanonicalCoordinates(transform(value));
            l.add(new Tick(value, canon, f.format(value)));
        }
        return l;        
    }
    /**
     * Merging with logits is easy.
     * @throws VisualizationException if not mergeable.
     * @see ScaleMethod#merge(ScaleMethod)
     */
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodLogit) {
            ScaleMethodLogit smc = new ScaleMethodLogit();
            // The merged logit scale keeps the smaller of the two origins.
            smc.setOrigin(Math.min(origin, m.origin));
            return smc;
        } else {
            throw new ScaleMergeException();
        }
    }
}
