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

	/** Longitudes all between -10 and 0 keep their own maximum in the bounds, not 0. */
	@Test
	public void boundsWestOfGreenwichKeepTheirMaximum() throws Exception {
		File shp = copyShapefile("west.shp", "west.dbf");
		// the squares' x, 0 to 5 in the header and in each record's five points, become -9 to -4
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(shp.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		bytes.putDouble(36, -9).putDouble(52, -4);
		for (int record = 100; record < bytes.limit(); record += 136) {
			for (int x = record + 56; x < record + 136; x += 16) {
				bytes.putDouble(x, bytes.getDouble(x) - 9);
			}
		}
		Files.write(shp.toPath(), bytes.array());
		assertEquals(-4, new LoadAttributesTask(shp).call().getBounds().getMaxX(), 1e-9);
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
