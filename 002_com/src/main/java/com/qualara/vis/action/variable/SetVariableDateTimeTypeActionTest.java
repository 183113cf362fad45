/*
 * Tests SetVariableDateTimeTypeAction against a specification parsed from the embedded XML, where
 * x and y are continuous source variables, a is a categorical source variable and ytrans is a
 * derived variable. Each test builds its own specification with
 * getVisualizationSpecification(getXml()) and applies the action. It then fetches the changed
 * variable with findVariable and reads its display format child as a DateTimeFormatSpecification.
 * A DATE type must come back as the base format, and applying the action again with a null type
 * must leave no display format child. Further tests wrap the action in MakeVariableForAction and
 * use an unknown variable id, which must leave the specification equivalent to an untouched parse.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * The three static helpers at the end are package-visible, and the same helpers appear in
 * SetVariableInputFormatActionTest; each test parses its own specification, so changes made by one
 * test never reach another.
 */
public class SetVariableDateTimeTypeActionTest extends TestCase
{
    /**
     * Test the action.
     * @throws VisualizationException 
     */
    public void testDateTimeTypeAction() throws IOException, VisualizationException
    {
        // A fresh parse for this test alone; the test reads its result back from visSpec after
        // modify, so the action changes this instance and sharing it across tests would let
        // earlier tests alter later results.
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        DateTimeType type = DateTimeType.DATE;
        String variable = "x";
        // Variable id "x" is a continuous source variable in the XML, so this is the plain case.
        SetVariableDateTimeTypeAction action = new SetVariableDateTimeTypeAction(variable,type);
        action.modify(visSpec);
        // The cast assumes the action installed a DateTimeFormatSpecification as the display
        // format child; any other child type would fail here with ClassCastException before the
        // assertion is reached.
        DateTimeFormatSpecification dateTimeFormat = (DateTimeFormatSpecification)findVariable(visSpec, variable).getDisplayFormatChild();
        // The date type given to the action must come back unchanged as the format's base format.
        assertEquals(dateTimeFormat.getBaseFormat(), type);
        
        (new SetVariableDateTimeTypeAction(variable,null)).modify(visSpec);
        // The preceding call with a null type must remove the format entirely, so the child read
        // back is null rather than a format with an empty base type.
        assertNull((DateTimeFormatSpecification)findVariable(visSpec, variable).getDisplayFormatChild());
    }
    
    /**
     * Test the action when it is wrapped in another action that passes
     * the specification through to it.
     * @throws VisualizationException 
     */
    public void testChainedAction() throws IOException, VisualizationException
    {
        VisualizationSpecification visSpec = getVisualizationSpecification(getXml());
        DateTimeType type = DateTimeType.DATE;
        // Built without a variable id; the test relies on the wrapping MakeVariableForAction to
        // bring it to a variable.
        SetVariableDateTimeTypeAction base = new SetVariableDateTimeTypeAction(type);
        // "X" is the sourceName of the source variable whose id is "x", while the check below
        // looks the variable up by its id "x".
        SpecificationAction action = new MakeVariableForAction(base,"X",null);
        action.modify(visSpec);
        // Success here shows the date type reached variable "x" through the wrapper, even though
        // the base action was never given that id.
        DateTimeFormatSpecification dateTimeFormat = (DateTimeFormatSpecification)findVariable(visSpec, "x").getDisplayFormatChild();
        assertEquals(dateTimeFormat.getBaseFormat(), type);        
    }
    
    
    /**
     * Test a categorical variable
     * @throws VisualizationException 
     */
    public void testDateTimeTypeCategoricalAction() throws IOException, VisualizationException
    {
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        DateTimeType type = DateTimeType.DATE;
        // Variable "a" is declared categorical="true", so this checks that the action applies to
        // categorical variables and not only to continuous ones.
        String variable = "a";
        SetVariableDateTimeTypeAction action = new SetVariableDateTimeTypeAction(variable,type);
        action.modify(visSpec);
        DateTimeFormatSpecification dateTimeFormat = (DateTimeFormatSpecification)findVariable(visSpec, variable).getDisplayFormatChild();
        assertEquals(dateTimeFormat.getBaseFormat(), type);
        
        (new SetVariableDateTimeTypeAction(variable,null)).modify(visSpec);
        // Clearing works the same way on the categorical variable: a null type leaves no display
        // format child.
        assertNull((DateTimeFormatSpecification)findVariable(visSpec, variable).getDisplayFormatChild());
    }
    
    /**
     * Test a derived variable
     * @throws VisualizationException 
     */
    public void testDerivedDateTimeTypeAction() throws IOException, VisualizationException
    {
        String xml = getXml();
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        DateTimeType type = DateTimeType.DATE;
        // ytrans is a derivedVariable computed from an expression over y rather than read from the
        // data source, so this checks that the action also reaches derived variables; unlike the
        // other tests, it does not clear the type afterwards.
        String variable = "ytrans";
        SetVariableDateTimeTypeAction action = new SetVariableDateTimeTypeAction(variable,type);
        action.modify(visSpec);
        DateTimeFormatSpecification dateTimeFormat = (DateTimeFormatSpecification)findVariable(visSpec, variable).getDisplayFormatChild();
        assertEquals(dateTimeFormat.getBaseFormat(), type);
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
        // A second, untouched parse of the same XML is the baseline for the comparison below.
        VisualizationSpecification visSpec2 = getVisualizationSpecification(xml);
        DateTimeType type = DateTimeType.DATE;
        // "bobo" matches no variable id in the XML.
        String variable = "bobo";
        SetVariableDateTimeTypeAction action = new SetVariableDateTimeTypeAction(variable, type);
        // modify must neither throw nor change anything when the id is unknown; the equivalence
        // check against visSpec2 shows that the specification stayed as parsed.
        action.modify(visSpec);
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
        // Linear scan over all variables, source and derived alike, in the order the specification
        // returns them; with duplicate ids the first match wins. An id that matches nothing yields
        // null, so the tests, which call getDisplayFormatChild on the result, would fail with
        // NullPointerException on an unknown id.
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
        // The StringReader feeds the XML text to the VisualizationSpecification constructor, which
        // does the parsing and may throw the declared IOException or VisualizationException.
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
        // Fixture XML: x and y are continuous source variables, a is a categorical source variable
        // and ytrans is derived from y. The tests rely on these ids and kinds, while the
        // containers, graphs, labels and styles are never referenced but must still parse, because
        // every test starts from this string.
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
