/*
 * Builds VizML chart documents as plain strings for tests and demos, and renders a chart file to
 * PNG from the command line. Apart from brushingXML, which returns one literal document, the
 * builders follow two patterns. Some start with preXML, which fixes a two-row data source, six
 * variables and an open frame named main, then add facet or element markup and end with postXML.
 * Others start from chartXMLHeader and insertGraph and write every remaining element themselves.
 * dimensionXML, elementStartXML and elementEndXML supply the repeated dimension and point-element
 * blocks, and makeSimpleXML also validates its result through XmlSerialization.
 */
package com.qualara.vis.test;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Contains various example VizML bits.
 */
public class ChartXMLFactory {
    
    /**
     * Returns a complete document rooted at a visualization element rather than the graph element
     * that insertGraph writes. It uses double-quoted attributes and names a different schema
     * document from the one insertGraph uses. Two graphs share one embedded source and split the
     * height in half: graphA has top 0% and graphB has top 50%, each with height 50%. The two
     * brushing entries link through the same source id, data.
     */
    public static final String brushingXML() {
        // The embeddedSource lists its column names and types as semicolon-separated text, and
        // each row follows that order. The row 2;5 therefore gives X=2 and Y=5, and 3;15 gives X=3
        // and Y=15. brushA is the source side with rectangle selection on pointA, and brushB is
        // the receiver with splitting on pointB.
        return "<?xml version=\"1.0\"?>\n" + 
            "<visualization id=\"vis\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" + 
            "    <embeddedSource id=\"data\">\n" + 
            "        <names>X;Y</names>\n" + 
            "        <types>double;double</types>\n" + 
            "        <row>2;5</row>\n" + 
            "        <row>3;15</row>\n" + 
            "    </embeddedSource>\n" + 
            "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" + 
            "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" + 
            "    <graph id=\"graphA\">\n" + 
            "        <location part=\"height\" value=\"50%\"/>\n" + 
            "        <location part=\"top\" value=\"0%\"/>\n" + 
            "        <coordinates id=\"coordsA\">\n" + 
            "            <dimension lowerMargin=\"10%\" upperMargin=\"10%\"/>\n" + 
            "            <dimension lowerMargin=\"10%\" upperMargin=\"10%\"/>\n" + 
            "        </coordinates>\n" + 
            "        <point id=\"pointA\">\n" + 
            "            <x variable=\"x\"/>\n" + 
            "            <y variable=\"y\"/>\n" + 
            "        </point>\n" + 
            "    </graph>\n" + 
            "    <graph id=\"graphB\">\n" + 
            "        <location part=\"height\" value=\"50%\"/>\n" + 
            "        <location part=\"top\" value=\"50%\"/>\n" + 
            "        <coordinates id=\"coordsB\">\n" + 
            "            <dimension lowerMargin=\"10%\" upperMargin=\"10%\"/>\n" + 
            "            <dimension lowerMargin=\"10%\" upperMargin=\"10%\"/>\n" + 
            "        </coordinates>\n" + 
            "        <point id=\"pointB\">\n" + 
            "            <x variable=\"x\"/>\n" + 
            "            <y variable=\"y\"/>\n" + 
            "        </point>\n" + 
            "    </graph>\n" + 
            "    <brushing id=\"brushA\" linkMode=\"source\" selectionMode=\"rectangle\" source=\"data\" target=\"pointA\"/>\n" + 
            "    <brushing id=\"brushB\" linkMode=\"receiver\" source=\"data\" splitting=\"true\" target=\"pointB\"/>\n" + 
            "</visualization>";
    }
    
    /**
     * This is the string representation of a very simple XML chart
     * with one label.
     */
    public static final String simpleTitledXML(){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        // The label is the only content added between preXML and postXML, so it sits directly
        // inside the main frame that preXML opens.
        s.append("    <label id='exlabel' >An example label in simpleTitledXML</label>\n");
        s.append(postXML());
        return s.toString();
    }
    
    
    /**
     * This is a label very similar to the one in {@link #simpleTitledXML()}, but with a red
     * font color from a style instead.
     */
    public static final String redTextXML(){
        
        // preXML leaves the main frame open, and this method closes it by hand instead of calling
        // postXML. That lets the style definition sit after the frame but still inside the graph
        // element.
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("    <label  id='redlabel' style='redTitle'>An example label in simpleTitledXML</label>\n");
        // The frame has to be closed before the style is appended. Appending postXML here would
        // close the graph too, and the style would fall outside the document's root element.
        s.append("  </frame>\n");
        // The label refers to this style through style='redTitle', so the style id and that
        // attribute must be changed together.
        s.append("  <style id='redTitle' value='color:red'/>\n");
        s.append("</graph>\n");
        return s.toString();
    }
    
    /**
     * This is a label very similar to the one in {@link #simpleTitledXML()}, but inside
     * its own frame, which is positioned explicitly.
     */
    public static final String positionedTitle(){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        // A child frame named title is nested inside the main frame from preXML. The matching
        // close comes after the label, before postXML closes main. The opening and closing frame
        // tags carry no trailing newline, so they run into the neighbouring lines.
        s.append("    <frame id='title'>");
        // The location sets all four sides in percent. Left 10% to right 90% spans 80% of the
        // width, and top 5% to bottom 15% spans 10% of the height.
        s.append("      <location left='10%' top='5%' right='90%' bottom='15%' />\n");
        s.append("      <label  id='exlabel'>An example label in simpleTitledXML</label>\n");
        s.append("    </frame>");
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A table facet nesting two crosses of x and y facet variables.
     */
    public static final String example18FramedXML(){
    	// Follows the shared facet example layout: preXML, the tableFacet, two dimensions from
    	// dimensionXML(2), a point element mapping xv to x and yv to y, then postXML. Here the
    	// facet nests two crosses, a by b and c by d. preXML defines all four of those variables
    	// from column 1.
    	StringBuilder s = new StringBuilder();
    	s.append(preXML());
		// Unlike the other facet examples, this one writes each tag on its own newline-terminated
		// line.
		s.append("<tableFacet>\n");
		s.append("  <nest>\n");
		s.append("    <cross>\n");
		s.append("      <facetVariable role='x' variable='a'/>\n");
		s.append("      <facetVariable role='y' variable='b'/>\n");
		s.append("    </cross>\n");
		s.append("    <cross>\n");
		s.append("      <facetVariable role='x' variable='c'/>\n");
		s.append("      <facetVariable role='y' variable='d'/>\n");
		s.append("    </cross>\n");
		s.append("  </nest>\n");
		s.append("</tableFacet>\n");
		// Passing 2 emits x and y dimensions bound to xv and yv. These match the x and y variables
		// of the point element that follows.
		s.append(dimensionXML(2));
		s.append(elementStartXML());
		s.append("   <x variable='xv' />\n");
		s.append("   <y variable='yv' />\n");
		s.append(elementEndXML());
		s.append(postXML());
		return s.toString();
    }
    
    
    /**
     * A table facet with a single facet variable.
     * 
     * @param role the role of the facet variable, such as <code>x</code> or
     * <code>y</code>
     */
    public static final String example1FramedXML( String role ){
        
        // Same layout as the other facet examples, but with a single facet variable a whose role
        // comes from the caller.
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("<tableFacet>");
        // The role is inserted verbatim between single quotes. It must not contain a single quote
        // or markup, or the attribute and the document structure change. With role "y", the line
        // becomes <facetVariable role='y' variable='a'/>.
        s.append("    <facetVariable role='"+role+"' variable='a'/> ");
        s.append("</tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("    <x variable='xv' />");
        s.append("    <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet cross of a on the x role and b on the y role, with the standard two-dimension point
     * element below it.
     */
    public static final String example2FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        // The facet tags here are joined with spaces and no newlines, so the whole tableFacet
        // lands on one line of the output.
        s.append("   <tableFacet> ");  
        s.append("     <cross> ");
        s.append("        <facetVariable role='x' variable='a'/>");
        s.append("        <facetVariable role='y' variable='b'/>");
        s.append("     </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("    <x variable='xv' />");
        s.append("    <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet nest of two variables that both take the x role, followed by the standard
     * two-dimension point element.
     */
    public static final String example3FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet> ");  
        // Both nested facet variables use role x. Compare example12FramedXML, where the nest mixes
        // a cross with a single variable.
        s.append("     <nest> ");
        s.append("        <facetVariable role='x' variable='a'/>");
        s.append("   \t  <facetVariable role='x' variable='b'/>");
        s.append("     </nest> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("    <x variable='xv' />");
        s.append("    <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet blend of a and b, both on the x role, with the standard two-dimension point element.
     */
    public static final String example4FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet> ");  
        // Blend, cross and nest wrap the same pair of x-role variables in example4, example5 and
        // example3 respectively. Only the grouping element differs between those three documents.
        s.append("     <blend> ");
        s.append("        <facetVariable role='x' variable='a' />");
        s.append("        <facetVariable role='x' variable='b' />");
        s.append("     </blend> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet cross of two variables that share the x role. example5a crosses both on y, and
     * example5b crosses one on y and one on x.
     */
    public static final String example5FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        // Both facet variables inside this cross use role x.
        s.append("     <cross>");
        s.append("       <facetVariable role='x' variable='a' />");
        s.append("       <facetVariable role='x' variable='b' />");
        s.append("     </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet cross of a and b, both on the y role. It mirrors example5FramedXML, which uses the x
     * role for both.
     */
    public static final String example5aFramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        s.append("     <cross>");
        // The embedded tab is part of the string and only affects whitespace between tags.
        s.append("   \t  <facetVariable role='y' variable='a' />");
        s.append("        <facetVariable role='y' variable='b' />");
        s.append("     </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A facet cross that puts a on the y role and b on the x role. The y-role variable comes
     * first, in the reverse order of example2FramedXML.
     */
    public static final String example5bFramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        s.append("     <cross>");
        // Variable a is listed first with role y. The only difference from example5a is that the
        // second facet variable, b, has role x.
        s.append("   \t  <facetVariable role='y' variable='a' />");
        s.append("        <facetVariable role='x' variable='b' />");
        s.append("     </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A cross that combines a blend of a and b on the x role with c on the y role.
     */
    public static final String example6FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        s.append("     <cross>");
        // The blend is the first child of the cross and groups the two x-role variables. The c
        // variable after it supplies the y role.
        s.append("   \t<blend> ");
        s.append("   \t\t<facetVariable role='x' variable='a'/>");
        s.append("   \t\t<facetVariable role='x' variable='b'/>");
        s.append("   \t</blend> ");
        s.append("        <facetVariable role='y' variable='c' />");
        s.append("     </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A nest whose first member is a cross of a on x and b on y, followed by c on x as the second
     * member.
     */
    public static final String example12FramedXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        // The nest has two children of different kinds: a cross element and a bare facetVariable.
        s.append("     <nest>");
        s.append("       <cross>");
        s.append("         <facetVariable role='x' variable='a'/>");
        s.append("   \t   <facetVariable role='y' variable='b'/>");
        s.append("       </cross> ");
        s.append("       <facetVariable role='x' variable='c'/>");
        s.append("     </nest> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A single cross of three variables: a and b on the x role, and c on the y role.
     */
    public static final String crossXXY( ){
        
        StringBuilder s = new StringBuilder();
        s.append(preXML());
        s.append("   <tableFacet>");  
        // The three facet variables are direct children of one cross, with no blend or nest
        // grouping the two x-role variables.
        s.append("       <cross>");
        s.append("         <facetVariable role='x' variable='a'/>");
        s.append("   \t   <facetVariable role='x' variable='b'/>");
        s.append("         <facetVariable role='y' variable='c'/>");
        s.append("       </cross> ");
        s.append("   </tableFacet> ");
        s.append(dimensionXML(2));
        s.append(elementStartXML());
        s.append("   <x variable='xv' />");
        s.append("   <y variable='yv' />");
        s.append(elementEndXML());
        s.append(postXML());
        return s.toString();
    }
    
    /**
     * A nest of a and b, both with the caller's role, followed by the standard two-dimension point
     * element.
     */
    public static String nested( String role ){
    	
    	StringBuilder s = new StringBuilder();
		s.append(preXML());
		s.append("   <tableFacet>");
		s.append("     <nest>");
		// The role is concatenated unescaped into both facet variables, so both get the same role
		// value. The same quoting rule as example1FramedXML applies: a single quote in the role
		// would end the attribute early.
		s.append("   \t\t<facetVariable role='"+role+"' variable='a'/>");
		s.append("   \t\t<facetVariable role='"+role+"' variable='b'/>");
		s.append("     </nest> ");
		s.append("   </tableFacet> ");
		s.append(dimensionXML(2));
		s.append(elementStartXML());
		s.append("   <x variable='xv' />");
		s.append("   <y variable='yv' />");
		s.append(elementEndXML());
		s.append(postXML());
		return s.toString();
    }
    
    /**
     * Nests three facet variables on one role: a, then an inner nest of b and c. It is one level
     * deeper than nested.
     */
    public static String multipleNested( String role ){
    	
    	StringBuilder s = new StringBuilder();
		s.append(preXML());
		s.append("   <tableFacet>");
		s.append("     <nest>");
		s.append("   \t\t<facetVariable role='"+role+"' variable='a'/>");
		// The inner nest is a child of the outer nest and sits after a, so the outer nest has two
		// members: a and the pair b, c.
		s.append("          <nest>");
		s.append("   \t\t    <facetVariable role='"+role+"' variable='b'/>");
		s.append("   \t\t    <facetVariable role='"+role+"' variable='c'/>");
		s.append("         </nest> ");
		s.append("     </nest> ");
		s.append("   </tableFacet> ");
		s.append(dimensionXML(2));
		s.append(elementStartXML());
		s.append("   <x variable='xv' />");
		s.append("   <y variable='yv' />");
		s.append(elementEndXML());
		s.append(postXML());
		return s.toString();
    }
    
    /**
     * Given a fragment of XML that should be contained inside the
     * <code>element</code> element of a <code>Visualization</code>, and
     * the number of dimensions that the XML uses, make an XML string that
     * is a complete but simple Visualization, and validate it.
     * 
     * @param element the content inside the element of the new visualization.
     * It goes inside the element tags themselves
     * @param nDim 0 if there are no dimensions, and 1,2, or 3 for 1,2, or 3 dimensions.
     */
    public static final String makeSimpleXML(final String element, final int nDim) throws Exception{
        
        // The pieces are joined in document order: preXML opens the graph and the main frame, the
        // dimensions go before the element, the element start and end tags wrap the caller's
        // fragment, and postXML closes the frame and graph. For example, nDim=1 with element "<x
        // variable='xv'/>" gives one x dimension and a point element holding that one mapping.
        final String result = preXML() + dimensionXML( nDim ) + 
        	elementStartXML()+ element +elementEndXML() +postXML();
        
        // Validation runs on the finished string. Any exception thrown by validate propagates out
        // of this method, so no string is returned for a document that validate rejects.
        new XmlSerialization().validate( result );
       
        return result;
    }
    
    /**
     * Builds its own header and graph instead of using preXML. Its two rows hold a categorical
     * column 1 with values A and B and a numeric column 2 with values 4.0 and 3.0. The main frame
     * holds only a label, so no element plots the variables.
     */
    public static String sourceXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(chartXMLHeader());
        insertGraph(s);
        s.append("   <source id = 'data'>");
        s.append("     <row>");
        // The values are padded with spaces, and the closing tag for column 2 follows a line
        // break. The text content of these dataValue elements therefore includes that whitespace;
        // only the second row's column 1 value is unpadded.
        s.append("       <dataValue name = '1' > A  </dataValue>    ");
        s.append("       <dataValue name = '2' > 4.0   ");
        s.append("       </dataValue>   ");
        s.append("     </row>    ");
        s.append("     <row>     ");
        s.append("       <dataValue name = '1' >B</dataValue>             ");
        s.append("       <dataValue name = '2' > 3.0   ");
        s.append("       </dataValue>  ");
        s.append("     </row>    ");
        s.append("   </source>      ");
        s.append("   <variable id = 'xv' label='X' sourceName='1' source='data' categorical='true'/>");
        s.append("   <variable id = 'yv' label='Y' sourceName='2' source='data' categorical='false'>");
        // The meta child marks yv with weight='true'; xv gets no meta. Compare twoWeightXML, where
        // both variables carry this flag.
        s.append("     <meta weight='true'/>");
        s.append("   </variable>");
         s.append("   <frame id = 'main'>\n");
         s.append("     <label id='label'>Foobar</label>\n");
         s.append("   </frame> ");
        s.append("</graph> ");
        return s.toString();
    }
    
    /**
     * Same data and variables as sourceXML, except that both xv and yv carry weight='true' meta.
     * Every data value is padded with whitespace and line breaks.
     */
    public static String twoWeightXML( ){
        
        StringBuilder s = new StringBuilder();
        s.append(chartXMLHeader());
        insertGraph(s);
        s.append("   <source id = 'data'>");
        s.append("     <row>");
        s.append("       <dataValue name = '1' > A  ");
        s.append("       </dataValue>    ");
        s.append("       <dataValue name = '2' > 4.0   ");
        s.append("       </dataValue>   ");
        s.append("     </row>    ");
        s.append("     <row>     ");
        s.append("       <dataValue name = '1' > B  ");
        s.append("       </dataValue>             ");
        s.append("       <dataValue name = '2' > 3.0   ");
        s.append("       </dataValue>  ");
        s.append("     </row>    ");
        s.append("   </source>      ");
        // The categorical xv here has a meta child, so it is written as an open element with a
        // separate closing tag rather than as a self-closing tag.
        s.append("   <variable id = 'xv' label='X' sourceName='1' source='data' categorical='true'>");
        s.append("     <meta weight='true'/>");
        s.append("   </variable>  ");
        s.append("   <variable id = 'yv' label='Y' sourceName='2' source='data' categorical='false'>");
        s.append("     <meta weight='true'/>");
        s.append("   </variable>");
        s.append("   <frame id = 'main'>    ");
        s.append("       <label id='foo'>Bar</label>");
        s.append("   </frame> ");
        s.append("</graph> ");
        return s.toString();
    }
    
    /**
     * A one-dimensional document: five numeric values in column 1 (1.0, 3.0, 4.0, 8.0, 10.0) bound
     * to xv, with only an x dimension and a point element that maps x alone.
     */
    public static String dotPlot(){
    	StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id = 'data'>\n");
		s.append("    <row> <dataValue name = '1' > 1.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 3.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 4.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 8.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 10.0 </dataValue> </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id = 'xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <frame id = 'main'>\n");
		// The x dimension takes its domain explicitly from xv. marginAxisDotPlot leaves out the
		// domain and sets margins instead.
		s.append("    <dimension role = 'x' domain='xv'/>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    /**
     * The same five-row layout as dotPlot, except that the first value is 1.2 rather than 1.0. The
     * x dimension has no domain, has margins and has an explicit axis.
     */
    public static String marginAxisDotPlot(){
    	StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id = 'data'>\n");
		s.append("    <row> <dataValue name = '1' > 1.2 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 3.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 4.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 8.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 10.0 </dataValue> </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id = 'xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <frame id = 'main'>\n");
		// Both margins are 10%. The dimension is written open, not self-closed, because it
		// contains the axis element.
		s.append("    <dimension role = 'x'  lowerMargin='10%' upperMargin='10%'>\n");
		s.append("      <axis id='xaxis'/>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    /**
     * Same data as dotPlot, but the single variable goes on the y role. Both the dimension role
     * and the element mapping use y while the variable keeps the id xv.
     */
    public static String dotPlotY(){
    	StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id = 'data'>\n");
		s.append("    <row> <dataValue name = '1' > 1.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 3.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 4.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 8.0 </dataValue> </row>\n");
		s.append("    <row> <dataValue name = '1' > 10.0 </dataValue> </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id = 'xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <frame id = 'main'>\n");
		// The dimension role is y but its domain is still xv, the only variable defined in this
		// document.
		s.append("    <dimension role = 'y' domain='xv'/>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <y variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    /**
     * Delegates to simpleElement with a point element and no labeling entries.
     */
    public static String scatterXML(){
    	return simpleElement("point", 0);
    }
    
    /**
     * Delegates to simpleElement with a line element and no labeling entries. The element id
     * becomes lineElement.
     */
    public static String lineXML(){
    	return simpleElement("line", 0);
    }
    
    /**
     * 
     * @param numLabels the number of labels defined, which can only be from 0 to 3
     */
    public static String labeledScatter(int numLabels){
    	// Passes the count straight to simpleElement. Only simpleElement's assert checks the 0 to
    	// 3 range, and only when assertions are enabled. For example, 2 adds labeling entries that
    	// use styles s0 and s1.
    	return simpleElement("point", numLabels);
    }
      
    /**
     * Given two variables, creates a chart with a point element and a line element
     * over the same data.
     */
    public static String lineWithPointsXML(){
    	// Two numeric rows, (1.0, 4.0) and (2.0, 3.0), bound to xv and yv. The main frame holds
    	// explicit x and y axes and two elements, a point and a line, that map the same variables.
    	StringBuilder s = new StringBuilder();
		s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		// Each dimension is bound by domain to the same variable its elements map to that role,
		// and each contains an axis with opposite='false'.
		s.append("    <dimension role='x' domain='xv'>\n");
		s.append("      <axis id='x_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y' domain='yv'>\n");
		s.append("      <axis id='y_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		// The line element repeats the point element's x and y mappings, so both elements draw
		// over the same two rows.
		s.append("    <element type='line' id='line'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    /**
     * Like {@link #lineWithPointsXML()}, but over a sine wave of 50 points and with
     * the line element using a smoothing statistic.
     */
    public static String smoothedPoints(){
    	StringBuilder s = new StringBuilder();
		s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id='data'>\n");
		// Writes 50 rows, with i running from 0 to 49. Column 1 holds the integer i.
		for(int i=0; i<50; ++i){
			s.append("    <row>\n");
			s.append("      <dataValue name='1'>"+i+"</dataValue>\n");
			// The angle step is PI/25, so 50 rows cover exactly one full period. For example, i=5
			// gives sin(PI/5), about 0.5878, and i=25 gives sin(PI), which as a double is about
			// 1.22E-16 rather than 0. String concatenation uses Double.toString, so such values
			// appear in exponent notation.
			s.append("      <dataValue name='2'>"+Math.sin(i*Math.PI/25)+"</dataValue>\n");
			s.append("    </row>\n");
		}
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv'>\n");
		s.append("      <axis id='x_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y' domain='yv'>\n");
		s.append("      <axis id='y_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		s.append("    <element type='line' id='line'>\n");
		// Only the line element wraps its mappings in a position element with a smooth statistic.
		// The point element above maps the raw xv and yv values.
		s.append("      <position>\n");
		s.append("        <statistic method='smooth'/>\n");
		s.append("        <x variable='xv'/>\n");
		s.append("        <y variable='yv'/>\n");
		s.append("      </position>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    
    /**
     * A scatter plot over randomly generated data, with a fixed seed.
     * 
     * @param count the number of rows of random data
     * @param labeled whether the points get labels
     */
    public static String largeDataScatterXML(int count, boolean labeled){
    	// The fixed seed makes every call with the same count produce the same values in the same
    	// order. Each row draws two floats from [0, 1): first the x value, then the y value.
    	final Random random = new Random(19);
        
    	StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
    	insertGraph(s);
    	s.append("  <source id = 'data'>\n");
    	// With count of zero or less the loop does not run, and the source element is written with
    	// no rows.
    	for(int i=0;i<count; ++i ){
    		s.append("    <row>\n");
    		s.append("      <dataValue name = '1' > "+random.nextFloat()+"</dataValue>\n");
    		s.append("      <dataValue name = '2' > "+random.nextFloat()+"</dataValue>\n");
    		s.append("    </row>\n");
    	}
    	s.append("  </source>\n");
    	s.append("  <variable id = 'xv' label='X' sourceName='1' source='data' categorical='false'/>\n");
    	s.append("  <variable id = 'yv' label='Y' sourceName='2' source='data' categorical='false'/>\n");
    	s.append("  <frame id = 'main'>\n");
    	s.append("    <dimension role = 'x' domain='xv'>\n");
    	s.append("      <axis id = 'x_axis' opposite='false'/>\n");
    	s.append("    </dimension>\n");
    	s.append("    <dimension role = 'y' domain='yv'>\n");
    	// Only the y axis carries a majorTicks child; the x axis is self-closed.
    	s.append("      <axis id = 'y_axis' opposite='false'><majorTicks/></axis>\n");
    	s.append("    </dimension>\n");
    	s.append("    <element type='point' id='point' showCollidingLabels='true'>\n");
    	s.append("      <x variable='xv'/>\n");
    	s.append("      <y variable='yv'/>\n");
    	// Labeling is the only part that depends on the flag. When it is set, the labels take
    	// their values from xv, the same variable mapped to x.
    	if(labeled){
    		s.append("      <labeling variable='xv'/>\n");
    	}
    	s.append("    </element>\n");
    	s.append("  </frame>\n");
    	s.append("</graph>\n");
    	return s.toString();
    }
    
    /**
     * Produces only the XML header and a graph element that is opened and then closed. It holds no
     * source, variable or frame.
     */
    public static String invalidXML(){
    	StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("</graph>\n");
		return s.toString();
    }

	/**
	 * Declares a single row and one variable xv, and maps that variable to both x and y of a point
	 * element, while only an x dimension is declared.
	 */
	public static String illegalExpressionXML() {
		StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv' />\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}

	/**
	 * Defines a variable that refers to source 'main' and column '3'. The id main belongs to a
	 * frame in this document, and no source element is written. The frame holds a single x
	 * dimension with no domain and no element.
	 */
	public static String failingXML() {
		StringBuilder s = new StringBuilder();
    	s.append(chartXMLHeader());
		insertGraph(s);
		s.append("  <variable id='yv' sourceName='3' source='main' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'/>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Uses the shared six-column table as its data source. Column a becomes a categorical
	 * variable, and the table facet splits on it along the x role.
	 */
	public static String simpleTable(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		// The table is written with source id 'data', which the variable on the next line refers
		// to.
		s.append(ChartXMLFactory.barbJeanTable());
		s.append("  <variable id='a' sourceName='a' source='data' categorical='true'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <tableFacet>\n");
		s.append("      <facetVariable role='x' variable='a'/>\n");
		s.append("    </tableFacet>\n");
		// The point element is self-closed, with no x or y mapping.
		s.append("    <element type='point' id='point'/>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();		
	}
	
	/**
	 * Three numeric rows, with y values 15.0, 3.0 and 1.0. It builds a y axis with every option
	 * set: opposite side, named styles, major ticks with a delta of 10.0, an inside position and a
	 * length of 10px, grid lines, and 9 minor ticks with a length of 5px.
	 */
	public static String axisOptions(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>15.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>3.0</dataValue>\n");
		s.append("      <dataValue name='2'>1.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv'/>\n");
		s.append("    <dimension role='y' domain='yv'>\n");
		// Each style attribute on the axis, ticks and grid lines names a style id defined after
		// the frame. The four ids must stay in sync with those style lines.
		s.append("      <axis id='yaxis' opposite='true' style='axisStyle'>\n");
		s.append("        <majorTicks delta='10.0' markStyle='markStyle' tickLabelStyle='labelStyle' position='inside' length='10px'>\n");
		s.append("          <gridLines style='gridStyle'/>\n");
		s.append("        </majorTicks>\n");
		s.append("        <minorTicks number='9' length='5px'/>\n");
		s.append("      </axis>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		// The style definitions come after the frame but still inside the graph element, as in
		// redTextXML.
		s.append("  <style id='axisStyle' value='stroke:red' />\n");
		s.append("  <style id='markStyle' value='stroke:blue'/>\n");
		s.append("  <style id='gridStyle' value='stroke-style:dotted' />\n");
		s.append("  <style id='labelStyle' value='font-style:italic' />\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Declares two sources: sourceData with two numeric rows, and the shared six-column table with
	 * id 'data'. xv and yv come from sourceData, and age comes from column c of the table.
	 */
	public static String twoSourceXML(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		// The table is appended after the first source closes, giving a second top-level source
		// with a different id.
		s.append(ChartXMLFactory.barbJeanTable());
		s.append("  <variable id='xv' sourceName='1' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='sourceData' categorical='false'/>\n");
		// Column c of the table holds values such as Young and Old. No element in this document
		// maps age.
		s.append("  <variable id='age' sourceName='c' source='data' categorical='true'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv'>\n");
		s.append("      <axis id='x_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y' domain='yv'>\n");
		s.append("      <axis id='y_axis' opposite='false'/>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		s.append("    <element type='line' id='line'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Two numeric rows, plus variables built on them: xname and yname hold the labels of xv and
	 * yv, and expr combines the four. When addAxes is true, the same flag adds a facet labeling
	 * block and an axis inside each dimension.
	 */
	public static String splomBasic( final boolean addAxes ){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.95</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='xname' categorical='true' value='label(xv)'/>\n");
		s.append("  <variable id='yname' categorical='true' value='label(yv)'/>\n");
		s.append("  <variable id='expr'  categorical='false' expression='xv/xname + yv/yname'/>\n");
		s.append("  <frame id='main'>\n");
		// The facet labels are levels 1 and 2, each with its own axis and major ticks. This block
		// sits before the dimensions inside the main frame.
		if(addAxes){
			s.append("    <facetLabeling>\n");
			s.append("      <facetLabel id='facet1' level='1'>\n");
			s.append("        <axis id='xfacet'>\n");
			s.append("          <majorTicks/>\n");
			s.append("        </axis>\n");
			s.append("      </facetLabel>\n");
			s.append("      <facetLabel id='facet2' level='2'>\n");
			s.append("        <axis id='yfacet'>\n");
			s.append("          <majorTicks/>\n");
			s.append("        </axis>\n");
			s.append("      </facetLabel>\n");
			s.append("    </facetLabeling>\n");
		}
		s.append("    <dimension role='x'>\n");
		if(addAxes){
			s.append("    <axis id='xaxis'>\n");
			s.append("      <majorTicks/>\n");
			s.append("    </axis>\n");
		}
		s.append("    </dimension>\n");
		// The y dimension always carries upperMapping='exact', whatever the flag. Neither
		// dimension names a domain here, unlike splomAdvanced.
		s.append("    <dimension role='y' upperMapping='exact'>\n");
		if(addAxes){
			s.append("    <axis id='yaxis'>\n");
			s.append("      <majorTicks/>\n");
			s.append("    </axis>\n");
		}
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='expr'/>\n");
		s.append("      <y variable='expr'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	
	/**
	 * Same variables as splomBasic, but the second row's y value is 4.0 instead of 3.95. Both
	 * dimensions take expr as an explicit domain, and no axes or facet labels are added.
	 */
	public static String splomAdvanced(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='xname' categorical='true' value='label(xv)'/>\n");
		s.append("  <variable id='yname' categorical='true' value='label(yv)'/>\n");
		// The expression uses the / operator between a numeric variable and its label variable,
		// and + between the two resulting terms. Both x and y of the point element map this one
		// variable.
		s.append("  <variable id='expr'  categorical='false' expression='xv/xname + yv/yname'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='expr'/>\n");
		s.append("    <dimension role='y' domain='expr'/>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='expr'/>\n");
		s.append("      <y variable='expr'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Reads the same column twice: x carries an explicit label, and y has none. xname and yname
	 * are defined from label(x) and label(y), and only xname is plotted on x.
	 */
	public static String nameOfVariableDefined(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='x' label='X Variable' sourceName='1' source='sourceData' categorical='false'/>\n");
		s.append("  <variable id='y' sourceName='1' source='sourceData' categorical='false'/>\n");
		// Both name variables are defined, but only xname is referenced by the dimension and
		// element below. yname, built from the unlabelled y, is left unused.
		s.append("  <variable id='xname' categorical='true' value='label(x)'/>\n");
		s.append("  <variable id='yname' categorical='true' value='label(y)'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xname'/>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xname'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Two categorical values, A and B, mapped to both x and color of a point element. A legend for
	 * that color mapping sits in a separate frame beside the plot.
	 */
	public static String categoricalLegend(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>A</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>B</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='x' label='X Variable' sourceName='1' source='sourceData' categorical='true'/>\n");
		s.append("  <frame id='main'>\n");
		// The legend frame's absolute location spans 100 to 250 horizontally. The graph frame
		// below spans 0 to 100, and both run from 50 to 550 vertically, so the two frames sit side
		// by side.
		s.append("    <frame id='legendFrame'>\n");
		s.append("      <location left='100' top='50' right='250' bottom='550'/>\n");
		s.append("      <legend id='legend'>");
		s.append("        <label id='legendTitle' style='labelStyle'>Category</label>");
		s.append("        <legendTarget id='legendTarget1' element='point' aesthetic='color'/>");
		s.append("      </legend>");
		s.append("    </frame>\n");
		// The legendTarget above refers to element 'point' and aesthetic 'color'. Those must match
		// this element's id and its color mapping.
		s.append("    <frame id='graph'>\n");
		s.append("      <location left='0' top='50' right='100' bottom='550'/>\n");
		s.append("      <dimension role='x' domain='x'/>\n");
		s.append("      <element type='point' id='point'>\n");
		s.append("        <x variable='x'/>\n");
		s.append("        <color variable='x'/>\n");
		s.append("      </element>\n");
		s.append("    </frame>\n");
		s.append("  </frame>\n");
		s.append("  <style id='labelStyle' value='font-size:50' />\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * A categorical x with values A and B and a numeric y with values 20 and 30. They are drawn as
	 * an interval element inside a main frame that applies a transpose coordinate transform.
	 */
	public static String transposeXML(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>A</dataValue>\n");
		s.append("      <dataValue name='2'>20</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>B</dataValue>\n");
		s.append("      <dataValue name='2'>30</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='x' label='X Variable' sourceName='1' source='sourceData' categorical='true'/>\n");
		s.append("  <variable id='y' label='Y Variable' sourceName='2' source='sourceData' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		// The transform is the first child of the main frame, placed before the dimensions it
		// applies to.
		s.append("      <coordinateTransform method='transpose'/>\n");
		s.append("      <dimension role='x' domain='x'/>\n");
		s.append("      <dimension role='y' domain='y'/>\n");
		s.append("      <element type='interval' id='interval'>\n");
		s.append("        <x variable='x'/>\n");
		s.append("        <y variable='y'/>\n");
		s.append("      </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * A single text label inside a nested frame at an absolute location: 100 wide, from 50 to 150,
	 * and 50 high, from 50 to 100. The frame has its own style t and the label has style s.
	 */
	public static String styledText( boolean withBackgroundColor ){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <frame id='main'>\n");
		s.append("    <frame id='textFrame' style='t'>\n");
		s.append("        <location left='50' top='50' right='150' bottom='100'/>\n");
		s.append("        <label id='title' style='s'>A reasonably long label that will wrap.</label>\n");
		s.append("    </frame>\n");
		s.append("  </frame>\n");
		// The two versions of style s are identical except that the true branch adds a trailing
		// fill:green.
		if( withBackgroundColor ){
			s.append("  <style id='s' value='font-family:Arial;font-size:11;font-style:italic;stroke:red;label-location-x:center;label-location-y:negative;fill:green'/>\n");
		} else {
			s.append("  <style id='s' value='font-family:Arial;font-size:11;font-style:italic;stroke:red;label-location-x:center;label-location-y:negative'/>\n");
		}
		s.append("  <style id='t' value='margin-left:0px;margin-right:0px;margin-top:0px;margin-bottom:0px;padding-left:0px;padding-right:0px;padding-top:0px;padding-bottom:0px;fill:blue;fill-opacity:0.5'/>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * Two numeric rows bound to xv and yv. Neither dimension names a domain, so the only link
	 * between each dimension and a variable is the element's x and y mappings.
	 */
	public static String implicitDomain(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		// Both dimensions are self-closed, with neither a domain nor an axis.
		s.append("    <dimension role='x'/>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='point' id='pointElement'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Same data and domain-less dimensions as implicitDomain, with a second point element that
	 * maps the variables the other way round.
	 */
	public static String implicitMultipleDomain(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'/>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='point' id='pointElement'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("    </element>\n");
		// pointElement2 puts yv on x and xv on y. Each dimension is therefore mapped by a
		// different variable in each of the two elements.
		s.append("    <element type='point' id='pointElement2'>\n");
		s.append("      <x variable='yv'/>\n");
		s.append("      <y variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Two categories, A and B, with counts 75 and 25, drawn as a stacked interval on a theta
	 * dimension and colored by letter. The counts sum to 100, so each count equals its share in
	 * percent, and A's count is three times B's.
	 */
	public static String pie(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>A</dataValue>\n");
		s.append("      <dataValue name='2'>75</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>B</dataValue>\n");
		s.append("      <dataValue name='2'>25</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='letter' sourceName='1' source='data' categorical='true'/>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='theta'/>\n");
		// positionModifier='stack' applies to the only element, and only theta and color are
		// mapped; no x or y mapping is given.
		s.append("    <element type='interval' id='pie' positionModifier='stack' >\n");
		s.append("      <theta variable='count'/>\n");
		s.append("      <color variable='letter'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * Two rows, with values 1 and 2 in column 1 and 75 and 25 in column 2. The frame has only an x
	 * dimension, and an interval element maps count to x and colors by the categorical letter
	 * variable.
	 */
	public static String forMemory(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1</dataValue>\n");
		s.append("      <dataValue name='2'>75</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2</dataValue>\n");
		s.append("      <dataValue name='2'>25</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='letter' sourceName='1' source='data' categorical='true'/>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'/>\n");
		s.append("    <element type='interval' id='bar'  >\n");
		s.append("      <x variable='count'/>\n");
		s.append("      <color variable='letter'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * One column read twice: x treats it as categorical with relabelled values, and code treats it
	 * as numeric. The point element maps x against code in a frame named graph, not main.
	 */
	public static String recodedScatter(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='sourceData'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		// Each relabel maps one raw value, 1 or 2, to a display name. Values without a relabel
		// entry keep their raw text.
		s.append("  <variable id='x' sourceName='1' source='sourceData' categorical='true'>\n");
		s.append("    <relabel from='1' to='Graham'/>\n");
		s.append("    <relabel from='2' to='Roger'/>\n");
		s.append("  </variable>\n");
		// The numeric variable reads the same column 1, so a row's code value matches the raw
		// value behind its relabelled x.
		s.append("  <variable id='code' sourceName='1' source='sourceData' categorical='false'/>\n");
		s.append("  <frame id='graph'>\n");
		s.append("    <dimension role='x'>\n");
		s.append("      <axis id='xaxis'/>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y'>\n");
		s.append("      <axis id='yaxis'/>\n");
		s.append("    </dimension>\n");
		s.append("    <element type='point' id='scatter'>\n");
		s.append("      <x variable='x'/>\n");
		s.append("      <y variable='code'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * A two-bar chart: column 1 values 1 and 2 become categories relabelled First and Second, and
	 * column 2 gives their heights, 75 and 25. Only the x dimension has an explicit axis with
	 * major ticks.
	 */
	public static String simpleBarChart(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1</dataValue>\n");
		s.append("      <dataValue name='2'>75</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2</dataValue>\n");
		s.append("      <dataValue name='2'>25</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		// The relabels turn the raw values 1 and 2 into the category names shown for the bars.
		s.append("  <variable id='letter' sourceName='1' source='data' categorical='true'>\n");
		s.append("    <relabel from='1' to='First'/>\n");
		s.append("    <relabel from='2' to='Second'/>\n");
		s.append("  </variable>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'>\n");
		s.append("      <axis id='xaxis' >\n");
		s.append("        <majorTicks/>\n");
		s.append("      </axis>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='interval' id='bar'>\n");
		s.append("      <x variable='letter' />\n");
		s.append("      <y variable='count' />\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * The same chart structure as simpleBarChart, but the source holds no rows and no relabels are
	 * defined. The variables still name columns 1 and 2, which must be provided through the object
	 * access declared in the source.
	 */
	public static String simpleBarChartExternalSource(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		// otherAccess with type 'object' is the only child of the source, so the document itself
		// carries no data values.
		s.append("    <otherAccess type='object'/>\n");
		s.append("  </source>\n");
		s.append("  <variable id='letter' sourceName='1' source='data' categorical='true'/>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'>\n");
		s.append("      <axis id='xaxis' >\n");
		s.append("        <majorTicks/>\n");
		s.append("      </axis>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='interval' id='bar'>\n");
		s.append("      <x variable='letter' />\n");
		s.append("      <y variable='count' />\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Three numeric rows plotted on a single x dimension. The axis has a label, major and minor
	 * ticks with grid lines, and a shared font style. All tags are appended without newlines.
	 */
	public static String simpleAxis( ){
		// The builder starts out holding the header instead of appending it afterwards. The
		// resulting text is the same as in the other builders.
		StringBuilder s = new StringBuilder( ChartXMLFactory.chartXMLHeader() );
		ChartXMLFactory.insertGraph( s );
		s.append( "<source id='data'>" );
		s.append( "  <row><dataValue name='1'>1</dataValue> </row>" );
		s.append( "  <row><dataValue name='1'>2</dataValue> </row>" );
		s.append( "  <row><dataValue name='1'>3</dataValue> </row>" );
		s.append( "</source>" );
		s.append( "<variable id='x' categorical='false' sourceName='1' source='data'/>" );
		s.append( "<frame id='main'>" );
		// The frame is 200 wide and 75 high. The axis maxSize of 75 equals that frame height.
		s.append( "  <location left='0' top='0' right='200' bottom='75' />" );
		s.append( "  <dimension role='x'>" );
		s.append( "    <axis id='xaxis' maxSize='75'>" );
		s.append( "      <label id='xaxislabel' style='fonts'>ABC</label>" );
		s.append( "      <majorTicks  tickLabelStyle='fonts' length='10'>" );
		s.append( "        <gridLines/>" );
		s.append( "      </majorTicks>" );
		s.append( "      <minorTicks length='5' number='1'>" );
		s.append( "        <gridLines/>" );
		s.append( "      </minorTicks>" );
		s.append( "    </axis>" );
		s.append( "  </dimension>" );
		s.append( "  <element type='point' id='point'>" );
		s.append( "    <x variable='x'/>" );
		s.append( "  </element>" );
		s.append( "</frame>" );
		s.append( "<style id='fonts' value='font-family:default;font-size:12;padding:1px'/>" );
		s.append( "</graph>" );
		

		return s.toString();
		
	}
	
	/**
	 * Three numeric columns bound to xv, yv and zv, with x, y and z dimensions, each bound by
	 * domain to its own variable. The point element maps all three and labels each point with its
	 * xv value.
	 */
	public static String point3D(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("      <dataValue name='3'>5</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("      <dataValue name='3'>6</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>3.0</dataValue>\n");
		s.append("      <dataValue name='2'>0.0</dataValue>\n");
		s.append("      <dataValue name='3'>7</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <variable id='zv' sourceName='3' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv'/>\n");
		s.append("    <dimension role='y' domain='yv'/>\n");
		s.append("    <dimension role='z' domain='zv'/>\n");
		s.append("    <element type='point' id='point'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		s.append("      <z variable='zv'/>\n");
		// The labels come from xv, the same variable mapped to x.
		s.append("      <labeling variable='xv'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	
	/**
	 * A digit category, a count and a letter category per row. The main frame applies a coordinate
	 * facet on letter along the x role, with bars of count per digit inside it.
	 */
	public static String clusteredBar(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1</dataValue>\n");
		s.append("      <dataValue name='2'>75</dataValue>\n");
		s.append("      <dataValue name='3'>A</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2</dataValue>\n");
		s.append("      <dataValue name='2'>25</dataValue>\n");
		s.append("      <dataValue name='3'>B</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='digit' sourceName='1' source='data' categorical='true'/>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <variable id='letter' sourceName='3' source='data' categorical='true'/>\n");
		s.append("  <frame id='main'>\n");
		// This is a coordinateFacet inside the frame, unlike the tableFacet used by the
		// preXML-based facet examples.
		s.append("    <coordinateFacet>\n");
		s.append("      <facetVariable variable='letter' role='x'/>\n");
		s.append("    </coordinateFacet>\n");
		s.append("    <dimension role='x'>\n");
		s.append("      <axis id='xaxis' >\n");
		s.append("        <majorTicks/>\n");
		s.append("      </axis>\n");
		s.append("    </dimension>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='interval' id='bar'>\n");
		s.append("      <x variable='digit' />\n");
		s.append("      <y variable='count' />\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
	
	/**
	 * Two bars of count per letter category. The bar element carries two metaInfo entries attached
	 * to count.
	 */
	public static String metaInfoBar(){
		StringBuilder s = new StringBuilder();
    	s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1</dataValue>\n");
		s.append("      <dataValue name='2'>75</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2</dataValue>\n");
		s.append("      <dataValue name='2'>25</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='letter' sourceName='1' source='data' categorical='true'>\n");
		s.append("  </variable>\n");
		s.append("  <variable id='count' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x'/>\n");
		s.append("    <dimension role='y'/>\n");
		s.append("    <element type='interval' id='bar'>\n");
		s.append("      <x variable='letter' />\n");
		s.append("      <y variable='count' />\n");
		// The first entry names a function 'foo' with method onClick. The second has method
		// onMouseOver and no function attribute.
		s.append("      <metaInfo variable='count' function='foo' method='onClick'/>\n");
		s.append("      <metaInfo variable='count' method='onMouseOver'/>\n");
		s.append("    </element>\n");
		s.append("  </frame>\n");
		s.append("</graph>\n");
		return s.toString();
	}
    
    /**
    * Creates the start of the VizML text: the header, the graph element, the data source,
    * the variables and the opening of the main frame.
    */
    private static String preXML(){
    	
    	// Every preXML caller gets the same two rows, (1.0, 4.0) and (2.0, 3.0). The main frame is
    	// left open, so each caller must close it, either with postXML or by hand as redTextXML
    	// does.
    	StringBuilder s = new StringBuilder();
    	
    	s.append(chartXMLHeader());
    	insertGraph(s);
        // The source's opening tag has no trailing newline, so the first row tag follows it on the
        // same line.
        s.append("  <source id = 'data'>");
        s.append("    <row>\n");
        s.append("      <dataValue name = '1' >1.0</dataValue>\n");
        s.append("      <dataValue name = '2' >4.0</dataValue>\n");
        s.append("    </row>\n");
        s.append("    <row>\n");
        s.append("      <dataValue name = '1' >2.0</dataValue>\n");
        s.append("      <dataValue name = '2' >3.0</dataValue>\n");
        s.append("    </row>\n");
        s.append("  </source>\n");
        s.append("  <variable id = 'xv' sourceName='1' source='data' categorical='false'/>\n");
        s.append("  <variable id = 'yv' sourceName='2' source='data' categorical='false'/>\n");
        // Variables a, b, c and d all read column 1 as categorical, so each has the same two
        // categories, 1.0 and 2.0. The facet examples use them as interchangeable facet variables.
        s.append("  <variable id = 'a' sourceName='1' source='data' categorical='true'/>\n");
        s.append("  <variable id = 'b' sourceName='1' source='data' categorical='true'/>\n");
        s.append("  <variable id = 'c' sourceName='1' source='data' categorical='true'/>\n");
        s.append("  <variable id = 'd' sourceName='1' source='data' categorical='true'/>\n");
        // This opening tag is the last thing written. Whatever the caller appends next lands
        // inside the main frame.
        s.append("  <frame id = 'main'>\n"); 
        return s.toString();
    }
    
    /**
     * Puts a location element with caller-supplied attributes and content into the main frame,
     * followed by a label. For example, location "left='10%'" with an empty locationChild gives
     * <location left='10%'>, a newline, then </location>.
     */
    public static String labelExplicitLocation( String location, String locationChild ){
    	
    	StringBuilder s = new StringBuilder();
        s.append(preXML());
        // Both arguments are inserted verbatim. location must be well-formed attribute text, and
        // locationChild must be well-formed content, or the document structure breaks.
        s.append("    <location ");
        s.append(location);
        s.append(">\n");
        s.append(locationChild);
        s.append("</location>\n");
        s.append("    <label id='exlabel' >An example label in simpleTitledXML</label>\n");
        s.append(postXML());
        
        return s.toString();
    }
    
    
    
    
    /**
     * Inserts the opening graph element into a string builder.
     * 
     * @param s the builder to append to
     */
    private static void insertGraph( StringBuilder s ){
    	
    	// Appends only the opening graph tag, with no newline after it. Callers must write the
    	// matching </graph> themselves, either directly or through postXML. The root declares the
    	// default namespace and the schema location that every document built here uses, apart
    	// from brushingXML.
    	s.append("<graph xmlns='http://xml.qualara.com/visualization' " +
        		"xmlns:xsi=" +	
        		"'http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-1.4.xsd'>");
        	
    }
    
    
    /**
	 * When writing XML, this is the line at the very start of an XML file to create a new
	 * XML document.
	 */
	private static String chartXMLHeader(){
		
		// The declaration uses single quotes, whereas brushingXML writes its own declaration with
		// double quotes.
		return "<?xml version='1.0'?>\n";
	}
   
    
    /**
     * Creates the XML dealing with dimension elements inside of a frame.
     * 
     * @param dimensions the number of dimensions to create; values above 3
     * create three dimensions.
     */
    private static String dimensionXML( int dimensions ){
    	
    	// The checks are nested, so the result grows one block per step. Zero or negative values
    	// give an empty string, 1 gives x, 2 gives x and y, and 3 or more gives x, y and z.
    	StringBuilder s = new StringBuilder();
        if( dimensions>0 ){
            
            s.append("    <dimension role = 'x' domain='xv'>\n");
            s.append("      <axis id = 'x_axis' opposite='false'/>\n");
            s.append("    </dimension>\n");
            if( dimensions>1 ){
                
                s.append("    <dimension role = 'y' domain='yv'>\n");
                s.append("      <axis id = 'y_axis' opposite='false'/>\n");
                s.append("    </dimension>\n");
                
                // The z dimension names yv as its domain, since the shared preXML data defines
                // only xv and yv as numeric variables.
                if( dimensions>2 ){
                    
                   s.append("    <dimension role = 'z' domain='yv'>\n");
                   s.append("      <axis id = 'z_axis' opposite='false'/>\n");
                   s.append("    </dimension>\n");
                }
            }
        }
        return s.toString();
    }
    
    /**
     * The trailing xml code at the end of these examples; the part that ends the frame and
     * the graph elements.
     */
    private static final String postXML(){
    	
    	// Closes the main frame opened at the end of preXML and then the graph element opened by
    	// insertGraph, in that order.
    	StringBuilder s = new StringBuilder();
        s.append("  </frame>\n");
        s.append("</graph>\n");
        return s.toString();
    }
    
    /**
     * A closing tag for an element.
     * @return element
     */
    private static String elementEndXML(){
    	
    	// Matches elementStartXML. Callers place the element's mappings between the two strings.
    	return "    </element>\n";
    }
    
  /**
   * The starting tag of the point element used by these examples.
   */
    private static String elementStartXML(){
    	
    	// Every element built from this start tag has id 'point', so a document can hold only one
    	// such element before the ids clash.
    	return "    <element id='point' type='point'>\n";
    	
    }
    
    /**
     * Creates XML for an element of the given type, such as a line or point, over two
     * continuous variables and a categorical one.
     * 
     * @param type the element type, used for both the type and the id of the element
     * @param numLabels the number of labels to define, 0-3; label i uses style s<i>i</i>
     */
    private static String simpleElement( String type, int numLabels ){
    	
    	// The assert fires only when assertions are enabled. Without them, a count above 3 still
    	// writes labeling entries whose styles s3 and above are not defined, and a negative count
    	// writes no entries.
    	assert numLabels<=3 && numLabels >=0;
    	
    	final StringBuilder s = new StringBuilder();
		s.append(ChartXMLFactory.chartXMLHeader());
		ChartXMLFactory.insertGraph(s);
		s.append("  <source id='data'>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>1.0</dataValue>\n");
		s.append("      <dataValue name='2'>4.0</dataValue>\n");
		s.append("      <dataValue name='3'>A</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>2.0</dataValue>\n");
		s.append("      <dataValue name='2'>3.0</dataValue>\n");
		s.append("      <dataValue name='3'>B</dataValue>\n");
		s.append("    </row>\n");
		s.append("    <row>\n");
		s.append("      <dataValue name='1'>3.0</dataValue>\n");
		s.append("      <dataValue name='2'>0.0</dataValue>\n");
		s.append("      <dataValue name='3'>Longer</dataValue>\n");
		s.append("    </row>\n");
		s.append("  </source>\n");
		s.append("  <variable id='xv' sourceName='1' source='data' categorical='false'/>\n");
		s.append("  <variable id='yv' sourceName='2' source='data' categorical='false'/>\n");
		s.append("  <variable id='label' sourceName='3' source='data' categorical='true'/>\n");
		s.append("  <frame id='main'>\n");
		s.append("    <dimension role='x' domain='xv'/>\n");
		s.append("    <dimension role='y' domain='yv'/>\n");
		// The id is the type followed by Element, so "point" gives id pointElement and "line"
		// gives lineElement. The element also refers to pointStyle, which is defined at the end of
		// the graph, whatever the type.
		s.append("    <element type='"+type+"' id='"+type+"Element' style='pointStyle' labelCollisionHandling='none'>\n");
		s.append("      <x variable='xv'/>\n");
		s.append("      <y variable='yv'/>\n");
		// Each labeling entry i refers to style s i. For numLabels=3 the loop writes entries for
		// s0, s1 and s2, all three of which are defined below.
		for(int i=0; i<numLabels;++i){
			s.append("<labeling variable='label' style='s"+i+"'/>\n");
		}
		s.append("    </element>\n");
		s.append("  </frame>\n");
		// All three label styles are written whether or not any labeling entry uses them. s0 and
		// s2 are identical, and s1 places labels on the positive x side in a different font and
		// colour.
		s.append("  <style id='s0' value='stroke:red;font-family:Arial;label-location-x:negative;label-location-y:center' />\n");
		s.append("  <style id='s1' value='stroke:blue;font-family:Courier New;label-location-x:positive;label-location-y:center'/>\n");
		s.append("  <style id='s2' value='stroke:red;font-family:Arial;label-location-x:negative;label-location-y:center' />\n");
		s.append("  <style id='pointStyle'>\n");
		s.append("    <glyph type='circle' size='2'/>");
		s.append("  </style>\n");
		s.append("</graph>\n");
		return s.toString();
    }
    
    
         
    /**
     * Creates a flat table that is six columns wide.  The first four columns hold
     * recurring strings.  The remaining values are numbers that increase every row;
     * they typically are used as x and y values explicitly.
     */
    private static String barbJeanTable(){
    	
    	// Returns only the source element with id 'data', so callers must already have opened the
    	// graph and must add their own variables. Columns a to d hold repeating text values, x
    	// counts 1 to 6, and y is x squared (1, 4, 9, 16, 25, 36).
    	StringBuilder s = new StringBuilder();
        
        // The source id is fixed, so a caller that adds this table alongside another source must
        // give that other source a different id, as twoSourceXML does.
        s.append("<source id='data'>\n");
        s.append("  <row>\n");
        s.append("    <dataValue name='a'>Barb</dataValue>\n");
        s.append("    <dataValue name='b'>Jean</dataValue>\n");
        s.append("    <dataValue name='c'>Young</dataValue>\n");
        s.append("    <dataValue name='d'>Short</dataValue>\n");
        s.append("    <dataValue name='x'>1</dataValue>\n");
        s.append("    <dataValue name='y'>1</dataValue>\n");
        s.append("  </row>\n");
        s.append("  <row>\n");
        s.append("    <dataValue name='a'>Jean</dataValue>\n");
        s.append("    <dataValue name='b'>Jean</dataValue>\n");
        s.append("    <dataValue name='c'>Young</dataValue>\n");
        s.append("    <dataValue name='d'>Short</dataValue>\n");
        s.append("    <dataValue name='x'>2</dataValue>\n");
        s.append("    <dataValue name='y'>4</dataValue>\n");
        s.append("  </row>\n");
        s.append("  <row>\n");
        s.append("    <dataValue name='a'>Barb</dataValue>\n");
        s.append("    <dataValue name='b'>Mark</dataValue>\n");
        s.append("    <dataValue name='c'>Young</dataValue>\n");
        s.append("    <dataValue name='d'>Short</dataValue>\n");
        s.append("    <dataValue name='x'>3</dataValue>\n");
        s.append("    <dataValue name='y'>9</dataValue>\n");
        s.append("  </row>\n");
        s.append("  <row>\n");
        s.append("    <dataValue name='a'>Jean</dataValue>\n");
        s.append("    <dataValue name='b'>Jean</dataValue>\n");
        s.append("    <dataValue name='c'>Old</dataValue>\n");
        s.append("    <dataValue name='d'>Short</dataValue>\n");
        s.append("    <dataValue name='x'>4</dataValue>\n");
        s.append("    <dataValue name='y'>16</dataValue>\n");
        s.append("  </row >\n");
        s.append("  <row >\n");
        s.append("    <dataValue name='a'>Jean</dataValue>\n");
        s.append("    <dataValue name='b'>Jean</dataValue>\n");
        s.append("    <dataValue name='c'>Old</dataValue>\n");
        s.append("    <dataValue name='d'>Tall</dataValue>\n");
        s.append("    <dataValue name='x'>5</dataValue>\n");
        s.append("    <dataValue name='y'>25</dataValue>\n");
        s.append("  </row>\n");
        s.append("  <row>\n");
        s.append("    <dataValue name='a'>Jean</dataValue>\n");
        s.append("    <dataValue name='b'>Jean</dataValue>\n");
        s.append("    <dataValue name='c'>Old</dataValue>\n");
        s.append("    <dataValue name='d'>Tall</dataValue>\n");
        s.append("    <dataValue name='x'>6</dataValue>\n");
        s.append("    <dataValue name='y'>36</dataValue>\n");
        s.append("  </row >\n");
        s.append("</source >\n");
    
        
        return s.toString();
    }
    
    /**
     * Specifies on the command line the name of a file (to have .xml added to it) to read and load into
     * a {@link VisualizationSpecification}, and then
     * create a .png of the visualization with the same name, but .png instead of .xml.
     * 
     * @param args the file name without extension as the first argument
     * @throws Exception
     */
    public static void main( String[] args ) throws Exception{
    	
    	// args[0] must be present, or the array access throws before any file is opened. The
    	// suffix .xml is appended, so an argument "chart" reads chart.xml.
    	VisualizationSpecification spec = new VisualizationSpecification( new FileReader( args[0]+".xml" ) );
    	VisualizationFactory factory = VisualizationFactory.getInstance();
    	
    	// The cast requires makeImage to return a BufferedImage at run time; any other image type
    	// makes the cast throw ClassCastException.
    	final BufferedImage image = (BufferedImage) factory.makeImage( factory.makeVisualization( spec ) );
    	
    	// The image goes to the same base name with .png, so "chart" produces chart.png next to
    	// chart.xml.
    	ImageIO.write( image, "PNG", new File( args[0]+".png" ) );
    	
    }
}
