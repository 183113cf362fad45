package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.stats.SSort;

import java.util.Arrays;

/**
 * The Mode Summary Statistic .
 */

class Mode extends SummaryStatistic {

    Mode( final AugmentType augment) {
        super(augment);
    }

    /**
     * Empty or null data gives 0 under the ZERO augment and NaN under any other augment, including
     * null.
     */
    @Override
   public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow, final int[] caseArray, final double[] originalWeights) {

        if (null == data || data.length == 0) {
            final AugmentType type = getAugment();
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult(0);
            } else {
                return new SummaryStatisticResult( Double.NaN);
            }
        }

        final double mode = getMode(data, weight);
        return new SummaryStatisticResult(mode);
    }

     /**
      * Return the Mode for this data set.
     */
    private double getMode( final double[] ds, final double[] weights) {

       // The data is sorted in a copy so the caller's array keeps its order.
       final double[] data = new double[ds.length];
       System.arraycopy( ds, 0, data, 0, ds.length);
        Arrays.sort(data);
       final int[] order = weights == null ? null : SSort.indexedDoubleArraySort(ds);
       // first listed is the default mode value by its appearance in the sorted data.
        double mode = data[0];
        // Weights are read through the sort order of the caller's array, so each value keeps its
        // own weight.
        double maxCount = weights == null ? 1 : weights[order[0]];

       double tmpValue = mode;
       double tmpCount = maxCount;
       for( int i = 1; i < data.length; i ++) {
          double dataI = data[i];
          double weightI = weights == null ? 1 : weights[order[i]];

          // Runs of equal values accumulate their weight; a NaN never equals itself, so each NaN
          // starts its own run.
          if( dataI == tmpValue) {
             tmpCount += weightI;

             boolean endOfArray = i == data.length - 1;
             if( endOfArray) {
                // if we are at the end of the array (as when there is only ONE case value, e.g.
                // and the tmp vars are better than the max vars
                if ((maxCount < tmpCount) || (maxCount == tmpCount && tmpValue < mode)) {
                    mode = tmpValue;
                }
             }
          } else {
             // new value set, update the max's then setup next tmp's
             if ((maxCount < tmpCount) || (maxCount == tmpCount && tmpValue < mode)) {
                maxCount = tmpCount;
                mode = tmpValue;
             }
            tmpValue = dataI;
            tmpCount = weightI;
            // a last value of its own is checked here, as the branch above checks a longer last run
            if ((i == data.length - 1) && (maxCount < tmpCount)) {
               mode = tmpValue;
            }
          }
       }
       return mode;

    }
    @Override
    protected Range getDefaultEmptyRange(){
        return Range.EMPTY;
    }

    @Override
    public boolean isDimensionAddingStatistic() {
        return false;
    }

    @Override
    public boolean isInterval() {
        return false;
    }

    @Override
    public boolean formatAsVariable() {
        return true;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean needsBase() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean allowsCategoricalOutput() {
        return true;
    }

}
