/*
 * Tests that MapPositionStatistic turns key strings in the last data column into map points, using
 * a subclass whose parser returns fixed point lists for the keys "A" and "B". setUp builds the
 * specification and the stub statistic. Each test passes that statistic to compute, which wraps
 * the arrays in a DataSubset with one case per row. getPoints then reads the result back through
 * unit scales, one per expected dimension, so the test can check the dimension count and the total
 * number of points.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class MapPositionStatisticTest extends ExtendedTestCase {

    /**
     * Shared by both tests and rebuilt in setUp, so neither test sees state left by the other.
     */
    private MapPositionStatistic stat;

    protected void setUp() throws Exception {
        // usstatesThinned.smz is a thinned version of the us states map; the parser stub below
        // stands in for it.
        MapStatisticSpecification specification = new MapStatisticSpecification();
        specification.setSource("../data/map/usstatesThinned.smz");
        specification.setLayer("States");
        specification.setMapKey("STATE");
        specification.setKeyVariable(new SourceVariableSpecification());


        stat = new MockMapPositionStatistic(specification);
        // Fails setUp at once if the statistic does not report two added dimensions.
        assertEquals(2, stat.getAddedDimensionCount());
    }

    public void testSimpleCompute() throws Exception {
        // Three columns of two rows each; only the last column carries strings, and its keys "A"
        // and "B" choose which polygons the stub returns.
        SubGraph s = compute(stat, new double[][]{{0, 1}, {0, 1}, {0, 1}},
                new String[][]{
                    null,
                    null,
                    new String[]{"A", "B"},
                });

        // Two unit scales, matching the two dimensions this input is expected to produce.
        PointArray p = getPoints(s, 2);
        assertEquals(2, p.dimensionCount());
        // The stub's "A" and "B" hold 3 and 4 points.
        assertEquals(7, p.length());
    }

    public void test3DCompute() throws Exception {
        // Four columns, so the output has one more dimension than the simple case; the second key
        // matches neither branch of the stub's get.
        SubGraph s = compute(stat, new double[][]{{1, 1}, {1, 1}, {2, 3}, {0, 1}},
                new String[][]{
                    null,
                    null,
                    null,
                    new String[]{"A", "SJKHAGDA"},
                });

        PointArray p = getPoints(s, 3);
        assertEquals(3, p.dimensionCount());
        // The unmatched key yields an empty list from the stub, so only A's three points remain.
        assertEquals(3, p.length());
    }

    private SubGraph compute(MapPositionStatistic stat, double[][] baseData, String[][] baseStrings)
        throws VisualizationException {
        // One case per row for the two rows; the array length must match the row count of
        // baseData.
        Cases baseCases = Cases.makeCasesForExactMapping(new int[]{0, 1});

        DataSubset data = new DataSubset(baseData, baseStrings, null, baseCases);
        // No scales or area are passed, and the original cases are empty, so compute must get by
        // on the data alone.
        return stat.compute(data, null, null, Cases.makeNull());
    }

    private PointArray getPoints(SubGraph s, int dimensions) throws VisualizationException {
        // One zero-to-one scale per dimension; the caller must pass the dimension count it expects
        // the subgraph to have.
        Scale[] scales = new Scale[dimensions];
        for (int i = 0; i < dimensions; i++)
            scales[i] = ScaleFactory.makeZeroOne();
        return s.getPoints(scales).getPoints();
    }


    class MockMapPositionStatistic extends MapPositionStatistic {

        private MockMapPositionStatistic(MapStatisticSpecification specification) throws VisualizationException {
            super(specification);
        }

        /**
         * The ids argument is ignored and the same fixed polygons are served whatever keys are
         * asked for.
         */
        protected PolygonParser getParser(String[] ids) {
            return new PolygonParser() {

                public int getTotalPointCount() {
                    // Equals the 3 points of "A" plus the 4 of "B".
                    return 7;
                }

                public List get(String id) {
                    // Unknown ids fall through both checks and get an empty list rather than null.
                    LinkedList result = new LinkedList();

                    if (id.equals("A")) {
                        result.add(new Point2D.Double(3, 4));
                        result.add(new Point2D.Double(5, 6));
                        result.add(new Point2D.Double(9, 2));
                    }

                    if (id.equals("B")) {
                        result.add(new Point2D.Double(5, 5));
                        result.add(new Point2D.Double(6, 6));
                        result.add(new Point2D.Double(5, 6));
                        result.add(new Point2D.Double(6, 5));
                    }

                    return result;
                }

                public Range getXRange() {
                    // The bounds of every stub point's x: the smallest is 3 and the largest is 9.
                    return new Range(3, 9);
                }

                public Range getYRange() {
                    // The bounds of every stub point's y: the smallest is 2 and the largest is 6.
                    return new Range(2, 6);
                }

                public Collection getAllIDs() {
                    // Both keys the stub knows, in the same order as get handles them.
                    LinkedList linkedList = new LinkedList();
                    linkedList.add("A");
                    linkedList.add("B");
                    return linkedList;
                }

            };
        }
    }

}
