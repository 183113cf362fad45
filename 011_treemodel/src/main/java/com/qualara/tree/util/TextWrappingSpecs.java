package com.qualara.tree.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.font.FontRenderContext;
import java.util.Locale;

/**
 * How to wrap text by its width in pixels: the font it is shown in, the widest line allowed, the
 * locale of the text and the font measures of the target device.
 */
public class TextWrappingSpecs {

    private final Font mFont;
    private final int mWrapPixelLength;
    private final Locale mLocale;
    private final FontRenderContext mFontRenderContext;
    private final FontMetrics mFontMetrics;

    /**
     * metrics may be null. getWidth then measures with the font and render context instead.
     */
    public TextWrappingSpecs(Font font, int wrapPixelLength, Locale locale,
                             FontRenderContext frc, FontMetrics metrics) {
        mFont = font;
        mWrapPixelLength = wrapPixelLength;
        mLocale = locale;
        mFontRenderContext = frc;
        mFontMetrics = metrics;
    }

    public Font getFont() {
        return mFont;
    }

    public int getWrapPixelLength() {
        return mWrapPixelLength;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public FontRenderContext getFontRenderContext() {
        return mFontRenderContext;
    }

    /**
     * @param text a line of text
     * @return its width in pixels in the font
     */
    public int getWidth(String text) {
        // Device metrics take precedence. Otherwise the width comes from the font's string bounds,
        // rounded up, so 41.2 gives 42.
        if (mFontMetrics != null) {
            return mFontMetrics.stringWidth(text);
        }
        return (int) Math.ceil(mFont.getStringBounds(text, mFontRenderContext).getWidth());
    }
}
