package com.qualara.vis.model.scales.dataAccess;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.format.DateFormatterHelper;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.ISO8601DurationFormat;

import java.text.ParseException;
import java.util.List;

class DataAccessElapsedTime extends DataAccess {
	
	DataAccessElapsedTime(Range baseRange, Range dataRange, Format format) {
		// ensureValid runs inside the super call, so the format is adjusted before the superclass
		// receives it.
		super(baseRange, dataRange, ensureValid(format, dataRange, baseRange));
		// The test compares object identity: when getBaseRange() returns an object other than both
		// given ranges, the given format's range is set to 0 to 1.
		if (baseRange != getBaseRange() &&
			dataRange != getBaseRange()) {
			format.setRange(new Range(0, 1));
		}
	}
	
	private static Format ensureValid(Format format, Range dataRange, Range baseRange) {
		if (Double.isNaN(dataRange.getRange()) && Double.isNaN(baseRange.getRange())) {
			format.setRange(new Range(0, 1));
		}
		return format;
	}

	@Override public String toString() {
		return "elapsed time";
	}
	
	@Override public boolean isCategorical() {
		return false;
	}
	
	/**
	 * A label that cannot be parsed gives NaN through the ParseException branch; the parsed
	 * duration must be a Number for the cast to succeed.
	 */
	@Override public double toDouble(String label) {
		try {
			final ISO8601DurationFormat durationFormat = new ISO8601DurationFormat();
			final Number result = (Number) durationFormat.parseObject(label);
			return result.doubleValue();
		}
		catch (ParseException pe) {
			return Double.NaN;
		}
	}
	
	@Override public Range makeNiceRange(Range range, EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		return makeRangeExpander(lowerMethod, upperMethod).expand(range);
	}
	
	/**
	 * Only NICE is replaced, and each end gets its own ElapsedTimeEndpointMethod; other endpoint
	 * methods pass through unchanged.
	 */
	@Override protected RangeExpander makeRangeExpander(EndpointMethod lowerMethod, EndpointMethod upperMethod) {
		if (lowerMethod == EndpointMethod.NICE) {
			lowerMethod = new ElapsedTimeEndpointMethod();
		}
		if (upperMethod == EndpointMethod.NICE) {
			upperMethod = new ElapsedTimeEndpointMethod();
		}
		return new RangeExpander(lowerMethod, upperMethod);
	}
	
	@Override public DataAccess merge(DataAccess other) throws VisualizationException {
		Range newBaseRange = this.baseRange.union(other.baseRange);
		Range newDataRange = this.dataRange == null ? other.dataRange : (other.dataRange == null ? this.dataRange : this.dataRange.union(other.dataRange));		
		return new DataAccessElapsedTime(newBaseRange, newDataRange, Format.merge(this.format, other.format));
	}
	
	@Override public String getCanonicalLabel(double value) {
		return Double.toString(value);
	}

	@Override public Double getDefaultOrigin() {
		return 0.0;
	}
	
	@Override public Integer getPreferredMinorTickCount(List majorTickCoordinates) {
        return 4;
    }

	@Override public boolean isDate() {
		return false;
	}

	/**
	 * Rounds endpoints to nice multiples of a time unit chosen from the range's extent.
	 */
	class ElapsedTimeEndpointMethod extends EndpointMethod {
		
		ElapsedTimeEndpointMethod() {
			super("Elapsed Time");
		}
		
		@Override
		public double makeLower(Range range) {
			// The tick field is chosen from the range's extent, and dividing by its length in
			// seconds lets NICE round in whole units of that field. For example, with a 3600 s
			// field the range 0..10000 becomes 0..about 2.78, and NICE's lower end is scaled back
			// up by 3600.
			final double timeInSeconds = DateFormatterHelper.getTimeTickField(range.getRange()).getTimeInSeconds();
			final Range secondsRange = range.divide(timeInSeconds);
			final double secondsLower = EndpointMethod.NICE.makeLower(secondsRange);
			return secondsLower * timeInSeconds;
		}
		
		@Override
		public double makeUpper(Range range) {
			final double timeInSeconds = DateFormatterHelper.getTimeTickField(range.getRange()).getTimeInSeconds();
			final Range secondsRange = range.divide(timeInSeconds);
			final double secondsUpper = EndpointMethod.NICE.makeUpper(secondsRange);
			return secondsUpper * timeInSeconds;
		}
		
	}
	
}
