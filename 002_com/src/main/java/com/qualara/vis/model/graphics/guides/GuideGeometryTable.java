/*
 * Minimal GeometryTable for guides. It wraps the given positions so that all points share one
 * case, and answers every aesthetic, mesh, statistic and coordinate query with null, zero or empty
 * results. Its one real computation, fromCanonicalToCoordinates, maps canonical points back to
 * data values through each position scale. For each dimension it reports either the categories
 * inside the covered range or the numeric min and max.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GuideGeometryTable implements GeometryTable {
    private final CasedPointArray positions;
    private final Scale[] positionScales;

    GuideGeometryTable(PointArray positions, Scale[] positionScales) {
        // Every point gets the same case (no case indices), so getCases describes all positions as
        // identical; the test compares against makeAllIdentical(2, new int[0]).
        this.positions = new CasedPointArray(positions, Cases.makeAllIdentical(positions.length(), new int[0]));
        this.positionScales = positionScales;
    }

    public CasedPointArray getPositions() {
        return positions;
    }

    public String getAestheticSplitString(int dim) {
        return null;
    }

    public double getAestheticSplitValue(int dim) {
        return 0;
    }

    public String getAestheticString(int dim, int casenumber) {
        return null;
    }

    public double getAestheticValue(int dim, int casenumber) {
        return 0;
    }

    public Map getDescription() {
        return Collections.EMPTY_MAP;
    }

    public Cases getCases() {
        return positions.getCases();
    }

    public boolean pairedPositionCoordinates() {
        return false;
    }

    public Mesh getMesh() {
        return null;
    }

    public void resetStatistics() {
    }

    public Object[] getCoordinates(int dim) {
        return new Object[0];
    }

    public Object[][] fromCanonicalToCoordinates(PointArray canonicalPoints) {
        // Each dimension starts EMPTY and grows by union with every mapped point. canonicalPoints
        // must have at least as many dimensions as there are position scales.
        Range[] ranges = new Range[positionScales.length];
        for (int i = 0; i < ranges.length; i++) {
            ranges[i] = Range.EMPTY;
        }
        for (int j = 0; j < canonicalPoints.length(); j++) {
            for (int i = 0; i < positionScales.length; i++) {
                // Two steps per value: canonical space to the scale's transformed space, then the
                // inverse transform back to raw data units.
                double transformed = positionScales[i].fromCanonicalCoordinates(canonicalPoints.get(i, j));
                double dataValue = positionScales[i].inverseTransformValue(transformed);
                ranges[i] = ranges[i].union(dataValue);
            }
        }
        Object[][] result = new Object[positionScales.length][];

        for (int i = 0; i < positionScales.length; i++) {
            if (positionScales[i].isCategorical()) {
                // For a categorical dimension the candidates are the scale's major ticks. Those
                // whose data value lies outside the covered range are removed in place through the
                // iterator.
                List categories = positionScales[i].getMajorTicks(null, 0, null, null);
                for (Iterator it = categories.iterator(); it.hasNext();) {
                    Tick tick = (Tick) it.next();
                    double scaledValue = tick.getDataValue();
                    // Bounds are inclusive: with a covered range of 1 to 3 and ticks at 0, 1, 2, 3
                    // and 4, the ticks at 1, 2 and 3 remain.
                    if (scaledValue < ranges[i].getMin() || scaledValue > ranges[i].getMax()) {
                        it.remove();
                    }
                }
                result[i] = new Object[categories.size()];
                int j = 0;
                for (Iterator it = categories.iterator(); it.hasNext();) {
                    Tick tick = (Tick) it.next();
                    // The result holds each tick's value, not its numeric data value, in tick
                    // order.
                    result[i][j++] = tick.getValue();
                }
            } else {
                // For a continuous dimension the result is a two-element array of boxed Doubles,
                // min then max of the covered range.
                double min = ranges[i].getMin();
                double max = ranges[i].getMax();
                result[i] = new Object[] { new Double(min), new Double(max) };
            }
        }
        return result;
    }

    public boolean isSurface() {
        return false;
    }

    public double[] getStatisticData() {
        return new double[0];
    }

}
