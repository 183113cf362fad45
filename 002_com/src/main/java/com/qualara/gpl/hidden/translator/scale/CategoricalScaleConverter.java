/*
 * Turns a scale function call into a DimensionSpecification that gets the pool's domain only for
 * an unnested Dim argument. The makeScaleSpecification method gives no scale specification at all.
 */
package com.qualara.gpl.hidden.translator.scale;

import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.ScaleConverter;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedAestheticException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.DimensionPrimitive;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

/**
 * Converts a scale function call to a DimensionSpecification.
 * convenience class for converting User GPL scale statements
 * to <CODE>DimensionSpecification[]</CODE> and <CODE>ScaleSpecification[]</CODE>
 * arrays.
 *
 */
public final class CategoricalScaleConverter extends ScaleConverter {

 	public DimensionSpecification makeDimensionSpecification(FunctionCall functionCall, Pool pool, Expression currentDimension)
 		throws UnsupportedAestheticException, UnsupportedFunctionException, TranslationFailureException , UnrecognizedIdentifierException {

 		DimensionSpecification dimensionSpecification= new DimensionSpecification(false);
		// The domain is looked up before the Dim check, so the pool is queried even when the
		// result ends up unused.
		DomainSpecification domain= pool.getDomain(functionCall, currentDimension);

		// Create a dimension specification based on the domain and the function
		FunctionCall dimension= functionCall.getNamedArgument(this.lib.getType("Dim"));
		// Without a Dim named argument, the specification is returned with no domain set.
		if (dimension != null) {
			// This expects a PrimitiveArgument whose first primitive is a DimensionPrimitive. Any
			// other shape throws ClassCastException, and an empty primitive list makes get(0)
			// throw.
			DimensionPrimitive dimensionPrimitive= (DimensionPrimitive)((PrimitiveArgument)dimension.getArgument()).getPrimitives().get(0);
			// A nonzero nesting level leaves the domain unset, so only top-level dimensions carry
			// it.
			if (dimensionPrimitive.getNestingLevel() == 0){
				dimensionSpecification.setDomain(domain);
			}
		}
 		return dimensionSpecification;
	}

	/**
	 * Null tells the caller there is no scale specification for this call.
	 */
	public ScaleSpecification makeScaleSpecification(FunctionCall functionCall) {
 		return null;
	}
}
