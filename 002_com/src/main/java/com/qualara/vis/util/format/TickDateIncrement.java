package com.qualara.vis.util.format;

import java.util.Calendar;

public class TickDateIncrement {
	
		public final int field;
		public final int delta;

		TickDateIncrement(int field, double delta) {
			this.field = field;
			// Rounds the step to the nearest whole unit and never lets it drop below 1, so a step
			// of 0.4 becomes 1 and 2.6 becomes 3.
			this.delta = Math.max((int) Math.round(delta), 1);
		}
		
		public void clearFieldsUpTo(Calendar calendar, Format format) {
			format.getDateHelper().clearFieldsUpTo(calendar, this);	
		}

		/**
		 * The length of one increment in seconds. Months and years take their average lengths
		 * (a twelfth of 365.25 days, and 365.25 days), as durations do.
		 */
		public double getTimeInSeconds() {
			double unit;
			switch (field) {
			case Calendar.MILLISECOND: unit = 0.001; break;
			case Calendar.SECOND: unit = 1; break;
			case Calendar.MINUTE: unit = 60; break;
			case Calendar.HOUR: unit = 3600; break;
			case Calendar.WEEK_OF_YEAR: unit = 604800; break;
			case Calendar.MONTH: unit = 2629800; break;
			case Calendar.YEAR: unit = 31557600; break;
			default: unit = 86400; // a day
			}
			return delta * unit;
		}
}
