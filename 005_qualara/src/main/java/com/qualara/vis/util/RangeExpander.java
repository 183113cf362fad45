/*
 * Builds a new Range whose lower and upper endpoints come from two separately chosen
 * EndpointMethod objects.
 */
package com.qualara.vis.util;

import com.qualara.vis.model.scales.EndpointMethod;

public class RangeExpander {



  private EndpointMethod lowerMethod;
  private EndpointMethod upperMethod;

  public RangeExpander(EndpointMethod lower, EndpointMethod upper ) {
    assert lower != null;
    assert upper != null;
    this.lowerMethod = lower;
    this.upperMethod = upper;
  }



  public Range expand( Range r ) {
    // Each method receives the whole input range, not just its own endpoint.
    return new Range( lowerMethod.makeLower(r), upperMethod.makeUpper(r) );
  }


}
