/*
 * Leaf node that yields either a fixed literal or the value of a variable in the current or an
 * earlier record, and renders itself back as text. A negative variableIndex marks a literal, and
 * lag selects how many records back a variable is read through Data. Values that the syntax
 * reports as missing are returned as a Double NaN.
 */
package com.qualara.parser;

class ConstantNode extends Node
{
	private Object constant;
	/**
	 * Stays -1 when the literal constructor is used, which is how getResult and toText tell
	 * literals from variables.
	 */
	private int variableIndex = -1;
	/**
	 * Zero reads the current record; a positive value reads that many records back.
	 */
	private int lag = 0;
	
	ConstantNode(Object value)
	{
		constant = value;
	}
	
	ConstantNode(int fld)
	{
	    variableIndex = fld;
	}
	
	ConstantNode(int fld, int fld2)
	{
	    variableIndex = fld;
	    lag = fld2;
	}
	
	Object getResult(Data data, Syntax syntax) throws ExecException
	{
		Object result;
		if (variableIndex < 0)
		{
			result = constant;
		}
		else
		{
			if (lag == 0)
		    {
		    	result = data.getVariableValue(variableIndex);
		    }
			else
			{
			    result = data.getPreviousValue(variableIndex, lag);
			}
		}
		// The missing-value check applies to literals and variables alike, and only when the
		// syntax defines missing values.
		if (syntax.getMissingValues() != null 
			&& syntax.isMissing(result))
		{
				result = new Double(Double.NaN);
		}
		return result;
	}
	
	Object compute(Object[] params, Data dp, Syntax syntax) throws ExecException
	{
		return null;
	}
	
	String toText(Syntax syntax)
	{
		String text = null;
		String variableName = null;
		String functionName = null;

		int parseOrder = syntax.getParseOrder();
			
        if (variableIndex < 0)
		{
			// A named constant takes priority; otherwise a Boolean becomes 1 or 0 when the syntax
			// lacks boolean logic, and other values use toString.
			text = syntax.getConstantName(constant);
            if (text == null) {
                if (constant instanceof Boolean)
                {
                    if ((Boolean)constant == true && !syntax.isBooleanLogic()) {
                        text = "1";
                    } else if ((Boolean)constant == false && !syntax.isBooleanLogic()) {
                        text = "0";
                    }
                } else {
                    text = constant.toString();
                }
            }
    
			if (constant instanceof String)
			{
							  //if there are XML escape sequences then they need to be inserted into the string
							  text = replaceXMLEsc(text);
							  // Escaping happens before quoting, so the surrounding quotes stay
							  // literal.
							  text = "\"" + text + "\"";
			}
			if (parseOrder == Syntax.PREFIX)
			{
				text = syntax.getOpenDelimiter(2) + text + syntax.getCloseDelimiter(2);
			}	
		}
		else
		{
			if (lag == 0)
			{
				variableName = syntax.getVariableName(variableIndex);
				if (parseOrder == Syntax.PREFIX)
				{
					text = syntax.getOpenDelimiter(1) +
						   variableName +
						   syntax.getCloseDelimiter(1);
				}
				else
				{
					text = variableName;
				}
			}
		    else
			{
				// A lagged variable prints as a function call; in INFIX form it is the function
				// name, open delimiter 0, the variable, the parameter separator, the lag and close
				// delimiter 0.
				functionName = syntax.getFunctionName(this);
				text = "";
				if (parseOrder == Syntax.PREFIX)
				{
					text += syntax.getOpenDelimiter(0);
					text += functionName + 
							syntax.getOpenDelimiter(1) +
							syntax.getVariableName(variableIndex) + 
							syntax.getCloseDelimiter(1);
					text += syntax.getOpenDelimiter(2) + lag + 
							syntax.getCloseDelimiter(2);
					text += syntax.getCloseDelimiter(0);
				}
				else if (parseOrder ==  Syntax.INFIX)
				{
					text += functionName +
							syntax.getOpenDelimiter(0) +
							syntax.getVariableName(variableIndex) + 
							syntax.getFunctionParameterSeparator() +
							lag +
							syntax.getCloseDelimiter(0);
				}
			}
		}
		
		return text;
	}


 
       /*
	* replaceXMLEsc - This method inserts XML escape sequences into a string
	* wherever they may conflict with XML markup, ie &,<,>,',"             
	* @param String
       */

	public String replaceXMLEsc(String text)
	  {
	    String theAmpersand = "&";
	    String theAmpersandReplacement = "&amp;";
	    String theLT = "<";
	    String theLTReplacement = "&lt;";
	    String theGT = ">";
	    String theGTReplacement = "&gt;";
	    String theApos = "'";
	    String theAposReplacement = "&apos;";
	    String theQuote = "\"";
	    String theQuoteReplacement = "&quot;";
	
	    String newString = "";
	    if ((text == null) || (text.length() == 0))
	      return "";
	    // Ampersands are replaced first so the & inside entities added afterwards is not escaped
	    // again; for example a<b becomes a&lt;b, not a&amp;lt;b.
	    newString = text.replaceAll(theAmpersand, theAmpersandReplacement);
	    newString = newString.replaceAll(theLT, theLTReplacement);
	    newString = newString.replaceAll(theGT, theGTReplacement);
	    newString = newString.replaceAll(theApos, theAposReplacement);
	    newString = newString.replaceAll(theQuote, theQuoteReplacement);
	
	    return newString;
	  }
}
