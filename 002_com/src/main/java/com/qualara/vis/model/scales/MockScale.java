package com.qualara.vis.model.scales;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Locale;

/**
 * In tests or mock contexts, we need to be able to provide
 * scales. This is a simple, crippled implementation of a scale that does just enough to get by.
 */
public class MockScale extends Scale
{

  public MockScale( Range range ) throws VisualizationException
  {
    // Uses a linear method with exact min and max, so the data range is used unchanged, with no
    // nice-number rounding.
    super(ScaleMethodFactory.makeLinear(), makeAccess( range ), 0, 0,
        null, NiceRange.EXACT, NiceRange.EXACT, false, false, false) ;
  }



  private static DataAccess makeAccess( Range range )
  {
    Format format = new Format( Locale.US );
    // Passes the same range for both range arguments; the US locale keeps number formatting the
    // same on every machine.
    return DataAccess.makeNumericScaleDataAccess(range, range, format) ;
  }



  @Override
  public float toCanonicalCoordinates( double dataValue )
  {
    // Returns the data value itself, so values are in canonical space only when the range is
    // already [0,1].
    return (float)dataValue ;
  }

}
