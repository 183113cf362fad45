/*
 * Transpose transform. It builds a TransposeCoordinateSpecification and, only when the pool
 * reports three coordinates, marks dimensions 1 and 3 to be swapped. Count, clusters, dimension
 * order and variable assignment are passed to the nested transform when there is one. Otherwise it
 * falls back to two coordinates mapped to X and Y, with no clusters and order {1, 2}.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public final class Transpose extends CoordinateTransform {
	public Transpose( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		init();
	}

	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {

		final TransposeCoordinateSpecification transposeSpecification = new TransposeCoordinateSpecification();
		final Pool pool = this.pool;

		// in 3D the first and third dimensions are swapped
		if ( pool.getCoordCount() == 3 ) {
			transposeSpecification.setDimensionsToSwap( 1, 3 );
		}
		return transposeSpecification;
	}

	/*
  * Overridden.
  */
	public int getCoordinateCount() {
		// A nested transform's count wins, for example 3 for a nested three-dimensional rect;
		// otherwise 2.
		return nested != null ? nested.getCoordinateCount() : 2;
	}

	/*
	 * Overridden.
	 */
	public void assignCoordinateVariables( ElementSpecification parent, VariableSpecification[] specs ) {
		// With nothing nested, only the first two entries are used, each guarded by
		// isValidVariableSpecification.
		if ( nested != null ) {
			nested.assignCoordinateVariables( parent, specs );
		} else {
			if ( isValidVariableSpecification( specs, 0 ) ) {
				parent.setX( specs[ 0 ] );
			}
			if ( isValidVariableSpecification( specs, 1 ) ) {
				parent.setY( specs[ 1 ] );
			}
		}
	}

	/*
	  * Overridden.
	  */
	public int[] getClusters() {
		return nested != null ? nested.getClusters() : new int[0];
	}

	/*
	  * Overridden.
	  */
	public int[] getDimensionOrder() {
		return nested != null ? nested.getDimensionOrder() : new int[]{ 1, 2 };
	}
}
