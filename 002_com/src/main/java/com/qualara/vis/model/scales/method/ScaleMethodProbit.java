/*
 * Maps probabilities through SMath.probit and back through the standard normal CDF. Legal ranges
 * are always 0 to 1, nice ranges are the transformed ends without expansion, and ticks are evenly
 * spaced probabilities whose probit is valid.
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
import com.qualara.vis.util.stats.Distribution;

import java.util.ArrayList;
import java.util.List;

/**
 * Probit scale.
 */
class ScaleMethodProbit extends ScaleMethod {
    public double transform(double value) {
        return SMath.probit(value);
    }

    public String toString() {
        return "probit";
    }

    public double inverseTransform(double value) {
        // The inverse uses the normal CDF with mean 0 and standard deviation 1, ignoring the
        // origin.
        return Distribution.NORMAL.cdf(value, 0, 1);
    }

    public Range ensureLegal(Range range, Range dataRange) {
        // Both arguments are ignored; the legal range is always 0 to 1.
        return new Range(0, 1);
    }

    public Range makeNiceTransformedRange(Range base, NiceRange.MappingMethod lower, NiceRange.MappingMethod upper) {
        // The mapping methods are ignored, so the range is never expanded.
        return new Range(transform(base.getMin()), transform(base.getMax()));
    }

    public double getPreferredDelta(Range range, Format spec) {
        return 0.2;
    }

    public List makeTicks(Scale scale, DataAccess dataAccess, double tickDelta, double tickBase, Format spec) {
        List result = new ArrayList();
        int leastDigits = Tick.getLeastDigits(tickDelta, tickBase);

        spec.setRange(scale.getRange());
        spec.setLeastDigits(leastDigits, false);

        // With the preferred delta of 0.2, candidates are 0, 0.2, and so on up to 1; any whose
        // probit SMath.isValid rejects is skipped.
        for (double x = 0; x <= 1; x += tickDelta) {
            double transformed = transform(x);
            if (!SMath.isValid(transformed)) continue;
            float scaledValue = scale.toCanonicalCoordinates(transformed);
            result.add(new Tick(x, scaledValue, spec.format(x)));
        }
        return result;
    }

    public ScaleMethod merge(ScaleMethod method) throws VisualizationException {
        // Only another probit method can be merged; the result carries the smaller origin.
        if (method instanceof ScaleMethodProbit) {
            ScaleMethodProbit result = new ScaleMethodProbit();
            result.setOrigin(java.lang.Math.min(getOrigin().doubleValue(), method.getOrigin().doubleValue()));
            return result;
        }
        else {
            throw new ScaleMergeException();
        }
    }
}
