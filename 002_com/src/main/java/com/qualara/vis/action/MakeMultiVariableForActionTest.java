/*
 * Exercises MakeMultiVariableForAction wrapped around an AddVariableAsDimensionAction on a small
 * point chart whose only point maps birth to x and has no y. Both tests parse the XML from getXml
 * into a fresh specification, run the action with four population column names, and then count the
 * variable types left behind. The nesting test also passes one nest name per column and expects
 * one derived variable per name. Both tests expect a single expression variable that combines the
 * new columns and becomes the point's Y.
 */
package com.qualara.vis.action;

import com.qualara.vis.action.dimension.AddVariableAsDimensionAction;
import com.qualara.vis.action.variable.MakeMultiVariableForAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class MakeMultiVariableForActionTest extends ExtendedTestCase
{
    public  void testWithNesting()
        throws VisualizationException, IOException
    {
        String xml = getXml();                        // XML specification
        VisualizationSpecification visSpec =
            getVisualizationSpecification(xml);

        // Four column names; every count checked below is written relative to the length of this
        // array.
        String sources[] = {"POP_1983", "POP_1986", "POP_1990", "POP_2020"};
        // Paired with sources by position, and expected back in the same order in the values of
        // the derived variables.
        String nestNames[] = {"a", "b", "c", "d"};
        new MakeMultiVariableForAction(new AddVariableAsDimensionAction(),
                                       sources, Boolean.FALSE, nestNames)
            .modify(visSpec);

        // Should have one source variable for each population, plus two
        SourceVariableSpecification[] sourceVars =
            visSpec.findDescendantsOfType(SourceVariableSpecification.class);
        // The XML already defines birth and death, so 2 + 4 = 6 source variables are expected.
        assertEquals(2+sources.length, sourceVars.length);

        // should have one derived variable for each population
        DerivedVariableSpecification[] derivedVars =
            visSpec.findDescendantsOfType(DerivedVariableSpecification.class);
        assertEquals(sources.length, derivedVars.length);
        // Order matters here: the i-th derived variable found must read constant(a), constant(b)
        // and so on, matching nestNames[i].
        for ( int i = 0; i < derivedVars.length; i++ )
            assertEquals( derivedVars[i].getValue(),
                          "constant("+nestNames[i]+")" );

        // should have one expression variable, whose expression
        // should contain each population
        ExpressionVariableSpecification[] exprVars =
            visSpec.findDescendantsOfType(ExpressionVariableSpecification.class);
        // Only one expression variable may result, even though four columns were added.
        assertEquals(1, exprVars.length);

        // With four sources, splitting on '/' must give five pieces, one more than the source
        // count, while the test without nesting expects one piece per source on '+'.
        assertEquals(exprVars[0].getExpression().split("/").length,
                     sources.length+1);

        // The point graph should have one expression variable as its Y
        PointSpecification point[]
            = visSpec.findDescendantsOfType(PointSpecification.class);
        // The action must have given the point, which had only an x in the XML, a Y equivalent to
        // the new expression variable.
        assertTrue( point[0].getY().equivalent(exprVars[0]) );
    }

    public  void testWithoutNesting()
        throws VisualizationException, IOException
    {
        String xml = getXml();                        // XML specification
        VisualizationSpecification visSpec =
            getVisualizationSpecification(xml);

        String sources[] = {"POP_1983", "POP_1986", "POP_1990", "POP_2020"};
        // The same call without the nest-name argument; no derived variables are checked here.
        new MakeMultiVariableForAction(new AddVariableAsDimensionAction(),
                                       sources, Boolean.FALSE)
            .modify(visSpec);

        // Should have one source variable for each population, plus two
        SourceVariableSpecification[] sourceVars =
            visSpec.findDescendantsOfType(SourceVariableSpecification.class);
        assertEquals(2+sources.length, sourceVars.length);


        // should have one expression variable, whose expression
        // should contain each population
        ExpressionVariableSpecification[] exprVars =
            visSpec.findDescendantsOfType(ExpressionVariableSpecification.class);
        assertEquals(1, exprVars.length);

        // '+' is a regex metacharacter, so it is escaped; four sources joined by three '+' signs
        // split into four pieces.
        assertEquals(exprVars[0].getExpression().split("\\+").length,
                     sources.length);

        // The point graph should have one expression variable as its Y
        PointSpecification point[]
            = visSpec.findDescendantsOfType(PointSpecification.class);
        assertTrue( point[0].getY().equivalent(exprVars[0]) );
    }

    /**
     * Parses the XML string through a StringReader, so any parse failure comes out as IOException
     * or VisualizationException and fails the calling test.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml)
        throws IOException, VisualizationException
    {
	Reader reader = new StringReader( xml );
	return new VisualizationSpecification(reader);
    }

    /**
     * One delimited file source feeds the birth and death source variables. The only graph holds
     * one point mapped to birth on x, with one dimension in its coordinates and style elements
     * referenced by ID.
     */
    public static String getXml()
    {
        return "<?xml version=\"1.0\"?>\n" +
        "\n" +
        "<visualization style=\"style_372\" version=\"2.3\"" +
        " xmlns=\"http://xml.qualara.com/visualization\"" +
        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
        " xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
        "  <!-- Data -->\n" +
        "  <delimitedFileSource id=\"delimitedFileSource_325\" " +
        "fileName=\"../data/ourworld.csv\"/>\n" +
        "  <sourceVariable id=\"birth\" categorical=\"false\"" +
        " source=\"delimitedFileSource_325\" sourceName=\"BIRTH_RT\"/>\n" +
        "  <sourceVariable id=\"death\" categorical=\"false\"" +
        " source=\"delimitedFileSource_325\" sourceName=\"DEATH_RT\"/>\n" +
        "  <!-- Structure -->\n" +
        "  <graph cellStyle=\"style_374\" style=\"style_367\">\n" +
        "    <coordinates>\n" +
        "      <dimension>\n" +
        "        <axis>\n" +
        "          <label style=\"style_365\">\n" +
        "            <text>BIRTH_RT</text>\n" +
        "          </label>\n" +
        "          <majorTicks style=\"style_369\"/>\n" +
        "        </axis>\n" +
        "      </dimension>\n" +
        "    </coordinates>\n" +
        "    <point dot=\"true\" style=\"style_363\">\n" +
        "      <x variable=\"birth\"/>\n" +
        "    </point>\n" +
        "  </graph>\n" +
        "  <!-- Styles -->\n" +
        "  <style id=\"style_363\" color=\"transparent\" color2=\"black\"" +
        " font-family=\"Verdana\" size=\"5pt\"/>\n" +
        "  <style id=\"style_365\" color=\"black\" color2=\"transparent\"" +
        " font-family=\"Verdana\" font-size=\"8pt\" font-weight=\"bold\"" +
        " padding=\"1px\"/>\n" +
        "  <style id=\"style_367\" font-family=\"Verdana\"/>\n" +
        "  <style id=\"style_369\" color=\"black\" font-family=\"Verdana\"" +
        " font-size=\"8pt\"/>\n" +
        "  <style id=\"style_372\" color=\"white\" color2=\"transparent\"" +
        " padding=\"0.3in\"/>\n" +
        "  <style id=\"style_374\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
        "</visualization>";
    }
}
