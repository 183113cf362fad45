/*
 * Both conversion methods of this ScaleConverter subclass throw UnsupportedOperationException for
 * every input, so it never yields a DimensionSpecification or a ScaleSpecification. Callers get an
 * unchecked exception rather than any of the translator exceptions declared on the dimension
 * method.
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
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.ScaleSpecification;

/**
 * Converts a scale function call to a DimensionSpecification.
 * convenience class for converting User GPL scale statements
 * to <CODE>DimensionSpecification[]</CODE> and <CODE>ScaleSpecification[]</CODE>
 * arrays.
 *
 */
public final class BooleanScaleConverter extends ScaleConverter{

	/**
	 * None of the declared checked exceptions is thrown here, and no argument is read before the
	 * unchecked exception below.
	 */
	public DimensionSpecification makeDimensionSpecification(FunctionCall functionCall, Pool pool, Expression currentDimension)
		throws UnsupportedAestheticException, UnsupportedFunctionException, TranslationFailureException , UnrecognizedIdentifierException {
 		throw new UnsupportedOperationException("Not done yet");
	}

	public ScaleSpecification makeScaleSpecification(FunctionCall functionCall) {
 		throw new UnsupportedOperationException("Not done yet");
	}

}
