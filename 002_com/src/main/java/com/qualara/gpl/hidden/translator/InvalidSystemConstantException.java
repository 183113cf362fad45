package com.qualara.gpl.hidden.translator;

/**
 * The <code>InvalidSystemConstantException</code> indicates that an exception occurred while parsing a visualization system constant
 * The exception message describes the problem.
 */
public final class InvalidSystemConstantException extends Exception
{
	/**
	 * Constructor provided for constructing an <code>InvalidSystemConstantException</code> with a detailed message
	 * 
	 * @param message The error message
	 */
	public InvalidSystemConstantException ( final String message ) 
	{
		super( message );
	}
	
	/**
	 * Constructor provided for constructing an <code>InvalidSystemConstantException</code> with a detailed message and cause
	 * 
	 * @param message The error message
	 * @param cause The cause
	 */
	public InvalidSystemConstantException ( final String message, final Throwable cause ) 
	{
		// Keeps the underlying failure attached as the cause while the message describes the
		// problem with the system constant.
		super(message, cause);
	}
}
