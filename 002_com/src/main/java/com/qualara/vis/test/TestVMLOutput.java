/*
 * Tests that render chart specifications through the VML results processor and check what it
 * writes. Most tests build a specification from XML text, point a processor at an in-memory sink,
 * set string parameters (includeJavaScript, passThis, legendStubs), run it through runVis and then
 * search the output for substrings. testBasic and testAxis instead go through test(), which parses
 * the output as XML and counts the id and class values on shape elements. Ids and classes missing
 * on a shape are taken from enclosing v:group elements. The tag names counted come from the shapes
 * set that setUp refills before each test.
 */
package com.qualara.vis.test;

import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.VMLProcessor;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TestVMLOutput extends TestCase {
  
  /**
   * Qualified tag names, prefix included, of the elements that test() treats as shapes and counts.
   */
  private Set shapes;
  
  protected void setUp() throws Exception {
    shapes = new HashSet();
    shapes.add("v:rect");
    shapes.add("v:oval");
    shapes.add("v:line");
    shapes.add("v:shape");
  }    

  /**
   * With both passThis and includeJavaScript set to "true", the output must name both the
   * highlight and the unhighlight functions.
   */
  public void testBrushing() throws Exception {
    String chartXML = ChartXMLFactory.brushingXML();
    VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(chartXML));
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("passThis", "true");
    vml.setParameter("includeJavaScript", "true");
    runVis(visSpec, vml);
    // new String(byte[]) decodes with the platform default charset, so non-ASCII output could read
    // differently on other machines.
    String result = new String(outStream.toByteArray());
    assertTrue(result.indexOf("vizml_highlight") >= 0);
    assertTrue(result.indexOf("vizml_unhighlight") >= 0);
  }

  /**
   * Builds the visualization from the factory singleton and fixes a 400 by 300 output size before
   * running; the result goes to whatever sink the processor was built with.
   */
  private void runVis(VisualizationSpecification visSpec, ResultsProcessor vml) throws VisualizationException {
    Visualization visualization = VisualizationFactory.getInstance().makeVisualization(visSpec );
    visualization.setOutputSize(400, 300);
    visualization.runProcessor(vml);
  }
  
  /**
   * The font family named in the style must appear in the output wrapped in single quotes, exactly
   * as font-family:'XxyX'.
   */
  public void testUnknownFontsAreNotRenamed() throws Exception {
    String chartXML = "<?xml version='1.0'?>" + 
                      "<graph>" + 
                      "<frame id='a'>" + 
                      "<label id='b' style='s'>Test</label>" + 
                      "</frame>" +
                      "<style id='s' value='font-family:XxyX'/>" + 
                      "</graph>";
    StringWriter writer = new StringWriter();
    // Unlike the other tests, this processor writes to a PrintWriter over a StringWriter, so the
    // output is read back from the writer's buffer.
    ResultsProcessor vml = new VMLProcessor(new PrintWriter(writer), false, false, "http://unknown");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = writer.getBuffer().toString();
    // The check uses > 0, so a match at the very start of the output would fail it.
    assertTrue(result.indexOf("font-family:'XxyX'")> 0);
  }
  
  /**
   * Each map goes from an attribute value to the number of shapes carrying it; for example, five
   * scatter points each resolve to id pointElement and class point-main. Any extra or missing
   * value fails the exact map comparison in test().
   */
  public void testBasic() throws Exception {
    String chartXML = ChartXMLFactory.scatterXML();
    Map expectedIds = new HashMap();
    expectedIds.put("pointElement", new Integer(5));
    expectedIds.put("main", new Integer(2));
    expectedIds.put("visualization", new Integer(2));
    Map expectedClasses = new HashMap();
    expectedClasses.put("point-main", new Integer(5));
    expectedClasses.put("graph", new Integer(2));
    expectedClasses.put("visualization", new Integer(2));
    test(chartXML, expectedIds, expectedClasses, "false");
  }

  public void testJavaScriptIncluded() throws Exception {
    String chartXML = ChartXMLFactory.categoricalLegend();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", "true");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    // The loose "<script" match accepts any script tag, and "onMouse" matches any mouse event
    // handler attribute.
    assertTrue(result.indexOf("<script") >= 0);
    assertTrue(result.indexOf("onMouse") >= 0);
  }
  
  public void testPassThisTrue() throws Exception {
    String chartXML = ChartXMLFactory.metaInfoBar();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("passThis", "true");
    vml.setParameter("includeJavaScript", "true");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    // The substring "(this," appears when a handler call passes the element itself as its first
    // argument.
    assertTrue(result.indexOf("(this,") >= 0);
  }
  
  public void testPassThisFalse() throws Exception {
    String chartXML = ChartXMLFactory.metaInfoBar();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("passThis", "false");
    vml.setParameter("includeJavaScript", "true");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    // The same chart as testPassThisTrue, so only the passThis value differs between the two.
    assertTrue(result.indexOf("(this,") < 0);
  }
  
  /**
   * In stubs mode with passThis "false", the handlers carry the argument '25' straight from the
   * chart: onClick calls foo while onMouseOver calls the vizml_onMouseOver stub.
   */
  public void testMetaInfo() throws Exception {
    String chartXML = ChartXMLFactory.metaInfoBar();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("passThis", "false");
    vml.setParameter("includeJavaScript", "stubs");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    assertTrue(result.indexOf("onClick=\"foo('25');\"") >= 0);
    assertTrue(result.indexOf("onMouseOver=\"vizml_onMouseOver('25');\"") >= 0);
  }
  
  public void testJavaScriptNotIncluded() throws Exception {
    String chartXML = ChartXMLFactory.categoricalLegend();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", "false");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    // This checks the exact script tag, stricter than the "<script" match in
    // testJavaScriptIncluded.
    assertTrue(result.indexOf("<script language=\"JavaScript\">") < 0);
    assertTrue(result.indexOf("onMouse") < 0);
  }
  
  /**
   * "stubs" leaves out the script block but keeps the handler attributes, so "onMouse" still
   * appears.
   */
  public void testJavaScriptStubsOnly() throws Exception {
    String chartXML = ChartXMLFactory.metaInfoBar();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", "stubs");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    assertTrue(result.indexOf("<script language=\"JavaScript\">") < 0);
    assertTrue(result.indexOf("onMouse") > 0);
  }
  
  /**
   * The two legendStubs tests use different charts, so their opposite outcomes do not come from
   * the parameter alone.
   */
  public void testJavaScriptLegendStubsTrue() throws Exception {
    String chartXML = ChartXMLFactory.metaInfoBar();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", "stubs");
    vml.setParameter("legendStubs", "true");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    assertTrue(result.indexOf("<script language=\"JavaScript\">") < 0);
    assertTrue(result.indexOf("onMouse") > 0);
  }
  
  public void testJavaScriptLegendStubsFalse() throws Exception {
    String chartXML = ChartXMLFactory.categoricalLegend();
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    ResultsProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", "stubs");
    vml.setParameter("legendStubs", "false");
    runVis(new VisualizationSpecification(new StringReader(chartXML)), vml);
    String result = new String(outStream.toByteArray());
    assertTrue(result.indexOf("<script language=\"JavaScript\">") < 0);
    assertTrue(result.indexOf("onMouse") < 0);
  }
  
  /**
   * The JavaScript text can be read from the parameter map without running any visualization; the
   * cast assumes the value is a String.
   */
  public void testGetJavaScript() {
    ResultsProcessor vml = new VMLProcessor(new ByteArrayOutputStream(), false, false, "http://unknown");
    String text = (String)vml.getParameters().get("JavaScript");
    assertTrue(text.indexOf("highlight") > 0);
  }
  
  /**
   * A bar chart with one axis: six bars, one baseline, two major ticks and two tick labels, all of
   * them shapes counted by test().
   */
  public void testAxis() throws Exception {
    String chartXML = ChartXMLFactory.simpleBarChart();
    Map expectedIds = new HashMap();
    expectedIds.put("xaxis", new Integer(5));
    expectedIds.put("bar", new Integer(6));
    expectedIds.put("main", new Integer(2));
    expectedIds.put("visualization", new Integer(2));
    Map expectedClasses = new HashMap();
    expectedClasses.put("interval-main", new Integer(6));
    expectedClasses.put("axis-baseline", new Integer(1));
    expectedClasses.put("axis-majorTicks", new Integer(2));
    expectedClasses.put("axis-tickLabel", new Integer(2));
    expectedClasses.put("graph", new Integer(2));
    expectedClasses.put("visualization", new Integer(2));
    test(chartXML, expectedIds, expectedClasses, "false");
  }
  
  /**
   * Renders the specification, parses the output as XML, and requires every shape to sit directly
   * inside a v:group and to resolve a usable id and class. The per-value counts must then equal
   * the expected maps exactly.
   */
  private void test(String chartXML, Map expectedIDs, Map expectedClasses, String javaScriptOption) 
      throws VisualizationException, ParserConfigurationException, SAXException, IOException {
    VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(chartXML));
    // Giving the specification the id "visualization" is why both expected maps contain a
    // "visualization" entry.
    SpecificationConverter.setId(visSpec, "visualization");
    ByteArrayOutputStream outStream = new ByteArrayOutputStream(10000);
    Visualization vis = VisualizationFactory.getInstance().makeVisualization(visSpec);
    
    // No output size is set here, unlike runVis, so the visualization keeps whatever size it has
    // by default.
    VMLProcessor vml = new VMLProcessor(outStream, false, false, "http://unknown");
    vml.setParameter("includeJavaScript", javaScriptOption);
    vis.runProcessor(vml);
    byte[] buffer = outStream.toByteArray();
    // Echoes the raw output to standard out so a failing count can be checked by eye.
    System.out.println(new String(buffer));
    
    // Now do a DOM parse of vml and verify the id's and classes
    ByteArrayInputStream inStream = new ByteArrayInputStream(buffer);
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Only DTD validation is turned off; output that is not well-formed XML still makes parse
    // throw SAXException and fails the test.
    factory.setValidating(false);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document result =  builder.parse(inStream);
    Map foundClasses = new HashMap();
    Map foundIDs = new HashMap();
    // The "*" wildcard returns every element in document order, nested groups included.
    NodeList elements = result.getElementsByTagName("*");
    for (int i=0; i<elements.getLength();i++) {
      Element e = ((Element)elements.item(i));
      // The factory is not namespace-aware by default, so getNodeName returns the prefixed name
      // such as "v:rect" that the shapes set stores.
      if (shapes.contains(e.getNodeName())) {
        String parentName = e.getParentNode().getNodeName();
        // The shape's tag is used as the failure message, so a misplaced shape is named in the
        // report.
        assertEquals(e.getNodeName(), "v:group", parentName);
        String idAttr = getAttribute(e, "id");
        String classAttr = getAttribute(e, "class");
        assertTrue(e.getNodeName() + ": id missing", isGood(idAttr));
        assertTrue(e.getNodeName() + ": class missing", isGood(classAttr));
        // Counts each value by bumping an Integer; a class seen first gets 1, and a class shared
        // by six bars reaches 6.
        Integer n = (Integer)foundClasses.get(classAttr);
        if (n == null)
          foundClasses.put(classAttr, new Integer(1));
        else
          foundClasses.put(classAttr, new Integer(n.intValue()+1));
        n = (Integer)foundIDs.get(idAttr);
        if (n == null)
          foundIDs.put(idAttr, new Integer(1));
        else
          foundIDs.put(idAttr, new Integer(n.intValue()+1));
      }
    }
    // Map equality compares Integer values, so the counts must match and neither map may hold a
    // key the other lacks.
    assertEquals(expectedIDs, foundIDs);
    assertEquals(expectedClasses, foundClasses);
  }
  
  /**
   * DOM getAttribute returns an empty string for a missing attribute, so the length check catches
   * absence; "UNKNOWN" in any case is also rejected.
   */
  private boolean isGood(String value) {
    return value != null && value.length() > 0 && !value.equalsIgnoreCase("UNKNOWN");
  }
  
  /**
   * Climbs through consecutive v:group ancestors until one has a usable value. A shape without an
   * id inside a group with id "main" resolves to "main". The climb stops with null at the first
   * parent that is not a v:group, such as the document node.
   */
  private String getAttribute(Element e, String name) {
    String value = e.getAttribute(name);
    if (isGood(value) )
      return value;
    if (e.getParentNode().getNodeName().equals("v:group") )
      return getAttribute((Element)e.getParentNode(), name);
    return null;
  }
}
