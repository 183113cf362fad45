/*
 * Checks that reading a map stream without a layer name returns the features of the first layer
 * below the root, even when another layer follows it. The test loads the bundled US map and adds
 * one county node, with its own layer, under the root's first child. It writes the tree to a
 * temporary file with MapFiler and reads that file back through MapStreamReader.
 */
package com.qualara.vis.mapio;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.maptool.MapFiler;
import com.qualara.vis.maptool.MapTreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class MapStreamReaderLayerTest {

	/**
	 * Without a layer name the first layer below the root is read, also when a further layer
	 * follows it.
	 */
	@Test
	public void noLayerNameReadsTheFirstLayerBelowTheRoot() throws Exception {
		MapTreeNode root = MapFiler.readMap(new MapInputStream(new GZIPInputStream(
			getClass().getResourceAsStream("/com/qualara/vis/model/statistics/resource/us.smz"))));
		// This layer is built by hand with a single attribute, so the written file holds a second
		// layer after the first one.
		com.qualara.vis.maptool.MapLayer counties = new com.qualara.vis.maptool.MapLayer();
		counties.setName("counties");
		counties.setLevel(2);
		counties.setAttributeNames(new String[] {"COUNTY"});
		MapTreeNode county = new MapTreeNode();
		county.getMapFeature().getMapData().setAttributes(new String[] {"Juab"});
		county.setLayer(counties);
		((MapTreeNode) root.getChildAt(0)).add(county);
		File file = File.createTempFile("three", ".smz");
		file.deleteOnExit();
		MapFiler.writeMap(root, file.getPath(), "longitude, latitude", null, null, null);

		// Passing a null layer name is the case under test; the 8 features and the leading
		// Colorado are expected from the first layer.
		MapFeature[] features = new MapStreamReader(new FileInputStream(file)).getMapFeatures(null);
		assertEquals(8, features.length);
		assertEquals("Colorado", features[0].getMapData().getAttributesAsMap().get("NAME"));
	}
}
