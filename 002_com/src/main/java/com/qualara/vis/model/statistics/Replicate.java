/*
 * Expands each input row into as many output rows as its weight rounded up. Each copy gets weight
 * 1 except the last, which takes the fractional rest, so the weights per row still add up to the
 * input weight. Without weights the input passes through unchanged. countReplications sizes every
 * output array first; the main loop then fills them through copyRow, and each output row keeps its
 * input row's case list.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;

/**
 * A form that replicates each input row according to its weight.
 */
public class Replicate extends PositionStatistic {

    public Replicate() {
        super(INITIALIZE_NONE, false, false);
    }

    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases) {

        double[] inputWeights = data.getWeights();
        double[][] inputValues = data.getData();
        String[][] inputStrings = data.getStrings();
        Cases inputCases = data.getCases();


        if (inputWeights == null) {
            // We have just the input data.
            return new PointSubGraph(inputValues, inputStrings, null, inputCases);
        }

        // N is the sum of the rounded-up weights, so 2.5 and 1 give 3 + 1 = 4 rows, and a zero
        // weight adds none.
        int N = countReplications(inputWeights);
        double[][] outputValues = new double[inputValues.length][N];
        String[][] outputStrings;
        if (inputStrings == null)
            outputStrings = null;
        else {
            // Only string columns present in the input get an output array; null columns stay null
            // in the output.
            outputStrings = new String[inputStrings.length][];
            for (int i = 0; i < inputStrings.length; i++) {
                String[] inputString = inputStrings[i];
                if (inputString != null)
                    outputStrings[i] = new String[N];
            }
        }
        int[][] outputCases = new int[N][];
        double[] outputWeights = new double[N];

        int n = 0;
        for (int row = 0; row < inputWeights.length; row++) {
            double w = inputWeights[row];
            // A weight of 0 gives no copies, so that row is dropped.
            int reps = (int) Math.ceil(w);
            for (int i = 0; i < reps; i++) {
                copyRow(inputValues, inputStrings, inputCases, row, outputValues, outputStrings, outputCases, n);

                // First elements get +1 weight, last one gets a weight equal to the decimal component.
                double rowWeight = (i < reps - 1) ? 1 : (w + 1 - reps);
                outputWeights[n] = rowWeight;
                n++;
            }
        }

        // The fill loop must land on the same count that sized the arrays.
        assert n == N;
        return new PointSubGraph(outputValues, outputStrings, outputWeights, Cases.makeOneToManyCases(outputCases));
    }

    /**
     * Copies every numeric column, each non-null string column and the row's case list from
     * inputRow to outputRow.
     */
    private void copyRow(double[][] inputValues, String[][] inputStrings, Cases inputCases, int inputRow,
                         double[][] outputValues, String[][] outputStrings, int[][] outputCases, int outputRow) {
        for (int i = 0; i < inputValues.length; i++)
            outputValues[i][outputRow] = inputValues[i][inputRow];

        if (inputStrings != null) {
            for (int i = 0; i < inputStrings.length; i++)
                if (inputStrings[i] != null)
                    outputStrings[i][outputRow] = inputStrings[i][inputRow];
        }
        // Every copy of a row maps back to that row's cases.
        outputCases[outputRow] = inputCases.getCases(inputRow);
    }

    private int countReplications(double[] values) {
        int N = 0;
        for (double v : values)
            N += Math.ceil(v);
        return N;
    }
}
