/*
 * Holds the settings used to measure text (a font, a locale, box decoration, a font render context
 * and flags for whitespace, line breaks and vertical writing) and measures widths and glyph bounds
 * from them. All constructors funnel into the four-argument one, which calls setFont so the
 * ellipsis string is chosen and the bounds cache is reset before any measuring. Widths of
 * attributed text are split into superscript runs, and each run's advance is cached in a static
 * weak map keyed by its characters, font and superscript value. Max glyph bounds are cached per
 * font in an instance map. Cloning is shallow, so clones share the decoration and that map.
 */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Documents information to be used in measuring text.
 * The locale is immutable, but the font, box decoration and font render context may be updated.
 */

public class TextContext implements Cloneable {
    public TextContext(Font font, Locale locale) {
        // The default render context has an identity translation, antialiasing on and fractional
        // metrics off.
        this(font, locale, new BoxDecoration(), new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false));
    }

    public TextContext(Font font, Locale locale, FontRenderContext fontRenderContext) {
        this(font, locale, new BoxDecoration(), fontRenderContext);
    }

    public TextContext(Font font, Locale locale, BoxDecoration decoration) {
        this(font, locale, decoration, new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false));
    }

    public TextContext(Font font, Locale locale, BoxDecoration decoration, FontRenderContext fontRenderContext) {
        this.decoration = decoration;
        // A null locale falls back to the JVM default locale.
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.fontRenderContext = fontRenderContext;
        verticalCharacterRotation = new VerticalCharacterRotation(locale);
        // The assert is checked only with assertions enabled; otherwise a null font fails in
        // setFont when canDisplay is called on it.
        assert font != null;
        setFont(font);
    }

    public void setFontRenderContext(FontRenderContext fontRenderContext) {
        this.fontRenderContext = fontRenderContext;
    }

    public final void setFont(Font font) {
        this.font = font;
        // Cleared so the next getMaxCharBounds call recomputes the bounds for the new font instead
        // of returning those of the old one.
        this.maxCharBounds = null;
        // The single ellipsis character is used only when the font has a glyph for it; otherwise
        // three periods are used.
        if (font.canDisplay(_L_ELLIPSIS)) {
            ellipsis = _S_ELLIPSIS;
        } else {
            ellipsis = "...";
        }

    }
    private static final char _L_ELLIPSIS = 0x2026;
    private static final String _S_ELLIPSIS = String.valueOf(_L_ELLIPSIS);

    public TextAlignment getAlignment() {
        return alignment;
    }
    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public Float getDecimalOffset() {
        return this.decimalOffset;
    }
    public void setDecimalOffset(Float decimalOffset) {
        this.decimalOffset = decimalOffset;
    }

    public BoxDecoration getDecoration() {
        return decoration;
    }
    public String getEllipsis() {
        return ellipsis;
    }

    public Font getFont() {
        return font;
    }
    public FontRenderContext getFontRenderContext() {
        return fontRenderContext;
    }

    public boolean getIgnoreNewLines() {
        return ignoreNewLines;
    }
    public void setIgnoreNewLines(boolean shouldIgnore) {
        ignoreNewLines = shouldIgnore;
    }

    public Locale getLocale() {
        return locale;
    }

    public double getMaxAttachedHeight() {
        return maxAttachedHeight;
    }
    public void setMaxAttachedHeight(double maxAttachedHeight) {
        this.maxAttachedHeight = maxAttachedHeight;
    }

    public double getMaxAttachedWidth() {
        return maxAttachedWidth;
    }
    public void setMaxAttachedWidth(double maxAttachedWidth) {
        this.maxAttachedWidth = maxAttachedWidth;
    }

    /**
     * The max character bounds is the general bounding rectangle for all the glyphs defined by the font.
     * @return A frame appropriate to the size of all glyphs.
     */
    public Rectangle2D getMaxCharBounds() {
        // Computed lazily from the current font and render context, then kept until setFont clears
        // it.
        if (maxCharBounds == null) {
            maxCharBounds = font.getMaxCharBounds(fontRenderContext);
        }
        // Recording the bounds under the font lets getMaxCharBounds(AttributedCharacterIterator)
        // reuse them when a run derives an equal font.
        knownSizes.put(font, maxCharBounds);
        return maxCharBounds;
    }

    public boolean getMeasureWhitespace() {
        return measureWhitespace;
    }
    public void setMeasureWhitespace(boolean useWhitespace) {
        this.measureWhitespace = useWhitespace;
    }

    public boolean getTwoCharacterVertical() {
        return twoCharacterVertical;
    }
    public void setTwoCharacterVertical(boolean twoCharacterVertical) {
        this.twoCharacterVertical = twoCharacterVertical;
    }
    VerticalCharacterRotation getVerticalCharacterRotation() {
        return this.verticalCharacterRotation;
    }

    public boolean isBaselineRotated() {
        return baselineRotated;
    }
    public void setBaselineRotated(boolean baselineRotated) {
        this.baselineRotated = baselineRotated;
    }

    public void setSizeInvariant(boolean sizeInvariant) {
        this.sizeInvariant = sizeInvariant;
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares the decoration, the font and the
     * knownSizes map. The catch cannot fire because the class implements Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Produces text such as font=Name-12, box{...}, align=X, locale=en_US. Each flag is appended
     * only when it is true, and alignment only when it is not null.
     */
    public String toString() {
        StringWriter w = new StringWriter();
        w.write("font=" + font.getName() + "-" + font.getSize());
        w.write(", box{" + decoration.toString() + "}");
        if (alignment != null) {
            w.write(", align=" + alignment);
        }
        if (ignoreNewLines) {
            w.write(", ignoreNewLines");
        }
        if (measureWhitespace) {
            w.write(", useWhitespace");
        }
        if (twoCharacterVertical) {
            w.write(", twoCharacterVertical");
        }
        if (baselineRotated) {
            w.write(", baselineRotated");
        }
        w.write(", locale=" + locale.toString());
        return w.getBuffer().toString();

    }

    public boolean cannotRotateSimply(String s) {
        return this.verticalCharacterRotation.cannotBeRotatedSimply(s);
    }

    public boolean cannotRotateSimply(char s) {
        return this.verticalCharacterRotation.cannotBeRotatedSimply(s);
    }

    public boolean cannotRotateSimply(CharacterIterator iter) {
        return this.verticalCharacterRotation.cannotBeRotatedSimply(iter);
    }

    public AString getAString(String s) {
        // An empty string gets a plain instance with no font attribute.
        if (s.length() > 0) {
            return AString.getInstance(s, TextAttribute.FONT, font);
        }
        else {
            return AString.getInstance(s);
        }
    }

    public AttributedCharacterIterator getAttributeIterator(String s) {
        return AString.getInstance(s, TextAttribute.FONT, font).getIterator();
    }

    /**
     * Walks the iterator run by run and derives a font from the context font plus each run's
     * attributes. It takes that font's max bounds from knownSizes or computes and caches them,
     * then unions them across runs. For example, runs at 12 and 18 points give a rectangle
     * covering both. An empty iterator leaves res null and falls back to the context font's
     * bounds.
     */
    public Rectangle2D getMaxCharBounds(AttributedCharacterIterator s) {
        Rectangle2D res = null;
        Font f = font;
        Rectangle2D thisBounds;
        Font sF = null;
        char currentChar;
        s.first();
        while (s.getIndex() < s.getEndIndex()) {
            sF = f.deriveFont(s.getAttributes());
            thisBounds = knownSizes.get(sF);
            if (thisBounds == null) {
                thisBounds = sF.getMaxCharBounds(fontRenderContext);
                knownSizes.put(sF, thisBounds);
            }
            if (res != null) {
                res = res.createUnion(thisBounds);
            }
            else {
                res = thisBounds;
            }
            // Jumping to the run limit skips to the next attribute run. At the end index setIndex
            // returns DONE, which ends the loop.
            currentChar = s.setIndex(s.getRunLimit());
            if (currentChar == AttributedCharacterIterator.DONE) {
                break;
            }
        }
        if (res == null) {
            return this.getMaxCharBounds();
        }
        else {
            return res;
        }
    }

    /**
     * Unless measureWhitespace is set, trailing whitespace is dropped first, so "ab  " is measured
     * as "ab".
     */
    public float measureWidth(String text) {
        if (!measureWhitespace) {
            int pos = text.length();
            while (pos > 0 && Character.isWhitespace(text.charAt(pos - 1))) {
                pos--;
            }
            if (pos != text.length()) {
                text = text.substring(0, pos);
            }
        }
        // Empty or all-whitespace text returns 0 here, because TextLayout rejects a zero-length
        // string.
        if (text.isEmpty()) {
            return 0;
        }
        TextLayout layout = new TextLayout(text, font, fontRenderContext);
        float res = (float) layout.getAdvance();
        return res;
    }

    public float measureWidth(AttributedCharacterIterator text) {
        return this.measureWidth(text, text.getBeginIndex(), text.getEndIndex());
    }

    /**
     * Measures the range [start, limit) as the sum of advances of runs with a constant SUPERSCRIPT
     * value. For "x2" with only "2" superscripted, the runs are [0,1) and [1,2), measured
     * separately and added.
     */
    public float measureWidth(AttributedCharacterIterator text, int start, int limit) {
        int localStart = start;
        int localEnd = limit;
        float result = 0;
        int runLimit;
        if (!measureWhitespace) {
            // Trailing whitespace is trimmed by index, so the iterator's position moves as a side
            // effect.
            while (localEnd > localStart && Character.isWhitespace(text.setIndex(localEnd - 1))) {
                localEnd--;
            }
        }
        if (localEnd == localStart) {
            return 0;
        }
        while (localStart < localEnd) {
            text.setIndex(localStart);
            // The run ends where SUPERSCRIPT changes after localStart, clamped so it never passes
            // the trimmed end.
            runLimit = Math.min(localEnd, text.getRunLimit(TextAttribute.SUPERSCRIPT));
            // A run limit of zero ends the measurement here.
            if (runLimit == 0) {
                break;
            }
            result += fastMeasureWidth(text, localStart, runLimit);
            localStart = runLimit;

        }
        return result;
    }
    /**
     * Looks up the advance of [start, limit) in the shared cache and on a miss lays out the range
     * with TextLayout and stores it. The layout uses the iterator's own attributes, while the key
     * falls back to the context font only when the range has no FONT attribute.
     */
    private float fastMeasureWidth(AttributedCharacterIterator text, int start, int limit) {
        if (start == limit) {
            return 0;
        }
        // Building the key moves the iterator's index through the range.
        ACIKey thisKey = new ACIKey(text, start, limit, font);
        Float res = known.get(thisKey);
        if (res != null) {
            return res;
        }
        else {
            // Only a partial range is wrapped, so that TextLayout sees just those characters. The
            // full range is laid out directly.
            if (start != text.getBeginIndex() || limit != text.getEndIndex()) {
                if (start != limit) {
                    text = new SubAttributedCharacterIterator(text, start, limit);
                }
            }
            Float result = new TextLayout(text, fontRenderContext).getAdvance();
            known.put(thisKey, result);
            return result;
        }
    }

    /**
     * A cache key that compares the characters of a range together with the font and the
     * superscript value read at its first character. It relies on callers passing ranges whose
     * superscript does not change.
     */
    private static final class ACIKey {
        public ACIKey(AttributedCharacterIterator text, int start, int end, Font overrideFont) {
            // Attributes are read at the start position only.
            text.setIndex(start);
            if (text.getAttribute(TextAttribute.FONT) == null) {
                font = overrideFont;
            }
            else {
                font = (Font) text.getAttribute(TextAttribute.FONT);
            }
            superscript = (Integer) text.getAttribute(TextAttribute.SUPERSCRIPT);
            chars = new char[end - start];

            // Copies the characters by reading current() at start and then next() until the array
            // is full; an empty range leaves a zero-length array.
            if (end - start > 0) {
                int pos = 0;
                chars[pos++] = text.current();
                while (pos < chars.length) {
                    chars[pos++] = text.next();
                }
            }

        }
        private final char[] chars;
        private final Font font;
        private final Integer superscript;

        @Override
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ACIKey acikey = (ACIKey) o;

            if (!Arrays.equals(chars, acikey.chars)) return false;
            if (!font.equals(acikey.font)) return false;
            // Superscript values are equal when both are null or both are equal Integers.
            return superscript != null ? superscript.equals(acikey.superscript) : acikey.superscript == null;

        }

        @Override
        public int hashCode() {
            // Built from the same three fields as equals, so equal keys hash alike. A null
            // superscript adds nothing to the hash.
            int result = Arrays.hashCode(chars);
            result = 31 * result + font.hashCode();
            if (superscript != null) {
                result = 31 * result + superscript.hashCode();
            }
            return result;
        }
    }

    /**
     * Returns the width, in the context font, of the text before the first decimal separator of
     * the locale. For example, with a period separator, "12.5" yields the width of "12". Without a
     * separator the whole text is measured. Attributes on the iterator are ignored.
     */
    public float measureWidthToDecimal(AttributedCharacterIterator text) {
        char separator;
        if (locale == null) {
            separator = (new DecimalFormatSymbols()).getDecimalSeparator();
        }
        else {
            separator = (new DecimalFormatSymbols(locale)).getDecimalSeparator();
        }
        StringBuilder sb = new StringBuilder();
        char cc = text.first();
        while (cc != AttributedCharacterIterator.DONE && cc != separator) {
            sb.append(cc);
            cc = text.next();
        }
        Rectangle2D r = font.getStringBounds(sb.toString(), fontRenderContext);
        return (float) r.getWidth();
    }

    public void setDecoration(BoxDecoration decoration) {

        // A null decoration is replaced by a fresh default BoxDecoration.
        this.decoration = decoration == null ? new BoxDecoration() : decoration;
    }

    public boolean sizeInvariant() {
        return sizeInvariant;
    }

    private FontRenderContext fontRenderContext;
    private final VerticalCharacterRotation verticalCharacterRotation;
    private final Locale locale;

    private BoxDecoration decoration;
    private Font font;
    private String ellipsis;

    // Writing control fields
    /** Don't line break inside an attached text fragment (but do allow real new lines) */
    private boolean ignoreNewLines = false;
    /** Terminal whitespace is significant for all (attached and non-attached) wrapping calculations */
    private boolean measureWhitespace = false;
    /** Rotate all characters in their own boxes.  Definitely not for general-purpose text writing. */
    private boolean twoCharacterVertical = false;
    /** Rotate the baseline for vertical text rather than rotating the characters. */
    private boolean baselineRotated = false;
    /** The maximum width of any text segment (not used for non-attached wrapping). Text is truncated to this width, if necessary. */
    private double maxAttachedWidth = 10000;
    /** The maximum height of any text segment (not used for non-attached wrapping). Text is truncated to this height, if necessary. */
    private double maxAttachedHeight = 10000;

    /**
     * May be null; toString then omits it.
     */
    private TextAlignment alignment;
    /**
     * Nullable; it is only stored and returned here.
     */
    private Float decimalOffset;
    /**
     * Null means not yet computed for the current font.
     */
    private Rectangle2D maxCharBounds;
    private boolean sizeInvariant = false;
    /**
     * Per-instance cache from a font to its max char bounds, filled by both getMaxCharBounds
     * methods.
     */
    private Map<Font, Rectangle2D> knownSizes = new HashMap<>();

    /**
     * Shared by every instance. WeakHashMap drops an entry once its key is no longer strongly
     * reachable, and each ACIKey is referenced only by this map after the call that made it, so
     * entries may vanish at any garbage collection.
     */
    private static final Map<ACIKey, Float> known = new WeakHashMap<>();

    public static final float SUPERSCRIPT_SIZE_ADJUST = 1.2f;
}
