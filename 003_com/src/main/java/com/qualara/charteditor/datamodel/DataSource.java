package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.exception.VisualizationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * In-memory, column-oriented data set. Values are accessed through the Iterator / Row paradigm
 * using the source variable names.
 */

public class DataSource implements Source{
	/**
	 * Source ID
	 */
	protected String mId = null;
	/**
	 * Map Source name to the data column
	 */
	protected HashMap mRowData = new HashMap();
	/**
	 * Row count
	 */
	protected int mRowCount = 0;
	/**
	 * Stores a reference to the editor info object storing document specific properties
	 */
	protected EditorInfo mEditorInfo = null; 
	
	/**
	 * Constructor. Stores the editor info object
	 */
	public DataSource(EditorInfo editorInfo){
		mEditorInfo = editorInfo;
		
	}
	
	public int size() {
		return mRowCount;
	}
	
	public void setSize(int rows) {
		mRowCount = rows;
	}

	public void setID(String id) {
		mId = id;		
	}
	/**
	 * Gets the source ID 
	 * @return Source ID
	 */
	public String getID() {
		return mId;
	}

	public void freeContents() {
	}

	public String[] getSourceNames() {
		String name = null;
		int index = 0;
		String[] sources = new String[mRowData.size()];
		
		// Names come in the map's iteration order, which is not the order the columns were added.
		for (Iterator iter = mRowData.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			name = (String) entry.getKey();
			sources[index++] =  name;
		}
		
		return sources;
	}
	
	public boolean hasSourceName( String sVarName ) {
		return mRowData.get(sVarName) == null ? false : true;
	}

	
	/**
	 * Get the value for the specified column and row index
	 * @param sColumnName Variable name
	 * @param row Row index
	 * @return value for the specified column and row index
	 */
	public String getValue(String sColumnName, int row){
		String value = null;
		// Rows at or past the row count give null without touching any column; a failure while
		// reading is traced and also gives null.
		if (row < mRowCount) {
			try { 
				String[] data = (String[])mRowData.get(sColumnName);
				if (data != null)
					value = data[row];
			}
			catch (Exception ex) {
				CETracer.printStackTrace(ex, MyEditor.debug);
			}
		}
		
		return value;
	}
	
	/**
	 * Update/set the data value for a cell (column name and row index).
	 * @param sColumnName Column name
	 * @param rowIndex Row index
	 * @param value Value to set
	 * @param supportUndo Support for undo
	 * @return true if the value was set, false if the row index is out of range
  	 */
	public boolean setDataValue(String sColumnName, int rowIndex, String value, boolean supportUndo){		
		boolean result = false;
		
		// Only the upper bound is checked; a negative index is not rejected here.
		if (rowIndex >= mRowCount)
			return result;
		
		// With undo, the change goes through a DataModifyEdit object instead of writing the cell
		// here; the data is still flagged dirty either way.
		if(supportUndo){
			new DataModifyEdit(mEditorInfo, mId, sColumnName, rowIndex, value, "");
			result = true;
		}
		else {
			setDataValueInternal( sColumnName, value, rowIndex );
			result = true;			
		}
		
		if(result)
			mEditorInfo.setDataDirty(true);
		
		return result;
	}
	
	
	/**
	 * Sets a cell value directly, creating the column if it does not exist yet.
	 */
	void setDataValueInternal(String sColumnName, String value, int iRowNo) throws ArrayIndexOutOfBoundsException {
		String[] column = (String[])mRowData.get(sColumnName);
		if (column == null) {
			// A new column is sized to the row count at creation time, so cells start as null and
			// a later setSize does not grow existing columns.
			column = new String[mRowCount];
			mRowData.put(sColumnName, column);
		}
		
		// Rows past the column's length are rejected here because a column created before the row
		// count grew can be shorter than mRowCount.
		if (column.length <= iRowNo)
			throw new ArrayIndexOutOfBoundsException(iRowNo);
		
		column[iRowNo] = value;
	}
	
	

	/**
	 * Get the column values for the specified column
	 * @param sColumnName Column Name
	 * @return array of values for the column
	 */
	public String[] getColumn(String sColumnName) {
		String[] data = null;
		String[] source = (String[])mRowData.get(sColumnName);
		if (source != null){
			// A copy is returned, so callers cannot change the stored column through it.
			data = source.clone();
		}
		
		return data;
	}
	
	/**
	 * Sets the column data
	 * @param sColumnName 
	 * @param data
	 * @return true/false of the action
	 */
	public boolean setColumn(String sColumnName, String[] data){
		boolean result = false;
		// A column is accepted only when its length equals the current row count; the array is
		// stored as given, so later changes to it show through this source.
		if (data.length == mRowCount){
			mRowData.put(sColumnName, data);
			result = true;
			mEditorInfo.setDataDirty(true);
		}
		
		return result;
	}
	
	/**
	 * Removes the column of data
	 * @param sColumnName Variable name of column to be removed
	 * @return true/false based upon success of action
	 */
	public boolean removeColumn(String sColumnName){
		boolean result = mRowData.remove(sColumnName) == null ? false : true;
		if(result)
			mEditorInfo.setDataDirty(true);
		
		return result;		
	}
		
	/**
	 * Ensure no Row is empty
	 * @param row Row to test for empty
	 * @return true/false based upon whether row is empty depending upon found data values
	 */
	public boolean rowHasData(Row row) {
		boolean result = false;

		// Only rows made by this source's own iterator can be checked; any other Row counts as
		// empty.
		if (row instanceof CE_DataRow){
			int index = ((CE_DataRow)row).mRowIdx;
			String[] sources = getSourceNames();
			for (int i = 0; i< sources.length; i++){
				String value = getValue(sources[i], index);
				if (value != null){
					result = true;
					break;
				}
			}
		}
			
		return result;
	}

	/**
	 * Releases all data created in memory
	 */
	public void releaseAllData() {
		mRowData.clear();
	}
	
	/**
	 * Generates a new Iterator over the rows using the Row paradigm.
	 */
	public Iterator iterator(Collection mark) {
		return new CE_DataIterator();
	}
	
	/**
	 * Inner class that represents the Data Row information
	 */
	private class CE_DataRow implements Row {
		
		/**
		 * Index of the row
		 */
		private int mRowIdx = 0;
		
		/**
		 * Gets double value of the row based upon the variable name
		 * @param sSourceName Variable name associated with the data value
		 * @return double value of the row
		 */
		public double getDouble(String sSourceName) throws VisualizationException {
			double value = Double.NaN;
			String svalue = getString(sSourceName);
			if (svalue != null) {
				try {
					value = Double.parseDouble(svalue);
				}
				catch (Exception e) {
					CETracer.println("Requesting double on a String variable", MyEditor.debug);
				}
			}
					
			return value;
		}	
		
		/**
		 * Get the string value attribute of the row
		 * @param sSourceName Variable name associated with the data value
		 * @return String value of the row
		 */
		public java.lang.String getString(String sSourceName) {
			String[] data = (String[])mRowData.get(sSourceName);
			// An unknown name is traced and gives null.
			if (data == null) {
				CETracer.println("Invalid variable name: " + sSourceName, MyEditor.debug);
				return null;
			}

			return data[mRowIdx];
		}
		
		void set(int rowidx) {
			mRowIdx = rowidx;
		}
					
	}
	
	/**
	 * Inner class that represents the DataIterator object
	 */
	private class CE_DataIterator implements Iterator {
		private int mCurrentRow = 0;
		/**
		 * The iterator hands back the same row object on every next(), so a row taken earlier
		 * changes when the iteration moves on.
		 */
		CE_DataRow row = new CE_DataRow();
		
		public boolean hasNext() {
			return mCurrentRow < mRowCount;
		}
		public Object next() {
			if (mCurrentRow >= mRowCount)
				throw new NoSuchElementException("CE_DataIterator.next()");
			
			row.set(mCurrentRow++);
			return row;			
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	

	/**
	 * The editor's sources have no multiple-response sets.
	 */
	public String[][] getMultipleResponseComponents() {
		return new String[0][];
	}

	/**
	 * The columns of the source, by their names.
	 */
	public String[] getVariables() {
		return getSourceNames();
	}

	/**
	 * The columns hold text that the chart reads as it needs (typeless).
	 */
	public VariableType[] getType() {
		String[] names = getSourceNames();
		VariableType[] types = new VariableType[names.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = VariableType.TYPELESS;
		}
		return types;
	}

	/**
	 * The columns have no date input formats of their own.
	 */
	public String[] getDateInputFormats() {
		return new String[getSourceNames().length];
	}

	public String getName() {
		return getID();
	}

	/**
	 * The columns have no output formats of their own.
	 */
	public FormatSpecification[] getOutputFormats() {
		return new FormatSpecification[getSourceNames().length];
	}

	/**
	 * The columns are labelled by their names.
	 */
	public String[] getVariableLabels() {
		return getSourceNames();
	}

	public String[] getColumnLabels() {
		return getSourceNames();
	}
}
