/*
 * Builds a small visualization specification, attaches a conditional style to its interval
 * element, and checks that writing it to XML and parsing the XML back yields an equivalent
 * specification. The round trip is repeated after the condition changes, so the new condition text
 * is what gets written and compared.
 */
package com.qualara.vis.specification;

import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.io.ByteArrayInputStream;

import junit.framework.TestCase;

public class ConditionalStyleSpecificationTest extends TestCase {

	public void testSpec() throws Exception {
	    // Check structure of sample elements
        VisualizationSpecification visSpec = new VisualizationSpecification();
        DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification("../data/spss/allSPSSData.csv", ",", true);
        visSpec.addData(dataSpec);
        GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        CoordinatesSpecification coords = new CoordinatesSpecification();
        graph.addCoordinates(coords);
        DimensionSpecification dimX = new DimensionSpecification(true);
        coords.addDimension(dimX);
        // The second dimension is added without keeping a reference, since the test never inspects
        // it.
        coords.addDimension(new DimensionSpecification(true));
        IntervalSpecification element = new IntervalSpecification();
        element.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));
        graph.addElement(element);

        // The condition 'now' is arbitrary text; the test only needs a value that survives the
        // round trip.
        ConditionalStyleSpecification conditionalStyle = new ConditionalStyleSpecification(new StyleSpecification(), "now");
        element.addFacetStyle(conditionalStyle);

        String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));

        // Now with a changed condition
        conditionalStyle.setWhen("later");
        // The XML must be regenerated because the earlier string still holds the old condition;
        // equivalent is then checked against the changed object.
        xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);
        readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));
        assertTrue(readSpec.equivalent(visSpec));
    }

}
