/*
 * Rectangular coordinate transform for one to three dimensions. The number of coordinates is the
 * length of the call's Dim argument, or 2 by default. That count drives both variable assignment
 * and dimension order. In 3D the first variable goes on Z, the second on X and the third on Y,
 * which is why the dimension order is {2, 3, 1}. The optional SameRatio and Cluster arguments
 * control the built specification and the reported clusters.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.MultipleCoordinatesTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.expressions.UserConstant;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.IntegerPrimitive;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;

import java.util.List;

public final class Rect extends MultipleCoordinatesTransform {

	public Rect( FunctionCall node, Pool pool, CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		init();
	}

	/*
	  * Overridden.
	  */
	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		// Without SameRatio this method returns null, so a plain rect yields no coordinate
		// transform specification.
		final FunctionCall isotropicFunc = func.getNamedArgument( lib.getType( "SameRatio" ) );

		if ( isotropicFunc != null ) {
			return new SameRatioCoordinateSpecification();
		}

		return null;
	}

	/*
	  * Returns the values of the Cluster argument, or an empty array if there is none.
	  */
	public int[] getClusters() {
		FunctionCall clusterCall = functionCall.getNamedArgument( lib.getType( "Cluster" ) );

		if ( clusterCall == null ) {
			return new int[0];
		} else {
			// Each Cluster primitive is cast to IntegerPrimitive; cluster(1,3) gives {1, 3}.
			List prims = ( (PrimitiveArgument)clusterCall.getArgument() ).getPrimitives();
			int[] cluster = new int[ prims.size() ];
			for ( int i = 0; i < prims.size(); i++ ) {
				final IntegerPrimitive prim = (IntegerPrimitive)prims.get( i );
				final long number = prim.getInteger();
				// The long is narrowed to int, so values outside the int range wrap.
				cluster[ i ] = (int)number;
			}
			return cluster;
		}
	}

	public void assignCoordinateVariables( ElementSpecification spec, VariableSpecification[] varSpecs ) {
		// The branch is chosen by the Dim-derived count, not by varSpecs.length; with no Dim
		// argument the count is 2.
		final int coordCount = getCoordinateCount();

		// Zero coordinates assigns nothing.
		if ( coordCount == 0 ) {
			return;
		} else if ( coordCount == 1 ) {
			if ( varSpecs.length == 0 ) {
				// With one coordinate and no variables, X gets the COUNTED constant.
				spec.setX( pool.globalPool.getConstantVariableSpecification( UserConstant.COUNTED ) );
			} else {
				// This branch indexes without isValidVariableSpecification, unlike the other
				// branches.
				spec.setX( varSpecs[ 0 ] );
			}
		} else if ( coordCount == 2 ) {
			if ( isValidVariableSpecification( varSpecs, 0 ) ) {
				spec.setX( varSpecs[ 0 ] );
			}
			if ( isValidVariableSpecification( varSpecs, 1 ) ) {
				// A SchemaSpecification with a categorical second variable gets error info instead
				// of a Y axis.
				if ( ( spec instanceof SchemaSpecification ) && ( varSpecs[1].getCategorical() ) ) {
					spec.setErrorInfo( "has categorical variable on Y axis for boxplot" );
				} else {
					spec.setY( varSpecs[ 1 ] );
				}
			}
		} else if ( coordCount == 3 ) {
			// For dim(1,2,3), variable 1 goes on X, variable 2 on Y and variable 0 on Z.
			if ( isValidVariableSpecification( varSpecs, 1 ) ) {
				spec.setX( varSpecs[ 1 ] );
			}
			if ( isValidVariableSpecification( varSpecs, 2 ) ) {
				spec.setY( varSpecs[ 2 ] );
			}
			if ( isValidVariableSpecification( varSpecs, 0 ) ) {
				spec.setZ( varSpecs[ 0 ] );
			}
		} else {
			// Counts above three end here with NeverShouldHappenException.
			throw new NeverShouldHappenException( "Too many coordinates: " + coordCount );
		}
	}

	public int getCoordinateCount() {
		int result;
		FunctionCall dims = functionCall.getNamedArgument( lib.getType( "Dim" ));
		if ( dims != null ) {
			PrimitiveArgument arg = (PrimitiveArgument)dims.getArgument();
			// The count is the number of primitives in Dim, so dim(1,2,3) gives 3.
			result = arg.getPrimitives().size();
		} else {
			result = 2;
		}

		return result;
	}

	public int[] getDimensionOrder() {
		final int coordCount = getCoordinateCount();
		// Mirrors the axis mapping of assignCoordinateVariables; any count outside 1 to 3,
		// including 0, raises IllegalStateException.
		if ( coordCount == 1 ) {
			return new int[]{ 1 };
		} else if ( coordCount == 2 ) {
			return new int[]{ 1, 2 };
		} else if ( coordCount == 3 ) {
			return new int[]{ 2, 3, 1 };
		} else {
			throw new IllegalStateException( "Coord count is " + coordCount  );
		}
	}
}
