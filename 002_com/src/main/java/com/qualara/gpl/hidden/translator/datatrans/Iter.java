/*
 * Builds a derived variable specification from an iter call. It copies the call's first three
 * primitive arguments (seed, minimum and maximum) into a formula string, and passes false as the
 * flag.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

public final class Iter extends DataTrans {

  @Override
  protected VariableSpecification buildVariableSpecification(
      ProgramStatement statement,
      String variableName
      ) {
    FunctionCall call = statement.getFunctionCall();
    Primitive seedPrimitive = call.getPrimitiveArgument( 0 );
    Primitive minPrimitive = call.getPrimitiveArgument( 1 );
    Primitive maxPrimitive = call.getPrimitiveArgument( 2 );

    // Each primitive is inserted through its string conversion. For primitives that print as 1, 0
    // and 10, the formula reads "iter(1,0,10)".
    String formula = "iter(" + seedPrimitive + "," + minPrimitive + "," + maxPrimitive + ")";

    VariableSpecification spec = new DerivedVariableSpecification( formula, false );

    return spec;
  }

}
