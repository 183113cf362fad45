/*
 * Reads a data file through a JDBC driver and presents it as a Source of rows. The constructor
 * connects, then buildVariableInfo reads the Cases columns, fills them in from the Variables
 * table, appends label columns read from CasesView and any MR sets, and flattens all of it into
 * parallel arrays indexed by variable position. iterator() either returns the Cases rows directly
 * or merges Cases, CasesView and placeholder MR rows into one Row per case, sending day, month and
 * time variables through extra conversion. The arrays and specialHandlingMap are filled once
 * during construction and only read afterwards.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationSpssSavFileException;
import com.qualara.vis.specification.data.SavFileSourceSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class SpssSavFileSource implements Source {
	private final String id;
	private final DatabaseAccess dbAccess;
	/**
	 * The arrays varType through multipleResponseComponents are parallel: index i describes the
	 * same variable in each. Data columns come first, then label columns, then MR sets, in the
	 * order buildVariableInfo appends them.
	 */
	private VariableType[] varType;
	private String[] colDateFormat;
	private String[] varName;
	private FormatSpecification[] outputFormats;
	private String[] varLabel;
	private String[] columnLabel;
	private String[][] multipleResponseComponents;
	private Locale locale;

	/**
	 * Number of variables read from the Cases columns. It is captured before label and MR entries
	 * are appended, so it marks where the label columns start in varName.
	 */
	private int varNumber;
	/**
	 * Number of MR set variables at the end of varName; zero when the file has none or their
	 * tables cannot be read.
	 */
	private int mrVarNumber;
	/**
	 * Variable name to extra read handling, filled while format specifications are built;
	 * SpssSavFileSpecialRow consults it on every read.
	 */
	private Map<String,SPECIAL_HANDLING> specialHandlingMap;
	
	/**
	 * Locale-dependent name maps, built lazily on first use from this.locale and then reused.
	 */
	private Map<Integer,String> monthMap;
	private Map<Integer,String> dayOfWeekMap;
	private Map<Integer,String> monthShortMap;
	private Map<Integer,String> dayOfWeekShortMap;

	/**
	 * Query that reads all label columns from CasesView in one pass; stays null when no variable
	 * has value labels.
	 */
	private String casesviewQuerySQL = null;
	
	private static final String JDBC_SQL_OADRIVER = "com.qualara.statistics.datafile.jdbc.openaccess.OpenAccessDriver";  
	private static final String CASESQUERY = "SELECT * from Cases";
	private static final String VARIABLESQUERY = "SELECT VarName,Label,MeasLevel,ValueLabelTableName,Format,Width,Decimals from Variables";
	private static final String CASESCOUNTQUERY = "SELECT COUNT(*) from Cases";
	private static final String URL_LEADING = "jdbc:spssstatistics://localhost:";
	private static final String URL_MIDDLE = ";ServerDatasource=SAVDB;CustomProperties=(CONNECT_STRING=";
	private static final String URL_TAILING = ";UserMissingIsNull=1)";

	/**
	 * Maps the MeasLevel value of the Variables table to a type: 1 to SET, 2 to ORDERED_SET, 3 to
	 * NUMBER. Any other level makes calculateType fall back to the SQL column type.
	 */
	private static final Map<Integer, VariableType> measLevel2VariableTypeMap = new HashMap<Integer, VariableType>();

	static {
		measLevel2VariableTypeMap.put(1, VariableType.SET);
		measLevel2VariableTypeMap.put(2, VariableType.ORDERED_SET);		
		measLevel2VariableTypeMap.put(3, VariableType.NUMBER);	
	}

	/**
	 * Builds the driver URL by joining the fixed prefix, the port and the absolute file path
	 * between the fixed middle and tail parts. The port comes from the system property
	 * statisticsDataFileDriverPort and is 18886 when that property is not set.
	 */
	public static String makeURL(String path) {
		String port = System.getProperty("statisticsDataFileDriverPort","18886");
		return URL_LEADING + port + URL_MIDDLE+path+URL_TAILING;
	}

	/**
	 * Constructs a new <code>SpssSavFileSource</code>.
	 * 
	 * @param file
	 *            The user supplied SPSS file
	 * @throws VisualizationException
	 */
	protected SpssSavFileSource(final SavFileSourceSpecification file)
			throws VisualizationException {
		this(file,null);
	}


	/**
	 * A null locale falls back to the JVM default locale, which the day and month name maps later
	 * use.
	 */
	protected SpssSavFileSource(final SavFileSourceSpecification file,Locale locale)
			throws VisualizationException {
		// A null specification throws before any field is assigned, so no connection is opened.
		if (file == null) {
			Log.warning("file is null");
			final File emptyFile = new File("");
			throw new VisualizationSpssSavFileException(
					emptyFile.getName(), new Throwable());
		}
		
		this.locale = locale == null ? Locale.getDefault() : locale;
		
		// id must be set before the URL is built, because makePath reports a missing file with
		// getID().
		this.id = file.getId();
		// An explicit URL in the specification is used as given; only without one is the file path
		// checked for existence and turned into a driver URL.
		String url = file.getUrl() == null ? makeURL(makePath(file)) : file.getUrl();

		// Both connecting and reading all variable metadata happen here, so a constructed source
		// already has every array filled. SQL and driver loading failures are both rethrown as the
		// same exception, tagged with the source id.
		try {		
			dbAccess = new DatabaseAccess(JDBC_SQL_OADRIVER, url, null, null);
			buildVariableInfo();
		} catch (SQLException e) {
			throw new VisualizationSpssSavFileException(this.getID(), e);
		} catch (ClassNotFoundException e) {
			Log.warning("Could not load driver: "+e.getMessage());
			throw new VisualizationSpssSavFileException(this.getID(), e);
		}	
	}

	/**
	 * Fails with a FileNotFoundException cause when the path does not exist; otherwise returns the
	 * absolute form, so a relative path is resolved against the current working directory.
	 */
	private String makePath(final SavFileSourceSpecification file)
			throws VisualizationSpssSavFileException {
		if (!new File(file.getFilePath()).exists()) {
			Log.warning("Could not found file:"+file.getFilePath());
			throw new VisualizationSpssSavFileException(this.getID(), new FileNotFoundException(file.getFilePath()));
		}
		final String filePath =  file.getFilePath();
		return new File(filePath).getAbsolutePath();
	}

	/**
	 * Returns the name of this <code>Source</code>.
	 */
	public String getName() {
		return dbAccess.getConnectionString();
	}

	/**
	 * Returns the input date formats of this <code>Source</code>.
	 */
	public String[] getDateInputFormats() {
		return colDateFormat;
	}

	/**
	 * Returns the type of the fields.
	 */
	public VariableType[] getType() {
		return varType;
	}

	/**
	 * Returns the name of the fields.
	 */
	public String[] getVariables() {
		return varName;
	}

	/**
	 * Returns the labels of the fields.
	 */
	public String[] getVariableLabels() {
		return varLabel;
	}

	/**
	 * Closes the connection; a failure to close is only logged, so callers never see an exception
	 * from this method.
	 */
	public void freeContents() {
		try {
			dbAccess.disconnect();
		} catch (SQLException e) {
			Log.warning("Could not close cconnection: "+e.getMessage());
		}
	}

	public String getID() {
		return id;
	}

	public String[] getColumnLabels() {
		return columnLabel;
	}
	
	/**
	 * Returns null both when the array was never built and when no variable has components, so
	 * callers only get an array when at least one entry is an MR set. The array returned is the
	 * internal one, aligned with getVariables().
	 */
	public String[][] getMultipleResponseComponents() {
		if (this.multipleResponseComponents == null) return null;
		for (String[] ss : multipleResponseComponents) {
			if (ss != null) return this.multipleResponseComponents;
		}
		return null;
	}

	/**
	 * Returns copies of the format specifications so callers cannot change the source's own ones;
	 * entries with no format stay null. The loop bound uses colDateFormat, which buildVariableInfo
	 * sizes the same as outputFormats.
	 */
	public FormatSpecification[] getOutputFormats() {
		if (varName == null) return null;
		FormatSpecification[] out = new FormatSpecification[outputFormats.length];
		for (int i=0; i<this.colDateFormat.length; i++) {
			if (this.outputFormats[i] != null) out[i] = (FormatSpecification)this.outputFormats[i].clone();
		}
		return out;
	}

	/**
	 * The Cases query is run on every call, so each iterator starts again at the first case.
	 */
	public Iterator<? extends Row> iterator(
			Collection localizedBooleanSettings) throws VisualizationException {
		try {
			Iterator<? extends Row> casesIterator = dbAccess.getResultSetIterator(CASESQUERY);
			// The plain Cases iterator is enough only when there are no label columns, no MR sets
			// and no variable needing special handling; otherwise rows from several sources must
			// be merged.
			if (casesviewQuerySQL == null && this.mrVarNumber == 0 && specialHandlingMap.isEmpty()) return casesIterator;
			else {
				Iterator<? extends Row> casesviewIterator = casesviewQuerySQL == null ? null : dbAccess.getResultSetIterator(casesviewQuerySQL);
				// Splits varName by the layout buildVariableInfo creates. For example, with 5 data
				// columns, 2 label columns and 1 MR set, varName has 8 entries: cases gets 0 to 4,
				// casesview gets 5 and 6, mr gets 7.
				String[] cases = new String[varNumber];
				String[] casesview = new String[varName.length-varNumber-mrVarNumber];
				String[] mr = new String[mrVarNumber];
				System.arraycopy(this.varName, 0, cases, 0, varNumber);
				System.arraycopy(this.varName, varNumber, casesview, 0, casesview.length);
				System.arraycopy(this.varName, varName.length-mrVarNumber, mr, 0, mrVarNumber);
				return new SpssSavFileIterator(cases, casesIterator, casesview, casesviewIterator, mr, specialHandlingMap);
			}
		} catch (SQLException e) {
			throw new VisualizationSpssSavFileException(this.getID(), e);
		}
	}

	/**
	 * Counts cases with a COUNT(*) query and returns its first column; the query runs on every
	 * call.
	 */
	public int size() throws VisualizationException {
		ResultSet resultSet;
		try {
			resultSet = dbAccess.getResultSet(CASESCOUNTQUERY);
			resultSet.next();
			return resultSet.getInt(1);
		} catch (SQLException e) {
			throw new VisualizationSpssSavFileException(this.getID(), e);
		}
	}

	/**
	 * The order of steps matters: the map must exist before getVariableInfo, because populating
	 * variables registers special handling in it; varNumber must be read before labels and MR sets
	 * are appended to the same list.
	 */
	private void buildVariableInfo() throws SQLException, VisualizationException {
		this.specialHandlingMap = new HashMap<String,SPECIAL_HANDLING>();
		List<VariableInfo> allVariableInfo = getVariableInfo();
		this.varNumber = allVariableInfo.size();
		this.casesviewQuerySQL = addColumnLabelsAndBuildSqlQuery(allVariableInfo);
		// buildMultipleResponse sets multipleResponseComponents to a compact list of sets, but the
		// loop below replaces it with a per-variable array, so the final field holds null for
		// every variable except MR sets.
		buildMultipleResponse(allVariableInfo);
		final int size = allVariableInfo.size();
		varName   = new String[size];
		varType = new VariableType[size];
		varLabel  = new String[size];
		columnLabel  = new String[size];
		colDateFormat = new String[size];
		multipleResponseComponents = new String[size][];
		this.outputFormats = new FormatSpecification[size];
		for (int i=0; i<size; i++) {
			VariableInfo vi = allVariableInfo.get(i);
			varName[i] = vi.getName();
			varType[i] = vi.getType();
			columnLabel[i] = vi.getLabelColumn();
			varLabel[i] = vi.getLabel();
			colDateFormat[i] = vi.getDateInputFormat();
			multipleResponseComponents[i] = vi.getMrComponents();
			this.outputFormats[i] = vi.getFormatSpecification();
		}
	}

	/**
	 * Appends a label column entry for every variable with value labels and builds
	 * the query reading those label columns from the cases view.
	 * 
	 * @return the query, or null if no variable has value labels
	 */
	private String addColumnLabelsAndBuildSqlQuery(List<VariableInfo> allVariableInfo) {
		// Example: if "age" and "sex" have value label tables, the result is SELECT "age" as
		// age_label, "sex" as sex_label from CasesView. The source name is quoted but the alias is
		// not.
		if (allVariableInfo.isEmpty()) return null;
		final int size = allVariableInfo.size();
		List<VariableInfo> labelInfos = new ArrayList<VariableInfo>();
		StringBuilder sql = new StringBuilder(CASESVIEWQUERYSQL_LEADING);
		boolean first = true;
		for (int i=0; i<size; i++) {
			VariableInfo vi = allVariableInfo.get(i);
			VariableInfo labelInfo = vi.getLabelColumnVariableInfo();
			if (labelInfo != null) {
				labelInfos.add(labelInfo);
				if (first) first = false;
				else sql.append(", ");
				sql.append("\"");
				sql.append(vi.getName());
				sql.append("\"");
				sql.append(" as ");
				sql.append(vi.getLabelColumn());
			}
		}
		// Nothing is appended to the list when no variable has labels, so the caller's layout
		// keeps zero label columns and the query stays null.
		if (labelInfos.isEmpty()) return null;
		// The label entries go after all data variables, in the same order as the columns of the
		// query, so the iterator can map CasesView columns by position in varName.
		allVariableInfo.addAll(labelInfos);
		sql.append(CASESVIEWQUERYSQL_TAILING);
		return sql.toString();
	}

	/**
	 * Column types come from the Cases result metadata, while labels, measurement levels and
	 * formats come from the Variables table; the map joins the two by variable name. The returned
	 * list keeps the Cases column order.
	 */
	private List<VariableInfo> getVariableInfo() throws SQLException,
			VisualizationException {
		final Map<String,VariableInfo> variableNameInfoMap = new HashMap<String,VariableInfo>();
		List<VariableInfo> dataTableInfos = getVariablesFromCaseQuery();
		final int size = dataTableInfos.size();
		for (int i=0; i<size; i++) {
			VariableInfo vi = dataTableInfos.get(i);
			variableNameInfoMap.put(vi.getName(), vi);
		}
		populateVariableInfosFromVariablesTable(variableNameInfoMap);
		return dataTableInfos;
	}

	/**
	 * Each row of the Variables table is matched by VarName to the VariableInfo made from the
	 * Cases columns and completes it in place.
	 */
	private void populateVariableInfosFromVariablesTable(
			Map<String, VariableInfo> variableNameInfoMap)
			throws VisualizationException, SQLException {
		Iterator<? extends Row> rowIterator = dbAccess.getResultSetIterator(VARIABLESQUERY);
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			String varName = row.getString(VARIABLE_NAME_COLUMN);
			VariableInfo vi = variableNameInfoMap.get(varName);
			vi.populate(row);
		}
	}

	/**
	 * Only the metadata of the Cases query is used here; its rows are not read.
	 */
	private List<VariableInfo> getVariablesFromCaseQuery() throws SQLException,
			VisualizationDatabaseException {
		List<VariableInfo> dataTableInfos = new ArrayList<VariableInfo>();
		ResultSet casesResultSet = dbAccess.getResultSet(CASESQUERY);
		final ResultSetMetaData metaData = casesResultSet.getMetaData();
		final int columnCount = metaData.getColumnCount();
		// Metadata columns are 1-based and the loop reads columns 2 through columnCount, so the
		// first Cases column is not turned into a variable.
		for (int i=1; i<columnCount; i++) {
			int dataType = metaData.getColumnType(i+1);
			VariableInfo vi = new VariableInfo(
					metaData.getColumnName(i+1),
					dataType,
					DatabaseAccess.getDateFormat(dataType));
			dataTableInfos.add(vi);
		}
		return dataTableInfos;
	}

	/**
	 * Retrieves information about the MR sets in this SAV file and sets up the Source to support use of those variables
	 * by adding query results to {@link #multipleResponseComponents} and {@link #mrVarNumber}
	 * 
	 * @throws VisualizationException 
	 */
	private void buildMultipleResponse(List<VariableInfo> allVariableInfo) throws VisualizationException {
		// Reset first, so a file without MR tables leaves mrVarNumber at zero.
		this.mrVarNumber = 0;
		this.multipleResponseComponents = null;

		// do we have mr sets to worry about?
		if (!containsMRSets()) return;

		// MR sets keyed by their table id, so the MrSetVariables rows can be attached to the right
		// set.
		final Map<Integer,MrSets> res = new HashMap<Integer,MrSets>();

		Iterator<? extends Row> rowIterator;
		try {
			rowIterator = dbAccess.getResultSetIterator(MRSETSQUERY);
		} catch (Exception ex) {
			return; // no mr information available
		}

		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			final String name = row.getString(MRSETS_NAME_COLUMN);
			String label = row.getString(MRSETS_LABEL_COLUMN);
			// An empty label is stored as null so an MR variable reports no label rather than an
			// empty one.
			if (label != null && label.length() == 0) label = null; // empty label is treated as no label
			final int tableId = Integer.parseInt(row.getString(MRSETS_TABLEID_COLUMN));
			res.put(tableId, new MrSets(name,label,tableId));
		}

		if (res.size() == 0) return; // no mr information available

		// info there, let's do the variables
		try {
			rowIterator = dbAccess.getResultSetIterator(MRSETSTABLEQUERY);
		} catch (Exception ex) {
			return; // no mr information available
		}

		// Each MrSetVariables row adds one member variable to its set, keeping the row order
		// within a set.
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			final int tabelId = Integer.parseInt(row.getString(MRSETSTABLE_TABLEID_COLUMN));
			final String varName = row.getString(MRSETSTABLE_VARNAME_COLUMN);
			MrSets mrSet = res.get(tabelId);
			mrSet.addVariable(varName);
		}

		// put the answer together
		List<String[]> componentsList = new ArrayList<String[]>();
		
		// Sets are visited in HashMap key order, so the order of MR variables after the label
		// columns does not follow table id order. Sets with no members are skipped and do not
		// count toward mrVarNumber.
		Set<Integer> keys = res.keySet();
		for (Integer integer : keys) {
			MrSets set = res.get(integer.intValue());
			if (set.getVariablesList() == null) continue;
			componentsList.add(set.getVariablesList());
			VariableInfo vi = new VariableInfo(set);
			allVariableInfo.add(vi);
			mrVarNumber++;
		}

		this.multipleResponseComponents = new String[componentsList.size()][];
		this.multipleResponseComponents = componentsList.toArray(this.multipleResponseComponents);
	}

	/**
	 * Is there a set of tables defining MR sets?
	 * 
	 * @return whether or not there is MR data associated with the SAV file this source reads from
	 */
	private boolean containsMRSets() {	
		// Looks up the driver's table list for MrSets; any failure of that query is taken as no MR
		// data rather than as an error.
		try {
			Iterator<? extends Row> list = dbAccess.getResultSetIterator(TABLE_NAMES_QUERY);
			while (list.hasNext()){
				if (MR_SETS_TABLE.equals(list.next().getString(TABLE_NAME))) return true;
			}
			return false;
		} catch (SQLException e) {
			return false;
		} catch (VisualizationDatabaseException ex) {
			return false;
		} catch (VisualizationException me) {
			return false;
		}
	}

	/**
	 * @return the day of week map respecting the locale. Each day is a text
	 * and its number; i.e. Sunday is 1 and Saturday is 7.
	 */
	private Map<Integer, String> getDayOfWeekMap() {
		// The map is built on first use and reused afterwards, so changing the locale later would
		// not change it.
		if (dayOfWeekMap == null) dayOfWeekMap = makeDayOfWeekMap(false);
		return dayOfWeekMap;
	}

	/**
	 * @return the short day of week map respecting the locale. Each day is a text
	 * and its number; i.e. Sunday is 1 and Saturday is 7.
	 */
	private Map<Integer, String> getShortDayOfWeekMap() {
		if (dayOfWeekShortMap == null) dayOfWeekShortMap = makeDayOfWeekMap(true);
		return dayOfWeekShortMap;
	}
	
	/**
	 * @return the month map respecting the locale. Each month is a text.
	 */
	private Map<Integer, String> getMonthMap() {
		if (monthMap == null) monthMap = makeMonthMap(false);
		return monthMap;
	}
	
	/**
	 * @return the short month map respecting the locale. Each month is a text.
	 */
	private Map<Integer, String> getShortMonthMap() {
		if (monthShortMap == null) monthShortMap = makeMonthMap(true);
		return monthShortMap;
	}

	/**
	 * @return the day of week map respecting the locale. Each day is a text
	 * and its number; i.e. Sunday is 1 and Saturday is 7.
	 */
	private Map<Integer, String> makeDayOfWeekMap(boolean abbreviate) {
		DateFormatSymbols dfs = new DateFormatSymbols(this.locale); 
		Map<Integer,String> map = new HashMap<Integer,String>();
		// DateFormatSymbols weekday arrays start at index 1, matching Calendar day numbers, so
		// keys run 1 (Sunday) to 7 (Saturday) and the empty entry at 0 is left out.
		String[] days = abbreviate ? dfs.getShortWeekdays() : dfs.getWeekdays(); // index 0 is empty string
		for (int i=1; i<days.length;i++) {
			map.put(i, days[i]);
		}
		return map;
	}
	
	/**
	 * @return the month map respecting the locale. Each month is a text.
	 */
	private Map<Integer, String> makeMonthMap(boolean abbreviate) {
		// Month arrays from DateFormatSymbols are zero-based, so month index i is stored under key
		// i+1; with the Gregorian calendar the arrays have a thirteenth, empty entry that lands
		// under key 13.
		DateFormatSymbols dfs = new DateFormatSymbols(this.locale); 
		final Map<Integer, String> map = new HashMap<Integer,String>();
		final String[] months = abbreviate ? dfs.getShortMonths(): dfs.getMonths();
		for (int i=0; i < months.length; i++) {
			map.put(Integer.valueOf(i+1), months[i]);
		}
		return map;
	}
	
	/**
	 * Adds one relabeling per weekday, turning the stored number 1 to 7 into the locale's full or
	 * short day name.
	 */
	private void addWeekRelabelings(FormatSpecification formatSpec, boolean abbreviate)  {

		Map<Integer,String> dayOfWeekMap = abbreviate ? getShortDayOfWeekMap() : getDayOfWeekMap();

		for (int i=1; i<8; i++) {
			RelabelSpecification specs = new RelabelSpecification(Integer.toString(i), dayOfWeekMap.get(Integer.valueOf(i)));
			formatSpec.addRelabeling(specs );      
		}			
	}

	/**
	 * Adds one relabeling per month, turning 1 to 12 into the locale's full or short month name;
	 * key 13 of the map is never used.
	 */
	private void addMonthRelabelings(FormatSpecification formatSpec, boolean abbreviate)  {

		Map<Integer,String> dayOfMonthMap = abbreviate ? getShortMonthMap() : getMonthMap();

		for (int i=1; i<13; i++) {
			RelabelSpecification specs = new RelabelSpecification(Integer.toString(i), dayOfMonthMap.get(Integer.valueOf(i)));
			formatSpec.addRelabeling(specs );      
		}			
	}

	/**
	 * Extra read handling per variable: D_TIME converts a date-time string to seconds, and the day
	 * and month kinds turn a stored zero into a missing value.
	 */
	private enum SPECIAL_HANDLING { SHORT_MONTH, MONTH, DAY_OF_WEEK, SHORT_DAY_OF_WEEK, D_TIME}
	
	/**
	 * Merges one Cases row, an optional CasesView row and an empty row for each MR variable into
	 * one Row per case. Both underlying iterators are advanced together, so their row orders must
	 * match.
	 */
	private class SpssSavFileIterator implements Iterator<Row> {
		private String[] casesVarName;
		private Iterator<Row> casesIter;
		/**
		 * Variable name to the underlying row that holds its value. The same map is reused on
		 * every call of next, so a Row it returned earlier reads the current case after next is
		 * called again.
		 */
		private Map<String,Row> dataMap = new HashMap<String,Row>();
		private String[] casesviewVarName;
		private Iterator<Row> casesviewIter;
		private String[] mrVarName;
		private Map<String,SPECIAL_HANDLING> specialHandling;

		private SpssSavFileIterator(String[] casesVarName, Iterator<?> casesIter, String[] casesviewVarName,
				Iterator<?> casesviewIter, String[] mrVarName, Map<String,SPECIAL_HANDLING> sh) {
			this.casesVarName = casesVarName;
			this.casesIter = (Iterator<Row>) casesIter;
			this.casesviewVarName = casesviewVarName;
			this.casesviewIter = (Iterator<Row>) casesviewIter;
			this.mrVarName = mrVarName;
			// A null handling map is replaced by an empty one so next() can test isEmpty() without
			// a null check.
			if (sh == null) {
				specialHandling = Collections.emptyMap();
			} else {
				specialHandling = sh;
			}
		}

		/**
		 * With a CasesView iterator, iteration stops as soon as either side runs out.
		 */
		public boolean hasNext() {
			return  casesviewIter == null ? casesIter.hasNext() :
				                            casesIter.hasNext() && casesviewIter.hasNext();
		}

		public Row next() {
			Row row = casesIter.next();
			// Each Cases variable points at the whole Cases row; the row is later asked for the
			// value by the variable's own name.
			for (String var: casesVarName) dataMap.put(var, row);
			
			if (casesviewIter != null) {
				row = casesviewIter.next();
				for (String var: casesviewVarName) dataMap.put(var, row);
			}
			
			// MR variables have no stored value of their own, so each gets an MRRow that answers
			// NaN and null.
			for (String var: mrVarName) { 
				dataMap.put(var, new MRRow());
			}
			
			// Row classes are chosen once per case: the special row only when some variable needs
			// converting, avoiding the extra lookup otherwise.
			return specialHandling.isEmpty() ? new SpssSavFileRow(dataMap) :
											   new SpssSavFileSpecialRow(dataMap, specialHandling);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Metadata for one variable gathered in stages: name and SQL type from the Cases columns, then
	 * label, measurement level, type and format from the Variables table.
	 */
	private class VariableInfo {
		private String name;
		private String label;
		private String labelColumn;
		private VariableType type;
		private Integer measurementLevel;
		private Integer sqlType;
		private Integer format;
		private String dateInputFormat;
		private String[] mrComponents;
		private FormatSpecification formatSpec;

		VariableInfo(String name, int sqlType, String dateInputFormat) {
			this.name = name;
			this.sqlType = sqlType;
			this.dateInputFormat = dateInputFormat;
		}

		/**
		 * An MR set becomes a SET variable whose components are its member variables; it has no
		 * SQL type, format or date input format.
		 */
		public VariableInfo(MrSets mrInfo) {
			this.name = mrInfo.getName();
			this.label = mrInfo.getLabel();
			mrComponents = mrInfo.getVariablesList();
			this.type = VariableType.SET;
		}

		public String[] getMrComponents() {
			return this.mrComponents;
		}
		
		public String getName() {
			return name;
		}

		public String getLabel() {
			return label;
		}

		public VariableType getType() {
			return type;
		}

		public String getDateInputFormat() {
			return dateInputFormat;
		}

		public String getLabelColumn() {
			return labelColumn;
		}

		public FormatSpecification getFormatSpecification() {
			return formatSpec;
		}

		/**
		 * Builds the entry for this variable's label column: a SET-typed column with SQL type 0
		 * and no date format, whose name is the label column alias.
		 */
		public VariableInfo getLabelColumnVariableInfo() {
			if (labelColumn == null) return null;
			VariableInfo vi = new VariableInfo(labelColumn, 0, null);
			vi.type = VariableType.SET;
			return vi;
		}

		/**
		 * The order below matters: calculateType sets the type from measurement level and SQL type
		 * first, and buildFormatAndModifyTypes may then override it for some print formats.
		 */
		public void populate(Row row) throws VisualizationException {
			this.label = row.getString(VARIABLE_LABEL_COLUMN);
			this.measurementLevel = (int) row.getDouble(VARIABLE_MEASLEVEL_COLUMN);
			this.format = (int)row.getDouble("Format");
			String valueLabelsTableName = row.getString(VARIABLE_VALUETABLE_COLUMN);
			if (valueLabelsTableName != null) {
				// A label column is expected only for variables that have a value label table; the
				// name, such as age_label, must match the alias used in the CasesView query.
				labelColumn = name+COLUMNLABLE_SUFFIX; // automatic label column name
			}
			calculateType();
			double width = row.getDouble("Width");
			int decimals = (int) row.getDouble("Decimals");
			formatSpec = buildFormatAndModifyTypes(this.name, this.format, width, decimals);
		}

		/**
		 * By answering the type the variable is set up in field <code>VariableType</code> 
		 */
		private void calculateType() {
			// Measurement levels outside the map, such as 0, keep the type derived from the SQL
			// column type alone.
			if (measLevel2VariableTypeMap.get(measurementLevel) == null) {
				type = DatabaseAccess.convertType(this.sqlType);
			} else {
				// sqlType holds a java.sql.Types code from the result metadata: 1, 12 and -1 are
				// CHAR, VARCHAR and LONGVARCHAR, and 91 to 93 are DATE, TIME and TIMESTAMP.
				// Example: TIMESTAMP with level 1 gives DATE_SET, with level 3 gives DATE_NUMERIC.
				switch (this.sqlType) {
				case 1:
				case 12:
				case -1:
					type = measLevel2VariableTypeMap.get(measurementLevel);
					break;
				case 91:
				case 92:
				case 93:
					switch (measurementLevel) {
					case 1:
						type = VariableType.DATE_SET;
						break;
					case 2:
						type = VariableType.DATE_ORDERED;
						break;
					case 3:
					default:
						type = VariableType.DATE_NUMERIC;
					}
					break;

				// Any other SQL type takes the mapped type directly, so a numeric column with
				// level 2 becomes ORDERED_SET.
				default:
					type = measLevel2VariableTypeMap.get(measurementLevel);		
				}
			}
		}

		/**
		 * Maps the print format code, width and decimals from the Variables table to a
		 * FormatSpecification. Unlisted codes return null, which leaves that variable without an
		 * output format. Some cases also register read handling in specialHandlingMap or reset
		 * type.
		 */
		private FormatSpecification buildFormatAndModifyTypes( String varName, int printFormatCode, double width, int decimals) {
			FormatSpecification fs = null;
			switch (printFormatCode) {
			case 3:
				fs = makeDecimalFormat(width, decimals);
				fs.setSeparaterCharacters(".,-:");
				break;
			case 4:
				fs = makeDecimalFormat(width, decimals);
				fs.setPrefix("$");
				fs.setNegativesOutside(true);
				break;
			case 5:
				fs = makeDecimalFormat(width, decimals);
				fs.setUseGrouping(false);
				break;
			case 17:
				fs = makeDecimalFormat(width, decimals);
				fs.setUseScientific(Boolean.TRUE);
				break;
			case 20:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowMonth(true);
				fs.setShowYear(true);
				fs.setShowDay(true);
				fs.setDayType(DayRepresentationType.MONTH);
				fs.setMonth(MonthRepresentationType.SHORT_NAME);
				fs.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
				fs.setSeparaterCharacters(".,-:");
				// Width decides the year form here: width 11 shows the full year, width 9 an
				// abbreviated one.
				if (width > 9) fs.setYearAbbreviation(false);
				else  fs.setYearAbbreviation(true);
				break;
			case 21:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.ELAPSEDTIME);
				fs.setHourFormat(HourRepresentationType.AS_24);
				fs.setSeparaterCharacters(".,-:");
				// Width controls precision: below 6 only hours and minutes show, 6 to 8 adds
				// seconds, and 9 or more adds milliseconds only when decimals is above 0, limited
				// to that many fraction digits.
				if (width < 6) {
					fs.setShowMillis(false);
					fs.setShowSecond(false);
				} else if (width < 9) {
					fs.setShowMillis(false);
					fs.setShowSecond(true);
				} else if (decimals > 0) {
					fs.setShowMillis(true);
					fs.setMaximumFractionDigits(decimals);
				} 
				// Measurement level 0 is not in the level map, so this case forces NUMBER instead
				// of whatever type the SQL column gave.
				if (this.measurementLevel.intValue() == 0)
					type = VariableType.NUMBER;
				break;
			case 22:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATETIME);
				fs.setHourFormat(HourRepresentationType.AS_24);
				fs.setHourPadding(true);
				fs.setMinutePadding(true);
				fs.setMonth(MonthRepresentationType.SHORT_NAME);
				fs.setYearAbbreviation(false);
				fs.setSeparaterCharacters(".,-:");
				fs.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
				if (width < 18) {
					fs.setShowSecond(false);
					fs.setShowMillis(false);
				} else if (decimals > 0) {
					fs.setShowMillis(true);
				} 
				break;
			case 23:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowMonth(true);
				fs.setShowYear(true);
				fs.setShowDay(true);
				fs.setDayType(DayRepresentationType.MONTH);
				fs.setMonth(MonthRepresentationType.PADDED_NUMBER);
				fs.setSeparaterCharacters(".,/:");
				fs.setMdyOrder(MdyOrderType.MONTH_DAY_YEAR);
				if (width > 8) fs.setYearAbbreviation(false);
				else  fs.setYearAbbreviation(true);
				break;
			case 24:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowMonth(false);
				fs.setShowYear(true);
				fs.setShowDay(true);
				fs.setDayPadding(true);
				fs.setDayType(DayRepresentationType.YEAR);
				fs.setMdyOrder(MdyOrderType.YEAR_DAY_MONTH);
				fs.setHiddenSeparator(true);
				if (width > 5) fs.setYearAbbreviation(false);
				else  fs.setYearAbbreviation(true);
				break;
			case 25:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.ELAPSEDTIME);
				fs.setDayType(DayRepresentationType.YEAR);
				fs.setHourFormat(HourRepresentationType.AS_24);
				fs.setShowDay(true);
				if (width < 10) {
					fs.setShowSecond(false);
					fs.setShowMillis(false);
				} else if (width < 13) {
					fs.setShowMillis(false);
				} 
				// Values of this format are read as strings and converted to seconds by getDtime;
				// clearing the date input format keeps them from being parsed as dates elsewhere.
				specialHandlingMap.put(varName, SPECIAL_HANDLING.D_TIME);
				dateInputFormat = null;
				if (this.measurementLevel.intValue() == 0)
					type = VariableType.NUMBER;
				break;
			case 26:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowMonth(false);
				fs.setShowYear(false);
				fs.setShowDayOfWeek(true);
				fs.setShowDay(false);
				// Widths above 3 use full day names, otherwise short ones; the matching handling
				// kind is recorded so a stored zero reads as missing.
				if (width > 3) {
					fs.setDayOfWeekAbbreviation(false);
					specialHandlingMap.put(varName, SPECIAL_HANDLING.DAY_OF_WEEK);
					addWeekRelabelings(fs, false);
				} else {
					fs.setDayOfWeekAbbreviation(true);
					specialHandlingMap.put(varName, SPECIAL_HANDLING.SHORT_DAY_OF_WEEK);
					addWeekRelabelings(fs, true);
				}
				setVariableTypeWithDefaultOrderedSet();
				break;
			case 27:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowYear(false);
				fs.setShowDay(false);
				if (width > 3) {
					fs.setMonth(MonthRepresentationType.LONG_NAME);
					specialHandlingMap.put(varName, SPECIAL_HANDLING.MONTH);
					addMonthRelabelings(fs, false);
				} else {
					fs.setMonth(MonthRepresentationType.SHORT_NAME);
					specialHandlingMap.put(varName, SPECIAL_HANDLING.SHORT_MONTH);
					addMonthRelabelings(fs, true);
				}
				setVariableTypeWithDefaultOrderedSet();
				break;
			case 28:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowDay(false);
				fs.setMonth(MonthRepresentationType.SHORT_NAME);
				// Widths below 7 abbreviate the year, for example width 6 shows a short year and
				// width 8 a full one.
				if (width < 7) fs.setYearAbbreviation(true);
				else  fs.setYearAbbreviation(false);
				setVariableTypeForDate();
				break;
			case 29:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowDay(false);
				fs.setShowMonth(false);
				fs.setShowQuarter(true);
				fs.setQuarterSuffix(" Q ");
				if (width < 7) fs.setYearAbbreviation(true);
				else  fs.setYearAbbreviation(false);
				setVariableTypeForDate();
				break;
			case 30:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowDay(false);
				fs.setShowMonth(false);
				fs.setShowWeek(true);
				fs.setWeekSuffix(" WK ");
				fs.setSeparaterCharacters("., :");
				if (width < 9) fs.setYearAbbreviation(true);
				else  fs.setYearAbbreviation(false);
				setVariableTypeForDate();
				break;
			case 31:
				fs = makeDecimalFormat(width, decimals);
				fs.setSuffix("%");
				break;
			case 32:
				fs = makeDecimalFormat(width, decimals);
				fs.setSeparaterCharacters(",.-:");
				break;
			case 38:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setShowMonth(true);
				fs.setShowYear(true);
				fs.setShowDay(true);
				fs.setDayType(DayRepresentationType.MONTH);
				fs.setMonth(MonthRepresentationType.PADDED_NUMBER);
				fs.setSeparaterCharacters(",..:");
				fs.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
				if (width > 8) fs.setYearAbbreviation(false);
				else  fs.setYearAbbreviation(true);
				break;
			case 39:
				fs = new FormatSpecification();
				fs.setBaseFormat(DateTimeType.DATE);
				fs.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
				fs.setSeparaterCharacters(".,/:");
				fs.setDayPadding(true);
				fs.setMonth(MonthRepresentationType.PADDED_NUMBER);
				if (width > 8) fs.setYearAbbreviation(false);
				else  fs.setYearAbbreviation(true);
				break;
			}
			return fs;
		}

		/**
		 * Level 1 gives SET; every other level, including 0 and 3, gives ORDERED_SET.
		 */
		private void setVariableTypeWithDefaultOrderedSet() {
			if (measurementLevel.intValue() == 1)
				type = VariableType.SET;
			else
				type = VariableType.ORDERED_SET;
		}

		/**
		 * Levels 0 and 2 give DATE_ORDERED, level 1 gives DATE_SET and any other level gives
		 * DATE_NUMERIC.
		 */
		private void setVariableTypeForDate() {
			if (   measurementLevel.intValue() == 0 
				|| measurementLevel.intValue() == 2) 
				type = VariableType.DATE_ORDERED;
			else if (measurementLevel.intValue() == 1) 
				type = VariableType.DATE_SET;
			else
				type = VariableType.DATE_NUMERIC;
		}

		/**
		 * Width counts the whole printed field, so with decimals a digit slot is taken for each
		 * decimal plus one for the point. Example: width 8, decimals 2 gives 5 integer digits and
		 * exactly 2 fraction digits; width 8, decimals 0 gives 8 integer digits.
		 */
		private FormatSpecification makeDecimalFormat(double width, int decimals) {
			FormatSpecification fs = new FormatSpecification();
			fs.setTryStringsAsNumbers(true);
			fs.setMaximumFractionDigits(decimals);
			if (decimals<1) {
				fs.setMaximumIntegerDigits((int) Math.floor(width));
			} else {
				fs.setMaximumIntegerDigits((int) Math.floor(width)-decimals-1);
				fs.setMinimumFractionDigits(decimals);
			}
			return fs;
		}
	}

	/**
	 * One MR set as read from MrSets, collecting its member variable names from MrSetVariables.
	 */
	private class MrSets {
		String name; 
		String label;
		int tabelId;
		List<String> variablesList = new ArrayList<String>();

		private MrSets(String name, String label, int tabelId) {
			this.name = name;
			this.label = label;
			this.tabelId = tabelId;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		/**
		 * @return the tabelId
		 */
		public int getTabelId() {
			return tabelId;
		}
		public void addVariable(String variable) { this.variablesList.add(variable); }   

		/**
		 * Returns null when no members were added, which buildMultipleResponse uses to skip the
		 * set; otherwise a new array in insertion order.
		 */
		public String[] getVariablesList() {
			if (this.variablesList.size() == 0) return null;
			return variablesList.toArray(new String [variablesList.size()]);
		}
	}

	/**
	 * Value holder for MR variables, which have no stored value per case: every number is NaN and
	 * every string is null.
	 */
	private static final class MRRow implements Row {
		
		MRRow() {}

		public double getDouble(String id)
				throws VisualizationException {
			return Double.NaN;
		}

		public String getString(String id)
				throws VisualizationException {
			return null;
		}
	}

	/**
	 * Row used when some variable needs special handling; variables without an entry in the
	 * handling map are read from their underlying row unchanged.
	 */
	private final class SpssSavFileSpecialRow implements Row {

		private final Map<String,Row> dataMap;
		private final Map<String,SPECIAL_HANDLING> specialHandling;

		public SpssSavFileSpecialRow(Map<String,Row> dataMap,Map<String,SPECIAL_HANDLING> specialHandling) {
			super();
			this.dataMap=dataMap;
			this.specialHandling = specialHandling;
		}

		public double getDouble(String id)
				throws VisualizationException {
			// Lookup is by variable name, so a variable missing from both maps fails when its row
			// is null.
			SPECIAL_HANDLING sh = specialHandling.get(id);
			if (sh == null) {
				return dataMap.get(id).getDouble(id);
			} else if (sh == SPECIAL_HANDLING.D_TIME) {
				return getDtime(id);
			} else if (   sh == SPECIAL_HANDLING.DAY_OF_WEEK
					   || sh == SPECIAL_HANDLING.SHORT_DAY_OF_WEEK
					   || sh == SPECIAL_HANDLING.MONTH
					   || sh == SPECIAL_HANDLING.SHORT_MONTH) {
				// Missing values are reported as zeros for these data types; change to NaN
				double value = dataMap.get(id).getDouble(id);
				// The zero check is exact, so only a stored 0.0 becomes NaN; day numbers 1 to 7
				// and month numbers 1 to 12 pass through.
				return value == 0.0 ? Double.NaN :  value;
			} else {
				return dataMap.get(id).getDouble(id);
			}			
		}

		/**
		 * Parses the string value as a date-time and converts epoch milliseconds to seconds after
		 * adding the offset. Example: a value parsing to 0 ms gives (0 + 12219361200000) / 1000 =
		 * 12219361200 seconds. Null strings and parse failures give NaN instead of an exception.
		 */
		private double getDtime(String id) {
			final double secondsBetween1582and1970 = 12219361200.;
			try {
				String s = dataMap.get(id).getString(id);
				if (s == null) return Double.NaN;
				long ms = Format.DATETIME_PARSER.parse(s).getTime();
				return ((ms+secondsBetween1582and1970*1000)/1000);
			} catch (VisualizationException e) {
				return Double.NaN;
			} catch (ParseException e) {
				return Double.NaN;
			}
		}

		/**
		 * D_TIME variables fall through to the last branch, so their string is returned as stored,
		 * without the conversion that getDouble applies.
		 */
		public String getString(String id)
				throws VisualizationException {
			SPECIAL_HANDLING sh = specialHandling.get(id);
			if (sh == null) {
				return dataMap.get(id).getString(id);
			} if (   sh == SPECIAL_HANDLING.DAY_OF_WEEK
					   || sh == SPECIAL_HANDLING.SHORT_DAY_OF_WEEK
					   || sh == SPECIAL_HANDLING.MONTH
					   || sh == SPECIAL_HANDLING.SHORT_MONTH) {
				// Missing values are reported as zeros for these data types; change to null
				String value = dataMap.get(id).getString(id);
				// Only the exact string "0" is treated as missing; other strings, including
				// numbers like "0.0", are returned unchanged.
				return "0".equals(value) ? null :  value;
			} else {
				return dataMap.get(id).getString(id);
			}			
		}
	}

	/**
	 * Row used when no variable needs special handling; each read is delegated to the row that
	 * holds the named variable.
	 */
	private static final class SpssSavFileRow implements Row {
		
		private final Map<String,Row> dataMap;

		SpssSavFileRow(Map<String,Row> dataMap) {
			super();
			this.dataMap=dataMap;
		}

		public double getDouble(String id)
				throws VisualizationException {
			return dataMap.get(id).getDouble(id);
		}

		public String getString(String id)
				throws VisualizationException {
			return dataMap.get(id).getString(id);
		}
	}


	/**
	 * Appended to a variable's name to form its label column alias in the CasesView query.
	 */
	private static final String COLUMNLABLE_SUFFIX = "_label";
	private static final String MR_SETS_TABLE = "MrSets";

	private static final String MRSETSQUERY = "SELECT * from MrSets";
	private static final String TABLE_NAME = "TABLE_NAME";

	private static final String MRSETSTABLEQUERY = "SELECT * from MrSetVariables";
	/**
	 * Table list of the driver, searched by containsMRSets for the MrSets table.
	 */
	private static final String TABLE_NAMES_QUERY = "SELECT  TABLE_NAME from OA_TABLES";

	private static final String MRSETS_NAME_COLUMN = "Name";
	private static final String MRSETS_LABEL_COLUMN = "Label";
	private static final String MRSETS_TABLEID_COLUMN = "TableId";
	private static final String MRSETSTABLE_TABLEID_COLUMN = "TableId";
	private static final String MRSETSTABLE_VARNAME_COLUMN = "VarName";
	private static final String VARIABLE_VALUETABLE_COLUMN = "ValueLabelTableName";
	private static final String VARIABLE_MEASLEVEL_COLUMN = "MeasLevel";
	private static final String VARIABLE_LABEL_COLUMN = "Label";
	private static final String VARIABLE_NAME_COLUMN = "VarName";
	
	/**
	 * Start and end of the CasesView label query; the column list between them is built by
	 * addColumnLabelsAndBuildSqlQuery.
	 */
	private static final String CASESVIEWQUERYSQL_LEADING = "SELECT ";
	private static final String CASESVIEWQUERYSQL_TAILING = " from CasesView";


}
