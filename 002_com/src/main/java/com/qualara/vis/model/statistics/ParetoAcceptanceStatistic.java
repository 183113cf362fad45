package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.StatisticVariablesException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

/**
 * A statistic that produces data for a Pareto accept / reject plot.
 * <p/>
 * For each category five values are returned at the same x position: the median, the hinges
 * and the inner fences of the simulated counts.
 */
public class ParetoAcceptanceStatistic extends PositionStatistic {
    public ParetoAcceptanceStatistic() {
        super(INITIALIZE_NONE, false, false);
    }

    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases)
        throws VisualizationException {

        if (scales.length != 2)
            throw new StatisticVariablesException("paretoAcceptance");

        double[] xdata = data.getData()[0];
        double[] ydata = data.getData()[1];
        double[] weights = data.getWeights();

        // generate the list of categories.  Presumably it's 1-n, but we don't need to assume that.
        HashSet categories = new HashSet();
        double totalCount = 0;
        for (int i = 0; i < xdata.length; i++) {
            double w = weights == null ? 1 : weights[i];
            if (w > 0) {
                // Each category's count is its y value times its weight; rows with zero or
                // negative weight are left out of both the total and the category set.
                totalCount += w * ydata[i];
                categories.add(new Double(xdata[i]));
            }
        }
        int categoryCount = categories.size();

        // Simulate the Pareto principle using a uniform distribution.
        int N = Math.min(10000, 100 * categoryCount);
        double[][] simulations = simulateParetoOnUniform(totalCount, categoryCount, N);

        // Return five values per category: median, lower hinge, upper hinge, lower fence, upper fence
        double resultData[][] = new double[2][5 * categoryCount];
        for (int i = 0; i < categoryCount; i++) {
            double[] sims = new double[N];
            for (int j = 0; j < N; j++)
                sims[j] = simulations[j][i];

            // Tukey gives the median, hinges and inner fences of the N simulated counts at sorted
            // rank i.
            Tukey tukey = new Tukey(sims, null, null);
            Range hinges = tukey.getHinges();
            Range innerFences = tukey.getInnerFences();

            // the values run backwards.
            double x = categoryCount - i;
            resultData[0][5 * i + 0] = x;
            resultData[0][5 * i + 1] = x;
            resultData[0][5 * i + 2] = x;
            resultData[0][5 * i + 3] = x;
            resultData[0][5 * i + 4] = x;

            resultData[1][5 * i + 0] = tukey.getMedian();
            resultData[1][5 * i + 1] = hinges.getMin();
            resultData[1][5 * i + 2] = hinges.getMax();
            resultData[1][5 * i + 3] = innerFences.getMin();
            resultData[1][5 * i + 4] = innerFences.getMax();
        }

        // All categoryCount * 5 output points share every input case.
        return new PointSubGraph(resultData, null, Cases.makeAllIdentical(categoryCount * 5, data.getCases().getAllCases()));
    }

    private double[][] simulateParetoOnUniform(double totalCount, int categoryCount, int N) {
        // The fixed seed makes the simulation give the same result on every run.
        Random r = new Random(13);

        double[][] result = new double[N][categoryCount];
        for (int i = 0; i < N; i++) {
            double[] once = result[i];
            // Drops round(up) totalCount items uniformly into the categories, one at a time, so
            // the cost grows with N times the total count.
            for (int j = 0; j < totalCount; j++)
                once[r.nextInt(categoryCount)]++;
            // Sorting makes column i the i-th smallest count, not a particular category.
            Arrays.sort(once);
        }
        return result;
    }

    public int getAddedDimensionCount() {
        return 1;
    }
}
