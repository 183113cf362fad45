package com.qualara.charteditor.util;

import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

/**
 * Reads and writes colours as VizML writes them ("#rrggbb", "transparent").
 */
public final class ColorDecoder {

    /** The binning renderers: by the colour's saturation, or its brightness for a grey. */
    public static final String kSaturation = "saturation";
    public static final String kBrightness = "brightness";

    private ColorDecoder() {
    }

    /** The colour of the string; "transparent" is clear white, a bad string null. */
    public static Color getColor(final String value) {
        if (value == null) {
            return null;
        }
        final String v = value.trim();
        if ("transparent".equalsIgnoreCase(v)) {
            // White with alpha 0. getColorValue turns any colour with alpha 0 back into
            // "transparent".
            return new Color(255, 255, 255, 0);
        }
        try {
            // A missing "#" is added, so "ff0000" and "#ff0000" read the same. Text Color.decode
            // cannot parse gives null instead of an exception.
            return Color.decode(v.startsWith("#") ? v : "#" + v);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    /** The colour as "#rrggbb", or "transparent" when it is clear. */
    public static String getColorValue(final Color c) {
        if (c == null) {
            return null;
        }
        if (c.getAlpha() == 0) {
            return "transparent";
        }
        // Partial alpha is not written. Only full transparency survives the round trip; a
        // half-clear red comes back opaque.
        return "#" + DrawUtil.hex(c.getRed()) + DrawUtil.hex(c.getGreen()) + DrawUtil.hex(c.getBlue());
    }

    /** The fill colour of the style as a string: its colour, else its secondary colour, else null. */
    public static String getProperStyleColor(final StyleSpecification style) {
        // style must not be null. Only when its colour is null is the secondary colour tried.
        Color c = style.getColor();
        if (c == null) {
            c = style.getSecondaryColor();
        }
        return getColorValue(c);
    }

    /** The renderer that shades binned marks of the colour. */
    public static String getBinningRenderer(final Color c) {
        if (c == null) {
            return kSaturation;
        }
        final float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
        // Saturation below 0.1 counts as grey. For example, (128,128,128) has saturation 0 and
        // gives brightness, while pure red gives saturation. A null colour gives saturation.
        return (hsb[1] < 0.1f) ? kBrightness : kSaturation;
    }
}
