package com.qualara.vis.model.statistics.summary;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.statistics.SummaryStatisticResult;
import com.qualara.vis.specification.statistic.AugmentType;
import com.qualara.vis.util.IndexedDoubleComparator;
import com.qualara.vis.util.Range;

import java.util.ArrayList;

/**
 *Find the pth percentile of the data 
 */
public class Percentiles extends SummaryStatistic {
    /**
     * The percentiles required
     */
    private double percent = 0.5;

    /**
     * Constructor
     *
     * @param percent the percent required.
     * @param augment the configured augment type.
     */
    protected Percentiles(final double percent, final AugmentType augment) {
        // Values above 1 are read as percentages, so 25 becomes 0.25 while 1 stays at 100 percent.
        super(augment);
        this.percent = percent;

        //if it is not (0, 1], then it should be (0,100]
        if (this.percent > 1) {
            this.percent = percent / 100.0;
        }
    }


    public SummaryStatisticResult compute(final double[] data, final double[] weight, final int representativeRow, final int[] caseArray, final double[] originalWeights) throws VisualizationException {

        // data and weight arrays should be the same length
        assert weight == null || data.length == weight.length;
        final AugmentType type = getAugment();
        // A negative percent, or one still above 1 after scaling, gives 0 under ZERO and NaN
        // otherwise, as does empty data.
        if (data.length == 0 || percent < 0 || percent > 1) {
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult( 0);
            } else {
                return new SummaryStatisticResult( Double.NaN);
            }
        }
        // Exactly half goes to Median, so 50 and 0.5 match it.
        if (percent == 0.5) {
            SummaryStatistic median = new Median(getAugment());
            return median.compute(data, weight, representativeRow, caseArray, originalWeights);
        }
        // return itself if there is only one element in the vector
        if (data.length == 1) return new SummaryStatisticResult( data[0]);

        // Counts below are plain occurrences, and w is the value count; weights only affect the
        // sort order.
        Integer[] sortorder = IndexedDoubleComparator.makeIndexedSortOrder(data, weight);
        double[] sorteddata = new double[sortorder.length];
        ArrayList<Double> tempdatas = new ArrayList<Double>();
        ArrayList<Integer> tempfreqs = new ArrayList<Integer>();
        for (int i = 0; i < sortorder.length; i++) {
            sorteddata[i] = data[sortorder[i]];
            // Equal values sit next to each other after sorting, so this builds the unique values
            // in ascending order with their counts.
            if (tempdatas.contains(sorteddata[i])) {
                int index = tempdatas.indexOf(sorteddata[i]);
                int freq = tempfreqs.get(index) + 1;
                tempfreqs.set(index, freq);
            } else {
                tempdatas.add(sorteddata[i]);
                tempfreqs.add(1);
            }
        }
        if (percent == 0.0) return new SummaryStatisticResult( sorteddata[0]);
        if (percent == 1.0) return new SummaryStatisticResult( sorteddata[sorteddata.length - 1]);
        // When all values are equal, that value is returned for any percent.
        if (tempdatas.size() == 1) return new SummaryStatisticResult( tempdatas.get(0));

        double[] sorteduniquedata = new double[tempdatas.size()];
        for (int i = 0; i < tempdatas.size(); i++) {
            sorteduniquedata[i] = tempdatas.get(i);
        }

        double[] sortedfreq = new double[tempfreqs.size()];
        for (int i = 0; i < tempfreqs.size(); i++) {
            sortedfreq[i] = tempfreqs.get(i);
        }

        int k = sorteduniquedata.length;
        int w = data.length;
        // get the order of position 
        double wp = w * percent;
        
        // A target below half the count of the first unique value gives 0 or NaN, not the lowest
        // value.
        if (wp < sortedfreq[0] * 0.5) {
            if (type == AugmentType.ZERO) {
                return new SummaryStatisticResult( 0);
            } else {
                return new SummaryStatisticResult(  Double.NaN);
            }
        }
        // find the index of Pointp on wp, and the percentp is between (cc[index],cc[index+1]]
        // Calculate the percentage under the pointp, and return the value in the order index 

        double cc = 0;
        double ccpre = 0.5 * sortedfreq[0];
        double tempw = 0;
        int index = 1;
        // cc is the cumulative count up to the previous value plus half the current value's count;
        // the loop stops at the first cc above wp.
        for (index = 1; index < sorteduniquedata.length; index++) {

            tempw += sortedfreq[index - 1];
            cc = tempw + 0.5 * sortedfreq[index];
            if (wp < cc) {
                break;
            } else {
                ccpre = cc;
            }
        }
        // A target beyond the last midpoint returns the largest value.
        if (index >= sorteduniquedata.length) return new SummaryStatisticResult(  sorteduniquedata[sorteduniquedata.length - 1]);
        // Linear interpolation between neighbouring unique values, weighted by how far wp lies
        // between the two midpoints.
        double R = (wp - ccpre) / (cc - ccpre);
        double percentile = (1 - R) * sorteduniquedata[index - 1] + R * sorteduniquedata[index];

        return new SummaryStatisticResult( percentile);
    }


    @Override
    public boolean formatAsVariable() {
        return true;
    }

    @Override
    protected Range getDefaultEmptyRange(){
        return Range.EMPTY;
    }

    @Override
    protected boolean isDimensionAddingStatistic() {
        return false;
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
        return false;
    }
}
