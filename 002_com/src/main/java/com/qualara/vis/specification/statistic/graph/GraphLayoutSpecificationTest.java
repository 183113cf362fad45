/*
 * Builds a visualization whose graph frame holds one edge element carrying a graph layout
 * statistic, then checks that its settings survive a round trip. The spec is written to XML, the
 * XML is validated, parsed into a new visualization, and compared with the first through
 * equivalent. setUp runs before each test, so each test starts from a layout with no children and
 * no group variable.
 */
package com.qualara.vis.specification.statistic.graph;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import junit.framework.TestCase;

public class GraphLayoutSpecificationTest extends TestCase 
{
    /**
     * Set in setUp and shared with the tests; testGroupVariable expects weight to be rejected as a
     * group variable and to to be accepted.
     */
    private VisualizationSpecification visualizationSpec;
    private GraphLayoutStatisticSpecification graphLayoutSpec;
    private VariableSpecification to;
    private VariableSpecification weight;

    protected void setUp() throws Exception {
        DatabaseSourceSpecification dataSpec = new DatabaseSourceSpecification();
        dataSpec.setUser("sa");
        dataSpec.setPassword("PASSWORD_PLACEHOLDER");
        dataSpec.setUrl("jdbc:microsoft:sqlserver://db.example:1433;databaseName=vistest");
        
        VariableSpecification from = new SourceVariableSpecification("from", dataSpec, true);
        to = new SourceVariableSpecification("to", dataSpec, true);
        weight = new SourceVariableSpecification("weight", dataSpec, false);
        
        GraphSpecification graphSpec = new GraphSpecification();
        EdgeSpecification edgeSpec = new EdgeSpecification();
        // The three-argument constructor takes nodes, edge-from and edge-to in that order, so from
        // becomes the nodes variable, to the edge-from variable and weight the edge-to variable.
        graphLayoutSpec = new GraphLayoutStatisticSpecification(from, to, weight);
        edgeSpec.addStatistic(graphLayoutSpec);
        graphSpec.addElement(edgeSpec);
        
        visualizationSpec = new VisualizationSpecification();
        visualizationSpec.addData(dataSpec);     
        visualizationSpec.addFrame(graphSpec);
    }

    public void testGraphLayoutBasicSerialization() throws Exception {
        StringWriter stringWriter = new StringWriter();
        visualizationSpec.writeXml(stringWriter);
        String xml = stringWriter.getBuffer().toString();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        // The same XML string is both validated against the schema and parsed back, so the test
        // fails either on invalid output or on a mismatch after reading.
        new XmlSerialization().validate(xml);
        VisualizationSpecification spec2 = new VisualizationSpecification(in);
        assertTrue(visualizationSpec.equivalent(spec2));
    }
    
    public void testGroupVariable() throws Exception {
        // The initial layout child is set first so the written XML carries it alongside the group
        // attribute.
        graphLayoutSpec.setInitialLayoutChild(new InitialSpecification(GraphLayoutType.TREE));
        try {
            // setGroupVariable throws for a variable that is not categorical; the handler checks
            // the exact message, sets to instead and round-trips the result.
            graphLayoutSpec.setGroupVariable(weight);
        } catch (SpecificationException e) {
            assertEquals("The group variable must be non-continuous", e.getMessage());
            graphLayoutSpec.setGroupVariable(to);
            StringWriter stringWriter = new StringWriter();
            visualizationSpec.writeXml(stringWriter);
            String xml = stringWriter.getBuffer().toString();
            InputStream in = new ByteArrayInputStream(xml.getBytes());
            new XmlSerialization().validate(xml);
            VisualizationSpecification spec2 = new VisualizationSpecification(in);
            assertTrue(visualizationSpec.equivalent(spec2));
        } catch (Exception e) {
            fail("Should have caught a SpecificationException for a continuous group variable");
        }
    }

    public void testGraphLayoutFullyLoaded() throws Exception {
        graphLayoutSpec.setInitialLayoutChild(new InitialSpecification(GraphLayoutType.TREE));
        assertEquals(GraphLayoutType.TREE, graphLayoutSpec.getInitialLayoutChild().getType());
        
        SwapSpecification swapSpec = new SwapSpecification();
        graphLayoutSpec.addImproveSpecification(swapSpec);
        swapSpec.setIgnoreLinkCrossings(Boolean.TRUE);
        
        graphLayoutSpec.addFixedNode(new FixedNodeSpecification("A", 0.2, 0.7));
        
        MoveSpecification moveSpec = new MoveSpecification(0.5, 0.75);
        moveSpec.setMaxIterations(new Integer(10));
        moveSpec.setMaxTime(new Double(5.0));
        graphLayoutSpec.addImproveSpecification(moveSpec);
        
        // The test expects improvement children in the order they were added, swap then move; the
        // fixed node added between them is another child type and does not shift these indexes.
        assertTrue(graphLayoutSpec.getImprovementSpecifications()[0] instanceof SwapSpecification);
        MoveSpecification move = (MoveSpecification)graphLayoutSpec.getImprovementSpecifications()[1];
        // The two-argument MoveSpecification constructor supplies the initial distance 0.5 and
        // reduction factor 0.75; doubles are compared within 0.01.
        assertEquals(0.5, move.getInitialDistance().doubleValue(), 0.01);
        assertEquals(0.75, move.getReductionFactor().doubleValue(), 0.01);
        assertEquals(10.0, move.getMaxIterations().doubleValue(), 0.01);
        assertEquals(5.0, move.getMaxTime().doubleValue(), 0.01);
        
        // getFixedNodes returns only fixed-node children, so index 0 is the node A added above.
        FixedNodeSpecification fixed= graphLayoutSpec.getFixedNodes()[0];
        assertEquals("A", fixed.getNode());
        assertEquals(0.2, fixed.getX().doubleValue(), 0.01);
        assertEquals(0.7, fixed.getY().doubleValue(), 0.01);

        
        // addChildren writes initial, hide-single-nodes, improvement and then fixed-node children,
        // so the fully loaded layout must come back equivalent after this write, validate and read
        // cycle.
        StringWriter stringWriter = new StringWriter();
        visualizationSpec.writeXml(stringWriter);
        String xml = stringWriter.getBuffer().toString();
        InputStream in = new ByteArrayInputStream(xml.getBytes());
        new XmlSerialization().validate(xml);
        VisualizationSpecification spec2 = new VisualizationSpecification(in);
        assertTrue(visualizationSpec.equivalent(spec2));
    }

}
