/*
 * Parses tag-delimited prefix statements into expression trees whose root carries the assignment
 * target's variable indices. Each run call loads one string into the shared scanner and calls
 * statement, which reads an optional mrow, an opening apply, the assignment operator, then a ci or
 * vector target, and then the right-hand side. The right-hand side is read by expression, vector,
 * variable and constant, which recurse into one another through getArguments, choosing a branch by
 * which opening delimiter the scanner accepts. The target field is set by statement before the
 * right-hand side is read, and every setArgs call receives it, so statement must run first for
 * each string.
 */
package com.qualara.parser;

import java.util.Vector;

/**
*	<div>
*	The ParserPrefix class implements the W3C prefix mathML syntax.
*	</div>
*
**/

class ParserPrefix extends Parser
	{

	//	delimiter indices passed to the scanner
	private static int APPLY	= 0;
	private static int CI		= 1;
	private static int CN		= 2;
	private static int MROW		= 3;
	private static int VECTOR	= 4;

	/**
	 * Builds a scanner over the same syntax; every parsing method reads from and advances this one
	 * scanner.
	 */
	ParserPrefix( Syntax arg ) { syntax = arg; scanner = new Scanner( syntax ); depth = syntax.getParserDepth(); }

	public ParseTree run( String expression )
		throws SyntaxException

		{
		Node[] statements = new Node[1];
		scanner.setNewExpression( expression );
		statements[0] = statement();
		return new ParseTree( statements );
		}

	/**
	 * setNewExpression resets the scanner for each string, so statements parse independently; the
	 * first SyntaxException ends the call and no tree is returned.
	 */
	public ParseTree run( String expressions[] )
		throws SyntaxException

		{
		int nStatements = expressions.length;
		Node[] statements = new Node[ nStatements ];
		for ( int j = 0; j < nStatements; ++ j )
			{
			scanner.setNewExpression( expressions[j] );
			statements[j] = statement();
			}
		return new ParseTree( statements );
		}


	//	================
	//	Parser Utilities
	//	================

	String parseExceptionMessage()

		{ return "unrecognized token --> " + scanner.getRightSubstring(); }


	Node statement()
		throws SyntaxException

		{
		Node expression = null;
		//	optional <mrow>...</mrow> bracket around the MathML statement
		boolean canonical = (scanner.getOpenDelimiter( MROW ) != null);
		// The opening apply is read after the optional mrow, so an mrow placed inside the apply is
		// not accepted.
		if( scanner.getOpenDelimiter( APPLY ) == null )
			throw new SyntaxException( parseExceptionMessage() );

		// Prefix form puts the assignment operator first, before the target and value it applies
		// to.
		if( scanner.getAssignmentOperator() == null )
			throw new SyntaxException( "missing assignment operator" );

		//	assignment target (simple variable or vector)
		if( scanner.getOpenDelimiter( CI ) != null )
			{
			target = new int[1];
			String varName = scanner.getWord();
			// The lookup honours the syntax's case sensitivity; a name not yet known is registered
			// through addVariable, and its return value is used as the index.
			if ( syntax.isVariable( varName, syntax.isCaseSensitive() ) )
				target[0] = syntax.getVariableIndex( varName );
			else
				target[0] = syntax.addVariable( varName );
			if( scanner.getCloseDelimiter( CI ) == null )
				throw new SyntaxException( parseExceptionMessage() );
		}
		else
			{
			String[] varNames;
			if( scanner.getOpenDelimiter( VECTOR ) != null )
				{
				Vector vector = new Vector();
				// Elements that are not ci tags are rejected with an error, and the loop ends at
				// the vector close or at the end of the input.
				do
					if( scanner.getOpenDelimiter( CI ) != null )
						{
						// getVariable may return null here; such entries are rejected in the loop
						// below.
						vector.add( scanner.getVariable() );
						if( scanner.getCloseDelimiter( CI ) == null )
							throw new SyntaxException( parseExceptionMessage() );
						}
					else
						throw new SyntaxException( parseExceptionMessage() );
				while ( scanner.getCloseDelimiter( VECTOR ) == null && scanner.isMoreToScan );
				int nVars = vector.size();
				if( nVars == 0 )
					throw new SyntaxException( "missing dependent (assignment) variable" );
				target = new int[ nVars ];
				varNames = new String[ nVars ];
				vector.copyInto( varNames );
				for( int j = 0; j < nVars; ++j )
					{
					if( varNames[j] == null )
						throw new SyntaxException( "missing dependent (assignment) variable" );
					else if ( syntax.isVariable( varNames[j], syntax.isCaseSensitive() ) )
						target[j] = syntax.getVariableIndex( varNames[j] );
					else
						target[j] = syntax.addVariable( varNames[j] );
					}
				}
			else
				throw new SyntaxException( parseExceptionMessage() );
			}

		//	right-hand side
		if( scanner.getOpenDelimiter( APPLY ) != null )
			expression = expression();
		else if( scanner.getOpenDelimiter( CI ) != null )
			expression = variable();
		else if( scanner.getOpenDelimiter( CN ) != null )
			expression = constant();
		else if( scanner.getOpenDelimiter( VECTOR ) != null )
			expression = vector();
		else
			throw new SyntaxException( parseExceptionMessage() );


		// Closes the apply opened before the assignment operator.
		if( scanner.getCloseDelimiter( APPLY ) == null )
			throw new SyntaxException( parseExceptionMessage() );

		// getCloseDelimiter is called before canonical is tested, so a closing mrow is consumed
		// even when no opening mrow was read.
		if( scanner.getCloseDelimiter( MROW ) == null && canonical )
			throw new SyntaxException( parseExceptionMessage() );

		// Anything other than the 0 character left in the input is rejected as an unrecognized
		// token.
		if( scanner.getFirstCharacter() != 0 )
			throw new SyntaxException( parseExceptionMessage() );

		expression.target = target;
		return( expression );
		}


	/**
	 * Called after an opening apply has been consumed; tries a unary operator, then a binary
	 * operator, then a function, and each branch consumes the arguments through the closing apply.
	 */
	Node expression()
		throws SyntaxException

		{
		Operator operator = scanner.getUnaryOperator();
		if( operator != null )
			{
			Node[] args = getArguments( APPLY );
			if( args.length == 1 )
				{
				operator = (Operator)operator.clone();
				operator.setArgs( args, target );
				return( operator );
				}
			// tolerate use of + and - operators for binary Add and Subtract
			if( args.length == 2 && 
					( operator instanceof Operator.UnaryNegative || operator instanceof Operator.UnaryPositive ) )
				{
				Operator binary = null;
				if( operator instanceof Operator.UnaryPositive )
					binary = new Operator.Add();
				else if( operator instanceof Operator.UnaryNegative )
					binary = new Operator.Subtract();
				binary.setArgs( args, target );
				return( binary );
				}
			}

		operator = scanner.getBinaryOperator();
		if( operator != null )
			{
			Node[] args = getArguments( APPLY );
			// Only exactly two arguments build a binary node; other counts fall through to the
			// function check.
			if( args.length == 2 )
				{
				operator = (Operator)operator.clone();
				operator.setArgs( args, target );
				return( operator );
				}
			}

		Function function = scanner.getFunction();
		if( function != null )
			{
			// The lag form reads a bare variable name and an optional number without ci or cn
			// tags; for x with 3 this returns ConstantNode(index of x, 3) and raises the syntax's
			// maximum lag to 3.
			if( function instanceof Function.Lag )
				{
				String varName = scanner.getVariable();
				if( varName == null )
					throw new SyntaxException( "missing variable name" );

				Object lag = scanner.getNumber();
				if( lag == null )
					lag = new Integer( 1 );	//	default lag == 1

				// Lag reads its own closing apply because it does not go through getArguments.
				if( scanner.getCloseDelimiter( APPLY ) == null )
					throw new SyntaxException( parseExceptionMessage() );

				int index = syntax.getVariableIndex( varName );
				int iLag = ((Number)lag).intValue();
				syntax.setMaxLag( iLag );
				return( new ConstantNode( index, iLag ) );
				}

			int minNParms = function.getMinParms();
			int maxNParms = function.getMaxParms();
			Node[] parms = getArguments( APPLY );
			// An argument count outside the function's min and max range falls through to the
			// exception below.
			if( parms.length >= minNParms && parms.length <= maxNParms )
				{
				function = (Function)function.clone();
				function.setArgs( parms, target );
				return( function );
				}
			}

		throw new SyntaxException( parseExceptionMessage() );
		}

	Node vector()
		throws SyntaxException

		{
		// An immediately closed vector gives zero elements, which is rejected.
		Node[] parms = getArguments( VECTOR );
		if( parms.length > 0 )
			{
			// setArgs is applied to a clone, so the instance held by the syntax under this name
			// keeps no arguments.
			Function vector = (Function)syntax.getFunction( "<vector/>" ).clone();
			vector.setArgs( parms, target );
			return( vector );
			}
		else
			throw new SyntaxException( parseExceptionMessage() );
		}


	/**
	 * Expects the opening ci already consumed; reads the name and requires the closing ci.
	 */
	Node variable()
		throws SyntaxException

		{
		String name = scanner.getVariable();
		if( name == null || scanner.getCloseDelimiter( CI ) == null )
			throw new SyntaxException( parseExceptionMessage() );
		return( new ConstantNode( syntax.getVariableIndex( name ) ) );
		}

	Node constant()
		throws SyntaxException

		{
		// Constant, number, date and string are tried in that order, and each needs the closing cn
		// right after it.
		Object value = scanner.getConstant();
		if( value != null && scanner.getCloseDelimiter( CN ) != null )
			return( new ConstantNode( value ) );

		value = scanner.getNumber();
		if( value != null && scanner.getCloseDelimiter( CN ) != null )
			return( new ConstantNode( value ) );

		value = scanner.getDate();
		if( value != null && scanner.getCloseDelimiter( CN ) != null )
			return( new ConstantNode( value ) );

		value = scanner.getString();
		if( value != null && scanner.getCloseDelimiter( CN ) != null )
			return( new ConstantNode( value ) );

		throw new SyntaxException( parseExceptionMessage() );
		}

	/**
	 * Reads child elements until the close delimiter of the given kind; an immediate close returns
	 * an empty array. Each child is chosen by its opening tag, and anything else throws, so the
	 * loop ends only at the close delimiter or on an exception.
	 */
	Node[] getArguments( int delimiter )
		throws SyntaxException

		{
		if( scanner.getCloseDelimiter( delimiter ) != null )
			return( new Node[0] );
		else
			{
			Vector vector = new Vector();
			do
				{
				Node arg = null;
				if( scanner.getOpenDelimiter( APPLY ) != null )
					arg = expression();
				else if( scanner.getOpenDelimiter( CI ) != null )
					arg = variable();
				else if( scanner.getOpenDelimiter( CN ) != null )
					arg = constant();
				else if( scanner.getOpenDelimiter( VECTOR ) != null )
					arg = vector();
				else
					throw new SyntaxException( parseExceptionMessage() );
				vector.add( arg );
				}
			while( scanner.getCloseDelimiter( delimiter ) == null );

			Node[] parms = new Node[ vector.size() ];
			vector.copyInto( parms );
			return( parms );
			}
		}


	}
