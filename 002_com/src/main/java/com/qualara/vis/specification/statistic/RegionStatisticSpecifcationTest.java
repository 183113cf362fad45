/*
 * Checks that RegionStatisticSpecification returns each attribute it sets, including clearing
 * enumerated ones with null, and that its range-checked setters reject bad values with
 * IllegalArgumentException.
 */
package com.qualara.vis.specification.statistic;

import junit.framework.TestCase;

public class RegionStatisticSpecifcationTest extends TestCase {

	public void testNormalOperation(){
		RegionStatisticSpecification spec = new RegionStatisticSpecification();
		spec.setRegionType(RegionModelType.SE);
		assertEquals(spec.getRegionType(),RegionModelType.SE);
		spec.setDistribution(null);
		assertEquals(spec.getDistribution(),null);
		spec.setDistribution(DistributionType.CHISQUARE);
		assertEquals(spec.getDistribution(),DistributionType.CHISQUARE);
		// Setting null after a real value checks that the attribute is cleared, not kept.
		spec.setDistribution(null);
		assertEquals(spec.getDistribution(),null);
		spec.setLocation(RegionLocationType.MEAN);
		assertEquals(spec.getLocation(),RegionLocationType.MEAN);
		spec.setLocation(null);
		assertEquals(spec.getLocation(),null);
		
		spec.setDegree(new Integer(8));
		assertTrue(spec.getDegree().intValue() == 8);
		
		spec.setAlpha(new Double(.5));
		assertTrue(spec.getAlpha().doubleValue() == .5);
		
		spec.setSegments(new Integer(75));
		assertTrue(spec.getSegments().intValue() ==  75);
		
		spec.setNumberConditionals(new Integer(1));
		assertTrue(spec.getNumberConditionals().intValue() == 1);
		
		double[] doubleArray = new double[]{.2,.4,.6};
		spec.setCutpoints(doubleArray);
		double[] resultArray = spec.getCutpoints();
		// These exact == checks need the cutpoints to survive the trip through their string form
		// without rounding.
		assertTrue(doubleArray[0] == resultArray[0]);
		assertTrue(doubleArray[1] == resultArray[1]);
		assertTrue(doubleArray[2] == resultArray[2]);
	}
	
	public void testException(){
		try {
			// Each case uses a new specification, so only the one setter under test can throw.
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			// 50 is above the degree limit of 10.
			spec.setDegree(new Integer(50));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
		try {
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			// Alpha must lie strictly between 0 and 1, so 50 fails.
			spec.setAlpha(new Double(50));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
		try {
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			// Segments must be greater than zero.
			spec.setSegments(new Integer(-2));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
		try {
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			// Both degrees of freedom must be greater than zero, so -0.5 is rejected here and in
			// the df2 case below.
			spec.setDf1(new Double(-.5));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
		try {
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			spec.setDf2(new Double(-.5));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
		try {
			RegionStatisticSpecification spec = new RegionStatisticSpecification();
			// The number of conditionals must be 0, 1 or 2.
			spec.setNumberConditionals(new Integer(-2));
			fail("Should have had an exception");
		} catch (IllegalArgumentException e){ /* do nothing */ }
		
	}

}
