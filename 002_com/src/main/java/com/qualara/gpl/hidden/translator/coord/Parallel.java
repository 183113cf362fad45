/*
 * Parallel-coordinates transform. Every variable becomes its own position axis instead of being
 * set as X or Y. The number of axes comes from the call's Dim argument. When that argument is
 * missing, it comes from the dimension count of the first graph statement in the global GPL
 * specification. The dimension order is always 1 to n in sequence, and no clusters are reported.
 */
package com.qualara.gpl.hidden.translator.coord;

import com.qualara.gpl.hidden.translator.CoordinateTransform;
import com.qualara.gpl.hidden.translator.MultipleCoordinatesTransform;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;

public final class Parallel extends MultipleCoordinatesTransform {

	public Parallel( final FunctionCall node, final Pool pool, final CoordinateTransform nestedTransform ) {
		super( node, pool, nestedTransform );
		init();
	}

	protected CoordinateTransformSpecification doBuildCoordinateTransformSpecification( FunctionCall func ) {
		return new ParallelCoordinatesSpecification();
	}

	public void assignCoordinateVariables( ElementSpecification spec, VariableSpecification[] specs ) {
		// Every entry is added as a position in array order without a validity check, so the axes
		// follow specs exactly and an empty array adds none.
		for ( int i = 0; i < specs.length; i++ ) {
			spec.addPosition( new PositionSpecification( specs[ i ] ) );
		}
	}

	public int getCoordinateCount() {
		// With dim(1,2,3,4) the argument holds four primitives, so the count is 4; the cast
		// assumes the argument is a PrimitiveArgument.
		FunctionCall dimsCall = functionCall.getNamedArgument( lib.getType( "Dim" ) );

		final int result;
		if ( dimsCall != null ) {
			result = ( (PrimitiveArgument)dimsCall.getArgument() ).getPrimitives().size();
		} else {
			// Without Dim, the count falls back to what the first graph statement declares.
			result = getDefaultCoordinateCount( pool.globalPool.gpl );
		}

		return result;
	}

	/*
	  * Overridden.
	  */
	public int[] getClusters() {
		return new int[0];
	}

	/*
	  * Overridden.
	  */
	public int[] getDimensionOrder() {
		// A count of 3 yields {1, 2, 3}; a count of 0 yields an empty array.
		final int coordCount = getCoordinateCount();
		final int[] result = new int[ coordCount ];
		for ( int i = 1; i <= coordCount; i++ ) {
			result[ i -1 ] = i;
		}
		return result;
	}

	private static int getDefaultCoordinateCount( final Specification gpl ) {
		// Only the first graph statement is consulted, even when the specification has several.
		StatementList firstStatement = gpl.getGraphSpecifications().get( 0 );
		final int count = Specifications.getDimensionCount( firstStatement );

		// Specifications.getDimensionCount returning -1 is mapped to zero coordinates.
		return count == -1 ? 0 : count;
	}
}
