package com.qualara.gpl.hidden.translator.scale;

import com.qualara.gpl.hidden.translator.ScaleConverter;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.RealPrimitive;
import com.qualara.vis.specification.dimension.ScaleMethodType;
import com.qualara.vis.specification.dimension.ScaleSpecification;
import com.qualara.vis.specification.statistic.DistributionType;

/**
 * Converts a scale function call to a DimensionSpecification.
 * convenience class for converting User GPL scale statements
 * to <CODE>DimensionSpecification[]</CODE> and <CODE>ScaleSpecification[]</CODE>
 * arrays.
 *
 */
public class ProbabilityScaleConverter extends ScaleConverter{

	public ScaleSpecification makeScaleSpecification(FunctionCall functionCall) {
 		// Max and min are checked before the specification is built.
 		isLegalScaleMaxMin(functionCall);
 		ScaleSpecification scaleSpecification= new ScaleSpecification();

		FunctionCall arg= functionCall.getNamedArgument(this.lib.getType("Distribution"));
		scaleSpecification.setMethod(ScaleMethodType.PROB);
		if (null == arg) {
			// Without a Distribution argument the scale defaults to the normal distribution with
			// no parameters set.
			scaleSpecification.setDistribution(DistributionType.NORMAL);
		}
		else {
			Function function= arg.getFunction();
			// The distribution is chosen by the function name of the Distribution argument, lower-cased
			// so the camel-case names chiSquare and studentizedRange find their types.
			scaleSpecification.setDistribution(DistributionType.get(function.getName().toLowerCase(java.util.Locale.US)));
			// Up to two real parameters are read by position; an absent one is left unset, and a
			// non-real one throws ClassCastException.
			RealPrimitive a1= (RealPrimitive)arg.getPrimitiveArgument(0);
			if (null != a1) {
 		         scaleSpecification.setDistributionParameter(new Double(a1.getReal()));
			}

			a1= (RealPrimitive)arg.getPrimitiveArgument(1);
			if (null != a1) {
 		         scaleSpecification.setDistributionParameter2(new Double(a1.getReal()));
			}
		}

		// Check for value attributes   :   -reverse
		if (null != functionCall.getNamedArgument(this.lib.getType("Reverse"))) {
 			// As in the continuous scale, only the presence of Reverse matters.
 			scaleSpecification.setInvert(Boolean.TRUE);
 	 	}
 		return scaleSpecification;
	}
}
