/*
 * Holds per-dimension value columns for a series of items, together with optional parallel string
 * columns, optional per-item weights and the Cases for those items. The constructor asserts that
 * every column has one entry per item. The scale transforms write a new array in place of a column
 * inside the data array. Callers that hold the outer array from getData therefore see the new
 * values.
 */
package com.qualara.vis.model;

import com.qualara.vis.model.scales.Scale;

/**
 * This class provides access to values associated with a series of cases.
 */
public class DataSubset {

    protected Cases cases;
    protected final double[][] data;
    private final double[] weights;
    private final String[][] strings;

    /**
     * Individual string columns may be null. The weights length is compared only with the first
     * column, and all these checks run only when assertions are enabled.
     */
    public DataSubset(double[][] data, String[][] strings, double[] weights, Cases cases) {
        this.weights = weights;
        this.cases = cases;

        assert strings == null || strings.length == data.length : "Mismatch between data and string dimensions in DataSubset";
        for ( int i = 0; i < data.length; i++ ) {
            if ( strings != null && strings[i] != null ) assert data[i].length == strings[i].length : "Mismatch between data and string lengths in DataSubset";
            assert data[i].length == cases.getItemCount() : "Mismatch between data and cases lengths in DataSubset";
        }
        if ( weights != null && data.length > 0 ) assert data[0].length == weights.length : "Mismatch between data and weights lengths in DataSubset";

        this.data = data;
        this.strings = strings;
    }

    /**
     * Leaves every field null for subclasses that supply their values through overridden getters,
     * as FilteredDataSubset does.
     */
    protected DataSubset() {
        cases = null;
        data = null;
        weights = null;
        strings = null;
    }

    public DataSubset(double[][] data, double[] weights, Cases cases) {
        this(data, null, weights, cases);
    }

    public double[][] getData() {
        return data;
    }

    public String[][] getStrings() {
        return strings;
    }

    // note: the cases returned may be a shared reference
    public Cases getCases() {
        return cases;
    }

    public int getDimensionCount() {
        return data.length;
    }

    public double[] getWeights() {
        return weights;
    }

    public int getLength() {
        return cases.getItemCount();
    }

    /**
     * Goes through getData, so a subclass transforms its own columns. Dimension i uses scales[i],
     * and a non-transforming scale leaves its column as it is.
     */
    public void transformUsingScales(Scale[] scales) {
        for ( int i = 0; i < scales.length; i++ ) {
            final Scale scale = scales[i];
            if ( scale.isTransforming() ) {
                final double[][] d = getData();
                final double[] untransformedArray = d[i];
                final double[] result = new double[untransformedArray.length];
                for ( int j = 0; j < result.length; j++ ) {
                    result[j] = scales[i].transformValue(untransformedArray[j]);
                }
                d[i] = result;
            }
        }
    }

    /**
     * Reverses transformUsingScales by applying inverseTransformValue to the same columns.
     */
    public void untransformUsingScales(Scale[] scales) {
        for ( int i = 0; i < scales.length; i++ ) {
            final Scale scale = scales[i];
            if ( scale.isTransforming() ) {
                final double[][] d = getData();
                final double[] transformedArray = d[i];
                final double[] result = new double[transformedArray.length];
                for ( int j = 0; j < result.length; j++ ) {
                    result[j] = scales[i].inverseTransformValue(transformedArray[j]);
                }
                d[i] = result;
            }
        }
    }

    /**
     * Coordinates of a plain subset are never reported as paired.
     */
    public boolean areCoordsInPairs() {
        return false;
    }
}
