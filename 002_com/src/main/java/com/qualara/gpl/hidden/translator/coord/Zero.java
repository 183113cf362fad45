/*
 * Describes a coordinate transform with no coordinates. The coordinate count is zero, the
 * dimension order and the clusters are empty arrays, and assigning coordinate variables changes
 * nothing. It passes null as its nested transform and builds no transform specification.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.MultipleCoordinatesTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * A coordinate transform for zero-dimensional geometries.
 */

public final class Zero extends MultipleCoordinatesTransform {
//  ------------------------------------------------------------------------------------ Constructor
    
    public Zero( FunctionCall call, Pool pool ) {
      super( call, pool, null );
      init();
    }
    
//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    public int getCoordinateCount() {
      return 0;
    }
    
    @Override
    protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall call ) {
      return null;
    }

    @Override
    public int[] getDimensionOrder() {      
      // Each call creates a new empty array, so callers never share one array instance.
      return new int[0];
    }

    @Override
    public int[] getClusters() {
      return new int[0];
    }

    /**
     * There are no coordinates to assign, so the result array is left exactly as the caller passed
     * it.
     */
    @Override
    public void assignCoordinateVariables( ElementSpecification es, VariableSpecification[] result ) {
    }
}
