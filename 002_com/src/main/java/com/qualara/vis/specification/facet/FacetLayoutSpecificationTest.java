package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Unit tests for the layout specification
 */
public class FacetLayoutSpecificationTest extends TestCase {

    /**
     *
     * Exercise all the options for layout
     *
     * @throws Exception If there is a problem producing the serialization
     */
    public void testSerialization() throws Exception {

        //Create data
        DataSpecification dataSpec = new DelimitedFileSourceSpecification( "../data/ourworld.csv", ",", true );
        // The data source is only referenced by the variables below, so the test needs no file to
        // exist until something reads the data.
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();

        //Now define crossing
        FacetingSpecification facetSpec = new FacetingSpecification( new CrossSpecification( new SourceVariableSpecification(
                "source1", dataSpec ), new SourceVariableSpecification( "source", dataSpec ) ) );

        //Everything is there except the facet layout
        FacetLayoutSpecification facetLayoutSpec = new FacetLayoutSpecification();
        // Setting every layout option here lets one round trip exercise all of them together.
        facetLayoutSpec.setCellAspectRatio( new Double( 2.0 ) );
        facetLayoutSpec.setCellSize( new Length( "50px" ) );
        facetLayoutSpec.setMethod( FacetMethodType.STRUCTURED );
        facetLayoutSpec.setTopDown( Boolean.TRUE );

        TableLayoutSpecification tableSpec = new TableLayoutSpecification();
        // The corner child is a table layout, so the round trip also covers the nested table
        // settings below.
        facetLayoutSpec.setCornerChild( tableSpec );

        LabelSpecification labelSpec = new LabelSpecification("corner label");
        // The label purpose and the vertical titles flag give the corner table attributes of its
        // own that must survive the round trip.
        labelSpec.setLabelPurpose(LabelPurposeType.LAYER);
        tableSpec.setCornerLabelChild(labelSpec);
        tableSpec.setVerticalTitlesInCorner(Boolean.TRUE);

        //Link objects into tree and add to viz spec
        graphSpec.setFacetLayoutChild(facetLayoutSpec);
        // The layout child is set before the faceting child, and the item(1) lookup further down
        // relies on the order of the graph's children in the output.
        graphSpec.setFacetingChild(facetSpec);
        visSpec.addFrame(graphSpec);

        //Serialize the object
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        // Validating before parsing makes a schema failure show up as its own error, apart from
        // the value checks.
        xmlSerialization.validate(xml);

		// Parse and check a few values
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()) );
		Element vis = document.getDocumentElement();
		Element graph = (Element)vis.getElementsByTagName("graph").item(0);
		// This takes the second child node of the graph by position, so any new child written
		// before it, including whitespace text, would shift the index and break the cast.
		Element facetLayout = (Element)graph.getChildNodes().item(1);
		assertEquals("facetLayout", facetLayout.getNodeName());
		// The aspect ratio was set as the Double 2.0 but is expected to be written as "2", with no
		// decimal part.
		assertEquals("2", facetLayout.getAttribute("cellAspect"));
		assertEquals("structured", facetLayout.getAttribute("method"));
		assertEquals("true", facetLayout.getAttribute("topDown"));

        //Build a specification out of the xml to compare
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        // Equivalence between the original and the rebuilt specification covers attributes that
        // the checks above do not read.
        assertTrue(visSpec.equivalent(visSpec2));
	}

    /**
     * Test the serialization of a facet layout element to validate the method
     *
     * @throws Exception If there is a problem producing the serialization
     */
    public void testSerializationCoordinates() throws Exception {

        //Create data
        DataSpecification dataSpec = new DelimitedFileSourceSpecification( "../data/ourworld.csv", ",", true );
        VisualizationSpecification visSpec = new VisualizationSpecification();
        GraphSpecification graphSpec = new GraphSpecification();

        //Now define crossing
        FacetingSpecification facetSpec = new FacetingSpecification( new CrossSpecification( new SourceVariableSpecification(
                "source1", dataSpec ), new SourceVariableSpecification( "source", dataSpec ) ) );

        //Everything is there except the facet layout
        FacetLayoutSpecification facetLayoutSpec = new FacetLayoutSpecification();
        // Only the size and the method are set, so this round trip also covers a layout with no
        // aspect ratio and no top-down flag.
        facetLayoutSpec.setCellSize( new Length( "50px" ) );
        facetLayoutSpec.setMethod( FacetMethodType.COORDINATES );

        //Link objects into tree and add to viz spec
        graphSpec.setFacetLayoutChild(facetLayoutSpec);
        graphSpec.setFacetingChild(facetSpec);
        visSpec.addFrame(graphSpec);

        //Serialize the object
        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(visSpec, writer);
        String xml = writer.toString();
        xmlSerialization.validate(xml);

		// Parse and check a few values
		Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()) );
		Element vis = document.getDocumentElement();
		Element graph = (Element)vis.getElementsByTagName("graph").item(0);
		// This relies on the same child position as in the structured test, so the graph must
		// again write the layout child second.
		Element facetLayout = (Element)graph.getChildNodes().item(1);
		assertEquals("facetLayout", facetLayout.getNodeName());
		assertEquals("coordinates", facetLayout.getAttribute("method"));

        //Build a specification out of the xml to compare
        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(visSpec.equivalent(visSpec2));
	}
}
