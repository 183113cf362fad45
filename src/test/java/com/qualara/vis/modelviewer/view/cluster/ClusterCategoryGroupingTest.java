/*
 * Checks how the cluster views group region categories past a maximum count. model loads the
 * bundled cluster model with literal text replacements and returns its data model; threeRegions
 * uses it to add a third region and caps categories at two; rows flattens a view's source into
 * pipe-joined strings that the tests search for expected rows.
 */
package com.qualara.vis.modelviewer.view.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.modelviewer.datamodel.ClusterCellInfo;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerImpl;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Test;

/**
 * Regions beyond the category maximum are grouped into "other" overall; a cluster whose own
 * region counts are fewer may keep them all.
 */
public class ClusterCategoryGroupingTest {

	/**
	 * Replacements come in pairs, text to find then text to put, each applied to every literal
	 * occurrence; an odd count throws at replacements[i + 1]. The "\A" delimiter makes the scanner
	 * return the whole stream as one token.
	 */
	private static DataModel model(String... replacements) throws Exception {
		InputStream in = ClusterCategoryGroupingTest.class.getResourceAsStream("/com/qualara/vis/modelviewer/cluster_model.xml");
		String pmml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		for (int i = 0; i < replacements.length; i += 2)
			pmml = pmml.replace(replacements[i], replacements[i + 1]);
		ModelViewerImpl viewer = new ModelViewerImpl();
		viewer.setPmml(new StringReader(pmml));
		return viewer.getDataModel();
	}

	/** A third region "east" overall and in cluster 1 (40 15 5); cluster 2 keeps two counts. */
	private static DataModel threeRegions() throws Exception {
		// Four pairs: the field gains the value "east", the region array gains "east", the overall
		// counts 55 45 become 55 30 15, and one cluster's counts 40 20 become 40 15 5.
		DataModel dm = model("<Value value=\"south\" displayValue=\"South\"/>", "<Value value=\"south\" displayValue=\"South\"/><Value value=\"east\" displayValue=\"East\"/>",
				"north south</Array>", "north south east</Array>", "<Array n=\"2\" type=\"int\">55 45</Array>", "<Array n=\"3\" type=\"int\">55 30 15</Array>",
				"<Array n=\"2\" type=\"int\">40 20</Array>", "<Array n=\"3\" type=\"int\">40 15 5</Array>");
		// Three overall regions against a maximum of two force a grouped "other" category.
		dm.setClusterMaxCategories(2);
		return dm;
	}

	private static List<String> rows(Source source, String... variables) throws Exception {
		List<String> rows = new ArrayList<String>();
		// A null argument here walks every row; each row becomes its variables' strings joined by
		// "|", such as "Region|1|2|1|0.44444445".
		for (Iterator<?> it = source.iterator(null); it.hasNext();) {
			Row row = (Row) it.next();
			String line = row.getString(variables[0]);
			for (int i = 1; i < variables.length; i++)
				line += "|" + row.getString(variables[i]);
			rows.add(line);
		}
		return rows;
	}

	@Test
	public void relativeCellBarsOfAClusterThatKeepsEveryRegion() throws Exception {
		DataModel dm = threeRegions();
		// Picks the region cell of cluster "2" for the relative cells view.
		dm.setClusterCellInfo(new ClusterCellInfo("region", "Region", "2", DataModel.ClusterViewType.cellsRelative, null));
		Source bars = ClusterCellDistributionView.makeView(dm).getSources(Locale.US).get(0);
		// cluster 2 has 25 of the 30 southern cases
		assertTrue(rows(bars, "xLabel", "$COUNT", "cat").contains("South|" + 25f / 30f + "|2"));
	}

	@Test
	public void relativeDistributionGroupsOtherRegionsAsRatios() throws Exception {
		Source bars = ClusterRelativeDistributionView.makeView(threeRegions()).getSources(Locale.US).get(1);
		List<String> rows = rows(bars, "cell3", "columnLabel3", "cat3", "x3", "hist3");
		// overall "other" is the flat reference 1; cluster 1 has 20 of the 45 grouped cases
		assertTrue(rows.toString(), rows.contains("Region|1|1|1|1"));
		// Cluster 1's grouped regions are south and east, 15 + 5 = 20 cases, against the overall
		// 30 + 15 = 45.
		assertTrue(rows.toString(), rows.contains("Region|1|2|1|" + 20f / 45f));
		// cluster 2 keeps south: 25 of 30
		assertTrue(rows.toString(), rows.contains("Region|2|2|regionsouth|" + 25f / 30f));
	}

	@Test
	public void clusterCentersWhenTheModeIsPastTheRegionList() throws Exception {
		// Three counts against two regions put the largest, 30, third, past the end of the region
		// list; the center view must still give its two sources.
		DataModel dm = model("<Array n=\"2\" type=\"int\">40 20</Array>", "<Array n=\"3\" type=\"int\">10 20 30</Array>");
		assertEquals(2, ClusterCenterView.makeView(dm).getSources(Locale.US).size());
	}
}
