/*
 * Parses the Algorithm element of a runs test whose statistics table holds only TotalN and
 * AsymptoticSig, and checks that the handler still returns its TotalN.
 */
package com.qualara.vis.modelviewer.pmml.npar;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.modelviewer.datamodel.Algorithm;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

public class AlgorithmElementHandlerTest {

    @Test
    public void runsTestWithoutPossibleBoundsKeepsItsResult() throws Exception {
        // The table leaves out every other statistic, so the handler has to cope with the absent
        // ones and still keep TotalN as the string 40.
        String xml = "<Algorithm name=\"IWaldWolfowitzRuns\" type=\"hypothesis_test\" classification=\"Independent_Samples\" decision=\"retain\">"
                + "<StructuredTable name=\"StatisticsResult\"><Attribute name=\"TotalN\" value=\"40\"/>"
                + "<Attribute name=\"AsymptoticSig\" value=\"0.52\"/></StructuredTable></Algorithm>";
        Algorithm algorithm = new AlgorithmElementHandler().process(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        assertEquals("40", algorithm.getTotalN());
    }
}
