/*
 * Checks that SetGroupNodeVariableAction sets the group variable of the graph-layout statistic
 * inside one point element, and leaves the rest of the specification untouched. Each test parses
 * its own XML string into a fresh VisualizationSpecification through
 * getVisualizationSpecification, so no test can see another's changes. It then checks the starting
 * state of every point's GraphLayoutStatisticSpecification, runs modifyElement on the first point
 * and first graph, and queries the tree again to check the result. The four cases are a
 * categorical variable, an undeclared id, a non-categorical variable, and a point with no layout
 * statistic at all.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so every public void method whose name starts with "test" is run. There is
 * no setUp or shared field, so every method builds and owns its specification from start to
 * finish.
 */
public class SetGroupNodeVariableActionTest extends TestCase
{
    /**
     * The accepted case: "from" is declared in the fixture as a sourceVariable with
     * categorical="true". The test expects it to be set on the first point's layout statistic and
     * on nothing else.
     */
    public void testSettingCatVarGroup() throws IOException, VisualizationException
    {
        // The fixture is rebuilt from the string on every call, so the action below starts from an
        // unmodified tree.
        String xml = getGraphLayoutXml();
        // Parsing happens inside the VisualizationSpecification constructor, so malformed fixture
        // XML fails the test here, before any assertion runs.
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // Assigning the returned array to PointSpecification[] only works if
        // findDescendantsOfType returns an array of the requested element type rather than a plain
        // Object[]; every lookup in this class depends on that.
        PointSpecification[] points = visSpec.findDescendantsOfType(
                PointSpecification.class);
        // The graph-layout fixture holds four point elements, one inside each graph. The count
        // confirms that the search reaches points nested inside graph elements.
        assertTrue(points.length==4);
        // graphs[0] is passed to modifyElement together with points[0]. The assertions never check
        // which graph or point comes first, because all four points start out the same in every
        // respect the test checks.
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(
                GraphSpecification.class);
        // Four graph elements sit directly under the root in this fixture: graph_96, graph_125,
        // graph_148 and graph_171.
        assertTrue(graphs.length==4);
        // Precondition loop: it proves the later "changed" and "unchanged" checks mean something.
        // Without it, a fixture that already carried a group variable would make the results
        // meaningless.
        for(int i=0; i<points.length; i++) {
            // Each search starts at the point, not at the root, so it returns only the layout
            // statistic nested under that one point.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Exactly one layout statistic per point. The index [0] on the next line would throw
            // ArrayIndexOutOfBoundsException on an empty array, so this check turns that case into
            // a plain assertion failure.
            assertTrue(graphLayouts.length==1);
            // The fixture's graphLayoutStatistic elements carry only from, nodes and to attributes
            // and nothing that names a group, so null is the parsed default.
            assertTrue(graphLayouts[0].getGroupVariable()==null);
        }
        // Here the action holds only the variable id as a string. The three tests that use it show
        // its effect depends on how that id is declared in the specification passed to
        // modifyElement.
        SetGroupNodeVariableAction action = new SetGroupNodeVariableAction("from");
        // The arguments are the element to change, its graph, and the whole specification, which
        // is where the sourceVariable declarations live.
        action.modifyElement(points[0], graphs[0], visSpec);
        // The search is run again rather than reusing the array from the precondition loop. The
        // check then sees whatever layout statistic the point holds after the call, even if the
        // action replaced the object instead of editing it.
        GraphLayoutStatisticSpecification[] layoutSpecs = 
            points[0].findDescendantsOfType(
                GraphLayoutStatisticSpecification.class);
        // The action must not add a second layout statistic or remove the existing one. It only
        // changes the one already present.
        assertTrue(layoutSpecs.length==1);
        // getGroupVariable returns a variable object, compared by its id. If the action had left
        // it null, this line would throw NullPointerException and the test would error rather than
        // fail.
        assertTrue(layoutSpecs[0].getGroupVariable().getId().equals("from"));
        
        // The loop starts at index 1, so it covers only the three points the action was not given.
        // This pins the action's scope to the single element passed in, even though all four
        // layouts refer to the same from, nodes and to variables.
        for(int i=1; i<points.length; i++) {
            // These are the same per-point searches as the precondition loop, so any change to a
            // point other than points[0] shows up here.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Each untouched point must still have exactly one layout statistic. The action
            // neither adds one to nor removes one from other points.
            assertTrue(graphLayouts.length==1);
            // Still null on the other points, which confirms the variable was not copied to
            // sibling graphs that share the data sources.
            assertTrue(graphLayouts[0].getGroupVariable()==null);
        }
    }
    
    /**
     * The unknown-id case: "foo" matches none of the sourceVariable or expressionVariable ids
     * declared in the graph-layout fixture.
     */
    public void testSettingNewNonExistingVarGroup() throws IOException, VisualizationException
    {
        // This is the same fixture as the categorical test, so the only difference between the two
        // tests is the id handed to the action.
        String xml = getGraphLayoutXml();
        // A fresh parse, so the "from" assignment made in the other test cannot leak into this
        // one.
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // The same point lookup, relying on the typed array described in the first test.
        PointSpecification[] points = visSpec.findDescendantsOfType(
                PointSpecification.class);
        // The four points are confirmed again, since this test builds its own copy of the tree.
        assertTrue(points.length==4);
        // graphs[0] is again paired with points[0] for the call below.
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(
                GraphSpecification.class);
        // Four graphs, as in the fixture text.
        assertTrue(graphs.length==4);
        // The precondition again: every layout statistic starts without a group variable.
        for(int i=0; i<points.length; i++) {
            // The search is limited to the subtree of one point.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Exactly one layout statistic per point before the action runs.
            assertTrue(graphLayouts.length==1);
            // Null to begin with, so a null afterwards means nothing was assigned.
            assertTrue(graphLayouts[0].getGroupVariable()==null);                
        }
        // An id with no declaration behind it.
        SetGroupNodeVariableAction action = new SetGroupNodeVariableAction("foo");
        // No try/catch surrounds this call. If modifyElement threw for an unknown id, the test
        // would error, so the expected behaviour for an undeclared id is to return normally and
        // change nothing.
        action.modifyElement(points[0], graphs[0], visSpec);
        // The search is repeated after the call, so it sees the layout statistic the point holds
        // now.
        GraphLayoutStatisticSpecification[] layoutSpecs = 
            points[0].findDescendantsOfType(
                GraphLayoutStatisticSpecification.class);
        // The layout statistic is still present: an unknown id must not remove it.
        assertTrue(layoutSpecs.length==1);
        // The group variable stays null. An unmatched id is dropped rather than stored as a
        // dangling reference.
        assertTrue(layoutSpecs[0].getGroupVariable()==null);
        
        // The other three points are checked as well, starting at index 1.
        for(int i=1; i<points.length; i++) {
            // Searches the subtree of one untouched point.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Each untouched point keeps exactly one layout statistic.
            assertTrue(graphLayouts.length==1);
            // They stay null too, so an unknown id changes nowhere in the tree.
            assertTrue(graphLayouts[0].getGroupVariable()==null);
        }
    }
    
    /**
     * The rejected case: "weight" is declared with categorical="false" (plus weight="true"), and
     * it is also the size variable of every edge in the fixture.
     */
    public void testSettingContinuousVarGroup() throws IOException, VisualizationException
    {
        // Same fixture again, so "weight" is the only thing that differs from the accepted case.
        String xml = getGraphLayoutXml();
        // A fresh parse, so the tree is unmodified.
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // Points are looked up by type.
        PointSpecification[] points = visSpec.findDescendantsOfType(
                PointSpecification.class);
        // Four points, as in the other graph-layout tests.
        assertTrue(points.length==4);
        // The graphs are needed for the modifyElement call.
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(
                GraphSpecification.class);
        // Four graphs.
        assertTrue(graphs.length==4);
        // The precondition loop, unchanged from the other tests.
        for(int i=0; i<points.length; i++) {
            // The search is limited to one point.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Exactly one layout statistic before the action runs.
            assertTrue(graphLayouts.length==1);
            // Starts out null.
            assertTrue(graphLayouts[0].getGroupVariable()==null);
        }
        // Builds the action with a variable that exists but is continuous.
        SetGroupNodeVariableAction action = new SetGroupNodeVariableAction("weight");
        // The exception is caught here, so a rejected variable does not end the test. The loop
        // after the catch still runs on the tree the failed call left behind.
        try {
            // The call is made on the first point, as in the other tests.
            action.modifyElement(points[0], graphs[0], visSpec);            
        } catch(SpecificationException e){
            // The message is compared exactly with equals, so changing the wording thrown by the
            // action for a continuous variable breaks this assertion.
            assertTrue(e.getMessage().equals("The group variable must be non-continuous"));
        }
        // This loop starts at 0, unlike the post-call loops in the first two tests, so it also
        // covers the point the action was given. Whether or not the call threw, the test requires
        // that no layout statistic gained a group variable, so a rejected variable must leave no
        // partial change behind.
        for(int i=0; i<points.length; i++) {
            // The search is run again after the call for every point, including points[0].
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // No layout statistic was added or removed by the failed call.
            assertTrue(graphLayouts.length==1);
            // Still null everywhere, including on points[0].
            assertTrue(graphLayouts[0].getGroupVariable()==null);
        }
    }

    /**
     * The no-layout case: a specification whose points carry no graphLayoutStatistic element at
     * all.
     */
    public void testSettingWithNoLayoutSpec() throws IOException, VisualizationException
    {
        // A different fixture from the other three tests; the expected counts below come from its
        // text.
        String xml = getNonLayoutXml();
        // Parsed the same way as the graph-layout fixture.
        VisualizationSpecification visSpec = getVisualizationSpecification(xml);
        // The points sit inside graph elements that are themselves inside a container element, so
        // this count also shows the search descends more than one level.
        PointSpecification[] points = visSpec.findDescendantsOfType(
                PointSpecification.class);
        // Three, from pointA, pointB and pointC. graphD holds an interval element whose id is
        // "pointD", and it is not counted, which shows the lookup goes by element type and not by
        // id.
        assertTrue(points.length==3);
        // Graphs are also found through the container.
        GraphSpecification[] graphs = visSpec.findDescendantsOfType(
                GraphSpecification.class);
        // Four graphs, graphA to graphD, all nested inside the container element.
        assertTrue(graphs.length==4);
        // The precondition here is the absence of any layout statistic, not a null group variable.
        for(int i=0; i<points.length; i++) {
            // The search is limited to one point's subtree.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // Zero for every point; the fixture text has no graphLayoutStatistic element.
            assertTrue(graphLayouts.length==0);
        }
        // "a" is declared categorical in this fixture (with domain aDomain), so the id itself
        // would pass the checks seen in the other tests. The outcome depends only on the missing
        // layout statistic.
        SetGroupNodeVariableAction action = new SetGroupNodeVariableAction("a");
        // This call sits outside any try/catch, so a point without a layout statistic must be
        // handled without an exception.
        action.modifyElement(points[0], graphs[0], visSpec);
        // The search is repeated after the call.
        GraphLayoutStatisticSpecification[] layoutSpecs = 
            points[0].findDescendantsOfType(
                GraphLayoutStatisticSpecification.class);
        // Still zero: the action does not create a layout statistic to hold the group variable
        // when the point has none.
        assertTrue(layoutSpecs.length==0);
        // The other two points are checked from index 1.
        for(int i=1; i<points.length; i++) {
            // Searches one untouched point's subtree.
            GraphLayoutStatisticSpecification[] graphLayouts = 
                points[i].findDescendantsOfType(
                    GraphLayoutStatisticSpecification.class);
            // They also have no layout statistic after the call.
            assertTrue(graphLayouts.length==0);
        }
    }
    
    /**
     * Static and package-private, so other tests in this package can reuse it. It adds no handling
     * of its own, and parse or specification errors reach the calling test unchanged.
     */
    static VisualizationSpecification getVisualizationSpecification(String xml) 
    throws IOException, VisualizationException
    {
        // Wraps the in-memory XML in a Reader, which is the form the VisualizationSpecification
        // constructor takes. new StringReader throws no checked exception.
        Reader reader = new StringReader(xml);
        // The constructor is the only call here that can throw IOException or
        // VisualizationException, hence both in the signature.
        return new VisualizationSpecification(reader);
    }
    
    /**
     * The graph-layout fixture. It has two delimited file sources, categorical variables node,
     * from and to, the continuous variable weight, four expression variables with the same
     * expression, and a categorical domain over node and from. Each of the four graphs holds one
     * point with one graphLayoutStatistic (initial grid, grid, tree and circle) and one edge
     * attached to that point. The third one's swap has respectGroups="true", but no group variable
     * is set anywhere. The label frames, styles and style cycles are not checked by any test.
     */
    private String getGraphLayoutXml() {
        // Escaped quotes and "\n" build a multi-line XML document as one Java string. The element
        // and attribute names must match what the VisualizationSpecification parser accepts, or
        // every test that uses this fixture errors during parsing.
        return
            "<?xml version=\"1.0\"?>\n\n"+
            "<visualization style=\"visualizationStyle\" version=\"2.3\" "+
            "xmlns=\"http://xml.qualara.com/visualization\" "+
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
            "xsi:schemaLocation=\"http://xml.qualara.com/visualization "+
            "http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"+
            "  <!-- Data -->\n"+
            "  <delimitedFileSource id=\"delimitedFileSource_85\" "+
            "fileName=\"../data/treeNodes.csv\"/>\n"+
            "  <delimitedFileSource id=\"delimitedFileSource_87\" "+
            "fileName=\"../data/treeEdges.csv\"/>\n"+
            "  <sourceVariable id=\"node\" categorical=\"true\" "+
            "source=\"delimitedFileSource_85\" sourceName=\"ID\"/>\n"+
            "  <sourceVariable id=\"from\" categorical=\"true\" "+
            "source=\"delimitedFileSource_87\" sourceName=\"FROM\"/>\n"+
            "  <sourceVariable id=\"to\" categorical=\"true\" "+
            "source=\"delimitedFileSource_87\" sourceName=\"TO\"/>\n"+
            "  <sourceVariable id=\"weight\" categorical=\"false\" "+
            "source=\"delimitedFileSource_87\" sourceName=\"TYPE\" weight=\"true\"/>\n"+
            "  <expressionVariable id=\"expressionVariable_204\" "+
            "categorical=\"true\" expression=\"from+to\"/>\n"+
            "  <expressionVariable id=\"expressionVariable_207\" "+
            "categorical=\"true\" expression=\"from+to\"/>\n"+
            "  <expressionVariable id=\"expressionVariable_210\" "+
            "categorical=\"true\" expression=\"from+to\"/>\n"+
            "  <expressionVariable id=\"expressionVariable_213\" "+
            "categorical=\"true\" expression=\"from+to\"/>\n"+
            "  <categoricalDomain id=\"categoricalDomain_117\">\n"+
            "    <variableReference ref=\"node\"/>\n"+
            "    <variableReference ref=\"from\"/>\n"+
            "  </categoricalDomain>\n"+
            "  <!-- Structure -->\n"+
            "  <graph id=\"graph_96\" axesOutside=\"true\" cellStyle=\"graphStyle5\" "+
            "style=\"graphStyle\">\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"190px\"/>\n"+
            "    <location method=\"fixed\" part=\"top\" value=\"150px\"/>\n"+
            "    <location method=\"fixed\" part=\"bottom\" value=\"290px\"/>\n"+
            "    <coordinates>\n"+
            "      <dimension/>\n"+
            "      <dimension/>\n"+
            "    </coordinates>\n"+
            "    <point id=\"point_97\" dot=\"true\" style=\"pointStyle\">\n"+
            "      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"+
            "        <initial type=\"grid\"/>\n"+
            "        <swap/>\n"+
            "        <move/>\n"+
            "      </graphLayoutStatistic>\n"+
            "      <color affect=\"main\" clamp=\"true\" cycle=\"cycle\" "+
            "domain=\"categoricalDomain_117\" variable=\"node\"/>\n"+
            "      <labeling clamp=\"true\" style=\"labelingStyle\" "+
            "textFrameStyle=\"labelingStyle5\" variable=\"node\"/>\n"+
            "    </point>\n"+
            "    <edge dot=\"true\" style=\"edgeStyle\">\n"+
            "      <attach target=\"point_97\" targetKey=\"node\"/>\n"+
            "      <color affect=\"main\" clamp=\"true\" cycle=\"cycle2\" "+
            "domain=\"categoricalDomain_117\" variable=\"from\"/>\n"+
            "      <size clamp=\"true\" high=\"500%\" low=\"125%\" variable=\"weight\"/>\n"+
            "      <position variable=\"expressionVariable_204\"/>\n"+
            "    </edge>\n"+
            "  </graph>\n"+
            "  <graph id=\"graph_125\" axesOutside=\"true\" cellStyle=\"graphStyle6\" "+
            "style=\"graphStyle2\">\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"200px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"390px\"/>\n"+
            "    <location method=\"fixed\" part=\"top\" value=\"150px\"/>\n"+
            "    <location method=\"fixed\" part=\"bottom\" value=\"290px\"/>\n"+
            "    <coordinates>\n"+
            "      <dimension/>\n"+
            "      <dimension/>\n"+
            "    </coordinates>\n"+
            "    <point id=\"point_126\" dot=\"true\" style=\"pointStyle2\">\n"+
            "      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"+
            "        <initial type=\"grid\"/>\n"+
            "        <swap/>\n"+
            "      </graphLayoutStatistic>\n"+
            "      <labeling clamp=\"true\" style=\"labelingStyle2\" "+
            "textFrameStyle=\"labelingStyle6\" variable=\"node\"/>\n"+
            "    </point>\n"+
            "    <edge dot=\"true\" style=\"edgeStyle2\">\n"+
            "      <attach target=\"point_126\" targetKey=\"node\"/>\n"+
            "      <size clamp=\"true\" high=\"500%\" low=\"125%\" variable=\"weight\"/>\n"+
            "      <position variable=\"expressionVariable_210\"/>\n"+
            "    </edge>\n"+
            "  </graph>\n"+
            "  <graph id=\"graph_148\" axesOutside=\"true\" cellStyle=\"graphStyle7\" "+
            "style=\"graphStyle3\">\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"190px\"/>\n"+
            "    <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"bottom\" value=\"140px\"/>\n"+
            "    <coordinates>\n"+
            "      <reflectionTransform dimension=\"y\"/>\n"+
            "      <dimension/>\n"+
            "      <dimension/>\n"+
            "    </coordinates>\n"+
            "    <point id=\"point_149\" dot=\"true\" style=\"pointStyle3\">\n"+
            "      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"+
            "        <initial type=\"tree\"/>\n"+
            "        <swap respectGroups=\"true\"/>\n"+
            "      </graphLayoutStatistic>\n"+
            "      <labeling clamp=\"true\" style=\"labelingStyle3\" "+
            "textFrameStyle=\"labelingStyle7\" variable=\"node\"/>\n"+
            "    </point>\n"+
            "    <edge dot=\"true\" style=\"edgeStyle3\">\n"+
            "      <attach target=\"point_149\" targetKey=\"node\"/>\n"+
            "      <size clamp=\"true\" high=\"500%\" low=\"125%\" variable=\"weight\"/>\n"+
            "      <position variable=\"expressionVariable_213\"/>\n"+
            "    </edge>\n"+
            "  </graph>\n"+
            "  <graph id=\"graph_171\" axesOutside=\"true\" cellStyle=\"graphStyle8\" "+
            "style=\"graphStyle4\">\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"200px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"390px\"/>\n"+
            "    <location method=\"fixed\" part=\"top\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"bottom\" value=\"140px\"/>\n"+
            "    <coordinates>\n"+
            "      <sameRatioTransform/>\n"+
            "      <dimension/>\n"+
            "      <dimension/>\n"+
            "    </coordinates>\n"+
            "    <point id=\"point_172\" dot=\"true\" labelCollisionHandling=\"outside\" style=\"pointStyle4\">\n"+
            "      <graphLayoutStatistic from=\"from\" nodes=\"node\" to=\"to\">\n"+
            "        <initial type=\"circle\"/>\n"+
            "        <swap/>\n"+
            "      </graphLayoutStatistic>\n"+
            "      <labeling clamp=\"true\" style=\"labelingStyle4\" "+
            "textFrameStyle=\"labelingStyle8\" variable=\"node\"/>\n"+
            "    </point>\n"+
            "    <edge dot=\"true\" labelCollisionHandling=\"outside\" style=\"edgeStyle4\">\n"+
            "      <attach target=\"point_172\" targetKey=\"node\"/>\n"+
            "      <size clamp=\"true\" high=\"500%\" low=\"125%\" variable=\"weight\"/>\n"+
            "      <position variable=\"expressionVariable_207\"/>\n"+
            "    </edge>\n"+
            "  </graph>\n"+
            "  <labelFrame>\n"+
            "    <!-- Extension -->\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"sizeToContent\" part=\"height\"/>\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"190px\"/>\n"+
            "    <location method=\"attach\" part=\"bottom\" target=\"labelFrame_225\"/>\n"+
            "    <label style=\"labelStyle\">\n"+
            "      <text>Network layout</text>\n"+
            "    </label>\n"+
            "  </labelFrame>\n"+
            "  <labelFrame id=\"labelFrame_225\">\n"+
            "    <!-- Extension -->\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"sizeToContent\" part=\"height\"/>\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"190px\"/>\n"+
            "    <location method=\"attach\" part=\"bottom\" target=\"graph_96\"/>\n"+
            "    <label style=\"labelStyle2\">\n"+
            "      <text>Edges color=FROM</text>\n"+
            "    </label>\n"+
            "  </labelFrame>\n"+
            "  <labelFrame>\n"+
            "    <!-- Extension -->\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"sizeToContent\" part=\"height\"/>\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"0px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"190px\"/>\n"+
            "    <location method=\"attach\" part=\"bottom\" target=\"graph_148\"/>\n"+
            "    <label style=\"labelStyle3\">\n"+
            "      <text>Tree layout</text>\n"+
            "    </label>\n"+
            "  </labelFrame>\n"+
            "  <labelFrame>\n"+
            "    <!-- Extension -->\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"sizeToContent\" part=\"height\"/>\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"200px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"390px\"/>\n"+
            "    <location method=\"attach\" part=\"bottom\" target=\"graph_125\"/>\n"+
            "    <label style=\"labelStyle4\">\n"+
            "      <text>Grid layout</text>\n"+
            "    </label>\n"+
            "  </labelFrame>\n"+
            "  <labelFrame>\n"+
            "    <!-- Extension -->\n"+
            "    <!-- Size -->\n"+
            "    <location method=\"sizeToContent\" part=\"height\"/>\n"+
            "    <location method=\"fixed\" part=\"left\" value=\"200px\"/>\n"+
            "    <location method=\"fixed\" part=\"right\" value=\"390px\"/>\n"+
            "    <location method=\"attach\" part=\"bottom\" target=\"graph_171\"/>\n"+
            "    <label style=\"labelStyle5\">\n"+
            "      <text>Circle  layout</text>\n"+
            "    </label>\n"+
            "  </labelFrame>\n"+
            "  <!-- Styles -->\n"+
            "  <style id=\"pointStyle\" color=\"transparent\" color2=\"black\" "+
            "font-family=\"Verdana\" opacity=\"1\" size=\"5pt\" symbol=\"square\"/>\n"+
            "  <style id=\"labelingStyle\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"pointStyle2\" color=\"transparent\" color2=\"black\" "+
            "font-family=\"Verdana\" size=\"5pt\" symbol=\"square\"/>\n"+
            "  <style id=\"labelingStyle2\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"pointStyle3\" color=\"transparent\" color2=\"black\" "+
            "font-family=\"Verdana\" size=\"5pt\" symbol=\"square\"/>\n"+
            "  <style id=\"labelingStyle3\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"pointStyle4\" color=\"transparent\" color2=\"black\" "+
            "font-family=\"Verdana\" size=\"5pt\" symbol=\"square\"/>\n"+
            "  <style id=\"labelingStyle4\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"edgeStyle\" font-family=\"Verdana\" opacity=\"1\" size=\"80%,1px,2cm\" "+
            "width=\"1px\"/>\n"+
            "  <style id=\"edgeStyle2\" font-family=\"Verdana\" size=\"80%,1px,2cm\" width=\"1px\"/>\n"+
            "  <style id=\"edgeStyle3\" font-family=\"Verdana\" size=\"80%,1px,2cm\" width=\"1px\"/>\n"+
            "  <style id=\"edgeStyle4\" font-family=\"Verdana\" size=\"80%,1px,2cm\" width=\"1px\"/>\n"+
            "  <style id=\"labelStyle\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" "+
            "margin=\"1px\" padding=\"1px\"/>\n"+
            "  <style id=\"labelStyle2\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" "+
            "margin=\"1px\" padding=\"1px\"/>\n"+
            "  <style id=\"labelStyle3\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" "+
            "margin=\"1px\" padding=\"1px\"/>\n"+
            "  <style id=\"labelStyle4\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" "+
            "margin=\"1px\" padding=\"1px\"/>\n"+
            "  <style id=\"labelStyle5\" font-family=\"Verdana\" font-size=\"10pt\" font-weight=\"bold\" "+
            "margin=\"1px\" padding=\"1px\"/>\n"+
            "  <style id=\"graphStyle\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"graphStyle2\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"graphStyle3\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"graphStyle4\" font-family=\"Verdana\"/>\n"+
            "  <style id=\"visualizationStyle\" color=\"white\" color2=\"transparent\" "+
            "padding=\"0.3in\"/>\n"+
            "  <style id=\"graphStyle5\" color=\"#EBEBEB\" color2=\"black\"/>\n"+
            "  <style id=\"graphStyle6\" color=\"#EBEBEB\" color2=\"black\"/>\n"+
            "  <style id=\"graphStyle7\" color=\"#EBEBEB\" color2=\"black\"/>\n"+
            "  <style id=\"graphStyle8\" color=\"#EBEBEB\" color2=\"black\"/>\n"+
            "  <style id=\"labelingStyle5\" color=\"transparent\" color2=\"transparent\"/>\n"+
            "  <style id=\"labelingStyle6\" color=\"transparent\" color2=\"transparent\"/>\n"+
            "  <style id=\"labelingStyle7\" color=\"transparent\" color2=\"transparent\"/>\n"+
            "  <style id=\"labelingStyle8\" color=\"transparent\" color2=\"transparent\"/>\n"+
            "  <!-- Style Cycles -->\n"+
            "  <styleCycle id=\"cycle\">\n"+
            "    <cycle>\n"+
            "      <style color=\"#5573b7\"/>\n"+
            "      <style color=\"#ffd75d\"/>\n"+
            "      <style color=\"#76b142\"/>\n"+
            "      <style color=\"#f26521\"/>\n"+
            "      <style color=\"#aa5faf\"/>\n"+
            "      <style color=\"#b8cddf\"/>\n"+
            "      <style color=\"#ee105a\"/>\n"+
            "      <style color=\"#ffb50a\"/>\n"+
            "      <style color=\"#0b499d\"/>\n"+
            "      <style color=\"#fe4e11\"/>\n"+
            "      <style color=\"#019069\"/>\n"+
            "      <style color=\"#7fced9\"/>\n"+
            "      <style color=\"#e21c8b\"/>\n"+
            "      <style color=\"#0076a4\"/>\n"+
            "      <style color=\"#ff9e7c\"/>\n"+
            "      <style color=\"#00736a\"/>\n"+
            "      <style color=\"#99cc99\"/>\n"+
            "      <style color=\"#f16d7e\"/>\n"+
            "      <style color=\"#914193\"/>\n"+
            "      <style color=\"#498dc8\"/>\n"+
            "      <style color=\"#c69c6d\"/>\n"+
            "      <style color=\"#bc1a78\"/>\n"+
            "      <style color=\"#c6df9c\"/>\n"+
            "      <style color=\"#7da7d9\"/>\n"+
            "      <style color=\"#ce2f4c\"/>\n"+
            "      <style color=\"#605ca8\"/>\n"+
            "      <style color=\"#e89cc9\"/>\n"+
            "      <style color=\"#8596aa\"/>\n"+
            "      <style color=\"#fbe081\"/>\n"+
            "      <style color=\"#004c8d\"/>\n"+
            "    </cycle>\n"+
            "  </styleCycle>\n"+
            "  <styleCycle id=\"cycle2\">\n"+
            "    <cycle>\n"+
            "      <style color=\"#5573b7\"/>\n"+
            "      <style color=\"#ffd75d\"/>\n"+
            "      <style color=\"#76b142\"/>\n"+
            "      <style color=\"#f26521\"/>\n"+
            "      <style color=\"#aa5faf\"/>\n"+
            "      <style color=\"#b8cddf\"/>\n"+
            "      <style color=\"#ee105a\"/>\n"+
            "      <style color=\"#ffb50a\"/>\n"+
            "      <style color=\"#0b499d\"/>\n"+
            "      <style color=\"#fe4e11\"/>\n"+
            "      <style color=\"#019069\"/>\n"+
            "      <style color=\"#7fced9\"/>\n"+
            "      <style color=\"#e21c8b\"/>\n"+
            "      <style color=\"#0076a4\"/>\n"+
            "      <style color=\"#ff9e7c\"/>\n"+
            "      <style color=\"#00736a\"/>\n"+
            "      <style color=\"#99cc99\"/>\n"+
            "      <style color=\"#f16d7e\"/>\n"+
            "      <style color=\"#914193\"/>\n"+
            "      <style color=\"#498dc8\"/>\n"+
            "      <style color=\"#c69c6d\"/>\n"+
            "      <style color=\"#bc1a78\"/>\n"+
            "      <style color=\"#c6df9c\"/>\n"+
            "      <style color=\"#7da7d9\"/>\n"+
            "      <style color=\"#ce2f4c\"/>\n"+
            "      <style color=\"#605ca8\"/>\n"+
            "      <style color=\"#e89cc9\"/>\n"+
            "      <style color=\"#8596aa\"/>\n"+
            "      <style color=\"#fbe081\"/>\n"+
            "      <style color=\"#004c8d\"/>\n"+
            "    </cycle>\n"+
            "  </styleCycle>\n"+
            "</visualization>";
    }

    /**
     * The no-layout fixture. It declares continuous variables x, y, time and elapsed, and
     * categorical variables a, b and date, with a relabel format on b and a custom category order
     * on aDomain. A container holds four graphs: pointA, pointB and pointC are point elements, and
     * graphD holds an interval instead. None of them has a graphLayoutStatistic, which is what
     * testSettingWithNoLayoutSpec relies on.
     */
    private String getNonLayoutXml() {
        // The &#10; character references in the text elements are XML-encoded newlines, decoded by
        // the parser and not by Java. The container's bottom location attaches to the labelFrame
        // with id explanationFrame further down the same document.
        return
            "<?xml version=\"1.0\"?>\n\n"+
            "<visualization id=\"visualization_20315\" version=\"2.3\" "+
            "xmlns=\"http://xml.qualara.com/visualization\" "+
            "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+
            "xsi:schemaLocation=\"http://xml.qualara.com/visualization "+
            "http://xml.qualara.com/visualization/vizml-2.3.xsd\">\n"+
            "    <location part=\"width\" value=\"400px\"/>\n"+
            "    <location part=\"height\" value=\"300px\"/>\n"+
            "    <delimitedFileSource id=\"data\" delimiter=\",\" "+
            "fileName=\"../data/IMAGETEST_DATA.csv\" header=\"true\"/>\n"+
            "    <sourceVariable id=\"x\" categorical=\"false\" source=\"data\" sourceName=\"X\"/>\n"+
            "    <sourceVariable id=\"y\" categorical=\"false\" source=\"data\" sourceName=\"Y\"/>\n"+
            "    <sourceVariable id=\"a\" categorical=\"true\" source=\"data\" sourceName=\"A\" "+
            "domain=\"aDomain\"/>\n"+
            "    <sourceVariable id=\"b\" categorical=\"true\" source=\"data\" sourceName=\"B\">\n"+
            "        <stringFormat>\n"+
            "            <relabel from=\"male\" to=\"~female\"/>\n"+
            "        </stringFormat>\n"+
            "    </sourceVariable>\n"+
            "    <categoricalDomain id=\"aDomain\">\n"+
            "        <variableReference ref=\"a\"/>\n"+
            "        <simpleSort method=\"custom\"><categoryOrder>green;red;blue</categoryOrder></simpleSort>\n"+
            "    </categoricalDomain>\n"+
            "    <sourceVariable id=\"date\" categorical=\"true\" inputDateFormatPattern=\"M/d/y\" "+
             "source=\"data\" sourceName=\"DATE\">\n"+
            "        <dateTimeFormat baseFormat=\"date\"/>\n"+
            "    </sourceVariable>\n"+
            "    <sourceVariable id=\"time\" categorical=\"false\" inputDateFormatPattern=\"hh:mm\" "+
            "source=\"data\" sourceName=\"TIME\">\n"+
            "        <dateTimeFormat baseFormat=\"time\"/>\n"+
            "    </sourceVariable>\n"+
            "    <sourceVariable id=\"elapsed\" categorical=\"false\" inputDateFormatPattern=\"hh'h'mm'm'\" "+
            "source=\"data\" sourceName=\"ELAPSED\">\n"+
            "        <elapsedTimeFormat pattern=\"HH hours\"/>\n"+
            "    </sourceVariable>\n"+
            "    <container id=\"graphContainer\" style=\"containerStyle\">\n"+
            "        <location method=\"attach\" part=\"bottom\" target=\"explanationFrame\"/>\n"+
            "        <graph id=\"graphA\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n"+
            "            <location part=\"width\" value=\"50%\"/>\n"+
            "            <location part=\"height\" value=\"50%\"/>\n"+
            "            <location part=\"left\" value=\"0%\"/>\n"+
            "            <location part=\"top\" value=\"0%\"/>\n"+
            "            <coordinates id=\"coordsA\">\n"+
            "                <dimension lowerMargin=\"20%\">\n"+
            "                    <axis id=\"axisA1\" style=\"line1Style\">\n"+
            "                        <majorTicks id=\"majorA1\" base=\"0.5\" delta=\"1.75\" length=\"30px\" "+
            "markStyle=\"line2Style\" style=\"text1Style\"/>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "                <dimension>\n"+
            "                    <axis id=\"axisA2\">\n"+
            "                        <label id=\"titleA\">\n"+
            "                            <text>Simple Title</text>\n"+
            "                        </label>\n"+
            "                        <majorTicks id=\"majorA2\" labelFrequency=\"2\" markStyle=\"line1Style\" "+
            "style=\"text2Style\">\n"+
            "                            <numberFormat minimumFractionDigits=\"2\" prefix=\"$\"/>\n"+
            "                        </majorTicks>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "            </coordinates>\n"+
            "            <point id=\"pointA\" style=\"elementStyle\">\n"+
            "                <x variable=\"x\"/>\n"+
            "                <y variable=\"y\"/>\n"+
            "            </point>\n"+
            "        </graph>\n"+
            "        <graph id=\"graphB\" cellStyle=\"cellStyleB\" clip=\"false\" style=\"graphStyle\">\n"+
            "            <location part=\"width\" value=\"50%\"/>\n"+
            "            <location part=\"height\" value=\"50%\"/>\n"+
            "            <location part=\"left\" value=\"50%\"/>\n"+
            "            <location part=\"top\" value=\"0%\"/>\n"+
            "            <coordinates id=\"coordsB\">\n"+
            "                <dimension lowerMargin=\"20%\" upperMargin=\"20%\">\n"+
            "                    <axis id=\"axisB1\">\n"+
            "                        <majorTicks id=\"majorB1\" length=\"8px\">\n"+
            "                            <stringFormat suffix=\"ish\"/>\n"+
            "                        </majorTicks>\n"+
            "                        <minorTicks id=\"minorB1\" length=\"5px\" markStyle=\"line2Style\" number=\"2\" "+
            "position=\"cross\">\n"+
            "                            <gridline id=\"gridB1\" style=\"line1Style\"/>\n"+
            "                        </minorTicks>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "                <dimension>\n"+
            "                    <axis id=\"axisB2\" maxSize=\"40%\">\n"+
            "                        <label id=\"titleB\">\n"+
            "                            <text>A title&#10;on two lines</text>\n"+
            "                        </label>\n"+
            "                        <majorTicks id=\"majorB2\" labelAngle=\"-90\" style=\"text1Style\"/>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "            </coordinates>\n"+
            "            <point id=\"pointB\" style=\"elementStyle\">\n"+
            "                <binStatistic method=\"aggregate\" />\n"+
            "                <size high=\"25px\" low=\"10px\" variable=\"a\">\n"+
            "                    <summaryStatistic method=\"count\"/>\n"+
            "                </size>\n"+
            "                <x variable=\"a\"/>\n"+
            "                <y variable=\"b\"/>\n"+
            "            </point>\n"+
            "        </graph>\n"+
            "        <graph id=\"graphC\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n"+
            "            <location part=\"width\" value=\"50%\"/>\n"+
            "            <location part=\"height\" value=\"50%\"/>\n"+
            "            <location part=\"left\" value=\"0%\"/>\n"+
            "            <location part=\"top\" value=\"50%\"/>\n"+
            "            <coordinates id=\"coordsC\">\n"+
            "                <dimension>\n"+
            "                    <axis id=\"axisC1\" maxSize=\"50%\">\n"+
            "                        <majorTicks id=\"majorC1\" labelAngle=\"90\" style=\"text1Style\">\n"+
            "                            <gridline style=\"line1Style\"/>\n"+
            "                            <dateTimeFormat baseFormat=\"date\" monthFormat=\"short\" showDay=\"true\" "+
            "showMonth=\"true\" showYear=\"false\"/>\n"+
            "                        </majorTicks>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "                <dimension>\n"+
            "                    <axis id=\"axisC2\" maxSize=\"80%\">\n"+
            "                        <label style=\"angled\"><text>Times</text></label>\n"+
            "                        <majorTicks id=\"majorC2\" length=\"4px\" style=\"text1Style\">\n"+
            "                            <gridline style=\"line1Style\"/>\n"+
            "                        </majorTicks>\n"+
            "                        <minorTicks id=\"minorC2\" length=\"2px\"/>\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "            </coordinates>\n"+
            "            <point id=\"pointC\" style=\"elementStyle\">\n"+
            "                <x variable=\"date\"/>\n"+
            "                <y variable=\"time\"/>\n"+
            "            </point>\n"+
            "        </graph>\n"+
            "        <graph id=\"graphD\" cellStyle=\"cellStyle\" clip=\"false\" style=\"graphStyle\">\n"+
            "            <location part=\"width\" value=\"50%\"/>\n"+
            "            <location part=\"height\" value=\"50%\"/>\n"+
            "            <location part=\"left\" value=\"50%\"/>\n"+
            "            <location part=\"top\" value=\"50%\"/>\n"+
            "            <coordinates id=\"coordsD\">\n"+
            "                <dimension niceUpperMapping=\"false\">\n"+
            "                    <axis id=\"axisD1\">\n"+
            "                        <majorTicks id=\"majorD1\" style=\"text1Style\" delta=\"72000\" labelAngle=\"0\"/>\n"+
            "                        <minorTicks id=\"minorD1\"  number=\"4\" />\n"+
            "                    </axis>\n"+
            "                </dimension>\n"+
            "                <insetTransform y-max=\"0.30\"/>\n"+
            "                <polarTransform/>\n"+
            "            </coordinates>\n"+
            "            <interval id=\"pointD\" positionModifier=\"stack\" >\n"+
            "                <summaryStatistic method=\"sum\"/>\n"+
            "                <color variable=\"a\">\n"+
            "                    <colorMapping from=\"red\" to=\"red\"/>\n"+
            "                    <colorMapping from=\"green\" to=\"green\"/>\n"+
            "                    <colorMapping from=\"blue\" to=\"blue\"/>\n"+
            "                </color>\n"+
            "                <x variable=\"elapsed\"/>\n"+
            "            </interval>\n"+
            "        </graph>\n"+
            "    </container>\n"+
            "    <labelFrame id=\"explanationFrame\">\n"+
            "        <location part=\"height\" value=\"40pt\"/>\n"+
            "        <location part=\"bottom\" value=\"100%\"/>\n"+
            "        <label id=\"explanation\" style=\"explanationStyle\">\n"+
            "            <text>A: Styled, auto-layout, x={0.5,2.25,4.0}, y={$0.00,$4.00,$8.00,$12.00}.&#10;</text>\n"+
            "            <text>B: Re-labeled and suffixed, minor ticks (1 per) on x axis with gridlines&#10;</text>\n"+
            "            <text>C: Dates (categories) re-formated, Default time format&#10;</text>\n"+
            "            <text>D: Polar axes with ticks every twenty and 4 minor divisions per major&#10;"+
            "</text>\n"+
            "        </label>\n"+
            "    </labelFrame>\n"+
            "    <style id=\"angled\" color=\"red\" labelAngle=\"0\"/>\n"+
            "    <style id=\"line1Style\" color=\"red\" stroke-dasharray=\"3px\"/>\n"+
            "    <style id=\"line2Style\" color=\"green\" stroke-linecap=\"butt\" "+
            "stroke-width=\"4px\"/>\n"+
            "    <style id=\"text1Style\" color=\"black\" font-size=\"9px\" "+
            "margin-bottom=\"1px\" margin-left=\"1px\" margin-right=\"1px\" margin-top=\"1px\"/>\n"+
            "    <style id=\"text2Style\" color=\"blue\" font-size=\"10pt\" font-style=\"italic\"/>\n"+
            "    <style id=\"elementStyle\" color=\"red\" symbol=\"star\" size=\"12%\"/>\n"+
            "    <style id=\"cellStyle\" color=\"#ffa\" color2=\"transparent\"/>\n"+
            "    <style id=\"cellStyleB\" color=\"cyan\" color2=\"navy\" pattern=\"3\"/>\n"+
            "    <style id=\"graphStyle\" color=\"transparent\" color2=\"transparent\" "+
            "margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n"+
            "    <style id=\"containerStyle\" color=\"transparent\" color2=\"transparent\" "+
            "margin-bottom=\"2px\" margin-left=\"2px\" margin-right=\"2px\" margin-top=\"2px\"/>\n"+
            "    <style id=\"explanationStyle\" font-family=\"Arial\" font-size=\"8pt\""+
            " labelLocationHorizontal=\"negative\" padding-bottom=\"2px\" padding-left=\"2px\""+
            " padding-right=\"2px\" padding-top=\"2px\"/>\n"+
            "</visualization>";
    }

}
