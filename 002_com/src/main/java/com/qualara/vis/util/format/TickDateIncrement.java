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
}
