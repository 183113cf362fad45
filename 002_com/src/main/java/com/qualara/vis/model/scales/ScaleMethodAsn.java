package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.VisFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The asn scale, which is useful for proportional differences.
 */
class ScaleMethodAsn extends ScaleMethod {
    /**
     * @see ScaleMethod#transform(double)
     * @param v the value to tranform.
     */
    public double transform(double v) {
        // Dividing by PI rescales the asn output; the ticks below assume input values from 0 to 1.
        return SMath.asn(v) / Math.PI;
    }
    
    public String toString() {
        return "asn";
    }
    
    /**
     * @see ScaleMethod#inverseTransform(double)
     */
    public double inverseTransform(double v) {
        return SMath.sn(v * Math.PI);
    }

    public Range ensureLegal(Range in, Range dr) {
        // The requested and data ranges are ignored; asn always covers proportions 0 to 1.
        return new Range(0.0, 1.0);
    }
    /**
     * @see ScaleMethod#makeNiceTransformedRange(Range, NiceRange.MappingMethod, NiceRange.MappingMethod, boolean)
     */
    Range makeNiceTransformedRange(Range in, NiceRange.MappingMethod nMax, NiceRange.MappingMethod nMin) {
        // Fixed to the unit range so nice expansion can never widen past the legal proportions.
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
     * Make tick marks for asn.
     * @see ScaleMethod#makeTicks(ScaleCanonical, ScaleDataAccess, double, double, VisFormat)
     */
    List makeTicks(ScaleCanonical sc, ScaleDataAccess dac, double delta, double bias, VisFormat f) {
        List l = new ArrayList();
        int nFixedDigits = Tick.getLeastDigits(delta, bias);
        f.setRange(sc.getRange());
        f.setLeastDigits(nFixedDigits, false);
        // Repeated addition of delta drifts, so with 0.2 the final step may land just above 1.0
        // and be dropped; delta must be positive or this never ends.
        for (double i=0.0; i <= 1.0; i += delta) {
            double value = i;
            float canon = sc.toCanonicalCoordinates(transform(value));
            l.add(new Tick(value, canon, f.format(value)));
        }
        return l;        
    }
    /**
     * Merging with asns is easy.
     * @throws VisualizationException if not mergeable.
     * @see ScaleMethod#merge(ScaleMethod)
     */
    ScaleMethod merge(ScaleMethod m) throws VisualizationException {
        if (m instanceof ScaleMethodAsn) {
            ScaleMethodAsn smc = new ScaleMethodAsn();
            // The merged scale keeps the smaller origin so neither input's values fall below it.
            smc.setOrigin(Math.min(origin, m.origin));
            return smc;
        } else {
            throw new ScaleMergeException();
        }
    }
}
