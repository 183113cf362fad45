package com.qualara.vis.maptool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.mapio.MapInputStream;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class MapCommandToolsTest {

	private static List<String> keys(String smz, String layer) throws Exception {
		List<String> keys = new ArrayList<String>();
		for (MapTreeNode node : MapFiler.readMap(smz).getMapLayer(layer).getNodes()) {
			keys.add(node.getKey());
		}
		return keys;
	}

	/** The record after a deleted attribute record keeps its own values. */
	@Test
	public void shapeConverterKeepsTheRecordAfterADeletedOne() throws Exception {
		String shp = new File(getClass().getResource("deleted.shp").toURI()).getPath();
		File smz = File.createTempFile("deleted", ".smz");
		smz.deleteOnExit();
		new ShapeConverter(new String[] {"-i", shp, "-o", smz.getPath(), "-a", "NAME", "-n", "regions"});

		List<String> names = keys(smz.getPath(), "regions");
		assertEquals(3, names.size());
		assertTrue(names.contains("C"));
	}

	/** Features named for deletion are removed from every layer, not only the first that has one. */
	@Test
	public void mapThinnerDeletesFeaturesOfEveryLayer() throws Exception {
		MapTreeNode root = MapFiler.readMap(new MapInputStream(new GZIPInputStream(
			getClass().getResourceAsStream("/com/qualara/vis/model/statistics/resource/us.smz"))));
		MapLayer counties = new MapLayer();
		counties.setName("counties");
		counties.setLevel(2);
		for (String name : new String[] {"Juab", "Iron"}) {
			MapTreeNode county = new MapTreeNode();
			county.getMapFeature().getMapData().setAttributes(new String[] {name});
			county.setLayer(counties);
			((MapTreeNode) root.getChildAt(0)).add(county);
		}
		File in = File.createTempFile("three", ".smz");
		File out = File.createTempFile("thinned", ".smz");
		in.deleteOnExit();
		out.deleteOnExit();
		MapFiler.writeMap(root, in.getPath(), "longitude, latitude", null, null, null);
		new MapThinner(new String[] {"-i", in.getPath(), "-o", out.getPath(), "-p", "N", "-v", "false", "-x", "Utah,Juab"});

		assertFalse(keys(out.getPath(), "states").contains("Utah"));
		assertEquals(List.of("Iron"), keys(out.getPath(), "counties"));
	}

	/** Merging with an attribute mapping moves every node of the other layer, with its values remapped. */
	@Test
	public void mergeLayerWithMappingMovesEveryNode() {
		MapLayer target = new MapLayer();
		target.setName("regions");
		target.setAttributeNames(new String[] {"CODE", "NAME"});
		MapLayer source = new MapLayer();
		source.setName("regions");
		for (String name : new String[] {"North", "South", "East"}) {
			MapTreeNode node = new MapTreeNode();
			node.getMapFeature().getMapData().setAttributes(new String[] {name, "c" + name});
			node.setLayer(source);
		}
		target.mergeLayer(source, new int[] {1, 0});

		assertEquals(3, target.getNodes().size());
		assertTrue(source.getNodes().isEmpty());
		assertEquals("East", target.getNodes().get(2).getMapFeature().getMapData().getAttributes()[1]);
	}

	/** A parent whose children have not computed their bounds yet still spans all of them. */
	@Test
	public void parentBoundsSpanChildrenWithoutBoundsYet() {
		MapTreeNode root = new MapTreeNode();
		for (float x : new float[] {0, 4}) {
			MapTreeNode node = new MapTreeNode();
			node.getMapFeature().getMapData().setFeatureCoordinates(new float[][][] {{{x, x + 1, x}, {0, 0, 2}}});
			root.add(node);
		}

		assertEquals(new Rectangle2D.Float(0, 0, 5, 2), root.getBounds());
	}

	/** A feature with no parts after one with bounds leaves the parent the bounds of the other. */
	@Test
	public void parentBoundsPassOverAChildWithoutParts() {
		MapTreeNode root = new MapTreeNode();
		for (float[][][] coordinates : new float[][][][] {{{{0, 1}, {0, 2}}}, {}}) {
			MapTreeNode node = new MapTreeNode();
			node.getMapFeature().getMapData().setFeatureCoordinates(coordinates);
			root.add(node);
		}

		assertEquals(new Rectangle2D.Float(0, 0, 1, 2), root.getBounds());
	}

	/** A labelled parent's bounds take in its label without growing the one bounded child's bounds. */
	@Test
	public void parentLabelLeavesItsOnlyChildsBounds() {
		MapTreeNode root = new MapTreeNode();
		root.getMapFeature().setPreferredLabel(true);
		root.getMapFeature().setLabelLocation(new Point2D.Float(9, 9));
		root.getMapFeature().setLabelAnchor(new Point2D.Float(9, 9));
		MapTreeNode child = new MapTreeNode();
		child.getMapFeature().getMapData().setFeatureCoordinates(new float[][][] {{{0, 1}, {0, 2}}});
		root.add(child);

		assertEquals(new Rectangle2D.Float(0, 0, 9, 9), root.getBounds());
		assertEquals(new Rectangle2D.Float(0, 0, 1, 2), child.getBounds());
	}
}
