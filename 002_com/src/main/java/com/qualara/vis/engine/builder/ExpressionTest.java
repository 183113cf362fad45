/*
 * JUnit tests that check the strings ExpressionBuilder produces for facet trees and element
 * positions, and the coordinates PositionBuilder builds for a graph. Before each test, setUp
 * creates four source variables with ids a to d and an empty Pool. Some tests assemble facet trees
 * by hand and compare the table facet expression directly. The rest parse chart XML from
 * ChartXMLFactory, take the first faceting and element descendants, and compare their expressions;
 * testCoordinates also checks the coordinates' class and dimension count.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.test.ChartXMLFactory;

import java.io.StringReader;

import junit.framework.TestCase;

public class ExpressionTest extends TestCase{
    
    /**
     * Recreated empty before every test and only read by testCoordinates, so no pooled expression
     * is ever substituted for a variable there.
     */
    private Pool pool;
    
    private VariableSpecification varA;
    private VariableSpecification varB;
    private VariableSpecification varC;
    private VariableSpecification varD;

    @Override
    protected void setUp() throws Exception {
        DataSpecification dataSpec = new DatabaseSourceSpecification();
        varA = new SourceVariableSpecification("v1", dataSpec);
        varB = new SourceVariableSpecification("v2", dataSpec);
        varC = new SourceVariableSpecification("v3", dataSpec);
        varD = new SourceVariableSpecification("v4", dataSpec);
        // The expected strings depend on these ids, because ExpressionBuilder writes a plain
        // variable term with getId().
        SpecificationConverter.setId(varA, "a");
        SpecificationConverter.setId(varB, "b");
        SpecificationConverter.setId(varC, "c");
        SpecificationConverter.setId(varD, "d");
        
        pool = new Pool();
    }
    
    public void testYFaceting() {
        FacetingSpecification spec = new FacetingSpecification(
                new CrossSpecification(new UnitySpecification(), varA));
        // Traced: the cross node opens with '(', writes the unity term as "1", then '*', then the
        // id "a", and closes with ')', giving "(1*a)".
        assertEquals("(1*a)", ExpressionBuilder.getTableFacetExpression(spec));
    }
    
    public void testXYFaceting() {
        FacetingSpecification spec = new FacetingSpecification(
                new NestSpecification(varA,varB));
        // A nest node is written like a cross but with '/' between operands, and it keeps its own
        // parentheses.
        assertEquals("(a/b)", ExpressionBuilder.getTableFacetExpression(spec));
    }
    
    public void testComplexFaceting() {
        BlendSpecification blend = new BlendSpecification(varA, varB);
        CrossSpecification crossWithBlend = new CrossSpecification(varC, blend);
        CrossSpecification crossWithUnity = new CrossSpecification(varD, new UnitySpecification());
        NestSpecification nest = new NestSpecification(crossWithBlend, crossWithUnity);
        FacetingSpecification spec = new FacetingSpecification(nest);
        // Traced inside out: the blend gives "(a+b)", the left cross gives "(c*(a+b))", the right
        // cross gives "(d*1)", and the nest joins them as "((c*(a+b))/(d*1))". Each operator node
        // adds its own parentheses, so the tree's nesting shows directly in the string.
        assertEquals("((c*(a+b))/(d*1))", ExpressionBuilder.getTableFacetExpression(spec));
    }

    public void testRect2D() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<x variable=\"xv\" /> <y variable=\"yv\" />", 2);
        
        // A null facet asserts that the chart has no faceting specification at all. Position
        // strings are unparenthesized and joined with '*', which getElementExpression yields
        // either from the element's positions or from x, y, z when its dot-all flag is false.
        testExpression(xml, "xv*yv", null);
        testCoordinates(xml, new BaseCoordinates(2));
    }

    public void testRect3D() throws Exception {
        String xml = ChartXMLFactory.point3D();
        testExpression(xml, "xv*yv*zv", null);
        testCoordinates(xml, new BaseCoordinates(3));
    }
    
    public void testPolar() throws Exception {
        String xml = ChartXMLFactory.pie();
        testExpression(xml, "count", null);
        testCoordinates(xml, new BaseCoordinates(1));
    }
    
    public void testCylindrical() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<theta variable=\"yv\" /> <r variable=\"xv\" /> <z variable=\"xv\" />", 3);
        testExpression(xml, "yv*xv*xv", null);
    }
    
    public void testRect3d() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<x variable=\"xv\" /> <y variable=\"yv\" /> <z variable=\"yv\" />", 3);
        testExpression(xml, "xv*yv*yv", null);
    }

    public void testYMissing() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<x variable=\"xv\" /> <z variable=\"yv\" />", 3);
        // A missing middle dimension becomes the unity term "1" and stays in place because z is
        // set; only trailing unity dimensions are dropped.
        testExpression(xml, "xv*1*yv", null);
    }
    
    public void testXonly() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("<x variable=\"xv\" />", 1);
        testExpression(xml, "xv", null);
    }
    
    public void testEmpty() throws Exception {
        String xml = ChartXMLFactory.makeSimpleXML("", 0);
        // With no dimension variables, x, y and z all reduce to unity, so the whole position
        // expression collapses to the single term "1".
        testExpression(xml, "1", null);
    }

    public void testExample1Algebra() throws Exception {
        String xml = ChartXMLFactory.example1FramedXML("x");
        testExpression(xml, "xv*yv", "a");
        testCoordinates(xml, new BaseCoordinates(2));
    }
    
    public void testExample1AlgebraY() throws Exception {
        String xml = ChartXMLFactory.example1FramedXML("y");
        // Faceting on y puts the unity term first, so the facet expression is a cross of "1" with
        // the variable.
        testExpression(xml, "xv*yv", "(1*a)");
        testCoordinates(xml, new BaseCoordinates(2));
    }
    
    public void testExample2Algebra() throws Exception {
        String xml = ChartXMLFactory.example2FramedXML();
        testExpression(xml, "xv*yv", "(a*b)");
        testCoordinates(xml, new BaseCoordinates(2));
    }
    
    public void testExample4Algebra() throws Exception {
        String xml = ChartXMLFactory.example4FramedXML();
        testExpression(xml, "xv*yv", "(a+b)");
        Coordinates expected = new BaseCoordinates(2);
        testCoordinates(xml, expected);
    }
    
    public void testExample5Algebra() throws Exception {
        String xml = ChartXMLFactory.example5FramedXML();
        testExpression(xml, "xv*yv", "(a*1*b)");
        Coordinates expected = new BaseCoordinates(2);
        testCoordinates(xml, expected);
    }
    
    public void testExample5aAlgebra() throws Exception {
        String xml = ChartXMLFactory.example5aFramedXML();
        // The inner cross is a separate operator node, so it keeps its own parentheses inside the
        // outer cross rather than being flattened to "(1*a*1*b)".
        testExpression(xml, "xv*yv", "(1*(a*1*b))");
        Coordinates expected = new BaseCoordinates(2);
        testCoordinates(xml, expected);
    }
    
    public void testExample5bAlgebra() throws Exception {
        String xml = ChartXMLFactory.example5bFramedXML();
        testExpression(xml, "xv*yv", "(1*(a*b))");
        testCoordinates(xml, new BaseCoordinates(2));
    }
    
    public void testExample6Algebra() throws Exception {
        String xml = ChartXMLFactory.example6FramedXML();
        testExpression(xml, "xv*yv", "((a+b)*c)");
    }
    
    public void testNestedInYAlgebra() throws Exception {
        String xml = ChartXMLFactory.nested("y");
        testExpression(xml, "xv*yv", "(1*(a/b))");
    }
    
    public void testMultipleNestedOnYAlgebra() throws Exception {
        String xml = ChartXMLFactory.multipleNested("y");
        testExpression(xml, "xv*yv", "(1*(a/(b/c)))");
    }
    
    public void testNestedInXAlgebra() throws Exception {
        String xml = ChartXMLFactory.nested("x");
        testExpression(xml, "xv*yv", "(a/b)");
    }
    
    public void testMultipleNestedOnXAlgebra() throws Exception {
        String xml = ChartXMLFactory.multipleNested("x");
        testExpression(xml, "xv*yv", "(a/(b/c))");
    }
    
    public void testExample12() throws Exception {
        String xml = ChartXMLFactory.example12FramedXML();
        // Traced: the cross is written first as "(a*b)", then nested over c, giving "((a*b)/c)".
        testExpression(xml, "xv*yv", "((a*b)/c)");
    }
    
    public void testCrossXXY() throws Exception {
        String xml = ChartXMLFactory.crossXXY();
        // A cross node with four operands writes '*' between each adjacent pair inside a single
        // pair of parentheses.
        testExpression(xml, "xv*yv", "(a*1*b*c)");
    }
    
    public void testCoordinateFacetExpression() throws Exception {
        String xml = ChartXMLFactory.clusteredBar();
        testExpression(xml, "digit*count", null);
    }
    
    public void testDotPlotY() throws Exception {
        String xml = ChartXMLFactory.dotPlotY();
        testExpression(xml, "1*xv", null);
        testCoordinates(xml, new BaseCoordinates(2));
    }
    
    /**
     * Test the facet and position expressions of the chart against the expected algebra
     * @param xml the chart XML
     * @param position the expected position expression
     * @param facet the expected facet expression, or null if there should be none
     * @throws Exception
     */
    private void testExpression(String xml, String position, String facet) throws Exception {
        // Each call parses the XML again, so the facet and element checks run against a fresh
        // specification tree.
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        
        // Facet expression
        Specification[] faceting = spec.findDescendantsOfType(FacetingSpecification.class);
        // With no faceting descendant, the test passes only when no facet expression was expected.
        if (faceting.length==0) {
            if (facet != null) {
                fail("No facet expression, expected " + facet); 
            }
        } else {
            // Only the first faceting descendant is compared; any further faceting specifications
            // in the chart are not checked.
            String expression = ExpressionBuilder.getTableFacetExpression((FacetingSpecification) faceting[0]);
            if (!facet.equals(expression)) {
                fail("expected facet expression '" + facet + "' but was: '" + expression + "'");
            }
        }
        
        // Element expression
        Specification[] elements = spec.findDescendantsOfType(ElementSpecification.class);
        // Takes the first element found, so the chart XML must contain at least one element or the
        // array index fails.
        String expression = ExpressionBuilder.getElementExpression((ElementSpecification) elements[0]);
        if (!position.equals(expression)) {
            fail("expected position expression '" + position + "' but was: '" + expression + "'");
        }
    }
    
    /**
     * Test position coordinates
     * @param xml the chart XML
     * @param results coordinates of the expected class and dimension count
     * @throws Exception
     */
    private void testCoordinates(String xml, Coordinates results) throws Exception {
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(xml));
        GraphSpecification graphSpec = spec.findDescendantsOfType(GraphSpecification.class)[0];
        // Builds coordinates from the first coordinates specification of the first graph, using
        // the shared empty pool for variable lookups.
        Coordinates coordinates = PositionBuilder.createBaseAndClusteredCoordinates(graphSpec.getCoordinatesSpecifications()[0], pool);
        // Only the coordinates' class and dimension count are compared; dimension contents and
        // cluster variables are not checked.
        assertEquals(results.getClass(), coordinates.getClass());
        assertEquals(results.getNumDimensions(), coordinates.getNumDimensions());
    }

}
