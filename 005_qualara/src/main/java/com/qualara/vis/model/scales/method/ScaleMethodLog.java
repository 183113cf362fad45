/*
 * Implements a logarithmic scale whose transform is the base-b log of the distance from the
 * origin. makeTicks first tries ticks at whole steps of the exponent through makeDecadeTicks, and
 * falls back to linear ticks placed on the log scale. ensureLegal replaces an unusable minimum,
 * and makeNiceTransformedRange expands ranges in log space. The origin inherited from ScaleMethod
 * must be set before transform, inverseTransform or merge run, since each unboxes it.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.ScaleMergeException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.format.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class implements the logarithmic scale
 */
public class ScaleMethodLog extends ScaleMethod {
	
	final double base;

	ScaleMethodLog(double base) {
		this.base = base;
	}
	
	public double transform(double coordinate) {
		return SMath.logB(coordinate-getOrigin(), base);
	}
	
	@Override public String toString() {
		return "log";
	}

	/**
	 * For example, base 10 gives 8 minor ticks, base 3 gives 1 and base 2 gives 0; non-integer
	 * bases and bases below 2 use the default.
	 */
	@Override public int getPreferredMinorTickCount() {
		// round logs, base 2 and base 3 are common, so we make 0 and 1 ticks for this so it looks OK.
		if (SMath.isInteger(this.base) && this.base >= 2) {
			return (int)(this.base - 2);
		}
		else {
			return super.getPreferredMinorTickCount();
		}
	}

	public double inverseTransform(double coordinate) {
		return Math.pow(base, coordinate) + getOrigin();
	}
	
	@Override public Range ensureLegal(Range range, Range baseRange) {
		// An unusable minimum is replaced by half of the base range's minimum
		double min = range.getMin();
		if (Double.isInfinite(min) || Double.isNaN(min)) {
			return new Range(baseRange.getMin() / 2.0, range.getMax());
		}
		return range;
	}

	/**
	 * A delta of 1 places one tick per power of the base.
	 */
	@Override public double getPreferredDelta(Range range, Format formatter) {
		return 1.0;
	}
	
	@Override public final List makeTicks(Scale scale, DataAccess dataAccess, double delta, double anchor, Format formatter) {
		List ticks = makeDecadeTicks(scale, delta, anchor, formatter);
		int countVisible = countValid(ticks);
		if (countVisible < 3 || Math.abs(this.base - ((int)this.base)) > 1.0e-6) {
			try {
				// Too few visible decade ticks or a non-integer base: make nice linear ticks
				// and place them on the log scale instead.
				ScaleMethodLinear linearMethod = new ScaleMethodLinear();
				// The temporary linear scale shares dataAccess, but its delta comes from this
				// scale's range. If it throws VisualizationException, a warning is logged and the
				// decade ticks are returned.
				Scale linearScale = new Scale(linearMethod, dataAccess, 0.0, 0.0, null, EndpointMethod.NICE, EndpointMethod.NICE, false, false, false);
				double linearDelta = linearMethod.getPreferredDelta(scale.getRange(), formatter);
				List linearTicks = linearMethod.makeTicks(linearScale, dataAccess, linearDelta, 0.0, formatter);
				List results = new LinkedList();
				for (Iterator iter = linearTicks.iterator(); iter.hasNext();) {
					Tick tick = (Tick)iter.next();
					double newValue = tick.getDataValue();
					// Put the location in the log space but keep the value
					float newCoordinate = scale.toCanonicalCoordinates(scale.transformValue(newValue));
					results.add(new Tick(newValue, newCoordinate, tick.getLabel()));
				}
				return results;
			}
			catch (VisualizationException ve) {
				Log.warning("LinearScale method screwed up");
			}
		}
		return ticks;
	}
	
	/**
	 * Counts ticks whose scaled value lies in the unit range, using Range's tolerance.
	 */
	private int countValid(List ticks) {
		int result = 0;
		for (Iterator iter = ticks.iterator(); iter.hasNext();) {
			Tick tick = (Tick)iter.next();
			if (Range.UNIT.containsTolerantly(tick.getScaledValue())) {
				result++;
			}
		}
		return result;
	}

	List makeDecadeTicks(Scale scale, double delta, double anchor, Format formatter) {
		final Range nr = scale.getRange();
		final double min = scale.getRange().getMin();
		
		// Tick exponents come from the logs of the range max and min, rounded by SMath onto the
		// grid of delta anchored at anchor.
		final double unscaledMax = SMath.roundMax(SMath.logB(nr.getMax(), this.base), delta, anchor);
		double invertedMin = SMath.logB(min, this.base);
		// A NaN log of the minimum sets the start 6 below the rounded maximum exponent, for
		// example -2 when the top is 4.
		if (Double.isNaN(invertedMin)) {
			invertedMin = unscaledMax - 6;
		}
		final double unscaledMin = SMath.roundMin(invertedMin, delta, anchor);
		// Leading digits come from the values at the roundMax-rounded minimum exponent and at the
		// maximum exponent, through inverseTransform so that the origin is added.
		final int leastDigits = Tick.getLeastDigits(inverseTransform(SMath.roundMax(invertedMin, delta, anchor)), inverseTransform(unscaledMax));
		formatter.setRange(nr);
		formatter.setLeastDigits(leastDigits, true);

		List ticks = new ArrayList();
		double dataValue = unscaledMin;
		if (Double.isNaN(dataValue) || Double.isInfinite(dataValue)) {
			return ticks;
		}
		boolean userInvert = scale.getUserInvert();
		int nonSensical = 0;
		while (true) {
			final double coord = Math.pow(base, dataValue);
			// Each tick value is base raised to the exponent; it is transformed with the origin
			// subtracted and then mapped to canonical coordinates, and NaN positions are skipped.
			float scaledValue = scale.toCanonicalCoordinates(transform(coord));
			if (!Float.isNaN(scaledValue)) {
				ticks.add(new Tick(coord, scaledValue, formatter.format(coord)));
				// The walk ends just after the first tick beyond the top (above 1.000001), or
				// below -1e-6 when the user inverted the scale, so one tick past the end is kept.
				if ((!userInvert && scaledValue > 1.000001) || (userInvert && scaledValue < -1.0e-6)) {
					break;
				}
			}
			if (ticks.size() > 1000) {
				// stops runaway tick generation
				break;
			}
			// Steps where both the value and the scaled position are unusable are counted.
			// Reaching 1000 of them throws IllegalArgumentException instead of looping with no
			// tick able to end the walk.
			if ((Double.isInfinite(coord) || Double.isNaN(coord)) && Float.isNaN(scaledValue)) {
				nonSensical++;
				if (nonSensical >= 1000) {
					throw new IllegalArgumentException("ScaleMethodLog#makeDecadeTicks has bad input.", new BadParameterException("scaledValue", String.valueOf(scaledValue)));
				}
			}
			dataValue += delta;
		}
		return ticks;
	}
	
	/**
	 * NICE becomes INTEGER for log ranges; every other endpoint method is returned as is.
	 */
	private EndpointMethod convertNice(EndpointMethod nice) {
		if (nice == EndpointMethod.NICE) {
			return EndpointMethod.INTEGER;
		}
		else {
			return nice;
		}
	}
	
	@Override public ScaleMethod merge(ScaleMethod other) throws VisualizationException {
		if (other instanceof ScaleMethodLog) {
			ScaleMethodLog otherLog = (ScaleMethodLog)other;
			// Keeps the larger base and the smaller origin. For example, bases 2 and 10 with
			// origins 0 and -1 give base 10 and origin -1; both origins must be non-null.
			ScaleMethodLog result = new ScaleMethodLog(Math.max(this.base, otherLog.base));
			result.setOrigin(Math.min(this.getOrigin().doubleValue(), other.getOrigin().doubleValue()));
			return result;
		}
		else {
			throw new ScaleMergeException();
		}
	}

	@Override public Range makeNiceTransformedRange(Range range, EndpointMethod lowerPad, EndpointMethod upperPad) {
		// note: range is in raw coordinates, i.e., before this method transforms it to log space,
        // so in order for it to be expanded sensibly, we have to transform it to log space.
        Range rangeLog = new Range(this.transform(range.getMin()), this.transform(range.getMax()));
        // The expanded range is returned in log space, without transforming it back.
        return new RangeExpander(convertNice(lowerPad), convertNice(upperPad)).expand(rangeLog);
	}

}
