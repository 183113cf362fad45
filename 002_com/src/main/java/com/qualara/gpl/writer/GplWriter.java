/*
 * Turns parsed GPL statements back into GPL source text. The write methods render each statement
 * with writeStatement and join the results with newlines. A program statement is written as its
 * label, an optional name assignment and a function call. writeFunctionCall renders a call and
 * recurses through writeNamedArguments for nested calls, while writePositionalArguments formats
 * lists of primitive values. The writer keeps no state between calls.
 */
package com.qualara.gpl.writer;

import com.qualara.gpl.parser.QuoteHider;
import com.qualara.gpl.syntax.expressions.ArithmeticExpression;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.Argument;
import com.qualara.gpl.syntax.function.ArgumentDefinition;
import com.qualara.gpl.syntax.function.Function;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.named.NamedArgumentDefinition;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.primitive.Primitive;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.statement.CommentStatement;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;

import java.util.Iterator;
import java.util.List;

/**
 * Writes GPL statement objects as GPL syntax
 */
public final class GplWriter {

	/**
	 * Returns an empty string for null input. Statements are separated by one newline and nothing
	 * follows the last, so "A: x" and "B: y" give "A: x\nB: y".
	 */
	public String write(StatementList statements) {
		if (statements == null) {
			return ""; //$NON-NLS-1$
		}

		List statementList = statements.getStatements();
		// Forty characters per statement is only an initial size for the builder, not a limit.
		StringBuilder buffer = new StringBuilder(statementList.size() * 40);
		boolean first = true;
		for (Iterator iter = statementList.iterator(); iter.hasNext();) {
			Statement statement = (Statement) iter.next();
			if (!first) {
				buffer.append("\n"); //$NON-NLS-1$ 
			} else {
				first = false;
			}
			buffer.append(writeStatement(statement));
		}
		return buffer.toString();
	}

	public String write(Specification spec) {
		if (spec == null) {
			return ""; //$NON-NLS-1$
		}
		// The specification is cast to StatementList, so it is written exactly like its statement
		// list.
		return write((StatementList)spec);
	}

	/**
	 * Any statement that is neither a program nor a comment statement renders as an empty string,
	 * which leaves an empty line in the joined output of write.
	 */
	public String writeStatement(Statement statement) {
		StringBuilder buffer = new StringBuilder();
		if (statement instanceof ProgramStatement) {
			ProgramStatement programStatement = (ProgramStatement)statement;
			buffer.append(programStatement.getLabel() + ": "); //$NON-NLS-1$

			List nameList = programStatement.getNames();
			// Names are joined by "*" and followed by " = ", so names a and b give "a*b = ". With
			// no names the assignment prefix is left out.
			if (!nameList.isEmpty()) {
				int size = nameList.size();
				for (int nameN = 0; nameN < size; nameN++) {
					if (nameN > 0) {
						buffer.append("*"); //$NON-NLS-1$
					}
					buffer.append(((Name)nameList.get(nameN)).getIdentifier());
				}
				buffer.append(" = "); //$NON-NLS-1$
			}

			FunctionCall functionCall = programStatement.getFunctionCall();
			// The statement's label is passed as the parent function, so the call's name may be
			// replaced by an alias from that label's definitions.
			buffer.append(writeFunctionCall(programStatement.getLabel(), functionCall));
			return buffer.toString();
		} else if (statement instanceof CommentStatement) {
			CommentStatement commentStatement = (CommentStatement)statement;
			buffer.append(commentStatement.getLabel());
			buffer.append(": "); //$NON-NLS-1$
			buffer.append(commentStatement.getComment());
			return buffer.toString();
		}
		return ""; //$NON-NLS-1$
	}

	private String writeFunctionCall(Function parentFunction,
			FunctionCall functionCall) {
		StringBuilder builder = new StringBuilder();

		String functionName = functionCall.getFunction().getName();
		// Only the first NamedArgumentDefinition of the parent is consulted. If there is none, or
		// it has no alias for this name, the function's own name is kept.
		if (parentFunction != null) {
			NamedArgumentDefinition argumentDefinition = null;
			for (ArgumentDefinition definition : (List<ArgumentDefinition>) parentFunction
					.getArgumentDefinitions()) {
				if (definition instanceof NamedArgumentDefinition) {
					argumentDefinition = (NamedArgumentDefinition)definition;
					break;
				}
			}
			if (argumentDefinition != null) {
				String alias = argumentDefinition
						.getAliasForFunction(functionName);
				if (alias != null) {
					functionName = alias;
				}
			}
		}

		// A function named "algebra" is written without its name and parentheses, so only its
		// arguments appear.
		if (!functionName.equals("algebra")) {
			builder.append(functionName); // $NON-NLS-1$
		}
		if (!functionName.equals("algebra")) {
			builder.append("("); // $NON-NLS-1$
		}

		Argument argument = functionCall.getArgument();
		if (argument instanceof NamedArgument) {
			NamedArgument namedArgument = (NamedArgument)argument;
			builder.append(writeNamedArguments(functionCall.getFunction(),
					namedArgument));
		} else if (argument instanceof PrimitiveArgument) {
			PrimitiveArgument primitiveArgument = (PrimitiveArgument)argument;
			builder.append(writePositionalArguments(primitiveArgument));
		} else {
			// Any argument that is neither named nor primitive raises
			// UnsupportedOperationException.
			throw new UnsupportedOperationException("Arguments " + argument
					+ "(" + argument.getClass() + ") is not supported yet");
		}
		if (!functionName.equals("algebra")) {
			builder.append(")"); // $NON-NLS-1$
		}

		return builder.toString();
	}

	/**
	 * Each parameter is a nested function call, joined with ", ". It is rendered with this
	 * function as parent, so nested names take aliases from this function's definitions.
	 */
	private String writeNamedArguments(Function function,
			NamedArgument namedArgument) {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (Iterator iter = namedArgument.getParameters().iterator(); iter
				.hasNext();) {
			if (first) {
				first = false;
			} else {
				builder.append(", "); //$NON-NLS-1$
			}
			FunctionCall fc = (FunctionCall)iter.next();
			builder.append(writeFunctionCall(function, fc));
		}

		return builder.toString();
	}

	private String writePositionalArguments(
			PrimitiveArgument primitiveArgument) {
		StringBuilder builder = new StringBuilder();
		List primitiveList = primitiveArgument.getPrimitives();
		int size = primitiveList.size();
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				builder.append(", "); //$NON-NLS-1$
			}
			Primitive primitive = (Primitive)primitiveList.get(i);
			if (primitive instanceof StringPrimitive) {
				// String primitives are escaped with QuoteHider and then wrapped in double quotes.
				builder.append("\"" + QuoteHider.escape(primitive.toString()) + "\"");
			} else if (primitive instanceof Expression) { // Expression and
																// arithmetic
																// expression
																// are both
																// primitives
				builder.append(((Expression)primitive)
						.getOriginalExpressionString());
			} else if (primitive instanceof ArithmeticExpression) {
				builder.append(((ArithmeticExpression)primitive).toString());
			} else {
				// Any other primitive is written in its string form.
				builder.append(primitive + ""); // $NON-NLS-1$
			}
		}
		return builder.toString();
	}

}
