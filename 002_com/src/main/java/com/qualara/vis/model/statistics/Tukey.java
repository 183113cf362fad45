/*
 * Computes box-plot summaries (median, two hinges and the whisker ends inside the inner fences),
 * either from five given values or from raw, optionally weighted data through letter values.
 * TukeyStatistic builds one per group with that group's row indices, then calls createInfoForGroup
 * to mark each row as outlier or extreme and to collect the group's cases.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.IndexedDoubleComparator;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.OrderStat;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Tukey {

    private final Range hinges;
    private final Range innerFence;
    private final double median;
    
    /** OUTPUT STATISTIC INFO - SCHEMA FOR TUKEY ** */
    public static final double TYPE_SCHEMA = 0.0;

    public static final double TYPE_OUTLIER = 1.0;

    public static final double TYPE_EXTREME = 2.0;

    /**
     * Sorts the caller's array in place and reads positions 0 to 4 as lower fence, lower hinge,
     * median, upper hinge and upper fence, so it needs at least five entries.
     */
    public Tukey(double[] values) {
        Arrays.sort(values);
        median = values[2];
        hinges = new Range(values[1], values[3]);
        innerFence = new Range(values[0], values[4]);
    }

    /**
     * Row indices (Integers) of the group in the base data; only the weighted constructor sets
     * them, so createInfoForGroup and getRows depend on that constructor.
     */
    private List rows;

    public Tukey(double[] data, double[] weights, List rows) {
        this.rows = rows;
        assert weights == null || data.length == weights.length ;
        
        Integer[] sortOrder = IndexedDoubleComparator.makeIndexedSortOrder(data, weights) ;
        double[] sortedValues = new double[sortOrder.length];
        double[] sortedWeights = null ;
        double[][] letterValues = null;
        
        if ( weights != null)
            sortedWeights = new double[data.length] ;
        boolean integralWeights = true ;
        // copy values and weights into sorted order, noting whether all weights are whole numbers
        for (int i=0;i<sortOrder.length; ++i){
            sortedValues[i] = data[sortOrder[i].intValue()] ;
            if ( sortedWeights != null) {
                sortedWeights[i] = weights[sortOrder[i].intValue()] ;
                // Any weight with a fractional part above 1e-12, such as 2.5, switches to the
                // fractional letter-value form.
                if (sortedWeights[i] - (int) sortedWeights[i] > 1.0e-12)
                    integralWeights = false ;
            }  
        }
        /*
         * When weights are strictly integral, we can treat each case as copies
         * and compute the partition points over the index range;
         * fractional weights use the weighted form instead.
         */
         if ( integralWeights)
            letterValues = OrderStat.letterValues(sortedValues, sortedWeights, 0, sortedValues.length, 2);
         else
             letterValues = OrderStat.letterValues(sortedValues, sortedWeights, 2);

        // Row 0 of the letter values gives the median and the lower hinge, row 1 the upper hinge;
        // a NaN median leaves both ranges empty.
        median = letterValues[0][0] ;
        if ( Double.isNaN(median)){
            hinges = Range.EMPTY;
            innerFence = Range.EMPTY;
        } else {
            double hingeDepth = letterValues[0][1];
            double hingeDepth2 = letterValues[1][1];

            // The fence limits lie 1.5 hinge spreads beyond the hinges: hinges 10 and 20 give
            // limits -5 and 35.
            double fenceDepth1 = hingeDepth - 1.5 * (hingeDepth2 - hingeDepth);
            double fenceDepth2 = hingeDepth2 + 1.5 * (hingeDepth2 - hingeDepth);

            Range innerFenceLimits = new Range( fenceDepth1, fenceDepth2);
            double max = Double.NEGATIVE_INFINITY;
            double min = Double.POSITIVE_INFINITY;
        
            // The whisker ends are the smallest and largest data values inside those limits,
            // skipping rows whose weight is not positive; with limits -5 and 35, a value of 41 is
            // left out and 33 could be the upper end.
            for (int i = 0; i < data.length; i++) {
                double value = data[i];
                
                if ( (weights == null || weights[i] > 0.0) && innerFenceLimits.contains(value)) {
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        
            hinges = new Range(hingeDepth, hingeDepth2);
        
        /* min and max are the most extreme values bounded by the inner
         * fence limits
         */
            innerFence = new Range(min, max);
       }
    }

    public double getMedian() {
        return median;
    }

    public Range getInnerFences() {
        return innerFence;
    }

    public Range getHinges() {
        return hinges;
    }

    /**
     * Outer fences lie three hinge spreads beyond the hinges: hinges 10 and 20 give -20 and 50.
     */
    public Range getOuterFences() {
        double fenceDepth1 = hinges.getMin() - 3.0 * hinges.getRange();
        double fenceDepth2 = hinges.getMax() + 3.0 * hinges.getRange();
        return new Range(fenceDepth1, fenceDepth2);
    }

    public List getRows() {
        return rows;
    }

    public void createInfoForGroup(DataSubset data, double[][] baseData, List infos, List allCasesForGroup, PositionStatistic positionStatistic) {
        Range outerFence = getOuterFences();

        Iterator it = rows.iterator();
        while (it.hasNext()) {
            int row = ((Integer) it.next()).intValue();

            Cases cases = data.getCases();
            int[] somecases = cases.getCases(row);

            // A value outside the whisker ends but within the outer fences is an outlier, one
            // beyond them is extreme; every row's cases still go into the group list.
            if (!innerFence.contains(baseData[positionStatistic.yDim][row])) {
                if (outerFence.contains(baseData[positionStatistic.yDim][row])) {
                    infos.add(new PointInfo(row, somecases, TYPE_OUTLIER));
                } else {
                    infos.add(new PointInfo(row, somecases, TYPE_EXTREME));
                }
            }
            
            copyCasesIntoGroup(somecases, allCasesForGroup);
        }
    }

    private static void copyCasesIntoGroup(int[] someCases,
            List allCasesForGroup) {
        for (int i = 0; i < someCases.length; i++) {
            allCasesForGroup.add(new Integer(someCases[i]));
        }
    }

    /**
     * Records one outlying row with its cases and its level, TYPE_OUTLIER or TYPE_EXTREME, which
     * TukeyStatistic writes out as a point.
     */
    public class PointInfo {

        final int row;

        final int[] cases;

        final double level;

        private PointInfo(int row, int[] cases, double level) {
            this.row = row;
            this.cases = cases;
            this.level = level;
        }
    }

}
