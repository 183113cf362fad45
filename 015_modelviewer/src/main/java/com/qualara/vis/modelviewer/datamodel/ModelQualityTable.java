package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class creates a matrix or table that displays the quality of a model.
 * 
 */
public class ModelQualityTable {
	private Map<String,String[]> columnMap;
    private static final String EMPTY_STRING = "";	
	private String [] rowNames;
	private String [] columnNames;
	private String[][] data;
	private String percentIncorrect;	
	private Locale locale=Locale.getDefault();
	/**
	 * @param table
	 */
	public ModelQualityTable(SimpleTable table, Locale locale) {
		columnMap = new HashMap<String, String[]>();
		this.locale = locale;
		String [] columns = table.getColumnNames();
		for(String col : columns){
			columnMap.put(col, table.getColumnByName(col));
		}
		rowNames = createQTRowNames(table.getColumnNames());
		columnNames  = createQTColumnNames(table.getColumnNames());
		// The table's column names serve as both the actual (row) and predicted (column) labels,
		// so the matrix is square apart from the added percent row and column.
		createModleQualityTable(table.getColumnNames(), table.getColumnNames());
	}
	
	public ModelQualityTable(Map<String,String[]> columnMap, String[]rowLabels, String[] columnLabels, Locale locale) {
		this.columnMap = columnMap;
		this.locale = locale;
		//rowLabels and columnLabels are the same labels while rows are actual and columns are predicted.
		rowNames = createQTRowNames(rowLabels);
		columnNames = createQTColumnNames(columnLabels);
		createModleQualityTable(rowLabels, columnLabels);
	}
	
	public Locale getLocale(){
		return this.locale;
	}
	
	
	/**
	 * Fills the table cells, including the percentage row and column.
	 * 
	 */
	private void createModleQualityTable(String [] rowLabels, String [] columnLabels ){
		Map<String,Double> rowValueCountMap = computeRowsValueCount(rowLabels);
		Map<String,Double> columnValueCountMap = computeColsValueCount(columnLabels);
		// Grand total of all cells, used as the denominator for the bottom percentage row.
		Double total = sum(rowValueCountMap.values());
		
		data = new String[rowNames.length][columnNames.length];
		// rows
		for (int row = 0; row < rowNames.length; row++){
			// columns
			for (int column = 0; column < columnNames.length; column++){
				// Bottom-right cell: the diagonal (correct) counts over all cases. For example,
				// diagonals 40 and 30 out of 100 give 70% here and 30% for percentIncorrect.
				if(rowNames.length-1 == row && columnNames.length-1 == column){
					// overall predicted and actual 
					List<Double> x = new ArrayList<Double>();
					List<String> y = new ArrayList<String>();
					for(int colValCount = 0; colValCount < columnNames.length-1; colValCount++){
						x.add(sum(Arrays.asList(rowValueCountMap.get(rowNames[colValCount]))));
						// This reads diagonal cells already filled on earlier rows, so the
						// row-major fill order must be kept.
						y.add(data[colValCount][colValCount]);

					}
					double y_t =sumStrVals( y);
					double x_total = sum(x);
					// When the diagonal sums to zero (or fails to parse), the overall cell and
					// percentIncorrect are left empty.
					if (subtration(x_total,y_t) == x_total)
					{
						data[row][column] = EMPTY_STRING;
						percentIncorrect = EMPTY_STRING;
					}
					else
					{
						data[row][column] = FormatUtil.calculateFormattedPercent(locale, y_t,x_total, 3, 3);
						percentIncorrect = FormatUtil.calculateFormattedPercent(locale, subtration(x_total,y_t), x_total, 3, 3);
					}
				} else if(rowNames.length-1 == row){
					// overall percent correct for a specific actual.
					double y = sum(Arrays.asList(columnValueCountMap.get(columnNames[column])));
					// Each column's count divided by the grand total gives the share predicted as
					// that label.
					data[row][column] = FormatUtil.calculateFormattedPercent(locale, y,total, 3, 3);
				} else if(columnNames.length-1 == column){
					// percent correct for a specific predicted.
					//number of occurrences of each actual category (value) divided by the total number of cases
					if(row == columnNames.length-1){
						data[row][column] =  EMPTY_STRING;
					}else{
						// The diagonal cell of this row divided by the row total gives the
						// per-actual percent correct.
						String y_t = columnMap.get(columnNames[row])[row];
						double x = sum(Arrays.asList(rowValueCountMap.get(rowNames[row])));
						data[row][column] = FormatUtil.calculateFormattedPercent(locale, y_t,x, 3, 3);
					}
				} else {
					// Not an accumulation row, column, or overall so just populate with
					// the count of its actual and predicted columns .
					data[row][column] = columnMap.get(columnNames[column])[row];
				}
			}
		}
	}
	
	/**
	 * This method gets the value in the matrix by row and column.
	 * @param row
	 * @param column
	 * @return
	 */
	public String getValueByRowAndColumn(int row, int column){
		return data[row][column];
	}
	
	/**
	 * This method will get the total counts per row value.
	 * @param rowLabels
	 */
	private Map<String,Double> computeRowsValueCount(String[] rowLabels){
		Map<String,Double> rowValueCountMap = new HashMap<String, Double>();
		// This iterates over every column of columnMap, not only the given labels, so each column
		// array must have at least rowLabels.length entries.
		String [] columnKeys = columnMap.keySet().toArray(new String[columnMap.size()]);
		for (int rowLabel = 0; rowLabel < rowLabels.length; rowLabel++){
			List<String> toBeSum = new ArrayList<String>();
			for (int columnKey = 0; columnKey < columnKeys.length; columnKey++){
				toBeSum.add(columnMap.get(columnKeys[columnKey])[rowLabel]);
				// The map entry is overwritten on each inner pass, and the last write holds the
				// full row sum.
				rowValueCountMap.put(rowLabels[rowLabel], sumStrVals(toBeSum));
			}
		}
		return rowValueCountMap;
	}
	
	/**
	 * This method will get the total counts per column.
	 * @param colLabels
	 */
	private Map<String,Double> computeColsValueCount(String[] colLabels){
		Map<String,Double> columnValueCountMap = new HashMap<String, Double>();
		for (int columnLabel = 0; columnLabel < colLabels.length; columnLabel++){
			List<String> toBeSum = Arrays.asList(columnMap.get(colLabels[columnLabel]));
			columnValueCountMap.put(colLabels[columnLabel], sumStrVals( toBeSum));
		}
		return columnValueCountMap;
	}
	
	private Double sum(Collection<Double> myData)
    {
		double sum = 0.0;
        for(Double d : myData)
        	sum += d;
        return sum;
    }
	
	private Double sumStrVals(Collection<String> myData)
	{
		double v=0.0;
		Double value;
		for(String d : myData){
			try{
				// Cells that are null or not numeric count as 0 and do not abort the sum.
				value = StringUtilities.parseDouble(d);
				}
			catch(Exception e){
				value = 0.0;				
			}
			v+=value;		
		}
		return v;
	}
	
	private String[] createQTColumnNames(String[] uniqueValues){
		List<String> results = new ArrayList<String>();
		results.addAll(Arrays.asList(uniqueValues));
		results.add(ModelViewerInternationalization.getLocalizedMessage("observedPercentCorrect", locale));
		return results.toArray(new String[results.size()]);
	}
	
	private String[] createQTRowNames(String[] uniqueValues){
		List<String> results = new ArrayList<String>();
		results.addAll(Arrays.asList(uniqueValues));
		results.add(ModelViewerInternationalization.getLocalizedMessage("observedOverallPercent", locale));
		return results.toArray(new String[results.size()]);
	}
	

	/**
	 * This method subtract two numbers where the objects can be a String or a Double.  So first do the conversion and then the substraction.
	 * @param o1 Object
	 * @param o2 :Object
	 * @return
	 */
    public static double subtration(Object o1, Object o2){
        double x = 0.0;
        double y = 0.0;
        try{
            if (o1 instanceof String)
                x = StringUtilities.parseDouble((String)o1);
            else
                x = ((Double)o1).doubleValue();
            if (o2 instanceof String)
                y = StringUtilities.parseDouble((String)o2);
            else
                y = ((Double)o2).doubleValue();
        }catch(Exception e){
            // Any parse or cast failure yields 0 instead of throwing, so callers cannot tell it
            // from a real zero difference.
            return 0.0;
        }
        return x - y;
    }

	public String[] getColumnNames(){
		return columnNames;
	}
	
	public String [] getRowNames(){
		return rowNames;
	}

	public String getPercentIncorrect() {
		return percentIncorrect;
	}
}
