package com.qualara.vis.model.scales;

import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;

/**
 * Represents a continuous range of values: no holes, and no discrete categories.
 * Does calculations on that range to find the NICEST way to divide it into ticks,
 * and to expand itself to the nearest nice or integer range.
 */
public class NiceRange extends Range
{

  public static final NiceRange EMPTY = new NiceRange( Range.EMPTY ) ;

  public static final MappingMethod NICE = new MappingMethodImpl( "Nice" ) ;
  public static final MappingMethod EXACT = new MappingMethodImpl( "Exact" ) ;
  public static final MappingMethod INTEGER = new MappingMethodImpl( "Integer" ) ;

  public static final int IDEALTICKS = 5 ;
  private static final double MINCOVER = 0.7 ;
  private static final double[] niceGapRadixValues = { 1.0, 5.0, 2.0, 2.5, 3.0 } ;
  private static final double[] niceGapRadixScores = { 1.0, 0.9, 0.8, 0.5, 0.2 } ;



  /**
   * Constructor.
   * @param min bottom of range.
   * @param max top of range.
   */
  public NiceRange( double min, double max )
  {
    super( min, max ) ;
    // NaN at either end is allowed so that EMPTY and partly unknown ranges can be built; otherwise
    // min must not exceed max.
    assert Double.isNaN( min )
        || Double.isNaN( max )
        || max >= min : toString() ;
  }



  public NiceRange( Range range )
  {
    this( range.getMin(), range.getMax() ) ;
  }



  /**
   * Expand this NiceRange by the specified +/- fraction,
   * growing the minimums and maximums.<p>
   * Note that this does not guarantee anything is visible: expand( 0.1 )
   * on the range [0,0] returns [0,0].
   * Also, this will do interesting, specific things with negative fractions.
   */
  Range expand( double fraction )
  {
    return expand( fraction, fraction ) ;
  }



  Range expand( double fractionMin, double fractionMax )
  {
    // The fractions' sum must stay below 1, otherwise the divisor is zero or negative. Negative
    // fractions shrink the range.
    assert fractionMin + fractionMax < 1 ;
    // Fractions are shares of the result width, not of the input: [110,190] with 0.1 each gives
    // 80/0.8 = 100, so [100,200].
    double baseRange = getRange() / (1 - (fractionMin + fractionMax)) ;
    return new NiceRange( min - baseRange * fractionMin, max + baseRange * fractionMax ) ;
  }



  public NiceRange expand( NiceRange.MappingMethod minMethod, NiceRange.MappingMethod maxMethod )
  {
    double minimum ;
    // Asking for NICE at both ends makes the nice range twice; each end takes only its own side of
    // it.
    if ( minMethod == NICE )
      minimum = makeNiceRange().getMin() ;
    else if ( minMethod == INTEGER )
      minimum = Math.floor( getMin() ) ;
    else
      minimum = getMin() ;
    double maximum ;
    if ( maxMethod == NICE )
      maximum = makeNiceRange().getMax() ;
    else if ( maxMethod == INTEGER )
      maximum = Math.ceil( getMax() ) ;
    else
      maximum = getMax() ;
    return new NiceRange( minimum, maximum ) ;
  }



  /** Make a NicedRange of this range. */
  private Range makeNiceRange()
  {
    NiceRange source = this ;
    // A zero-width range would give no spacing, so it is widened first: 0 becomes [-1,1], and 5
    // becomes [0,10], which keeps zero at one end.
    if ( source.getRange() == 0 )
    {
      double value = source.getMin() ;
      if ( value == 0 )
        source = new NiceRange( -1, 1 ) ;
      else if ( value < 0 )
        source = new NiceRange( 2 * value, 0 ) ;
      else
        source = new NiceRange( 0, 2 * value ) ;
    }
    // Passing false here scores tick counts directly, not how many ticks land inside the range.
    double delta = getNicestDelta( source, false ) ;
    double min = SMath.roundMin( source.getMin(), delta, 0 ) ;
    double max = SMath.roundMax( source.getMax(), delta, 0 ) ;
    return new NiceRange( min, max ) ;
  }



  /**
   * Pick the tick spacing that gives the nicest ticks for the range.
   * 
   * Algorithm: for each tick count from 1 to 2 * IDEALTICKS - 1 and each radix
   * in niceGapRadixValues, a candidate spacing is derived from the range divided by
   * the tick count at the minimum coverage level. Each candidate is scored as the sum of
   * its granularity, the simplicity of its radix and its coverage of the range;
   * the candidate with the highest score wins.
   * 
   * @param range          the range to divide; NaN width gives NaN, zero width gives 1
   * @param includeOutside whether only ticks that lie inside the range count towards
   *                       the granularity score
   * @return the best "nice" unit to represent major divisions for the given range.
   */
  public static double getNicestDelta( Range range, boolean includeOutside )
  {
    // Below any reachable score, so the first candidate always replaces the fallback.
    double bestNice = -100 ;

    // Fallback of range/5 is returned only if no candidate scores above -100.
    double result = range.getRange() / IDEALTICKS ;

    //pre-check
    if ( Double.isNaN( range.getRange() ) )
      return Double.NaN ;

    // The NaN check above must come first, since a NaN width must not fall through to this
    // comparison.
    if ( SMath.equals( range.getRange() , 0.0 ) )
      return 1 ;

    //Find the nicest interval
    //Iterate over each tick count and each radix
    for ( int numTicks = 1; numTicks < IDEALTICKS * 2; numTicks++ )
    {
      // Power of ten scaled by MINCOVER, so that each radix times it can still cover the range in
      // numTicks steps at 70% coverage.
      double tens = SMath.lowestPowerOf10( range.getRange() / numTicks / MINCOVER ) ;

      for ( int i = 0; i < niceGapRadixValues.length; i++ )
      {
        double delta = niceGapRadixValues[ i ] * tens ;
        // Candidate ticks start at the range minimum rounded to a multiple of delta, so the tick
        // grid lines up with zero.
        double min   = SMath.roundMin( range.getMin(), delta, 0 ) ;
        double max   = min + numTicks * delta ;

        double simplicity = niceGapRadixScores[ i ];
        double granularity = 
          calculateGranularity( min, delta, numTicks, range, includeOutside ) ;
        // A candidate that does not cover the whole range gets -3, which outweighs any granularity
        // or simplicity gain.
        double coverage = -3 ;
        if ( range.isContainedIn( min, max ) )
        {
          coverage = range.getRange() / (max - min) ;
          // Coverage below 0.7 takes an extra -1. E.g. [1,9] with delta 2 spans [0,10], so
          // coverage is 0.8 and no penalty applies.
          if ( coverage < MINCOVER ) coverage--;
        }
    
        //The nicety of a range is based on its density, its simplicity and its coverage
        double thisNice = granularity + simplicity + coverage ;

        // Strict greater-than keeps the first of equal scores, so lower tick counts and earlier
        // radices win ties.
        if ( thisNice > bestNice )
        {
          result = delta ;
          bestNice = thisNice ;
        }
      }
    }
    return result ;
  }



  /**
   * Returns a score indicating the 'granularity' of the current range: 1 when the number
   * of used ticks equals IDEALTICKS, lower the further it is from it.
   */
  private static double calculateGranularity( double min, double delta, 
                                              int numTicks, Range range, boolean includeOutside )
  {
    int usedTicks = 0 ;
    if ( includeOutside )
    {
      //Represents one point for each tick, measures how many exist in the range
      for ( int i = 0; i < numTicks; i++ )
        if ( range.containsTolerantly( min + i * delta ) )
          usedTicks++ ;
    }
    else
    {
      //Represents one point for each fence post, measures the number of gaps in the range
      usedTicks = numTicks ;              
    }
    // Scores 1 at five ticks. E.g. 2 ticks give 1 - 3/2 = -0.5, and 10 ticks give 1 - 5/5 = 0.
    // Zero used ticks divide by zero.
    return 1.0 - 
            (double) Math.abs( usedTicks - IDEALTICKS ) / Math.min( usedTicks, IDEALTICKS ) ;
  }



  public interface MappingMethod
  {}

  private static class MappingMethodImpl implements MappingMethod
  {
    private final String name ;

    private MappingMethodImpl( String name )
    {
      this.name = name ;
    }



    public String toString()
    {
      return name ;
    }
  }
}
