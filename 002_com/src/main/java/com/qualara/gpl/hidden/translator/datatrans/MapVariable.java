/*
 * Handles the map function by returning a DummyVariableSpecification named after the variable
 * being defined. The constructor keeps a statement and a global pool in fields.
 */
package com.qualara.gpl.hidden.translator.datatrans;

import com.qualara.gpl.hidden.translator.DataTrans;
import com.qualara.gpl.hidden.translator.GlobalPool;
import com.qualara.gpl.hidden.translator.TranslationFailureException;
import com.qualara.gpl.hidden.translator.UnrecognizedIdentifierException;
import com.qualara.gpl.hidden.translator.UnsupportedFunctionException;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.vis.specification.data.VariableSpecification;

/**
 * {@link DataTrans} to handle the {@code map} function.
 *
**/
public class MapVariable extends DataTrans
{
// ATTRIBUTES

	private Statement statement;
	private GlobalPool globalPool;

// CONSTRUCTORS

	public
	MapVariable( final Statement newStatement,
	             final GlobalPool newGlobalPool ){ super();
		// The constructor stores both references exactly as given.
		statement  = newStatement;
		globalPool = newGlobalPool;
	}

// OVERRIDDEN METHODS

	@Override
	protected VariableSpecification buildVariableSpecification(
			final ProgramStatement newStatement,
			final String newID
		) throws
			UnrecognizedIdentifierException,
			TranslationFailureException,
			UnsupportedFunctionException
	{

		// The result depends only on the identifier passed in. Any map statement therefore yields
		// the same kind of specification, named after that identifier.
		return new DummyVariableSpecification( newID );
	}
}
