package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
  * A Database access class to handle general database access. This class does not implement {@link com.qualara.vis.Source}.
  */
class DatabaseAccess {
	private Connection connection;
	private String dataDirectClassName = "com.ddtek.jdbc.extensions.ExtEmbeddedConnection";
	private String dataDirectParameter = "DATADIRECT_UNLOCK_KEY";
	
	DatabaseAccess(String jdbcClass, String url, String user, String password) throws BadParameterException, SQLException, ClassNotFoundException, VisualizationDatabaseException {
		connect(jdbcClass, url, user, password);
	}
	
	DatabaseAccess(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * The caller keeps ownership of the result set; the iterator advances it but never closes it.
	 */
	Iterator<Row> getResultSetIterator(ResultSet resultSet) throws SQLException{
		return new ResultSetIterator(resultSet);
	}

	Iterator<Row> getResultSetIterator(String table) throws SQLException, VisualizationDatabaseException {
		ResultSetIterator iterator = new ResultSetIterator(getResultSet(table));
		iterator.closeWhenDone = true;
		return iterator;
	}
	
	/**
	 * The argument is run as a complete SQL query, not as a table name. Each call opens a new
	 * statement on the current connection.
	 */
	ResultSet getResultSet(String table) throws VisualizationDatabaseException, SQLException {
		
		Statement statement = connection.createStatement();
		
		return statement.executeQuery(table);
	}
	
	Map<String, Integer> getSQLTypesMap(String table) throws SQLException, VisualizationDatabaseException {
		ResultSet resultSet = getResultSet(table);
		try {
			return getSQLTypesMap(resultSet);
		} finally {
			resultSet.getStatement().close();
		}
	}
	
	/**
	 * Any earlier connection is closed first, so one instance holds at most one open connection.
	 * The old connection is closed even when the new arguments are rejected.
	 */
	void connect(String jdbcClass, String url, String user, String password) throws BadParameterException, SQLException, ClassNotFoundException, VisualizationDatabaseException {
		disconnect();
		if(url == null)
			throw new BadParameterException("url", null, "DatabaseAccess");

		// With no driver class given, the class name comes from whichever registered driver
		// accepts the URL. That name is still needed below for the vendor check.
		if(null == jdbcClass) {
			jdbcClass = DriverManager.getDriver(url).getClass().getName();
		}
		else {
            Class.forName(jdbcClass);
		}

		// Credentials are passed only when at least one is given. Passing both as null uses the
		// URL-only form of the call.
		if(null == user && null == password) {
			connection = DriverManager.getConnection(url);
		} else {
			connection = DriverManager.getConnection(url, user, password);
		}

		// Handle vendor driver issues
		if (jdbcClass != null) {
			// Driver classes whose names start with "spssoem" need an unlock call by reflection
			// before use. Any failure there, including a missing class, is reported as a database
			// exception for this URL.
			if(jdbcClass.startsWith("spssoem")) {
				try {
					Class dd = Class.forName(dataDirectClassName);
					Method unlock = dd.getMethod("unlock", String.class);
					// The unlock is skipped when the connection is not an instance of that
					// extension class.
					if(dd.isInstance(connection)) {
						unlock.invoke(connection, dataDirectParameter);
					}

				} catch(Exception e) {
					throw new VisualizationDatabaseException(url, e);
				}
			}
		}
	}

	/**
	 * Disconnects from the database.
	 * @throws SQLException If an error occurs while disconnecting.
	 */
	void disconnect() throws SQLException {
		// Calling this repeatedly, or with no connection, does nothing and does not throw.
		if(connection != null) {
			if(!connection.isClosed())
				connection.close();
		}
	}

	/**
	 * Returns null when no connection was ever set. Otherwise the text is whatever the driver's
	 * toString gives.
	 */
	String getConnectionString() {
		return (connection == null) ? null : connection.toString();
	}


	/**
	 * Retrieves the SQL datatype for each column in the result set.  The mapped
	 * value is one of the <code>java.sql.Types</code> constant values.
	 *
	 * @param resultSet to evaluate.
	 * @return the mapping between fieldname and SQL datatype.
	 * @throws SQLException if unable to obtain type information from resultSet.
	 * @see ResultSetMetaData
	 * @see java.sql.Types
	 */
	public static Map<String, Integer> getSQLTypesMap(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();

		Map<String, Integer> sqlTypesMap = new HashMap<String, Integer>();

		// JDBC columns are 1-based, so loop index i maps to column i + 1. Duplicate column names
		// keep the type of the last one.
		for (int i = 0; i < metaData.getColumnCount(); i++) {
			sqlTypesMap.put(metaData.getColumnName(i + 1), metaData.getColumnType(i + 1));
		}

		return sqlTypesMap;
	}


	/**
	 * Converts the SQL datatype to the Visualization definition of the datatype.
	 *
	 * @param jdbcType a datatype defined in java.sql.Types
	 * @return Visualization datatype
	 * @see Source#getType()
	 * @see java.sql.Types
	 */
	public static VariableType convertType(int jdbcType) {
		// BIT and BOOLEAN map to different variable types. Small integer types map to ordered
		// numbers rather than plain numbers.
		switch (jdbcType) {
			case (Types.BIGINT):
				return VariableType.NUMBER;

			case (Types.BIT):
				return VariableType.BOOLEAN;

			case (Types.BOOLEAN):
				return VariableType.FLAG;

			case (Types.DATE):
				return VariableType.DATE_NUMERIC;

			case (Types.DECIMAL):
				return VariableType.NUMBER;

			case (Types.DOUBLE):
				return VariableType.NUMBER;

			case (Types.FLOAT):
				return VariableType.NUMBER;

			case (Types.INTEGER):
				return VariableType.NUMBER;

			case (Types.NUMERIC):
				return VariableType.NUMBER;

			case (Types.REAL):
				return VariableType.NUMBER;

			case (Types.SMALLINT):
				return VariableType.ORDERED_NUMBERS;

			case (Types.TIME):
				return VariableType.DATE_NUMERIC;

			case (Types.TIMESTAMP):
				return VariableType.DATE_NUMERIC;

			case (Types.TINYINT):
				return VariableType.ORDERED_NUMBERS;
		}

		// Every type not listed, including character and binary types, is treated as a set of
		// categories.
		return VariableType.SET;
	}

	/**
	 * Returns a date format pattern if jdbcType is
	 * a JDBC datetime column.
	 *
	 * @param jdbcType type of column
	 * @return date format pattern if type is JDBC datetime, otherwise null
	 */
	public static String getDateFormat(int jdbcType) {
		switch (jdbcType) {
			case (Types.DATE):
				// These patterns match the formats used when date and time columns are read as
				// strings.
				return "yyyy-MM-dd";

			case (Types.TIME):
				return "HH:mm:ss.SSS";

			case (Types.TIMESTAMP):
				return "yyyy-MM-dd'T'HH:mm:ss.SSS";

			default:
				return null;
		}
	}

	/**
	 * Expose the JDBC interface to Visualization.
	 */
	private class JDBCRow implements Row	{
		/**
		 * Every row from one iterator shares this reader, so a row's values are only valid while
		 * the result set is positioned on that row.
		 */
		private final JDBCResultSetReader reader;
		JDBCRow(JDBCResultSetReader reader) {
			this.reader = reader;
		}

		public double getDouble(String sourceName) throws VisualizationException {
			return reader.readColumnAsDouble(sourceName);
		}

		public String getString(String sourceName) throws VisualizationException {
			return reader.readColumnAsString(sourceName);
		}
	}

	private class JDBCResultSetReader {
		private final ResultSet resultSet;
		private final Map<String, Integer> jdbcTypes;
		private final NumberFormat formatter;

		public JDBCResultSetReader(ResultSet resultSet) throws SQLException {
			this.resultSet = resultSet;
			jdbcTypes = getSQLTypesMap(resultSet);
			// The US locale fixes the decimal separator to '.'. Parsing and formatting therefore
			// do not depend on the default locale.
			formatter = DecimalFormat.getInstance(Locale.US);
			formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
		}

		/**
		 * Parses the input string into a double.
		 *
		 * @param s the string to parse.
		 * @return the resulting double value or Double.NaN if unable to parse
		 */
		private double parseDouble(String s) {
			// Null, empty and unparseable text all become NaN, never an exception.
			if ((s == null) || (s.length() == 0)) {
				return (Double.NaN);
			} else {
				try {
					// The formatter is shared with the formatting method, which turns grouping
					// off. Grouping is turned back on here so that input like "1,234.5" parses as
					// 1234.5.
					formatter.setGroupingUsed(true);

					return (formatter.parse(s).doubleValue());
				} catch (Exception e) {
					return (Double.NaN);
				}
			}
		}

		/**
		 * Represents the input double value as a String.
		 *
		 * @param value the double to represent as a String
		 * @return a String representation of value or null if value is Double.NaN
		 */
		private String parseString(double value) {
			// NaN becomes null, so a missing number reads as a missing string.
			if (Double.isNaN(value)) {
				return (null);
			} else {
				// Grouping is off so that 1234.5 is written as "1234.5", not "1,234.5".
				formatter.setGroupingUsed(false);
				return (formatter.format(value));
			}
		}

		/**
		 * Returns the contents of the stream as a String, with line breaks removed.
		 *
		 * @param inputStream the inputStream to parse.
		 * @return the resulting String value or null if unable to read
		 */
		private String parseString(InputStream inputStream) {
			if (inputStream == null) {
				return (null);
			}
			// Lines are joined with no separator, so "a\nb" becomes "ab". Bytes are decoded with
			// the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String s = null;
			StringBuffer sb = new StringBuffer();

			try {
				while ((s = reader.readLine()) != null) {
					sb.append(s);
				}
			} catch (IOException ioe) {
				// A read or close failure discards any partial text and returns null.
				sb = null;
			} finally {
				try {
					reader.close();
				} catch (IOException ioe) {
					sb = null;
				}
			}

			return (sb == null ? null : sb.toString());
		}

		/**
		 * Reads the contents of the specified column as a String.
		 *
		 * @param field the column to read.
		 * @return the String value, or null if conversion is not possible.
		 */
		public String readColumnAsString(String field)  {
			Time time; //only used in 'case' so declaration is needed
			Date date; //only used in 'case' so declaration is needed
			Timestamp timestamp; //only used in 'case' so declaration is needed
			String s = null;

			try {
				// A field name not found in the type map makes the unboxing throw
				// NullPointerException. That exception is not caught here.
				switch (jdbcTypes.get(field)) {
					case (Types.NULL):
						break;

					case (Types.CHAR):
					case (Types.VARCHAR):
						s = resultSet.getString(field);

						break;

					// Binary columns have no string form and always yield null.
					case Types.BINARY:
						break;

					case Types.VARBINARY:
						break;

					case Types.LONGVARBINARY:
						break;

					case (Types.BOOLEAN):
						boolean flag = resultSet.getBoolean(field);
						s = resultSet.wasNull() ? null : String.valueOf(flag);
						break;

					case (Types.BIT):
						if (Double.isNaN(resultSet.getDouble(field))) {
							s = null;
						} else {
							s = String.valueOf(resultSet.getBoolean(field));
						}
						break;

					case (Types.DATE):
						if ((date = resultSet.getDate(field)) != null) {
							s = Format.DATE_PARSER.format(date);
						} else {
							s = null;
						}

						break;

					case (Types.TIME):
						if ((time = resultSet.getTime(field)) != null) {
							s = Format.TIME_PARSER.format(time);
						} else {
							s = null;
						}
						break;

					case (Types.TIMESTAMP):
						if ((timestamp = resultSet.getTimestamp(field)) != null) {
							s = Format.DATETIME_PARSER.format(timestamp);
						} else {
							s = null;
						}
						break;

					case (Types.TINYINT):
						// Integer getters return 0 for SQL NULL, so a null numeric cell reads as
						// "0", not null.
						s = parseString(resultSet.getByte(field));

						break;

					case (Types.SMALLINT):
						s = parseString(resultSet.getShort(field));

						break;

					case (Types.BIGINT):
						s = parseString(resultSet.getLong(field));

						break;

					case (Types.INTEGER):
						s = parseString(resultSet.getInt(field));

						break;

					case (Types.REAL):
						s = parseString(resultSet.getFloat(field));

						break;

					case (Types.FLOAT):
					case (Types.DOUBLE):
						s = parseString(resultSet.getDouble(field));

						break;

					case (Types.DECIMAL):
					case (Types.NUMERIC):
						BigDecimal decimal = resultSet.getBigDecimal(field);
						// DECIMAL and NUMERIC go through BigDecimal so that SQL NULL stays null.
						// Large values lose precision when converted to double.
						s = decimal == null ? null : parseString(decimal.doubleValue());

						break;

					case (Types.LONGVARCHAR):
						s = parseString(resultSet.getAsciiStream(field));

						break;

					default:
						s = null;
						break;
				}
			} catch (SQLException sqle) {
				s = null;
			}

			return (s);
		}

		/**
		 * Reads the contents of the specified column as a double. The column must be numeric (that is,
		 * one of the JDBC column types: JAVA.SQL.TYPES.BIGINT, JAVA.SQL.TYPES. BIT (treat as boolean),
		 * JAVA.SQL.TYPES.DECIMAL, JAVA.SQL.TYPES. DOUBLE, JAVA.SQL.TYPES. FLOAT, JAVA.SQL.TYPES.INTEGER,
		 * JAVA.SQL.TYPES.NUMERIC, JAVA.SQL.TYPES. REAL, JAVA.SQL.TYPES.SMALLINT and JAVA.SQL.TYPES.TINYINT)
		 * or a character column holding a number.
		 *
		 * @param field the column to read.
		 * @return the numeric value.
		 */
		public double readColumnAsDouble(String field) {
			double data = java.lang.Double.NaN;

			try {
				// Unknown field names throw NullPointerException on unboxing, as in the string
				// reader.
				switch (jdbcTypes.get(field)) {
					case (Types.NULL):
						data = java.lang.Double.NaN;

						break;

					case (Types.CHAR):
					case (Types.VARCHAR):
						data = parseDouble(resultSet.getString(field));

						break;

					case Types.BINARY:
						break;

					case Types.VARBINARY:
						break;

					case Types.LONGVARBINARY:
						break;

					case (Types.BIT):
					case (Types.BOOLEAN):
						// SQL NULL in a BIT column reads as false, so it becomes 0.0.
						data = resultSet.getBoolean(field) ? 1.0 : 0.0;

						break;

					case (Types.DATE):
					case (Types.TIME):
					case (Types.TIMESTAMP):
						// Date and time columns have no numeric value here; read them as strings
						// instead.
						data = java.lang.Double.NaN;

						break;

					case (Types.TINYINT):
						// For these integer types, SQL NULL yields NaN.
						data = resultSet.getByte(field);
						if (resultSet.wasNull()) data = java.lang.Double.NaN;

						break;

					case (Types.SMALLINT):
						data = resultSet.getShort(field);
						if (resultSet.wasNull()) data = java.lang.Double.NaN;

						break;

					case (Types.BIGINT):
						data = resultSet.getLong(field);
						if (resultSet.wasNull()) data = java.lang.Double.NaN;

						break;

					case (Types.INTEGER):
						data = resultSet.getInt(field);
						if (resultSet.wasNull()) data = java.lang.Double.NaN;

						break;

					case (Types.REAL):
						data = resultSet.getFloat(field);

						break;

					case (Types.FLOAT):
					case (Types.DOUBLE):
						data = resultSet.getDouble(field);

						break;

					case (Types.DECIMAL):
					case (Types.NUMERIC):
						BigDecimal decimal = resultSet.getBigDecimal(field);
						data = decimal == null ? java.lang.Double.NaN : decimal.doubleValue();

						break;

					case (Types.LONGVARCHAR):
						data = parseDouble(parseString(resultSet.getAsciiStream(field)));
						break;

					default:
						data = java.lang.Double.NaN;

						break;
				}
			} catch (SQLException sqle) {
				data = java.lang.Double.NaN;
			}

			return (data);
		}


	}

	private class ResultSetIterator implements Iterator<Row> {
		private final ResultSet resultSet;
		private final JDBCResultSetReader reader;
		private JDBCRow nextRow = null;
		private boolean closeWhenDone = false;
		private boolean closed = false;
		/**
		 * Building the reader reads the column type map once, up front, for all rows.
		 */
		private ResultSetIterator(ResultSet resultSet) throws SQLException {
			this.resultSet = resultSet;
			this.reader = new JDBCResultSetReader(resultSet);
		}

		public final boolean hasNext() {
			try {
				// hasNext advances the cursor at most once per row. A row fetched but not yet
				// consumed is kept, so repeated calls do not skip rows.
				if(nextRow != null) return true;
				if(closed) return false;
				if(resultSet.next()) {
					nextRow = new JDBCRow(reader);
					return true;
				}
				if(closeWhenDone) {
					closed = true;
					resultSet.getStatement().close();
				}
			}
			catch(SQLException e) {
				// A driver error while advancing ends iteration quietly; it is logged but not
				// thrown.
				Log.warning("SQL error: " + e.getMessage());
			}
			return false;
		}
		public final Row next() {
			// When the rows are exhausted this logs and returns null instead of throwing
			// NoSuchElementException.
			if(!hasNext()) {
				Log.warning("error: no more element!");
				return null;
			}
			JDBCRow nextRow = this.nextRow;
			this.nextRow = null;
			return nextRow;
		}
		public final void remove() {throw new UnsupportedOperationException();}
	}
}
