/*
 * Presents an SPSS .sav file as a Source whose rows are the file's cases, read through one
 * SavReader. The constructor checks and resolves the path, opens the reader, caches the case count
 * and builds per-variable arrays of names, types, labels and date formats. The iterator produces
 * ArrayRow objects that hold only a case index and fetch values by column name from the shared
 * reader. Because of this, freeContents, which closes the reader, must come after all row reads. A
 * static writeSavFile does the reverse, writing string rows into a new .sav file.
 */
package com.qualara.vis.model.data.source;

import com.qualara.tools.dio.DIOException;
import com.qualara.tools.dio.IValue;
import com.qualara.tools.dio.SavReader;
import com.qualara.tools.dio.SavVariable;
import com.qualara.tools.dio.SavWriter;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Variables that carry value labels are given a derived column named after the variable plus
 * "_label", which rows resolve to the label text of the case value.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft SPSS Products: Visualization Platform\r\n\r\n(C) Copyright Examplesoft Ltd. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Ltd.\r\n\r\n")
public class SavFileSourceWithSimpleDriver implements Source {

	/** id of the source specification */
	private final String id;	

	/**
	 * Shared by the constructor, size, getName and every ArrayRow; opened once here and closed
	 * only by freeContents.
	 */
	SavReader readerSPSSFile; 

	/** information from the sav file regarding the variables */
	private VariableType[] varType;
	/**
	 * Each entry comes from DatabaseAccess.getDateFormat for the SQL type chosen for that
	 * variable.
	 */
	private String[] colDateFormat;
	private String[] varName;
	private FormatSpecification[] outputFormats;
	private String[] varLabel;
	/**
	 * Holds the derived label column name, for example "gender_label" for a labelled variable
	 * "gender", or null when the variable has no value labels.
	 */
	private String[] columnLabel;
	private long length; // number of cases in the sav file

	// never filled, so getMultipleResponseComponents() returns null
	private String[][] multipleResponseComponents;

	// convert measurement level (1 = nominal/flag, 2 = ordinal, 3 = scale) to a VARIABLETYPE
	private final static Map<Integer, VariableType> measLevel2VariableTypeMap = new HashMap<Integer, VariableType>();
	static {
		measLevel2VariableTypeMap.put(1, VariableType.SET);
		measLevel2VariableTypeMap.put(2, VariableType.ORDERED_SET);
		measLevel2VariableTypeMap.put(3, VariableType.NUMBER);
	}

	/**
	 * ArrayRow.getString tests column names against the literal "_label", which must stay equal to
	 * this suffix.
	 */
	private static final String COLUMNLABLE_SUFFIX = "_" + "label";

	protected SavFileSourceWithSimpleDriver(SavFileSourceSpecification specification) throws VisualizationException {

		// A null specification fails before the id is set, so the exception carries an empty id.
		if (specification == null) {
			Log.warning("file is null");
			throw new VisualizationSpssSavFileException("", new Throwable());
		}
		
		// memorize id for getID() member function
		this.id = specification.getId();

		// The id is assigned first so that makePath can put it into its missing-file exception.
		String filePath = makePath(specification);

		try { 
            readerSPSSFile = new SavReader(filePath);

            // Read in the number of cases
            this.length = readerSPSSFile.getNumberOfCases();

    		// setting all the variable info
    		buildVariableInfo();
    	}
        catch (DIOException e)
        {
           // Print message
		   String sErrorStart = "*ERROR: ";
		   String sErrorReason = null;
           // Figure out the specific message to display from the reader's error code
           switch (e.getErrorCode())
           {
              // Maps the reader's error codes to a console message; any code not listed falls back
              // to the generic opening error, and the original exception is still wrapped and
              // rethrown.
              case 1:
                 sErrorReason = "Cannot open file";
                 break;
              case 5:
                 sErrorReason = "Not a valid file handle";
                 break;
              case 6:
              case 33:
              case 46:
                 sErrorReason = "File is not an SPSS file";
                 break;
              case 3:
                 sErrorReason = "Error reading file"; 
                 break;
              default:
                 sErrorReason = "Error opening file";
                 break;
           }
           String sMessage = sErrorStart + sErrorReason + ": " + filePath;
           System.out.println(sMessage);
           throw new VisualizationSpssSavFileException(this.getID(), e);
        }
	}

	private String makePath(SavFileSourceSpecification specification)
			throws VisualizationSpssSavFileException {
		// Existence is checked before the path is made absolute, so a relative path is resolved
		// against the working directory only once it is known to exist.
		if (!new File(specification.getFilePath()).exists()) {
			Log.warning("Could not found file:" + specification.getFilePath());
			throw new VisualizationSpssSavFileException(this.getID(),
					new FileNotFoundException(specification.getFilePath()));
		}
		String filePath = specification.getFilePath();
		filePath = new File(filePath).getAbsolutePath();
		return filePath;
	}

	public String getName() {
		// Returns the file's id string, or null after printing the stack trace if the reader
		// fails.
		try {
			return this.readerSPSSFile.getIdString();
		} catch (DIOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String[] getDateInputFormats() {
		return this.colDateFormat;
	}

	public VariableType[] getType() {
		return this.varType;
	}

	public String[] getVariables() {
		return this.varName;
	}

	public String[] getVariableLabels() {
		return varLabel;
	}

	/* (non-Javadoc)
	 * @see com.qualara.vis.Source#freeContents()
	 */
	public void freeContents() {
		// A failure to close is only logged, so callers never see an exception from releasing the
		// source.
		try {
			this.readerSPSSFile.close();
		} catch (DIOException e) {
			Log.warning("Could not close cconnection: " + e.getMessage());
		}
	}

	public String getID() {
		return this.id;
	}

	public String[] getColumnLabels() {
		return columnLabel;
	}

	public String[][] getMultipleResponseComponents() {
		// Returns the array only if at least one entry is non-null; an array whose entries are all
		// null is reported as null.
		if (this.multipleResponseComponents == null)
			return null;
		for (String[] components : multipleResponseComponents)
			if (components != null)
				return multipleResponseComponents;
		return null;

	}

	public FormatSpecification[] getOutputFormats() {
		// varName is null only before buildVariableInfo has run, so no format array exists yet.
		if (varName == null)
			return null;
		// Each stored format is cloned so callers cannot change the source's own formats; slots
		// without a format stay null.
		FormatSpecification[] outputFormat = new FormatSpecification[outputFormats.length];
		for (int i = 0; i < colDateFormat.length; i++) {
			if (outputFormats[i] != null) {
				outputFormat[i] = (FormatSpecification) outputFormats[i]
						.clone();
			}
		}
		return outputFormat;
	}

	public Iterator<? extends Row> iterator(Collection columnIds)
			throws VisualizationException {
		// Rows read any requested column by name on demand, so the iterator needs no column
		// preparation.
		return new ArraysIterator();
	}
	
	public int size() throws VisualizationException {
		int size = 0; 
		try {
			// Asks the reader again rather than using the cached length, and narrows the long
			// count to int.
			size = (int) this.readerSPSSFile.getNumberOfCases();
		} catch (DIOException e) {
			throw new VisualizationSpssSavFileException(this.getID(), e);
		}
		return size;
	}

	/**
	 * Create a sav-file from the given rows of string data.
	 * 
	 * @param fileName
	 *            String
	 * @param variableNames
	 *            String[]
	 * @param datas
	 *            String[][]
	 * @throws IOException
	 */
	public static void writeSavFile(String fileName, String[] variableNames,
			String[][] datas) throws IOException {
		// Each row of datas needs at least variableNames.length entries; values are set by column
		// name and committed as one case per row.
		try {
			SavWriter writer = new SavWriter(buildSavVariables(variableNames,
					datas), fileName);
			for (int i = 0; i < datas.length; i++) {
				String[] rowData = datas[i];
				for (int j = 0; j < variableNames.length; j++) {
					String colName = variableNames[j];
					String val = rowData[j];
					writer.setCaseValue(colName, val, null);
				}
				writer.commitCase();
			}
			writer.close();
		} catch (DIOException e) {
			// Reader and writer failures reach the caller as IOException with the original as
			// cause.
			throw new IOException(e);
		}
	}

	private static List<SavVariable> buildSavVariables(String[] variableNames,
			String[][] datas) {
		int[] types = new int[variableNames.length];
		for (int i = 0; i < variableNames.length; i++) {
			if (variableNames[i] == null) {
				// The generated name, such as "VAR_1" for index 0, is written back into the
				// caller's array, which writeSavFile then uses to address the case values.
				variableNames[i] = "VAR_" + (i + 1);
			}
			// Each width starts at the name length and is then raised to the longest value in the
			// column. For example, name "city" with values "Paris" and "Rome" gives 5.
			types[i] = variableNames[i].length();

		}
		// String Length
		for (int i = 0; i < datas.length; i++) {
			String[] rowData = datas[i];
			for (int j = 0; j < variableNames.length; j++) {
				int rowLength = rowData[j] == null ? 0 : rowData[j].length();
				types[j] = Math.max(types[j], rowLength);

			}
		}
		
		List variables = new ArrayList();
		for (int i = 0; i < variableNames.length; i++) {
			SavVariable variable = new SavVariable();
			variable.setName(variableNames[i]);
			// Every written variable is nominal and typed by its width, so all columns are stored
			// as strings.
			variable.setMeasurementLevel(SavVariable.MeasurementLevel.NOMINAL);
			variable.setType(types[i]);
			variables.add(variable);
		}

		return variables;
	}

	private void buildVariableInfo() throws DIOException,
			VisualizationException {
		// The list order matches the reader's variable order, and the arrays below are indexed the
		// same way.
		List info = getVariableInfo();

		int columnCount = info.size();

		this.varName = new String[columnCount];
		this.varType = new VariableType[columnCount];
		this.varLabel = new String[columnCount];
		this.columnLabel = new String[columnCount];
		this.colDateFormat = new String[columnCount];
		this.multipleResponseComponents = new String[columnCount][];
		this.outputFormats = new FormatSpecification[columnCount];

		for (int i = 0; i < columnCount; i++) {
			VariableInfo variableInfo = (VariableInfo) info.get(i);

			this.varName[i] = variableInfo.getName();
			this.varType[i] = variableInfo.getType();
			this.columnLabel[i] = variableInfo.getLabelColumn(); // name of the value label column, if any
			this.varLabel[i] = variableInfo.getLabel(); // variable label defined by user
			this.colDateFormat[i] = variableInfo.getDateInputFormat();
		}

		// Runs after the arrays are filled, so the appended label entries extend only the info
		// list, not the arrays sized from columnCount.
		addColumnVariable(info);
	}

	/**
	 * Add the label column variables to the VariableInfo list for variables
	 * that have value labels.
	 * 
	 * @param info
	 */
	private void addColumnVariable(List<VariableInfo> info) {
		int size = info.size();
		// The size is taken before the loop, so entries appended during it are not visited again.
		for (int i = 0; i < size; i++) {
			VariableInfo var = info.get(i);
			VariableInfo varInfo = var.getLabelColumnVariableInfo();
					
			if (varInfo != null) {
				info.add(varInfo);
			}
		}
	}

	private List<VariableInfo> getVariableInfo() throws DIOException,
			VisualizationDatabaseException {
		SavVariable[] spssVariables = this.readerSPSSFile.getVariables();
		
		List variableInfo = new ArrayList();
		for (int i = 0, size = spssVariables.length; i < size; i++) {
			// the file's type is 0 for a number, else a string width; VariableInfo takes a java.sql.Types code
			int sqlType = spssVariables[i].getType() == 0 ? Types.DOUBLE : Types.VARCHAR;
			VariableInfo spssVarInfo = new VariableInfo(spssVariables[i]
					.getName(), sqlType, DatabaseAccess.getDateFormat(sqlType));
			spssVarInfo.label = spssVariables[i].getLabel(); 
			spssVarInfo.measurementLevel = getMeasurementLevel(spssVariables[i]
					.getMeasurementLevel());
			// Must run after measurementLevel is set, since the type is derived from it together
			// with sqlType.
			spssVarInfo.calculateType();
			
			// add label column
			if (spssVariables[i].getValueLabelMap() != null
					&& spssVariables[i].getValueLabelMap().size() > 0) {
				spssVarInfo.labelColumn = spssVariables[i].getName() + COLUMNLABLE_SUFFIX;
			}

			variableInfo.add(spssVarInfo);
		}

		return variableInfo;
	}

	private Integer getMeasurementLevel(SavVariable.MeasurementLevel spssMeasLevel) {
		Integer measurementLevel;
		
		// FLAG and NOMINAL both become 1, so both map to SET through measLevel2VariableTypeMap.
		if ((spssMeasLevel == SavVariable.MeasurementLevel.FLAG)
				|| (spssMeasLevel == SavVariable.MeasurementLevel.NOMINAL))
			measurementLevel = 1;
		else if (spssMeasLevel == SavVariable.MeasurementLevel.ORDINAL)
			measurementLevel = 2;
		else
			// SCALE or unknown
			measurementLevel = 3;
		
		return measurementLevel;
	}

	/**
	 * Iterator over the case indices of the sav file.
	 * 
	 */
	private class ArraysIterator implements Iterator<Row> {
		/** Index of the row returned by next(). */
		private int rowIndex = 0;

		public final boolean hasNext() {
			// Compares against the case count cached at construction.
			return rowIndex < length;
		}

		public final Row next() {
			return new ArrayRow(rowIndex++);
		}

		public final void remove() {
			throw new UnsupportedOperationException();
		};
	};

	/**
	 * Row reading the values of one case from the sav file.
	 * 
	 */
	private class ArrayRow implements Row {
		private int row;
		ArrayRow(int row) {
			this.row = row;
		}
		
		public double getDouble(String column) throws VisualizationException {
			double value;
			try {
				// Reads the numeric value of this row's case for the named column from the shared
				// reader.
				value = readerSPSSFile.getCaseValueNumeric(row, column);
			} catch (DIOException e)
			{
				throw new VisualizationSpssSavFileException("", new Throwable());
			}
			return value;
		}

		public String getString(String column) throws VisualizationException {
			String value = null;
			try {
				SavVariable[] spssVariables = readerSPSSFile.getVariables();
				if(column.endsWith("_label")){
					// The part before "_label" is the real variable. For example, "gender_label"
					// reads the case value of "gender" and looks up its label.
					String realColumn = column.substring(0,column.indexOf("_label"));
					int index = getIndex(realColumn, spssVariables);
					Object o = null;
					// A reader type of 0 marks a numeric variable; any other value is a string
					// width.
					if(readerSPSSFile.getVarTypes()[index] == 0) {
						o = readerSPSSFile.getCaseValueNumeric(row, realColumn);
					}else{
						o = readerSPSSFile.getCaseValueString(row, realColumn);
					}
					value = getLabel(spssVariables[index].getValueLabelMap(), o);
				}else{
					int index = getIndex(column, spssVariables);
					if(readerSPSSFile.getVarTypes()[index] == 0) {
						double realValue = readerSPSSFile.getCaseValueNumeric(row, column);
						// Numeric values come back in Double.toString form, so 3 becomes "3.0".
						value = Double.toString(realValue);
					}else{
						value = readerSPSSFile.getCaseValueString(row, column);
					}
				}
			} catch (DIOException e) {
				throw new VisualizationSpssSavFileException("", new Throwable());
			}
			return value;
		}
		
		private String getLabel(Map<IValue, String> map , Object value){
			Set<IValue> caseValus = map.keySet();
			Iterator<IValue> it = caseValus.iterator();
			while(it.hasNext()){
				IValue iv = it.next();
				// Labels are matched by comparing string forms, so a numeric case value 1.0
				// matches only a key whose value prints as "1.0".
				if(iv.getValue().toString().equals(value.toString())){
					return map.get(iv);
				}
			}
			// When no label matches, the raw case value is returned as text.
			return value.toString();
		}
		
		private int getIndex(String name, SavVariable[] spssVariables){
			// Returns the position of the first variable with that exact name, or -1 if none
			// matches.
			for(int i = 0; i < spssVariables.length; i++){
				if(spssVariables[i].getName().equals(name)){
					return i;
				}
			}
			return -1;
		}
		
	}

	/**
	 * container class for information about a variable
	 * 
	 */
	private class VariableInfo {

		private String name;
		private String label;
		private String labelColumn;
		private VariableType type;
		private Integer measurementLevel;
		private Integer sqlType;
		private String dateInputFormat;

		VariableInfo(String variableName, int type, String colDateFormat) {
			this.name = variableName;
			this.sqlType = type;
			this.dateInputFormat = colDateFormat;
		}

		public String getName() {
			return this.name;
		}
		
		public String getLabel() {
			return this.label;
		}

		public VariableType getType() {
			return this.type;
		}

		public String getDateInputFormat() {
			return this.dateInputFormat;
		}

		public String getLabelColumn() {
			return this.labelColumn;
		}

		public VariableInfo getLabelColumnVariableInfo() {
			if (labelColumn == null) {
				return null;
			}
			// The derived label column has SQL type 0 and no date format, and its type is fixed to
			// SET rather than computed.
			VariableInfo var = new VariableInfo(this.labelColumn, 0, null);
			var.type = VariableType.SET;
			return var;
		}

		/**
		 * calculate the TYPE from type and measurementLevel
		 */
		public void calculateType() {
			VariableType variableType;

			// look up in Meas.level. typemap first
			if (measLevel2VariableTypeMap.get(measurementLevel) == null) {
				// Handling for UNKNOWN meas level

				// try to get type directly from SQL type
				this.type = DatabaseAccess.convertType(sqlType);
			} else
			{
				switch (sqlType) { // Data types from java.sql.Types
				// For text columns, levels 1, 2 and 3 give SET, ORDERED_SET and NUMBER.
				case Types.CHAR: // text types
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					variableType = measLevel2VariableTypeMap
							.get(measurementLevel);
					this.type = variableType;
					break;

				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP: {
					// date/time types keep their measurement level
					switch (measurementLevel.intValue()) {
					case 1:
						variableType = VariableType.DATE_SET;
						break;

					case 2:
						variableType = VariableType.DATE_ORDERED;
						break;

					default:
						variableType = VariableType.DATE_NUMERIC;
					}

					this.type = variableType;
					break;
				}

				default: {
					// other types follow the measurement level
					variableType = measLevel2VariableTypeMap
							.get(measurementLevel);
					this.type = variableType;
				}
				}
			}
		}

	}

}
