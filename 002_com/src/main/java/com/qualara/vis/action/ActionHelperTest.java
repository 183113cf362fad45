/*
 * Checks that ActionHelper finds a variable by ID in a parsed VisualizationSpecification and then
 * finds the data source that variable reads from. Each test parses the same XML afresh and
 * compares the returned source ID. The cases cover source variables directly, expression variables
 * through the variables they name, and derived variables through their value formulas, including
 * one that goes through an expression variable.
 */
package com.qualara.vis.action;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.io.StringReader;

import junit.framework.TestCase;

public class ActionHelperTest extends TestCase
{
    /**
     * There are three user sources, and srcA backs two source variables, so an expression that
     * mixes va1 and va2 still resolves to one source.
     */
    static final String xml =
        "<?xml version=\"1.0\"?>\n" +
        "    <visualization>\n" +
        "    <userSource id=\"srcA\"/>\n" +
        "    <userSource id=\"srcB\"/>\n" +
        "    <userSource id=\"srcC\"/>\n" +
        "    <sourceVariable id=\"va1\" source=\"srcA\" sourceName=\"A\"/>\n" +
        "    <sourceVariable id=\"va2\" source=\"srcA\" sourceName=\"A1\"/>\n" +
        "    <sourceVariable id=\"vb\" source=\"srcB\" sourceName=\"B\"/>\n" +
        "    <sourceVariable id=\"vc\" source=\"srcC\" sourceName=\"C\"/>\n" +
        "    <expressionVariable id=\"e1\" expression=\"va1+va2\"/>\n" +
        "    <expressionVariable id=\"e2\" expression=\"vb+vb\"/>\n" +
        "    <expressionVariable id=\"e3\" expression=\"va1/va2\"/>\n" +
        "    <derivedVariable id=\"d1\" value=\"log(vb)\"/>\n" +
        "    <derivedVariable id=\"d2\" value=\"if (va1+va2, 0, 1)\"/>\n" +
        "    <derivedVariable id=\"d3\" value=\"3.0*e1\"/>\n" +
        "</visualization>";

    public void testGetSourceForSimpleVariables() throws Exception
    {
        VisualizationSpecification spec =
            new VisualizationSpecification(new StringReader(xml) );

        assertEquals("srcA", getSource( spec, "va1") );
        assertEquals("srcA", getSource( spec, "va2") );
        assertEquals("srcB", getSource( spec, "vb") );
        assertEquals("srcC", getSource( spec, "vc") );
    }

    public void testGetSourceForExpressionVariables() throws Exception
    {
        VisualizationSpecification spec =
            new VisualizationSpecification(new StringReader(xml) );

        // e1 and e3 both combine va1 and va2, which are on srcA; e2 uses vb twice, so srcB is
        // expected.
        assertEquals("srcA", getSource( spec, "e1") );
        assertEquals("srcB", getSource( spec, "e2") );
        assertEquals("srcA", getSource( spec, "e3") );
    }

    public void testGetSourceForDerivedVariables() throws Exception
    {
        VisualizationSpecification spec =
            new VisualizationSpecification(new StringReader(xml) );

        assertEquals("srcB", getSource( spec, "d1") );
        assertEquals("srcA", getSource( spec, "d2") );
        // d3 names e1 rather than a source variable, so the lookup has to follow e1 to va1 and va2
        // to reach srcA.
        assertEquals("srcA", getSource( spec, "d3") );
    }

    /**
     * Fails the test if the ID is unknown, and returns null when no source is found so that
     * assertEquals reports a mismatch instead of a NullPointerException.
     */
    private String getSource( VisualizationSpecification spec, String id)
    {
        VariableSpecification var =
            ActionHelper.getVariableByID( spec, id );
        assertNotNull(var);
        DataSpecification dataSource =
            ActionHelper.getSourceForVariable( var );
        if ( dataSource == null ) return null;
        return dataSource.getId();
    }
}
