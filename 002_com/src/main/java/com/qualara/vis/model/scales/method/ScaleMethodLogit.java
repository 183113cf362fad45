/*
 * Maps probabilities through SMath.logit and back through SMath.logiti. Legal ranges are always 0
 * to 1, nice ranges are the transformed ends without expansion, and ticks are evenly spaced
 * probabilities whose logit is valid.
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
import java.util.List;

/**
 * Logit scale.
 */
class ScaleMethodLogit extends ScaleMethod {
    public double transform(double value) {
        return SMath.logit(value);
    }

    public String toString() {
        return "logit";
    }

    public double inverseTransform(double value) {
        return SMath.logiti(value);
    }

    public Range ensureLegal(Range range, Range dataRange) {
        // Both arguments are ignored; the legal range is always 0 to 1.
        return new Range(0, 1);
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper) {
        // The lower and upper mapping methods are ignored, so the range is never widened.
        return new Range(transform(base.getMin()), transform(base.getMax()));
    }

    public double getPreferredDelta(Range range, Format spec) {
        // With this delta, candidate ticks are 0, 0.2, and so on up to 1, before invalid ends are
        // dropped.
        return 0.2; // just a default value
    }

    /**
     * Ticks run from 0 to 1 in steps of tickDelta; the ends map to infinite logit values and are
     * left out.
     */
    public List makeTicks(Scale scale, DataAccess dataAccess, double tickDelta, double tickBase, Format spec) {
        List result = new ArrayList();
        // Label precision is derived from the step and base, then handed to the format before any
        // label is made.
        int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);

        spec.setRange(scale.getRange());
        spec.setLeastDigits(leastDigits, false);

        for (double x = 0; x <= 1; x += tickDelta) {
            double transformed = transform(x);
            // Skips any probability whose logit SMath.isValid rejects, such as the infinite ends.
            if (!SMath.isValid(transformed)) continue;
            float scaledValue = scale.toCanonicalCoordinates(transformed);
            result.add(new Tick(x, scaledValue, spec.format(x)));
        }
        return result;
    }

    public ScaleMethod merge(ScaleMethod method) throws VisualizationException {
        // Only another logit method can be merged; the result is a fresh instance carrying the
        // smaller of the two origins.
        if (method instanceof ScaleMethodLogit) {
            ScaleMethodLogit result = new ScaleMethodLogit();
            result.setOrigin(java.lang.Math.min(getOrigin().doubleValue(), method.getOrigin().doubleValue()));
            return result;
        }
        else {
            throw new ScaleMergeException();
        }
    }
}
