/*
 * Turns an eval call into a derived variable specification whose formula is the source text of its
 * one arithmetic expression. The call's argument must be a primitive argument list, and that list
 * must hold exactly one arithmetic expression.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.syntax.expressions.ArithmeticExpression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.List;

public final class Eval extends DataTrans {

  @Override
  @SuppressWarnings("unchecked")
  protected VariableSpecification buildVariableSpecification( ProgramStatement statement, String variableName ) {
    FunctionCall call = statement.getFunctionCall();
    PrimitiveArgument argument = (PrimitiveArgument) call.getArgument();

    List<Primitive> primitives = argument.getPrimitives();

    // The check rejects both an empty list and a list with several primitives. A call with two
    // expressions fails here; the expressions are not joined.
    if (primitives.size() != 1)
    {
      throw new IllegalArgumentException("Expected exactly one ArithmeticExpression");
    }

    // If the single primitive is of any other type, this cast throws ClassCastException.
    ArithmeticExpression arithmeticExpression = (ArithmeticExpression) primitives.get(0);
    String expression = arithmeticExpression.getOriginalExpressionString();
    return new DerivedVariableSpecification(expression);
  }
}
