/*
 * Builds the AWT stroke for drawing from a RendererContext. getStroke picks a width and reuses the
 * context's stroke when width and dashing would not change. Otherwise it builds a new BasicStroke
 * whose dash lengths are Length values converted to pixels at that width.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.Length;

import java.awt.BasicStroke;

public class StrokeUtilities {
    /**
     * Widths closer than 0.011 count as equal, so 2.005 matches 2.0 but 2.02 does not; a match
     * also needs the context to give no dash array.
     */
    private static boolean isSameStroke(BasicStroke stroke, float calculatedSize, Length[] dashArray) {
        if (!(Math.abs(calculatedSize - stroke.getLineWidth()) < 0.011))
            return false;

        return dashArray == null;
    }

    /**
     * With no context dash array, returns the dashing already made from the style.
     */
    private static float[] getDashing(Length[] dashArray, float calculatedSize, float[] defaultDashing) {
        if (dashArray == null) {
            return defaultDashing;
        }

        float[] result = new float[dashArray.length];

        for (int i = 0; i < dashArray.length; i++) {
            result[i] = dashArray[i].getValueInPixels(calculatedSize);
        }

        return result;
    }

    /**
     * Gets a stroke that matches the stroke width and dashing of the RendererContext.
     * @param context Container of Style, calculatedSize, necessary for the stroke.
     * @param isEdge If true, the line width of the context's stroke is used instead of the context's stroke width.
     * @return A stroke.
     */
    public static BasicStroke getStroke(RendererContext context, boolean isEdge) {
        final BasicStroke defaultStroke = context.getStroke();

        float calculatedSize = isEdge ? defaultStroke.getLineWidth() : context.getStrokeWidth();
        // A NaN context width falls back to the existing stroke's line width.
        if (Float.isNaN(calculatedSize)) {
            calculatedSize = defaultStroke.getLineWidth();
        }

        final Length[] contextSpecifiedDashArray = context.getDashArray();

        if (isSameStroke(defaultStroke, calculatedSize, contextSpecifiedDashArray)) {
            return defaultStroke;
        }

        float[] defaultDashing = null;
        // Context dashes win; the style's dashes are used only when the context has none.
        if (contextSpecifiedDashArray == null) {
            defaultDashing = makeDashArray(context.getStyle().getDashArray(), calculatedSize);
        } else {
            defaultDashing = makeDashArray(contextSpecifiedDashArray, calculatedSize);
        }

        // Cap, join, miter limit and dash phase come from the context stroke; only width and
        // dashing change.
        return new BasicStroke(calculatedSize, defaultStroke.getEndCap(),
                    defaultStroke.getLineJoin(), defaultStroke.getMiterLimit(),
                    getDashing(contextSpecifiedDashArray, calculatedSize, defaultDashing), defaultStroke.getDashPhase());
    }

    /**
     * A null input yields null, which BasicStroke draws as a solid line.
     */
    private static float[] makeDashArray(final Length[] dArray, float size) {
        if (dArray == null) {
            return null;
        }

        float[] floatArray = new float[dArray.length];
        for (int j = 0; j < floatArray.length; j++) {
            floatArray[j] = dArray[j].getValueInPixels(size);
        }

        return floatArray;
    }
}
