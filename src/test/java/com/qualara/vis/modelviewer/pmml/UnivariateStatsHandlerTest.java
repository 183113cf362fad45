/*
 * Parses one UnivariateStats element with the JDK DOM parser and checks that
 * UnivariateStatsHandler reads the sums of its ContStats child as decimals.
 */
package com.qualara.vis.modelviewer.pmml;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.modelviewer.datamodel.ContStats;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class UnivariateStatsHandlerTest {

    @Test
    public void decimalSumsOfContinuousStatisticsAreRead() throws Exception {
        // Both sums have a fractional part, 4212.5 and 191830.25, so truncating or parsing them as
        // integers would fail the exact comparisons.
        String xml = "<UnivariateStats field=\"age\"><ContStats totalValuesSum=\"4212.5\" totalSquaresSum=\"191830.25\"/></UnivariateStats>";
        ContStats stats = new UnivariateStatsHandler().process(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement()).getContStats();
        assertEquals(4212.5, stats.getTotalValueSum(), 0);
        assertEquals(191830.25, stats.getTotalSquaresSum(), 0);
    }
}
