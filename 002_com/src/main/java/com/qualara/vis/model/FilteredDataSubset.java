/*
 * Splits a data subset into groups of rows with equal keys built from split columns, and presents
 * each group as a subset of the base. Each filtered subset stores only the base and its row list.
 * Its data, strings, weights and cases are gathered from the base on first request and cached. The
 * inherited fields stay null, so the overridden getters are the only route to its values.
 */
package com.qualara.vis.model;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.DoubleArrayKey;
import com.qualara.vis.util.IntList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FilteredDataSubset extends DataSubset {

    private DataSubset base;
    private int[] rowFilter;
    private double[][] filterData;
    private String[][] filterStrings;
    private double[] filterWeights;
    private Cases filterCases;

    /**
     * With no split columns, the input comes back as the only subset. Otherwise there is one
     * filtered subset per distinct key, in the map's iteration order rather than row order.
     */
    public static Collection<DataSubset> makeSplitSubsets(DataSubset allData, double[][] allSplits) {
        if ( allSplits.length == 0 ) return Collections.singleton(allData);
        final Collection<IntList> indexings = buildIndexings(allSplits);
        final Collection<DataSubset> result = new ArrayList<>(indexings.size());
        for ( IntList indexing : indexings ) {
            result.add(new FilteredDataSubset(allData, indexing));
        }
        return result;
    }

    /**
     * The row count comes from the first split column. Rows with equal DoubleArrayKey values land
     * in the same IntList, in ascending row order.
     */
    private static Collection<IntList> buildIndexings(double[][] splits) {
        final Map<DoubleArrayKey, IntList> map = new HashMap<>();
        DoubleArrayKey key;
        for ( int i = 0; i < splits[0].length; i++ ) { // row count
            key = new DoubleArrayKey(splits, i, -1);
            IntList rows = map.get(key);
            if ( rows == null ) {
                rows = new IntList();
                map.put(key, rows);
            }
            rows.add(i);
        }
        return map.values();
    }

    /**
     * Only the row list is kept; nothing is gathered until a getter asks for it.
     */
    public FilteredDataSubset(DataSubset base, IntList filter) {
        this.base = base;
        rowFilter = filter.asArray();
    }

    /**
     * Built lazily from the base rows' cases, so position i maps to base row rowFilter[i].
     */
    public Cases getCases() {
        if ( filterCases == null ) {
            filterCases = getMatchingCases();
        }
        return filterCases;
    }

    public double[][] getData() {
        if ( filterData == null )
            filterData = getMatchingData();
        return filterData;
    }

    /**
     * The dimension count and length come from the base and the row list without building the
     * filtered data.
     */
    public int getDimensionCount() {
        return base.getDimensionCount();
    }

    public int getLength() {
        return rowFilter.length;
    }

    public void transformUsingScales(Scale[] scales) {
        // Transforms the filtered copy from getData, leaving the base shared with other subsets as
        // it is.
        super.transformUsingScales(scales);
    }

    /**
     * Like transformUsingScales, this acts on the filtered copy returned by getData.
     */
    public void untransformUsingScales(Scale[] scales) {
        super.untransformUsingScales(scales);
    }

    public String[][] getStrings() {
        if ( filterStrings == null )
            filterStrings = getMatchingStrings();
        return filterStrings;
    }

    public double[] getWeights() {
        if ( filterWeights == null )
            filterWeights = getMatchingWeights();
        return filterWeights;
    }

    private Cases getMatchingCases() {
        final Cases cases = base.getCases();
        final int[][] result = new int[rowFilter.length][];
        for ( int i = 0; i < rowFilter.length; i++ ) {
            result[i] = cases.getCases(rowFilter[i]);
        }
        return Cases.makeOneToManyCases(result);
    }

    /**
     * Takes row rowFilter[j] from each base column, and a null base column becomes a column of
     * NaN. For example, rowFilter [0,2] on column [5,6,7] gives [5,7].
     */
    private double[][] getMatchingData() {
        final double[][] data = base.getData();
        final double[][] result = new double[data.length][rowFilter.length];
        for ( int i = 0; i < result.length; i++ ) {
            for ( int j = 0; j < rowFilter.length; j++ ) {
                if ( data[i] == null )
                	result[i][j] = Double.NaN;
                else
                	result[i][j] = data[i][rowFilter[j]];
            }
        }
        return result;
    }

    /**
     * A null strings table gives null, and a null string column stays null in the result.
     */
    private String[][] getMatchingStrings() {
        final String[][] strings = base.getStrings();
        if ( strings == null ) return null;
        final String[][] result = new String[strings.length][];
        for ( int i = 0; i < result.length; i++ ) {
            if ( strings[i] != null ) {
                result[i] = new String[rowFilter.length];
                for ( int j = 0; j < rowFilter.length; j++ ) {
                    result[i][j] = strings[i][rowFilter[j]];
                }
            }
        }
        return result;
    }

    /**
     * Null weights in the base stay null; otherwise the filtered rows' weights are taken in
     * rowFilter order.
     */
    private double[] getMatchingWeights() {
        final double[] weights = base.getWeights();
        if ( weights == null ) return null;
        final double[] result = new double[rowFilter.length];
        for ( int j = 0; j < rowFilter.length; j++ ) {
            result[j] = weights[rowFilter[j]];
        }
        return result;
    }    
}
