/*
 * Exposes an SPSS .sav file as a Source by reading it through a JDBC driver as tables named Cases,
 * Variables, CasesView, MrSets and MrSetsTable. The constructor opens the connection and calls
 * buildVariableInfo once; that call fills the parallel arrays of names, labels, types, column
 * labels and date formats that the getters return. Those arrays are laid out in three blocks:
 * Cases columns, then one "_label" column from CasesView for each variable with a value-label
 * table, then one entry per multiple response set. iterator walks Cases and CasesView side by side
 * and hands out rows that route each variable name to the right underlying row.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SpssSavFileSource implements Source{
	private final String id;
	private final DatabaseAccess dbAccess;
	/**
	 * This array and varName, varLabel, columnLabel and colDateFormat share one index per variable
	 * once buildVariableInfo has run.
	 */
	private VariableType[] varType;
	private String[] colDateFormat;
	private String[] varName;
	/**
	 * Count of Cases columns, which form the first block of varName; iterator uses it to split
	 * varName into its three blocks.
	 */
	private int varNumber;
	/**
	 * Count of multiple response sets, which form the last block of varName.
	 */
	private int mrVarNumber;
	private String[] varLabel;
	private String[] columnLabel;
	/**
	 * Stays null when no variable has a value-label table; iterator then reads only Cases unless
	 * multiple response sets exist.
	 */
	private String casesviewQuerySQL = null;
	/**
	 * One slot per entry of varName: null for ordinary variables and label columns, the member
	 * variable names for each multiple response set.
	 */
	private String[][] multipleResponseComponents;

	/**
	 * Collects one multiple response set from MrSets together with the member variables that
	 * MrSetsTable lists under its table id.
	 */
	private class MrSets{
		String name;
		String label;
		int tabelId;
		List<String> variablesList = new ArrayList<String>();

		private MrSets(String name, String label, int tabelId)
		{
			this.name = name;
			this.label = label;
			this.tabelId = tabelId;
		}

		public String getName() {
			return name;
		}
		
		public String getLabel() {
			return label;
		}

		public int getTabelId()
		{
			return tabelId;
		}

		public void addVariable(String varName)
		{
			variablesList.add(varName);
		}
		
		/**
		 * Returns null rather than an empty array, so buildMultipleResponse can skip sets that
		 * have no members.
		 */
		public String[] getVariablesList()
		{
			if(variablesList.size() == 0)
				return null;
			return variablesList.toArray(new String[variablesList.size()]);
		}
	}
	
	private static final String JDBC_SQL_OADRIVER = "jdbc.sql.oadriver";
	private static final String CASESQUERY = "SELECT * from Cases";
	private static final String VARIABLESQUERY ="SELECT VarName,Label,MeasLevel,ValueLabelTableName from Variables";
	private static final String CASESCOUNTQUERY = "SELECT COUNT(*) from Cases";
	private static final String URL_LEADING = "jdbc:spsssav:SAVDB;CONNECT_STRING=";
	private static final String URL_TAILING = ";UserMissingIsNull=1";
	private static final Map<String, VariableType> measLevel2VariableTypeMap = new HashMap<String, VariableType>();
	private static final String CASESVIEWQUERYSQL_LEADING = "SELECT ";
	private static final String CASESVIEWQUERYSQL_TAILING = " from CasesView"; 

	/**
	 * variable information
	 */
	private static final String VARIABLE_VALUETABLE_COLUMN = "ValueLabelTableName";
	private static final String VARIABLE_MEASLEVEL_COLUMN = "MeasLevel";
	private static final String VARIABLE_LABEL_COLUMN = "Label";
	private static final String VARIABLE_NAME_COLUMN = "VarName";

	private static final String COLUMNLABLE_SUFFIX = "_label";

	private static final String MRSETSQUERY = "SELECT * from MrSets";
	private static final String MRSETSTABLEQUERY = "SELECT * from MrSetsTable";
	private static final String MRSETS_NAME_COLUMN = "Name";
	private static final String MRSETS_LABEL_COLUMN = "Label";
	private static final String MRSETS_TABLEID_COLUMN = "TableId";
	private static final String MRSETSTABLE_TABLEID_COLUMN = "TableId";
	private static final String MRSETSTABLE_VARNAME_COLUMN = "VarName";

	static{
		// Keys are the MeasLevel strings read from the Variables table; any other value, including
		// null, makes buildVariableType fall back to the JDBC column type.
		measLevel2VariableTypeMap.put("1", VariableType.SET);//Nominal
		measLevel2VariableTypeMap.put("2", VariableType.ORDERED_SET);//Ordinal
		measLevel2VariableTypeMap.put("3", VariableType.NUMBER);//Scale

		// The native libraries load once when the class initializes, ahead of any attempt to load
		// the JDBC driver in the constructor.
		System.loadLibrary("icudt32");
		System.loadLibrary("icuuc32");
		System.loadLibrary("icuin32");
		System.loadLibrary("libmmd");
		System.loadLibrary("libifcoremd");
		System.loadLibrary("sfthread");
		System.loadLibrary("savdiocv");
		System.loadLibrary("oajdbc");
	}

	protected SpssSavFileSource(SavFileSourceSpecification spec) throws VisualizationException {
		// A null spec has no id to report, so the exception is raised with an empty id.
		if(spec == null){
			Log.warning("file is null");
			throw new VisualizationSpssSavFileException("", new Throwable());
		}
		id = spec.getId();
		File file = new File(spec.getFilePath());
		if(!file.exists()){
			Log.warning("Could not found file:" +spec.getFilePath());
			throw new VisualizationSpssSavFileException(getID(), new FileNotFoundException(spec.getFilePath()));
		}
		String driverName = JDBC_SQL_OADRIVER;
		// The file path is placed between the fixed prefix and suffix, with UserMissingIsNull=1
		// appended to the connection string; no user name or password is passed.
		String connectionString = URL_LEADING + spec.getFilePath() + URL_TAILING;
		try {
			dbAccess = new DatabaseAccess(driverName, connectionString, null, null);
			// Must run after dbAccess is assigned, because it queries the open connection; any
			// SQLException it raises is rewrapped below with this source's id.
			buildVariableInfo();
		}catch(SQLException e){
			throw new VisualizationSpssSavFileException(getID(), e);
		}catch (ClassNotFoundException e) {
			Log.warning("Could not load driver: " +e.getMessage());
			throw new VisualizationSpssSavFileException(getID(), e);
		}
	}

	@Override
	public String getName() {
		return dbAccess.getConnectionString();
	}

	//Interface to get spss dateformat for database access
	@Override
	public String[] getDateInputFormats() {
		return colDateFormat;
	}

	//Interface to get measure level of each variable
	@Override
	public VariableType[] getType() {
		return varType;
	}

	//Interface to get variable name array
	//Since we have merged casesview table to database table,variable name array also needs to be merged. 
	@Override
	public String[] getVariables() {
		return varName;
	}

	//Interface to get variable label array
	//Since we have merged casesview table to database table,variable label array also needs to be merged. 
	@Override
	public String[] getVariableLabels() {
		return varLabel;
	}

	@Override
	public void freeContents() {
		try {
			dbAccess.disconnect();
		} catch (SQLException e) {
			Log.warning("Could not close cconnection: " + e.getMessage());
		}
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Iterator<? extends Row> iterator(Collection dependentVariables) throws VisualizationException{
		Iterator<? extends Row> casesIter;
		Iterator<? extends Row> casesviewIter;
		try {
			// Without label columns or multiple response sets, varName holds only Cases columns,
			// so the plain Cases iterator is enough.
			if(casesviewQuerySQL==null&&mrVarNumber==0)
				return dbAccess.getResultSetIterator(CASESQUERY);
			else{
				casesIter = dbAccess.getResultSetIterator(CASESQUERY);
				// When only multiple response sets exist, Cases is queried a second time as a
				// placeholder and casesviewVarName is empty, so nothing is read from that copy.
				casesviewIter = dbAccess.getResultSetIterator(casesviewQuerySQL == null ? CASESQUERY : casesviewQuerySQL);
				String[] casesVarName = new String[varNumber];
				// Example: 10 names with varNumber 6 and mrVarNumber 1 give 6 Cases names, 3
				// CasesView names and 1 multiple response name taken from the end.
				String[] casesviewVarName = new String[varName.length - varNumber - mrVarNumber];
				String[] mrVarName = new String[mrVarNumber];
				System.arraycopy(varName, 0, casesVarName, 0, varNumber);
				System.arraycopy(varName, varNumber, casesviewVarName, 0, casesviewVarName.length);
				System.arraycopy(varName, varName.length - mrVarNumber, mrVarName, 0, mrVarNumber);
				return new SpssSavFileIterator(casesVarName, (Iterator<Row>) casesIter, casesviewVarName, (Iterator<Row>) casesviewIter, mrVarName);
			}
		} catch (SQLException e) {
			throw new VisualizationSpssSavFileException(getID(), e);
		}
	}

	@Override
	public int size() throws VisualizationException{
		try {
			// The COUNT(*) query returns one row, so the first column of that row is the number of
			// cases.
			ResultSet resultSet = dbAccess.getResultSet(CASESCOUNTQUERY);
			resultSet.next();
			return resultSet.getInt(1);
		} catch (SQLException e) {
			throw new VisualizationSpssSavFileException(getID(), e);
		}
	}


	//Build up all the variable information
	//Since this file can contain two tables named casesview and cases
	//We will merge them into one table
	private void buildVariableInfo() throws SQLException, VisualizationException {
		List<String> varNameList = new ArrayList<String>();
		List<String> varLabelList = new ArrayList<String>();
		List<VariableType> varTypeList = new ArrayList<VariableType>();
		List<String> colLabelList = new ArrayList<String>();
		List<String> colDateFormatList = new ArrayList<String>();
		List<String> measLevelList = new ArrayList<String>();
		List<Integer> varTypeIntList = new ArrayList<Integer>();
		boolean flag = false;

		//Build names and types for cases
		buildNamesandTypes(varNameList, varTypeIntList, colDateFormatList);

		// Recorded before label columns and multiple response sets are appended, so it counts only
		// Cases columns.
		varNumber = varNameList.size();

		Iterator<? extends Row> variablesIter = dbAccess.getResultSetIterator(VARIABLESQUERY);
		// Variables rows are assumed to follow the Cases column order, because their labels and
		// MeasLevels are matched to those columns by position.
		while (variablesIter.hasNext()) {
			Row varRow = (Row) variablesIter.next();
			String tempVarName = varRow.getString(VARIABLE_NAME_COLUMN);
			varLabelList.add(varRow.getString(VARIABLE_LABEL_COLUMN));
			measLevelList.add(varRow.getString(VARIABLE_MEASLEVEL_COLUMN));
			// A variable with a value-label table gets a column label named after it plus
			// "_label"; other variables get null there.
			if(varRow.getString(VARIABLE_VALUETABLE_COLUMN) != null)
			{
				colLabelList.add(tempVarName + COLUMNLABLE_SUFFIX);
				if(flag == false )
					flag = true;
			}
			else
				colLabelList.add(null);
		}

		//build variable type according to MeasLevel and the column type returned from Cases
		buildVariableType(varTypeList, varTypeIntList, measLevelList);

		// Reset so that a rebuild without labelled variables leaves no stale query.
		casesviewQuerySQL = null;
		if(flag) {
			StringBuilder querySql =  new StringBuilder(CASESVIEWQUERYSQL_LEADING);
			boolean isFirst = true;
			// The list grows as nulls are appended inside the loop, so the loop also visits those
			// new entries, which are null and skipped.
			for(int i=0; i<colLabelList.size(); i++)
			{
				String tempStr;
				tempStr = (String)colLabelList.get(i);

				if (tempStr != null) {
					if (isFirst)
						isFirst = false;
					else
						querySql.append(", ");
					querySql.append("\"");
					// Dropping the last 6 characters removes the "_label" suffix, so for
					// "age_label" the clause becomes "age" as age_label.
					querySql.append(tempStr.substring(0, tempStr.length() - 6));
					querySql.append("\"");
					querySql.append(" as ");
					querySql.append(tempStr);

					// Each label column becomes an extra SET variable with no label, column label
					// or date format, placed after all Cases columns.
					varNameList.add(tempStr);
					varLabelList.add(null);
					varTypeList.add(VariableType.SET);
					colLabelList.add(null);					
					colDateFormatList.add(null);
				}
			}
			querySql.append(CASESVIEWQUERYSQL_TAILING);
			casesviewQuerySQL = querySql.toString();
		}

		buildMultipleResponse(
				varTypeList,
				varNameList,
				varLabelList,
				colLabelList,					
				colDateFormatList);

		// Copying to arrays happens only after every block has been appended, so all five arrays
		// share one length.
		varType = varTypeList
				.toArray(new VariableType[varTypeList.size()]);
		varName = varNameList
				.toArray(new String[varNameList.size()]);
		varLabel = varLabelList
				.toArray(new String[varLabelList.size()]);
		columnLabel = colLabelList
				.toArray(new String[colLabelList.size()]);
		colDateFormat = colDateFormatList
				.toArray(new String[colDateFormatList.size()]);
	}

	private void buildVariableType(List<VariableType> varTypeList,
			List<Integer> varTypeIntList, List<String> measLevelList) {

		// varTypeIntList comes from the Cases metadata and measLevelList from the Variables table;
		// both must hold varNumber entries to be matched by index.
		Integer[] tempTypeInt = varTypeIntList
				.toArray(new Integer[varTypeIntList.size()]);
		String[] tempMeaLevel = measLevelList
				.toArray(new String[measLevelList.size()]);

		//the column type list or the Variable Table size does not match the variable count
		if(tempTypeInt.length != varNumber ||tempMeaLevel.length != varNumber) {
			for(int i = 0; i<varNumber;i++)
				varTypeList.add(VariableType.SET);
			return;
		}

		for(int i = 0;i<varNumber;i++){
			//the MeasLevel may be null (DateMeas)
			//so we need to consider this case

			if(measLevel2VariableTypeMap.get(tempMeaLevel[i]) == null)
				varTypeList.add(DatabaseAccess.convertType(tempTypeInt[i]));
			else
				switch(tempTypeInt[i]){
				//the types longvarchar, char and varchar are converted by DatabaseAccess.convertType()
				case Types.LONGVARCHAR:
				// Text columns keep the type converted from their JDBC type whatever their
				// MeasLevel.
				case Types.CHAR:
				case Types.VARCHAR:
					varTypeList.add(DatabaseAccess.convertType(tempTypeInt[i]));
					break;
				case Types.DATE:
				case Types.TIME:
				case Types.TIMESTAMP:
					// Date and time columns become DATE_NUMERIC even when their MeasLevel is
					// known.
					varTypeList.add(VariableType.DATE_NUMERIC);
					break;
				default:
					// For the remaining column types the MeasLevel decides, so "2" gives
					// ORDERED_SET and "3" gives NUMBER.
					varTypeList.add(measLevel2VariableTypeMap
							.get(tempMeaLevel[i]));
					break;
				}
		}
	}

	//get names and types array for cases from database, skipping the first column
	private void buildNamesandTypes(List<String> varNameList, List<Integer> varTypeIntList, List<String> colDateFormatList) throws VisualizationDatabaseException, SQLException {
		ResultSet rs = dbAccess.getResultSet(CASESQUERY);
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnNum = rsmd.getColumnCount();
		// JDBC columns are numbered from 1 and index column + 1 is read, so the first column is
		// skipped: a Cases table of 5 columns yields 4 variables.
		for (int column = 1; column < columnNum; ++column) {
			int tempInt = rsmd.getColumnType(column + 1);
			varNameList.add(rsmd.getColumnName(column + 1));
			varTypeIntList.add(tempInt);
			// The date format for each column is derived from its JDBC type code, one entry per
			// variable.
			colDateFormatList.add(DatabaseAccess.getDateFormat(tempInt));
		}
	}

	@SuppressWarnings("unchecked")
	private void buildMultipleResponse(List<VariableType> varTypeList, List<String> varNameList,
			List<String> varLabelList,
			List<String> colLabelList, 
			List<String> colDateFormatList) throws VisualizationException {

		mrVarNumber = 0;

		// Reset together with mrVarNumber, so an early return leaves no multiple response sets.
		multipleResponseComponents = (String[][])null;

		Iterator<? extends Row> iter;
		Map<Integer, MrSets> mrSetsMap = new HashMap<Integer, MrSets>();
		try{
			// A failed MrSets query is treated as a file without multiple response sets, leaving
			// every list unchanged.
			iter = dbAccess.getResultSetIterator(MRSETSQUERY);
		}catch(Exception e){
			return;
		}

		while(iter.hasNext()){
			Row row = iter.next();
			String tempName = row.getString(MRSETS_NAME_COLUMN);
			String tempLabel = row.getString(MRSETS_LABEL_COLUMN);
			// TableId arrives as text and is parsed to the integer key that links MrSets rows to
			// MrSetsTable rows.
			int tempTableId = Integer.parseInt(row.getString(MRSETS_TABLEID_COLUMN));
			mrSetsMap.put(tempTableId, new MrSets(tempName, tempLabel, tempTableId));
		}

		if(mrSetsMap.size() == 0)
			return;

		try{
			iter = dbAccess.getResultSetIterator(MRSETSTABLEQUERY);
		}catch(Exception e){
			return;
		}

		while(iter.hasNext()){
			Row row = iter.next();
			// Each MrSetsTable row adds one member variable to the set registered under its
			// TableId.
			int tabelId = Integer.parseInt(row.getString(MRSETSTABLE_TABLEID_COLUMN));
			String varName = row.getString(MRSETSTABLE_VARNAME_COLUMN);
			MrSets mr = mrSetsMap.get(tabelId);
			mr.addVariable(varName);
		}    

		List multipleResponseList = new ArrayList();

		// Prefilling one null per existing variable keeps multipleResponseList index-aligned with
		// varName when the sets are appended after.
		for(int i = 0; i<varTypeList.size(); i++)
			multipleResponseList.add(null);

		Iterator<Integer> mapIter = mrSetsMap.keySet().iterator();
		// Sets are appended in the HashMap's key iteration order, and a set without member
		// variables is skipped, so mrVarNumber counts only appended sets.
		while(mapIter.hasNext()){
			int i = mapIter.next();
			MrSets mr = mrSetsMap.get(i);
			if(mr.getVariablesList()==null)
				continue;
			varTypeList.add(VariableType.SET);
			varNameList.add(mr.getName());
			varLabelList.add(mr.getLabel());
			colLabelList.add(null);					
			colDateFormatList.add(null);
			multipleResponseList.add(mr.getVariablesList());
			mrVarNumber++;
		}

		multipleResponseComponents = (String[][]) multipleResponseList.toArray(new String[multipleResponseList.size()][]);

		return;     
	}

	/**
	 * Advances the Cases and CasesView iterators in lockstep, pairing their rows by position.
	 */
	private class SpssSavFileIterator implements Iterator<Row>{

		private String[] casesVarName;
		private Iterator<Row> casesIter;
		private String[] casesviewVarName;
		private Iterator<Row> casesviewIter;
		private String[] mrVarName;
		private Map<String, Row> dataMap = new HashMap<String, Row>();

		private SpssSavFileIterator(String[] casesVarName, Iterator<Row> casesIter,
				String[] casesviewVarName, Iterator<Row> casesviewIter, String[] mrVarName){
			this.casesVarName = casesVarName;
			this.casesIter = casesIter;
			this.casesviewVarName = casesviewVarName;			
			this.casesviewIter = casesviewIter;
			this.mrVarName = mrVarName;
		}

		@Override
		public boolean hasNext() {
			// Iteration stops as soon as either result set runs out.
			return casesIter.hasNext() && casesviewIter.hasNext();
		}

		@Override
		public Row next() {
			Row casesRow = casesIter.next();
			Row casesviewRow = casesviewIter.next();
			// Each name in a block maps to that block's current row; multiple response names map
			// to an MRRow that has no values.
			for(String s: casesVarName)
				dataMap.put(s, casesRow);
			for(String s: casesviewVarName)
				dataMap.put(s, casesviewRow);
			for(String s: mrVarName)
				dataMap.put(s, new MRRow());
			return new SpssSavFileRow(dataMap);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	private static final class SpssSavFileRow implements Row {
		private final Map<String, Row> dataMap;

		SpssSavFileRow(Map<String, Row> dataMap) {
			this.dataMap = dataMap;
		}

		public double getDouble(String varName) throws VisualizationException {
			// Looks up which underlying row holds the variable and reads the value from it by the
			// same name.
			Row row = dataMap.get(varName);
			return row.getDouble(varName);
		}

		public String getString(String varName) throws VisualizationException {
			Row row = dataMap.get(varName);
			return row.getString(varName);
		}
	}	

	/**
	 * Stands in for multiple response set variables, which have no column of their own: numbers
	 * read as NaN and text as null.
	 */
	private static final class MRRow implements Row{
		public double getDouble(String varName) throws VisualizationException {
			return Double.NaN;
		}

		public String getString(String varName) throws VisualizationException {
			return null;
		}
	}

	@Override
	public String[] getColumnLabels() {
		return this.columnLabel;
	}

	@Override
	public String[][] getMultipleResponseComponents() {
		// Returns the array only if at least one set has members; a file with no such set gives
		// null.
		if(multipleResponseComponents == null)
			return (String[][])null;
		for(String[] row:multipleResponseComponents){
			if(row != null)
				return multipleResponseComponents;
		}
		return (String[][])null;
	}

	@Override
	public FormatSpecification[] getOutputFormats() {
		// Null only before buildVariableInfo has filled colDateFormat.
		if(colDateFormat == null)
			return null;
		FormatSpecification[] FormatSpec = new FormatSpecification[colDateFormat.length];
		for(int i=0; i<colDateFormat.length; i++){
			// Variables without a date format get no output format.
			if (colDateFormat[i] == null)
				FormatSpec[i] = null;
			else{
				FormatSpec[i] = new FormatSpecification();
				// Full date-time, date-only and time-only patterns map to the matching
				// DateTimeType; the first two also turn off year abbreviation, and any other
				// pattern gets a FormatSpecification with no base format set.
				if (colDateFormat[i].equals("yyyy-MM-dd'T'HH:mm:ss.SSS")){
					FormatSpec[i].setBaseFormat(DateTimeType.DATETIME);
					FormatSpec[i].setYearAbbreviation(false);
				}
				else if (colDateFormat[i].equals("yyyy-MM-dd")){
					FormatSpec[i].setBaseFormat(DateTimeType.DATE);
					FormatSpec[i].setYearAbbreviation(false);
				}
				else if (colDateFormat[i].equals("HH:mm:ss.SSS")){
					FormatSpec[i].setBaseFormat(DateTimeType.TIME);
				}
			}
		}
		return FormatSpec;
	}
}
