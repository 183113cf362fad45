package com.qualara.vis.model.data.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.implementation.CredentialsImpl;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

import org.junit.Assume;
import org.junit.Test;

/**
 * Reads a table of a PostgreSQL server through a database source, as the designer's database
 * dialog builds it. The server is named by the system properties qualara.test.jdbc.url, .user and
 * .password; the test is skipped when no server answers there.
 */
public class DatabaseSourceTest {

	private static final String URL = System.getProperty("qualara.test.jdbc.url",
			"jdbc:postgresql://localhost:55432/qualara");
	private static final String USER = System.getProperty("qualara.test.jdbc.user", "postgres");
	private static final String PASSWORD = System.getProperty("qualara.test.jdbc.password", "");

	@Test
	public void readsTheRowsAndTypesOfAQuery() throws Exception {
		Connection connection = connect();
		try {
			Statement statement = connection.createStatement();
			statement.execute("CREATE TABLE IF NOT EXISTS qualara_test_sales (region text, product text, amount int)");
			statement.execute("DELETE FROM qualara_test_sales");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO qualara_test_sales VALUES (?, ?, ?)");
			Object[][] rows = {{"North", "Tea", 10}, {"South", "Tea", 20}, {"North", "Coffee", 30}};
			for (Object[] row : rows) {
				insert.setString(1, (String) row[0]);
				insert.setString(2, (String) row[1]);
				insert.setInt(3, (Integer) row[2]);
				insert.executeUpdate();
			}
		} finally {
			connection.close();
		}

		Source source = source("SELECT region, product, amount FROM qualara_test_sales ORDER BY amount");
		try {
			assertEquals(3, source.size());
			assertArrayEquals(new String[] {"region", "product", "amount"}, source.getVariables());
			assertArrayEquals(new VariableType[] {VariableType.SET, VariableType.SET, VariableType.NUMBER},
					source.getType());
			StringBuilder read = new StringBuilder();
			for (Iterator<?> it = source.iterator(null); it.hasNext();) {
				Row row = (Row) it.next();
				read.append(row.getString("region")).append(' ').append(row.getString("product")).append(' ')
						.append(row.getDouble("amount")).append(';');
			}
			assertEquals("North Tea 10.0;South Tea 20.0;North Coffee 30.0;", read.toString());
		} finally {
			source.freeContents();
		}
	}

	/** A boolean column chosen as a variable reads as 1 or 0, and a NULL in it as missing. */
	@Test
	public void readsABooleanColumnAsOneOrZero() throws Exception {
		Connection connection = connect();
		try {
			Statement statement = connection.createStatement();
			statement.execute("CREATE TABLE IF NOT EXISTS qualara_test_flags (price int, organic boolean)");
			statement.execute("DELETE FROM qualara_test_flags");
			PreparedStatement insert = connection.prepareStatement("INSERT INTO qualara_test_flags VALUES (?, ?)");
			Object[][] rows = {{10, true}, {4, false}, {100, null}};
			for (Object[] row : rows) {
				insert.setInt(1, (Integer) row[0]);
				insert.setObject(2, row[1], Types.BOOLEAN);
				insert.executeUpdate();
			}
		} finally {
			connection.close();
		}

		Source source = source("SELECT price, organic FROM qualara_test_flags ORDER BY price");
		try {
			StringBuilder read = new StringBuilder();
			for (Iterator<?> it = source.iterator(null); it.hasNext();) {
				read.append(((Row) it.next()).getDouble("organic")).append(';');
			}
			assertEquals("0.0;1.0;NaN;", read.toString());
		} finally {
			source.freeContents();
		}
	}

	/** A connection to the test server; the test is skipped when none answers. */
	private static Connection connect() {
		try {
			return DriverManager.getConnection(URL, USER, PASSWORD);
		} catch (SQLException e) {
			Assume.assumeNoException("no database server at " + URL, e);
			return null;
		}
	}

	/**
	 * The source of a query, as the designer's database dialog makes it: URL and query in the
	 * specification, the login in the credentials under the URL.
	 */
	private static Source source(String query) throws Exception {
		DatabaseSourceSpecification spec = new DatabaseSourceSpecification();
		spec.setUrl(URL);
		spec.setQuery(query);
		CredentialsImpl credentials = new CredentialsImpl();
		credentials.addCredentials(URL, USER, PASSWORD);
		return Sources.makeDatabase(spec, credentials);
	}
}
