/*
 * Builds a density curve, or a surface when a third dimension is present, as a mesh subgraph.
 * initialize must run first on the whole data set: it records the total weighted count and a
 * smoothing window given as a fraction of the data range. computeWithCorrectDimensions then widens
 * that window for smaller subsets and runs Density with y and z swapped, then swaps them back.
 * Finally it scales the mesh so its area matches either the subset's weighted count or its share
 * of a requested area.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.AddingStatisticDimensionException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.BasicStats;
import com.qualara.vis.util.stats.Density;
import com.qualara.vis.util.stats.OrderStat;
import com.qualara.vis.util.stats.SSort;
import com.qualara.vis.util.stats.StatResults;

import java.util.Arrays;

/**
 * Density Statistic.
 *
 */

public class DensityStatistic extends RequiresFewDimensionsStatistic {
    private DensityStatisticSpecification specification;
    private double totalCount;
    private double proportion;

    public DensityStatistic(DensityStatisticSpecification specification) {
        super(INITIALIZE_BOTH, true, true, false);
        this.specification = specification;

    }

    public void initialize(DataSubset subset, Scale[] scales) throws VisualizationException {
        super.initialize(subset, scales);
        double[][] data = subset.getData();
        // The statistics below are taken on scale-transformed values; the untransform at the end
        // puts the subset back as it was.
        subset.transformUsingScales(scales);
        BasicStats xstats = new BasicStats(data[0], subset.getWeights());
        Range xRange = xstats.getRange(0);
        double xsd = xstats.getSD(0);
        double x[] = data[0].clone();
        Arrays.sort(x);
        // Weights are reordered to pair with the sorted copy x, or are null when the subset is
        // unweighted.
        double xw[] = sortedWeights(data[0], subset.getWeights());
        totalCount = xstats.getWeightedCount(0);
        // The window is 0.9 times the smaller of the standard deviation and the letter-value
        // spread divided by 1.34. This is divided by the weighted count to the power 0.2 (0.1 with
        // two smoothed axes) and then by the data range. For example, sd 2, spread 2.68, count 32
        // and range 10 give 0.9*2/2/10 = 0.09.
        if (subset.getDimensionCount() > 2) {
            BasicStats zstats = new BasicStats(data[2], subset.getWeights());
            Range zRange = zstats.getRange(0);
            double zsd = zstats.getSD(0);
            double z[] = data[2].clone();
            Arrays.sort(z);
            double zw[] = sortedWeights(data[2], subset.getWeights());
            double[][] iqx = OrderStat.letterValues(x, xw, 0, data[0].length, 2);
            double[][] iqz = OrderStat.letterValues(z, zw, 0, data[2].length, 2);
            double px = .9 * Math.min(xsd, (iqx[1][1] - iqx[0][1]) / 1.34) / Math.pow(totalCount, .1) / xRange.getRange();
            double pz = .9 * Math.min(zsd, (iqz[1][1] - iqz[0][1]) / 1.34) / Math.pow(totalCount, .1) / zRange.getRange();
            // The larger of the two axis fractions is used for both axes.
            proportion = Math.max(px, pz);
        } else {
            double[][] iqx = OrderStat.letterValues(x, xw, 0, data[0].length, 2);
            proportion = .9 * Math.min(xsd, (iqx[1][1] - iqx[0][1]) / 1.34) / Math.pow(totalCount, .2) / xRange.getRange();
        }
        subset.untransformUsingScales(scales);
    }

    protected int getAllowedDimensions() {
        return 3;
    }

    public int getAddedDimensionCount() {
        return 1;
    }

    protected SubGraph computeWithCorrectDimensions(DataSubset datasubset, Scale[] scales, Double area)
        throws VisualizationException
    {
        double[][] data = datasubset.getData();
        int nDim = data.length;
        if ((nDim != 2) && (nDim != 3)) {
            throw new AddingStatisticDimensionException("density", nDim - 1, 1, 2);
        }
        Range[] scaleRanges = new Range[scales.length];
        Range[] dataRanges = new Range[scales.length];
        for (int i = 0; i < scales.length; i++) {
            scaleRanges[i] = scales[i].getTransformedRange();
            dataRanges[i] = scales[i].transformRange(scales[i].getDataRange());
        }
        Cases dataCases = datasubset.getCases();
        double[] weights = datasubset.getWeights();
        BasicStats stats = new BasicStats(data[0], weights);
        double weightedCount = stats.getWeightedCount(0);
        // A subset with less weight gets a wider window. For totalCount 100 and weightedCount 25,
        // the factor is 4^0.2, about 1.32.
        Density density = new Density(specification, proportion * Math.pow(totalCount / weightedCount, .2));
        // For three dimensions, y and z are swapped while Density runs and swapped back afterwards.
        if (nDim == 3) {
            swapYZ(data);
            swapYZ(scaleRanges);
            swapYZ(dataRanges);
        }
        StatResults statResults = density.run(data, weights, dataRanges, scaleRanges);
        double meshSizes[];
        if (nDim == 3) {
            swapYZ(statResults.getCoordinates());
            // Mesh sizes follow the output order x, y, z. y holds the computed value and has no
            // grid spacing, so it gets NaN.
            meshSizes = new double[] {
                density.getMeshSize(0, scaleRanges), Double.NaN, density.getMeshSize(1, scaleRanges)
            };
        } else {
            meshSizes = new double[] {
                density.getMeshSize(0, scaleRanges)
            };
        }
        if (nDim == 3) {
            swapYZ(data);
            swapYZ(scaleRanges);
            swapYZ(dataRanges);
        }

        SubGraph subgraph = makeMesh(statResults.getCoordinates(), dataCases, meshSizes);
        // With a requested area, the subset gets its share, area*weightedCount/totalCount; for
        // example, area 137 with all points in one subset stays 137. Without an area, the curve's
        // area equals the weighted count.
        if (area != null && area > 0) {
            subgraph.scaleBy(area * weightedCount / totalCount);
        } else {
            subgraph.scaleBy(weightedCount);
        }
        subgraph.setDescription(statResults.getDescription());
        return subgraph;
    }

    /**
     * Reorders weights by the index order that SSort.indexedDoubleArraySort returns for values, so
     * weight i goes with the i-th sorted value. Null weights stay null.
     */
    private static double[] sortedWeights(final double[] values, double[] weights) {
        if (weights == null) {
            return null;
        }
        int[] order = SSort.indexedDoubleArraySort(values);
        double[] result = new double[order.length];
        for (int i = 0; i < order.length; i++) {
            result[i] = weights[order[i]];
        }
        return result;
    }

    /**
     * Exchanges entries 1 and 2 in place, which switches between x, y, z order and x, z, y order.
     */
    private void swapYZ(Range range[]) {
        Range tmp = range[1];
        range[1] = range[2];
        range[2] = tmp;
    }

    private void swapYZ(double range[][]) {
        double tmp[] = range[1];
        range[1] = range[2];
        range[2] = tmp;
    }

    /**
     * Every vertex carries all of the subset's cases, and the mesh is rectangular with the given
     * spacings.
     */
    private SubGraph makeMesh(double[][] vertices, Cases dataCases, double meshSizes[]) {
        Cases cases = Cases.makeAllIdentical(vertices[0].length, dataCases.getAllCases());
        return new PointSubGraph(vertices, null, cases, Mesh.makeRectangularMesh(meshSizes));
    }
}
