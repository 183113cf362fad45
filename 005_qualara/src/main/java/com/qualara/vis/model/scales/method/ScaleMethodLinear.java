/*
 * Provides the identity coordinate transform, tick spacing, tick generation and origin merging for
 * linear scales. getPreferredDelta picks a spacing from NiceRange, raises spacings too small to
 * move the value, and snaps elapsed-time spacings to clock units. makeTicks then walks from the
 * rounded range minimum in steps of that delta, placing each tick through the given Scale. merge
 * combines origins, and makeNiceTransformedRange expands the range directly because no transform
 * applies.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.List;

/**
 * The scale method for Linear scales
 */
public class ScaleMethodLinear extends ScaleMethod {

	@Override public double transform(double coordinate) {
		return coordinate;
	}
	
	@Override public double inverseTransform(double coordinate) {
		return coordinate;
	}
	
	@Override public String toString() {
		return "linear";
	}

	@Override public Range ensureLegal(Range range, Range baseRange) {
		return range;
	}
	
	@Override public double getPreferredDelta(Range range, Format format) {
		double result = NiceRange.getNicestDelta(range, true);
		// A delta smaller than about the double epsilon (2.2e-16) relative to the max or min would
		// not change the value when added, so it is raised to that relative size.
		if (Math.abs(result / range.getMax()) < 2.2e-16)
			result = Math.abs(range.getMax() * 2.2e-16);
		else if (Math.abs(result / range.getMin()) < 2.2e-16)
			result = Math.abs(range.getMin() * 2.2e-16);
		else if (format.isElapsedTime()) {
			// snap the delta to whole days or to a convenient number of hours, minutes or seconds
			if (result > 24 * 3600) {
				// Integer division truncates to whole days: for example, 100000 s gives 27 h, then
				// 1 day, then 86400 s.
				result = (int)result / 3600 / 24 * 3600 * 24;
			}
			else if (result >= 12 * 3600) {
				result = 12 * 3600;
			}
			else if (result >= 3 * 3600) {
				result = 6 * 3600;
			}
			else if (result >= 1 * 3600) {
				result = 2 * 3600;
			}
			else if (result >= 20 * 60) {
				result = 1 * 3600;
			}
			else if (result >= 10 * 60) {
				result = 20 * 60;
			}
			else if (result >= 5 * 60) {
				result = 10 * 60;
			}
			else if (result >= 2 * 60) {
				result = 5 * 60;
			}
			else if (result >= 60) {
				result = 2 * 60;
			}
			else if (result >= 15) {
				result = 30;
			}
			else if (result >= 5) {
				result = 10;
			}
			else if (result >= 2) {
				result = 2;
			}
		}
		return result;
	}
	
	@Override public List makeTicks(Scale scale, DataAccess dataAccess, double delta, double anchor, Format formatter) {
		List ticks = new ArrayList();
		Range nr = scale.getRange();
		double rangeMin = SMath.roundMin(nr.getMin(), delta, anchor);
		int leastDigits = Tick.getLeastDigits(delta, anchor);
		// At least 1000 steps are allowed, and at most 20000 when delta is positive.
		long numCoords = 1000;
		if (delta > 0) {
			numCoords = Math.max(numCoords, Math.round(Math.ceil((nr.getMax() - leastDigits) / delta)));
			if (numCoords > 20000)
				numCoords = 20000;
		}
		formatter.setRange(nr);
		formatter.setLeastDigits(leastDigits, false);
		double dataValue = rangeMin;
		boolean lastWasOutside = false;
		boolean wasInside = false;
		for (int i = 0; i < numCoords; ++i) {
			double coord = scale.inverseTransformValue(dataValue);
			float canonical = scale.toCanonicalCoordinates(dataValue);
			// One tick is kept past each end. An outside tick is still added, and the loop breaks
			// only at the second outside tick in a row after some tick has been inside.
			if (!Range.UNIT.containsTolerantly(canonical)) {
				// stop once the ticks have left the unit range for the second time in a row
				if (lastWasOutside && wasInside)
					break;
				lastWasOutside = true;
			}
			else {
				lastWasOutside = false;
				wasInside = true;
			}
			// For date formats, the value is converted through the scale's format to a date and
			// back through formatter before formatting.
			if (formatter.getDateTimeType() != null) {
				double dateValue = formatter.dateToDouble(scale.getFormat().doubleToDate(dataValue));
				ticks.add(new Tick(coord, canonical, formatter.format(dateValue)));
			}
			else {
				ticks.add(new Tick(coord, canonical, formatter.format(dataValue)));
			}
			dataValue += delta;
		}
		return ticks;
	}

	@Override public ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodLinear) {
			ScaleMethodLinear result = new ScaleMethodLinear();
			// A null origin takes the other's value; two set origins give the smaller, for example
			// 0 and -5 give -5.
			if (this.getOrigin() == null) {
				result.setOrigin(other.getOrigin());
			}
			else if (other.getOrigin() == null) {
				result.setOrigin(this.getOrigin());
			}
			else {
				result.setOrigin(Math.min(this.getOrigin(), other.getOrigin()));
			}
			return result;
		}
		else {
			throw new ScaleMergeException();
		}
	}

	@Override public boolean isLinear() {
		return true;
	}

	@Override public Range makeNiceTransformedRange(Range range, EndpointMethod lowerPad, EndpointMethod upperPad) {
		return new RangeExpander(lowerPad, upperPad).expand(range);
	}

}
