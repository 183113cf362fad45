package com.qualara.vis.model.elementTable;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.RowKeyIgnoringY;

/**
 * From GPL legend the following illustrates the general idea.
 * Each original coordinate expressed in canonical coordinates is decomposed
 * into two paired coordinates with different lengths. The merger of all
 * those paired coordinates will form the geometries. Thus they are first squeezed in width.
 * Then the height of all geometries is recalculated and compared to the previous height.
 * The vertical center line of all geometries is finally moved to the vertical half of the
 * original element.
 * 
 *   <------------------100%--------------------->
 *   +--------------------+--------------------+     
 *   |               +-+  |                    |
 *   |               +-+  |                    |
 *   | +-+           +-+  |                    |
 *   | +-+           | |  |             +-+    | 
 *   | | |           | |  |             | |    |
 *   | | |           | |  |             | |    |
 *   ------------------------------------------ 0%
 *   | | |           | |  |             | |    | 
 *   | | |           | |  |             | |    |
 *   | +-+           +-+  |             +-+    |
 *   |               | |  |                    |
 *   |               +-+  |                    |
 *   |               +-+  |                    |
 *   +--------------------+--------------------+     
 * <--50%->            <-----50%-------------->
 *   +--------------------+--------------------+     
 *   |               +---+|                    |
 *   |     +---------+   ||                    |
 *   | +---+         |   ||                    |
 *   | +---+         |   ||             +------+ 
 *   +---+-+         |   ||             |      |
 *   |   | |         |   ||             |      |
 *   ------------------------------------------ 0%
 *   |   | |         |   ||             |      | 
 *   | +-|-+         |   ||             |      |
 *   | | |           |   ||             +------+
 *   | | | +---------+   ||             
 *   | | | |             ||             
 *   | | | |             ||             
 *   +--------------------+--------------------+     
 *   
 */
@Copyright
final class CenterStackedModifier extends StackModifier {
    
    /**
     * Side for the current row: true stacks above 0.5, false below; precheckPairs sets it,
     * stackPair reads it, and it is false until precheckPairs first runs.
     */
    private boolean stackUpper;
    
    /**
     * Creates a new <code>CenterStackedModifier</code> with a specified <code>InterpolationType</code>.
     * @param type The InterpolationType to use.
     */
    CenterStackedModifier(final InterpolationType type) {
        super(type);
    }

    /**
     * Delegates unchanged; the centering comes from the two overrides below.
     */
    @Override
    public void apply(final ElementSubTable[] subtables, final Scale[] scales,
          final YDimensionStatus yStatus) throws VisualizationException {
        super.apply(subtables, scales, yStatus);
	}

    @Override
    protected void precheckPairs(final PointsInterpolation interpolation, 
            final PointArray array, final int rowNumber) {
        // Starting at zero means a row with no matching stack entries leaves both extents equal,
        // and that tie then selects the lower side.
        double maxStackAbove = 0.0f;
        double maxStackBelow = 0.0f;
        // Points are read in pairs, with index p as one end and p + 1 as the other.
        for (int p = 0; p < array.length(); p += 2) {
            // Half the pair's extent; for example, ends at 0.2 and 0.6 give h = 0.2.
            final float h = Math.abs(array.get(rowNumber, p + 1) - array.get(rowNumber, p)) / 2;
            // Skips zero-length pairs; a NaN h also fails this test.
            if (h > 0.0f) {
                final RowKeyIgnoringY rowKey = new RowKeyIgnoringY(array, interpolation.dimY, p);
                // Pairs with no stack entry for their key are ignored when choosing the side.
                final PositionModifier.Value value = interpolation.map.get(rowKey);
                if (value != null) {
                    maxStackAbove = Math.max(maxStackAbove, value.stackPositive + h);
                    maxStackBelow = Math.max(maxStackBelow, value.stackNegative + h);
                }
            }
        }
        // Picks the side whose tallest stack would stay shorter; equal extents stack below.
        stackUpper = maxStackAbove < maxStackBelow;
    }

    @Override
    protected void stackPair(final PointArray points, final int pointIndex, final PositionModifier.Value value, final int rowNumber, final float scaleFactor,
            final int dimY, final int direction) {
        final float h = Math.abs(points.get(rowNumber, pointIndex + 1) - points.get(rowNumber, pointIndex)) / 2;
        // NaN pairs are left untouched and do not grow the stack.
        if (! Float.isNaN(h)) {
            // Split case: h is divided across both sides, so with empty stacks and h = 0.2 the
            // pair becomes 0.4 to 0.6, and a following pair with h = 0.1 gives 0.35 to 0.65.
            if (dimY == 0 && direction % 2 == 1) {
                value.stackPositive += h / 2;
                value.stackNegative += h / 2;
                points.set(rowNumber, pointIndex, 0.5f - value.stackNegative);
                points.set(rowNumber, pointIndex + 1, 0.5f + value.stackPositive);
            } else if (stackUpper){
                points.set(rowNumber, pointIndex, 0.5f + value.stackPositive);
                value.stackPositive += h;
                points.set(rowNumber, pointIndex + 1, 0.5f + value.stackPositive);
            } else {
                points.set(rowNumber, pointIndex, 0.5f - value.stackNegative);
                value.stackNegative += h;
                points.set(rowNumber, pointIndex + 1, 0.5f - value.stackNegative);
            }
        }
    }

}
