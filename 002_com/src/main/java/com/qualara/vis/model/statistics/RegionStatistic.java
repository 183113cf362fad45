/*
 * Builds a region, of the kind set in the specification, around two- or three-column data by
 * handing the values, weights, case ids and ranges to Region.run. The vertices it returns become
 * an IntervalSubGraph. Each vertex gets its own case list when Region supplies one; otherwise
 * every vertex gets all the input cases. An empty result becomes an empty graph.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.RegionStatisticSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.Region;
import com.qualara.vis.util.stats.StatResults;

/**
 * The form that computes regions from the data, as set in its specification.
 */
public class RegionStatistic extends RequiresFewDimensionsStatistic {

    private final RegionStatisticSpecification specification;

    public RegionStatistic(RegionStatisticSpecification specification) {
        super(INITIALIZE_NONE, false, false, true);
        this.specification = specification;
    }

    protected int getAllowedDimensions() {
        return 2;
    }

    protected SubGraph computeWithCorrectDimensions(DataSubset datasubset, Scale[] scales, Double areaUnderCurve)
            throws BadParameterException {
        double[][] data=datasubset.getData();
        double[] weights=datasubset.getWeights();
        // nDim counts data columns, not rows; any count other than 2 or 3 throws before any range
        // is built.
        int nDim=data.length;
        if (nDim != 2 && nDim !=3) {
            throw new IllegalArgumentException("Data with " +nDim+" dimensions cannot be smoothed.  "
                    + "Only 2 and 3 dimensional datasets are supported.");
        }

        Region region=new Region(specification);
        Range[] dataRanges=new Range[scales.length];
        Range[] scaleRanges=new Range[scales.length];
        // For each scale, the data range is passed through the scale's transform, and the scale's
        // own transformed range is taken alongside it, so Region gets both ranges in transformed
        // units.
        for(int i=0;i<scales.length;i++){
            dataRanges[i]=scales[i].transformRange(scales[i].getDataRange());
            scaleRanges[i]=scales[i].getTransformedRange();
        }

        // One case id per input row; the assert checks the counts agree with the first column's
        // length.
        int[] allCases = datasubset.getCases().getAllCases();
        assert allCases.length == data[0].length;

        StatResults statResults=region.run(data,weights,allCases,dataRanges, scaleRanges);
        double[][] vertices = statResults.getCoordinates();
        int[][] casesPerSegment = statResults.getCaseIDs();

        Cases cases;
        // With no vertices, the result is one zero-length column per scale and empty cases, so the
        // caller gets an empty graph instead of a null.
        if (null == vertices) {
            vertices = new double[scales.length][0];
            cases = Cases.makeNull();
        } else if (casesPerSegment != null) {
            // One case list per vertex, so the lists must match the vertex count.
            assert casesPerSegment.length == vertices[0].length;
            cases = Cases.makeOneToManyCases(casesPerSegment);
        } else {
            // Without per-segment ids, every vertex maps to the full set of input cases.
            cases = Cases.makeAllIdentical(vertices[0].length, allCases);
        }

        return new IntervalSubGraph(vertices, null, cases);
    }
}
