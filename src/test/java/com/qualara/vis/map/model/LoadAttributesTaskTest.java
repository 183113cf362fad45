package com.qualara.vis.map.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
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

	/** A shapefile named with an upper-case extension reads its attributes from the .dbf beside it. */
	@Test
	public void upperCaseShapefileExtensionReadsTheDbf() throws Exception {
		File shp = copyShapefile("deleted.SHP", "deleted.dbf");
		List<Feature> features = new LoadAttributesTask(shp).call().getFeatures();
		assertEquals(2, features.size());
		assertEquals("C", features.get(1).getAttribute("NAME"));
	}

	/** A shapefile whose header bounds lie outside longitude and latitude is read as user coordinates. */
	@Test
	public void projectedBoundsAreUserCoordinates() throws Exception {
		File shp = copyShapefile("projected.shp", "projected.dbf");
		try (RandomAccessFile file = new RandomAccessFile(shp, "rw")) {
			file.seek(36);
			file.write(ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
					.putDouble(500000).putDouble(4000000).putDouble(600000).putDouble(4100000).array());
		}
		assertEquals(CoordinateType.cartesian, new LoadAttributesTask(shp).call().getCoordinatesUsed());
	}

	/** Copies the test shapefile and its .dbf into a new folder, under the names given. */
	private File copyShapefile(String shpName, String dbfName) throws Exception {
		File dir = Files.createTempDirectory("shp").toFile();
		File shp = new File(dir, shpName);
		Files.copy(new File(getClass().getResource("/com/qualara/vis/maptool/deleted.shp").toURI()).toPath(), shp.toPath());
		Files.copy(new File(getClass().getResource("/com/qualara/vis/maptool/deleted.dbf").toURI()).toPath(),
				new File(dir, dbfName).toPath());
		return shp;
	}
}
