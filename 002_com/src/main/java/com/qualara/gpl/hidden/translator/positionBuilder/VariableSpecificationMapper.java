package com.qualara.gpl.hidden.translator.positionBuilder;

import com.qualara.gpl.hidden.translator.InvalidExpressionException;
import com.qualara.gpl.hidden.translator.Pool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.vis.specification.AbstractSpecification;

/**
 * Lets term analysers resolve single components without depending on ExpressionConverter directly.
 */
interface VariableSpecificationMapper {
	/**
	 * Will return a unity specification if the term is "1", a constant
	 * specification for user or system constants, otherwise a variable
	 * specification.
	 */
	AbstractSpecification getSingleVariableSpecification(Expression expression, Pool pool)
		throws InvalidExpressionException, UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException ;
}
