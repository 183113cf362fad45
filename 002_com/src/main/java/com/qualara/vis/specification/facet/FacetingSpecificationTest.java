/*
 * Checks how a faceting specification stores its defining child, its statistics and its layers,
 * and how a nested faceting expression is written to XML. Shared variables come from setUp. The
 * serialization test builds the tree nest(cross(v3, blend(v1, v2)), cross(v4, unity)) plus one
 * layer, writes the enclosing visualization and validates it. It then walks the parsed DOM node by
 * node, checking each element name, child count and reference id.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Unit tests for the faceting specification.
 */
public class FacetingSpecificationTest extends TestCase {

    private VariableSpecification variable1;
    private VariableSpecification variable2;
    private VariableSpecification variable3;
    private VariableSpecification variable4;
    private VariableSpecification variable5;
    private VariableSpecification variable6;

    @Override
    protected void setUp() throws Exception {
        // All six variables share this one database source.
        DatabaseSourceSpecification dataSpec = new DatabaseSourceSpecification();
        dataSpec.setUrl("somewhere");
        variable1 = new SourceVariableSpecification( "v1", dataSpec );
        variable2 = new SourceVariableSpecification( "v2", dataSpec );
        variable3 = new SourceVariableSpecification( "v3", dataSpec );
        variable4 = new SourceVariableSpecification( "v4", dataSpec );
        variable5 = new SourceVariableSpecification( "v5", dataSpec );
        // variable6 is built with an extra false argument and gets no id below; it is used only in
        // the statistic test.
        variable6 = new SourceVariableSpecification( "v6", dataSpec, false );

        // Fixed ids make the serialized references predictable: each variableReference element
        // checked later carries its variable's id in the ref attribute, for example variable3
        // gives "c".
        SpecificationConverter.setId( variable1, "a" );
        SpecificationConverter.setId( variable2, "b" );
        SpecificationConverter.setId( variable3, "c" );
        SpecificationConverter.setId( variable4, "d" );
        SpecificationConverter.setId( variable5, "e" );

    }

    /**
     * Test the faceting definition in the situation where a single variable is used
     */
    public void testXFaceting() {
        // The variable constructor wraps the variable in a ReferenceSpecification child, and
        // getExpressionChild unwraps it, so the original variable1 object comes back rather than
        // the reference node.
        FacetingSpecification spec = new FacetingSpecification( variable1 );
        // No method attribute is ever set, so getMethod yields null.
        assertEquals( null, spec.getMethod());
        assertEquals( variable1, spec.getExpressionChild() );
    }

    /**
     * Test the faceting definition in the situation where a statistic is added
     */
    public void testFacetingWithStatistic() {
        FacetingSpecification spec = new FacetingSpecification( variable6 );
        StatisticSpecification mean = new SummaryStatisticSpecification();
        spec.addStatistic( mean );
        // getStatistics gathers the children matching StatisticSpecification in order, and the
        // summary statistic is expected as the first of them.
        assertEquals( mean, spec.getStatistics()[0] );
    }
    
    /**
     * Test the faceting specification. The specification is converted to an XML representation which is
     * then parsed to verify the XML structure.
     * 
     * @throws Exception If there is a problem producing the serialization
     */
	 public void testFacetingSerialization() throws Exception {

        // Define faceting
        BlendSpecification blendSpec = new BlendSpecification( variable1, variable2 );
        CrossSpecification crossLeftSpec = new CrossSpecification( variable3, blendSpec );
        CrossSpecification crossRightSpec = new CrossSpecification( variable4, new UnitySpecification() );
        NestSpecification nestSpec = new NestSpecification( crossLeftSpec, crossRightSpec );
		// The nest is added as the faceting child before the layer, which is why it is later found
		// as the first child element.
		FacetingSpecification spec = new FacetingSpecification( nestSpec );
        spec.addLayer( new LayerSpecification( variable5, "interesting" ) );

		// Build the enclosing specification
		XmlSerialization xmlSerialization = new XmlSerialization();

		VisualizationSpecification top = new VisualizationSpecification();
		GraphSpecification graph = new GraphSpecification();

		// Add an element and the faceting to the graph
		graph.addElement( new PointSpecification() );
		graph.setFacetingChild( spec );

		top.addFrame( graph );

		// Write to stream
		StringWriter writer = new StringWriter();
		// Written through the specification's own writeXml rather than XmlSerialization.write; the
		// resulting string is validated before it is parsed.
		top.writeXml( writer );
		writer.close();

		String xml = writer.getBuffer().toString();
		xmlSerialization.validate( xml );

		// Parse and check
		Document doc = xmlSerialization.parse( xml );
		// getElementsByTagName searches all descendants, so the graph is found wherever it sits
		// under the root.
		Element graphE = (Element) doc.getDocumentElement().getElementsByTagName("graph").item( 0 );

		Element faceting = (Element) graphE.getElementsByTagName("faceting").item( 0 );
        // Two children: the nest expression and the layer element, in that order.
        assertEquals( 2, faceting.getChildNodes().getLength() );
        
        Element nest = (Element) faceting.getFirstChild();
        assertEquals( "nest", nest.getNodeName() );
        assertEquals( 2, nest.getChildNodes().getLength() );

        Element crossLeft = (Element) nest.getFirstChild();
        assertEquals( "cross", crossLeft.getNodeName() );
        assertEquals( 2, crossLeft.getChildNodes().getLength() );

        Element crossLeftTermOne = (Element) crossLeft.getFirstChild();
        // A variable operand is written as an empty variableReference element that points at the
        // variable by id instead of embedding it.
        assertEquals( "variableReference", crossLeftTermOne.getNodeName() );
        assertEquals( "c", crossLeftTermOne.getAttribute( "ref" ) );
        assertEquals( 0, crossLeftTermOne.getChildNodes().getLength() );

        // The blend is the second operand of the left cross, so it is read as the last child.
        Element blend = (Element) crossLeft.getLastChild();
        assertEquals( "blend", blend.getNodeName() );
        assertEquals( 2, blend.getChildNodes().getLength() );

        Element blendLeft = (Element) blend.getFirstChild();
        assertEquals( "variableReference", blendLeft.getNodeName() );
        assertEquals( "a", blendLeft.getAttribute( "ref" ) );
        assertEquals( 0, blendLeft.getChildNodes().getLength() );

        Element blendRight = (Element) blend.getLastChild();
        assertEquals( "variableReference", blendRight.getNodeName() );
        assertEquals( "b", blendRight.getAttribute( "ref" ) );
        assertEquals( 0, blendRight.getChildNodes().getLength() );

        Element crossRight = (Element) nest.getLastChild();
        assertEquals( "cross", crossRight.getNodeName() );
        assertEquals( 2, nest.getChildNodes().getLength() );

        Element rightPartTermOne = (Element) crossRight.getFirstChild();
        assertEquals( "variableReference", rightPartTermOne.getNodeName() );
        assertEquals( "d", rightPartTermOne.getAttribute( "ref" ) );
        assertEquals( 0, rightPartTermOne.getChildNodes().getLength() );

        Element rightPartTermTwo = (Element) crossRight.getLastChild();
        // The UnitySpecification operand becomes an empty unity element.
        assertEquals( "unity", rightPartTermTwo.getNodeName() );
        assertEquals( 0, rightPartTermTwo.getChildNodes().getLength() );

        Element layer = (Element) faceting.getElementsByTagName("layer").item( 0 );
        // The layer stores its variable as an attribute, so it appears as the id "e" of variable5
        // instead of as a child element.
        assertEquals( "e", layer.getAttribute( "variable" ) );
        assertEquals( "interesting", layer.getAttribute( "value" ) );
    }

}
