/*
 * Renders a parsed GPL specification as styled text in a Swing document and wires find shortcuts
 * into a text pane. setGpl replaces the whole content under the write lock and walks the
 * specification: writeStatement handles each statement, function calls recurse through
 * writeFunctionCall and writeNamedArgument, and positional values go through
 * writePositionalArguments. Every piece ends in write, which appends at the end of the document
 * using one of the named styles created in the constructor. All of those styles inherit from the
 * normal style, so setBaseFontSize rescales them together.
 */
package com.qualara.gpl.document;

import com.qualara.gpl.parser.QuoteHider;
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
import com.qualara.vis.specification.ColorNaming;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class GplDocument
	extends DefaultStyledDocument
	{
	/**
	 * Colors are resolved once from color names or hex strings when the class loads and are shared
	 * by every instance.
	 */
	private static final Color identifierColor = ColorNaming.toColor("purple");
	private static final Color constantColor = ColorNaming.toColor("green");
	private static final Color typeColor = ColorNaming.toColor("#000099");
	private static final Color commentColor = ColorNaming.toColor("gray");

	/**
	 * write looks styles up by these names, so each one must match a style added in the
	 * constructor.
	 */
	private static final String NORMAL_STYLE_NAME = "normal";
	private static final String FUNCTION_STYLE_NAME = "function";
	private static final String IDENTIFIER_STYLE_NAME = "identifier";
	private static final String TYPE_STYLE_NAME = "type";
	private static final String CONSTANT_STYLE_NAME = "constant";
	private static final String COMMENT_STYLE_NAME = "comment";
	private static final String EXPRESSION_STYLE_NAME = "expression";
	private static final String TEXT_STYLE_NAME = "text";
	
	/**
	 * Ctrl+F runs find; Ctrl+G and F3 both run find-again, each bound through its own action-map
	 * key.
	 */
	private static final KeyStroke FIND_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
	private static final KeyStroke FIND_AGAIN_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
	private static final KeyStroke FIND_AGAIN_KEY2 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
	private static final String FINDAGAIN2 = "findagain2";
	private static final String FINDAGAIN = "findagain";
	private static final String FIND = "find";
	
	/**
	 * Point size of the normal style; the constructor applies the initial 14 and setBaseFontSize
	 * keeps this field in step with the style.
	 */
	private int baseFontSize = 14;
	private Style normal;
	
	public Style getBaseStyle()
		{
		return normal;
		}
	
	public int getBaseFontSize()
		{
		return baseFontSize;
		}
	
	/**
	 * Only the normal style carries a size; the other styles are added with normal as their parent
	 * and set no size of their own, so they follow this change.
	 */
	public void setBaseFontSize(int baseFontSize)
		{
		this.baseFontSize = baseFontSize;
		StyleConstants.setFontSize(getBaseStyle(), baseFontSize);
		}
	
	public GplDocument()
		{
		// Family and size are set on the default context's shared default style, which then
		// becomes the parent of normal.
		Style a = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(a, "Dialog");
		StyleConstants.setFontSize(a, baseFontSize);
		normal = addStyle(NORMAL_STYLE_NAME, a);
		
		// Each derived style changes only its slant, weight, family or color and resolves every
		// other attribute through normal.
		a = addStyle(FUNCTION_STYLE_NAME, normal);
		StyleConstants.setItalic(a, true);
		
		a = addStyle(COMMENT_STYLE_NAME, normal);
		StyleConstants.setForeground(a, commentColor);
		
		a = addStyle(IDENTIFIER_STYLE_NAME, normal);
		StyleConstants.setForeground(a, identifierColor);
		
		a = addStyle(EXPRESSION_STYLE_NAME, normal);
		StyleConstants.setForeground(a, identifierColor);
		StyleConstants.setBold(a, true);
		
		a = addStyle(TYPE_STYLE_NAME, normal);
		StyleConstants.setFontFamily(a, Font.MONOSPACED);
		StyleConstants.setForeground(a, typeColor);
		
		a = addStyle(CONSTANT_STYLE_NAME, normal);
		StyleConstants.setForeground(a, constantColor);
		
		// text adds nothing over normal; it gives punctuation and separators a style name of their
		// own.
		a = addStyle(TEXT_STYLE_NAME, normal);
		}


	/**
	 * Clears the document and rebuilds it from spec while holding the write lock; a null spec
	 * leaves the document empty.
	 */
	public void setGpl(Specification spec)
		{
		writeLock();
		try
			{
			remove(0, getLength());
			}
		catch (BadLocationException e)
			{
			// should not happen
			}
		
		writeSpecification(spec);
		
		writeUnlock();
		}
	
	/**
	 * Binds the shortcuts in the pane's WHEN_FOCUSED input map, so they fire only while the pane
	 * has focus; the same findAgainAction serves two keys.
	 */
	public void addTextActions(JTextPane target, AbstractAction findAction, AbstractAction findAgainAction)
		{
		InputMap keyMap = target.getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap actionMap = target.getActionMap();
		
		keyMap.put(FIND_KEY, FIND);
		actionMap.put(FIND, findAction);
		keyMap.put(FIND_AGAIN_KEY, FINDAGAIN);
		actionMap.put(FINDAGAIN, findAgainAction);
		keyMap.put(FIND_AGAIN_KEY2, FINDAGAIN2);
		actionMap.put(FINDAGAIN2, findAgainAction);
		}
	
	
	//
	//	Construct a GPL document
	////////////////////////////////////////////////////////////////////////////////////////

	private void writeSpecification(Specification spec)
		{
		// A null specification writes nothing, which lets setGpl simply clear the document.
		if (spec == null)
			{
			return;
			}
		
		Iterator<Statement> statements = spec.getStatements().iterator();
		while (statements.hasNext())
			{
			Statement stmt = statements.next();
			writeStatement(stmt);
			}
		}
	
	/**
	 * A program statement becomes one line of the form "label: names = call"; a comment statement
	 * becomes "label:" followed by the comment text. Any other statement kind writes nothing.
	 */
	private void writeStatement(Statement stmt)
		{
		if (stmt instanceof ProgramStatement)
			{
			ProgramStatement program = (ProgramStatement)stmt;
			// program and line label
			String label = stmt.getLabel().getName();
			write(label + ": ", TYPE_STYLE_NAME);
			
			// a Name is used as the lvalue
			List labels = program.getNames();
			// The assignment prefix is written only when the statement has at least one target
			// name; several names are combined by getMultiVariableName.
			if (labels != null  &&  !labels.isEmpty())
				{
				write(Name.getMultiVariableName(labels), IDENTIFIER_STYLE_NAME);
				write(" = ", TEXT_STYLE_NAME);
				}
			
			// function call
			writeFunctionCall(program.getLabel(), program.getFunctionCall());
			
			write("\n", TEXT_STYLE_NAME);
			}
		else if (stmt instanceof CommentStatement)
			{
			CommentStatement c = (CommentStatement)stmt;
			write(c.getLabel() + ":", TYPE_STYLE_NAME);
			
			// the comment itself
			write(c.getComment() + "\n", COMMENT_STYLE_NAME);
			}
		}
	
	/**
	 * Writes name(args) for the call, first replacing the name with an alias when parentFunction
	 * has a named argument definition that maps it; only the first such definition is consulted.
	 * With a null parent, as from Debugger, no alias lookup is done.
	 */
	private void writeFunctionCall(Function parentFunction, FunctionCall functionCall)
		{
		String functionName = functionCall.getFunction().toString();
		if (parentFunction != null)
			{
			List argumentDefinitions = parentFunction.getArgumentDefinitions();
			NamedArgumentDefinition namedArgumentDef = null;
			for (ArgumentDefinition arg : (List<ArgumentDefinition>) argumentDefinitions)
				{
				if (arg instanceof NamedArgumentDefinition)
					{
					namedArgumentDef = (NamedArgumentDefinition)arg;
					break;
					}
				}

			if (namedArgumentDef != null)
				{
				String alias = namedArgumentDef.getAliasForFunction(functionName);
				if (alias != null)
					{
					functionName = alias;
					}
				}
			}

		// the algebra function is written without its name and parentheses
		if (!functionName.equals("algebra"))
			{
			write(functionName, FUNCTION_STYLE_NAME);
			write("(", TEXT_STYLE_NAME);
			}

		Argument arg = functionCall.getArgument();
		// Named arguments recurse with this call's own function as the parent, so nested call
		// names are aliased against the definition of the function that encloses them. Any other
		// argument kind raises UnsupportedOperationException.
		if (arg instanceof NamedArgument)
			{
			NamedArgument namedArg = (NamedArgument)arg;
			writeNamedArgument(functionCall.getFunction(), namedArg);
			}
		else if (arg instanceof PrimitiveArgument)
			{
			PrimitiveArgument prim = (PrimitiveArgument)arg;
			writePositionalArguments(prim);
			}
		else
			{
			throw new UnsupportedOperationException("Arguments " + arg + "(" + arg.getClass() + ") is not supported yet");
			}

		if (!functionName.equals("algebra"))
			{
			write(")", TEXT_STYLE_NAME);
			}
		}

	/**
	 * Writes the nested calls separated by ", "; an empty parameter list writes nothing, leaving
	 * "name()" once the caller closes the parenthesis.
	 */
	private void writeNamedArgument(Function parentFunction, NamedArgument namedArg)
		{
		List parameters = namedArg.getParameters();
		if (parameters.isEmpty())
			{
			return;
			}

		boolean first = true;
		for (FunctionCall fc : (List<FunctionCall>)parameters)
			{
			if (first)
				{
				first = false;
				}
			else
				{
				write(", ", TEXT_STYLE_NAME);
				}
			writeFunctionCall(parentFunction, fc);
			}
		}

	private void writePositionalArguments(PrimitiveArgument prim)
		{
		// Each primitive is styled by its kind: strings are re-quoted after QuoteHider.escape is
		// applied to their text, expressions appear as their original source text in bold, names
		// in the identifier color, and other values as constants. For a string a followed by a
		// name x, this writes "a", x with the comma in the constant style.
		List primitives = prim.getPrimitives();

		int count = primitives.size();
		for (int i = 0; i < count; i++)
			{
			if (i > 0)
				{
				write(", ", CONSTANT_STYLE_NAME);
				}

			Primitive p = (Primitive)primitives.get(i);
			if (p instanceof StringPrimitive)
				{
				write("\"" + QuoteHider.escape(String.valueOf(p)) + "\"", CONSTANT_STYLE_NAME);
				}
			else if (p instanceof Expression)
				{
				Expression expression = (Expression)p;
				write(expression.getOriginalExpressionString(), EXPRESSION_STYLE_NAME);
				}
			else if (p instanceof Name)
				{
				write(String.valueOf(p), IDENTIFIER_STYLE_NAME);
				}
			else
				{
				write(String.valueOf(p), CONSTANT_STYLE_NAME);
				}
			}
		}

	
	/**
	 * Appends at the current end of the document, so text appears in the order write is called; a
	 * BadLocationException is rethrown unchecked.
	 */
	private void write(String s, String style)
		{
		int index = s.indexOf('\n');
		while (index >= 0)
			{
			s = s.substring(0, index + 1) + s.substring(index + 1);
			index = s.indexOf('\n', index + 1);
			}
		
		try
			{
			insertString(getLength(), s, getStyle(style));
			}
		catch (BadLocationException ble)
			{
			throw new RuntimeException("Internal error in StyledXML", ble);
			}
		}
	
	
	 // Simple debug access to ourselves
	public static final class Debugger
		{
		/**
		 * Renders one call into a fresh document with no parent function, so call names are never
		 * aliased.
		 */
		public static Document writeFunctionCall(FunctionCall functionCall)
			{
			GplDocument d = new GplDocument();
			d.writeFunctionCall(null, functionCall);
			return d;
			}
		}
	}
