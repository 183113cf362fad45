package com.qualara.vis.model.scales;

import com.qualara.vis.util.Range;

import java.util.HashSet;
import java.util.Set;

/**
 * Given that variables are multidimensional, this represents the domain on one dimension.<br>
 * Supports continuous ranges and discrete categories
 */
public class ResultDomain
{

  /**
   * Not final: addValue replaces it with a widened range.
   */
  private Range range ;
  /**
   * Null unless the domain is categorical, so callers of getCategories must check for null.
   */
  private final Set<Double> categories ;



  /**
   * Constructor used prior to addition/expansion.
   * @param range starting range of the domain
   * @param uses_BASE_TYPE_CATEGORICAL whether to record the added values as categories
   */
  public ResultDomain( Range range, boolean uses_BASE_TYPE_CATEGORICAL )
  {
    this.range = range ;
    this.categories = uses_BASE_TYPE_CATEGORICAL ? new HashSet<Double>() : null ;
  }



  public void addValue( double value )
  {
    // union here returns a new range that takes the place of the old one.
    range = range.union( value ) ;
    if ( categories != null )
      categories.add( value ) ;
  }



  public Range getRange()
  {
    return range ;
  }



  public ResultDomain union( ResultDomain other )
  {
    // Only this domain's mode is checked; if this one is categorical and the other is not,
    // other.categories is null.
    if ( categories != null )
    {
      ResultDomain result = new ResultDomain( range.union( other.range ), true ) ;
      result.categories.addAll( categories ) ;
      result.categories.addAll( other.categories ) ;
      return result ;
    }
    else
    {
      return new ResultDomain( range.union( other.range ), false ) ;
    }
  }



  public Set<Double> getCategories()
  {
    return categories ;
  }

}
