/*
 * Tests EmbeddedSourceSpecification, which pairs an array of column names with an array of column
 * arrays (double[], String[] or int[]) matched by position. The construction tests expect a
 * SpecificationException for wrong lengths, null or duplicate names, short or unequal columns and
 * unsupported element types, and no exception for matching inputs, including empty ones. The
 * serialization tests put one source into a VisualizationSpecification, write it as XML, validate
 * a separate string rendering, parse the written bytes back and compare the whole specification
 * and then each column. The remaining tests cover add and remove order, cloning and the plain
 * setters.
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Date;
import java.util.Arrays;

/**
 * A test class for EmbeddedSourceSpecification.
 *
 */
public class EmbeddedSourceSpecificationTest extends DataSpecificationAbstractTest {
	/**
	 * Three names that line up by position with the three columns of basicData.
	 */
	private static final String[] NAMES = {"a", "b", "c"};

	/* Various headers for the arrays of source data */
	private static final double[] DOUBLE = {2d, 4d, 6d, 8d, 15d, 18d, 21d, 24d};
	/**
	 * Mixes numeric text with words; testSerialization expects all eight values back unchanged as
	 * a String[].
	 */
	private static final String[] STRING = {"1", "2", "3", "four", "5", "6", "7", "eight"};
	private static final int[] INT = {1, 2, 3, 4, 5, 6, 7, 8};

	/* Various other combinations that break the basic rules but need to be tested */
	private static final String[] NASTY_NAMES = {";", "'\\;", "\"\\&amp;"};
	/**
	 * Holds a whitespace-only string, one with leading spaces and a null entry, all of which must
	 * survive the XML round trip.
	 */
	private static final String[] NASTY_STRINGS = {" ", "  a", null};
	/**
	 * Non-finite values; Arrays.equals on double[] treats NaN as equal to NaN, so the later check
	 * can require NaN to come back.
	 */
	private static final double[] NASTY_DOUBLES = {Double.POSITIVE_INFINITY,
		Double.NEGATIVE_INFINITY, Double.NaN};

	/**
	 * Three columns of eight values each, in the same order as NAMES: double[], String[], int[].
	 */
	private final Object[] basicData = {DOUBLE, STRING, INT};

	/**
	 * Make the specification we are testing
	 *
	 * @return the new test specifications
	 */
	@Override
	protected DataSpecification makeDataSpecification() {
		return new EmbeddedSourceSpecification(NAMES, basicData);
	}

	/**
	 * Test good configurations
	 *
	 * @throws SpecificationException if bad things happen
	 */
	@SuppressWarnings("unused")
	public void testLegal() throws SpecificationException {
		// The test passes only if none of these calls throws.
		new EmbeddedSourceSpecification(NAMES, basicData);
		new EmbeddedSourceSpecification(NAMES, new Object[]{INT, INT, INT});
		new EmbeddedSourceSpecification(new String[]{"a", "b"},
				new Object[]{STRING, INT});
		new EmbeddedSourceSpecification(new String[]{"x", "y", "a"},
				new Object[]{INT, INT, INT});
		// Zero names with zero columns counts as a legal, empty source.
		new EmbeddedSourceSpecification(new String[]{},
				new Object[]{});
	}

	/**
	 * Test various dumb ways of building the spec
	 */
	public void testIllegals() {
		try {
			// Two names for three columns must be refused.
			new EmbeddedSourceSpecification(new String[]{"x", "y"}, basicData);
			fail("The length of the two arrays is different.");
		} catch (SpecificationException e) {
		}

		try {
			new EmbeddedSourceSpecification(new String[]{"x", null, "x"}, basicData);
			fail("name contains a null and a duplicate.");
		} catch (SpecificationException e) {
		}

		try {
			// Two null names must be refused even though all three int columns are valid and of
			// equal length.
			new EmbeddedSourceSpecification(new String[]{null, null, "a"},
					new Object[]{INT, INT, INT});
			fail();
		} catch (SpecificationException e) {
		}

		// short[] is not an accepted column type.
		Object[] badData1 = {new short[]{2, 4, 6, 8, 15, 18, 21, 24}, // short data
			new String[]{"1", "2", "3", "four", "5", "6", "7", "eight"}, // string
			new double[]{1, 2, 3, 4, 5, 6, 7, 8}}; // double
		// The middle column has three values against eight in the others.
		Object[] badData2 = {new double[]{2d, 4d, 6d, 8d, 15d, 18d, 21d, 24d}, // double
			new String[]{"1", "2", "3"}, // short list of strings
			new double[]{1, 2, 3, 4, 5, 6, 7, 8}}; // double
		try {
			// These names also include a null, so either the null or the bad column can raise the
			// expected exception.
			new EmbeddedSourceSpecification(new String[]{"x", null, "y"}, badData1);
			fail();
		} catch (SpecificationException e) {
		}
		try {
			new EmbeddedSourceSpecification(new String[]{"x", null, "y"}, badData2);
			fail();
		} catch (SpecificationException e) {
		}

		try {
			// A java.sql.Date[] column must also be refused.
			new EmbeddedSourceSpecification(new String[]{"x"}, new Object[]{new Date[]{new Date(0)}});
			fail();
		} catch (SpecificationException e) {
		}
	}

	/**
	 * Test the basic serialization
	 *
	 * @throws Exception stuff
	 */
	public void testSerialization() throws Exception {
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification(NAMES, basicData);
		sourceSpec.setFilterToMissing(Boolean.TRUE);

		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(sourceSpec);

		StringWriter writer = new StringWriter();
		spec.writeXml(writer);
		// These bytes, encoded with the platform default charset, are what spec2 is parsed from;
		// validation runs on a separately converted string.
		InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
		new XmlSerialization().validate(xml); // Checking to see if it validates
		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		// After the whole-specification check, each column is cast back to its original array type
		// and compared element by element.
		assertTrue(spec.equivalent(spec2));

		EmbeddedSourceSpecification sourceSpecification = (EmbeddedSourceSpecification) spec2.getDataSpecifications()[0];
		assertTrue(Arrays.equals(NAMES, sourceSpecification.getNames()));
		assertTrue(Arrays.equals(DOUBLE, (double[]) sourceSpecification.getData()[0]));
		assertTrue(Arrays.equals(STRING, (String[]) sourceSpecification.getData()[1]));
		assertTrue(Arrays.equals(INT, (int[]) sourceSpecification.getData()[2]));
		assertEquals(sourceSpecification.getFilterToMissing(), Boolean.TRUE);
	}

	/**
	 * Test to be sure some varied edge cases get written fine
	 *
	 * @throws Exception stuff
	 */
	public void testNastyCharactersSerialization() throws Exception {
		// NASTY_NAMES serves as both the names and a string column, so the same punctuation is
		// tested as names and as values.
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification(NASTY_NAMES,
				new Object[]{NASTY_STRINGS, NASTY_NAMES, NASTY_DOUBLES});

		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(sourceSpec);

		StringWriter writer = new StringWriter();
		spec.writeXml(writer);
		InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
		new XmlSerialization().validate(xml); // Checking to see if it validates
		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		assertTrue(spec.equivalent(spec2));

		EmbeddedSourceSpecification sourceSpecification = (EmbeddedSourceSpecification) spec2.getDataSpecifications()[0];
		assertTrue(Arrays.equals(NASTY_NAMES, sourceSpecification.getNames()));
		// The null element must come back as null, because Arrays.equals matches null only with
		// null.
		assertTrue(Arrays.equals(NASTY_STRINGS, (String[]) sourceSpecification.getData()[0]));
		assertTrue(Arrays.equals(NASTY_NAMES, (String[]) sourceSpecification.getData()[1]));
		assertTrue(Arrays.equals(NASTY_DOUBLES, (double[]) sourceSpecification.getData()[2]));
	}


	/**
	 * Test construction with all nulls, i.e. no names, no data
	 *
	 * @throws Exception yeah, yeah, whatever
	 */
	public void testEmptySourceSerialization() throws Exception {
		// Null names and null data are accepted; the test checks only that this empty source
		// writes, validates and reads back as an equivalent specification.
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification(null, null);

		VisualizationSpecification spec = new VisualizationSpecification();
		spec.addData(sourceSpec);

		StringWriter writer = new StringWriter();
		spec.writeXml(writer);
		InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

		String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
		new XmlSerialization().validate(xml); // Checking to see if it validates
		VisualizationSpecification spec2 = new VisualizationSpecification(in);
		assertTrue(spec.equivalent(spec2));
	}

	/**
	 * Make sure the add and remove methods work as documented
	 */
	public void testAddRemove() {
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification();

		sourceSpec.addColumn("double", DOUBLE);
		// assertEquals on arrays falls back to Object.equals, which is identity, so this checks
		// that the DOUBLE array itself is stored and not a copy.
		assertEquals(DOUBLE, sourceSpec.getData()[0]);
		assertEquals("double", sourceSpec.getNames()[0]);

		sourceSpec.addColumn("string", STRING);
		sourceSpec.addColumn("int", INT);
		assertEquals(DOUBLE, sourceSpec.getData()[0]);
		assertEquals("double", sourceSpec.getNames()[0]);
		assertEquals(STRING, sourceSpec.getData()[1]);
		assertEquals("string", sourceSpec.getNames()[1]);
		assertEquals(INT, sourceSpec.getData()[2]);
		assertEquals("int", sourceSpec.getNames()[2]);

		// Removing by name shifts later columns down: "int" moves from index 2 to index 1, and its
		// name moves with it.
		sourceSpec.removeColumn("string");
		assertEquals(DOUBLE, sourceSpec.getData()[0]);
		assertEquals("double", sourceSpec.getNames()[0]);
		assertEquals(INT, sourceSpec.getData()[1]);
		assertEquals("int", sourceSpec.getNames()[1]);
	}

	/**
	 * Test test testing cloning
	 */
	public void testClone() {
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification(NAMES, basicData);
		// Only reference inequality is asserted: the outer data array, its first column and the
		// names array must all be new objects. Their contents are not compared.
		EmbeddedSourceSpecification clone = (EmbeddedSourceSpecification) sourceSpec.clone(false);
		// Make sure everything was cloned accordingly
		assertTrue(sourceSpec.getData() != clone.getData());
		assertTrue(sourceSpec.getData()[0] != clone.getData()[0]);
		assertTrue(sourceSpec.getNames() != clone.getNames());
	}

	/**
	 * Test the access methods to see if their default behavior works okay
	 */
	public void testAccessorVisibility() {
		EmbeddedSourceSpecification sourceSpec = new EmbeddedSourceSpecification();
		sourceSpec.setData(basicData);
		sourceSpec.setNames(NAMES);
		// Only the lengths are checked: three for the data and three for the names.
		assertTrue(sourceSpec.getData().length == basicData.length);
		assertTrue(sourceSpec.getNames().length == NAMES.length);
	}
}
