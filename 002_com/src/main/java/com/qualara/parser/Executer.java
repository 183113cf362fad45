/*
 * Runs a parsed program over records, where each node's value is assigned to the variable slots
 * listed in its target. run(values) evaluates the nodes in order against one record, then stores
 * that record in Data's history for lagged lookups. toText renders each node back as an assignment
 * statement.
 */
package com.qualara.parser;

public class Executer 
{
	Node[] nodes;
	ParseTree pt;
	Data data;
	Syntax syntax;

	public Executer(ParseTree pt, Syntax syntax)
	{
	    this.pt = pt;
	    this.syntax = syntax;
	    nodes = pt.nodes;
 		data = new Data(syntax);
	}

	public final Object run() throws ExecException
	{
	    Object res;
	    
	    // Only the first node is evaluated, reading whatever record Data last received.
	    res = nodes[0].getResult(data, syntax);
	    if (res instanceof Object[])
	    {
	    	return (Object[])res;
	    }
	    else
	    {
	    	return res;	
	    }
	    
	}

	public final Object[] run(Object[] values) throws ExecException
	{
        Object res;
        int i;

		// Data keeps this same array, so a later node reads the values assigned by earlier nodes
		// in this call.
		data.setVariableValues(values);
 
		int len = nodes.length;
        for (i = 0; i < len; i++)
		{
		    Node node = nodes[i];
		    int j = node.target.length;
		    res = node.getResult(data, syntax);
		    if (res instanceof Object[])
		    {
				Object[] result = ((Object[]) res);
				// An array result needs one element per target; for example, targets {4,5} take
				// result[0] and result[1], while a length-3 result throws.
				if (j == result.length)
				{
					for (j=0; j < result.length; j++)
					{
					    values[node.target[j]] = result[j];
					}
				}
				else
				{
					throw new ExecException("array result mismatch");
				}
		    }
		    else if (j == 1)
		    {
		    	values[node.target[0]] = res;
		    }
		    else
		    {
				// A scalar with several targets is copied into each of them.
				for (int k = 0; k < j; k++)
					{
					    values[node.target[k]] = res;
					}
		    }
		}

		// The record is saved only after every node has run, so the history holds it with its
		// assigned values.
		data.setPreviousValues(values);
        return values;
	}
	
	public final String[] toText() throws SyntaxException
	{
		
		String[] text = new String[nodes.length];
		
		int assignmentOp = syntax.getParseOrder();
		 
		String[] vars = syntax.getVariableNames();
		int i,j,k;
		int[] target;
		for (i=0;i<nodes.length;i++)
		{
			target = nodes[i].target;				
			text[i] = "";
			
			// Delimiter 3 wraps the whole statement, 0 the assignment, 4 a group of several
			// targets, and 1 each variable name.
			if (assignmentOp == Syntax.PREFIX)
			{
				
				text[i] += syntax.getOpenDelimiter(3);
			    text[i] += syntax.getOpenDelimiter(0);
				text[i] +=  syntax.getAssignmentOperator();		

				if (target.length != 1)
				{
					text[i] +=  syntax.getOpenDelimiter(4);
					for (j=0; j<target.length; j++)
					{
						text[i] += syntax.getOpenDelimiter(1) + vars[target[j]] + syntax.getCloseDelimiter(1);
					}
					text[i] += syntax.getCloseDelimiter(4);
				}
				else
				{
					text[i] += syntax.getOpenDelimiter(1) + vars[target[0]] + syntax.getCloseDelimiter(1);	
				}
				text[i] += nodes[i].toText(syntax);
				text[i] +=  syntax.getCloseDelimiter(0);
				text[i] += syntax.getCloseDelimiter(3);		
			}

			else if (assignmentOp ==  Syntax.INFIX)
			{
				for (k=0; k<target.length; k++)
				{
					text[i] += vars[target[k]];
					if(k<target.length-1)
						text[i] += syntax.getFunctionParameterSeparator();
				}

				text[i] +=  syntax.getAssignmentOperator();
				text[i] += nodes[i].toText(syntax);
			}
		}
		
		return text;

	}
}
