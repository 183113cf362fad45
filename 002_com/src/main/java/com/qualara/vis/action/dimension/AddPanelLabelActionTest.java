/*
 * Checks that AddPanelLabelAction adds a facet layout to a faceted graph that has none. The single
 * test parses the XML built by getXml and asserts that there are no FacetLayoutSpecification
 * nodes. It then runs modify over the whole specification and asserts that exactly one layout
 * exists afterwards.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;

import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * Tests AddPanelLabelAction
 */
public class AddPanelLabelActionTest extends TestCase
{
    /**
     * Tests that the action generates a layout component for a faceted graph.
     */
    public void testAddPanelLabels () throws IOException, VisualizationException
    {
        // Parsing can throw IOException or VisualizationException, and nothing is caught here, so
        // a parse problem reaches JUnit as a test error rather than as an assertion failure.
        VisualizationSpecification visSpec = new VisualizationSpecification(new StringReader(
                getXml()));
        // Precondition: the fixture declares no layout, so the count taken afterwards reflects
        // only what the action created.
        assertEquals(0, visSpec.findDescendantsOfType(FacetLayoutSpecification.class).length ) ;
        // The action is built with ACTS_ON_SINGLE_GRAPH and the fixture has exactly one graph,
        // which is why a single layout is the expected result.
        new AddPanelLabelAction().modify(visSpec) ;
        FacetLayoutSpecification[] layoutSpecs = visSpec.findDescendantsOfType(FacetLayoutSpecification.class ) ;
        // Only the number of layouts is checked; the facet levels and axes that ensureFacetLayout
        // puts inside the layout are not asserted.
        assertEquals(1, layoutSpecs.length ) ;
    }
    
    /**
     * The fixture graph has a faceting child using the dot method, whose blend holds two variable
     * references to constant derived variables. It also has an interval with a sum statistic,
     * colored by leader, with expression variables on x and y. Because the graph has a faceting
     * child, ensureFacetLayout searches that child for references before it sizes the levels.
     */
    private String getXml() {
        return
"<?xml version=\"1.0\"?>\n" +
"<visualization style=\"visualizationStyle\" version=\"2.3\"" +
" xmlns=\"http://xml.qualara.com/visualization\"" +
" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n" +
"  <!-- Data -->\n" +
"  <delimitedFileSource id=\"delimitedFileSource\" fileName=\"../data/ourworld.csv\"/>\n" +
"  <sourceVariable id=\"gov\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"GOV\"/>\n" +
"  <sourceVariable id=\"gdp\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"GDP\"/>\n" +
"  <sourceVariable id=\"leader\" categorical=\"true\" source=\"delimitedFileSource\" sourceName=\"LEADER\"/>\n" +
"  <sourceVariable id=\"pop1983\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"POP_1983\"/>\n" +
"  <sourceVariable id=\"pop2020\" categorical=\"false\" source=\"delimitedFileSource\" sourceName=\"POP_2020\"/>\n" +
"  <expressionVariable id=\"expressionVariable_2033\" categorical=\"true\" expression=\"leader+leader\"/>\n" +
"  <expressionVariable id=\"expressionVariable_2034\" categorical=\"false\" expression=\"pop1983+pop2020\"/>\n" +
"  <derivedVariable id=\"derivedVariable_2035\" categorical=\"true\" value=\"constant(&quot;1983&quot;)\"/>\n" +
"  <derivedVariable id=\"derivedVariable_2036\" categorical=\"true\" value=\"constant(&quot;2020&quot;)\"/>\n" +
"  <expressionVariable id=\"expressionVariable_2037\" categorical=\"true\" expression=\"derivedVariable_2035+derivedVariable_2036\"/>\n" +
"  <!-- Structure -->\n" +
"  <graph cellStyle=\"graphStyle2\" style=\"graphStyle\">\n" +
"    <coordinates>\n" +
"      <dimension>\n" +
"        <axis style=\"axisStyle\">\n" +
"          <majorTicks markStyle=\"majorTicksStyle3\" style=\"majorTicksStyle\"/>\n" +
"        </axis>\n" +
"      </dimension>\n" +
"      <dimension>\n" +
"        <axis style=\"axisStyle2\">\n" +
"          <label style=\"labelStyle\">\n" +
"            <text>Population</text>\n" +
"          </label>\n" +
"          <majorTicks markStyle=\"majorTicksStyle4\" style=\"majorTicksStyle2\"/>\n" +
"        </axis>\n" +
"      </dimension>\n" +
"    </coordinates>\n" +
"    <faceting method=\"dot\">\n" +
"      <dot id=\"dot\">\n" +
"        <blend>\n" +
"          <variableReference ref=\"derivedVariable_2035\"/>\n" +
"          <variableReference ref=\"derivedVariable_2036\"/>\n" +
"        </blend>\n" +
"      </dot>\n" +
"    </faceting>\n" +
"    <interval dot=\"true\" style=\"intervalStyle\">\n" +
"      <summaryStatistic method=\"sum\"/>\n" +
"      <color affect=\"main\" clamp=\"true\" variable=\"leader\"/>\n" +
"      <x variable=\"expressionVariable_2033\"/>\n" +
"      <y variable=\"expressionVariable_2034\"/>\n" +
"    </interval>\n" +
"  </graph>\n" +
"  <!-- Styles -->\n" +
"  <style id=\"intervalStyle\" color=\"#0268CB\" color2=\"black\" depth=\"80%\" font-family=\"Arial\" opacity=\"1\"/>\n" +
"  <style id=\"labelStyle\" color=\"black\" color2=\"transparent\" font-family=\"Arial\" font-size=\"8pt\" font-weight=\"bold\" padding=\"1px\"/>\n" +
"  <style id=\"graphStyle\" font-family=\"Arial\"/>\n" +
"  <style id=\"majorTicksStyle\" color=\"black\" color2=\"yellow\" font-family=\"Arial\" font-size=\"8pt\" zOrder=\"1\"/>\n" +
"  <style id=\"majorTicksStyle2\" color=\"black\" color2=\"yellow\" font-family=\"Arial\" font-size=\"8pt\" zOrder=\"1\"/>\n" +
"  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" padding=\"0.3in\"/>\n" +
"  <style id=\"graphStyle2\" color=\"#EBEBEB\" color2=\"black\"/>\n" +
"  <style id=\"axisStyle\" color2=\"cyan\" zOrder=\"0\"/>\n" +
"  <style id=\"axisStyle2\" color2=\"cyan\" zOrder=\"0\"/>\n" +
"  <style id=\"majorTicksStyle3\" color=\"yellow\" color2=\"yellow\" stroke-width=\"4px\" zOrder=\"1\"/>\n" +
"  <style id=\"majorTicksStyle4\" color=\"yellow\" color2=\"yellow\" stroke-width=\"4px\" zOrder=\"1\"/>\n" +
"</visualization>";
    }

}
