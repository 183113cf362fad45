/*
 * Round-trips variables and cases through SavWriter and SavReader, reads a compressed file from
 * another writer, and checks the codes that DIOException carries. On the write side, values are
 * set per variable by name, each case is closed with commitCase, and the writer is closed before a
 * SavReader opens the same path. Reads address a case by zero-based index and a variable by name.
 */
package com.qualara.tools.dio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SavFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static SavVariable variable(String name, int type, SavVariable.MeasurementLevel level) {
		SavVariable v = new SavVariable();
		v.setName(name);
		v.setType(type);
		v.setMeasurementLevel(level);
		return v;
	}

	/** What SavWriter writes, SavReader reads back: names, types, levels and values. */
	@Test
	public void writtenFileReadsBack() throws Exception {
		String path = folder.newFile("out.sav").getPath();
		List<SavVariable> variables = new ArrayList<SavVariable>();
		variables.add(variable("State name", 10, SavVariable.MeasurementLevel.NOMINAL));
		variables.add(variable("population", 0, SavVariable.MeasurementLevel.SCALE));
		SavWriter writer = new SavWriter(variables, path);
		writer.setCaseValue("State name", "Nebraska", null);
		writer.setCaseValue("population", "1.5", null);
		writer.commitCase();
		writer.setCaseValue("State name", "ÜnïcodeÜÜ", null);
		writer.commitCase();
		writer.close();

		SavReader reader = new SavReader(path);
		assertEquals(2, reader.getNumberOfCases());
		SavVariable[] read = reader.getVariables();
		assertEquals("State name", read[0].getName());
		assertEquals(SavVariable.MeasurementLevel.SCALE, read[1].getMeasurementLevel());
		assertEquals(10, reader.getVarTypes()[0]);
		assertEquals(0, reader.getVarTypes()[1]);
		assertEquals(1.5, reader.getCaseValueNumeric(0, "population"), 0);
		assertTrue(Double.isNaN(reader.getCaseValueNumeric(1, "population")));
		// cut to the 10 bytes of the variable at a character boundary: the next Ü would need 11
		assertEquals("Ünïcode", reader.getCaseValueString(1, "State name"));
		// going back to an earlier case reads the data again
		assertEquals("Nebraska", reader.getCaseValueString(0, "State name"));
		reader.close();
	}

	/**
	 * A byte-code compressed file written by another program (GNU PSPP) with value labels, a
	 * variable label and a user-missing value (-7.25 for score).
	 */
	@Test
	public void readsCompressedFileOfAnotherWriter() throws Exception {
		File file = folder.newFile("scores.sav");
		// The resource name has no leading slash, so it resolves inside this class's package.
		Files.copy(getClass().getResourceAsStream("scores-compressed.sav"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SavReader reader = new SavReader(file.getPath());
		assertEquals(4, reader.getNumberOfCases());
		SavVariable id = reader.getVariables()[0];
		assertEquals(SavVariable.MeasurementLevel.ORDINAL, id.getMeasurementLevel());
		// Value labels are keyed by SavValue, so the numeric value 2.0 finds the label "two".
		assertEquals("two", id.getValueLabelMap().get(new SavValue(2.0)));
		assertEquals("The score", reader.getVariables()[3].getLabel());
		assertEquals("béta", reader.getCaseValueString(1, "name"));
		assertEquals(9.0, reader.getCaseValueNumeric(1, "score"), 0);
		assertTrue("system-missing", Double.isNaN(reader.getCaseValueNumeric(2, "score")));
		// System-missing and user-missing values both come back as NaN from getCaseValueNumeric,
		// so a caller cannot tell them apart by the returned value.
		assertTrue("user-missing", Double.isNaN(reader.getCaseValueNumeric(3, "score")));
		assertEquals("longer name", reader.getCaseValueString(3, "name"));
		reader.close();
	}

	@Test
	public void errorsCarryTheirCode() throws Exception {
		File notSav = folder.newFile("plain.txt");
		// The file exists and can be opened but holds only zero bytes, so the error is
		// NOT_SAV_FILE rather than CANNOT_OPEN.
		Files.write(notSav.toPath(), new byte[200]);
		try {
			new SavReader(notSav.getPath());
			fail();
		} catch (DIOException e) {
			assertEquals(DIOException.NOT_SAV_FILE, e.getErrorCode());
		}
		try {
			// This path inside the temporary folder is never created, which gives CANNOT_OPEN.
			new SavReader(new File(folder.getRoot(), "missing.sav").getPath());
			fail();
		} catch (DIOException e) {
			assertEquals(DIOException.CANNOT_OPEN, e.getErrorCode());
		}
		String path = folder.newFile("one.sav").getPath();
		List<SavVariable> variables = new ArrayList<SavVariable>();
		variables.add(variable("x", 0, SavVariable.MeasurementLevel.SCALE));
		SavWriter writer = new SavWriter(variables, path);
		try {
			// For a numeric variable, text that does not parse as a number is rejected with
			// WRITE_ERROR by setCaseValue itself, before any commit.
			writer.setCaseValue("x", "not a number", null);
			fail();
		} catch (DIOException e) {
			assertEquals(DIOException.WRITE_ERROR, e.getErrorCode());
		}
		// No case was committed before close, so the file holds zero cases and reading case 0
		// gives NO_SUCH_VALUE.
		writer.close();
		SavReader reader = new SavReader(path);
		try {
			reader.getCaseValueNumeric(0, "x");
			fail();
		} catch (DIOException e) {
			assertEquals(DIOException.NO_SUCH_VALUE, e.getErrorCode());
		}
		reader.close();
	}
}
