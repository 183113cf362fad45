package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.charteditor.util.iocv.Format;
import com.qualara.charteditor.util.iocv.IFormat;
import com.qualara.charteditor.util.iocv.IOCVSettings;
import com.qualara.charteditor.util.iocv.IOConverter;
import com.qualara.charteditor.util.iocv.IOutputConverterSpec;
import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;

import java.nio.DoubleBuffer;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class DataSourceEx extends DataSource {
	/**
	 * This value marks a missing cell; it is the most negative finite double, written as a
	 * literal.
	 */
	private final double SPSS_MISSING = -1.7976931348623157E308;	
	
	private ArrayList mDateVars = new ArrayList();
	
	IOConverter mIOCV = null;
	IFormat mFmt = null;
	Format mDateTimeFormat = null;
	Format mTimeFormat = null;
	private DecimalFormatSymbols fSymbol;
	private boolean isEnglish = true;
	
	/**
	 * Constructor. Init the converter, the formats and the DecimalFormatSymbols object
	 */
	public DataSourceEx(EditorInfo editorInfo) {
		super( editorInfo );
		IOCVSettings iocvsettings = new IOCVSettings();
		mIOCV = new IOConverter(iocvsettings);
		mDateTimeFormat = new Format(22, 23, 3);
		mTimeFormat = new Format(21, 23, 3);
		
		fSymbol = new DecimalFormatSymbols(UILocale.getLocale());
		// The language is compared by reference, not with equals.
		isEnglish = UILocale.getLocale().getLanguage() == "en";
	}

	public int size() {
		return super.size();
	}
	
	public void setSize(int rows) {
		super.setSize(rows);
	}

	public void setID(String sSourceName) {
		super.setID(sSourceName);
	}
	
	public String getID() {
		return super.getID();
	}

	public void freeContents() {
	}

	public String[] getSourceNames() {
		return super.getSourceNames();
	}
	
	public boolean hasSourceName( String sVarName ) {
		return super.hasSourceName(sVarName);
	}

	/**
	 * Get the double value for the specified column and row index
	 * @param sColumnName Variable name
	 * @param row Row index
	 * @return double value for the specified column and row index
	 */
	public double getDoubleValue(String sColumnName, int row){
		double value = Double.NaN;
		if (row < mRowCount) {
			try { 
				// In this subclass every column is a DoubleBuffer; a String[] column put here
				// through the parent would fail the cast and be traced, giving NaN.
				DoubleBuffer data = (DoubleBuffer)mRowData.get(sColumnName);
				if (data != null) {
					value = data.get(row);
				}
			}
			catch (Exception ex) {
				CETracer.printStackTrace(ex, MyEditor.debug);
			}
		}
		
		return value;
	}
	
	/**
	 * Get the value for the specified column and row index
	 * @param sColumnName Variable name
	 * @param row Row index
	 * @return value for the specified column and row index
	 */
	public String getValue(String sColumnName, int row){
		String value = null;
		if (row < mRowCount) {
			try { 
				DoubleBuffer data = (DoubleBuffer)mRowData.get(sColumnName);
				if (data != null) {
					double dValue = data.get(row);
					value = asString( dValue );
				}
			}
			catch (Exception ex) {
				CETracer.printStackTrace(ex, MyEditor.debug);
			}
		}
		
		return value;
	}
				
	/**
	 * Update/set the double value for a cell (column name and row index).
	 * @param sColumnName Column name
	 * @param iRowNo Row index
	 * @param value Value to set
	 * @param supportUndo Support for undo
	 * @return true if the value was set, false if the row index is out of range
  	 */
	public boolean setDoubleValue(String sColumnName, int iRowNo, double value, boolean supportUndo){
		boolean result = false;
		
		if (iRowNo >= mRowCount)
			return result;
		
		if(supportUndo){
			new DataModifyEdit(mEditorInfo, mId, sColumnName, iRowNo, asString(value), "");
			result = true;
		}
		else {
			DoubleBuffer column = (DoubleBuffer)mRowData.get(sColumnName);
			if (column == null) {
				// A newly created column starts with every cell missing, so only the cell being
				// set holds a real value.
				column = DoubleBuffer.allocate(mRowCount);
				mRowData.put(sColumnName, column);
				for (int i=0; i<mRowCount; i++) // initialize all cells as missing
					column.put(i, SPSS_MISSING);
			}
			
			column.put(iRowNo, value);
			result = true;			
		}
		
		if(result)
			mEditorInfo.setDataDirty(true);
		
		return result;
	}
	
	public boolean setDataValue(String sColumnName, int rowIndex, String value, boolean supportUndo){
		return super.setDataValue( sColumnName, rowIndex, value, supportUndo);
	}

	/**
	 * Get the column values for the specified column
	 * @param sColumnName Column Name
	 * @return array of values for the column
	 */
	public double[] getDoubleColumn(String sColumnName) {
		double[] data = null;
		DoubleBuffer column = (DoubleBuffer)mRowData.get(sColumnName);
		if (column != null){
			// A heap buffer returns its backing array itself, so writes to the result change the
			// stored column; other buffers are copied.
			if (column.hasArray())
				data = column.array();
			else {
				data = new double[column.capacity()];
				column.get(data, 0, column.capacity());
			}
		}
		
		return data;
	}

	/**
	 * Get the column values for the specified column
	 * @param sColumnName Column Name
	 * @return array of values for the column
	 */
	public String[] getColumn(String sColumnName) {
		String[] data = null;
		DoubleBuffer column = (DoubleBuffer)mRowData.get(sColumnName);
		if (column != null){
			data = new String[column.capacity()];
			
			for (int i=0; i<column.capacity(); i++){
				data[i] = asString( column.get(i) );				
			}
		}
		
		return data;
	}

	/**
	 * Sets the buffer column data
	 * @param sColumnName 
	 * @param data
	 * @return true/false of the action
	 */
	public boolean setColumn(String sColumnName, DoubleBuffer data){
		boolean result = false;
		// The buffer's capacity, not its remaining size, must match the row count.
		if (data.capacity() == mRowCount){
			mRowData.put(sColumnName, data);
			result = true;
			mEditorInfo.setDataDirty(true);
		}
		
		return result;
	}

	/**
	 * Sets the string column data
	 * @param sColumnName 
	 * @param sData
	 * @return true/false of the action
	 */
	public boolean setColumn(String sColumnName, String[] sData){
		boolean result = false;
		if (sData.length == mRowCount){
			DoubleBuffer data = DoubleBuffer.allocate(mRowCount);
			for (int i=0; i<mRowCount; i++)
				data.put(i, (sData[i] == null || sData[i].length() == 0) ? SPSS_MISSING : Double.parseDouble( sData[i] ));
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
		return super.removeColumn(sColumnName);
	}
		
	/**
	 * Ensure no Row is empty
	 * @param row Row to test for empty
	 * @return true/false based upon whether row is empty depending upon found data values
	 */
	public boolean rowHasData(Row row) {
		boolean result = false;

		if (row instanceof CE_DataRow){
			int index = ((CE_DataRow)row).mRowIdx;
			String[] sources = getSourceNames();
			for (int i = 0; i< sources.length; i++){
				double value = getDoubleValue(sources[i], index);
				// Missing cells stay at the missing marker rather than NaN, so a row holding only
				// missing values still counts as having data here.
				if (!Double.isNaN(value)){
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
		super.releaseAllData();
	}
	
	/**
	 * Generates a new Iterator over the rows using the Row paradigm.
	 */
	public Iterator iterator(Collection mark) {
		return new CE_DataIterator();
	}

	/**
	 * Collects the source variables that carry a date/time or elapsed time format.
	 */
	public void setupDateVariables(){
		mDateVars.clear();
		
		VisualizationSpecification spec = mEditorInfo.getVisualizationSpecification();
		VisSpecificationList dates, elapsed;
		SourceVariableSpecification sv = null;
		AbstractSpecification parent = null;

		// Variables with either a date/time or an elapsed time format are collected in one list,
		// searched by source name in getString.
		dates = TrinityUtil.getSpecsByName(spec, "dateTimeFormat");
		for (int i=0; i<dates.getLength(); i++){
			parent = (AbstractSpecification)dates.item(i).getParent();
			if (parent instanceof SourceVariableSpecification){
				sv = (SourceVariableSpecification)parent;
				mDateVars.add( sv );				
			}
		}

		elapsed = TrinityUtil.getSpecsByName(spec, "elapsedTimeFormat");
		for (int i=0; i<elapsed.getLength(); i++){
			parent = (AbstractSpecification)elapsed.item(i).getParent();
			if (parent instanceof SourceVariableSpecification){
				sv = (SourceVariableSpecification)parent;
				mDateVars.add( sv );				
			}
		}
	}
	
	/**
	 * Sets a cell value directly, creating the column (filled with missing values) if needed.
	 * Null or empty values leave the cell unchanged.
	 */
	void setDataValueInternal(String sColumnName, String value, int iRowNo) throws ArrayIndexOutOfBoundsException {
		if (mRowCount <= iRowNo)
			throw new ArrayIndexOutOfBoundsException(iRowNo);

		DoubleBuffer column = (DoubleBuffer)mRowData.get(sColumnName);
		if (column == null) {
			column = DoubleBuffer.allocate(mRowCount);
			mRowData.put(sColumnName, column);
			for (int i=0; i<mRowCount; i++) // initialize
				column.put(i, SPSS_MISSING);
		}
		
		// A null or empty value leaves the cell as it was, which is the missing marker for a new
		// column.
		if (value != null && value.length()>0)
			column.put(iRowNo, Double.parseDouble( value ) );		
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
		 * @return double value of the row, NaN for missing values
		 */
		public double getDouble(String sSourceName) throws VisualizationException {
			DoubleBuffer data = (DoubleBuffer)mRowData.get(sSourceName);
			if (data == null) {
				CETracer.println("Invalid variable name: " + sSourceName, MyEditor.debug);
				return Double.NaN;
			}

			double value = data.get(mRowIdx);
			// The missing marker is turned into NaN so that users of the row see one form of
			// missing value.
			if (value== SPSS_MISSING) value = Double.NaN;
			return value;
		}	
		
		/**
		 * Get the string value attribute of the row
		 * @param sSourceName Variable name associated with the data value
		 * @return String value of the row
		 */
		public java.lang.String getString(String sSourceName) throws VisualizationException {
			double dValue = getDouble(sSourceName);
			String sValue = null;
			SourceVariableSpecification var = null;
			// Date formatting is tried only for names found in the date list; all others use the
			// plain numeric form.
			if (mDateVars.size() > 0){
				var = getVariableFromDateList(sSourceName);
				if (var != null)
					sValue = asDateString( dValue, var );
			}
			
			if (var == null)
				sValue = asString( dValue );
			
			return sValue;
		}
		
		private SourceVariableSpecification getVariableFromDateList(String sSourceName){
			SourceVariableSpecification varResult = null;
			
			for (SourceVariableSpecification var : (ArrayList<SourceVariableSpecification>)mDateVars){
				if (sSourceName.equals( var.getSourceName() )){
					varResult = var;
					break;
				}
			}
				
			return varResult;
		}
		
		public java.lang.String getStringNoDateConvert(String sSourceName) throws VisualizationException {
			double dValue = getDouble(sSourceName);
			return asString( dValue );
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
		DataSourceEx.CE_DataRow row = new DataSourceEx.CE_DataRow();
		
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
	 * Formats a double value; missing and NaN values give null
	 * @param dValue Double value
	 * @return The string form of the value, without a fraction for whole numbers
	 */
	private String asString( double dValue ){
		String sValue = null;
				
		// Both the missing marker and NaN give null. A whole number prints without a fraction, 3.0
		// giving "3"; values beyond the long range are clamped by the cast and so print as a
		// double.
		if (SPSS_MISSING != dValue && !Double.isNaN(dValue)){
			long v = (long)dValue;
			if(dValue == (double)v)
				sValue = Long.toString(v);
			else
				sValue = Double.toString(dValue);
		}
		
		return sValue;
	}

	/**
	 * Used by the Row, only
	 * @param dValue Double value
	 * @param var  variable
	 * @return The date/time string, or asString(dValue) if it could not be formatted
	 */
	private String asDateString( double dValue, SourceVariableSpecification var ){
		String sValue = null;		
		
		try {
			Double value = new Double(dValue);
			
			// A pattern starting with "HH:" selects the time format; anything else, including no
			// pattern, uses the date/time format.
			if (var.getInputDateFormatPattern() != null &&  var.getInputDateFormatPattern().startsWith("HH:"))
				mFmt = mTimeFormat;
			else
				mFmt = mDateTimeFormat;
			
			// Date/time values under 86400 are handled by getSpecialDateString instead of the
			// converter.
			if (dValue < 86400 && mFmt == mDateTimeFormat)
				sValue = getSpecialDateString(var, dValue);
			else {
				IOutputConverterSpec spec = new IOutputConverterSpec(mFmt, null, value);
				
				if (isEnglish)
					sValue = mIOCV.asString(spec);
				else
					sValue = removeLocale(mIOCV.asString(spec));
			}
		} catch (Exception e) {
			CETracer.printStackTrace(e, MyEditor.debug);
		}
		finally{
			// The plain numeric form is used whenever formatting gave nothing, including after an
			// exception.
			if (sValue == null)
				sValue = asString( dValue );
		}
		
		return sValue;
	}
	
	
	public void setValuesAtRows(String sVar, int[] iRowIndex, String key){
		for (int i=0; i<iRowIndex.length; i++)
			setDataValue(sVar, iRowIndex[i], key, true);
		mEditorInfo.setDataDirty(true);
	}
	
	public String toStringWithExternalData(UserSourceSpecification[] userSourceSpecArray) throws VisualizationException
	{
		StringBuffer buffer = new StringBuffer();
		String sCloseTag = "</";

		try {	
			buffer.append("<embeddedSource id=\""+ getID() + "\">"); 
			
			// Write filters
			String filterString = getSourceFilterString(userSourceSpecArray);
			// Filters are written only for a user source whose ID equals this source's ID.
			if (filterString.length() > 0)
				buffer.append(filterString);
			
			// Write names
			buffer.append("<names>");
			String[] names = getSourceNames();
			// Names are joined with ';'; with no columns at all, indexing names.length-1 throws
			// and the exception is passed on to the caller instead of the unfinished output.
			for (int i=0; i<names.length-1; i++)
				buffer.append(names[i]).append(";");
			buffer.append(names[names.length-1]).append(sCloseTag).append("names").append(">");
			
			// Write types
			buffer.append("<types>");
			for (int i=0; i<names.length-1; i++)
				buffer.append("string;");
			buffer.append("string</types>");
			
			// Write data
			Row row;
			for (Iterator rows = iterator(null); rows.hasNext(); ) {
				row = (Row) rows.next();
				// Rows for which rowHasData is false are left out of the output.
				if (rowHasData(row)){
					buffer.append("<row>");
					for (int i=0; i<names.length; i++) {
		    			String value = row.getString(names[i]);
		    			if (value != null){
		    				if (i < names.length-1)
		    					buffer.append(value).append(";");
		    				else
		    					buffer.append(value);
		    			}else if (i < names.length-1){
		    				// A null value writes only its separator, leaving the cell empty.
		    				buffer.append(";");
		    			}
					}
					buffer.append(sCloseTag).append("row").append(">");
				}
			}

			buffer.append(sCloseTag).append("embeddedSource").append(">");
		}
		catch (Exception e){
			CETracer.printStackTrace(e, MyEditor.debug);
			throw e;
		}
		
		return buffer.toString();
	}

	private String getSpecialDateString(SourceVariableSpecification var, double dt){
		String str = "0001-01-01";
		
		DateTimeFormatSpecification[] dates = var.findDescendantsOfType(DateTimeFormatSpecification.class);
		if (dates.length > 0){
			if (dates[0].getShowQuarter() == Boolean.TRUE){
				// The value modulo 4 (4 for a multiple of 4), times 3, gives the month; for example
				// 5 gives 3 and the string "0001-03-01".
				int i = 3 * (((int) dt + 3) % 4 + 1);
				str = "0001-" + i + "-01";
				if (i<10) str = "0001-0" + i + "-01";
			}
			else if (dates[0].getShowMonth() == Boolean.TRUE){
				// The cast binds before the modulo; for example 14.0 gives 2 and "0001-02-01".
				int i = ((int) dt + 11) % 12 + 1;
				str = "0001-" + i + "-01";
				if (i<10) str = "0001-0" + i + "-01";
			}
			else if (dates[0].getShowDay() == Boolean.TRUE){
				int i = ((int) dt + 30) % 31 + 1;
				str = "0001-01-" + i;
				if (i<10) str = "0001-01-0" + i;
			}
			else if (dates[0].getShowDayOfWeek() == Boolean.TRUE){
				int i = ((int) dt + 6) % 7 + 1;
				// The weekday, 1 to 7, is written as a single digit after "0001-01-0".
				str = "0001-01-0" + i;
			}
		}
		
		return str;
	}
	
	private String removeLocale(String value){
		String sValue = null;
		
		if (value != null){
			sValue = value.replace(fSymbol.getDecimalSeparator(),'.').replace(fSymbol.getMinusSign(),'-').trim();
		}
		
		return sValue;
	}
	
    /**
     * Builds the filter elements of the user source whose ID matches this source's ID.
     */
	protected String getSourceFilterString(UserSourceSpecification[] userSourceSpecArray) {
			String filterString = "";
		FilterSpecification[] filterSpecArray;
	
		for (int i=0; i<userSourceSpecArray.length; i++) {
		
			if (getID() != null && getID().equals(userSourceSpecArray[i].getId())) {
			
				filterSpecArray = userSourceSpecArray[i].getFilters();
	
				for (int j=0; j<filterSpecArray.length; j++) {
					filterString += writeFilter(filterSpecArray[j]);
				}
	
				break;
			}
		}
		
		return filterString;
	}

	/**
	 * Writes a filter specification as a filter element.
	 */
	protected String writeFilter(FilterSpecification filterSpec) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<filter");
		
		buffer.append(" id=\""+filterSpec.getId()+"\"");
		if (filterSpec.getDomain() != null)
			buffer.append(" domain=\""+filterSpec.getDomain().getId()+"\"");
		if (filterSpec.getExclude() != null)
			buffer.append(" exclude=\""+filterSpec.getExclude().toString()+"\"");
		if (filterSpec.getSourceName() != null)
			buffer.append(" sourceName=\""+filterSpec.getSourceName()+"\"");
		
		buffer.append(" />");
		
		return buffer.toString();
	}
}
