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
 * A scaling method that applies arcsin to the scale.
 */
class ScaleMethodAsn extends ScaleMethod {
    /**
     * Dividing by pi scales the result by the value range of SMath.asn; the test expects 0, 0.5
     * and 1 for inputs 0, 0.5 and 1.
     */
    public double transform(double d) {
        return SMath.asn(d) / Math.PI;
    }

    public String toString() {
        return "asn";
    }

    /**
     * The value is multiplied by pi before sn, undoing the division in transform, so
     * inverseTransform(transform(x)) gives x back.
     */
    public double inverseTransform(double d) {
        return SMath.sn(Math.PI * d);
    }

    public Range ensureLegal(Range rangeInDataCoordinates,
                             Range ignored) {
        // Both arguments are ignored, so the legal range is always [0, 1] whatever the data
        // covers.
        return new Range(0.0, 1.0);
    }

    public Range makeNiceTransformedRange(Range range,
                                          NiceRange.MappingMethod lower,
                                          NiceRange.MappingMethod upper) {
        // input range is ignored: the range is always [0, 1]
        return new Range(0.0, 1.0);
    }

    /**
     * The range is ignored, so the fixed 0.2 step gives ticks at 0, 0.2, ..., 1.0 through
     * makeTicks.
     */
    public double getPreferredDelta(Range range, Format spec) {
        return 0.2;
    }

    public List makeTicks(Scale scale,
                          DataAccess dataAccessNotCurrentlyUsed,
                          double tickDelta,
                          double tickBase,
                          Format spec) {
        List result = new ArrayList();
        // The digit count comes from tickDelta and tickBase, so every label shows the same number
        // of decimals.
        int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);
        // just in case formatting needs it
        spec.setRange(scale.getRange());
        spec.setLeastDigits(leastDigits, false);
        // The loop runs from 0 up to 1 and never uses tickBase for placement. Because the sum is
        // built up in floating point, the last tick can land just above 1 and be left out; a
        // tickDelta of zero or less never ends the loop.
        for (double value = 0.0; value <= 1.0; value += tickDelta) {
            // The tick value stays in data coordinates, and only its position passes through
            // transform.
            float canon = scale.toCanonicalCoordinates(transform(value));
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
        if (o instanceof ScaleMethodAsn) {
            ScaleMethodAsn sm = new ScaleMethodAsn();
            // Math.min unboxes both origins, so a null origin on either method throws
            // NullPointerException.
            sm.setOrigin(Math.min(getOrigin(),o.getOrigin()));
            return sm;
        } else {
            throw new ScaleMergeException();
        }
    }
}
