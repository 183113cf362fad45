/*
 * Builds a ScaleSpecification whose method is the ScaleMethodType fixed at construction. It then
 * adds a base from an Exponent or LogBase argument and sets inversion when a Reverse argument is
 * present.
 */
package com.qualara.gpl.hidden.translator.scale;

import com.qualara.gpl.hidden.translator.ScaleConverter;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;

/**
 * Converts a scale function call to a DimensionSpecification.
 * convenience class for converting User GPL scale statements
 * to <CODE>DimensionSpecification[]</CODE> and <CODE>ScaleSpecification[]</CODE>
 * arrays.
 *
 */
public final class ContinuousScaleConverter extends ScaleConverter{

	private final ScaleMethodType scaleType;

	/**
	 * The given type becomes the method of every specification this instance builds.
	 */
	public ContinuousScaleConverter(ScaleMethodType type) {
 		super();
		this.scaleType= type;
	}

	public ScaleSpecification makeScaleSpecification(FunctionCall functionCall) {
		ScaleSpecification scaleSpecification= new ScaleSpecification();
		scaleSpecification.setMethod(getScaleType());
		isLegalScaleMaxMin(functionCall);

 		// Check for value attributes   :   -exponent   -logbase  -reverse
 		FunctionCall arg= functionCall.getNamedArgument(this.lib.getType("Exponent"));
		if (null != arg) {
 			scaleSpecification.setBase(new Double(((RealPrimitive)arg.getPrimitiveArgument(0)).getReal()));
		}

 		// Exponent and LogBase both write the same base, so when both are given LogBase wins. For
 		// example, Exponent 2 with LogBase 10 leaves a base of 10.
 		arg= functionCall.getNamedArgument(this.lib.getType("LogBase"));
		if (null != arg) {
 			scaleSpecification.setBase(new Double(((RealPrimitive)arg.getPrimitiveArgument(0)).getReal()));
		}

 		// Only the presence of Reverse matters here; none of its arguments are read.
 		if (null != functionCall.getNamedArgument(this.lib.getType("Reverse"))){
			scaleSpecification.setInvert(Boolean.TRUE);
 	 	}
 		return scaleSpecification;
	}

	public final ScaleMethodType getScaleType() {
		return this.scaleType;
	}
}
