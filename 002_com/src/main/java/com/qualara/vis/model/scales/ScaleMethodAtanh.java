package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The atanh scale, which is useful for correlations.
 */
class ScaleMethodAtanh extends ScaleMethod {
    /**
     * @see ScaleMethod#transform(double)
     * @param v the value to tranform.
     */
    public double transform(double v) {
        // atanh is infinite at plus or minus 1, so callers keep values of 1.0 just below 1 before
        // transforming.
        return SMath.atanh(v);
    }
    
    public String toString() {
        return "atanh";
    }
    
    /**
     * @see ScaleMethod#inverseTransform(double)
     */
    public double inverseTransform(double v) {
        return SMath.tanh(v);
    }

    public Range ensureLegal(Range in, Range dr) {
        // Whatever is asked for, the legal range is always 0 to just below 1.
        return new Range(0.0, Math.nextAfter(1.0, 0.0));
    }
    
    /**
     * @see ScaleMethod#makeNiceTransformedRange(Range, NiceRange.MappingMethod, NiceRange.MappingMethod, boolean)
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        // The ends are transformed, a maximum of 1.0 kept just below 1; no nice expansion is done for atanh.
        return new Range(transform(in.getMin()), transform(Math.min(in.getMax(), Math.nextAfter(1.0, 0.0))));
    }
    
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin, boolean allowZero) {
        return makeNiceTransformedRange(in, nMax, nMin);
    }
    
    /**
     * Return a delta of 0.2, ignoring the range.
     * @see ScaleMethod#getPreferredDelta(Range, VisFormat)
     */
    double getPreferredDelta(Range range, VisFormat f) {
        return 0.2;
    }
    /**
     * Make tick marks for atanh.
     * @see ScaleMethod#makeTicks(ScaleCanonical, ScaleDataAccess, double, double, VisFormat)
     */
    List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        List l = new ArrayList();
        int nFixedDigits = Tick.getLeastDigits(delta, bias);
        f.setRange(sc.getRange());
        f.setLeastDigits(nFixedDigits, false);
        // Ticks run over data values 0 to 1 in steps of delta, not over the scale's own range.
        for (double i=0.0; i <= 1.0; i += delta) {
            double value = i;
            float canon = sc.toCanonicalCoordinates(transform(Math.min(value, Math.nextAfter(1.0, 0.0))));
            l.add(new Tick(value, canon, f.format(value)));
        }
        return l;        
    }
    /**
     * Merging with atanhs is easy.
     * @throws VisualizationException if not mergeable.
     * @see ScaleMethod#merge(ScaleMethod)
     */
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodAtanh) {
            ScaleMethodAtanh smc = new ScaleMethodAtanh();
            // Keeps the smaller origin of the two scales, as in the other merges.
            smc.setOrigin(Math.min(origin, m.origin));
            return smc;
        } else {
            throw new ScaleMergeException();
        }
    }
}
