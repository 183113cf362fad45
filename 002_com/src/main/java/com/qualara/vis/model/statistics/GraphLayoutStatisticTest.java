/*
 * Checks that GraphLayoutStatistic with a circular initial layout puts the three nodes of the
 * a→b→c→a cycle at equal pairwise distances. It also checks that hiding single nodes gives the
 * unlinked node "d" NaN coordinates, even when d is fixed. setUp builds a six-row DataSubset: two
 * dimensions hold a constant 0.5, a third carries the node names, and two zero-one scales go with
 * it. Each test configures a specification, passes the node and link arrays through
 * setLayoutVariables, calls compute, and reads x from d[0] and y from d[1], one column per node.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.scales.ResultDomain;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.statistic.graph.FixedNodeSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutType;
import com.qualara.vis.specification.statistic.graph.HideSingleNodesSpecification;
import com.qualara.vis.specification.statistic.graph.InitialSpecification;
import com.qualara.vis.util.ExtendedTestCase;

import java.awt.geom.Point2D;

public class GraphLayoutStatisticTest extends ExtendedTestCase {
    private String[] nodes;
    private String[] from;
    private String[] to;
    private DataSubset base;
    private Scale[] scales;
    private SimpleCases cases;

    @Override
    public void setUp() throws VisualizationException {
        nodes = new String[]{"a", "b", "c", "d", "e", "f"};
        // Links a-b, b-c and c-a form a triangle, e-f is a separate pair, and d appears in no
        // link.
        from = new String[]{"a", "b", "c", "e"};
        to = new String[]{"b", "c", "a", "f"};

        double[] nothing1 = new double[]{.5, .5, .5, .5, .5, .5};
        double[] nothing2 = new double[]{.5, .5, .5, .5, .5, .5};
        double[][] data = new double[][]{
                nothing1, nothing2, {1, 2, 3, 4, 5, 6}
        };
        String[][] strings = new String[][]{
                null, null, nodes
        };
        // Six cases, one for each node row; compute receives the same object as its original
        // cases, and the tests expect it back from getCases.
        cases = Cases.makeIndexing(6);
        base = new DataSubset(data, strings, null, cases);

        Scale mockScale = ScaleFactory.makeZeroOne();
        scales = new Scale[] {mockScale, mockScale};
    }

    public void testSimpleCircle() throws Exception {
        GraphLayoutStatisticSpecification spec = new GraphLayoutStatisticSpecification();
        spec.setInitialLayoutChild(new InitialSpecification(GraphLayoutType.CIRCLE));

        GraphLayoutStatistic statistic = new GraphLayoutStatistic(spec);
        statistic.setLayoutVariables(nodes, null, null, null, from, to, null, true);
        SubGraph subGraph = statistic.compute(base, scales, null, cases);
        assertEquals(cases, subGraph.getCases());
        final double[][] d = subGraph.getData();
        // Column 0 is a, 1 is b and 2 is c, so these three calls give the sides of the triangle
        // the layout draws.
        final double dab = Point2D.distance(d[0][0], d[1][0], d[0][1], d[1][1]);
        final double dbc = Point2D.distance(d[0][1], d[1][1], d[0][2], d[1][2]);
        final double dac = Point2D.distance(d[0][0], d[1][0], d[0][2], d[1][2]);
        assertEquals(dab, dbc, .001);
        assertEquals(dab, dac, .001);
        // In the plain layout, d has no link but still gets real coordinates.
        assertFalse(Double.isNaN(d[0][3]));
        assertFalse(Double.isNaN(d[1][3]));
    }

    public void testCircleHidingSingletons() throws Exception {
        GraphLayoutStatisticSpecification spec = new GraphLayoutStatisticSpecification();
        spec.setInitialLayoutChild(new InitialSpecification(GraphLayoutType.CIRCLE));
        spec.setHideSingleNodesChild(new HideSingleNodesSpecification());
        // Fixing d at (.2, .5) checks that hiding a single node takes precedence over fixing it.
        spec.addFixedNode(new FixedNodeSpecification("d", .2, .5));

        GraphLayoutStatistic statistic = new GraphLayoutStatistic(spec);
        statistic.setLayoutVariables(nodes, null, null, null, from, to, null, true);
        // The result range is asked for before compute, and its extents must be real numbers even
        // though one node will end up hidden.
        ResultDomain[] resultRanges = statistic.getResultRange(base, 0, scales);
        assertFalse(Double.isNaN(resultRanges[0].getRange().getRange()));
        assertFalse(Double.isNaN(resultRanges[1].getRange().getRange()));

        SubGraph subGraph = statistic.compute(base, scales, null, cases);
        assertEquals(cases, subGraph.getCases());
        final double[][] d = subGraph.getData();
        final double dab = Point2D.distance(d[0][0], d[1][0], d[0][1], d[1][1]);
        final double dbc = Point2D.distance(d[0][1], d[1][1], d[0][2], d[1][2]);
        final double dac = Point2D.distance(d[0][0], d[1][0], d[0][2], d[1][2]);
        assertEquals(dab, dbc, .001);
        assertEquals(dab, dac, .001);
        assertTrue(Double.isNaN(d[0][3]));  // d has no links, so it is hidden even though fixed
        assertTrue(Double.isNaN(d[1][3]));
    }
}
