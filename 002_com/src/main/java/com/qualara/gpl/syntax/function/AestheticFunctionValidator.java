/*
 * Checks that the system constants used in a function's argument belong to the category named by
 * the function. The function name first loses a trailing ".interior" or ".exterior" suffix. The
 * first Expression found in the argument is then taken, searching named parameters depth-first.
 * Every system constant in that expression must have a qualified category equal to that name,
 * ignoring case, either whole or without its last two characters; otherwise
 * ArgumentMismatchException is thrown. Arguments with no expression or no constants pass.
 */
package com.qualara.gpl.syntax.function;

import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.expressions.Expressions;
import com.qualara.gpl.syntax.expressions.SystemConstantExpressionComponent;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.SystemConstants;

import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final public class AestheticFunctionValidator implements FunctionValidator {

	final private static Pattern INTERIOR_EXTERIOR_PATTERN = Pattern.compile("([\\p{L}\\p{N}_.]+)\\.(?:interior|exterior)$");

    public void validateFunction(Function function, Argument arg) throws ArgumentMismatchException {
    	String functionName = function.getName();

        // Alter the name of the function if it matches our pattern
    	Matcher m = INTERIOR_EXTERIOR_PATTERN.matcher(functionName);
    	// For example "fill.interior" becomes "fill", while a name without either suffix, such as
    	// "fill", stays unchanged.
    	if (m.matches()) functionName = m.group(1);

        Expression exp = getExpression(arg);
        // No expression means nothing to check, so the argument is accepted.
        if (exp == null) return;
        Set<SystemConstantExpressionComponent> sces = Expressions.getSystemConstants(exp);
        if (sces.size() == 0) return;
        for (SystemConstantExpressionComponent sce : sces) {
        	String category = SystemConstants.getQualifiedCategory(sce.getSystemConstantPrimitive());
            // also accept the category without its last two characters
            if (!category.equalsIgnoreCase(functionName)
                    && !category.substring(0, category.length() - 2).equalsIgnoreCase(functionName)) {
                throw new ArgumentMismatchException(function, arg);
            }
        }
    }

    /**
     * Returns the first Expression among a PrimitiveArgument's primitives, or for a NamedArgument
     * the first one found by recursing into each parameter's argument in order; any other argument
     * gives null.
     */
    private Expression getExpression(Argument arg) {
        if (arg instanceof PrimitiveArgument) {
            PrimitiveArgument pa = (PrimitiveArgument) arg;
            List<?> primitives = pa.getPrimitives();
            for (int i = 0; i < primitives.size(); i++) {
                Object prim = primitives.get(i);
                if (prim instanceof Expression){
                    return (Expression) prim;  // return the first expression
                }
            }
            return null;
        } else if (arg instanceof NamedArgument) {
            NamedArgument na = (NamedArgument) arg;
            for (FunctionCall fc : na.getParameters()) {
                Expression exp = getExpression(fc.getArgument());
                if (exp != null) return exp;
            }
        }
        return null;
    }
}
