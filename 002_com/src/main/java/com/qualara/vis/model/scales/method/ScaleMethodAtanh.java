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
import java.util.List;

/**
 * A scaling method that applies arctanh to the scale.
 */
class ScaleMethodAtanh extends ScaleMethod {
    public double transform(double d) {
        // This follows SMath.atanh, which goes to infinity as d approaches 1, so callers keep values
        // of 1.0 just below 1 before transforming.
        return SMath.atanh(d);
    }

    public String toString() {
        return "atanh";
    }

    public double inverseTransform(double d) {
        return SMath.tanh(d);
    }

    public Range ensureLegal(Range rangeInDataCoordinates,
                             Range ignored) {
        // Both arguments are ignored, so the legal range is always 0 to just below 1.
        return new Range(0.0, Math.nextAfter(1.0, 0.0));
    }

    public Range makeNiceTransformedRange(Range range,
                                          NiceRange.MappingMethod lower,
                                          NiceRange.MappingMethod upper) {
        // the ends are transformed without nice expansion; a maximum of 1.0 is kept just below 1
        return new Range(transform(range.getMin()), transform(Math.min(range.getMax(), Math.nextAfter(1.0, 0.0))));
    }

    public double getPreferredDelta(Range range, Format spec) {
        return 0.2;
    }

    public List makeTicks(Scale scale,
                          DataAccess dataAccessNotCurrentlyUsed,
                          double tickDelta,
                          double tickBase,
                          Format spec) {
        List result = new ArrayList();
        int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);
        // just in case formatting needs it
        spec.setRange(scale.getRange());
        spec.setLeastDigits(leastDigits, false);
        // Same 0..1 walk as in the asn method; tickBase only affects the digit count, not where
        // the ticks go.
        for (double value = 0.0; value <= 1.0; value += tickDelta) {
            float canon = scale.toCanonicalCoordinates(transform(Math.min(value, Math.nextAfter(1.0, 0.0))));
            result.add(new Tick(value, canon, spec.format(value)));
        }
        return result;
    }

        /**
     * Two scale methods can be merged together.
     * @param o at this point it must be of the same subclass
     * @return the merged scale method.
     *
     * @throws ScaleMergeException if the two scale methods cannot be merged--
     *         usually this means that o has to be the same subclass.
     */
    public ScaleMethod merge(ScaleMethod o)
            throws VisualizationException {
        if (o instanceof ScaleMethodAtanh) {
            ScaleMethodAtanh sm = new ScaleMethodAtanh();
            // Math.min unboxes both origins, so a null origin on either side throws
            // NullPointerException.
            sm.setOrigin(Math.min(getOrigin(),o.getOrigin()));
            return sm;
        } else {
            throw new ScaleMergeException();
        }
    }
}
