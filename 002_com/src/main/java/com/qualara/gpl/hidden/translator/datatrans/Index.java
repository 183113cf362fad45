/*
 * Maps the index function to a derived specification with the fixed formula "rowIndex()" and the
 * flag set to true. The statement and the name passed in do not change the result.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * {@link DataTrans} to handle the index(var) function.
 *
**/
public final class
Index extends DataTrans
{
// OVERRIDDEN METHODS

	@Override
	protected VariableSpecification
	buildVariableSpecification(
		final ProgramStatement statement,
		final String name )
	{
		return
		new DerivedVariableSpecification( "rowIndex()", true );
	}
}
