/*
 * Holds the record currently being evaluated plus a history of earlier records, newest first, for
 * lagged variable lookups. History is kept only when the syntax's max lag is positive.
 */
package com.qualara.parser;

import java.util.LinkedList;

public class Data
{
	Syntax syntax;

	private Object[] variableValues = null;
	private LinkedList previousValues = null;
	private int maxlag;
	/**
	 * Counts setVariableValues calls, so it is the 1-based index of the current record.
	 */
	private double record;

	Data(Syntax syntax)
	{
		this.syntax = syntax;
		maxlag = syntax.getMaxLag();
		if (maxlag > 0)
		{
			previousValues = new LinkedList();
		}
		record = 0d;
	}
	
	void setVariableValues(Object[] values)
	{
		variableValues = values;
		++record;
	}
	
	void setPreviousValues(Object[] values)
	{
        if (maxlag > 0)
		{
            // Trimming before adding lets the list reach maxlag + 1 entries; a copy is stored so
            // the history does not share the caller's array.
            if (previousValues.size() > maxlag)
			{
				previousValues.removeLast();
            }
			Object[] vals = new Object[values.length];
			System.arraycopy(values, 0, vals, 0, values.length);
			
			previousValues.addFirst(vals);
		}
	}
	
	Object getVariableValue(int fld)
	{
	    return variableValues[fld];
	}
	
	Object getPreviousValue(int index, int num) throws ExecException
	{
		if (num == 0)
		{
			return variableValues[index];
		}
		else if (num > maxlag)
		{
			throw new ExecException("request for lag greater than max lag allocation.");
		}
		else if (num <= previousValues.size())
		{
			// The newest stored record is at index 0, so lag 1 reads it.
			Object[] values = (Object[])previousValues.get(num - 1);
			if (values != null)
			{
				return values[index];
			}
		}
		
		// the requested lagged record is not available yet
		return null;
	}
	
	Object[] getVariableValues()
	{
		return variableValues;
	}
	
	double getCurrentRecordIndex()
	{
		return record;
	}
}
