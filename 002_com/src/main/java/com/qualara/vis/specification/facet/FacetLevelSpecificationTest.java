/*
 * Builds a graph whose facet layout holds one facet level, serializes the whole visualization to
 * XML, and checks the level's element and attributes in the parsed document. The XML is then
 * validated and read back into a new specification, which must be equivalent to the one built by
 * hand, so the level survives a round trip.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exercise the FacetLevelSpecification
 */
public class FacetLevelSpecificationTest extends TestCase {

    /**
     * Exercise the facet level definitions
     *
     * @throws Exception If there is a problem producing the serialization
     */
    public void testSerialization() throws Exception {

        //Create data
        DataSpecification dataSpec = new DelimitedFileSourceSpecification( "../data/ourworld.csv", ",", true );
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();

        //Now define crossing
        FacetingSpecification facetSpec = new FacetingSpecification( new CrossSpecification( new SourceVariableSpecification(
                "source1", dataSpec ), new SourceVariableSpecification( "source", dataSpec ) ) );

        //Add the structure
        FacetLayoutSpecification facetLayoutSpec = new FacetLayoutSpecification();
        // Level 1 is the lowest value setLevel accepts; 0 or below would throw
        // IllegalArgumentException before the test got any further.
        FacetLevelSpecification facetLevelSpec = new FacetLevelSpecification( new Integer( 1 ) );
        // A length of 5.0 in pixel units, which the assertion below expects to be written as the
        // attribute text "5px".
        facetLevelSpec.setGap( new Length(5.0f, UnitType.PX));
        // A plain StyleSpecification passes the type check in setFrameStyle and becomes the
        // level's main style.
        facetLevelSpec.setFrameStyle( new StyleSpecification() );
        facetLayoutSpec.addFacetLevel(facetLevelSpec);

        //Link objects into tree and add to viz spec
        graphSpec.setFacetLayoutChild(facetLayoutSpec);
        graphSpec.setFacetingChild(facetSpec);
        visSpec.addFrame(graphSpec);

        //Serialize the object
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();

		// Parse and check a few values
    	Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()) );
		Element vis = document.getDocumentElement();
		Element facetLayout = (Element)vis.getElementsByTagName("facetLayout").item(0);
		// The level is read as the first child of the layout element, so this relies on the facet
		// level being written first and with no text node before it.
		Element facetLevel = (Element)facetLayout.getFirstChild();
		assertEquals("facetLevel", facetLevel.getNodeName());
		assertEquals("5px", facetLevel.getAttribute("gap"));
		// Only the prefix of the written style value is checked, not the whole value.
		assertTrue(facetLevel.getAttribute("style").startsWith("style"));

        //Validate, then build a specification out of the xml to compare
        new XmlSerialization().validate(xml);
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
	}
}
