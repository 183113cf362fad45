/*
 * Picks "nice" axis endpoints for a date-valued range by turning the numeric bounds into dates,
 * snapping them onto calendar tick boundaries and turning them back into numbers. Both bound
 * methods choose a tick unit and step from a seventh of the range, take the calendar from the one
 * Format built in the constructor, and truncate through that same Format. The lower bound walks
 * forward from the truncated date and then steps back one tick. The upper bound walks forward past
 * the maximum, except for year ticks, where it rounds the year directly.
 */
package com.qualara.vis.util;

import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.util.format.SimpleReferenceTracker;
import com.qualara.vis.util.format.TickDateIncrement;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This determines the limits of a axis on a date field.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Analytics Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class NiceDateEndpointMethod extends EndpointMethod {

	private Format format;
	
	public NiceDateEndpointMethod(Format f) {
		super("Date");
		// A new Format is built from the caller's date setting with US locale and its own
		// reference tracker, and every later call uses it.
		format = new Format(f.getDateSynch(), Locale.US, new SimpleReferenceTracker());
	}
			
	/* (non-Javadoc)
	 * @see com.qualara.vis.model.scales.EndpointMethod#makeLower(com.qualara.vis.util.Range)
	 */
	public double makeLower(Range r) {
		// A range of 70 asks for a tick field sized for 10, that is a seventh of the range.
		TickDateIncrement tickField = format.getTickField(r.getRange() / 7.0);
		Calendar cal = format.getCalendar();
		Date date = format.doubleToDate(r.getMin());
		// A bound that cannot be read as a date is returned unchanged.
		if(date == null) {
			return r.getMin();
		}

		cal.setTime(date);
		tickField.clearFieldsUpTo(format);
		double tempVal = format.dateToDouble(cal.getTime());
		// The 0.000001 slack stops a value that rounding left just under the minimum from forcing
		// an extra step. If the truncated date already sits on the minimum the loop is skipped,
		// and the step back below still moves one tick lower.
		while (tempVal < r.getMin() - 0.000001) {
			cal.add(tickField.field, tickField.delta);
			tempVal = format.dateToDouble(cal.getTime());			
		}
		cal.add(tickField.field, -tickField.delta);
		return format.dateToDouble(cal.getTime());
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.model.scales.EndpointMethod#makeUpper(com.qualara.vis.util.Range)
	 */
	public double makeUpper(Range r) {
		TickDateIncrement tickField = format.getTickField(r.getRange() / 7.0);
		double tempVal;
		Calendar cal = format.getCalendar();
		Date date = format.doubleToDate(r.getMax());
		if(date == null) {
			return r.getMax();
		}
		cal.setTime(date);
		if(tickField.field == Calendar.YEAR) {
			// If rangeYears exceeds 10, the end year becomes a multiple of a power of ten. For
			// example, rangeYears 500 gives 5, so scalar is 10. With a year field of 123 and a
			// delta of 5, the year is ceil(123/5)*5=125, then 125/10=12, plus 1, times 10, which
			// is 130.
			double rangeYears = r.getRange() * format.getScaleMillis() / 3.0672E10;
			if (rangeYears > 10) {
				rangeYears /= 100;
				int scalar = 1;
				// make sure that rangeYears has only 1 non-zero digit
				while (rangeYears > scalar) {
					scalar *= 10;				
				}
				cal.set(Calendar.YEAR, ((int) (Math.ceil(cal.get(Calendar.YEAR) * 1.0 / tickField.delta) * tickField.delta) / scalar + 1) * scalar);
			}
			else {
				cal.add(tickField.field, 1);
			}
			tickField.clearFieldsUpTo(format);
			tempVal = format.dateToDouble(cal.getTime());
		}
		else {
			// The first step plus truncation gives a candidate at or above the old date, and the
			// loop advances until it reaches the maximum.
			cal.add(tickField.field, tickField.delta);
			tickField.clearFieldsUpTo(format);
			tempVal = format.dateToDouble(cal.getTime());
			while (tempVal < r.getMax() - 0.000001) {
				cal.add(tickField.field, tickField.delta);
				tempVal = format.dateToDouble(cal.getTime());			
			}
			cal.add(tickField.field, -tickField.delta);
			double prevVal = format.dateToDouble(cal.getTime());
			// This check can pass only when the loop never ran. In that case the tick one step
			// lower is still above the maximum, so it gives a tighter bound.
			if (prevVal > r.getMax() + 0.000001) {
				tempVal = prevVal;
			}
		}
		return tempVal;
	}
	
}
