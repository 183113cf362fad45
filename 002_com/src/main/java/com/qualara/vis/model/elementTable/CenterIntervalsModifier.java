/*
 * Moves each paired interval along the Y dimension so its midpoint sits on the center of the Y
 * scale's range without margin, keeping its length. apply computes that center once in canonical
 * coordinates and passes it to centerPoints for every sub-table whose positions are paired. Other
 * sub-tables are left as they are.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.model.CasedPointArray;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;
import com.qualara.vis.util.PointArray;

class CenterIntervalsModifier extends PositionModifier {

//----------------------------------------------------------------------------
//========== POSITION ====================================================
//----------------------------------------------------------------------------
    public void apply(ElementSubTable[] subTables, Scale[] scales, boolean yDimFree) {
        int dim = ScaleSystem.getYDimension(scales);
        float yCenter = getYCenterPoint(scales[dim]);
        for (int i = 0; i < subTables.length; i++) {
            ElementSubTable table = subTables[i];
            if (table.pairedPositionCoordinates()) {
                centerPoints(table.getPositions(), dim, yCenter);
            }
        }
    }

//----------------------------------------------------------------------------
    private float getYCenterPoint(Scale scale) {
        double val = scale.getRangeWithoutMargin().getCenter();
        return scale.toCanonicalCoordinates(val);
    }

//----------------------------------------------------------------------------
    private void centerPoints(CasedPointArray given, int dim, float yCenter) {
        // Item i owns points 2i and 2i+1. Example: center 0.5 and pair (0.2, 0.6) give diff 0.4
        // and new pair (0.3, 0.7). A reversed pair (0.6, 0.2) becomes (0.7, 0.3), so orientation
        // is kept.
        for (int i = 0; i < given.getItemCount(); i++) {
            PointArray pointArray = given.getPoints();
            float yLow = pointArray.get(dim, i * 2);
            float yHigh = pointArray.get(dim, i * 2 + 1);
            float yDiff = yHigh - yLow;
            pointArray.set(dim, i * 2, yCenter - yDiff * 0.5f);
            pointArray.set(dim, i * 2 + 1, yCenter + yDiff * 0.5f);
            //keep the interval length, centered on the center Y val.
        }
    }

}
