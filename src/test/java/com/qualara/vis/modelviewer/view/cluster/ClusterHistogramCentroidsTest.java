/*
 * Removes the age centroids from the first partition named "1" of the bundled cluster model, opens
 * the result, and checks that the absolute distribution view still gives that cluster's Age cell
 * one histogram row. Rows are filtered by cell, column label and category and kept as weight and
 * value joined by "@".
 */
package com.qualara.vis.modelviewer.view.cluster;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.modelviewer.main.ModelViewerImpl;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.junit.Test;

public class ClusterHistogramCentroidsTest {

	/**
	 * A cluster whose age partition has frequencies but no centroids, while the overall statistics
	 * have both, gets one zero-weight row holding its first frequency, as the overall bins would.
	 */
	@Test
	public void clusterWithoutCentroidsKeepsItsHistogramRow() throws Exception {
		InputStream in = getClass().getResourceAsStream("/com/qualara/vis/modelviewer/cluster_model.xml");
		String pmml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		String centroids = "<Array n=\"5\" type=\"real\">25 35 45 55 65</Array>";
		// The search starts at partition "1", so the identical array earlier in the overall
		// statistics is left in place; if either text were missing, indexOf would give -1 and
		// substring would throw.
		int at = pmml.indexOf(centroids, pmml.indexOf("<Partition name=\"1\""));
		pmml = pmml.substring(0, at) + pmml.substring(at + centroids.length());
		ModelViewerImpl viewer = new ModelViewerImpl();
		viewer.setPmml(new StringReader(pmml));

		Source hist = ClusterAbsDistributionView.makeView(viewer.getDataModel()).getSources(Locale.US).get(0);

		List<String> clusterOneAge = new ArrayList<String>();
		for (Iterator<?> it = hist.iterator(null); it.hasNext();) {
			Row row = (Row) it.next();
			// Only the Age cell in column "1" with category "2" is kept; the list must hold
			// exactly one row, weight 0 at value 15.
			if ("Age".equals(row.getString("cell1")) && "1".equals(row.getString("columnLabel1"))
					&& "2".equals(row.getString("cat1")))
				clusterOneAge.add(row.getString("weight1") + "@" + row.getString("hist1"));
		}
		assertEquals("[0@15]", clusterOneAge.toString());
	}
}
