/*
 * Describes a mirror transform as a reflection on the Y dimension with alternating set. Both
 * settings are fixed, and the call's arguments are never read. For coordinate count, clusters,
 * dimension order and variable assignment it passes the call to the nested transform when there is
 * one. Without a nested transform it falls back to a plain two-coordinate layout with X and Y.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;

public final class Mirror extends CoordinateTransform {
	public Mirror( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		init();
	}

	/*
* Overridden.
*/
	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		final ReflectionCoordinateSpecification reflectionSpecification = new ReflectionCoordinateSpecification();
		// func is ignored here, so every mirror produces the same specification whatever arguments
		// were written.
		reflectionSpecification.setAlternating( Boolean.TRUE );
    reflectionSpecification.setDimension(DimensionType.Y);
		return reflectionSpecification;
	}

	/*
  * Overridden.
  */
	public int getCoordinateCount() {
		// Delegating keeps the count of the inner transform, for example 3 for a nested
		// three-dimensional rect; with nothing nested the layout is two-dimensional.
		return nested != null ? nested.getCoordinateCount() : 2;
	}

	/*
	 * Overridden.
	 */
	public void assignCoordinateVariables( ElementSpecification parent, VariableSpecification[] specs ) {
		// When nested, the inner transform alone decides which variable lands on which axis, so
		// its ordering rules (such as Rect's 3D mapping) stay in force.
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
