/*
 * Checks NiceRange in five areas: equality with NaN and infinite bounds, fractional and two-ended
 * expand arithmetic, nice expansion, containment, and the spacing getNicestDelta picks across
 * widths, offsets and extreme magnitudes. The test sits in the same package, so it can call the
 * package-private expand methods.
 */
package com.qualara.vis.model.scales;

import com.qualara.vis.util.Range;

import junit.framework.TestCase;

/**
 * Test for {@link NiceRange} 
 */
public class NiceRangeTest extends TestCase
{

  public void testEquals()
  {
    assertEquals( new NiceRange( 13, 19 ), new NiceRange( 13, 19 ) ) ;
    // Bounds of NaN must count as equal for this to pass, although NaN == NaN is false in Java.
    assertEquals( new NiceRange( Double.NaN, Double.NaN ),
                  new NiceRange( Double.NaN, Double.NaN ) ) ;
    // Requires EMPTY, built from Range.EMPTY, to equal a range whose bounds are both NaN.
    assertEquals( new NiceRange( Double.NaN, Double.NaN ), NiceRange.EMPTY ) ;
    assertEquals( new NiceRange( Double.NaN, 17 ), new NiceRange( Double.NaN, 17 ) ) ;
    assertEquals( new NiceRange( 17, Double.NaN ), new NiceRange( 17, Double.NaN ) ) ;
    assertEquals( new NiceRange( Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY ),
                  new NiceRange( Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY ) ) ;
    assertEquals( new NiceRange( Double.NEGATIVE_INFINITY, 17 ),
                  new NiceRange( Double.NEGATIVE_INFINITY, 17 ) ) ;
    assertEquals( new NiceRange( 17, Double.POSITIVE_INFINITY ),
                  new NiceRange( 17, Double.POSITIVE_INFINITY ) ) ;
  }



  public void testExpand()
  {
    assertEquals( new NiceRange( 0, 100 ), new NiceRange( 0, 100 ).expand( 0 ) ) ;
    // baseRange is 80 / (1 - 0.2) = 100, so each end moves by 100 × 0.1 = 10, giving 100 and 200.
    // The fraction is taken of the expanded width, not the original width.
    assertEquals( new NiceRange( 100, 200 ), new NiceRange( 110, 190 ).expand( 0.1 ) ) ;
    // A negative fraction shrinks the range: 240 / (1 + 0.2) = 200, so each end moves in by 20.
    assertEquals( new NiceRange( 0, 200 ), new NiceRange( -20, 220 ).expand( -0.1 ) ) ;
    // The fraction sum is -Double.MAX_VALUE, so the divisor rounds to Double.MAX_VALUE. Each end
    // then moves inward by 100 / MAX × MAX / 2 = 50, collapsing the range to its midpoint.
    assertEquals( new NiceRange( 50, 50 ),
                  new NiceRange( 0, 100 ).expand( -Double.MAX_VALUE / 2 ) ) ;

    // With zero width baseRange is 0, so no fraction moves either end.
    assertEquals( new NiceRange( 0, 0 ), new NiceRange( 0, 0 ).expand( 0.1 ) ) ;
    assertEquals( new NiceRange( 0, 0 ), new NiceRange( 0, 0 ).expand( -0.1 ) ) ;
    assertEquals( new NiceRange( 23, 23 ), new NiceRange( 23, 23 ).expand( 0.1 ) ) ;
    assertEquals( new NiceRange( 23, 23 ), new NiceRange( 23, 23 ).expand( -0.1 ) ) ;
  }


  public void testExpandNice()
  {
    // A min just below zero must still give a nice minimum of 0 rather than a step below it, while
    // 104 rounds up to 110.
    assertEquals( new NiceRange( 0, 110 ),
                  new NiceRange( -0.0000000000000002526, 104 ).expand( NiceRange.NICE, NiceRange.NICE  ) ) ;
  }

  public void testGetBaseUnit()
  {
    final double TOL = 1e-6 ;
    // Width 8 from 1 to 9 is spaced every 2.
    assertEquals( 2.0,       NiceRange.getNicestDelta( new NiceRange( 1.0, 9.0        ), false ), TOL ) ;
    assertEquals( 0.2,       NiceRange.getNicestDelta( new NiceRange( 0.0, 1.3        ), false ), TOL ) ;
    // Pairs with 607: (100, 199) has the same width 99 as (0, 99) and must give the same delta of
    // 20. Likewise 601 pairs with 606, and 603 pairs with 608 and 609.
    assertEquals( 20.0,      NiceRange.getNicestDelta( new NiceRange( 0.0, 99         ), false ), TOL ) ;
    assertEquals( 0.0005,    NiceRange.getNicestDelta( new NiceRange( 0.0, 0.00234    ), false ), TOL ) ;
    assertEquals( 2.0e60,    NiceRange.getNicestDelta( new NiceRange( 0.0, 9.5e60     ), false ), TOL ) ;
    // At this scale a tolerance of 1e-6 would accept any tiny result, so the tolerance is set far
    // below the expected 2e-61.
    assertEquals( 2.0e-61,   NiceRange.getNicestDelta( new NiceRange( 0.0, 1.01e-60   ), false ), 1e-65 ) ;
    assertEquals( 0.2,       NiceRange.getNicestDelta( new NiceRange(1.0, 2.3        ), false ), TOL ) ;
    assertEquals( 20.0,      NiceRange.getNicestDelta( new NiceRange(100, 199        ), false ), TOL ) ;
    assertEquals( 0.0005,    NiceRange.getNicestDelta( new NiceRange(1.0, 1.00234    ), false ), TOL ) ;
    assertEquals( 0.0005,    NiceRange.getNicestDelta( new NiceRange(-0.00234, 0.0   ), false ), TOL ) ;
    assertEquals( 2.0e60,    NiceRange.getNicestDelta( new NiceRange(1.0e61, 1.95e61 ), false ), TOL ) ;
    assertEquals( 2e-61,    NiceRange.getNicestDelta( new NiceRange(-1.01e-60, 0.0   ), false ), 1e-65 ) ;
  }

  public void testTwoEndedExpand()
  {
    assertEquals( new NiceRange( 0, 100 ), new NiceRange( 0, 100 ).expand( 0, 0 ) ) ;
    assertEquals( new NiceRange( 100, 200 ), new NiceRange( 110, 190 ).expand( 0.1, 0.1 ) ) ;
    assertEquals( new NiceRange( 0, 200 ), new NiceRange( -20, 220 ).expand( -0.1, -0.1 ) ) ;
    assertEquals( new NiceRange( 50, 50 ),
                  new NiceRange( 0, 100 ).expand( -Double.MAX_VALUE / 2, -Double.MAX_VALUE / 2 ) ) ;

    assertEquals( new NiceRange( 0, 0 ), new NiceRange( 0, 0 ).expand( 0.1, 0.1 ) ) ;
    assertEquals( new NiceRange( 0, 0 ), new NiceRange( 0, 0 ).expand( -0.1, -0.1 ) ) ;
    assertEquals( new NiceRange( 23, 23 ), new NiceRange( 23, 23 ).expand( 0.1, 0.1 ) ) ;
    assertEquals( new NiceRange( 23, 23 ), new NiceRange( 23, 23 ).expand( -0.1, -0.1 ) ) ;
    // With unequal fractions, baseRange is 100 / (1 - 0.75) = 400, so min moves down by 100 and
    // max moves up by 200.
    assertEquals( new NiceRange( -100, 300 ), new NiceRange( 0, 100 ).expand( 0.25, 0.50 ) ) ;
  }



  public void testIsContainedIn()
  {
    // The receiver must lie inside the given bounds, and equal ends count as inside.
    assertEquals( true, new NiceRange( 0, 100 ).isContainedIn( -10, 110 ) ) ;
    assertEquals( true, new NiceRange( 0, 100 ).isContainedIn( 0, 100 ) ) ;
    assertEquals( false, new NiceRange( 0, 100 ).isContainedIn( 0, 99.9999 ) ) ;
    assertEquals( false, new NiceRange( 0, 100 ).isContainedIn( 0.0001, 100 ) ) ;
    assertEquals( false, new NiceRange( 0, 100 ).isContainedIn( 0.0001, 99.9999 ) ) ;
    // A zero-width range is contained in bounds equal to itself.
    assertEquals( true, new NiceRange( 23, 23 ).isContainedIn( 23, 23 ) ) ;
    assertEquals( false, new NiceRange( 23, 23 ).isContainedIn( 22, 22.5 ) ) ;
  }



  public void testUnitTicksForWidthFiveOffIntegers()
  {
    // Zero tolerance: the delta must be exactly 1.0 for width 5 with bounds off the integers.
    assertEquals( 1.0, 
        NiceRange.getNicestDelta( new Range(-0.5, 4.5), false ), 0 );
  }
}
