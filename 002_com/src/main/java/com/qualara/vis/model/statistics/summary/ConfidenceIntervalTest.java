/*
 * Checks that 95% intervals of the mean and of individual values, both returned as ranges, give no
 * range when there is no data.
 */
package com.qualara.vis.model.statistics.summary;

public class ConfidenceIntervalTest extends SummaryStatisticAbstractTest {

    public void testConfiOfMean() throws Exception {
        SummaryStatistic statistic = new ConfidenceInterval(true, false, 95, null);
        assertNoDataYieldsNoRange(statistic);

    }

    public void testConfiOfIndividual() throws Exception {
        SummaryStatistic statistic = new ConfidenceInterval(false, false, 95, null);
        assertNoDataYieldsNoRange(statistic);
    }

}
