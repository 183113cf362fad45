/*
 * Copies a packaged compressed .sav resource into a temporary folder and loads the
 * OpenAccessDriver class before DriverManager is asked for a connection whose CONNECT_STRING names
 * the copied file. Over that one connection it queries Cases, Variables, CasesView and OA_TABLES
 * in turn. It checks row counts, column metadata, case values, variable attributes, value labels
 * and the list of tables.
 */
package com.qualara.statistics.datafile.jdbc.openaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stand-in driver answers the queries of the .sav file source from the file itself.
 */
public class OpenAccessDriverTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void answersTheQueriesOfTheSavSource() throws Exception {
		File file = folder.newFile("scores.sav");
		// The connection URL carries a file path rather than a stream, so the resource is written
		// to a real file first. REPLACE_EXISTING is needed because newFile has already created
		// that file empty.
		Files.copy(getClass().getResourceAsStream("/com/qualara/tools/dio/scores-compressed.sav"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Class.forName("com.qualara.statistics.datafile.jdbc.openaccess.OpenAccessDriver");
		Connection c = DriverManager.getConnection("jdbc:spssstatistics://localhost:18886;ServerDatasource=SAVDB;CustomProperties=(CONNECT_STRING="
				+ file.getPath() + ";UserMissingIsNull=1)");

		ResultSet count = c.createStatement().executeQuery("SELECT COUNT(*) from Cases");
		assertTrue(count.next());
		assertEquals(4, count.getInt(1));

		ResultSet cases = c.createStatement().executeQuery("SELECT * from Cases");
		ResultSetMetaData meta = cases.getMetaData();
		assertEquals(5, meta.getColumnCount());
		// JDBC column indexes start at 1, so "name" is the third column and the date column is the
		// fourth.
		assertEquals("name", meta.getColumnName(3));
		assertEquals(Types.DATE, meta.getColumnType(4));
		assertTrue(cases.next());
		assertEquals("alpha", cases.getString("name"));
		// Only the leading yyyy-mm-dd part of the date's string form is compared.
		assertEquals("2020-01-01", cases.getDate("when").toString().substring(0, 10));
		assertEquals(3.5, cases.getDouble("score"), 0);

		ResultSet variables = c.createStatement()
				.executeQuery("SELECT VarName,Label,MeasLevel,ValueLabelTableName,Format,Width,Decimals from Variables");
		assertTrue(variables.next());
		assertEquals("id", variables.getString("VarName"));
		// MeasLevel is read as a number through getDouble and cut to an int for the comparison.
		assertEquals(2, (int) variables.getDouble("MeasLevel"));
		// The first variable, id, has value labels and so names a label table. The second has
		// none, so the column is SQL NULL and getString returns null.
		assertTrue(variables.getString("ValueLabelTableName") != null);
		assertTrue(variables.next());
		assertNull(variables.getString("ValueLabelTableName"));

		// CasesView gives a case's value label where one exists and the value itself otherwise.
		// The first case yields "one", and the third, which has no label, yields "3".
		ResultSet labels = c.createStatement().executeQuery("SELECT \"id\" as id_label from CasesView");
		assertTrue(labels.next());
		assertEquals("one", labels.getString("id_label"));
		assertTrue(labels.next());
		assertTrue(labels.next());
		assertEquals("3", labels.getString("id_label"));

		// Every row of OA_TABLES is checked, so MrSets appearing anywhere in the list fails the
		// test.
		ResultSet tables = c.createStatement().executeQuery("SELECT  TABLE_NAME from OA_TABLES");
		while (tables.next())
			assertFalse("MrSets".equals(tables.getString("TABLE_NAME")));
		c.close();
	}
}
