package com.qualara.parser;

import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the tokens of one expression for the parsers, as the syntax defines them. Every get
 * method first skips the characters the syntax skips over; when the next token is of the kind
 * asked for, it is consumed and returned, otherwise nothing is consumed and null is returned.
 * pushBack undoes the last token read.
 */
class Scanner
	{
	/**
	 * ISO date-time, date or time literal, as written by the Syntax's ISO parsers.
	 */
	private static final Pattern ISO_DATE = Pattern.compile(
			"\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{3}|\\d{4}-\\d{2}-\\d{2}|\\d{2}:\\d{2}:\\d{2}\\.\\d{3}" );

	/**
	 * The syntax supplies every rule the scanner reads by: skipped characters, name characters,
	 * quotes, escapes, operators and case sensitivity.
	 */
	private final Syntax syntax;
	private String text = "";
	private int position;
	/**
	 * Where the last consumed token began; only consume sets it, so setPosition and pushBack leave
	 * it as it is.
	 */
	private int lastPosition;

	/**
	 * False once only skipped characters are left.
	 */
	boolean isMoreToScan;

	Scanner( Syntax syntax )
		{
		this.syntax = syntax;
		}

	void setNewExpression( String expression )
		{
		// A null expression scans as an empty one.
		text = expression == null ? "" : expression;
		position = 0;
		lastPosition = 0;
		// Skipping at once makes isMoreToScan correct before the first get call.
		skip();
		}

	/**
	 * Undoes the last token read.
	 */
	void pushBack()
		{
		// Only one token can be undone; a second pushBack returns to the same place.
		position = lastPosition;
		skip();
		}

	/**
	 * The next character without consuming it, or 0 at the end of the expression.
	 */
	char getFirstCharacter()
		{
		skip();
		return position < text.length() ? text.charAt( position ) : 0;
		}

	String getRightSubstring()
		{
		return text.substring( Math.min( position, text.length() ) );
		}

	/**
	 * One or more names, separated by the parameter separator, before the assignment operator;
	 * the operator itself is left for getAssignmentOperator.
	 */
	String[] getVariableList()
		{
		int start = position;
		List<String> names = new ArrayList<String>();
		for (;;)
			{
			String name = getWord();
			if( name == null )
				break;
			names.add( name );
			if( getFunctionParameterSeparator() == null )
				break;
			}
		int end = position;
		// Names with no assignment operator after them are no variable list, and the text is left
		// whole to be read as an expression.
		if( names.isEmpty() || getAssignmentOperator() == null )
			{
			setPosition( start );
			return null;
			}
		// Going back to end un-reads the operator that was just matched, so getAssignmentOperator
		// still finds it.
		setPosition( end );
		return names.toArray( new String[ names.size() ] );
		}

	/**
	 * The assignment operator, unless it only begins a longer binary operator (such as "==" for
	 * "=").
	 */
	String getAssignmentOperator()
		{
		String op = syntax.getAssignmentOperator();
		if( op == null || ! matches( op ) )
			return null;
		String binary = longestKey( binaryOperatorKeys() );
		// With "=" and "==" both defined, the text "==" gives null here and is left to be read as
		// the binary operator.
		if( binary != null && binary.length() > op.length() )
			return null;
		return consume( op.length() );
		}

	Operator getBinaryOperator()
		{
		String key = longestKey( binaryOperatorKeys() );
		if( key == null )
			return null;
		consume( key.length() );
		return syntax.getBinaryOperator( key );
		}

	Operator getUnaryOperator()
		{
		String key = longestKey( syntax.unaryOperators.keys() );
		if( key == null )
			return null;
		consume( key.length() );
		return syntax.getUnaryOperator( key );
		}

	/**
	 * A function name. A name that is also a variable counts as the variable unless an opening
	 * parenthesis follows.
	 */
	Function getFunction()
		{
		String key = longestKey( syntax.functions.keys() );
		if( key == null )
			return null;
		int start = position;
		consume( key.length() );
		// Only in infix order does a following opening parenthesis decide between a function and a
		// variable of the same name.
		if( syntax.isVariable( key, syntax.isCaseSensitive() ) && syntax.getParseOrder() == Syntax.INFIX
				&& ! matches( syntax.getOpenDelimiter( 0 ) ) )
			{
			setPosition( start );
			return null;
			}
		return syntax.getFunction( key );
		}

	Object getConstant()
		{
		String key = longestKey( syntax.constants.keys() );
		if( key == null )
			return null;
		consume( key.length() );
		return syntax.getConstant( key );
		}

	/**
	 * A name that the syntax knows as a variable.
	 */
	String getVariable()
		{
		int start = position;
		String name = getWord();
		if( name != null && syntax.isVariable( name, syntax.isCaseSensitive() ) )
			return name;
		setPosition( start );
		return null;
		}

	/**
	 * Two variables joined by the sequence operator (x1..x5) give every variable from the first
	 * to the second in the syntax's variable list.
	 */
	String[] getVariableRange()
		{
		int start = position;
		String first = getVariable();
		if( first != null )
			{
			String op = syntax.getSequenceOperator();
			skip();
			if( op != null && matches( op ) && isWordEnd( op, position + op.length() ) )
				{
				consume( op.length() );
				String last = getVariable();
				if( last != null )
					{
					int from = syntax.getVariableIndex( first );
					int to = syntax.getVariableIndex( last );
					// A reversed range such as x5..x1 is not read, and the position goes back to
					// the first name.
					if( from <= to )
						{
						String[] names = new String[ to - from + 1 ];
						for( int j = from; j <= to; ++j )
							names[ j - from ] = syntax.getVariableName( j );
						return names;
						}
					}
				}
			}
		setPosition( start );
		return null;
		}

	/**
	 * Any name, known to the syntax or not.
	 */
	String getWord()
		{
		skip();
		if( position >= text.length() || ! syntax.isNameFirstCharacter( text.charAt( position ) ) )
			return null;
		int end = position + 1;
		while( end < text.length() && syntax.isNameNextCharacter( text.charAt( end ) ) )
			++end;
		return consume( end - position );
		}

	/**
	 * A number without sign, with the decimal separator of the syntax's locale and an optional
	 * exponent; an ISO date is not taken for a number.
	 */
	Object getNumber()
		{
		skip();
		// Without this check, the year of a date literal would be read as a number and the rest as
		// a subtraction.
		if( isDateAhead() )
			return null;
		char decimal = DecimalFormatSymbols.getInstance( syntax.getLocale() ).getDecimalSeparator();
		int end = position;
		int digits = 0;
		// The digits on both sides of the separator are counted together, so "5." and ".5" are
		// numbers but a lone separator is not.
		while( end < text.length() && Character.isDigit( text.charAt( end ) ) )
			{ ++end; ++digits; }
		if( end < text.length() && text.charAt( end ) == decimal )
			{
			++end;
			while( end < text.length() && Character.isDigit( text.charAt( end ) ) )
				{ ++end; ++digits; }
			}
		if( digits == 0 )
			return null;
		// The exponent is taken only when a digit follows; from "2e" or "2e+" only the 2 is read,
		// and the rest is left for the next token.
		if( end < text.length() && ( text.charAt( end ) == 'e' || text.charAt( end ) == 'E' ) )
			{
			int exp = end + 1;
			if( exp < text.length() && ( text.charAt( exp ) == '+' || text.charAt( exp ) == '-' ) )
				++exp;
			if( exp < text.length() && Character.isDigit( text.charAt( exp ) ) )
				{
				while( exp < text.length() && Character.isDigit( text.charAt( exp ) ) )
					++exp;
				end = exp;
				}
			}
		// The locale's separator becomes a point, so that "3,5" in a comma locale reads as 3.5.
		String number = consume( end - position ).replace( decimal, '.' );
		return new Double( number );
		}

	/**
	 * An ISO date-time, date or time literal.
	 */
	Object getDate()
		{
		skip();
		Matcher m = ISO_DATE.matcher( text );
		m.region( position, text.length() );
		if( ! m.lookingAt() )
			return null;
		String literal = m.group();
		// The 'T' is tested first because a date-time also contains '-'.
		java.text.DateFormat parser = literal.indexOf( 'T' ) > 0 ? Syntax.DATETIME_PARSER
				: literal.indexOf( '-' ) > 0 ? Syntax.DATE_PARSER : Syntax.TIME_PARSER;
		Date date;
		// The parsers are shared static DateFormat objects, and DateFormat is not thread-safe.
		synchronized( parser )
			{
			date = parser.parse( literal, new ParsePosition( 0 ) );
			}
		if( date == null )
			return null;
		consume( literal.length() );
		return date;
		}

	/**
	 * A quoted string, with the quotes removed and the escapes of the syntax's escape type
	 * resolved: a backslash escape, a doubled quote, or the XML entities.
	 */
	String getString()
		{
		skip();
		if( position >= text.length() || ! syntax.isQuoteCharacter( text.charAt( position ) ) )
			return null;
		char quote = text.charAt( position );
		int escapeType = syntax.getEscapeType();
		StringBuffer b = new StringBuffer();
		int i = position + 1;
		while( i < text.length() )
			{
			char c = text.charAt( i );
			// A backslash as the last character is kept as it is. Any escaped character other than
			// n or t stands for itself, the quote included.
			if( c == '\\' && escapeType == Syntax.SLASH_QUOTE_ESCAPE && i + 1 < text.length() )
				{
				char next = text.charAt( i + 1 );
				b.append( next == 'n' ? '\n' : next == 't' ? '\t' : next );
				i += 2;
				continue;
				}
			if( c == quote )
				{
				if( escapeType == Syntax.DOUBLE_QUOTE_ESCAPE && i + 1 < text.length() && text.charAt( i + 1 ) == quote )
					{
					b.append( quote );
					i += 2;
					continue;
					}
				consume( i + 1 - position );
				String result = b.toString();
				// "&amp;" is replaced last, so "&amp;lt;" gives "&lt;" and not "<".
				if( escapeType == Syntax.NORMAL_ESCAPE )
					result = result.replaceAll( "&lt;", "<" ).replaceAll( "&gt;", ">" ).replaceAll( "&apos;", "'" )
							.replaceAll( "&quot;", "\"" ).replaceAll( "&amp;", "&" );
				return result;
				}
			b.append( c );
			++i;
			}
		// An unterminated string reads as no string, and nothing is consumed.
		return null;
		}

	String getOpenDelimiter( int index )
		{
		String delimiter = syntax.getOpenDelimiter( index );
		return matches( delimiter ) ? consume( delimiter.length() ) : null;
		}

	String getCloseDelimiter( int index )
		{
		String delimiter = syntax.getCloseDelimiter( index );
		return matches( delimiter ) ? consume( delimiter.length() ) : null;
		}

	String getFunctionParameterSeparator()
		{
		skip();
		if( position < text.length() && syntax.isFunctionParameterSeparator( text.charAt( position ) ) )
			return consume( 1 );
		return null;
		}

	//	=================
	//	Scanner Utilities
	//	=================

	private void skip()
		{
		while( position < text.length() && syntax.isSkipOverCharacter( text.charAt( position ) ) )
			++position;
		isMoreToScan = position < text.length();
		}

	private void setPosition( int p )
		{
		position = p;
		skip();
		}

	private String consume( int length )
		{
		lastPosition = position;
		String token = text.substring( position, position + length );
		position += length;
		skip();
		return token;
		}

	/**
	 * Whether the text ahead starts with the symbol, ignoring case unless the syntax is case
	 * sensitive.
	 */
	private boolean matches( String symbol )
		{
		skip();
		// A null or empty symbol never matches.
		return symbol != null && symbol.length() > 0
				&& text.regionMatches( ! syntax.isCaseSensitive(), position, symbol, 0, symbol.length() );
		}

	/**
	 * A key ending in a name character must not run on into a longer name, so "or" is not read
	 * from "order".
	 */
	private boolean isWordEnd( String key, int end )
		{
		char last = key.charAt( key.length() - 1 );
		if( ! syntax.isNameNextCharacter( last ) )
			return true;
		return end >= text.length() || ! syntax.isNameNextCharacter( text.charAt( end ) );
		}

	/**
	 * The longest of the keys that the text ahead starts with, or null.
	 */
	private String longestKey( Enumeration keys )
		{
		skip();
		String best = null;
		while( keys.hasMoreElements() )
			{
			String key = (String) keys.nextElement();
			// Only a strictly longer key replaces the best one, so of two keys of equal length the
			// first in Hashtable order wins.
			if( ( best == null || key.length() > best.length() ) && matches( key )
					&& isWordEnd( key, position + key.length() ) )
				best = key;
			}
		return best;
		}

	private Enumeration binaryOperatorKeys()
		{
		Hashtable table = syntax.binaryOperators;
		// A syntax without binary operators gives no keys, so no binary operator is read.
		return table == null ? new Hashtable().keys() : table.keys();
		}

	private boolean isDateAhead()
		{
		Matcher m = ISO_DATE.matcher( text );
		m.region( position, text.length() );
		return m.lookingAt();
		}
	}
