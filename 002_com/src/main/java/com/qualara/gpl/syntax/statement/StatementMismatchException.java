package com.qualara.gpl.syntax.statement;

import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.function.Type;

/**
 * Thrown when a statement label does not match the return type of the function in a statement.
 *
 */
public final class StatementMismatchException extends GplSyntaxException {

	/**
	 * the statement label
	 */
	public final StatementLabel statementLabel;
	
	/**
	 * Type for function, which does not match the statement label
	 */
	public final Type functionReturnType;
	
	/**
	 *
	 * @param label the statement label
	 * @param functionType Type of function, which does not match the label
	 */
	/* package */ StatementMismatchException( final StatementLabel label, final Type functionType) {
		
		// The label and the rejected type are also kept as public fields, so callers need not
		// parse the message.
		super( "Statement Label " + label + " does not accept function return type " + functionType);
		this.statementLabel = label;
		this.functionReturnType = functionType;
	}
}
