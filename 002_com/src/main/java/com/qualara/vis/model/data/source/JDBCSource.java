/*
 * Reads rows from a relational database through JDBC and serves them as a Source. The constructor
 * settles the login, checks the specification and opens one connection. Every later query reuses
 * that connection until freeContents closes it. A query is either the specification's full query,
 * used as written, or a SELECT built from the requested columns, the table and an optional WHERE
 * clause; iterator, size and the column metadata all go through it. Column names, types and date
 * formats are read once and cached, and rows come back as views over a live result set.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Credentials;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationDatabaseException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *
 * The Source implemention for database sources.  Currently able to perform
 * a straight select using JDBC.
 *
 */

class JDBCSource implements Source {
    static {
        // try to load driver
        try {
            // Loading the class lets the driver register itself with DriverManager. A failure is
            // only logged, so the error shows later at getConnection if no other driver accepts
            // the URL.
            Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
        } catch (ClassNotFoundException e) {
            Log.warning("JDBCSource", "<static>", "Could not load driver: " + e.getMessage());
        }
    }

    /**
     * Opened in the constructor and shared by every statement this source creates; freeContents
     * closes it.
     */
    private Connection connection;

    private final String table;
    private final String where;
    /**
     * When non-empty, it replaces the table and where pair entirely, both for rows and for size.
     */
    private final String totalQuery;

    private final String id;
    private final String url;

    /**
     * The columns of the query and their types, read once on first use.
     */
    private String[] variables;
    /**
     * Parallel to variables: index i of each array describes column i+1 of the query's metadata.
     */
    private VariableType[] types;
    private String[] dateInputFormats;

    /**
     * Passes no credentials, so the specification's user and password are used as given.
     */
    JDBCSource(DatabaseSourceSpecification spec) throws VisualizationException {
        this(spec, null);
    }

    /**
     * The user name and password are those kept in the credentials for the source's URL, when
     * there are any or the specification names no user (the credentials may then ask for them),
     * and otherwise those of the specification.
     */
    JDBCSource(DatabaseSourceSpecification spec, Credentials credentials) throws VisualizationException {
        id = spec.getId();

        url = spec.getUrl();

        String user = spec.getUser();
        String password = spec.getPassword();
        // Example: a specification with a user, whose URL the credentials hold nothing for, keeps
        // its own login. With no user in the specification, the credentials are asked even if they
        // hold nothing, and a null name is then rejected by the user check below.
        if (credentials != null && url != null && (user == null || credentials.containsCredentials(url))) {
            user = credentials.getNameFor(url);
            password = credentials.getPasswordFor(url);
        }
        where = spec.getWhere();
        totalQuery = spec.getQuery();
        table = spec.getTable();

        // The checks come after the credentials lookup so that a user supplied there counts.
        if (url == null) {
            throw new BadParameterException("url", null, "DatabaseSourceSpecification");
        }

        if (user == null) {
            throw new BadParameterException("user", null, "DatabaseSourceSpecification");
        }

        // A table is needed only when no full query is given.
        if (table == null) {
            if (totalQuery == null) {
                throw new BadParameterException("table", null, "DatabaseSourceSpecification");
            }
        }
        try {
            // Any SQLException here surfaces as VisualizationDatabaseException tagged with this
            // source's id.
            connection = DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            // a refused login is not kept, so the next build asks for it again
            if (credentials != null && e.getSQLState() != null && e.getSQLState().startsWith("28")) {
                // SQLSTATE class 28 marks an invalid authorization.
                credentials.clearCredentials(url);
            }
            throw new VisualizationDatabaseException(getID(), e);
        }

    }

    /**
     * Each call runs a new statement. The iterator reads the result set as it goes, so the
     * connection must stay open until iteration ends.
     */
    public Iterator iterator(Collection variables) throws VisualizationDatabaseException {
        try {
            String query = getQuery(variables);

            Statement stmt = connection.createStatement();
            ResultSet rs = stmt.executeQuery(query);

            return new ResultSetIterator(rs);
        } catch (SQLException e) {
            throw new VisualizationDatabaseException(getID(), e);
        }
    }

    /**
     * Example: variables [a, b], table t and where "x > 1" give "SELECT a, b FROM t WHERE x > 1".
     * A full query ignores the variables, and an empty collection leaves the select list empty.
     */
    private String getQuery(Collection variables) {
        String query;
        if (totalQuery != null && totalQuery.length() != 0) {
            query = totalQuery;
        } else {
            query = "SELECT ";

            Iterator iterator = variables.iterator();
            while (iterator.hasNext()) {
                String varName = (String) iterator.next();
                query += varName;
                if (iterator.hasNext()) {
                    query += ", ";
                }
            }

            query += " FROM " + table;

            if (where != null && where.length() > 0) {
                query += " WHERE " + where;
            }
        }
        return query;
    }

    public int size() throws VisualizationDatabaseException {
        // this query returns the number of cases which match the "where" clause
        try {
            // A full query is not wrapped in COUNT; it is run and its rows are counted by stepping
            // through every one.
            if (totalQuery != null && totalQuery.length() != 0) {

                Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(totalQuery);
                int n = 0;
                while(rs.next()){
                    n++;
                }
                return n;
            } else {
                // Example: table t and where "x > 1" give "SELECT COUNT(*) FROM t WHERE x > 1",
                // whose single result row holds the count in column 1.
                String query = "SELECT COUNT(*) FROM " + table;

                if (where != null && where.length() > 0) {
                    query += " WHERE " + where;
                }
                Log.info("JDBCSource", "size", "Query is: " + query);

                Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                rs.next();

                return rs.getInt(1);
            }
        } catch (SQLException e) {
            throw new VisualizationDatabaseException(getID(), e);
        }
    }

    /**
     * Ends the source's use; a failure to close is only logged, not thrown.
     */
    public void freeContents() {
        try {
            connection.close();
        } catch (SQLException e) {
            Log.warning("JDBSource", "freeContents", "Could not close cconnection: " + e.getMessage());
        }
    }

        /**
     * Get the metadata for the data source.
     * @return a ResultSetMetaData object describing the columns in the query
     * @throws SQLException if the database access fails
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        // Asking for "*" makes a built query select every column of the table, while a full query
        // decides its own columns. Only the result's metadata is used, not its rows.
        String query = getQuery(Collections.singletonList("*"));
        Statement stmt = connection.createStatement();
        ResultSet rs = stmt.executeQuery(query);
        return rs.getMetaData();
    }

    public String getID() {
        return id;
    }

    public String getName() {
        // Falls back to the URL for sources defined only by a full query.
        return table != null ? table : url;
    }

    /**
     * Like getType and getDateInputFormats, this triggers the one-time metadata read and returns
     * the cached array itself, so callers share it.
     */
    public String[] getVariables() {
        readColumns();
        return variables;
    }

    public VariableType[] getType() {
        readColumns();
        return types;
    }

    public String[] getDateInputFormats() {
        readColumns();
        return dateInputFormats;
    }

    /**
     * Database sources carry no output formats, labels or multiple-response sets here, so these
     * return null.
     */
    public FormatSpecification[] getOutputFormats() {
        return null;
    }

    public String[] getVariableLabels() {
        return null;
    }

    public String[] getColumnLabels() {
        return null;
    }

    public String[][] getMultipleResponseComponents() {
        return null;
    }

    /**
     * Takes the names and JDBC types of the query's columns; a failed query gives no columns.
     */
    private void readColumns() {
        // variables marks that the metadata was read; after a failure it becomes an empty array,
        // so the query is not retried.
        if (variables != null) {
            return;
        }
        try {
            ResultSetMetaData metaData = getMetaData();
            int count = metaData.getColumnCount();
            variables = new String[count];
            types = new VariableType[count];
            dateInputFormats = new String[count];
            for (int i = 0; i < count; i++) {
                // JDBC columns are numbered from 1, the arrays from 0.
                int jdbcType = metaData.getColumnType(i + 1);
                variables[i] = metaData.getColumnName(i + 1);
                types[i] = DatabaseAccess.convertType(jdbcType);
                // JDBCRow gives dates, times and timestamps alike in Format.DATETIME_PARSER's form
                dateInputFormats[i] = DatabaseAccess.getDateFormat(jdbcType) == null ? null : Format.ISO_DATETIME_PATTERN;
            }
        } catch (SQLException e) {
            Log.warning("JDBCSource", "readColumns", "Could not read the columns: " + e.getMessage());
            variables = new String[0];
            types = new VariableType[0];
            dateInputFormats = new String[0];
        }
    }

    /**
     * A view of whatever row the shared result set is on now, not a copy; once the iterator
     * advances, an older JDBCRow reads the new row.
     */
    private class JDBCRow implements Row {
        private final ResultSet resultSet;
        private final Map dates;

        JDBCRow(ResultSet resultSet, Map dates) {
            this.resultSet = resultSet;
            this.dates = dates;
        }
        public double getDouble(String varName) throws VisualizationException {
            try {
                // BIT and BOOLEAN columns read as 1 or 0
                int type = resultSet.getMetaData().getColumnType(resultSet.findColumn(varName));
                // Example: a BIT column holding true gives 1.0; other types use the driver's
                // numeric conversion.
                double value = type == java.sql.Types.BIT || type == java.sql.Types.BOOLEAN
                        ? (resultSet.getBoolean(varName) ? 1 : 0) : resultSet.getDouble(varName);
                // a NULL is a missing value
                return resultSet.wasNull() ? Double.NaN : value;
            } catch (SQLException e) {
                throw new VisualizationDatabaseException(getID(), e);
            }
        }

        public String getString(String varName) throws VisualizationException {
            try {
                // dates maps the names of DATE, TIME and TIMESTAMP columns to their JDBC type. Any
                // name not in the map is read as a plain string.
                Integer type = (Integer) dates.get(varName);
                if (type == null) {
                    return resultSet.getString(varName);
                } else if (type.intValue() == java.sql.Types.DATE) {
                    Date date = resultSet.getDate(varName);
                    return date == null ? null : Format.DATETIME_PARSER.format(date);
                } else if (type.intValue() == java.sql.Types.TIME) {
                    Date date = resultSet.getTime(varName);
                    return date == null ? null : Format.DATETIME_PARSER.format(date);
                } else if (type.intValue() == java.sql.Types.TIMESTAMP) {
                    Date date = resultSet.getTimestamp(varName);
                    return date == null ? null : Format.DATETIME_PARSER.format(date);
                } else {
                    return resultSet.getString(varName);
                }
            } catch (SQLException e) {
                throw new VisualizationDatabaseException(getID(), e);
            }
        }
    }

    /**
     * Adapts the forward-only result set to Iterator by reading one row ahead. The first row is
     * fetched in the constructor, and each later move waits for the hasNext that follows a next.
     */
    private class ResultSetIterator implements Iterator {
        private final ResultSet resultSet;
        /**
         * cachedHasNext tells whether the cursor is on a row; nextHasBeenCalled marks that this
         * row was handed out and the cursor must move on the next hasNext.
         */
        private boolean cachedHasNext;
        private boolean nextHasBeenCalled;
        private Map dates;

        private ResultSetIterator(ResultSet resultSet) throws SQLException {
            this.resultSet = resultSet;
            // The read-ahead means an empty result is known before the first hasNext.
            cachedHasNext = resultSet.next();
            nextHasBeenCalled = false;

            ResultSetMetaData metaData = resultSet.getMetaData();
            dates = new HashMap();
            for (int i = 0; i < metaData.getColumnCount(); i++) {
                String name = metaData.getColumnName(i + 1);
                int type = metaData.getColumnType(i + 1);

                // NOTE: this may be different for other JDBC drivers
                if (type == java.sql.Types.DATE
                || type == java.sql.Types.TIME
                || type == java.sql.Types.TIMESTAMP) {
                    dates.put(name, new Integer(type));
                }
            }
        }

        /**
         * Repeated calls without next skip no rows, since the cursor moves at most once per next.
         * An SQL error is logged and ends iteration.
         */
        public final boolean hasNext() {
            try {
                if (nextHasBeenCalled) {
                    cachedHasNext =  resultSet.next();
                    nextHasBeenCalled = false;
                }
                return cachedHasNext;
            } catch (SQLException e) {
                Log.warning("JDBCSource.ResultSetIterator", "hasNext", "SQL error: " + e.getMessage());
                return false;
            }
        }

        /**
         * next never moves the cursor itself, only marks the row as taken, so two calls without
         * hasNext between them give views of the same row.
         */
        public final Object next() {
            nextHasBeenCalled = true;
            return new JDBCRow(resultSet, dates);
        }

        /**
         * Rows cannot be removed through this iterator.
         */
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }

}
