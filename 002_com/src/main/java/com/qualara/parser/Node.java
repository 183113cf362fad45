package com.qualara.parser;

import java.text.Collator;

abstract class Node
{
	Node[] children;
	int[]  target;
	Collator collator = Collator.getInstance();
	abstract Object getResult(Data data, Syntax syntax) throws ExecException;
	
	/**
	 * Renders the node as text; prefix gives delimiter 0, operator name, then all children; infix
	 * writes unary, binary or function-call form.
	 */
	String toText(Syntax syntax) throws SyntaxException
	{
		String text = null;
		String parenthesis_open = null;
		int assignmentOp = syntax.getParseOrder();

		if (assignmentOp == Syntax.PREFIX)
		{

			// An array node prints its elements inside delimiter 4 without an operator name.
			if (this instanceof Function.Array)
			{
				text = syntax.getOpenDelimiter(4);
				for (int i=0;i<children.length;i++)
				{
					text += children[i].toText(syntax);
				}
				text+= syntax.getCloseDelimiter(4);
				return text;
			}
			parenthesis_open = syntax.getOpenDelimiter(0);
			text = syntax.getUnaryOperatorName(this);
			
			//if text is null then we know that the function is a 
			//binary function or n-ary function
			if (text == null)
			{
				// Lookup order is unary, then binary, then function name; the first found is used.
				text = syntax.getBinaryOperatorName(this);
				if (text == null)
				{
					text = syntax.getFunctionName(this);
				}
				if (text == null)
				{
					throw new SyntaxException("Expression not translatable");
				}
			}
	
			text = parenthesis_open + text;
	
			for (int i=0;i<this.children.length;i++)
			{
				
				text += children[i].toText(syntax);
			}

		text += syntax.getCloseDelimiter(0);
		}
		else if (assignmentOp == Syntax.INFIX)
		{
			parenthesis_open = syntax.getOpenDelimiter(0);
			// Check if this is a unary node
			String funcName = syntax.getUnaryOperatorName(this);
			// In infix form, a unary name is used only with exactly one child and a binary name
			// only with two; otherwise the function-call form is tried.
			if(funcName != null && this.children.length == 1)
			{
				text = (parenthesis_open + funcName + " ");
				text = (text + this.children[0].toText(syntax));
			}
			else
			{	// Check if this is a binary Node
				funcName = syntax.getBinaryOperatorName(this);
				if (funcName != null && this.children.length == 2)
				{
					text = (parenthesis_open + this.children[0].toText(syntax) 
							+ " " + funcName + " " + this.children[1].toText(syntax)); 
				}
				else
				{	//if not then process as function with 1 . . . N parms
					text = syntax.getFunctionName(this);
					if (text == null)
					{
						throw new SyntaxException("Expression not translatable");
					}
					text = (parenthesis_open + text + syntax.getOpenDelimiter(0));
		
					//add in all the parameters
					int i;
					// Every parameter but the last is followed by the separator and a space; with
					// zero children only the empty brackets are written.
					for (i=0;i<children.length - 1;i++)
					{
						text += (children[i].toText(syntax) 
								 + syntax.getFunctionParameterSeparator() + " ");
					}
					if (children.length > 0)
					{				
						//add last parameter do not add delimiter
						text += (children[i].toText(syntax));
					}
					
					text += syntax.getCloseDelimiter(0);
				}
			}
			// Closes the opening delimiter added at the start of every infix form.
			text+= syntax.getCloseDelimiter(0);
		}
		return text;
	}
	
	
}
