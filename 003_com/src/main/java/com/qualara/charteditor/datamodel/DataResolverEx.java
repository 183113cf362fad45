/*
 * Data resolver tied to an EditorInfo. It adds date-variable setup, column creation from a
 * DoubleBuffer, a size taken from the sources themselves, and row matching by value. The other
 * overrides just call the superclass. Sources created by setColumn are built with the same
 * EditorInfo and added to this resolver.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;

import java.nio.DoubleBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class DataResolverEx extends DataResolver {
	protected EditorInfo mEditorInfo = null;
	
	public DataResolverEx(EditorInfo ei) {
		mEditorInfo = ei;
	}
	
	public EditorInfo getEditorInfo() {return mEditorInfo;}
	
	/**
	 * Calls setupDateVariables on every source in list order.
	 */
	public void setupDateVariables() {
		for(int i = 0; i < mSources.size(); i ++) {
			DataSourceEx source = (DataSourceEx)mSources.get(i);
			source.setupDateVariables();
		}
	}
		
	/**
	 * Try to add a new column to the source which id is <code>sourceID</code>.
	 * If no source with <code>sourceID</code> exists, the column is set
	 * on a newly created source.
	 * */
	public void setColumn(String sourceID, String columnName, DoubleBuffer db) {
		DataSourceEx source = getSourceByID(sourceID);
		if(source == null) {
			// The new source gets that id, the buffer's capacity as its size, and is added to
			// this resolver.
			source = new DataSourceEx(mEditorInfo);
			source.setID(sourceID);
			source.setSize(db.capacity());
			add(source);
		}
		
		// Always true here, since a missing source was created just above.
		if(source != null) {
			source.setColumn(columnName, db);
		}
	}
	
	public void add(DataSourceEx source) {
		super.add(source);
	}

	public Collection getSources() {
		return super.getSources();
	}

	/**
	 * Ignores the row-count map used by the base class. Example: sources of sizes 4 and 9 give 9;
	 * with no sources the size is 0.
	 */
	public int size() {
		int size = 0;
		for (Iterator it = mSources.iterator(); it.hasNext();) {
			DataSourceEx source = (DataSourceEx)it.next();
			size = source.size() > size ? source.size() : size;
		}
		return size;
	}

	/**
	 * Returns the row indexes whose cell equals value, and every row when value is null. Example:
	 * column {"a", null, "a"} gives {0, 2} for "a" and {0, 1, 2} for null; an unknown column gives
	 * an empty array.
	 */
	public int[] getCases(String sourceName, String value) {
		int[] indexes = null;
		Vector index = new Vector();
		
		String[] column = getColumn(sourceName);
		for(int i = 0; (column != null) && (i < column.length); i ++) {
			if((column[i] != null && column[i].equals(value))
					|| value == null){
				index.add(new Integer(i));
			}
		}
		
		indexes = new int[index.size()];
		for(int i = 0; i < index.size(); i ++){
			indexes[i] = ((Integer)index.get(i)).intValue();
		}
		return indexes;
	}
	
	public void setRowCount(Map rowCount){
		super.setRowCount(rowCount);
	}
	
	public DataSourceEx getSourceByID(String id) {
		return super.getSourceByID(id);
	}
	
	public DataSourceEx getSource(String sourceName) {
		return super.getSource(sourceName);
	}

	public void releaseAllData() {
		super.releaseAllData();
	}
	
	public String getValue(String sourceName, int row) {
		return super.getValue(sourceName, row);
	}

	public boolean setDataValueInSrc(String sourceID, String sourceName, int rowIndex,
									String value, boolean notify) {
		return super.setDataValueInSrc(sourceID, sourceName, rowIndex, value, notify);
	}
	
	public boolean setDataValue(String sourceName, int rowIndex, String value,
			boolean notify) {
		return super.setDataValue(sourceName, rowIndex,value,notify);
	}
	
	public boolean hasSourceName(String sourceName) {
		return super.hasSourceName(sourceName);
	}
	
	public String[] getColumn(String sourceName) {
		return super.getColumn(sourceName);
	}

	public boolean removeColumn(String sourceName) {
		return super.removeColumn(sourceName);
	}
	
	public boolean setColumn(String sourceName, String[] values) {
		return super.setColumn(sourceName,values);
	}

}
