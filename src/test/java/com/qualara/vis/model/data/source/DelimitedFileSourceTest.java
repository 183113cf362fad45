package com.qualara.vis.model.data.source;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelimitedFileSourceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Every delimiter of the specification divides fields, and the file is read in its encoding. */
	@Test
	public void readsWithEveryDelimiterInTheGivenEncoding() throws Exception {
		File file = folder.newFile("cities.txt");
		// Fields are split by ';' and by tab, and the file is written in ISO-8859-1. The ü and ø
		// read back right only if the source decodes with the stated encoding.
		Files.write(file.toPath(), "City;Country\tPopulation\nZ\u00fcrich;CH\t421\nK\u00f8ge;DK\t37\n"
				.getBytes(Charset.forName("ISO-8859-1")));
		DelimitedFileSourceSpecification spec = new DelimitedFileSourceSpecification(file.getPath());
		spec.addDelimiterChar(';');
		// With only one of the two delimiters added, each line would split into two fields, not
		// three.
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
		// Only two data rows remain, because the header line gives the variable names rather than
		// a row.
		assertFalse(rows.hasNext());
	}
}
