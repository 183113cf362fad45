/*
 * Presents a wrapped Source in long form. Each input column becomes one pass over the wrapped
 * rows, and the passes are joined end to end. The constructor fixes the input and output column
 * names. ReshapeIterator opens one wrapped iterator per input column, in order. ReshapeRow answers
 * the two output column names from the current pass and hands any other name to the wrapped row.
 * The metadata getters delegate to the wrapped source.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.ReshapeSourceSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class provides a reshape of an underlying Source: the input columns are
 * stacked into one value column and one column naming the input column.
 */
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Example Corp.\r\n" + 
		"\r\n" + 
		"Example Products: Visualization Platform\r\n" + 
		"\r\n" + 
		"(C) Copyright Example Corp. 2003, 2011\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" + 
		"\r\n")
public class ReshapeSource extends WrappedSource
{
	private final String[] inputColumns;
	private final String[] outputColumns;
	private final String id;
	private final int baseSize;
	
	public ReshapeSource( Source source, ReshapeSourceSpecification spec ) throws VisualizationException
	{
		super(source);
		this.inputColumns = spec.getInput();
		// At least one input column is required, because the iterator opens its first pass on
		// inputColumns[0] and size() multiplies by the column count.
		if(inputColumns==null || inputColumns.length<1)
			throw new BadParameterException("input",StringUtilities.fromArray(inputColumns,';'),spec.getId());
		
        // Output names default to V1 for the value and V2 for the input column's name. Each spec
        // output entry given replaces one default, so a spec with only one output keeps V2.
        this.outputColumns = new String[]{"V1","V2"};
        String[] outputs = spec.getOutput();
        if(outputs != null && outputs.length>0)
        	outputColumns[0] = outputs[0];
        
        if(outputs != null && outputs.length>1)
        	outputColumns[1] = outputs[1];

        this.id = spec.getId();
        // The wrapped source's row count is taken once here, so size() does not follow later
        // changes to the wrapped source.
        this.baseSize = source.size();
	}
	
	public String getID()
	{
		return id;
	}

	public Iterator<? extends Row> iterator( Collection relevant ) throws VisualizationException
	{
		return new ReshapeIterator();
	}

	public int size()
	{
		// Assumes every pass yields baseSize rows, so 10 wrapped rows and 3 input columns give 30.
		return baseSize*inputColumns.length;
	}
	
	public void freeContents()
	{
		this.wrapped.freeContents();
	}


	public String[] getVariables()
	{
		return wrapped.getVariables();
	}

	public VariableType[] getType()
	{
		return wrapped.getType();
	}

	public String[] getDateInputFormats()
	{
		return wrapped.getDateInputFormats();
	}

	public String getName()
	{
		return wrapped.getName();
	}

	public FormatSpecification[] getOutputFormats()
	{
		return wrapped.getOutputFormats();
	}

	public String[] getVariableLabels()
	{
		return wrapped.getVariableLabels();
	}

	public String[] getColumnLabels()
	{
		return wrapped.getColumnLabels();
	}

	public String[][] getMultipleResponseComponents()
	{
		return (String[][]) null;
	}

	
	private class ReshapeIterator implements Iterator
	{
		private int index;
		private Iterator iterator;
		
		private ReshapeIterator() throws VisualizationException
		{
			this.index=0;
			// Each pass asks the wrapped source only for that pass's input column as its relevant
			// set.
			this.iterator = wrapped.iterator(Collections.singleton(inputColumns[index]));
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

    	public boolean hasNext()
		{
			// Passes over later input columns that have no rows are skipped.
			while(!iterator.hasNext()&&index<inputColumns.length-1)
			{
				index++;
				try
				{
					// Iterator methods cannot throw checked exceptions, so a failure while opening
					// the next pass is rethrown unchecked.
					iterator = wrapped.iterator(Collections.singleton(inputColumns[index]));
				}
				catch (VisualizationException e)
				{
					throw new RuntimeException("Error iterating in ReshapeSource",e);
				}
			}
			return iterator.hasNext();
		}

    	public Object next()
    	{
    		// hasNext moves on past input columns whose passes have no rows
    		if (hasNext())
    		{
    			Row r = (Row)iterator.next();
    			// index is read after hasNext has run, so the row is tagged with the pass it
    			// actually came from.
    			return new ReshapeRow(r,index);
    		}
			// Once every pass is exhausted, next returns null rather than throwing.
			return null;
    	}
	}
	
	private class ReshapeRow implements Row
	{
		private final Row row;
		private final int index;
		
		ReshapeRow( Row row, int index )
		{
			this.row = row;
			this.index = index;
		}

		public double getDouble( String columnName ) throws VisualizationException
		{
			// The value column reads the current pass's input column from the underlying row. The
			// second output read as a number gives the 1-based pass number, for example 2 for
			// inputColumns[1], while getString gives that input column's name.
			if(columnName.equals(outputColumns[0]))
				return row.getDouble(inputColumns[index]);
			else if(columnName.equals(outputColumns[1]))
				return index+1;
			else
				return row.getDouble(columnName);
		}

		public String getString( String columnName ) throws VisualizationException
		{
			if(columnName.equals(outputColumns[0]))
				return row.getString(inputColumns[index]);
			else if(columnName.equals(outputColumns[1]))
				return inputColumns[index];
			else
				return row.getString(columnName);
		}
		
	}
}
