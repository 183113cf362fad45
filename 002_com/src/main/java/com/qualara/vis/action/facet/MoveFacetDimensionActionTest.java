/*
 * Tests how MoveFacetDimensionAction rearranges a graph's faceting tree, where the root cross's
 * first child holds the column variables, its second child the row variables, and a separate list
 * holds the layers. setUp builds a shared fixture of a column nest, a row nest and six layers,
 * hangs the graph under a visualization, and fills targets with each variable's own id; the first
 * four tests build a smaller cross of their own instead. Each test makes an action from a source
 * type and index plus a destination type with an optional index, calls modifyExpression on the
 * graph, then reads names back through getVariableOrder, getLayerOrder or the cross's children. An
 * index counts a source variable together with the derived variables that depend on it, so column
 * 1 of the fixture is h2. The level tests first run initializeForLevels, which adds a layout and
 * tags three levels with gaps, then use findSpecificLevel to check level numbers and gaps across
 * moves.
 */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.ReferenceSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.LineStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Every test changes the tree that setUp builds, so each one relies on setUp running afresh before
 * it and sees none of the other tests' changes.
 */
public class MoveFacetDimensionActionTest extends ExtendedTestCase {
    /**
     * Faceting tree under test; setUp builds the shared one, and the first four tests overwrite it
     * with a smaller tree before moving anything.
     */
    private FacetingSpecification faceting;

    /**
     * Maps every variable found under the visualization top to its own id. Filled in setUp and
     * copied into an action's preferred layer targets before moves that touch layers or levels;
     * tests that move only within or between the two nests leave the action's map empty.
     */
    protected Map<VariableSpecification, String> targets;

    /**
     * Graph that holds the shared faceting; the level tests call modifyExpression on it directly
     * instead of going through faceting.getParent().
     */
    private GraphSpecification graph;

    public void testMoveLastColumnToRows() throws Exception {
        UserSourceSpecification source = new UserSourceSpecification();
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);
        // add first variable to root cross
        cross.addOperand(new SourceVariableSpecification("h1", source));

        // add nest as a child of the root cross
        NestSpecification v = new NestSpecification();
        cross.addOperand(v);
        SourceVariableSpecification v1 = new SourceVariableSpecification("v1", source);
        // gv1 has no setDependsOn here, unlike the later tests; only h1 moves in this test, so v1
        // and gv1 stay side by side regardless.
        DerivedVariableSpecification gv1 = new DerivedVariableSpecification("gv1", true);
        v.addOperand(v1);
        v.addOperand(gv1);

        // setup the graph
        GraphSpecification graphSpecification = new GraphSpecification();
        graphSpecification.setFacetingChild(faceting);
        // Adding the graph as a frame places it under a visualization, the same attachment setUp
        // makes before it calls getTop.
        new VisualizationSpecification().addFrame(graphSpecification);

        // With no destination index, the moved variable is expected at the end of the row nest.
        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.ROW).modifyExpression(
                        graphSpecification);

        // The test still holds its own faceting instance, so it reads the cross straight from the
        // field; the cast assumes the root stays a cross after the move.
        Specification[] children =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        assertEquals(2, children.length);
        // The column slot held only the bare variable h1, so emptying it is expected to leave a
        // UnitySpecification placeholder and keep two cross children.
        assertTrue(children[0] instanceof UnitySpecification);
        // getOperands yields the variables themselves, so they are cast directly; later tests use
        // getChildren and unwrap a ReferenceSpecification instead.
        Specification[] list = ((NestSpecification) children[1]).getOperands();
        assertEquals(3, list.length);
        assertEquals("v1", ((SourceVariableSpecification) list[0]).getSourceName());
        assertEquals("gv1", ((DerivedVariableSpecification) list[1]).getValue());
        assertEquals("h1", ((SourceVariableSpecification) list[2]).getSourceName());
    }

    public void testMoveLastRowToColumns() throws Exception {
        UserSourceSpecification source = new UserSourceSpecification();
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);
        // add first variable to root cross
        cross.addOperand(new SourceVariableSpecification("h1", source));

        // add nest as a child of the root cross
        NestSpecification v = new NestSpecification();
        cross.addOperand(v);

        SourceVariableSpecification v1 = new SourceVariableSpecification("v1", source);
        DerivedVariableSpecification gv1 = new DerivedVariableSpecification("gv1", true);
        // gv1 depends on v1, which makes the two one row dimension, so index 0 moves both
        // together.
        gv1.setDependsOn(v1);

        v.addOperand(v1);
        v.addOperand(gv1);

        // setup the graph
        GraphSpecification graphSpecification = new GraphSpecification();
        graphSpecification.setFacetingChild(faceting);
        new VisualizationSpecification().addFrame(graphSpecification);

        new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN).modifyExpression(graphSpecification);

        Specification[] children =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        assertEquals(2, children.length);
        // The column slot started as the bare h1 and is now expected to be a nest holding h1
        // followed by the appended pair v1 and gv1.
        Specification[] list = ((NestSpecification) children[0]).getOperands();
        assertEquals(3, list.length);
        assertEquals("h1", ((SourceVariableSpecification) list[0]).getSourceName());
        assertEquals("v1", ((SourceVariableSpecification) list[1]).getSourceName());
        assertEquals("gv1", ((DerivedVariableSpecification) list[2]).getValue());

        Specification[] list2 = ((NestSpecification) children[1]).getOperands();
        // Unlike the bare column variable in testMoveLastColumnToRows, the emptied row nest stays
        // in place with zero operands rather than becoming a unity node.
        assertEquals(0, list2.length);
    }

    public void testMoveLastRowToLayerAndBack() throws Exception {
        UserSourceSpecification source = new UserSourceSpecification();
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);
        // add first variable to root cross
        cross.addOperand(new SourceVariableSpecification("h1", source));

        // add nest as a child of the root cross
        NestSpecification v = new NestSpecification();
        cross.addOperand(v);

        SourceVariableSpecification v1 = new SourceVariableSpecification("v1", source);
        DerivedVariableSpecification gv1 = new DerivedVariableSpecification("gv1", true);
        gv1.setDependsOn(v1);

        v.addOperand(v1);
        v.addOperand(gv1);

        // setup the graph
        GraphSpecification graphSpecification = new GraphSpecification();
        graphSpecification.setFacetingChild(faceting);
        new VisualizationSpecification().addFrame(graphSpecification);

        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.LAYER);
        // Each moved variable gets a preferred layer target before the move; the action is built
        // first so its map can be filled.
        action.getPreferredLayerTargets().put(v1, "a");
        action.getPreferredLayerTargets().put(gv1, "b");
        // The same action instance runs the move, so the two entries just added apply to it.
        action.modifyExpression(graphSpecification);

        // Layer 0 is now the pair v1 and gv1; with no destination index they are appended to the
        // row nest that the first move emptied.
        new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.ROW).modifyExpression(graphSpecification);

        Specification[] children =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        assertEquals(2, children.length);
        // The column side was never touched and comes back from getChildren as a
        // ReferenceSpecification, whereas testMoveLastColumnToRows saw a UnitySpecification there
        // after h1 left.
        assertTrue(children[0] instanceof ReferenceSpecification);
        Specification[] list = ((NestSpecification) children[1]).getOperands();
        assertEquals(2, list.length);
        assertEquals("v1", ((SourceVariableSpecification) list[0]).getSourceName());
        assertEquals("gv1", ((DerivedVariableSpecification) list[1]).getValue());
    }

    public void testMoveLastRowToColumnsInside() throws Exception {
        UserSourceSpecification source = new UserSourceSpecification();
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);
        // add first variable to root cross
        cross.addOperand(new SourceVariableSpecification("h1", source));

        // add nest as a child of the root cross
        NestSpecification v = new NestSpecification();
        cross.addOperand(v);

        SourceVariableSpecification v1 = new SourceVariableSpecification("v1", source);
        DerivedVariableSpecification gv1 = new DerivedVariableSpecification("gv1", true);
        gv1.setDependsOn(v1);

        v.addOperand(v1);
        v.addOperand(gv1);

        // setup the graph
        GraphSpecification graphSpecification = new GraphSpecification();
        graphSpecification.setFacetingChild(faceting);
        new VisualizationSpecification().addFrame(graphSpecification);

        new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN, 0).modifyExpression(graphSpecification);

        Specification[] children =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        assertEquals(2, children.length);
        // Destination index 0 is given, so the column nest is expected to hold the moved pair
        // first and the original h1 after them, the reverse of testMoveLastRowToColumns.
        Specification[] list = ((NestSpecification) children[0]).getOperands();
        assertEquals(3, list.length);
        assertEquals("v1", ((SourceVariableSpecification) list[0]).getSourceName());
        assertEquals("gv1", ((DerivedVariableSpecification) list[1]).getValue());
        assertEquals("h1", ((SourceVariableSpecification) list[2]).getSourceName());
        Specification[] list2 = ((NestSpecification) children[1]).getOperands();
        // As in testMoveLastRowToColumns, the row nest empties but is kept as an empty nest.
        assertEquals(0, list2.length);
    }

    /**
     * Column nest h holds four dimensions: h1 with gh1, h2 alone, h3 with gh3map1 and gh3map2, and
     * h4 with gh4, eight variables in all. Row nest v holds three: v1 alone, v2 with gv2, and v3
     * with gv3map1 and gv3map2. The six layers follow the same grouped pattern: l1 with gl1, l2
     * alone, and l3 with gl3map0 and gl3map1.
     */
    @Override
    protected void setUp() throws Exception {
        faceting = new FacetingSpecification();
        CrossSpecification cross = new CrossSpecification();
        faceting.setExpressionChild(cross);

        NestSpecification h = new NestSpecification();
        NestSpecification v = new NestSpecification();

        UserSourceSpecification source = new UserSourceSpecification();

        SourceVariableSpecification h1 = new SourceVariableSpecification("h1", source);
        DerivedVariableSpecification gh1 = new DerivedVariableSpecification("gh1", true);
        // setDependsOn ties a derived variable to its source, which is what groups them into one
        // dimension when the tests count indexes.
        gh1.setDependsOn(h1);
        SourceVariableSpecification h2 = new SourceVariableSpecification("h2", source);
        SourceVariableSpecification h3 = new SourceVariableSpecification("h3", source);
        DerivedVariableSpecification gh3map1 = new DerivedVariableSpecification("gh3map1", true);
        gh3map1.setDependsOn(h3);
        DerivedVariableSpecification gh3map2 = new DerivedVariableSpecification("gh3map2", true);
        gh3map2.setDependsOn(h3);
        SourceVariableSpecification h4 = new SourceVariableSpecification("h4", source);
        DerivedVariableSpecification gh4 = new DerivedVariableSpecification("gh4", true);
        gh4.setDependsOn(h4);

        SourceVariableSpecification v1 = new SourceVariableSpecification("v1", source);
        SourceVariableSpecification v2 = new SourceVariableSpecification("v2", source);
        DerivedVariableSpecification gv2 = new DerivedVariableSpecification("gv2", true);
        gv2.setDependsOn(v2);
        SourceVariableSpecification v3 = new SourceVariableSpecification("v3", source);
        DerivedVariableSpecification gv3map1 = new DerivedVariableSpecification("gv3map1", true);
        gv3map1.setDependsOn(v3);
        DerivedVariableSpecification gv3map2 = new DerivedVariableSpecification("gv3map2", true);
        gv3map2.setDependsOn(v3);

        // add nests as children of root cross
        cross.addOperand(h);
        // h goes in ahead of v, so h is the column side and v the row side.
        cross.addOperand(v);

        // add variables to the nests
        h.addOperand(h1);
        // Each derived variable is added right after its source, so a dimension's members sit next
        // to each other in the nest, as the expected name orders assume.
        h.addOperand(gh1);
        h.addOperand(h2);
        h.addOperand(h3);
        h.addOperand(gh3map1);
        h.addOperand(gh3map2);
        h.addOperand(h4);
        h.addOperand(gh4);

        v.addOperand(v1);
        v.addOperand(v2);
        v.addOperand(gv2);
        v.addOperand(v3);
        v.addOperand(gv3map1);
        v.addOperand(gv3map2);

        SourceVariableSpecification l1 = new SourceVariableSpecification("l1", source);
        DerivedVariableSpecification gl1 = new DerivedVariableSpecification("gl1", false);
        gl1.setDependsOn(l1);
        SourceVariableSpecification l2 = new SourceVariableSpecification("l2", source);
        SourceVariableSpecification l3 = new SourceVariableSpecification("l3", source);
        DerivedVariableSpecification gl3map0 = new DerivedVariableSpecification("gl3map0", true);
        DerivedVariableSpecification gl3map1 = new DerivedVariableSpecification("gl3map1", false);
        gl3map0.setDependsOn(l3);
        gl3map1.setDependsOn(l3);

        // Each layer pairs one variable with a label string; getLayerOrder reads only the
        // variable, so no test checks the labels.
        LayerSpecification layer1 = new LayerSpecification(l1, "dddd1");
        LayerSpecification layer2 = new LayerSpecification(gl1, "abc");
        LayerSpecification layer3 = new LayerSpecification(l2, "1234");
        LayerSpecification layer4 = new LayerSpecification(l3, "3rd layer");
        LayerSpecification layer5 = new LayerSpecification(gl3map0, "xyz");
        LayerSpecification layer6 = new LayerSpecification(gl3map1, "foo");

        // Layers are added in this order, which is the starting layer order every layer test
        // asserts first.
        faceting.addLayer(layer1);
        faceting.addLayer(layer2);
        faceting.addLayer(layer3);
        faceting.addLayer(layer4);
        faceting.addLayer(layer5);
        faceting.addLayer(layer6);

        graph = new GraphSpecification();
        graph.setFacetingChild(faceting);
        // The variable search below starts from graph.getTop(), which is called only after this
        // attachment.
        new VisualizationSpecification().addFrame(graph);

        targets = new HashMap<VariableSpecification, String>();
        // Collects every VariableSpecification found below the top and maps each to its own id,
        // wherever it sits in the tree.
        VariableSpecification[] vars = graph.getTop().findDescendantsOfType(
                        VariableSpecification.class);
        for (VariableSpecification var : vars) {
            targets.put(var, var.getId());
        }

    }

    public void testGroupNestToEndOfLayer() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        // getVariableOrder sees only references inside the cross, so none of the six layer
        // variables appear in this fourteen-name start.
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
        // Row 1 is the pair v2 and gv2. With no destination index they are expected after the six
        // existing layers, leaving the row nest with v1 and the v3 group, four children.
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 1, FacetType.LAYER);
        // Layer moves read preferred targets, so the map from setUp is copied in before
        // modifyExpression.
        action.getPreferredLayerTargets().putAll(targets);
        // setFacetingChild in setUp made the graph the faceting's parent, so the cast holds.
        action.modifyExpression((GraphSpecification) faceting.getParent());
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1", "v2", "gv2"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // The local shadows the field and is read back through the graph, so the checks apply to
        // whatever faceting the graph holds after the move.
        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        // nests[1] is the row side.
        Specification[] children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(4, children.length);
    }

    public void testColLayerColLevel() throws VisualizationException {
        // initializeForLevels already moved h1 and gh1 into the rows, so column 0 is now h2.
        // Moving it to layer 0 is expected to keep fourteen levels and bring in level 20001;
        // moving it back is expected to restore level 1 with the 1px gap set in
        // initializeForLevels.
        initializeForLevels();
        // Let's move column 0 to layer 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.LAYER, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        // This test reuses this layout object after the second move instead of fetching it again
        // from the graph, as the other level tests do.
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        // column level should have moved to 20001
        assertTrue(levels.length == 14);
        assertTrue(findSpecificLevel(levels, 20001) != null);

        // Let's move layer variable 0 back to column 0
        action = new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.COLUMN, 0);
        // A fresh action has its own empty map, so the targets are copied in again.
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);
        levels = layout.getFacetLevels();
        // level 1 should be back with its gap
        assertEquals(14, levels.length);
        FacetLevelSpecification result = findSpecificLevel(levels, 1);
        assertTrue(result != null);
        // Gaps compare through Length.toString, in the same form they were set, here "1px".
        assertTrue(result.getGap().toString().equals("1px"));
    }

    public void testRowLayerRowLevel() throws VisualizationException {
        // Row 0 is the h1 group that initializeForLevels inserted there. Moving it to layer 0 is
        // expected to keep fourteen levels and bring in levels 10001 and 10002; moving it back is
        // expected to restore levels 7 and 8 with the 7px and 8px gaps tagged on them in
        // initializeForLevels.
        initializeForLevels();
        // find row variable 0 and move it to layer variable 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.LAYER, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        // row levels should have moved to 10001 and 10002
        assertTrue(levels.length == 14);
        assertTrue(findSpecificLevel(levels, 10001) != null);
        assertTrue(findSpecificLevel(levels, 10002) != null);

        // now move back to the row facet
        action = new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.ROW, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        // The layout is fetched from the graph again before the checks.
        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        assertTrue(levels.length == 14);
        // check that level 7 has kept its original gap
        FacetLevelSpecification result = findSpecificLevel(levels, 7);
        assertTrue(result != null);
        assertTrue(result.getGap().toString().equals("7px"));
        // check that level 8 has kept its original gap
        result = findSpecificLevel(levels, 8);
        assertTrue(result != null);
        assertTrue(result.getGap().toString().equals("8px"));
    }

    public void testColRowColLevels() throws VisualizationException {
        // A column-to-row move is expected to give fifteen levels, where the column-to-layer move
        // in testColLayerColLevel gives fourteen, and to bring in level 20001. Moving row 0 back
        // to column 0 keeps fifteen levels with 10001 present, and level 1 keeps its 1px gap.
        initializeForLevels();

        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();;
        // Let's move column 0 to Row 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.ROW, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        // column level should have moved to 20001 and # of levels goes to 15
        assertTrue(levels.length == 15);
        assertTrue(findSpecificLevel(levels, 20001) != null);

        // Let's move row variable 0 back to column 0
        action = new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN, 0);
        // Row 0 is the column dimension that the previous move inserted at row index 0; the new
        // action needs the targets copied in again.
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        // # of levels stays 15 and level 1 keeps its gap
        assertTrue(levels.length == 15);
        assertTrue(findSpecificLevel(levels, 10001) != null);
        FacetLevelSpecification result = findSpecificLevel(levels, 1);
        assertTrue(result != null);
        assertTrue(result.getGap().toString().equals("1px"));
    }

    public void testColLayerRowLevels() throws VisualizationException {
        // Column 0 goes to layer 0, then layer 0 goes to row 0 rather than back to columns. Level
        // 20001 is expected to remain, the count to reach fifteen, and level 1 to carry a 0px gap,
        // unlike testColLayerColLevel, where the return to columns brings back 1px.
        initializeForLevels();

        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();;
        // find column variable 0 and move to layer variable 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.LAYER, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        // column level should have moved to 20001
        // and # of levels goes to 14
        assertTrue(levels.length == 14);
        assertTrue(findSpecificLevel(levels, 20001) != null);

        // Now move the layer variable 0 to row variable 0
        action = new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.ROW, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        // Value 20001 should remain
        assertTrue(findSpecificLevel(levels, 20001) != null);
        // number of levels should now be 15
        assertTrue(levels.length == 15);
        FacetLevelSpecification result = findSpecificLevel(levels, 1);
        assertTrue(result != null);
        assertTrue(result.getGap().toString().equals("0px"));
    }

    public void testColLayerColStyleLevels() throws VisualizationException, IOException, Exception {
        // Sets a frame colour on level 1 and, on its first axis, a line size plus the major tick's
        // main, mark, frame and gridline styles; after a column to layer and back round trip, each
        // of these settings is expected on level 1 again.
        initializeForLevels();

        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        // Level 1 is the copy that initializeForLevels added, with a visible style on its first
        // axis.
        FacetLevelSpecification result = findSpecificLevel(levels, 1);

        // Set various styles and properties for level 1
        FrameStyle frameStyle = new StyleSpecification();
        // StyleSpecification is assigned to FrameStyle, LineStyle and TextStyle variables alike,
        // so one class serves as each of these style types.
        frameStyle.setColor(Color.yellow);
        result.setFrameStyle(frameStyle);

        LineStyle lineStyle = new StyleSpecification();
        lineStyle.setSize(new Length("3px"));
        result.getAxis()[0].setStyle(lineStyle);

        StyleSpecification mainTickStyle = new StyleSpecification();
        mainTickStyle.setColor(Color.red);
        result.getAxis()[0].getMajorTickChild().setMainStyle(mainTickStyle);

        GridlineSpecification gridline = new GridlineSpecification();
        LineStyle lStyle = new StyleSpecification();
        lStyle.setColor(Color.blue);
        gridline.setStyle(lStyle);
        result.getAxis()[0].getMajorTickChild().setGridLinesChild(gridline);

        LineStyle markStyle = new StyleSpecification();
        markStyle.setSize(new Length("5px"));
        result.getAxis()[0].getMajorTickChild().setMarkStyle(markStyle);

        // The tick text style is fetched and changed in place rather than replaced with a new one.
        TextStyle textStyle = result.getAxis()[0].getMajorTickChild().getStyle();
        textStyle.setMargin(new Integer(7));

        FrameStyle frame = new StyleSpecification();
        frame.setBevelSize(new Length("3px"));
        result.getAxis()[0].getMajorTickChild().setTickFrameStyle(frame);

        // Let's move column 0 to layer 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.LAYER, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        // Let's move layer 0 back to column 0
        action = new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.COLUMN, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);

        // Fetched again after both moves.
        layout = graph.getFacetLayoutChild();
        levels = layout.getFacetLevels();
        // Level should be back to 1 from 20001
        assertTrue(levels.length == 14);
        // findSpecificLevel returns null when no level is numbered 1, so a missing level makes the
        // next line fail with NullPointerException rather than an assertion failure.
        result = findSpecificLevel(levels, 1);
        assertTrue(result.getFrameStyle().getColor().equals(Color.yellow));
        assertTrue(result.getAxis()[0].getStyle().getSize().toString().equals("3px"));
        assertTrue(result.getAxis()[0].getMajorTickChild().getMainStyle().getColor()
                        .equals(Color.red));
        assertTrue(result.getAxis()[0].getMajorTickChild().getMarkStyle().getSize().toString()
                        .equals("5px"));
        assertTrue(result.getAxis()[0].getMajorTickChild().getTickFrameStyle().getBevelSize()
                        .toString().equals("3px"));
        assertTrue(result.getAxis()[0].getMajorTickChild().getGridLinesChild().getStyle()
                        .getColor().equals(Color.blue));

    }

    /**
     * h2 is column 1, a dimension of its own. Inserting it at layer index 2, the l3 group, is
     * expected to place it between l2 and l3 and shrink the column nest from eight children to
     * seven.
     */
    public void testSingleNestToLayer() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move h2 (column index 1) to layer index 2
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 1, FacetType.LAYER, 2);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"l1", "gl1", "l2", "h2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1", "v2",
                                   "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(7, children.length);
    }

    /**
     * Layer 0 is the pair l1 and gl1. Inserting them at column index 2 places both before the h3
     * group, giving ten column children with l1 at position 3 and gl1 at 4, while the layers keep
     * l2 and the l3 group.
     */
    public void testGroupLayerToNest() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.LAYER, 0, FacetType.COLUMN, 2);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(
                     new String[] {"l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h2", "l1", "gl1", "h3", "gh3map1", "gh3map2", "h4",
                                   "gh4", "v1", "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        // nests[0] is the column side; its children are ReferenceSpecification wrappers, so each
        // moved variable is reached through getReference.
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(10, children.length);
        // confirm l1 has been added to nest
        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[3])
                                        .getReference()).getSourceName();
        assertEquals("l1", name);

        name =
                        ((DerivedVariableSpecification) ((ReferenceSpecification) children[4])
                                        .getReference()).getValue();
        assertEquals("gl1", name);

    }

    /**
     * Layer 1 is l2 alone and row index 1 is the v2 group, so l2 is expected right after v1 and
     * the row nest to grow from six children to seven.
     */
    public void testSingleLayerToNest() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
        // move l2 (layer index 1) to row index 1
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.LAYER, 1, FacetType.ROW, 1);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"l1", "gl1", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        assertEquals(
                     new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "l2", "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(7, children.length);
        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[1])
                                        .getReference()).getSourceName();
        assertEquals("l2", name);
    }

    /**
     * The l3 group moves from index 2 to 1. With it removed, the groups are the l1 group at 0 and
     * l2 at 1; inserting at 1 gives l1, gl1, then the l3 group, then l2, which is the expected
     * order.
     */
    public void testGroupLayerMoveWithinLayer() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        // move l3 (index 2) to index 1
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.LAYER, 2, FacetType.LAYER, 1);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(
                     new String[] {"l1", "gl1", "l3", "gl3map0", "gl3map1", "l2"},
                     getLayerOrder(faceting));
    }

    /**
     * l2 moves from index 1 to 0 and lands before the l1 group, while l1 and gl1 stay together.
     */
    public void testSingleLayerMoveWithinLayer() throws VisualizationException {
        assertEquals(new String[] {"l1", "gl1", "l2", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
        // move l2 (index 1) to index 0
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.LAYER, 1, FacetType.LAYER, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(
                     new String[] {"l2", "l1", "gl1", "l3", "gl3map0", "gl3map1"},
                     getLayerOrder(faceting));
    }

    /**
     * Moves within the column nest use no layer targets, so the action's map is left empty. h2
     * moves from index 1 to 0 and lands before h1, and gh1 stays with h1.
     */
    public void testSingleVarMoveWithinNest() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move h2 (index 1) to h1 (index 0)
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 1, FacetType.COLUMN, 0);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"h2", "h1", "gh1", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
    }

    /**
     * The h1 group moves forward. With it removed, the groups are h2 at 0, h3 at 1 and h4 at 2;
     * inserting at 2 puts h1 and gh1 before h4, so they end up after the h3 group, not before it.
     */
    public void testGroupVarMoveWithinNest() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move h1 (index 0) to h3 (index 2)
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.COLUMN, 2);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(
                     new String[] {"h2", "h3", "gh3map1", "gh3map2", "h1", "gh1", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
    }

    /**
     * The h3 group moves from index 2 to 3. With it removed, the nest has three groups, h1, h2 and
     * h4, so index 3 is the end of the nest and all three variables land after gh4.
     */
    public void testMultiGroupVarMoveWithinNest() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move h3 (index 2) to h4 (index 3)
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 2, FacetType.COLUMN, 3);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"h1", "gh1", "h2", "h4", "gh4", "h3", "gh3map1", "gh3map2", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
    }

    /**
     * Column 1 (h2) goes to row 0. It is expected before v1, leaving seven children on each side,
     * with h2 as the row nest's first reference.
     */
    public void testSingleVarMoveDifferentNest() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
        // move h2 (index 1) to v1 (index 0)
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 1, FacetType.ROW, 0);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"h1", "gh1", "h3", "gh3map1", "gh3map2", "h4", "gh4", "h2", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(7, children.length);

        children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(7, children.length);
        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[0])
                                        .getReference()).getSourceName();
        assertEquals("h2", name);
    }

    /**
     * Row 2 is v3 with its two derived variables. Inserting at column 1 places all three before
     * h2, leaving eleven column children and three row children.
     */
    public void testMultiVarMoveDifferentNest() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move v3 (row index 2) to column index 1
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 2, FacetType.COLUMN, 1);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"h1", "gh1", "v3", "gv3map1", "gv3map2", "h2", "h3", "gh3map1",
                                   "gh3map2", "h4", "gh4", "v1", "v2", "gv2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(11, children.length);
        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[2])
                                        .getReference()).getSourceName();
        assertEquals("v3", name);

        name =
                        ((DerivedVariableSpecification) ((ReferenceSpecification) children[3])
                                        .getReference()).getValue();
        assertEquals("gv3map1", name);

        name =
                        ((DerivedVariableSpecification) ((ReferenceSpecification) children[4])
                                        .getReference()).getValue();
        assertEquals("gv3map2", name);

        children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(3, children.length);
    }

    /**
     * With no destination index, h2 is appended after gv3map2 at the end of the row nest, position
     * 6 of seven.
     */
    public void testSingleVarMoveToEnd() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
        // move h2 (index 1) to end
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 1, FacetType.ROW);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(new String[] {"h1", "gh1", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1", "v2",
                                   "gv2", "v3", "gv3map1", "gv3map2", "h2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(7, children.length);
        children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(7, children.length);
        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[6])
                                        .getReference()).getSourceName();
        assertEquals("h2", name);
    }

    /**
     * With no destination index, the v2 group is appended after gh4 at positions 8 and 9 of ten
     * column children, and the row nest keeps v1 and the v3 group, four children.
     */
    public void testMultiVarMoveToEnd() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        // move v2 (index 1) to end
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 1, FacetType.COLUMN);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        assertEquals(
                     new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v2",
                                   "gv2", "v1", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));

        FacetingSpecification faceting =
                        ((GraphSpecification) this.faceting.getParent()).getFacetingChild();
        Specification[] nests =
                        ((CrossSpecification) faceting.getExpressionChild()).getChildren();
        Specification[] children = ((NestSpecification) nests[0]).getChildren();
        assertEquals(10, children.length);

        String name =
                        ((SourceVariableSpecification) ((ReferenceSpecification) children[8])
                                        .getReference()).getSourceName();
        assertEquals("v2", name);

        name =
                        ((DerivedVariableSpecification) ((ReferenceSpecification) children[9])
                                        .getReference()).getValue();
        assertEquals("gv2", name);

        children = ((NestSpecification) nests[1]).getChildren();
        assertEquals(4, children.length);
    }

    /**
     * The column side has four dimensions, indexes 0 to 3, and the test expects destination index
     * 4 to leave the order unchanged. Appending at the end goes through the constructor without a
     * destination index instead, as in testMultiVarMoveToEnd.
     */
    public void testOutOfBoundsDimension() throws VisualizationException {
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
        // move v1 (row index 0) to column index 4
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.ROW, 0, FacetType.COLUMN, 4);
        action.modifyExpression((GraphSpecification) faceting.getParent());

        // should be no change
        assertEquals(new String[] {"h1", "gh1", "h2", "h3", "gh3map1", "gh3map2", "h4", "gh4", "v1",
                                   "v2", "gv2", "v3", "gv3map1", "gv3map2"},
                     getVariableOrder(faceting));
    }

    /**
     * Lists the name behind every ReferenceSpecification inside the faceting, in the order
     * findDescendantsOfType returns them; the expected arrays put the column nest first and the
     * row nest second. A derived variable gives its value, and anything else is cast to
     * SourceVariableSpecification, so a reference to any other kind throws ClassCastException.
     */
    private String[] getVariableOrder(FacetingSpecification allCrossed) {
        ReferenceSpecification[] specs = allCrossed.findDescendantsOfType(ReferenceSpecification.class);
        String[] result = new String[specs.length];
        for (int i = 0; i < result.length; i++) {
            if (specs[i].getReference() instanceof DerivedVariableSpecification)
                result[i] =
                                ((DerivedVariableSpecification) specs[i].getReference()).getValue();
            else
                result[i] =
                                ((SourceVariableSpecification) specs[i].getReference())
                                                .getSourceName();
        }
        return result;
    }

    /**
     * Same pattern for layers: reads each LayerSpecification's variable and ignores its label.
     * Derived variables give their value, and anything else must be a SourceVariableSpecification.
     */
    private String[] getLayerOrder(FacetingSpecification facet) {
        LayerSpecification[] layers = facet.findDescendantsOfType(LayerSpecification.class);
        String[] result = new String[layers.length];
        for (int i = 0; i < result.length; i++) {
            if (layers[i].getVariable() instanceof DerivedVariableSpecification)
                result[i] =
                                ((DerivedVariableSpecification) layers[i].getVariable()).getValue();
            else
                result[i] =
                                ((SourceVariableSpecification) layers[i].getVariable())
                                                .getSourceName();
        }
        return result;
    }

    /**
     * Prepares the level tests: it adds an empty layout, then moves column 0 (h1 with gh1) to row
     * 0. The code after the move indexes levels[7], so it assumes the layout then holds at least
     * eight levels. Three of them are swapped for clones with a gap, a visible first-axis style
     * and a level number, so later tests can find them by number and check that the gaps survive
     * moves.
     */
    private void initializeForLevels() throws VisualizationException {
        graph.setFacetLayoutChild(new FacetLayoutSpecification());
        MoveFacetDimensionAction action =
                        new MoveFacetDimensionAction(FacetType.COLUMN, 0, FacetType.ROW, 0);
        action.getPreferredLayerTargets().putAll(targets);
        action.modifyExpression(graph);
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        // The array is taken once before any replacement, so levels[6] and levels[7] still name
        // the original entries even though remove and addFacetLevel change the layout in between.
        FacetLevelSpecification[] levels = layout.getFacetLevels();

        // replace the first level with a copy that has a gap, a visible axis and level 1
        FacetLevelSpecification level = (FacetLevelSpecification) levels[0].clone();
        level.setGap(new Length("1px"));
        // Only axis 0 gets the visible style, and axis 0 is the only one the style test reads
        // back.
        AxisSpecification[] axes = level.getAxis();
        StyleSpecification style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel(new Integer(1));
        layout.remove(levels[0]);
        layout.addFacetLevel(level);

        // replace the seventh level with a copy that has a gap, a visible axis and level 7
        level = (FacetLevelSpecification) levels[6].clone();
        level.setGap(new Length("7px"));
        axes = level.getAxis();
        style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel(new Integer(7));
        layout.remove(levels[6]);
        layout.addFacetLevel(level);

        // replace the eighth level with a copy that has a gap, a visible axis and level 8
        level = (FacetLevelSpecification) levels[7].clone();
        level.setGap(new Length("8px"));
        axes = level.getAxis();
        style = new StyleSpecification();
        style.setVisible(true);
        axes[0].setStyle(style);
        level.setLevel(new Integer(8));
        layout.remove(levels[7]);
        layout.addFacetLevel(level);
    }

    /**
     * Linear search for a level by its number. It returns the first match, or null when none
     * matches, which the callers check with assertTrue(result != null).
     */
    private FacetLevelSpecification findSpecificLevel(FacetLevelSpecification[] levels, int i) {
        for (FacetLevelSpecification level : levels) {
            if (level.getLevel() == i)
                return level;
        }

        return null;
    }
}
