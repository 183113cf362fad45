/*
 * Builds a points interpolation anchored where zero falls on the y position scale, interpolates
 * the element tables with it, and then sets the values that have no cases to zero.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystem;

class ZeroOutMissingsModifier extends PositionModifier {
    @Override
    public void apply(ElementSubTable[] elementTables, Scale[] position, boolean yDimFree) throws VisualizationException {
        int yDimension = ScaleSystem.getYDimension(position);
        // The baseline passed in is data value 0 on the y scale, converted to canonical
        // coordinates.
        PointsInterpolation interpolation = makeInterpolation(elementTables, position, position[yDimension].toCanonicalCoordinates(0d));
        interpolateTables(elementTables, interpolation);
        setValuesWithNoCasesToZero(elementTables, interpolation);

    }
}
