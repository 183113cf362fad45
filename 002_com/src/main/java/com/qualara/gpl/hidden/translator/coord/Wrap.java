/*
 * Marks a coordinate transform as wrapped, while the nested transform it holds answers the
 * coordinate count, the coordinate variable assignment, the dimension order and the clusters. If
 * no nested transform is passed, the constructor puts in a Rect built from the same call and pool,
 * so the delegating methods have an object to call. It builds no transform specification of its
 * own.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.MultipleCoordinatesTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Wrap coordinate transform; delegates to its nested transform.
 */

public class Wrap extends MultipleCoordinatesTransform {
//  ------------------------------------------------------------------------------------ Constructor
    

    public Wrap( FunctionCall call, Pool pool, CoordinateTransform nested ) {
      // In the null branch the new Rect also receives null as its own nested transform, because
      // nested is null there.
      super( call, pool, nested == null ? new Rect( call, pool, nested ) : nested );
      init();
    }

//  -------------------------------------------------------------------------------- Inherited Methods
    
    @Override
    protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall call ) {
      return null;
    }

    @Override
    public int getCoordinateCount() {
      return nested.getCoordinateCount();
    }

    @Override
    public void assignCoordinateVariables( ElementSpecification es, VariableSpecification[] result ) {    
      nested.assignCoordinateVariables( es, result );
    }

    @Override
    public int[] getDimensionOrder() {      
      return nested.getDimensionOrder();
    }

    @Override
    public int[] getClusters() {
      return nested.getClusters();
    }
    
    /**
     * Returns true for every Wrap instance.
     */
    public boolean isWrap(){
      return true;
    }
}
