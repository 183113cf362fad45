/*
 * Checks the numeric and geometric helpers of SMath by calling each static method with fixed
 * inputs and comparing the result to a hand-worked value, within a tolerance chosen per assertion.
 * The test methods share no state, so they can run in any order. The expected values pin down the
 * edge cases: where scientific notation starts, how rounding treats tiny negatives, how NaN and
 * short inputs affect the standard deviation, and how intersections treat parallel lines.
 */
package com.qualara.vis.util;

import java.awt.geom.Line2D;

public class TestSMath extends ExtendedTestCase
{
	public void testUseScientific()
	{
		// Zero is expected to stay in plain notation even though it is smaller than 0.0001, where
		// nonzero values switch to scientific.
		assertEquals(false, SMath.useScientific(0));
		assertEquals(false, SMath.useScientific(1));
		assertEquals(false, SMath.useScientific(-1));
		assertEquals(false, SMath.useScientific(1));
		assertEquals(false, SMath.useScientific(170));
		assertEquals(false, SMath.useScientific(215));
		// Both signs behave alike: a magnitude of 0.0001 switches to scientific and 0.999 does
		// not, so the lower cut lies between them.
		assertEquals(true, SMath.useScientific(0.0001));
		assertEquals(true, SMath.useScientific(-0.0001));
		assertEquals(false, SMath.useScientific(0.999));
		assertEquals(false, SMath.useScientific(-0.999));
		assertEquals(false, SMath.useScientific(99999999));
		assertEquals(false, SMath.useScientific(-99999999));
		// The upper cut lies between 99999999 and 100000000, that is at 1e8 in magnitude.
		assertEquals(true, SMath.useScientific(100000000));
		assertEquals(true, SMath.useScientific(-100000000));
	}

	public void testRoundMin()
	{
		// Rounding -2 down to a multiple of 100 gives -100, not 0. The tolerance of 2.2e-16 is
		// about the double-precision machine epsilon, so the results must in practice be exact.
		assertEquals(-100.0, SMath.roundMin(-2, 100, 0), 2.2e-16);
		// Tiny negatives such as -2e-10 and -1e-14 are expected to round to 0 rather than to -100,
		// so values this close below zero do not drop the minimum a whole step.
		assertEquals(0, SMath.roundMin(-0.0000000002, 100, 0), 2.2e-16);
		assertEquals(0, SMath.roundMin(-0.00000000000005, 100, 0), 2.2e-16);
		assertEquals(0, SMath.roundMin(-0.00000000000001, 100, 0), 2.2e-16);
	}

	public void testGamma()
	{
		// Gamma of a positive integer n equals (n-1)!, so 1 and 2 both give 1 and 6 gives 5! =
		// 120.
		assertEquals(1, SMath.gamma(1), 0.000001);
		assertEquals(1, SMath.gamma(2), 0.000001);
		assertEquals(2, SMath.gamma(3), 0.000001);
		assertEquals(6, SMath.gamma(4), 0.000001);
		assertEquals(24, SMath.gamma(5), 0.000001);
		assertEquals(120, SMath.gamma(6), 0.000001);
	}

	public void testRoundMax()
	{
		// The input exceeds 100 by about 1e-13. With zero tolerance the result must be exactly
		// 100, not the next multiple of 20, which is 120.
		assertEquals(100.0, SMath.roundMax(100.0000000000001, 20, 0), 0);
	}

	public void testStDev()
	{
		assertEquals(0.0, SMath.stdev(new double[]{1.0, 1.0}), 0.001);
		// The mean is 2 and the squared deviations sum to 1+1+0+1+1 = 4. Dividing by n-1 = 4 gives
		// variance 1 and deviation 1; dividing by n would give about 0.894, which the 0.001
		// tolerance rejects.
		assertEquals(1.0, SMath.stdev(new double[]{1.0, 1.0, 2.0, 3.0, 3.0}), 0.001);
		// A NaN element is skipped rather than spreading into the result, so adding it to the
		// previous data still gives 1.
		assertEquals(1.0, SMath.stdev(new double[]{Double.NaN, 1.0, 1.0, 2.0, 3.0, 3.0}), 0.001);
		// With fewer than two non-NaN values, including an empty array, the expected result is NaN
		// rather than 0 or an exception.
		assertEquals(true, Double.isNaN(SMath.stdev(new double[]{Double.NaN})));
		assertEquals(true, Double.isNaN(SMath.stdev(new double[]{3.0, Double.NaN})));
		assertEquals(true, Double.isNaN(SMath.stdev(new double[]{3.0})));
		assertEquals(true, Double.isNaN(SMath.stdev(new double[0])));
	}

	public void testGetMostSignificantDigits()
	{
		// The expected value is the number of decimal places needed to write the number exactly,
		// negative when an integer ends in zeros. For example, 200 gives -2 while 201 gives 0, and
		// 2.55 gives 2.
		assertEquals(0, SMath.getMostSignificantDigits(0));
		assertEquals(0, SMath.getMostSignificantDigits(1));
		assertEquals(0, SMath.getMostSignificantDigits(5));
		assertEquals(0, SMath.getMostSignificantDigits(9));
		assertEquals(-1, SMath.getMostSignificantDigits(10));
		assertEquals(-2, SMath.getMostSignificantDigits(200));
		assertEquals(0, SMath.getMostSignificantDigits(201));
		assertEquals(0, SMath.getMostSignificantDigits(512));
		assertEquals(-99, SMath.getMostSignificantDigits(2e99));
		assertEquals(1, SMath.getMostSignificantDigits(0.1));
		assertEquals(1, SMath.getMostSignificantDigits(0.2));
		assertEquals(1, SMath.getMostSignificantDigits(0.7));
		assertEquals(1, SMath.getMostSignificantDigits(0.5));
		assertEquals(1, SMath.getMostSignificantDigits(2.5));
		assertEquals(1, SMath.getMostSignificantDigits(2.1));
		assertEquals(1, SMath.getMostSignificantDigits(20.1));
		assertEquals(2, SMath.getMostSignificantDigits(0.01));
		assertEquals(2, SMath.getMostSignificantDigits(0.02));
		assertEquals(2, SMath.getMostSignificantDigits(0.25));
		assertEquals(2, SMath.getMostSignificantDigits(0.07));
		assertEquals(2, SMath.getMostSignificantDigits(0.01));
		assertEquals(2, SMath.getMostSignificantDigits(0.01));
		assertEquals(2, SMath.getMostSignificantDigits(2.55));
		assertEquals(3, SMath.getMostSignificantDigits(0.001));
		assertEquals(3, SMath.getMostSignificantDigits(0.002));
		assertEquals(3, SMath.getMostSignificantDigits(0.025));
		assertEquals(3, SMath.getMostSignificantDigits(1.001));
		// Very small and very large magnitudes such as 2e-100 and 2e98 follow the same rule, so
		// the result is not limited to a short range of exponents.
		assertEquals(99, SMath.getMostSignificantDigits(1e-99));
		assertEquals(100, SMath.getMostSignificantDigits(2e-100));
		assertEquals(-98, SMath.getMostSignificantDigits(2e98));
	}

	public void testLowestPowerOf10()
	{
		// The expected result is the largest power of ten not above the input: 99 gives 10 and
		// 0.00234 gives 0.001.
		assertEquals(1, SMath.lowestPowerOf10(1.3), 0.000001);
		assertEquals(10, SMath.lowestPowerOf10(99), 0.000001);
		assertEquals(0.001, SMath.lowestPowerOf10(0.00234), 0.000001);
		assertEquals(1e60, SMath.lowestPowerOf10(9.5e60), 0.000001);
		// The tolerance is cut to 1e-65 here because 0.000001 would accept any result near 1e-60,
		// including 0.
		assertEquals(1e-60, SMath.lowestPowerOf10(1.01e-60), 1e-65);
	}

	public void testLowerPower()
	{
		// Test square root
		assertEquals(2, SMath.lowerPower(3, 0.5), 0.000001);
		// Exponents 0.5 and 2 give the same steps, the powers of two, and the result is the
		// largest one not above the input. So 0.3 falls to 2^-2 = 0.25, and 0.03 falls to 2^-6 =
		// 0.015625 because 2^-5 is already above it.
		assertEquals(0.25, SMath.lowerPower(0.3, 0.5), 0.000001);
		assertEquals(0.015625, SMath.lowerPower(0.03, 0.5), 0.000001);

		// Test square
		assertEquals(2, SMath.lowerPower(3, 2), 0.000001);
		assertEquals(0.25, SMath.lowerPower(0.3, 2), 0.000001);
		assertEquals(0.015625, SMath.lowerPower(0.03, 2), 0.000001);

		// Test cube
		assertEquals(3, SMath.lowerPower(4, 3), 0.000001);
		// For exponent 3 the steps are powers of three: 0.4 lies between 1/3 and 1, and 0.04 lies
		// between 1/27 and 1/9.
		assertEquals(0.333333333333, SMath.lowerPower(0.4, 3), 0.000001);
		assertEquals(0.037037037037, SMath.lowerPower(0.04, 3), 0.000001);
	}

	public void testHigherPower()
	{
		// Test square root
		assertEquals(4, SMath.higherPower(3, 0.5), 0.000001);
		// These mirror the lowerPower cases by rising instead: 3 goes to 4, 0.3 to 0.5 and 0.03 to
		// 2^-5 = 0.03125.
		assertEquals(0.5, SMath.higherPower(0.3, 0.5), 0.000001);
		assertEquals(0.03125, SMath.higherPower(0.03, 0.5), 0.000001);

		// Test square
		assertEquals(4, SMath.higherPower(3, 2), 0.000001);
		assertEquals(0.5, SMath.higherPower(0.3, 2), 0.000001);
		assertEquals(0.03125, SMath.higherPower(0.03, 2), 0.000001);

		// Test cube
		assertEquals(9, SMath.higherPower(4, 3), 0.000001);
		// 0.4 rises to 3^0 = 1 and 0.04 to 3^-2 = 1/9, the upper neighbours of the lowerPower
		// results.
		assertEquals(1.0, SMath.higherPower(0.4, 3), 0.000001);
		assertEquals(0.1111111111, SMath.higherPower(0.04, 3), 0.000001);
	}

	public void testMegaFlops()
	{
		// Only a lower bound is asserted, not an exact value.
		long result = SMath.performanceScalingFactor();
		assertTrue("SMath.performanceScalingFactor() was " + result, result > 10);
		// The call is repeated, and the value from the fourth call is checked against the same
		// bound, so the bound must hold on later calls as well as the first.
		result = SMath.performanceScalingFactor();
		result = SMath.performanceScalingFactor();
		result = SMath.performanceScalingFactor();
		assertTrue("SMath.performanceScalingFactor() was " + result, result > 10);
	}

	public void testGetIntersectionAngled()
	{
		// This line has slope 1/4, so it is y = x / 4; each pair of points passed below defines
		// the other line.
		Line2D.Double angled = new Line2D.Double(0, 0, 12, 3);
		float[] vertical;
		float[] horizontal;
		float[] angledPoint;

		// The pair lies on y = 1, which meets y = x / 4 at x = 4.
		horizontal = SMath.getIntersection(angled, new float[]{2, 1}, new float[]{5, 1});
		assertEquals(new float[]{4, 1}, horizontal);

		// The pair only spans y from -1 to 0, yet the expected hit is (6, 1.5), so the second pair
		// is treated as an infinite line, not clipped to its segment.
		vertical = SMath.getIntersection(angled, new float[]{6, 0}, new float[]{6, -1});
		assertEquals(new float[]{6, 1.5f}, vertical);

		// The pair defines y = 10 - x; solving x / 4 = 10 - x gives x = 8 and y = 2.
		angledPoint = SMath.getIntersection(angled, new float[]{6, 4}, new float[]{10, 0});
		assertEquals(new float[]{8, 2f}, angledPoint);
	}

	public void testGetIntersectionHorizontal()
	{
		Line2D.Double horizontal = new Line2D.Double(12, 2, 0, 2);
		float[] vertical;
		float[] horizontalPoint;
		float[] angled;

		horizontalPoint = SMath.getIntersection(horizontal, new float[]{2, 1}, new float[]{5, 1});
		// A line parallel to the first one gives a pair of NaN coordinates instead of null or an
		// exception.
		assertEquals(new float[]{Float.NaN, Float.NaN}, horizontalPoint);

		// Again the hit (6,2) lies outside the y range of the second pair.
		vertical = SMath.getIntersection(horizontal, new float[]{6, 0}, new float[]{6, -1});
		assertEquals(new float[]{6, 2}, vertical);

		angled = SMath.getIntersection(horizontal, new float[]{6, 4}, new float[]{10, 0});
		assertEquals(new float[]{8, 2f}, angled);
	}

	public void testGetIntersectionVertical()
	{
		// For x = 4, whose slope is undefined, the expected results are found the same way as for
		// sloped lines.
		Line2D.Double vertical = new Line2D.Double(4, 0, 4, 5);
		float[] intersection;

		intersection = SMath.getIntersection(vertical, new float[]{2, 1}, new float[]{5, 1});
		assertEquals(new float[]{4, 1}, intersection);

		intersection = SMath.getIntersection(vertical, new float[]{6, 0}, new float[]{6, -1});
		assertEquals(new float[]{Float.NaN, Float.NaN}, intersection);

		intersection = SMath.getIntersection(vertical, new float[]{6, 4}, new float[]{10, 0});
		// y = 10 - x meets x = 4 at y = 6, beyond this Line2D's own y range of 0 to 5, so the
		// first line is extended as well.
		assertEquals(new float[]{4, 6}, intersection);
	}
}
