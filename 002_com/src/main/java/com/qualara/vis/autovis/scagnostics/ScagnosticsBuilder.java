package com.qualara.vis.autovis.scagnostics;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is built through a {@link Source}, and
 * provides access to calculated scagnostic values.
 *  
 */
public class ScagnosticsBuilder
{
	// *****************************************************************
	// * PRIVATE DATA
	// *****************************************************************
	
	/**
	 * The data source to use for computing scagnostics on
	 */
	private final Source source;
	
	/**
	 * The variables to use for computing scagnostics on
	 */
    private final String[] variables;
    
    /**
     * The parsed data from the source, scaled to [0, 1]
     */
    public double[][] data;
    
    /**
     * The computed scagnostics values.
     */
    private Scagnostics scagnostics;
    
    /**
     * The date formats used to parse date variables within the source.
     */
    private DateFormat[] dateFormats;
    
    
    // *****************************************************************
    // * CONSTRUCTORS
    // *****************************************************************
    
    /**
     * Create a new ScagnosticsBuilder to create scagnostics values for the
     * provided variables within the provided source.
     * @param source A Source which is the input for the scagnostics calculation.
     * @param variables A String[] which indicate the variables to use.
     * @throws VisualizationException if the data cannot be read from the source.
     */
    public ScagnosticsBuilder(Source source, String[] variables) throws VisualizationException
    {
    	this.source = source;
        this.variables = variables;
        
        // read the data from the source
        readData();
        // compute the scagnostics values for the provided variables
        computeScagnosticsOnFileData();
    }
    
    
    // *****************************************************************
    // * PRIVATE FUNCTIONS
    // *****************************************************************
    
    /**
     * Read the needed data from the source.
     * @throws VisualizationException
     */
    private void readData() throws VisualizationException
    {
    	// get the size information and create storage arrays
    	int numField = getNumVars();
		int numRecord = getNumRows();
		// One row of data per variable, indexed [variable][record]; the scaling loop below reads
		// every record slot, so rows the iterator does not deliver stay 0.
		data = new double[numField][numRecord];
		double[] minValues = new double[numField];
		double[] maxValues = new double[numField];
		// Start at the extremes so the first non-NaN value of a variable becomes both its minimum
		// and maximum.
		Arrays.fill(minValues, Double.POSITIVE_INFINITY);
		Arrays.fill(maxValues, Double.NEGATIVE_INFINITY);
		
		// read the data from the source
		String[] variables = getVariables();
		// Indexed in step with variables, so the date formats must line up with the requested
		// variables one to one.
		DateFormat[] dateFormats = getDateFormats();
        Iterator it = source.iterator(Arrays.asList(variables));
        int rowNum=0;
        while(it.hasNext())
        {
            Row row = (Row) it.next();
            
            // go through all variables for processing
            for(int i=0; i < variables.length; i++)
            {
            	// get the current value
	            double value;
	            if (dateFormats[i] == null) 
	            {
	            	// variable is not a date
	            	value = row.getDouble(variables[i]);
	            }
	            else 
	            {
	            	// variable is a date -> parse
	            	try {
	            		// Dates become milliseconds since the epoch, so after scaling only their
	            		// relative spacing matters.
	            		String text = row.getString(variables[i]);
	            		value = text == null ? Double.NaN : dateFormats[i].parse(text).getTime();
	            	} catch(ParseException e) {
	            		// An unparseable date is kept as NaN, which the min/max update skips and
	            		// the scaling leaves as NaN.
	            		value = Double.NaN;
	            	}
	            }

	            // update the value and min-max boundaries
	            data[i][rowNum] = value;
	            // NaN would poison Math.min and Math.max, so missing values must not touch the
	            // bounds.
	            if(!Double.isNaN(value)) {
	                minValues[i] = Math.min(minValues[i], value);
	                maxValues[i] = Math.max(maxValues[i], value);
	            }  
            }
            rowNum++;
        }
    	
        // scale the read data to [0..1]
    	for(int i=0; i < numField; i++) {
        	for(int j=0; j < numRecord; j++) {
        		// Maps min to 0 and max to 1, e.g. min 10, max 30, value 20 gives 0.5. A constant
        		// variable divides 0 by 0 and turns the whole row into NaN.
        		data[i][j] = (data[i][j] - minValues[i]) / (maxValues[i] - minValues[i]);         		
        	}        	
        }
    }
    
	private void computeScagnosticsOnFileData() 
	{
		// data[0] assumes at least one variable; with none this throws.
		scagnostics = new Scagnostics(getVariables(), data[0].length);
		
		// Only the lower triangle v2 < v1 is visited, so each unordered pair is computed once and
		// the diagonal is skipped.
		for(int v1 = 1; v1 < getNumVars(); v1++) {
			for(int v2 = 0; v2 < v1; v2++) {
				// binning
				BinnedData binned = new Binner().binHex(data[v2], data[v1], 40);
				// get outlying points and compute graph measures
				Triangulation graph = new Triangulation();
				// The pair is stored under (v1, v2) with v1 greater than v2.
				scagnostics.setValues(v1, v2, graph.compute(binned, false));
			}
		}
	}
    
    
    // *****************************************************************
    // * ACCESS FUNCTIONS 
    // *****************************************************************

    /**
	 * Get the number of variables used
	 */
	private int getNumVars() 
	{
		return getVariables().length;
	}

	/**
	 * Get the number of rows used (counting data)
	 * @throws VisualizationException
	 */
	private int getNumRows() throws VisualizationException 
	{		
		return source.size();
	}

    /**
     * Get the names of variables for computing scagnostics
     */
    public String[] getVariables() 
    {
        return variables;
    }
    
    /**
	 * Get the date formats used to parse date fields. The array holds one entry
	 * per variable used, in the same order; entries for variables that
	 * are not dates are <code>null</code>.
	 * @return Array of date formats. 
	 * @see #getVariables()
	 */
	public DateFormat[] getDateFormats() 
	{
		// Built once and cached, so later changes to the source's types are not seen.
		if (dateFormats == null) 
		{	
			// find out which variables are date/time
			List list = new LinkedList();
			VariableType[] type = source.getType();
			String[] dateInputFormats = source.getDateInputFormats();
			List names = Arrays.asList(source.getVariables());

			for (int v = 0; v < variables.length; v ++)
			{
				int i = names.indexOf(variables[v]);
				// Categorical variables have no date format, so they are read as doubles.
				if (type[i].isPreferredCategorical()) {
					list.add(null);
					continue;
				}
				
				// A null input format marks a numeric variable, read directly as a double.
				if (dateInputFormats[i] == null) {
					list.add(null);
				} else {
					list.add(new SimpleDateFormat(dateInputFormats[i]));
				}
			}
			
			dateFormats = (DateFormat[])list.toArray(new DateFormat[list.size()]);
		}
		return dateFormats;
	}
	
	/**
	 * Get the computed scagnostics values
	 * @return Scagnostics object
	 */
	public Scagnostics getScagnostics() 
	{
		return scagnostics;
	}
}
