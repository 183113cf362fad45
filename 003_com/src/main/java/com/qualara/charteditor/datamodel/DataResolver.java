/*
 * Holds the data sources and routes column operations to them. Lookup by ID or by column name
 * takes the first matching source in insertion order. The instance methods pass the call to that
 * source and return null or false, or do nothing, when none matches. The static helpers work
 * directly on an EmbeddedSourceSpecification's data. That data is column-major: one Object[] of
 * cells per name, in the order getNames gives.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DataResolver {
	protected Vector mSources = new Vector();
	/**
	 * Map whose values are Integer counts; size() reports the largest of them.
	 */
	protected Map mRowCount = null;
	
	public DataResolver() {}
	
	public void add(DataSourceEx source) {
		mSources.add(source);
	}

	public Collection getSources() {
		return mSources;
	}

	/**
	 * Example: counts {3, 7} give 7; a null or empty map gives 0.
	 */
	public int size() {
		int size = 0;
		if(mRowCount != null){
		    Collection values = mRowCount.values();
		    for (Iterator it = values.iterator(); it.hasNext();) {
				Integer count = (Integer) it.next();
				int value = count.intValue();
				if(value > size) size = value;
		    }			
		}
		return size;
	}
	
	public void setRowCount(Map rowCount){
		mRowCount = rowCount;
	}
	
	public DataSourceEx getSourceByID(String id) {
		DataSourceEx src = null;
		for (Iterator it = mSources.iterator(); it.hasNext();) {
			DataSourceEx source = (DataSourceEx) it.next();
			// Calls getID() on each source, so every source needs a non-null id.
			if(source.getID().equals(id)) {
				src = source;
				break;
			}
		}
		return src;
	}
	
	public DataSourceEx getSource(String sourceName) {
		DataSourceEx src = null;
		for (Iterator it = mSources.iterator(); it.hasNext();) {
			DataSourceEx source = (DataSourceEx) it.next();
			if(source.hasSourceName(sourceName)) {
				src = source;
				break;
			}
		}
		return src;
	}

	/**
	 * Each source releases its data before the list is replaced; an empty list is left unchanged.
	 */
	public void releaseAllData() {
		if((mSources !=null) && (mSources.size()>0)) {
			for (Iterator it = mSources.iterator(); it.hasNext();) {
				((DataSourceEx) it.next()).releaseAllData();
			}
			mSources = new Vector();
		}
	}
	
	public String getValue(String sourceName, int row) {
		String value = null;
		DataSourceEx dsx = getSource(sourceName);
		if(dsx != null){
			value = dsx.getValue(sourceName, row);
		}
		return value;
	}

	public boolean setDataValueInSrc(String sourceID, String sourceName, int rowIndex,
									String value, boolean notify) {
		boolean changed = false;
		DataSourceEx dsx = getSourceByID(sourceID);
		if(dsx != null){
			changed = dsx.setDataValue(sourceName, rowIndex, value,notify);
		}	
		return changed;
	}
	
	/**
	 * When no source has the name, the value is written to the first source, yet false is still
	 * returned.
	 */
	public boolean setDataValue(String sourceName, int rowIndex, String value,
			boolean notify) {
		boolean changed = false;

		DataSourceEx dsx = getSource(sourceName);
		if (dsx != null) {
			changed = dsx.setDataValue(sourceName, rowIndex, value, notify);
		} else if(mSources.size() > 0){
			DataSourceEx dsx1 = (DataSourceEx)mSources.elementAt(0);
			dsx1.setDataValue(sourceName,rowIndex,value,notify);
		}

		return changed;
	}
	
	public boolean hasSourceName(String sourceName) {
		DataSourceEx dsx = getSource(sourceName);
		return (dsx != null);
	}
	
	public String[] getColumn(String sourceName) {
		String[] cols = null;
		DataSourceEx dsx = getSource(sourceName);
		if(dsx != null){
			cols = dsx.getColumn(sourceName);
		}
		return cols;
	}

	public boolean removeColumn(String sourceName) {
		boolean removed = false;
		DataSourceEx dsx = getSource(sourceName);
		if(dsx != null){
			removed = dsx.removeColumn(sourceName);
		}
		return removed;
	}
	
	public boolean setColumn(String sourceName, String[] values) {
		boolean result = false;
		DataSourceEx dsx = getSource(sourceName);
		if(dsx != null){
			result = dsx.setColumn(sourceName,values);
		}
		return result;
	}
	
	public void setValuesAtRows(String sourceName, int[] rows, String value){
		DataSourceEx dsx = getSource(sourceName);
		if(dsx != null){
			dsx.setValuesAtRows(sourceName, rows, value);
		}
	}

	/**
	 * A cell is set when its row index appears in rows. Indexes past the column, and repeats, have
	 * no extra effect. Example: rows {0, 2} on a four-row column set cells 0 and 2.
	 */
	public static void setDataValuesAtRows(EmbeddedSourceSpecification source, String sourceName, int[] rows, String value) {
		int columnIndex = getColumnBySourceName(source,sourceName);
	
		Object[] sourceData = source.getData();
		if(columnIndex > -1 && sourceData[columnIndex] instanceof Object[]){
			Object[] rowData = (Object[])sourceData[columnIndex];
			for(int k = 0; k < rowData.length; k ++){
				boolean found = false;
				for(int m = 0; m < rows.length; m ++){
					if(k == rows[m]){
						found = true;
						break;
					}
				}
				if(found)
					rowData[k] = value;
			}
		
		}
    }
	
	/**
	 * Returns null unless the column is an Object[] and rowIndex is below its length; the cell is
	 * turned to text with toString().
	 */
	public static String getDataValue(EmbeddedSourceSpecification source, String sourceName, int rowIndex) {
		String value = null;
		Object[] data = source.getData();
		int sourceIndex = getColumnBySourceName(source,sourceName);

		if(data[sourceIndex] instanceof Object[]){
			Object[] cellData = (Object[])data[sourceIndex];
			if(cellData != null && rowIndex < cellData.length){
				value = cellData[rowIndex].toString();
			}
		}
		return value;
	}
	
    /**
     * Hands the cell array to a new DataValueEdit rather than writing the cell here; nothing
     * happens if rowIndex is past the column.
     */
    public static void setDataValue(EmbeddedSourceSpecification source, String sourceName, int rowIndex, String value,
	    				EditorInfo ei) {
		Object[] data = source.getData();
		int sourceIndex = getColumnBySourceName(source,sourceName);

		if(data[sourceIndex] instanceof Object[]){
			Object[] cellData = (Object[])data[sourceIndex];
			if(cellData != null && rowIndex < cellData.length){
				new DataValueEdit(ei, cellData, rowIndex, value);
			}
		}
    }
    
	/**
	 * Exact, case-sensitive match on the first equal name; -1 when none matches.
	 */
	public static int getColumnBySourceName(EmbeddedSourceSpecification source, String sourceName) {
		int columnIndex = -1;
		String[] sourceNames = source.getNames();
		for (int i = 0; i < sourceNames.length; i++) {
			if (sourceNames[i].equals(sourceName)) {
				columnIndex = i;
				break;
			}
		}
		return columnIndex;
	}

	/**
	 * Row count is the length of the first column; 0 when there are no columns or the first is not
	 * an Object[].
	 */
	public static int getRowCount(EmbeddedSourceSpecification source){
		int rowCount = 0;
	
		Object[] rows = source.getData();
		if(rows.length > 0 && rows[0] instanceof Object[]){
			Object[] cells = (Object[])rows[0];
			rowCount = cells.length;
		}
		return rowCount;
	}
	
	/**
	 * Copies the column's cells as strings via toString().
	 */
	public static String[] getColumn(EmbeddedSourceSpecification source, String sourceName) {
		Vector column = new Vector();
		
		Object[] sourceData = source.getData();
		int columnIndex = getColumnBySourceName(source,sourceName);

		if(sourceData[columnIndex] instanceof Object[]){
			Object[] data = (Object[])sourceData[columnIndex];
			for(int i = 0; data != null && i < data.length; i++){
				column.add(data[i]);
			}
		}
		
		String[] result = new String[column.size()];
		for(int j = 0; j < column.size(); j++){
			result[j] = column.get(j).toString();
		}
		
		return result;
	}
}
