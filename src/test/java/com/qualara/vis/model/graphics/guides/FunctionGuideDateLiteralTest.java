package com.qualara.vis.model.graphics.guides;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.util.format.DateBaseSynchronization;

import org.junit.Test;

public class FunctionGuideDateLiteralTest {

	/** A quoted ISO date in datetodouble gives its seconds from the base date, one day apart here. */
	@Test
	public void quotedDatesConvertToSeconds() throws Exception {
		String expression = "datetodouble(\"2001-01-02T00:00:00.000\") - datetodouble(\"2001-01-01T00:00:00.000\")";
		FunctionGuideGraphic graphic = new FunctionGuideGraphic(null, null, null, expression, null,
				new DateBaseSynchronization(), false);

		// One day is 24 * 60 * 60 = 86400 seconds. The expression has no x, so the 0 passed is not
		// used.
		assertEquals(86400.0, graphic.computeY(new Double(0)), 0.0);
	}
}
