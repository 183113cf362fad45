/*
 * Infers, on first request, a variable type for each column of a source, and an input date format
 * for date columns, by scanning its rows once. getType and getDateInputFormats both trigger
 * buildInfo. buildInfo walks up to 100000 rows and passes each to checkRowTypes, which narrows
 * each column's type and collects distinct strings, distinct non-negative integers and a numeric
 * range. buildInfo then applies whole-column rules: multiple-response columns become sets, small
 * true/yes sets become flags, year-like ranges become dates, and 0/1 integer columns become
 * booleans.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.DataNotNumericException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.DateParser;
import com.qualara.vis.util.task.Progress;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")//$NON-NLS-1$
public abstract class AbstractInformativeSource implements Source
{

	/**
	 * Number of distinct non-negative integers a column may show and still stay ORDERED_NUMBERS;
	 * the values 0 to 7 are eight, so such a column becomes NUMBER.
	 */
	private final int									MAX_INTS_FOR_ORDERED_NUMBERS	= 7;
	
	private final String id;
	/**
	 * Per-column results, both filled by one buildInfo call and null before it.
	 */
	private VariableType colType[];
	private String colDateFormat[];
	protected Progress progress;
	
	protected AbstractInformativeSource(String id)
	{
		this.id = id;
	}
	
	public VariableType[] getType()
	{
		// Lazy: the first call of either getter builds both arrays, and later calls return the
		// cached ones without rescanning.
		if (colType == null)
			buildInfo();
		
		return colType;
	}
	
	public String[] getDateInputFormats() 
	{
		if (colDateFormat == null)
			buildInfo();
		
		return colDateFormat;
	}
	
	
	public String getID()
	{
		return id;
	}
	/**
	 * Defaults for optional metadata, returned as null unless a subclass overrides them.
	 */
	public String[] getColumnLabels() 
	{
		return null;
	}
	public String[][] getMultipleResponseComponents() 
	{
		return null;
	}
	
	public String[] getVariableLabels() 
	{
		return null;
	}
	public FormatSpecification[] getOutputFormats() 
	{
		return null;
	}
	
	private void buildInfo()
	{
		String colNames[] = getVariables();
		colType = new VariableType[colNames.length];
		colDateFormat = new String[colNames.length];
		// Every column starts as ORDERED_NUMBERS, so a column whose cells are all null keeps that
		// type.
		Arrays.fill(colType, VariableType.ORDERED_NUMBERS);
		// Evidence arrays shared with checkRowTypes; colInts and range stay null until a column
		// yields a usable number.
		Set<Integer> colInts[] = new Set[colNames.length];
		Set<String> colValues[] = new Set[colNames.length];
		Range range[] = new Range[colNames.length];
		// A read failure ends the scan early but is only logged, and the rules below still run on
		// the rows already seen.
		try
		{
			// Go through source looking at types, at most 100000 rows.
			int count = 0;
			DateParser df = new DateParser(Locale.getDefault());
			// Only the leading 100000 rows are inspected, which bounds the cost on large sources.
			for (Iterator<? extends Row> it = iterator(null); it.hasNext() && count < 100000;)
			{
				Row row = it.next();
				checkRowTypes(colNames, row, colInts, colValues, range, df);
				count++;
			}
		}
		catch (VisualizationException ve)
		{
			// Don't rethrow the exception here - just log.
			Log.warning("error while reading data to establish types: " + ve.toString()); //$NON-NLS-1$
		}

		// Components are indexed by column; a column with components is forced to SET whatever the
		// scan found, and loses any date format.
		String MR[][] = getMultipleResponseComponents();
		for (int i = 0; i < colNames.length; i++)
		{
			if (MR != null)
				if (MR[i] != null)
				{
					colType[i] = VariableType.SET;
					colDateFormat[i] = null;
				}
			if (colType[i] == VariableType.SET)
			{
				// One or two distinct recorded values including a true-like token make a FLAG:
				// {"Yes","No"} qualifies, {"No"} does not.
				if (colValues[i] != null && (colValues[i].size() == 2 || colValues[i].size() == 1)
                        && (colValues[i].contains("true") || colValues[i].contains("t") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        	|| colValues[i].contains("TRUE") || colValues[i].contains("T") //$NON-NLS-1$ //$NON-NLS-2$
                        	|| colValues[i].contains("True") || colValues[i].contains("Yes") //$NON-NLS-1$ //$NON-NLS-2$
                        	|| colValues[i].contains("yes") || colValues[i].contains("y")) //$NON-NLS-1$ //$NON-NLS-2$
                   )
				{
					colType[i] = VariableType.FLAG;
				}
			}
			else if (colType[i] == VariableType.NUMBER && range[i] != null && range[i].getRange() > 1
			        && range[i].getMin() >= 1900 && range[i].getMax() <= 2050)
			{
				// A column of the years 1950 to 2020 lands here, because its many distinct
				// integers already made it NUMBER; getRange() must exceed 1.
				colType[i] = VariableType.DATE_NUMERIC;
				colDateFormat[i] = "yy"; //$NON-NLS-1$
			}
			else if (colType[i] == VariableType.ORDERED_NUMBERS
			        && range[i] != null && range[i].getRange() > 1
			        && range[i].getMin() >= 1900 && range[i].getMax() <= 2050)
			{
				// Same year test for a column still ORDERED_NUMBERS, meaning at most seven
				// distinct integers such as 2001, 2005 and 2010.
				colType[i] = VariableType.DATE_ORDERED;
				colDateFormat[i] = "yy"; //$NON-NLS-1$
			}
			else if (colType[i] == VariableType.ORDERED_NUMBERS
			        && colInts[i] != null)
			{
				// BOOLEAN needs exactly {0,1} or the single value 0 or 1; a column holding {1,2}
				// stays ORDERED_NUMBERS.
				if(colInts[i].size() == 2 && colInts[i].contains(0) && colInts[i].contains(1))
				{
					colType[i] = VariableType.BOOLEAN;
				}
				else if(colInts[i].size() == 1 && (colInts[i].contains(0) || colInts[i].contains(1)))
				{
					colType[i] = VariableType.BOOLEAN;
				}
			}
		}
	}

	private void checkRowTypes(String[] colNames, Row row, Set[] colInts,
	        Set[] colValues, Range[] range, DateParser df) throws VisualizationException
    {
		// String cells of in-memory rows then throw DataNotNumericException instead of parsing, so
		// a String[] column becomes a set or a date even when its text looks numeric.
		if(row instanceof EmbeddedSource.ArrayRow)
		{
			((EmbeddedSource.ArrayRow)row).setForCheckType(true);
		}

	    // Loop through the row and diagnose the type of each column.
		for (int i = 0; i < colNames.length; i++)
		{
			if (colValues[i] == null)
			{
				colValues[i] = new HashSet<String>();
			}
			
			final String s = row.getString(colNames[i]);
			
			// Null cells give no evidence and leave the column unchanged.
			if (s != null)
			{
				// Record up to 100 distinct string values for each column.
				if (colValues[i].size() < 100)
				    colValues[i].add(s);
				
				// A SET column stays SET for the rest of the scan but keeps collecting values.
				if (colType[i] != VariableType.SET)
				{
					if (colType[i].isDate())
					{
						// Each later value must yield the same format as the first; a different or
						// null format demotes the column to SET.
						if (!colDateFormat[i].equals(df.getFormat(s)))
						{
							// Date format differs from earlier rows, treat as a set.
							colType[i] = VariableType.SET;
							colDateFormat[i] = null;
						}
					}
					else
					{
						try
						{
							double d = row.getDouble(colNames[i]);
							if (!Double.isNaN(d))
							{
								// The range takes every non-NaN value, negatives and fractions
								// included.
								if (range[i] == null)
								{
									range[i] = new Range(d, d);
								}
								else
								{
									range[i] = range[i].union(d);
								}
								
								// compare places -0.0 below 0.0, so -0.0 counts as negative and
								// makes the column NUMBER.
								if (Double.compare(d, 0.0) >= 0)
					            {
					                if (VariableType.NUMBER != colType[i])
					                {
					                    // turn ordered numbers into numbers if they have a fraction.
					                    if (((int)d) != d)
					                    {
				                        	colType[i] = VariableType.NUMBER;
					                    }
				                        // If within a reasonable limit then keep
				                        // track of distinct integers - so we can guess if this
				                        // is a boolean
				                        else if (colType[i] == VariableType.ORDERED_NUMBERS) 
				                        {
				                            if (colInts[i] == null)
				                            {
				                                colInts[i] = new HashSet<Integer>();
				                            }
                                            colInts[i].add(new Integer((int)d));
                                            // Cap it off, if more than 7 distinct ints found.
                                            if (colInts[i].size() > MAX_INTS_FOR_ORDERED_NUMBERS)
                                            {
                                            	// Discarding the set keeps buildInfo's boolean test
                                            	// from applying to this column.
                                            	colInts[i] = null;
					                    		colType[i] = VariableType.NUMBER;
                                            }
					                    }
					                }
								}
					            else
					            {
					            	// Column assumed to be unordered numbers if a negative number found.
									colType[i] = VariableType.NUMBER;
							}
							}
						}
						catch (DataNotNumericException e)
						{
							// Not numeric: a set, or a date if a format matches.
							colType[i] = VariableType.SET;
							// A non-numeric value makes the column SET unless the parser finds a
							// date format, which is then kept and must match later rows.
							colDateFormat[i] = df.getFormat(s);
							if (colDateFormat[i] != null) 
							{
								colType[i] = VariableType.DATE_NUMERIC;
							}
						}
					}
				}
			}
		}
		
    }
	
	public void setProgress(Progress progress)
	{
		this.progress = progress;
	}	
}
