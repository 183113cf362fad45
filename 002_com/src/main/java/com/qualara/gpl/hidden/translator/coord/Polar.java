/*
 * Polar coordinate transform. It reads two optional named arguments once, in the constructor:
 * Reverse for counter-clockwise direction and StartAngle. It turns them into a
 * PolarTransformSpecification when the specification is built. Count, clusters, dimension order
 * and variable assignment go to the nested transform if there is one. Otherwise it uses two
 * coordinates mapped to X and Y.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public final class Polar extends CoordinateTransform {

	/**
	 * True whenever a Reverse argument is present, whatever its content.
	 */
	private final boolean ccw;
	/**
	 * Start angle as written in the StartAngle argument, or 0 when the argument is absent.
	 */
	private final double startAngle;

	public Polar( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );

		// check for Reverse argument
		final FunctionCall reverseArgument = node.getNamedArgument( lib.getType( "Reverse" ) );
		this.ccw = reverseArgument != null;

		// figure out startAngle argument
		final FunctionCall startAngleNamedArgument = node.getNamedArgument( lib.getType( "StartAngle" ) );
		if ( startAngleNamedArgument != null ) {
			// The first primitive of StartAngle is cast to RealPrimitive, so any other primitive
			// type there throws ClassCastException.
			this.startAngle = ( (RealPrimitive)startAngleNamedArgument.getPrimitiveArgument( 0 ) ).getReal();
		} else {
			this.startAngle = 0;
		}
		init();
	}

	/*
	  * Overridden.
	  */
	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		final PolarTransformSpecification spec = new PolarTransformSpecification();
		// The flag is only set when reversed; otherwise the specification keeps its own default
		// direction.
		if ( ccw ) {
			spec.setCounterClockwise( Boolean.TRUE );
		}
		// Zero counts as "not given", so an explicit StartAngle of 0 behaves like a missing one; a
		// value of 30 is stored as 120 because 90 is added.
		if ( startAngle != 0 ) {
			spec.setStartAngle( new Double( startAngle + 90 ) );
		}
		return spec;
	}

	/*
  * Overridden.
  */
	public final int getCoordinateCount() {
		// final here, so subclasses cannot change this rule; a nested transform's count wins, else
		// 2.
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
