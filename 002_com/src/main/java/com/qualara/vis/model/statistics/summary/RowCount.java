/*
 * Counts the distinct cases behind a set of rows. Without weights it counts the distinct case
 * numbers in caseArray. With weights it maps each row to its case through the base reporter, keeps
 * one weight per case and sums those that are positive. The weighted path reads the base reporter,
 * and needsBase returns true.
 */
package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.model.statistics.SummaryBaseReporter;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.Range;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Measures the row count.
 */
public class RowCount extends SummaryStatistic {

    RowCount( final AugmentType augment) {
        super(augment);
    }

    @Override
   public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow, final int[] caseArray, final double[] originalWeights){
       double value;
       Map map = new HashMap();
       if(weight != null){
           SummaryBaseReporter summaryBaseReporter = getBaseReporter();
           for (int i = 0; i < caseArray.length; i++){
               int caseNumber = summaryBaseReporter.getCaseForRow(caseArray[i]);
               // A later row of the same case overwrites the earlier weight, so the case's last
               // weight in caseArray order counts. weight must be at least as long as caseArray.
               map.put(new Integer(caseNumber), new Double(weight[i]));
           }

           // sum the positive weights, counting each case once
           value=0;
           Iterator iterator = map.values().iterator();
           while (iterator.hasNext()){
               Double v=(Double) iterator.next();
               // Weights at or below zero add nothing. For weights {1, 1, 3, 3, -3, -3} over cases
               // {0, 0, 1, 1, 2, 2}, the sum is 1 + 3 = 4.
               if(v>0){
                  value+=v;
               }
           }
       }else{
           for (int i = 0; i < caseArray.length; i++){
               // The map works as a set here because only the keys matter, so {0, 0, 1, 1, 2, 2}
               // gives 3. data is not read.
               map.put(new Integer(caseArray[i]), "");
           }
           value=map.size();
       }

        return new SummaryStatisticResult(value);
    }

    @Override
    public Range getDefaultEmptyRange() {
        // With no rows the default range is ZERO, which matches a count of 0.
        return Range.ZERO;
    }

    @Override
    public boolean formatAsVariable() {
        return false;
    }

    @Override
    public boolean isDimensionAddingStatistic() {
        return true;
    }

    @Override
    public boolean isInterval() {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean needsBase() {
        return true;
    }

}
