/*
 * One-dimensional polar transform that uses only the angle. It reads Reverse and StartAngle in its
 * constructor and builds its specification exactly as Polar does. It always reports a single
 * coordinate, no clusters and dimension order {1}, and never consults a nested transform. With no
 * variables at all, it puts the global counted constant on X.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public final class Polar_Theta extends CoordinateTransform {

	/**
	 * True whenever a Reverse argument is present, whatever its content.
	 */
	private final boolean ccw;
	private final double startAngle;

	public Polar_Theta( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );

		// check for Reverse argument
		final FunctionCall reverseArgument = node.getNamedArgument( lib.getType( "Reverse" ) );
		this.ccw = reverseArgument != null;

		// figure out startAngle argument
		final FunctionCall startAngleNamedArgument = node.getNamedArgument( lib.getType( "StartAngle" ) );
		if ( startAngleNamedArgument != null ) {
			// The first primitive of StartAngle must be a RealPrimitive, or the cast throws
			// ClassCastException.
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
		if ( ccw ) {
			spec.setCounterClockwise( Boolean.TRUE );
		}
		// An explicit start angle of 0 is treated like none; 45 is stored as 135 after adding 90.
		if ( startAngle != 0 ) {
			spec.setStartAngle( new Double( startAngle + 90 ) );
		}
		return spec;
	}

	/*
  * Overridden.
  */
	public final int getCoordinateCount() {
		// Fixed at one even when a nested transform exists.
		return 1;
	}

	/*
	 * Overridden.
	 */
	public void assignCoordinateVariables( ElementSpecification parent, VariableSpecification[] specs ) {
		// With no variables, X gets the pool's COUNTED constant variable, so the single axis still
		// has something to plot.
		if ( specs.length == 0 ) {
			parent.setX( pool.globalPool.getConstantVariableSpecification( UserConstant.COUNTED ) );
		} else if ( isValidVariableSpecification( specs, 0 ) ) {
			parent.setX( specs[ 0 ] );
		}
	}

	/*
	  * Overridden.
	  */
	public int[] getClusters() {
		return new int[]{ };
	}

	/*
	  * Overridden.
	  */
	public int[] getDimensionOrder() {
		return new int[]{ 1 };
	}
}
