/*
 * Checks how delimited text files become variables and rows. setUp writes four temporary CSV
 * files: one without a header, one with a header, one whose first line is all empty fields, and
 * one with quoted fields. Each test builds a specification from one file's path, makes a source
 * with Sources.makeFile, and checks the variable names, the number of rows, and values read
 * through getString and getDouble. tearDown deletes the files.
 */
package com.qualara.vis.model.data.source;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;

public class FileSourceTest extends ExtendedTestCase {
   private File noHead, head, nullhead, nasty;

   protected void setUp() throws Exception {
      noHead = File.createTempFile("test", ".csv");
      FileWriter writer = new FileWriter(noHead);
      // Row one mixes numeric and text columns. Row two has the same numeric columns and a
      // trailing empty field, which is skipped. So the first-row test finds no header, and the
      // names default to v1..v4.
      writer.write("12,34,22, A\n13,32,20,\n,32,31,C\n14,33,21,B\n");
      writer.close();

      head = File.createTempFile("test2", ".csv");
      writer = new FileWriter(head);
      // Every field in the first row is non-numeric, so it is taken as a header. The trailing
      // space in "City " is trimmed from the variable name.
      writer.write("State,StateName,City ,Latitude,Longitude\n" +
            "CA,California,Los Angeles AP (S),33.933,-118.4\n" +
            "CA,California,San Francisco AP,37.617,-122.383\n");
      writer.close();

      nullhead = File.createTempFile("test3", ".csv");
      writer = new FileWriter(nullhead);
      // Six empty fields in the first row make the header test return false at the first null
      // column, so the names default to v1..v6. The second line has no line end.
      writer.write(",,,,,\n" + // catch null headers which might bomb the parser
            "All in One,NULL,198,198,198,198");
      writer.close();

      nasty = File.createTempFile("test3", ".csv");
      writer = new FileWriter(nasty);
      // Doubled quotes inside quoted fields stand for a single quote, and delimiters inside quotes
      // stay in the text. Data rows end in \r\n, then \r, and the last row has no line end.
      writer.write("A,B,C's values,\"D, not \"\"D\"\"\"\n" +
            "a1,b1, ,d1\r\n" +
            "\"\"\"a2\"\"\",\"I said \"\"b2\"\"\",\"\"\"\"\"c2\"\"\"\"\",d2\r" +
            "\"\"\"\",,\",,\",\"\"\",\"\"\"");
      writer.close();
   }

   public void testHeader() throws Exception {
      DelimitedFileSourceSpecification spec =
            new DelimitedFileSourceSpecification(head.getCanonicalPath());
      Source source = Sources.makeFile(spec);
      String[] variables = source.getVariables();
      assertEquals(new String[]{"State", "StateName", "City", "Latitude", "Longitude"},
            variables);
      VariableType[] categorical = source.getType();
      assertEquals(
            new VariableType[]{
               VariableType.SET, VariableType.SET,
               VariableType.SET, VariableType.NUMBER, VariableType.NUMBER},
            categorical);
      Iterator iterator = source.iterator(null);
      Row row1 = (Row)iterator.next();
      Row row2 = (Row)iterator.next();
      // The header line is skipped by the iterator, so only the two data lines come back as rows.
      assertFalse(iterator.hasNext());

      assertEquals(33.933, row1.getDouble("Latitude"), 0.001);
      assertEquals(37.617, row2.getDouble("Latitude"), 0.001);

      assertEquals("Los Angeles AP (S)", row1.getString("City"));
      assertEquals("San Francisco AP", row2.getString("City"));
   }

   public void testNasty() throws Exception {
      DelimitedFileSourceSpecification spec =
            new DelimitedFileSourceSpecification(nasty.getCanonicalPath());
      Source source = Sources.makeFile(spec);
      String[] variables = source.getVariables();
      // The fourth name is rebuilt from adjacent quoted tokens: each empty quoted pair after a
      // closing quote adds one literal quote.
      assertEquals(new String[]{"A", "B", "C's values", "D, not \"D\""},
            variables);
      Iterator iterator = source.iterator(null);
      Row row1 = (Row)iterator.next();
      Row row2 = (Row)iterator.next();
      Row row3 = (Row)iterator.next();
      assertFalse(iterator.hasNext());

      assertEquals("a1", row1.getString("A"));
      assertEquals("\"a2\"", row2.getString("A"));
      assertEquals("\"", row3.getString("A"));

      assertEquals("b1", row1.getString("B"));
      assertEquals("I said \"b2\"", row2.getString("B"));
      assertEquals(null, row3.getString("B"));

      // The value " " is trimmed to empty, and getString returns null for empty text.
      assertEquals(null, row1.getString("C's values"));
      // Five quotes on each side inside the quoted field come back as two literal quotes on each
      // side.
      assertEquals("\"\"c2\"\"", row2.getString("C's values"));
      assertEquals(",,", row3.getString("C's values"));

      assertEquals("d1", row1.getString("D, not \"D\""));
      assertEquals("d2", row2.getString("D, not \"D\""));
      // Row three's empty B field became a null entry. The quoted ",," and "," keep their commas
      // rather than splitting the row.
      assertEquals("\",\"", row3.getString("D, not \"D\""));
   }

   public void testNullHeader() throws Exception {
      DelimitedFileSourceSpecification spec =
            new DelimitedFileSourceSpecification(nullhead.getCanonicalPath());
      Source source = Sources.makeFile(spec);
      String[] variables = source.getVariables();
      assertEquals(new String[]{"v1", "v2", "v3", "v4", "v5", "v6"},
            variables); // unhelpful names because of default variable names
      Iterator iterator = source.iterator(null);
      Row row1 = (Row)iterator.next();
      Row row2 = (Row)iterator.next();
      assertFalse(iterator.hasNext());

      // The empty first line stored null in every field, and getDouble turns missing text into
      // NaN.
      assertTrue(Double.isNaN(row1.getDouble("v4")));
      assertEquals(198.0, row2.getDouble("v4"), 0.001);

      assertNull(row1.getString("v1"));
      assertEquals("All in One", row2.getString("v1"));
   }

   public void testNoHeader() throws Exception {
      DelimitedFileSourceSpecification spec =
            new DelimitedFileSourceSpecification(noHead.getCanonicalPath());
      Source source = Sources.makeFile(spec);
      String[] variables = source.getVariables();
      assertEquals(new String[]{"v1", "v2", "v3", "v4"},
            variables); // default variable names
      Iterator iterator = source.iterator(null);
      Row row1 = (Row)iterator.next();
      Row row2 = (Row)iterator.next();
      Row row3 = (Row)iterator.next();
      Row row4 = (Row)iterator.next();
      assertFalse(iterator.hasNext());

      assertEquals(12.0, row1.getDouble("v1"), 0.001);
      assertEquals(13.0, row2.getDouble("v1"), 0.001);
      // A leading delimiter adds a null first field, so v1 reads as NaN rather than shifting the
      // columns.
      assertTrue(Double.isNaN(row3.getDouble("v1")));
      assertEquals(14.0, row4.getDouble("v1"), 0.001);

      assertEquals(34.0, row1.getDouble("v2"), 0.001);
      assertEquals(32.0, row2.getDouble("v2"), 0.001);
      assertEquals(32.0, row2.getDouble("v2"), 0.001);
      assertEquals(33.0, row4.getDouble("v2"), 0.001);

      assertEquals("A", row1.getString("v4"));
      // The trailing comma in "13,32,20," produces a null fourth field.
      assertNull(row2.getString("v4"));
      assertEquals("C", row3.getString("v4"));
      assertEquals("B", row4.getString("v4"));
   }


   protected void tearDown() throws Exception {
      noHead.delete();
      head.delete();
      nullhead.delete();
      nasty.delete();
   }
}
