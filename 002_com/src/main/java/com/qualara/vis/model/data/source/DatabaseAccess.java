package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.Copyright;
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
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of Northwind\r\n\r\n" +
        "Northwind Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright Northwind Ltd. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
@SuppressWarnings("SqlDialectInspection")
class DatabaseAccess {
    private Connection connection;

    private String dataDirectClassName = "com.ddtek.jdbc.extensions.ExtEmbeddedConnection";
    private String dataDirectParameter = "<DATADIRECT_UNLOCK_KEY>";

    /**
     * Create a DatabaseAccess connected to the database described by driverClassName, url.
     *
     * @param driverClassName The java class of the JDBC driver. If this is null
     *                        the driver is looked up from the url.
     * @param url             The url to access the database.
     * @param userid          The userID to access the database. If this is null we assume
     *                        no credentials are required to access the database.
     * @param password        The password to access the database. If this is null we assume
     *                        no credentials are required to access the database.
     */
    @SuppressWarnings("unused")
    DatabaseAccess(String driverClassName, String url, String userid, String password) throws BadParameterException, SQLException, ClassNotFoundException, VisualizationDatabaseException {
        // actually connect to the database
        connect(driverClassName, url, userid, password);
    }

    /**
     * Create a DatabaseAccess from a given JDBC connection.
     *
     * @param connection An open (and verified to still be open) connection
     *                   to the database the user wishes to access.
     */
    DatabaseAccess(Connection connection) {
        this.connection = connection;
    }

    /**
     * Returns an iterator that iterates through the rows of
     * the given ResultSet.
     *
     * @param resultSet A ResultSet obtained from an open JDBC connection.
     * @return An iterator over the rows of resultSet.
     */
    Iterator<Row> getResultSetIterator(ResultSet resultSet)
            throws SQLException {
        return new ResultSetIterator(resultSet);
    }

    /**
     * Returns an iterator that iterates through the rows of
     * a ResultSet obtained from a given SQL statement.
     *
     * @param sqlQuery A String of Structured Query Language statements
     *                 which can describe a method of retrieving information from a database.
     * @return An iterator over the rows returned by the query.
     */
    Iterator<Row> getResultSetIterator(String sqlQuery)
            throws SQLException, VisualizationDatabaseException {
        ResultSetIterator iterator = new ResultSetIterator(getResultSet(sqlQuery));
        iterator.closeWhenDone = true;
        return iterator;
    }

    /**
     * Returns the raw ResultSet from the SQL query.
     *
     * @param sqlQuery A String of Structured Query Language statements
     *                 which can describe a method of retrieving information from a database.
     * @return A ResultSet for the statements sqlQuery. The caller
     * is responsible for closing this query (and, thus, the return
     * value of ResultSet.getStatement()).
     */
    ResultSet getResultSet(String sqlQuery)
            throws VisualizationDatabaseException, SQLException {
        return connection.createStatement().executeQuery(sqlQuery);
    }

    /**
     * Returns the SQL types of the columns returned by the query.
     *
     * @param sqlQuery A String of Structured Query Language statements
     *                 which can describe a method of retrieving information from a database.
     * @return A Map with the name of the fields as the keys, and the values are the
     * types.
     */
    Map<String, Integer> getSQLTypesMap(String sqlQuery)
            throws SQLException, VisualizationDatabaseException {
        ResultSet resultSet = getResultSet(sqlQuery);
        try {
            return getSQLTypesMap(resultSet);
        } finally {
            resultSet.getStatement().close();
        }
    }

    /**
     * This method connects to the database. If this object
     * is "connected" when this method is called it will close the connection.
     *
     * @param className The name of the class which is the JDBC driver.
     * @param url       A URL suitable to connect to the database
     * @param username  The user name to access the database.
     * @param password  The password to access the database.
     */
    void connect(String className, String url, String username,
                 String password) throws BadParameterException, SQLException,
            ClassNotFoundException, VisualizationDatabaseException {

        Log.fine("Entering com.qualara.vis.model.data.source.DatabaseAccess.connect");


        // Any connection this object already holds is closed before the new one is opened, so
        // calling connect again replaces the old connection rather than leaking it.
        disconnect();

        // The check comes after disconnect, so a null url still leaves this object with its
        // previous connection closed.
        if (url == null) {
            Log.fine("Exiting com.qualara.vis.model.data.source.DatabaseAccess.connect with BadParameterException");
            throw new BadParameterException("url", null, "DatabaseAccess");
        }

        // If we have a Java name of a driver class instantiate and register it. Otherwise
        // look up the driver registered for the URL.
        if (className == null) {
            // With no class name given, the driver's class is taken from whichever driver
            // DriverManager already matches to the url. That driver is then loaded again through
            // the context loader below.
            className = DriverManager.getDriver(url).getClass().getName();
        }
        if (className != null) {

            Driver driver = null;
            try {
                // The thread's context class loader is tried first, so driver classes visible only
                // to the calling application can be found. The loader of this class is the
                // fallback when no context loader is set.
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null)
                    loader = DatabaseAccess.class.getClassLoader();
                driver = (Driver) loader.loadClass(className).newInstance();
            } catch (IllegalAccessException iae) {
                // error loading driver
                Log.finest("com.qualara.vis.model.data.source.DatabaseAccess.connect: Error loading driver" + iae.getMessage());
            } catch (InstantiationException iae) {
                // error loading driver
                Log.finest("com.qualara.vis.model.data.source.DatabaseAccess.connect: Error loading driver" + iae.getMessage());
            }
            DriverManager.registerDriver(driver);

        } else {
            Log.finest("com.qualara.vis.model.data.source.DatabaseAccess.connect: No driverName was specified");
        }
        // The connection is always opened through the driver DriverManager picks for the url,
        // whether or not a class name was passed in.
        Driver driver = DriverManager.getDriver(url);

        Properties properties = new Properties();
        // Credentials are only sent when both values are present. A user name without a password
        // sends neither.
        if (username != null && password != null) {
            // If username and password were provided add them as properties
            properties.setProperty("user", username);
            properties.setProperty("password", password);
        }

        // get a connection to the database
        this.connection = driver.connect(url, properties);

        // Every new connection goes through unlock. For connections without a matching unlock
        // method this does nothing but log.
        unlock(this.connection);

        Log.fine("Exiting com.qualara.vis.model.data.source.DatabaseAccess.connect normally");
    }

    /**
     * In case of a DataDirect driver, we need to use the
     * unlock method.
     *
     * @param conn is the connection object.
     */
    private void unlock(Connection conn) {
        Log.fine("Entering com.qualara.vis.model.data.source.DatabaseAccess");

        try {
            // The method is found by reflection, so this class needs no compile-time dependency on
            // the driver. Any other connection type fails the lookup and lands in the catch below.
            Method unlock = conn.getClass().getMethod("unlock", new Class[]{String.class});
            // The value of dataDirectParameter is passed unchanged as the single String argument.
            Boolean result = (Boolean) unlock.invoke(conn, new Object[]{dataDirectParameter});

            Log.finest("com.qualara.vis.model.data.source.DatabaseAccess.unlock : unlocking result=" + result);
        } catch (Throwable ex) {
            // not a DataDirect connection, or unlocking failed; only log it
            Log.fine("Exiting com.qualara.vis.model.data.source.DatabaseAccess - failed to unlock with exception:" + ex.getMessage());
        }
    }

    /**
     * This method disconnects from the database. It may be safely called
     * multiple times, even if the connection has not yet been established
     * or if the connection was previously closed.
     */
    void disconnect() throws SQLException {

        // isClosed is checked first, so repeated calls and calls before any connect do nothing.
        if (connection != null && !connection.isClosed())
            connection.close();
    }

    /**
     * Interrogates the connection to see what might be a reasonable presentation
     * of the connection string.
     *
     * @return a string representation of the connection, or null if there is no connection
     */
    String getConnectionString() {
        return connection == null ? null : connection.toString();
    }

    /**
     * Returns a Map that contains the SQL types of the given resultSet.
     *
     * @param resultSet A ResultSet obtained from an open JDBC connection.
     * @return A Map where the keys are the names of the fields in the
     * resultSet, and the values are the SQL types of the data.
     */
    @SuppressWarnings("WeakerAccess")
    public static Map<String, Integer> getSQLTypesMap(ResultSet resultSet)
            throws SQLException {
        // Column names become the map keys. Two result columns with the same name keep only the
        // type of the later one.
        ResultSetMetaData metaData = resultSet.getMetaData();

        // create a map giving the type of each column
        Map<String, Integer> jdbcTypes =
                new HashMap<String, Integer>();
        // JDBC column indexes start at 1, hence i + 1. For 3 columns the indexes read are 1, 2 and
        // 3.
        for (int i = 0; i < metaData.getColumnCount(); i++) {
            jdbcTypes.put(metaData.getColumnName(i + 1),
                    metaData.getColumnType(i + 1));

        }
        return jdbcTypes;
    }

    /**
     * Returns a VariableType for a given SQLTypes.
     * Notes: Not all values of the Variable Type can be retrieved by
     * the SQLTypes. Types that are not recognized are mapped to SET.
     *
     * @param jdbcType A datatype used by java.sql.Types
     * @return A VariableType that is closest related to jdbcType
     */
    @SuppressWarnings("WeakerAccess")
    public static VariableType convertType(int jdbcType) {
        // BIT and BOOLEAN map to different variable types. SMALLINT and TINYINT map to
        // ORDERED_NUMBERS, while the other integer types map to NUMBER.
        if (jdbcType == Types.BIGINT) {
            // java.sql.Types.BIGINT:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.BIT) {
            // java.sql.Types.BIT:
            return VariableType.BOOLEAN;
        } else if (jdbcType == Types.BOOLEAN) {
            // java.sql.Types.BOOLEAN:
            return VariableType.FLAG;
        } else if (jdbcType == Types.DATE) {
            // java.sql.Types.DATE:
            return VariableType.DATE_NUMERIC;
        } else if (jdbcType == Types.DECIMAL) {
            // java.sql.Types.DECIMAL:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.DOUBLE) {
            // java.sql.Types.DOUBLE:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.FLOAT) {
            return VariableType.NUMBER;
        } else if (jdbcType == Types.INTEGER) {
            // java.sql.Types.INTEGER:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.NUMERIC) {
            // java.sql.Types.NUMERIC:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.REAL) {
            // java.sql.Types.REAL:
            return VariableType.NUMBER;
        } else if (jdbcType == Types.SMALLINT) {
            // java.sql.Types.SMALLINT:
            return VariableType.ORDERED_NUMBERS;
        } else if (jdbcType == Types.TIME) {
            // java.sql.Types.TIME:
            return VariableType.DATE_NUMERIC;
        } else if (jdbcType == Types.TIMESTAMP) {
            // java.sql.Types.TIMESTAMP:
            return VariableType.DATE_NUMERIC;
        } else if (jdbcType == Types.TINYINT) {
            // java.sql.Types.TINYINT:
            return VariableType.ORDERED_NUMBERS;
        } else {
            // Any type not listed, including CHAR and VARCHAR, is treated as categorical.
            return VariableType.SET;
        }

    }

    /**
     * Returns the date pattern for a JDBC date, time or timestamp type, and null for every other
     * type. For example, TIMESTAMP gives values like 2011-03-04T13:05:09.250.
     */
    public static String getDateFormat(int jdbcType) {
        String dateFormat = null;

        if (jdbcType == Types.DATE) dateFormat = "yyyy-MM-dd";
        else if (jdbcType == Types.TIME) dateFormat = "HH:mm:ss.SSS";
        else if (jdbcType == Types.TIMESTAMP) dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        else dateFormat = null;

        return dateFormat;
    }

    /**
     * This is the iterator handling JDBC ResultSet objects.
     */
    private class ResultSetIterator implements Iterator<Row> {
        /**
         * The rows this iterator returns do not copy values. Each one reads from the ResultSet's
         * current position, so a row is only valid until the iteration advances again.
         */
        private final ResultSet resultSet;
        private final JDBCResultSetReader resultSetReader;
        /**
         * Holds a row that hasNext has already fetched but next has not yet returned. This lets
         * hasNext be called repeatedly without skipping rows.
         */
        private JDBCRow nextRow = null;
        private boolean closeWhenDone = false;
        private boolean closed = false;

        @SuppressWarnings("WeakerAccess")
        private ResultSetIterator(ResultSet resultSet)
                throws SQLException {
            // create the ResultSet to read later
            this.resultSet = resultSet;
            resultSetReader = new JDBCResultSetReader(resultSet);
        }

        public final boolean hasNext() {
            // Returns true if the iteration has more elements. (In
            // other words, returns true if next would return an element
            // rather than returning null.)
            try {
                // A row that is already pending is not fetched again. Calling hasNext twice must
                // not advance the cursor twice.
                if (nextRow != null) {
                    return true;
                } else if (closed) {
                    return false;
                } else if (resultSet.next()) {
                    // save next row now
                    nextRow = new JDBCRow(resultSetReader);
                    return true;
                } else {
                    if (closeWhenDone) {
                        closed = true;
                        resultSet.getStatement().close();
                    }
                    return false;
                }
            } catch (SQLException sqe) {
                // An SQL error ends the iteration as if no rows were left. It is only logged, and
                // the caller sees a shorter result.
                Log.warning("SQL error: " + sqe.getMessage());
                return false;
            }
        }

        public final Row next() {
            // Returns the next element in the iteration.
            if (!hasNext()) {
                Log.warning("error: no more element!");

                // Past the end this returns null instead of throwing NoSuchElementException.
                return null;
            }

            JDBCRow currentRow = nextRow;
            // The pending row is cleared so the next hasNext call advances the cursor.
            nextRow = null;

            return currentRow;
        }

        /**
         * Rows cannot be deleted through this iterator.
         */
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Class to read values from a database ResultSet.
     */
    private class JDBCResultSetReader {
        private final ResultSet resultSet;
        private final Map<String, Integer> jdbcTypes;
        /**
         * The format is fixed to the US locale, so '.' is always the decimal point and ',' the
         * grouping separator, whatever the default locale is.
         */
        private final NumberFormat numberFormat;

        /**
         * Default constructor (note that the fetching of SQL types is done only
         * once).
         *
         * @param resultSet ResultSet to read
         */
        public JDBCResultSetReader(ResultSet resultSet)
                throws SQLException {
            this.resultSet = resultSet;
            // Column types are read from the metadata once, when the reader is built, and are used
            // by every row.
            this.jdbcTypes = getSQLTypesMap(resultSet);
            this.numberFormat = DecimalFormat.getInstance(Locale.US);
            this.numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
        }

        private double parseDouble(String value) {

            // empty values are not parsed
            if (value == null || value.length() == 0) {
                return Double.NaN;
            }
            try {
                // Grouping is switched on for parsing, so "1,234.5" reads as 1234.5. parseString
                // switches it off on the same shared format, so each method sets it before use.
                numberFormat.setGroupingUsed(true);
                Number number = numberFormat.parse(value);
                return number.doubleValue();
            } catch (Exception e) {
                return Double.NaN;
            }
        }

        private String parseString(double value) {
            // NaN stands for a missing value here and becomes null rather than the text "NaN".
            if(Double.isNaN(value)) return null;
            // Grouping is off so that output can be parsed back. 1234.5 becomes "1234.5", not
            // "1,234.5".
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(value);
        }

        private String parseString(InputStream stream) {
            // SQL NULL gives no stream
            if (stream == null) {
                return null;
            }
            // loop through stream.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            // readLine drops line terminators, so multi-line text comes back joined with no
            // separators.
            StringBuffer sb = new StringBuffer();
            String str = "";
            try {
                while ((str = bufferedReader.readLine()) != null) {
                    sb.append(str);
                }

            } catch (IOException ioException) {
                try {
                    bufferedReader.close();
                } catch (IOException e) { /* Do nothing... */ }

                // A failed read gives null, the same result as SQL NULL.
                return null;
            } catch (Throwable t) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    return null;
                }
                throw t;
            }
            try {
                bufferedReader.close();
            } catch (IOException e) {
                return null;
            }

            return sb.toString();
        }

        /**
         * Reads a column (by column name) as a String Value
         *
         * @param columnName of the SQLResult to read
         */
        public String readColumnAsString(String columnName) {
            String value = null;
            try {
                // An unknown column name has no entry, so this unboxing throws
                // NullPointerException. Types with no case leave the value null.
                switch (jdbcTypes.get(columnName).intValue()) {
                    case Types.BIT: // java.sql.Types.BIT
                        if (Double.isNaN(resultSet.getDouble(columnName))) {
                            value = null;
                        } else {
                            value = String.valueOf(resultSet.getBoolean(columnName));
                        }
                        break;
                    case Types.BOOLEAN: // java.sql.Types.BOOLEAN
                        boolean flagValue = resultSet.getBoolean(columnName);
                        value = resultSet.wasNull() ? null : String.valueOf(flagValue);
                        break;
                    case Types.TINYINT: // java.sql.Types.TINYINT
                        byte byteValue = resultSet.getByte(columnName);
                        // Integer types pass through the shared number format. Getters like
                        // getByte return 0 for SQL NULL, so a NULL cell reads as "0".
                        value = parseString(byteValue);
                        break;
                    case Types.BIGINT: // java.sql.Types.BIGINT
                        long longValue = resultSet.getLong(columnName);
                        value = parseString(longValue);
                        break;
                    case Types.LONGVARCHAR: // java.sql.Types.LONGVARCHAR
                        InputStream stream = resultSet.getAsciiStream(columnName);
                        value = parseString(stream);

                        break;
                    case Types.CHAR: // java.sql.Types.CHAR
                    case Types.VARCHAR: // java.sql.Types.VARCHAR
                        value = resultSet.getString(columnName);

                        break;
                    case Types.DECIMAL: // java.sql.Types.DECIMAL
                    case Types.NUMERIC: // java.sql.Types.NUMERIC
                        BigDecimal bigDecimal = resultSet.getBigDecimal(columnName);
                        // DECIMAL and NUMERIC are converted to double first, so digits beyond
                        // double precision are lost.
                        value = bigDecimal != null ? parseString(bigDecimal.doubleValue()) : null;
                        break;

                    case Types.DOUBLE: // java.sql.Types.DOUBLE
                    case Types.FLOAT: // java.sql.Types.FLOAT
                        double doubleValue = resultSet.getDouble(columnName);
                        value = parseString(doubleValue);
                        break;

                    case Types.REAL: // java.sql.Types.REAL
                        float floatValue = resultSet.getFloat(columnName);
                        value = parseString(floatValue);
                        break;

                    case Types.INTEGER: // java.sql.Types.INTEGER
                        int intValue = resultSet.getInt(columnName);
                        value = parseString(intValue);
                        break;

                    case Types.SMALLINT: // java.sql.Types.SMALLINT
                        short shortValue = resultSet.getShort(columnName);
                        value = parseString(shortValue);
                        break;
                    case Types.DATE: // java.sql.Types.DATE
                        Date date = resultSet.getDate(columnName);
                        // Dates, times and timestamps are formatted with the shared Format
                        // patterns. SQL NULL gives null.
                        value = date != null ? Format.DATE_PARSER.format(date) : null;
                    break;
                    case Types.TIME: // java.sql.Types.TIME
                        Time time = resultSet.getTime(columnName);
                        value = time != null ? Format.TIME_PARSER.format(time) : null;
                        break;
                    case Types.TIMESTAMP: // java.sql.Types.TIMESTAMP
                        Timestamp timestamp = resultSet.getTimestamp(columnName);
                        value = timestamp != null? Format.DATETIME_PARSER.format(timestamp) : null;
                        break;
                }
            } catch (SQLException sqlException) {
                // SQL errors on a single cell give null instead of ending the read.
                value = null;
            }
            return value;
        }

        /**
         * Reads a column (by column name) as a double value
         *
         * @param columnName of the SQLResult to read
         */
        public double readColumnAsDouble(String columnName) {
            // NaN is the result for missing values, for SQL errors and for any type without a
            // case, including DATE, TIME and TIMESTAMP.
            double value = Double.NaN;

            try {
                switch (jdbcTypes.get(columnName).intValue()) {
                    case Types.BIT: // java.sql.Types.BIT
                    case Types.BOOLEAN: // java.sql.Types.BOOLEAN
                        // SQL NULL reads as false here, so it becomes 0.
                        boolean bitValue = resultSet.getBoolean(columnName);
                        if(bitValue) {
                        	value = 1;
                        } else {
                        	value = 0;
                        }
                        break;
                    case Types.TINYINT: // java.sql.Types.TINYINT
                        byte byteValue = resultSet.getByte(columnName);
                        value = (double) byteValue;
                        if (resultSet.wasNull()) value = Double.NaN;
                        break;
                    case Types.BIGINT: // java.sql.Types.BIGINT
                        long longValue = resultSet.getLong(columnName);
                        value = (double) longValue;
                        if (resultSet.wasNull()) value = Double.NaN;
                        break;
                    case Types.LONGVARCHAR: // java.sql.Types.LONGVARCHAR
                        // convert to stream (if possible)
                        InputStream stream = resultSet.getAsciiStream(columnName);

                        // parse to string
                        String stringValue = parseString(stream);

                        // Long text is read in full and parsed with the US-locale format. Text
                        // that is empty or not numeric gives NaN.
                        value = parseDouble(stringValue);
                        break;
                    // NULL columns never hold a value, so they always read as NaN.
                    case Types.NULL: // java.sql.Types.NULL
                        value = Double.NaN;
                        break;
                    case Types.CHAR: // java.sql.Types.CHAR
                    case Types.VARCHAR: // java.sql.Types.VARCHAR
                        stringValue = resultSet.getString(columnName);

                        value = parseDouble(stringValue);
                        break;
                    case Types.DECIMAL: // java.sql.Types.DECIMAL
                    case Types.NUMERIC: // java.sql.Types.NUMERIC
                        BigDecimal bigDecimal = resultSet.getBigDecimal(columnName);
                        value = bigDecimal != null ? bigDecimal.doubleValue() : Double.NaN;
                        break;

                    case Types.DOUBLE: // java.sql.Types.DOUBLE
                    case Types.FLOAT: // java.sql.Types.FLOAT
                        double doubleValue = resultSet.getDouble(columnName);
                        value = (double) doubleValue;
                        break;

                    case Types.REAL: // java.sql.Types.REAL
                        float floatValue = resultSet.getFloat(columnName);
                        value = (double) floatValue;
                        break;

                    case Types.INTEGER: // java.sql.Types.INTEGER

                        int intValue = resultSet.getInt(columnName);
                        value = (double) intValue;
                        if (resultSet.wasNull()) value = Double.NaN;
                        break;
                    case Types.DATE: // java.sql.Types.DATE
                        break;
                    case Types.TIME: // java.sql.Types.TIME
                        break;
                    case Types.TIMESTAMP: // java.sql.Types.TIMESTAMP
                        break;
                    case Types.SMALLINT: // java.sql.Types.SMALLINT
                        short shortValue = resultSet.getShort(columnName);
                        value = (double) shortValue;
                        if (resultSet.wasNull()) value = Double.NaN;
                        break;
                }
            } catch (SQLException sqlException) {
                value = Double.NaN;
            }
            return value;
        }
    }

    /**
     * A view over the current cursor position of the shared reader. It holds no values of its own.
     */
    private class JDBCRow implements Row {
        private final JDBCResultSetReader resultSetReader;

        JDBCRow(JDBCResultSetReader resultSetReader) {
            this.resultSetReader = resultSetReader;
        }

        public double getDouble(String columnName) throws VisualizationException {
            return resultSetReader.readColumnAsDouble(columnName);
        }

        public String getString(String columnName) throws VisualizationException {
            return resultSetReader.readColumnAsString(columnName);
        }
    }
}
