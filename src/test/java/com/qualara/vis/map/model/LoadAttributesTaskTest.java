package com.qualara.vis.map.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class LoadAttributesTaskTest {

	/** A deleted attribute record is passed over, and the record after it is read whole. */
	@Test
	public void deletedRecordIsSkippedWhole() throws Exception {
		File shp = new File(getClass().getResource("/com/qualara/vis/maptool/deleted.shp").toURI());
		List<Feature> features = new LoadAttributesTask(shp).call().getFeatures();
		assertEquals(2, features.size());
		assertEquals("C", features.get(1).getAttribute("NAME"));
	}
}
