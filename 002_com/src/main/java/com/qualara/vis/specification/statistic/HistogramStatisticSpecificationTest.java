package com.qualara.vis.specification.statistic;

import junit.framework.TestCase;

public class HistogramStatisticSpecificationTest extends TestCase {
	
	/*
	 * Class under test for void HistogramStatisticSpecification()
	 */
	public void testNormalOperation() {

        HistogramStatisticSpecification spec = new HistogramStatisticSpecification();
		// Sets count, start, then width. Width comes last because setting it clears the count.
		spec.setBinCount(new Integer(7));
        assertTrue(spec.getBinCount().doubleValue() == 7);

		spec.setBinStart("foobar");
		assertTrue(spec.getStart().equals("foobar"));

        spec.setBinWidth(new Double(3));
        assertTrue(spec.getBinWidth().doubleValue() == 3.0);
	}

	/**
	 * Each case uses a new instance, because an invalid setter call has already changed the
	 * attributes before it throws.
	 */
	public void testExceptions() {
		/* setting a negative number of bins should throw an IllegalArgumentExc. */
		try {
			HistogramStatisticSpecification spec = new HistogramStatisticSpecification();  /* serves as a target */
			spec.setBinCount(new Integer(-2));
			fail("Should have thrown an exception");
		} catch (java.lang.IllegalArgumentException e) {
		}

		/* setting a negative binwidth should throw an IllegalArgExc. */
		try {
			HistogramStatisticSpecification spec = new HistogramStatisticSpecification();	 /* serves as a target */
			spec.setBinWidth(new Double(-2));
			fail("Should have thrown an exception");
		} catch (java.lang.IllegalArgumentException e) {
		}
	}
}
