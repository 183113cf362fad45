/*
 * Implements a complementary log-log scale for values strictly between 0 and 1, with an exact
 * inverse transform. Tick positions come from transforming each value and then mapping the result
 * through the scale's canonical coordinates. Merging is allowed only with another instance of this
 * class, and the merged scale keeps the smaller origin.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.List;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class ScaleMethodCLoglog
extends ScaleMethod
{
    @Override
	public double transform(double d) {
		// The result is finite only for 0 < d < 1. For example, d = 1 - 1/e gives log(e) = 1 and
		// then log(1) = 0. At d = 0 the result is negative infinity, at d = 1 it is positive
		// infinity, and outside that interval it is NaN.
		return Math.log(Math.log(1 / (1 - d)));
    }

    @Override
	public double inverseTransform(double d) {
        return 1 - Math.exp(-Math.exp(d));
    }

    @Override
	public Range ensureLegal(Range range, Range dataRange) {
        // A non-finite endpoint, such as one produced by transforming 0 or 1, falls back to the
        // matching data endpoint. Finite endpoints pass through unchanged.
        double min= range.getMin();
        if (Double.isInfinite(min) || Double.isNaN(min)) {
            min= dataRange.getMin();
        }
        double max= range.getMax();
        if (Double.isInfinite(max) || Double.isNaN(max)) {
            max= dataRange.getMax();
        }
        return new Range(min, max);
    }

    @Override
	public double getPreferredDelta(Range legalRange, Format format) {
        return 0.1;
    }

    @Override
	@SuppressWarnings("unchecked")
	public List makeTicks(Scale scale, DataAccess da, double delta, double viewportDim, Format format) {
        List accum= new ArrayList(10);
        // Starting at 0.01, the loop adds ticks at 0.01, 0.05, 0.1 and 0.5, then l becomes 1 and
        // the loop stops.
        double l= SMath.lowestPowerOf10(scale.getDataRange().getMin());
        while (l < 0.9) {
            addTick(accum, scale, format, l);
            addTick(accum, scale, format, l * 5);
            l*= 10;
        }
        // These upper ticks are added whatever the data range is.
        addTick(accum, scale, format, 0.9);
        addTick(accum, scale, format, 0.99);

        return accum;
    }

    @SuppressWarnings("unchecked")
	private void addTick(List accum, Scale scale, Format format, double value) {
        accum.add(new Tick(value, scale.toCanonicalCoordinates(transform(value)),
            format.format(value)));
    }
    
    @Override
	public ScaleMethod merge(ScaleMethod other) throws VisualizationException{
    	if(other instanceof ScaleMethodCLoglog){
			ScaleMethodCLoglog merged = new ScaleMethodCLoglog();
			// The merged scale is a fresh instance that carries only the smaller of the two
			// origins.
			double origin= Math.min(this.getOrigin(), other.getOrigin());
			merged.setOrigin(origin);
			return merged;
		}
		throw new ScaleMergeException();
	}
    
    @Override
	public Range makeNiceTransformedRange(Range range, NiceRange.MappingMethod minEndpointMethod, NiceRange.MappingMethod maxEndpointMethod) {
    	if(range.isEmpty())
    		return Range.EMPTY;
        // Because the transform is increasing, the transformed endpoints keep the range's order.
        return new Range(transform(range.getMin()), transform(range.getMax()));
    }
}
