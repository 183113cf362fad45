package com.qualara.vis.util;

import com.qualara.parser.Parser;
import com.qualara.parser.Syntax;
import com.qualara.parser.SyntaxDefault;
import com.qualara.parser.SyntaxException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;

import java.util.Locale;

/**
 * Generally useful things related to the parser.
 *
 */
public class ParserUtilities
{
	/**
	 * Validate a string that will be used as a function equation.
	 * 
	 * @param function the function itself, e.g., "x+1"
	 * @param element tag to tell user what element is problematic
	 * @param attribute tag to tell user what attribute is problematic
	 * @throws VisualizationException an exception based on syntax problems with the function
	 */
	public static void validateSyntax(String function,String element,String attribute) throws VisualizationException
	{
		// The function is checked as the assignment
		// 		result = 0 * x + function
		Syntax syntax = new SyntaxDefault();
				
		// You can set the locale to match desired user syntax.  For now, assume English.
		syntax.setLocale(Locale.US);
				
		// Variables the function may refer to.
		String[] variableNameArray = { "result", "x","y","z" };
		// The function may refer only to x, y and z; any other variable name makes the parse fail.
		syntax.setVariableNames(variableNameArray);
				
		Parser parser = Parser.getInstance(syntax);
		try
		{
			// The "0*x +" prefix makes the whole text a valid assignment while adding nothing to
			// the value, so the function is checked as a right-hand-side expression. For "y+1" the
			// parsed text is "result = 0*x +y+1".
			parser.run("result = 0*x +"+function);
		}
		catch (SyntaxException e)
		{ 
			// The SyntaxException is kept as the cause so getParserExceptionMessage can recover
			// the parser's message.
			throw new BadParameterException(element, function, attribute, e);
		}
	}
	
	/**
	 * Given a BadParameterException try to get the parser exception
	 * failure information if any.
	 * 
	 * @param ex the parameter exception
	 * @return the exception cause if possible, maybe null if not.
	 */
	public static String getParserExceptionMessage(BadParameterException ex)
	{
		String reason = null;
		Throwable cause = ex.getCause();
		// Returns null when the cause is some other type, so callers must allow for no parser
		// detail.
		if (cause!=null && cause instanceof SyntaxException) {
			reason = cause.getMessage(); 
		}
		return reason;
	}
}
