package com.qualara.vis.processors;

import com.qualara.vis.util.FontUtility;

import java.awt.Font;
import java.awt.font.TextLayout;

/**
 * A text item and the layout to render.
 */
public class TextWithLayout {

    /**
     * The text string.
     */
    public final String text;

    /**
     * The font to use.
     */
    public final Font font;

    /**
     * The layout.
     */
    public final TextLayout layout;

    public TextWithLayout(String text, Font font) {
        // TextLayout rejects an empty string, so empty text is replaced by a single space, and the
        // text field then holds that space.
        this.text = text.length() == 0 ? " " : text;
        this.font = font;
        this.layout = new TextLayout(this.text, font, FontUtility.getFontRenderContext());
    }

    public String toString() {
        return super.toString() + "[" + "text=" + text + " " + "font=" + font + " " + "layout=" + layout + "]";
    }
}
