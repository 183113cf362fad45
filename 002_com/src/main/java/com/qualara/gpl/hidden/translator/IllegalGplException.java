package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.syntax.statement.StatementList;

/**
 * The <code>IllegalGplException</code> class records an exception 
 * generated when generation of the GPL Nodes generated an illegal definition
 */
public final class IllegalGplException extends Exception
{
	/** The statements leading to the illegal gpl*/
	private StatementList statements;

	/**
	 * Creates a new <code>IllegalGplException</code>
	 * 
	 * @param statements The statements which generated the illegal GPL
	 * @param msg        The exception message
	 */
	public IllegalGplException ( final StatementList statements, final String msg ) 
	{
		super( msg );
		
		// Kept so the caller can report which statements produced the illegal GPL.
		this.statements = statements;
	}

	
	// ======================================================
	
	
	/**
	 * Returns the list of statements causing the exception
	 * 
	 * @return The list of statements causing the exception
	 */
	public StatementList getStatements ()
	{
		return statements;
	}
}
