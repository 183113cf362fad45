package com.qualara.parser;

import java.util.Vector;

/**
*	<div>The ParserInfix class reads an infix statement and generates an 
*	expression tree.</div>
*	<div>
*	<p>
*	Statements are composed of an assignment target, an assignment operator, 
*	and an expression.
*	</p>
*	<blockquote>
*		<dl>
*			<dt>	<b>assignment target</b>	</dt>
*			<dd>	one or more variable names.
*				</dd>
*		</dl>
*	</blockquote>
*	<p>
*	Expressions are composed of atomic elements, operators and functions.
*	</p>
*	<blockquote>
*		<dl>
*			<dt>atomic elements	</dt>
*			<dd>	constant, variable, number, date, or string</dd>
*		</dl>
*	</blockquote>
*	<blockquote>
*		<dl>
*			<dt>operators	</dt>
*			<dd>	
*				unary and binary operators, as supplied by the syntax.
*			</dd>
*		</dl>
*	</blockquote>
*	<p>
*	The function syntax supported by this infix parser is &quot 
*	<i>functionName(arg<sub>1</sub>,arg<sub>2</sub>,...arg<sub>n</sub>)</i>&quot.
*	</p>
*	
*	<p>
*	Parenthesized expressions are allowed to any depth.
*	</p>
*	</div>
*
**/

class ParserInfix extends Parser
	{

	ParserInfix( Syntax syntax )
		{
		// Keeps the syntax used for variable lookup, stop characters and the recursion depth; the
		// scanner is built on the same syntax.
		this.syntax = syntax;
		scanner = new Scanner( syntax );
		// Highest binary precedence level handled by recurse(); levels run from 2 up to this
		// value, and deeper levels bind tighter.
		depth = syntax.getParserDepth();
		}

	/**
	*	parse any number of infix statements into a parse tree
	*	@param list	an array of infix statements
	*	@exception com.qualara.parser.SyntaxException
	**/
	public ParseTree run( String list[] )
		throws SyntaxException

		{
		int nStatements;
		Node[] statements;

		nStatements = list.length;
		statements = new Node[ nStatements ];
		// One scanner is reused, so statements are parsed strictly in order; a failure in
		// statement j throws and discards every earlier result.
		for ( int j = 0; j < nStatements; ++ j )
			{
			scanner.setNewExpression( list[j] );
			statements[j] = statement();
			}
		return new ParseTree( statements );
		}

	/**
	*	parse a single infix statement into a parse tree
	*	@param line	one infix statement
	*	@exception com.qualara.parser.SyntaxException
	**/
	public ParseTree run( String line )
		throws SyntaxException

		{
		Node[] statements = new Node[ 1 ];
		scanner.setNewExpression( line );
		statements[0] = statement();
		return new ParseTree( statements );
		}

	//	================
	//	Parser Utilities
	//	================

	Node statement()
		throws SyntaxException

		{
		String[] variableInfo;
		Node expression;

		// A statement must begin with one or more target names; the indices are kept in the target
		// field so that each node built below can receive them.
		variableInfo = scanner.getVariableList();
		if( variableInfo == null )
			throw new SyntaxException( "missing dependent (assignment) variable" );
		target = new int[ variableInfo.length ];
		for ( int j = 0; j < variableInfo.length; ++ j )
			target[j] = syntax.getVariableIndex( variableInfo[j] );

		if( scanner.getAssignmentOperator() == null )
			throw new SyntaxException( "missing assignment operator" );

		expression = expression();
		// A zero character means the input is used up; any leftover text that is not a stop
		// character is rejected rather than silently ignored.
		char c = scanner.getFirstCharacter();
		if( c != 0 && ! syntax.isStopCharacter( c ) )
			throw new SyntaxException( "unrecognized token --> " + scanner.getRightSubstring() );

		/* attach the assignment target to the statement's tree */
		expression.target = target;
		return( expression );
		}

	Node expression()
		throws SyntaxException

		{
		// Level 2 is the loosest binary level in recurse(); precedence 1 is handled only here,
		// above all of the others.
		Node left = recurse( 2 );
		for (;;)
			{
			Operator token = scanner.getBinaryOperator();
			if( token == null )
				break;

			//	precedence 1 takes three operands
			if ( token.getPrecedence() == 1)
				{
				// Both trailing operands are parsed as full expressions, left to right, so a
				// precedence-1 operator takes exactly three operands.
				Node[] operands = { left, expression(), expression() };
				left = (Operator)(token.clone() );
				((Operator)left).setArgs( operands, target );
				}

			else
				{
				//	precedence -1 is consumed without push back
				if ( token.getPrecedence() != -1)
					scanner.pushBack();
				// Any other precedence ends this expression and returns control to the enclosing
				// level, for example a function's argument list.
				break;
				}
			}
		return( left );
		}

	Node recurse( int level )
		throws SyntaxException

		{
		Node left;
		// Each level first parses its tighter operands, so with a depth of 4, level 2 calls level
		// 3, level 3 calls level 4, and level 4 calls function().
		if ( level < depth )
			left = recurse( level + 1 );
		else
			left = function();
		for (;;)
			{
			Operator token = scanner.getBinaryOperator();
			if( token == null )
				break;
			// Operators at the same level fold to the left, so a-b-c becomes (a-b)-c.
			if ( token.getPrecedence() == level )
				{
				Node[] operands;
				if ( level < depth )
					operands = new Node[]{ left, recurse( level + 1 ) };
				else
					operands = new Node[]{ left, function() };
				left = (Operator)(token.clone() );
				((Operator)left).setArgs( operands, target );
				}
			else
				{
				// An operator from another level is returned to the scanner so that the caller at
				// the right level can consume it.
				scanner.pushBack();
				break;
				}
			}
		return( left );
		}

	Node function()
		throws SyntaxException

		{
		Function function = scanner.getFunction();
		if( function != null )
			{
			if( function instanceof Function.Lag )
				{
				// The lag form is lag(variable[, n]); its arguments are read directly and are not
				// parsed as expressions.
				if( scanner.getOpenDelimiter( 0 ) == null )
					throw new SyntaxException( "missing opening parenthesis for lag function" );

				String varName = scanner.getVariable();
				if( varName == null )
					throw new SyntaxException( "missing variable name" );

				scanner.getFunctionParameterSeparator();
				Object lag = scanner.getNumber();
				if( lag == null )
					lag = new Integer( 1 );	//	default lag == 1

				if( scanner.getCloseDelimiter( 0 ) == null )
					throw new SyntaxException( "missing closing parenthesis for lag function" );

				int index = syntax.getVariableIndex( varName );
				int iLag = ((Number)lag).intValue();
				// Records the lag with the syntax object so that the largest lag used can be
				// tracked.
				syntax.setMaxLag( iLag );
				return( new ConstantNode( index, iLag ) );
				}

			/* this part for all other functions */
			int minNParms = function.getMinParms();
			int maxNParms = function.getMaxParms();
			Node[] parms = new Node[0];
			// The parenthesis may be left out only when the function accepts zero parameters.
			boolean hasOpen = scanner.getOpenDelimiter( 0 ) != null;
			if( ! hasOpen && minNParms > 0 )
				throw new SyntaxException( "missing opening parenthesis for function" );
			Vector<Node> vector = new Vector<>();
			// The loop stops at a closing parenthesis or at the end of the input, so an unclosed
			// argument list at the end of the line is not rejected here.
			while( hasOpen && scanner.getCloseDelimiter( 0 ) == null && scanner.isMoreToScan )
				{
				// A variable range expands to one variable node per name, and each name counts as
				// one parameter.
				String[] rangedVarNames = scanner.getVariableRange();
				if( rangedVarNames != null )
					{
					for( int nParms = rangedVarNames.length, j = 0; j < nParms; ++j )
						vector.add( 
							new ConstantNode( syntax.getVariableIndex( rangedVarNames[j] ) ) 
							);
					}
				else
					vector.add( expression() );

				/* don't really need to verify the separator is correct */
				scanner.getFunctionParameterSeparator();
				}
			parms = new Node[ vector.size() ];
			vector.copyInto( parms );
			// The count is checked after a range has been expanded, so a single range can satisfy
			// several parameters.
			if( parms.length < minNParms || parms.length > maxNParms )
				throw new SyntaxException( "wrong number of function parameters" );
			// The registered function is cloned so that it stays an unchanged template for later
			// calls.
			Function clone = (Function)function.clone();
			clone.setArgs( parms, target );
			return( clone );
			}

		Operator operator = scanner.getUnaryOperator();
		if( operator != null )
			{
			Node[] parms = new Node[ 1 ];
			// A unary operator binds to a single factor, so -a^b applies the minus to whatever
			// function() returns, not to the whole expression.
			parms[0] = function();
			Operator clone = (Operator)operator.clone();
			clone.setArgs( parms, target );
			return( clone );
			}

		return( element() );
		}

	Node element()
		throws SyntaxException

		{
		Object clone = null;

		// The order of these probes decides ties; a constant name is tried before a variable name,
		// and a variable before a number.
		Object value = scanner.getConstant();
		if( value != null )
			return( new ConstantNode( value ) );

		String varName = scanner.getVariable();
		if( varName != null )
			return( new ConstantNode( syntax.getVariableIndex( varName ) ) );

		value = scanner.getNumber();
		if( value != null )
			return( new ConstantNode( value ) );

		value = scanner.getDate();
		if( value != null )
			return( new ConstantNode( value ) );

		value = scanner.getString();
		if( value != null )
			return( new ConstantNode( value ) );

		if( scanner.getOpenDelimiter( 0 ) != null )
			{
			Node expression = expression();
			if( scanner.getCloseDelimiter( 0 ) == null )
				throw new SyntaxException( "mismatched parenthesis" );
			return( expression );
			}

		throw new SyntaxException( "unrecognized token --> " + scanner.getRightSubstring() );
		}


	}
