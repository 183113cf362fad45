package com.qualara.vis.graphboard.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.qualara.vis.mapio.MapURIResolver;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The keys and sample values the designer's map dialogs offer for a map file.
 */
public class MapInfoKeysTest {

	@Rule
	public TemporaryFolder maps = new TemporaryFolder();

	@Test
	public void keysAndSampleValuesComeFromTheLayerBelowTheRoot() throws Exception {
		// the designer's map folder, holding the bundled map of the United States
		File file = new File(maps.getRoot(), "us.smz");
		// The stream is closed once the map is copied into the temporary folder.
		try (InputStream in = getClass().getResourceAsStream("/com/qualara/vis/model/statistics/resource/us.smz")) {
			Files.copy(in, file.toPath());
		}
		// The resolver is a shared instance, so this map directory stays set for later tests in
		// the same run.
		MapURIResolver.getInstance().setMapDirectory(maps.getRoot());
		MapInfo us = new MapInfo(file);

		assertArrayEquals(new String[] {"NAME"}, us.getKeys());
		// true asks for the sample shown in the table, with one array of values per key.
		String[][] values = us.getValues(true);
		assertEquals(1, values.length);
		// five of the eight states, then the sign that there are more
		assertEquals(6, values[0].length);
		assertEquals("\u2026", values[0][values[0].length - 1]);
		// the key matching dialog then asks for every value, not the sample the table showed
		assertEquals(8, us.getValues(false)[0].length);
	}
}
