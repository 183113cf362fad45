/*
 * A JUnit 3 test case that feeds each example XML string from ChartXMLFactory to
 * XmlSerialization.validate. Almost every test passes as long as validate throws nothing. One test
 * passes only if validate rejects an XML string with an unexpected extra element.
 */
package com.qualara.vis.test;

import com.qualara.vis.util.XmlSerialization;

import junit.framework.TestCase;

/**
 *  These tests validate the example XML produced by ChartXMLFactory,
 *  and check that invalid XML is reported.
 *  
 *  This class is not complete/robust, add tests as required.
 *  
 */
public class TestChartXML extends TestCase {
    
    /**
     * JUnit 3 builds a new test-case instance for each test method, so each test gets its own
     * validator.
     */
    private XmlSerialization validator = new XmlSerialization();

    public void testExample1FramedXML() throws Exception {
        // Uses its own XmlSerialization instead of the field; the check is the same.
        new XmlSerialization().validate(ChartXMLFactory.example1FramedXML("x"));
    }

    public void testExample2FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example2FramedXML());
    }

    public void testExample3FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example3FramedXML());
    }

    public void testExample4FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example4FramedXML());
    }


    public void testExample5FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example5FramedXML());
    }

    public void testExample5aFramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example5aFramedXML());
    }

    public void testExample5bFramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example5bFramedXML());
    }

    public void testExample6FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example6FramedXML());
    }

    public void testExample18FramedXML() throws Exception {
        validator.validate(ChartXMLFactory.example18FramedXML());
    }

    public void testMakeSimpleXML() throws Exception {
        // An empty extra-content string gives the baseline case for the negative test below.
        validator.validate(ChartXMLFactory.makeSimpleXML("",2));
    }

    /**
     * Passes only if validate throws for XML carrying an unexpected element.
     */
    public void testIncorrectMakeSimpleXML(){
        try{
            validator.validate(ChartXMLFactory.makeSimpleXML("<foobar/>",2));
            // fail throws an AssertionFailedError, which is an Error, so the catch below does not
            // hide it.
            fail("should have thrown an exception");
        }catch(Exception e){
            //do nothing, exception is expected.            
        }
    }

    public void testSourceXML() throws Exception {
        validator.validate(ChartXMLFactory.sourceXML());
    }


    public void testTwoWeightXML() throws Exception {
        validator.validate(ChartXMLFactory.twoWeightXML());
    }

    public void testMarginAxisXML() throws Exception {
        validator.validate(ChartXMLFactory.marginAxisDotPlot());
    }


    public void testScatterXML() throws Exception {
        validator.validate(ChartXMLFactory.scatterXML());
    }


    public void testLineXML() throws Exception {
        validator.validate(ChartXMLFactory.lineXML());
    }

    public void testDotPlot() throws Exception {
        validator.validate(ChartXMLFactory.dotPlot());
    }

    public void testDotPlotY() throws Exception {
        validator.validate(ChartXMLFactory.dotPlotY());
    }

    public void testLargeDataScatter() throws Exception {
         //these only validate the XML
        validator.validate(ChartXMLFactory.largeDataScatterXML(1,false));
        // Checks a one-point and a thousand-point case, both built with the false flag.
        validator.validate(ChartXMLFactory.largeDataScatterXML(1000,false));
    }

    public void testSimpleTable() throws Exception {
        validator.validate(ChartXMLFactory.simpleTable());
    }

    public void testSimpleTitledXML() throws Exception {
        validator.validate(ChartXMLFactory.simpleTitledXML());
    }

    public void testPositionedTitle() throws Exception {
        validator.validate(ChartXMLFactory.positionedTitle());
    }

    public void testRedTextStyle() throws Exception {
        validator.validate(ChartXMLFactory.redTextXML());
    }

    public void testLineWithPoints() throws Exception {
        validator.validate(ChartXMLFactory.lineWithPointsXML());
    }

    public void testIllegalExpressionXML() throws Exception {
        // Despite its name, the test passes only if validate accepts this XML, so an error inside
        // an expression is not something validate reports here.
        validator.validate(ChartXMLFactory.illegalExpressionXML());
    }

    public void testSmoother() throws Exception {
        validator.validate(ChartXMLFactory.smoothedPoints());
    }

    
    public void testLabeledScatter() throws Exception {
        // Covers arguments 0, 1 and 2 in turn; the first failure stops the test.
        validator.validate(ChartXMLFactory.labeledScatter(0));
        validator.validate(ChartXMLFactory.labeledScatter(1));
        validator.validate(ChartXMLFactory.labeledScatter(2));
    }
    

    public void testAxisOptions() throws Exception {
        validator.validate(ChartXMLFactory.axisOptions());
    }


    public void testTwoSourceXML() throws Exception {
       validator.validate(ChartXMLFactory.twoSourceXML());
    }

    public void testSplomBasicXML() throws Exception {
       // Both flag values must validate.
       validator.validate(ChartXMLFactory.splomBasic(false));
       validator.validate(ChartXMLFactory.splomBasic(true));
    }

    public void testNameOfVariableXML() throws Exception {
        validator.validate(ChartXMLFactory.nameOfVariableDefined());
    }

    public void testCategoricalLegend() throws Exception {
        validator.validate(ChartXMLFactory.categoricalLegend());
    }

    public void testTranspose() throws Exception {
        validator.validate(ChartXMLFactory.transposeXML());
    }

    public void testStyledText() throws Exception {
        validator.validate(ChartXMLFactory.styledText(true));
    }

    public void testImplicitDomain() throws Exception {
        validator.validate(ChartXMLFactory.implicitDomain());
    }

    public void testMultipleImplicitDomain() throws Exception {
        validator.validate(ChartXMLFactory.implicitMultipleDomain());
    }

    public void testPie() throws Exception {
        validator.validate(ChartXMLFactory.pie());
    }

    public void testRecodedScatter() throws Exception {
        validator.validate(ChartXMLFactory.recodedScatter());
    }

    public void testSimpleBarChart() throws Exception {
        validator.validate(ChartXMLFactory.simpleBarChart());
    }

    public void testSimpleBarChartExternalSource() throws Exception {
        validator.validate(ChartXMLFactory.simpleBarChartExternalSource());
    }

    public void testSimpleAxis() throws Exception {
        validator.validate(ChartXMLFactory.simpleAxis());
    }

    public void testpoint3D() throws Exception {
        validator.validate(ChartXMLFactory.point3D());
    }

    public void testClusteredBar() throws Exception {
        validator.validate(ChartXMLFactory.clusteredBar());
    }

}
