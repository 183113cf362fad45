/*
 * Groups a subgraph's scaled points into polygons and caches the result. getPolygons scales all
 * points once, then splits them into consecutive runs, either by known per-polygon point counts
 * or, when counts are unknown, by breaks in the case structure, and wraps each run with its case
 * list. The array is built on the first call and returned afterwards, so later calls ignore the
 * scales argument.
 */
package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.CasedMultiPointArray;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PointArray;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A SubGraph for polygon
 *
 *
 */
public class PolygonSubGraph extends SubGraph {

    /** cached polygons from the call to getPolygons() */
    private CasedMultiPointArray polygons;
    /** the number of polygons in this subgraph */
    private final int polygonCount;

    /** count of points in each polygon or null if unknown. If set
     * the sum of all values in polygonCounts should equal the number
     * of points(cases) in this subgraph */
    private final int[] polygonCounts;

    /**
	 *
	 * @param resultData
	 * @param w
	 * @param cases
	 * @param numberOfPolygons
	 */
	public PolygonSubGraph(double[][] resultData, double[] w, Cases cases, int numberOfPolygons) {
        super(resultData, w, cases);
        polygonCount = numberOfPolygons;
        // Null counts select the case-structure split in getPolygons.
        polygonCounts = null;
    }

    /**
	 *
	 * @param resultData
	 * @param w
	 * @param cases
	 * @param polygonCounts
	 */
	public PolygonSubGraph(double[][] resultData, double[] w, Cases cases, int[] polygonCounts) {
        super(resultData, w, cases);
        this.polygonCounts = polygonCounts;
        polygonCount = polygonCounts.length;
    }

    /**
	 *
	 * @param scales
	 */
	public CasedMultiPointArray getPolygons(Scale[] scales) {

        if (polygons == null) {
            Log.finer("PolygonSubGraph", "getPolygons", "getting polygon");

            CasedPointArray data = getPoints(scales);

            int[][] polyCases = new int[polygonCount][];
            PointArray[] polyData = new PointArray[polygonCount];

            Log.finer("PolygonSubGraph", "getPolygons", "building data");
            if (polygonCounts == null) {
                setDataUsingCaseStructure(polyCases, polyData, data);
            } else {
                setDataUsingKnownCounts(polyCases, polyData, data);
            }

            Log.finer("PolygonSubGraph", "getPolygons", "making array");

            polygons = new CasedMultiPointArray(polyData, Cases.makeOneToManyCases(polyCases));

            Log.finer("PolygonSubGraph", "getPolygons", "finished");

        }

        return polygons;
    }

    /**
     * Walks the counts in order, each polygon taking the next count points; counts {3,4} use
     * points 0-2 and 3-6, and together they must cover every item, as the assert checks.
     */
    private void setDataUsingKnownCounts(int[][] polyCases, PointArray[] polyData, CasedPointArray data) {
        int start = 0;
        for (int i = 0; i < polygonCounts.length; i++) {
            int count = polygonCounts[i];
            setValuesMergingCases(i, polyCases, polyData, start, start + count, data.getPoints());
            start += count;
        }
        assert start == data.getItemCount();
    }

    private void setDataUsingCaseStructure(int[][] polyCases, PointArray[] polyData, CasedPointArray data) {
        int start = 0;
        int index = 0;
        for (int i=1; i < cases.getItemCount(); i++) {
            // A new polygon starts wherever the case list differs from the run's first item, but
            // only while polygons remain; once index reaches polygonCount-1 all remaining points
            // go to the last polygon.
            if (index < polygonCount-1 && !cases.same(start, i)) {
                setValues(index, polyCases, polyData, start, i, data.getPoints());
                start = i;
                index++;
            }
        }
        // Closes the final run; start is below the item count whenever there is at least one item,
        // so this is skipped only when there are no cases.
        if (start < cases.getItemCount()) {
            setValues(index, polyCases, polyData, start, cases.getItemCount(), data.getPoints());
        }
    }

    private void setValues(int polyIndex, int[][] polyCases, PointArray[] polyData, int start, int end, PointArray data) {
        // Only the first point's case list is kept for the run.
        polyCases[polyIndex] = cases.getCases(start);
        polyData[polyIndex] = data.getSubArray(start, end);
    }

    private void setValuesMergingCases(int polyIndex, int[][] polyCases, PointArray[] polyData, int start, int end, PointArray data) {
        // A TreeSet merges the case lists of every point in the run, dropping duplicates and
        // sorting ascending, so {2,5} and {5,1} give {1,2,5}.
        Set c = new TreeSet();
        for (int i = start; i < end; i++) {
            int[] pc = cases.getCases(i);
            for (int j = 0; j < pc.length; j++) {
                c.add(new Integer(pc[j]));
            }
        }
        int[] asArray = new int[c.size()];
        int index = 0;
        for (Iterator iterator = c.iterator(); iterator.hasNext();) {
            asArray[index++] = ((Integer) iterator.next()).intValue();
        }

        polyCases[polyIndex] = asArray;
        polyData[polyIndex] = data.getSubArray(start, end);
    }
}
