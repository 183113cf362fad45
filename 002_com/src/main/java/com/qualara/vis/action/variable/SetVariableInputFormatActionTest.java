/*
 * Tests SetVariableInputFormatAction on a specification parsed from the embedded XML, where x and
 * y are continuous source variables, a is a categorical source variable and ytrans is a derived
 * variable. The tests set the pattern "M/d/yyyy" on a variable and read it back through
 * findVariable, cast to SourceVariableSpecification. They then apply the action again with null
 * and expect the pattern to be cleared. The derived-variable test expects modify to return null,
 * and an unknown id must leave the specification equivalent to a fresh parse of the same XML.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Tests SetVariableInputFormatAction
 */
public class SetVariableInputFormatActionTest extends TestCase
{
    /**
     * Test setting and resetting the input format pattern
     * @throws VisualizationException 
     */
    public void testVariableInputFormatAction() throws IOException, VisualizationException
    {
        // Each test parses its own specification, because the action changes the instance it is
        // given and the test reads the result back from it.
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // This string is what gets stored on the variable; the test only compares the string read
        // back, so nothing here checks how the pattern is applied to dates.
        String format = "M/d/yyyy";
        String variable = "x";
        // Built with a variable id, so only x is targeted.
        SetVariableInputFormatAction action = new SetVariableInputFormatAction(variable,format);
        action.modify(visSpec);
        // The cast relies on x being parsed as a SourceVariableSpecification, the only kind of
        // variable that modifyVariable writes to.
        SourceVariableSpecification sourceVar = (SourceVariableSpecification)findVariable(visSpec, variable);
        // The getter must return the same string that was passed to the constructor.
        assertEquals(sourceVar.getInputDateFormatPattern(), format);
        
        (new SetVariableInputFormatAction(variable,null)).modify(visSpec);
        sourceVar = (SourceVariableSpecification)findVariable(visSpec, variable);
        // A null pattern makes modifyVariable call setInputDateFormatPattern(null), so the stored
        // pattern reads back as null rather than the earlier M/d/yyyy.
        assertNull(sourceVar.getInputDateFormatPattern());
    }
    
    /**
     * Test a categorical variable
     * @throws VisualizationException 
     */
    public void testCategoricalVariableInputFormatAction() throws IOException, VisualizationException
    {
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        String format = "M/d/yyyy";
        // Variable "a" is categorical but still declared as a sourceVariable; modifyVariable
        // checks only the Java type and not the categorical flag, so the test expects the pattern
        // to be stored just as for x.
        String variable = "a";
        SetVariableInputFormatAction action = new SetVariableInputFormatAction(variable,format);
        action.modify(visSpec);
        // The same cast as for x, which works because a is declared as a sourceVariable.
        SourceVariableSpecification sourceVar = (SourceVariableSpecification)findVariable(visSpec, variable);
        assertEquals(sourceVar.getInputDateFormatPattern(), format);
        
        (new SetVariableInputFormatAction(variable,null)).modify(visSpec);
        sourceVar = (SourceVariableSpecification)findVariable(visSpec, variable);
        // Clearing behaves the same for the categorical variable.
        assertNull(sourceVar.getInputDateFormatPattern());
    }
    
    /**
     * Test a derived variable
     * @throws VisualizationException 
     */
    public void testDerivedDVariableInputFormatAction() throws IOException, VisualizationException
    {
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        String format = "M/d/yyyy";
        // ytrans is declared as a derivedVariable, an expression over y rather than a column read
        // from the data source.
        String variable = "ytrans";
        // The constructor accepts the id even though the variable is derived; the rejection
        // happens only inside modify.
        SetVariableInputFormatAction action = new SetVariableInputFormatAction(variable,format);
        // The test expects modify to report the refused change by returning null; modifyVariable
        // returns false, after logging a warning, for any variable that is not a
        // SourceVariableSpecification.
        assertNull(action.modify(visSpec));
    }
    
    /**
     * Check what happens with an invalid variable ID
     * 
     * @throws VisualizationException 
     */
    public void testWrongVariable() throws IOException, VisualizationException
    {
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // A second parse of the same XML is the untouched baseline.
        VisualizationSpecification visSpec2 = getVisualizationSpecification(xml);
        String format = "M/d/yyyy";
        String variable = "bobo";
        // No variable has the id "bobo", so the action has nothing to modify.
        SetVariableInputFormatAction action = new SetVariableInputFormatAction(variable,format);
        action.modify(visSpec);
        // Equivalence with the baseline shows that an unknown id leaves the specification
        // unchanged instead of raising an error.
        assertTrue(visSpec.equivalent(visSpec2));
    }

    /**
     * Find a specific variable in a specification.
     * @param visSpec the specification.
     * @param variable the variable ID.
     * @return the variable specification if found, otherwise null.
     */
    static VariableSpecification findVariable(VisualizationSpecification visSpec, String variable)
    {
        // Scans every variable and returns the first whose id equals the argument, or null when
        // none matches. A null result would make the getter calls in the tests throw
        // NullPointerException.
        VariableSpecification[] varSpecs=visSpec.getVariableSpecifications();
        for(int i=0;i<varSpecs.length;i++)
        {
            if(varSpecs[i].getId().equals(variable))
                return varSpecs[i];
        }                
        return null;
    }
    

    /**
     * Create a visualization specification from an xml string.
     * 
     * @param xml the xml to parse.
     * @return a specification.
     * @throws IOException
     * @throws VisualizationException
     */
    static VisualizationSpecification getVisualizationSpecification(String xml) throws IOException, VisualizationException
    {
        // The XML text reaches the VisualizationSpecification constructor through a StringReader,
        // which does the parsing and may throw the declared exceptions.
        Reader reader = new StringReader(xml);
        return new VisualizationSpecification(reader);
    }
    
    /**
     * Get the test XML.
     * 
     * @return the visualization specification XML.
     */
    static String getXml()
    {
        // The same fixture as in SetVariableDateTimeTypeActionTest. The tests depend only on the
        // ids and kinds of x, y, a and ytrans, while the containers, graphs and styles are carried
        // along because the whole document must parse.
        return "<?xml version=\"1.0\"?>\n" +
        "\n" +
        "<visualization id=\"visualization_20315\" version=\"2.2\" xmlns=\"http://xml.qualara.com/visualization\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
        "    xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">\n" +
        "    <location part=\"width\" value=\"400px\"/>\n" +
        "    <location part=\"height\" value=\"300px\"/>\n" +
        "\n" +
        "    <delimitedFileSource fileName=\"../data/IMAGETEST_DATA.csv\" id=\"data\" delimiter=\",\" header=\"true\"/>\n" +
        "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n" +
        "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n" +
        "    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\"/>\n" +
        "    <derivedVariable id=\"ytrans\" categorical=\"false\" source=\"data\" value=\"1/(y+2)\"/>\n" +
        "\n" +
        "    <container id=\"graphContainer\" style=\"containerStyle\">\n" +
        "        <location part=\"bottom\" method=\"attach\" target=\"explanationFrame\"/>\n" +
        "\n" +
        "        <graph id=\"graphA\" style=\"graphStyle\">\n" +
        "            <location part=\"width\" value=\"50%\"/>\n" +
        "            <location part=\"height\" value=\"50%\"/>\n" +
        "            <location part=\"left\" value=\"0%\"/>\n" +
        "            <location part=\"top\" value=\"0%\"/>\n" +
        "            <coordinates id=\"coordsA\">\n" +
        "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
        "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
        "            </coordinates>\n" +
        "            <point id=\"pointA\" zOrder=\"10\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </point>\n" +
        "            <interval id=\"intervalA\"  zOrder=\"2\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </interval>\n" +
        "            <line id=\"lineA\"  zOrder=\"4\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </line>\n" +
        "            <path id=\"pathB\"  zOrder=\"5\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </path>\n" +
        "        </graph>\n" +
        "        <graph id=\"graphB\" style=\"graphStyle\">\n" +
        "            <location part=\"width\" value=\"50%\"/>\n" +
        "            <location part=\"height\" value=\"50%\"/>\n" +
        "            <location part=\"left\" value=\"50%\"/>\n" +
        "            <location part=\"top\" value=\"0%\"/>\n" +
        "            <coordinates id=\"coordsB\">\n" +
        "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
        "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
        "            </coordinates>\n" +
        "            <schema id=\"schemaA\"  zOrder=\"5\">\n" +
        "                <tukeyStatistic/>\n" +
        "                <labeling variable=\"ytrans\"/>\n" +
        "                <x variable=\"a\"/>\n" +
        "                <y variable=\"ytrans\"/>\n" +
        "            </schema>\n" +
        "        </graph>\n" +
        "        <graph id=\"graphC\" style=\"graphStyle\">\n" +
        "            <location part=\"width\" value=\"50%\"/>\n" +
        "            <location part=\"height\" value=\"50%\"/>\n" +
        "            <location part=\"left\" value=\"0%\"/>\n" +
        "            <location part=\"top\" value=\"50%\"/>\n" +
        "            <coordinates id=\"coordsC\">\n" +
        "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
        "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
        "            </coordinates>\n" +
        "            <point id=\"pointC\" zOrder=\"10\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </point>\n" +
        "            <link id=\"linkA\" zOrder=\"10\">\n" +
        "                <linkStatistic x=\"centroid\" y=\"origin\"/>\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </link>\n" +
        "            <area id=\"areaC\"  zOrder=\"2\">\n" +
        "                <x variable=\"x\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </area>\n" +
        "\n" +
        "        </graph>\n" +
        "        <graph id=\"graphD\" style=\"graphStyle\">\n" +
        "            <location part=\"width\" value=\"50%\"/>\n" +
        "            <location part=\"height\" value=\"50%\"/>\n" +
        "            <location part=\"left\" value=\"50%\"/>\n" +
        "            <location part=\"top\" value=\"50%\"/>\n" +
        "            <coordinates id=\"coordsD\">\n" +
        "                <dimension upperMargin=\"15%\" lowerMargin=\"15%\"/>\n" +
        "                <dimension upperMargin=\"10%\" lowerMargin=\"10%\"/>\n" +
        "            </coordinates>\n" +
        "            <polygon id=\"polygonD\"  zOrder=\"2\">\n" +
        "                <collectRowsStatistic/>\n" +
        "                <x variable=\"a\"/>\n" +
        "                <y variable=\"y\"/>\n" +
        "            </polygon>\n" +
        "        </graph>\n" +
        "    </container>\n" +
        "\n" +
        "    <labelFrame id=\"explanationFrame\">\n" +
        "        <location part=\"height\" value=\"40pt\"/>\n" +
        "        <location part=\"bottom\" value=\"100%\"/>\n" +
        "        <label id=\"explanation\" style=\"explanationStyle\">\n" +
        "        </label>\n" +
        "    </labelFrame>\n" +
        "\n" +
        "    <style id=\"element1Style\" color2=\"red\"  size=\"5%\"/> \n" +
        "    <style id=\"element2Style\"  color2=\"black\" width=\"1cm\">\n" +
        "    <style id=\"element2StyleSemi\" opacity=\"0.25\"/>\n" +
        "    </style>\n" +
        "    <style id=\"element3Style\" color2=\"black\" stroke-width=\"2px\"  />\n" +
        "    <style id=\"element4Style\"  stroke-width=\"2px\" stroke-dasharray=\"2px,3px\"/>\n" +
        "    <style id=\"graphStyle\" color=\"beige\" color2=\"navy\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
        "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\" margin-bottom=\"2px\"/>\n" +
        "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\" labelLocationHorizontal=\"negative\" padding-left=\"2px\" padding-right=\"2px\" padding-top=\"2px\" padding-bottom=\"2px\"/>\n" +
        "</visualization>";
    }
}
