/*
 * Reflection transform driven by a required Dim argument that must hold exactly one dimension
 * primitive. The dimension number is turned into an axis according to the pool's coordinate count.
 * In 3D, 1, 2 and 3 map to Z, X and Y, matching Rect's 3D layout. Otherwise they map to X, Y and
 * Z. Any other input raises IllegalArgumentException with one shared message. The other methods
 * delegate to the nested transform when present, and without one exactly two variables are
 * required.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;

import java.util.Arrays;

public final class Reflect extends CoordinateTransform {
	/**
	 * Shared message for every way the Dim argument can be malformed or out of range.
	 */
	private static final String ILLEGAL_USAGE = "The required dim() parameter of reflect() takes exactly one integer between 1 and 3." ;

	public Reflect( FunctionCall node, Pool pool, CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		// pool is read later by doBuildCoordinateTransformSpecification through getCoordCount, so
		// a null pool is rejected at construction.
		if ( pool == null ) {
			throw new NullPointerException( "Pool is null" );
		}
		init();
	}

	/*
  * Overridden.
  */
	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		final ReflectionCoordinateSpecification spec = new ReflectionCoordinateSpecification();

		// must have a param which is a dimension list
		final FunctionCall dimsFunc = func.getNamedArgument( lib.getType( "Dim" ) );

		// The checks run in order: Dim present, argument a PrimitiveArgument, exactly one
		// primitive, that primitive a DimensionPrimitive; the first failure throws.
		if ( dimsFunc == null ) {
			throw new IllegalArgumentException( ILLEGAL_USAGE );
		}
		// but the argument must be exactly one
		if ( ! (dimsFunc.getArgument() instanceof PrimitiveArgument ) ) {
			throw new IllegalArgumentException( ILLEGAL_USAGE  );
		}
		final PrimitiveArgument dimArgs = (PrimitiveArgument)dimsFunc.getArgument();
		if ( dimArgs.getPrimitives().size() != 1 ) {
			throw new IllegalArgumentException(  ILLEGAL_USAGE );
		}
		final Primitive arg = dimArgs.getPrimitives().get( 0 );
		if ( !( arg instanceof DimensionPrimitive ) ) {
			throw new IllegalArgumentException( ILLEGAL_USAGE );
		}

		// Only the first dimension of the primitive is used.
		final long dim = ( (DimensionPrimitive)arg ).getFirstDim().longValue();

		assert pool != null;
		// The axis mapping depends on the pool's coordinate count, not this transform's own
		// getCoordinateCount.
		final boolean coords3D = pool.getCoordCount() == 3;

		if ( coords3D ) {
			// In 3D, Rect places the first variable on Z, so reflect(dim(1)) reflects Z, dim(2)
			// reflects X and dim(3) reflects Y.
			if ( dim == 1 ) {
				spec.setDimension( DimensionType.Z );
			} else if ( dim == 2 ) {
				spec.setDimension( DimensionType.X );
			} else if ( dim == 3 ) {
				spec.setDimension( DimensionType.Y );
			} else {
				throw new IllegalArgumentException( ILLEGAL_USAGE );
			}
		} else {
			// Outside 3D the numbers map directly: 1 to X, 2 to Y, 3 to Z; values such as 0 or 4
			// throw.
			if ( dim == 1 ) {
				spec.setDimension( DimensionType.X );
			} else if ( dim == 2 ) {
				spec.setDimension( DimensionType.Y );
			} else if ( dim == 3 ) {
				spec.setDimension( DimensionType.Z );
			} else {
				throw new IllegalArgumentException( ILLEGAL_USAGE );
			}
		}
		return spec;
	}

	/*
  * Overridden.
  */
	public int getCoordinateCount() {
		// A nested transform's count wins; otherwise 2.
		return nested != null ? nested.getCoordinateCount() : 2;
	}

	/*
	 * Overridden.
	 */
	public void assignCoordinateVariables( ElementSpecification parent, VariableSpecification[] specs ) {
		if ( nested != null ) {
			nested.assignCoordinateVariables( parent, specs );
		} else {
			// Without a nested transform the array must have exactly two entries, so one or three
			// variables throw IllegalArgumentException.
			if ( specs.length != 2 ) {
				throw new IllegalArgumentException( "Expected 2 variable specifications, not " + Arrays.asList( specs ) );
			} else {
				if ( isValidVariableSpecification( specs, 0 ) ) {
					parent.setX( specs[ 0 ] );
				}
				if ( isValidVariableSpecification( specs, 1 ) ) {
					parent.setY( specs[ 1 ] );
				}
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
