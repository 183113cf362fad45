/*
 * Writes small delimited text files into a temporary folder, builds a Source from each with
 * Sources.makeFile, and checks field splitting, decoding, quoting, and whether reading or counting
 * rows leaves file handles open. The handle checks count the entries of /proc/self/fd that link to
 * the file, so those two tests depend on a Linux-style proc filesystem.
 */
package com.qualara.vis.model.data.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelimitedFileSourceTest {

	/**
	 * JUnit makes a fresh folder before each test and deletes it afterwards, so two tests can both
	 * use the name sales.csv.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Every delimiter of the specification divides fields, and the file is read in its encoding. */
	@Test
	public void readsWithEveryDelimiterInTheGivenEncoding() throws Exception {
		File file = folder.newFile("cities.txt");
		// The header mixes ';' and a tab, so the three names come out only if both delimiters
		// split fields. The u-umlaut and o-slash characters read back only if the source decodes
		// the bytes as ISO-8859-1.
		Files.write(file.toPath(), "City;Country\tPopulation\nZ\u00fcrich;CH\t421\nK\u00f8ge;DK\t37\n"
				.getBytes(Charset.forName("ISO-8859-1")));
		DelimitedFileSourceSpecification spec = new DelimitedFileSourceSpecification(file.getPath());
		spec.addDelimiterChar(';');
		spec.addDelimiterChar('\t');
		spec.setEncoding("ISO-8859-1");

		Source source = Sources.makeFile(spec);

		assertArrayEquals(new String[] {"City", "Country", "Population"}, source.getVariables());
		Iterator<?> rows = source.iterator(null);
		Row first = (Row) rows.next();
		assertEquals("Z\u00fcrich", first.getString("City"));
		assertEquals("CH", first.getString("Country"));
		assertEquals(421, first.getDouble("Population"), 0);
		assertEquals("K\u00f8ge", ((Row) rows.next()).getString("City"));
		assertFalse(rows.hasNext());
	}

	/** A quoted field keeps its backslashes as written. */
	@Test
	public void quotedFieldKeepsBackslashes() throws Exception {
		File file = folder.newFile("paths.csv");
		// The Java literal writes the quoted field C:\temp\new. A reader that treated backslashes
		// as escapes would turn \t and \n into a tab and a newline.
		Files.write(file.toPath(), "name,path\nA,\"C:\\temp\\new\"\n".getBytes("UTF-8"));

		Source source = Sources.makeFile(new DelimitedFileSourceSpecification(file.getPath()));

		assertEquals("C:\\temp\\new", ((Row) source.iterator(null).next()).getString("path"));
	}

	/** Making the source and reading all its rows leaves the file closed. */
	@Test
	public void readingAllRowsLeavesNoFileOpen() throws Exception {
		File file = folder.newFile("sales.csv");
		Files.write(file.toPath(), "region,sales\nNorth,12\nSouth,30\n".getBytes("UTF-8"));

		Source source = Sources.makeFile(new DelimitedFileSourceSpecification(file.getPath()));
		for (Iterator<?> rows = source.iterator(null); rows.hasNext();) {
			rows.next();
		}

		// The count is taken once the iterator is exhausted, without any close call, so the source
		// has to release the file by itself.
		assertEquals(0, openHandles(file));
	}

	/** Counting the rows leaves no more of the file open than before. */
	@Test
	public void sizeLeavesNoFileOpen() throws Exception {
		File file = folder.newFile("sales.csv");
		Files.write(file.toPath(), "region,sales\nNorth,12\nSouth,30\n".getBytes("UTF-8"));
		Source source = Sources.makeFile(new DelimitedFileSourceSpecification(file.getPath()));
		// The baseline is taken after the source is made, so a handle held since construction is
		// not counted against size().
		long before = openHandles(file);

		assertEquals(2, source.size());
		assertEquals(before, openHandles(file));
	}

	/**
	 * Counts the open descriptors of this process that resolve to the file. Each entry of
	 * /proc/self/fd is a symbolic link to what it holds open, and the canonical path lets the
	 * comparison match the link target.
	 */
	private static long openHandles(File file) throws IOException {
		Path path = file.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(path);
				} catch (IOException e) {
					return false; // closed meanwhile, or not a link
				}
			}).count();
		}
	}
}
