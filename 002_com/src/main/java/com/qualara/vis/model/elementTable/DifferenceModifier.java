/*
 * Turns two groups of paired Y intervals into differences of each other. apply rejects more than
 * two sub-tables and unpaired positions, and interpolates the groups onto shared positions when
 * the X scale is not categorical. It then builds a map of each group's intervals keyed by row
 * ignoring Y, and rewrites each group's low ends using the other group's map. A single group is
 * only interpolated.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RowKeyIgnoringY;

import java.util.HashMap;
import java.util.Map;

class DifferenceModifier extends PositionModifier {

//----------------------------------------------------------------------------
//========== NEGATIVES ALLOWED ====================================================
//----------------------------------------------------------------------------
    public boolean allowNegativeIntervals() { 
        return false;
    }

//----------------------------------------------------------------------------
//========== POSITION ====================================================
//----------------------------------------------------------------------------
    public void apply(ElementSubTable[] allTables, Scale[] scales, boolean yDimFree)
            throws VisualizationException {
        if (allTables.length > 2) {
            throw new DroppedFeatureException("MinusIntersectionModifier no longer supports more than " +
            "2 groups.");
        }
        if (!allTables[0].pairedPositionCoordinates()) {
            throw new BadParameterException("positionModifier", "minusIntersection");
        }
        // Interpolation runs before the group-count check, so a lone group is still interpolated.
        if (!scales[0].isCategorical()) {
            interpolate(allTables, scales);
        }
        if (allTables.length < 2) {
            return;
        }
        int yDim = ScaleSystem.getYDimension(scales);
        // Both maps are built before either subtraction. subtractOtherTable rewrites Y values in
        // place, so building map A after table 0 changed would feed altered values into table 1.
        Map table_rangesForDiffs_A = makeOtherRangesMap(allTables[0], yDim);
        Map table_rangesForDiffs_B = makeOtherRangesMap(allTables[1], yDim);
        subtractOtherTable(allTables[0], table_rangesForDiffs_B, yDim);
        subtractOtherTable(allTables[1], table_rangesForDiffs_A, yDim);
    }

//----------------------------------------------------------------------------
    private void interpolate(ElementSubTable[] allSubTables, Scale[] scales)
            throws VisualizationException {
        PointsInterpolation interpolation = 
                makeInterpolation(allSubTables, scales, Float.NaN);
        interpolateTables(allSubTables, interpolation);
    }

//----------------------------------------------------------------------------
    private static void subtractOtherTable(
            ElementSubTable fillMe, Map table_rangesForDiffs_A, int yDim) {
        // Called twice, for table 0 then for table 1.  Each time we receive a map
        // of the OTHER table's hi/lo pairs.  Each is consulted during the 
        // subtraction for the other table.
        CasedPointArray fillMePosCP = fillMe.getPositions();
        PointArray pa = fillMePosCP.getPoints();
        // Steps over low/high pairs. Only the Y of point i changes, plus point i+1 when the diff
        // is NaN.
        for (int i = 0; i < pa.length(); i += 2) {
            RowKeyIgnoringY rowKey = new RowKeyIgnoringY(pa, yDim, i);

            float currLo = pa.get(yDim, i);
            //The low guy and high guy are original - only the y values will change.
            float[] range = (float[]) table_rangesForDiffs_A.get(rowKey);
            if (range != null) {
                // Example from the test: at x=1 table 0 has (0, 1) and the other table's range is
                // {0, 3.5}, so diff is 3.5 and the pair becomes (3.5, 1).
                float diff = range[1] - range[0];
                if (Float.isNaN(diff)) {
                    // A NaN diff also makes the low end NaN through the addition below, so the
                    // whole pair becomes NaN.
                    pa.set(yDim, i + 1, Float.NaN);
                }
                pa.set(yDim, i, currLo + diff);
            } else {
                // No matching row in the other table: collapse to zero length.
                float currHi = pa.get(yDim, i + 1);
                pa.set(yDim, i, currHi);
            }
        }
    }

//----------------------------------------------------------------------------
    private static Map makeOtherRangesMap(GeometryTable currentTable, int yDim) {
        CasedPointArray otherTableCPA = currentTable.getPositions();
        PointArray pa = otherTableCPA.getPoints();
        Map map = new HashMap(pa.length());
        for (int i = 0; i < pa.length(); i++) {
            // Only even indices start a low/high pair.
            if (i % 2 == 1) {
                continue;
            }
            RowKeyIgnoringY rowKey = new RowKeyIgnoringY(pa, yDim, i);
            float firstVal = pa.get(yDim, i);
            float secondVal = pa.get(yDim, i + 1);
            float[] range = (float[]) map.get(rowKey);
            if (range == null) {
                range = new float[] {firstVal, secondVal};
                map.put(rowKey, range);
            } else {
                // When several pairs share a key, the stored range shrinks to their overlap: the
                // largest low and the smallest high.
                range[0] = Math.max(range[0], Math.min(firstVal, secondVal));
                range[1] = Math.min(range[1], Math.max(firstVal, secondVal));
            }
        }
        return map;
    }

}
