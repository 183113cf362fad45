/*
 * Measures text with a single shared FontRenderContext instead of one taken from a Graphics
 * object. Height, ascent and descent are read from the line metrics of the sample string "Ag",
 * which has both a capital letter and a descender.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * FontUtility provides a shared font rendering context and utility methods for
 * determining font metrics.
 *
 */
public class FontUtility {

    private static final AffineTransform identity = AffineTransform.getTranslateInstance(0,0);
    /**
     * The identity transform, antialiasing on and fractional metrics off fix the context, so every
     * measurement uses the same settings.
     */
    private static final FontRenderContext frc = new FontRenderContext(identity, true, false);

    public static FontRenderContext getFontRenderContext() {
        return frc;
    }

    public static float stringWidth(Font font, String string) {
        return (float)font.getStringBounds(string, frc).getWidth();
    }

    public static float getHeight(Font font) {
        return font.getLineMetrics("Ag", frc).getHeight();
    }

    public static float getAscent(Font font) {
        return font.getLineMetrics("Ag", frc).getAscent();
    }

    public static float getDescent(Font font) {
        return font.getLineMetrics("Ag", frc).getDescent();
    }


}
