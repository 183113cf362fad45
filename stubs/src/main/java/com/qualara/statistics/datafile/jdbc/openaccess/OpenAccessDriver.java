/*
 * STAND-IN. Replaces the JDBC driver of the statistics data-file server, a separate local server
 * program (on the port of the statisticsDataFileDriverPort setting) that served .sav files as
 * SQL tables and is not part of this project. This stand-in needs no server: it takes the
 * .sav file named by CONNECT_STRING in the URL and answers, from the file itself read through
 * com.qualara.tools.dio, the queries the .sav file source sends:
 *
 *   SELECT * from Cases                     a CaseNumber column, then one column per variable
 *   SELECT COUNT(*) from Cases
 *   SELECT VarName,Label,MeasLevel,ValueLabelTableName,Format,Width,Decimals from Variables
 *   SELECT "v" as v_label, ... from CasesView   values replaced by their value labels
 *   SELECT TABLE_NAME from OA_TABLES, SELECT * from MrSets / MrSetVariables (no sets are read)
 *
 * Only the calls the source makes are implemented; every other JDBC call throws
 * SQLFeatureNotSupportedException. The port in the URL is accepted and not used.
 */
package com.qualara.statistics.datafile.jdbc.openaccess;

import com.qualara.tools.dio.DIOException;
import com.qualara.tools.dio.IValue;
import com.qualara.tools.dio.SavReader;
import com.qualara.tools.dio.SavVariable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenAccessDriver implements Driver {

	private static final String PREFIX = "jdbc:spssstatistics:";
	private static final Pattern FILE = Pattern.compile("CONNECT_STRING=([^;)]*)");
	private static final Pattern SELECT = Pattern.compile("\\s*SELECT\\s+(.*?)\\s+FROM\\s+(\\w+)\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ALIAS = Pattern.compile("\"?([^\"]*?)\"?(?:\\s+as\\s+(\\S+))?", Pattern.CASE_INSENSITIVE);

	/** Seconds from the .sav calendar's zero, 14 October 1582, to 1 January 1970. */
	private static final long SAV_EPOCH_SECONDS = 12219379200L;

	static {
		try {
			DriverManager.registerDriver(new OpenAccessDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		Matcher m = FILE.matcher(url);
		if (!m.find())
			throw new SQLException("No CONNECT_STRING in " + url);
		final SavReader reader;
		try {
			reader = new SavReader(m.group(1).trim());
		} catch (DIOException e) {
			throw new SQLException(e.getMessage(), e);
		}
		return (Connection) proxy(Connection.class, url, (method, args) -> {
			switch (method.getName()) {
			case "createStatement":
				return proxy(Statement.class, "statement", (m2, a2) -> {
					if (m2.getName().equals("executeQuery"))
						return query(reader, (String) a2[0]);
					if (m2.getName().equals("close"))
						return null;
					throw unsupported(m2);
				});
			case "close":
				reader.close();
				return null;
			// Unlike JDBC's Connection, which reports true once close has been called, this stub
			// always reports false.
			case "isClosed":
				return false;
			default:
				throw unsupported(method);
			}
		});
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	// ---------------------------------------------------------------- tables

	/** A result: column names and types, and the rows, read on demand. */
	private abstract static class Table {
		final List<String> names = new ArrayList<String>();
		final List<Integer> types = new ArrayList<Integer>();

		void column(String name, int type) {
			names.add(name);
			types.add(type);
		}

		abstract int size() throws Exception;

		abstract Object value(int row, int column) throws Exception;
	}

	private static ResultSet query(SavReader reader, String sql) throws Exception {
		Matcher m = SELECT.matcher(sql);
		if (!m.matches())
			throw new SQLException("Not understood: " + sql);
		String columns = m.group(1).trim();
		Table table = table(reader, m.group(2));
		if (columns.equalsIgnoreCase("COUNT(*)")) {
			final int count = table.size();
			Table result = new Table() {
				int size() {
					return 1;
				}

				Object value(int row, int column) {
					return count;
				}
			};
			result.column("COUNT", Types.INTEGER);
			return resultSet(result);
		}
		if (columns.equals("*"))
			return resultSet(table);
		final Table base = table;
		final List<Integer> picked = new ArrayList<Integer>();
		Table result = new Table() {
			int size() throws Exception {
				return base.size();
			}

			Object value(int row, int column) throws Exception {
				return base.value(row, picked.get(column));
			}
		};
		for (String item : columns.split(",")) {
			Matcher a = ALIAS.matcher(item.trim());
			a.matches();
			int index = indexOf(base.names, a.group(1));
			if (index < 0)
				throw new SQLException("No column " + a.group(1) + " in " + sql);
			picked.add(index);
			result.column(a.group(2) == null ? base.names.get(index) : a.group(2), base.types.get(index));
		}
		return resultSet(result);
	}

	private static Table table(final SavReader reader, String name) throws Exception {
		final SavVariable[] variables = reader.getVariables();
		Table table;
		if (name.equalsIgnoreCase("Cases") || name.equalsIgnoreCase("CasesView")) {
			final boolean labelled = name.equalsIgnoreCase("CasesView");
			table = new Table() {
				int size() throws DIOException {
					return (int) reader.getNumberOfCases();
				}

				Object value(int row, int column) throws DIOException {
					if (column == 0)
						return row + 1;
					SavVariable v = variables[column - 1];
					Object value = v.getType() == 0 ? (Object) reader.getCaseValueNumeric(row, v.getName())
							: reader.getCaseValueString(row, v.getName());
					if (labelled && !v.getValueLabelMap().isEmpty())
						for (Map.Entry<IValue, String> e : v.getValueLabelMap().entrySet())
							if (e.getKey().getValue().equals(value))
								return e.getValue();
					return value;
				}
			};
			table.column("CaseNumber", Types.INTEGER);
			for (SavVariable v : variables)
				table.column(v.getName(), labelled && !v.getValueLabelMap().isEmpty() ? Types.VARCHAR : sqlType(v));
		} else if (name.equalsIgnoreCase("Variables")) {
			table = new Table() {
				int size() {
					return variables.length;
				}

				Object value(int row, int column) {
					SavVariable v = variables[row];
					int format = v.getPrintFormat();
					switch (column) {
					case 0:
						return v.getName();
					case 1:
						return v.getLabel();
					case 2:
						return v.getMeasurementLevel() == SavVariable.MeasurementLevel.ORDINAL ? 2
								: v.getMeasurementLevel() == SavVariable.MeasurementLevel.SCALE ? 3 : 1;
					case 3:
						return v.getValueLabelMap().isEmpty() ? null : "VL_" + v.getName();
					case 4:
						return (format >> 16) & 0xff;
					case 5:
						return (format >> 8) & 0xff;
					default:
						return format & 0xff;
					}
				}
			};
			table.column("VarName", Types.VARCHAR);
			table.column("Label", Types.VARCHAR);
			table.column("MeasLevel", Types.INTEGER);
			table.column("ValueLabelTableName", Types.VARCHAR);
			table.column("Format", Types.INTEGER);
			table.column("Width", Types.INTEGER);
			table.column("Decimals", Types.INTEGER);
		} else {
			final List<String> tables = Arrays.asList("Cases", "CasesView", "Variables");
			final boolean list = name.equalsIgnoreCase("OA_TABLES");
			if (!list && !name.equalsIgnoreCase("MrSets") && !name.equalsIgnoreCase("MrSetVariables") && !name.equalsIgnoreCase("MrSetsTable"))
				throw new SQLException("No table " + name);
			table = new Table() {
				int size() {
					return list ? tables.size() : 0;
				}

				Object value(int row, int column) {
					return tables.get(row);
				}
			};
			if (list)
				table.column("TABLE_NAME", Types.VARCHAR);
			else if (name.equalsIgnoreCase("MrSets")) {
				table.column("Name", Types.VARCHAR);
				table.column("Label", Types.VARCHAR);
				table.column("TableId", Types.INTEGER);
			} else {
				table.column("TableId", Types.INTEGER);
				table.column("VarName", Types.VARCHAR);
			}
		}
		return table;
	}

	/** Numbers with a date or date-time print format are served as dates. */
	private static int sqlType(SavVariable v) {
		if (v.getType() != 0)
			return Types.VARCHAR;
		switch ((v.getPrintFormat() >> 16) & 0xff) {
		case 20: // DATE
		case 23: // ADATE
		case 24: // JDATE
		case 28: // MOYR
		case 29: // QYR
		case 30: // WKYR
		case 38: // EDATE
		case 39: // SDATE
			return Types.DATE;
		case 22: // DATETIME
		case 25: // DTIME, which the source reads back as seconds from the calendar's zero
		case 41: // YMDHMS
			return Types.TIMESTAMP;
		default:
			return Types.DOUBLE;
		}
	}

	private static int indexOf(List<String> names, String name) {
		for (int i = 0; i < names.size(); i++)
			if (names.get(i).equalsIgnoreCase(name))
				return i;
		return -1;
	}

	// ---------------------------------------------------------------- result sets

	private static ResultSet resultSet(final Table table) throws Exception {
		final int size = table.size();
		final int[] row = { -1 };
		final boolean[] wasNull = { false };
		final ResultSetMetaData meta = (ResultSetMetaData) proxy(ResultSetMetaData.class, "metadata", (method, args) -> {
			switch (method.getName()) {
			case "getColumnCount":
				return table.names.size();
			case "getColumnName":
			case "getColumnLabel":
				return table.names.get((Integer) args[0] - 1);
			case "getColumnType":
				return table.types.get((Integer) args[0] - 1);
			default:
				throw unsupported(method);
			}
		});
		return (ResultSet) proxy(ResultSet.class, "resultset", (method, args) -> {
			String name = method.getName();
			switch (name) {
			case "next":
				return ++row[0] < size;
			// Closing changes nothing here, so next and the getters keep working. JDBC's ResultSet
			// throws SQLException on most calls after close.
			case "close":
				return null;
			case "wasNull":
				return wasNull[0];
			case "getMetaData":
				return meta;
			case "findColumn":
				return column(table, args[0]) + 1;
			default:
				if (!name.startsWith("get") || args == null || args.length != 1)
					throw unsupported(method);
			}
			if (row[0] < 0 || row[0] >= size)
				throw new SQLException("No current row");
			Object value = table.value(row[0], column(table, args[0]));
			if (value instanceof Double && ((Double) value).isNaN())
				value = null;
			wasNull[0] = value == null;
			return convert(value, method.getReturnType());
		});
	}

	private static int column(Table table, Object key) throws SQLException {
		int index = key instanceof Integer ? (Integer) key - 1 : indexOf(table.names, (String) key);
		if (index < 0 || index >= table.names.size())
			throw new SQLException("No column " + key);
		return index;
	}

	private static Object convert(Object value, Class<?> type) {
		if (type == Object.class)
			return value;
		if (type == String.class)
			return value == null ? null : value instanceof Double && (Double) value == Math.rint((Double) value)
					&& Math.abs((Double) value) < 1e15 ? Long.toString(((Double) value).longValue()) : value.toString();
		double d = value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue() : parse(value.toString());
		long millis = (long) ((d - SAV_EPOCH_SECONDS) * 1000);
		if (type == java.sql.Date.class)
			return value == null ? null : new java.sql.Date(millis);
		if (type == java.sql.Timestamp.class)
			return value == null ? null : new java.sql.Timestamp(millis);
		if (type == java.sql.Time.class)
			return value == null ? null : new java.sql.Time(millis);
		if (type == BigDecimal.class)
			return value == null ? null : BigDecimal.valueOf(d);
		// getDouble gives NaN for a missing value in this stub. JDBC's ResultSet gives 0 for SQL
		// NULL.
		if (type == double.class)
			return value == null ? Double.NaN : d;
		if (type == float.class)
			return (float) d;
		if (type == long.class)
			return (long) d;
		if (type == int.class)
			return (int) d;
		if (type == short.class)
			return (short) d;
		if (type == byte.class)
			return (byte) d;
		if (type == boolean.class)
			return d != 0;
		return value;
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	// ---------------------------------------------------------------- proxies

	private interface Handler {
		Object call(Method method, Object[] args) throws Exception;
	}

	private static Object proxy(Class<?> type, final String description, final Handler handler) {
		return Proxy.newProxyInstance(OpenAccessDriver.class.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object self, Method method, Object[] args) throws Throwable {
				switch (method.getName()) {
				case "toString":
					return description;
				case "hashCode":
					return System.identityHashCode(self);
				case "equals":
					return self == args[0];
				default:
					try {
						return handler.call(method, args);
					} catch (SQLException e) {
						throw e;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					} catch (Exception e) {
						throw new SQLException(e.getMessage(), e);
					}
				}
			}
		});
	}

	private static SQLException unsupported(Method method) {
		return new SQLFeatureNotSupportedException(method.getName() + " is not served by the stand-in .sav driver");
	}
}
