/*
 * Maps probabilities onto the axis through the inverse CDF of Distribution.NORMAL with parameters
 * 0 and 1, and maps positions back through the matching CDF. It takes no parameters, and its legal
 * range is always the full 0 to 1 interval. Ticks are placed at even probability steps, so after
 * the transform they sit further apart toward either end than near the middle.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;
import com.qualara.vis.util.stats.Distribution;

import java.util.ArrayList;
import java.util.List;

/**
 * A probit scale. This scale is a convenience special case
 * of the ScaleMethodProbability scale, and has the following properties:
 * <ul><li> Probabilities running between 0 and 1.
 * <li> Default range of 0 to 1
 * <li> Unclamped linear spacing of ticks.
 * </ul>
 * 
 * 
 */
class ScaleMethodProbit extends ScaleMethod {
    ScaleMethodProbit() { }
    
    public double transform(double val) {
        // The origin field plays no part here, so scales merged with different origins still
        // transform identically.
        return Distribution.NORMAL.cdfinv(val, 0.0, 1.0);
    }
    
    /**
     * Human readable string representation.
     */
    public String toString() {
        return "probit";
    }
    
    /**
     * Inverse transform measured position to probability value.
     */
    public double inverseTransform(double apparentValue) {
        return Distribution.NORMAL.cdf(apparentValue, 0.0, 1.0);
    }
    
    /**
     * Both arguments are ignored: the legal data range is always 0 to 1.
     */
    public Range ensureLegal(Range rawRange, Range defaultRange) {
        // Probabilities.
        return new Range(0, 1);
    }
    
    Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod min, NiceRange.MappingMethod max) {
    	// Both mapping methods are ignored; the raw endpoints are transformed directly with no
    	// expansion to nicer values.
    	return new Range(transform(rawRange.getMin()), transform(rawRange.getMax()));
    }

    Range makeNiceTransformedRange(Range rawRange, NiceRange.MappingMethod min, NiceRange.MappingMethod max,boolean skipExpand) {
        // skipExpand adds nothing, because no expansion happens in either overload.
        return makeNiceTransformedRange(rawRange, min, max);
    }

    double getPreferredDelta(Range properRange, VisFormat format) {
        return 0.2;
    }

    List makeTicks(ScaleCanonical scaleBase, ScaleDataAccess dataAccess,
            double bestVirtualInterval, double offset, VisFormat format) {
        List result = new ArrayList();
        int digits = Tick.getLeastDigits(bestVirtualInterval, offset);
        format.setRange(scaleBase.getRange());
        format.setLeastDigits(digits, false);
        // Steps up from probability 0 by the given interval, so the preferred 0.2 gives ticks near
        // 0, 0.2, 0.4, 0.6 and 0.8. The end value 1.0 is included only if the summed steps do not
        // drift past it.
        for (double d = 0.0; d <= 1.0; d+=bestVirtualInterval) {
            float scaled = scaleBase.toCanonicalCoordinates(transform(d));
            result.add(new Tick(d, scaled, format.format(d)));
        }
        return result;
    }

	ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodProbit) {
            ScaleMethodProbit merged = new ScaleMethodProbit();
            // The merged scale keeps the smaller origin; the other scale must also be a probit
            // scale or a ScaleMergeException is thrown.
            merged.setOrigin(Math.min(origin, other.origin));
            return merged;
        }
        throw new ScaleMergeException();
	}
}
