package com.qualara.gpl.hidden.translator;

/**
 * The <code>InvalidExpressionException</code> class holds information an invalid expression
 */
public final class InvalidExpressionException extends Exception
{
	/** The expression causing the exception */
	public final String expression;

	/**
	 * Creates an Invalid Expression exception
	 * 
	 * @param msg        The exception message
	 * @param expression The expression causing the exception
	 */
	public InvalidExpressionException ( final String msg, final String expression ) 
	{
		// The message always ends with the expression, e.g. "Bad token: a+" for msg "Bad token"
		// and expression "a+".
		super( msg + ": " + expression );
		
		// Also kept as a field so callers can read the raw expression without parsing the message.
		this.expression = expression;
	}	
}
