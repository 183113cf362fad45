package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A mutable text configuration for a GenericRenderer.
 *
 * <p>All the rendering and measureing operations that use attached fonts assume that you
 * have set a context with the attached font using either setFont or
 * via an AString instance using one of the getAString or AString.getIterator
 * methods.</p>
 */
public class TextContext implements Cloneable {

    private final Locale locale;
    private final FontRenderContext fontRenderContext;
    private final VerticalCharacterRotation verticalCharacterRotation;
    /**
     * An identity transform with antialiasing on and fractional metrics off; every constructor
     * without an explicit context shares it.
     */
    private static final FontRenderContext defaultFontRenderContext =
            new FontRenderContext(AffineTransform.getTranslateInstance(0, 0), true, false);

    private BoxDecoration decoration; //default set in constructor
    private Font font; //default MANDATORY set in constructor
    private String ellipsis; //default set in font method

    private boolean ignoreNewLines = false;
    private boolean measureWhitespace = false;
    private boolean twoCharacterVertical = false;
    private boolean baselineRotated = false;
    private double maxAttachedWidth = 10000;
    private double maxAttachedHeight = 10000;
    private TextAlignment alignment; // no default
    private Float decimalOffset; // no default
    private Rectangle2D maxCharBounds;
    private boolean sizeInvariant = false;

    /**
     * Construct a default TextContext for the specified arguments, with an
     * empty box decoration and the default font render context.
     *
     * @param font mandatory font
     * @param locale the locale; if null, the default locale is used
     */
    public TextContext(Font font, Locale locale) {
        this(font, locale, new BoxDecoration(), defaultFontRenderContext);
    }

    /**
     * Construct a default TextContext for the specified arguments, with an
     * empty box decoration.
     *
     * @param font mandatory font
     * @param locale the locale; if null, the default locale is used
     * @param frc the font render context
     */
    public TextContext(Font font, Locale locale, FontRenderContext frc) {
        this(font, locale, new BoxDecoration(), frc);
    }

    /**
     * Construct a default TextContext for the specified arguments, with the
     * default font render context.
     *
     * @param font mandatory font
     * @param locale the locale; if null, the default locale is used
     * @param decoration a line or fill decoration.
     */
    public TextContext(Font font, Locale locale, BoxDecoration decoration) {
        this(font, locale, decoration, defaultFontRenderContext);
    }

    /**
     * Constructor without parameter checking.
     * @param font
     * @param locale
     * @param decoration
     * @param frc
     */
    public TextContext(Font font, Locale locale, BoxDecoration decoration,
            FontRenderContext frc) {
        this.decoration = decoration;
        // A null locale is replaced here, so getLocale and toString never see null.
        this.locale = (locale == null ? Locale.getDefault() : locale);
        this.fontRenderContext = frc;
        this.verticalCharacterRotation = new VerticalCharacterRotation(locale);
        // Checked only when assertions are on; setFont dereferences the font anyway, so null fails
        // there.
        assert font != null;
        setFont(font);
    }

    /**
     * Return the alignment setting.
     *
     * @return the alignment, can be null if not set
     */
    public TextAlignment getAlignment() {
        return alignment;
    }

    /**
     * Set the alignment setting.
     *
     * @param alignment if null, the alignment is not set.
     */
    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    /**
     * Return the decimal offset setting if specified.
     *
     * @return the offset from the right hand side of the decimal point for
     * determining the x coordinate of the text; can be null, not set.
     */
    public Float getDecimalOffset() {
        return decimalOffset;
    }

    /**
     * Set the decimal offset setting for determining the x offset of the text.
     *
     * @param offsetFromRightOfDecimalPoint if null, the decimal offset setting
     * is not specified; otherwise this offset setting is used for decimal
     * alignment.
     */
    public void setDecimalOffset(Float offsetFromRightOfDecimalPoint) {
        decimalOffset = offsetFromRightOfDecimalPoint;
    }

    /**
     * Return the decoration.
     *
     * @return if the text is to be drawn in a box, this is the decoration.
     */
    public BoxDecoration getDecoration() {
        return decoration;
    }

    /**
     * Set the decoration to be drawn if text is to be placed in a box.
     *
     * @param decoration if null, uses an empty decoration.
     */
    public void setDecoration(BoxDecoration decoration) {
        this.decoration = decoration == null ? new BoxDecoration() : decoration;
    }

    /**
     * Return the ellipsis we use, correctly set from the current font.
     *
     * @return the ellipsis we use, correctly set from the current font.
     */
    public String getEllipsis() {
        return ellipsis;
    }

    /**
     * Return the current font.
     *
     * @return the current font, always non-null.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Set the current font.
     *
     * @param font the font.
     */
    public final void setFont(Font font) {
        // The font must be non-null, because the ellipsis check below calls it.
        this.font = font;
        // Clears the cached bounds so getMaxCharBounds recomputes them for the new font.
        this.maxCharBounds = null;
        // Uses the single ellipsis character when the font has a glyph for it, and three periods
        // otherwise.
        if (font.canDisplay('\u2026')) {
            this.ellipsis = "\u2026";
        } else {
            this.ellipsis = "...";
        }
    }

    /**
     * Return the FontRenderContext we use.
     *
     * @return the FontRenderContext we use.
     */
    public FontRenderContext getFontRenderContext() {
        return fontRenderContext;
    }

    /**
     * Return true if the text should ignore newlines; false by default.
     *
     * @return true if the text should ignore newlines.
     */
    public boolean getIgnoreNewLines() {
        return ignoreNewLines;
    }

    /**
     * If true ignore new lines and generally imbedded control characters, since
     * they are generally not rendered in one line text fields.
     *
     * @param ignoreNewLines if true ignore new lines; false by default.
     */
    public void setIgnoreNewLines(boolean ignoreNewLines) {
        this.ignoreNewLines = ignoreNewLines;
    }

    /**
     * The locale to use.
     *
     * @return the locale to use.
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * The maximum height of the attached text box.
     *
     * @return floating point maximum height of an attached text box.
     */
    public double getMaxAttachedHeight() {
        return maxAttachedHeight;
    }

    /**
     * The maximum height of the attached text box.
     *
     * @param maxAttachedHeight a positive floating point number specifying the
     * maximum height of an attached text box, defaults to 10000.
     */
    public void setMaxAttachedHeight(double maxAttachedHeight) {
        this.maxAttachedHeight = maxAttachedHeight;
    }

    /**
     * The maximum width of the attached text box.
     *
     * @return floating point maximum width of an attached text box.
     */
    public double getMaxAttachedWidth() {
        return maxAttachedWidth;
    }

    /**
     * The maximum width of the attached text box.
     *
     * @param maxAttachedWidth a positive floating point number specifying the
     * maximum width of an attached text box, defaults to 10000.
     */
    public void setMaxAttachedWidth(double maxAttachedWidth) {
        this.maxAttachedWidth = maxAttachedWidth;
    }

    /**
     * Return the maximum character bounds for the current font, computed
     * lazily and cached until the font changes. The coordinate system for the
     * bounds is the text baseline at 0, 0. Don't modify the returned value.
     * @return the bounds.
     */
    public Rectangle2D getMaxCharBounds() {
        if (maxCharBounds == null) {
            // Computed once per font and shared, which is why callers must not modify the returned
            // rectangle.
            this.maxCharBounds = font.getMaxCharBounds(fontRenderContext);
        }
        return maxCharBounds;
    }

    /**
     * True if trailing whitespace should be included in text measurements.
     *
     * @return true if trailing whitespace should be included in text measurements.
     * false by default.
     */
    public boolean getMeasureWhitespace() {
        return measureWhitespace;
    }

    /**
     * Determine whether trailing whitespace characters should be accounted for
     * in text measurements. False by default.
     *
     * @param measureWhitespace if false, the rendered width of strings ignores
     * trailing whitespace, i.e., the width ends at the non-whitespace
     * character closest to the end of the string.
     */
    public void setMeasureWhitespace(boolean measureWhitespace) {
        this.measureWhitespace = measureWhitespace;
    }

    /**
     * Return the two character vertical setting.
     *
     * @return true if two character vertical is set.
     */
    public boolean getTwoCharacterVertical() {
        return twoCharacterVertical;
    }

    /**
     * Set the two character vertical setting. The default is false.
     *
     * @param state the new setting.
     */
    public void setTwoCharacterVertical(boolean state) {
        twoCharacterVertical = state;
    }

    /**
     * Return true if the label form of text is being used, where the baseline
     * is considered to be at zero.
     *
     * @return true if the baseline is rotated.
     */
    public boolean isBaselineRotated() {
        return baselineRotated;
    }

    /**
     * Set if the label form of text is being used, where the baseline is
     * treated as zero and text is rotated on its baseline.
     *
     * @param baselineRotated true when the label form is being used.
     */
    public void setBaselineRotated(boolean baselineRotated) {
        this.baselineRotated = baselineRotated;
    }

    /**
     * Specify that the descendants of this text context are size invariant.
     *
     * @param sizeInvariant true if the descendants of this text context are
     * size invariants.
     */
    public void setSizeInvariant(boolean sizeInvariant) {
        this.sizeInvariant = sizeInvariant;
    }

    /**
     * Determine if the text can't be simply rotated with the basic draw string
     * and the current graphic's transformation.
     *
     * @param text the text for which we determine if it can be simply rotated.
     * @return true if it cannot be simply rotated, false otherwise.
     */
    public boolean cannotRotateSimply(String text) {
        return verticalCharacterRotation.cannotBeRotatedSimply(text);
    }

    /**
     * See cannotRotateSimply(String text).
     * @param c
     * @return true if cannot rotate simply.
     */
    public boolean cannotRotateSimply(char c) {
        return verticalCharacterRotation.cannotBeRotatedSimply(c);
    }

    /**
     * See cannotRotateSimply(String text).
     *
     * @param text
     * @return if we cannot rotate simply, true.
     */
    public boolean cannotRotateSimply(CharacterIterator text) {
        return verticalCharacterRotation.cannotBeRotatedSimply(text);
    }

    /**
     * Creates a new attributed string based on a string and the fonts in this
     * text context. This is the preferred method for creating AStrings, as
     * the include correct font info.
     *
     * @param text the text, can be empty.
     * @return the new attributed string.
     */
    public AString getAString(String text) {
        AString aString = new AString(text);
        // An empty string gets no font attribute, since an attribute cannot be added over a
        // zero-length range.
        if (text.length() > 0) {
            aString.addAttribute(TextAttribute.FONT, this.font);
        }
        return aString;
    }

    /**
     * @return An attributed character iterator over the given text, using the
     * font of this text context.
     * @param text The string for which we want to obtain an attribute iterator.
     */
    public AttributedCharacterIterator getAttributeIterator(String text) {
        AString s = new AString(text);
        s.setFont(this.font);
        return s.getIterator();
    }

    /**
     * Return the maximum character bounds for the specified ACI and the current
     * font: the union of the maximum character bounds of the fonts derived
     * from each attribute run. The coordinate system for the bounds is the
     * text baseline at 0, 0. Don't modify the returned value.
     * @param iterator the iterator to obtain bounds for.
     * @return the bounds.
     */
    public Rectangle2D getMaxCharBounds(AttributedCharacterIterator iterator) {
        Rectangle2D result = null;
        Font base = font;
        // Walks one attribute run at a time, starting each step at the previous run's limit.
        for (iterator.first(); iterator.getIndex() < iterator.getEndIndex();
                iterator.setIndex(iterator.getRunLimit())) {
            // Each run's attributes are applied over the context font, so runs without a font
            // attribute still measure with the context font.
            Font f = base.deriveFont(iterator.getAttributes());
            Rectangle2D mxc = f.getMaxCharBounds(fontRenderContext);
            if (result != null) {
                // The result is the union over all runs, for example a larger superscript font
                // widening the height.
                result = result.createUnion(mxc);
            } else {
                result = mxc;
            }
        }
        // Reached only when the iterator has no characters, so the loop never ran.
        if (result == null) {
            // empty iterator
            return getMaxCharBounds();
        }
        return result;
    }

    /**
     * Return the width of the specified string so it can be fit into a given
     * rectangle with this context's font.
     *
     * @param text the text to measure.
     * @return width of the text.
     */
    public float measureWidth(String text) {
        int length = text.length();
        if (!measureWhitespace) {
            int end = length;
            // Strips only trailing whitespace; leading whitespace is always measured. For "ABC   "
            // only "ABC" is measured.
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            if (end != length) {
                text = text.substring(0, end);
            }
        }
        return (float) font.getStringBounds(text, fontRenderContext).getWidth();
    }

    /**
     * As measureWidth(String) except this one take an iterator.
     *
     * @param iterator the attributed text iterator.
     * @return width of the text.
     */
    public float measureWidth(AttributedCharacterIterator iterator) {
        return measureWidth(iterator, iterator.getBeginIndex(),
                iterator.getEndIndex());
    }

    /**
     * As measureWidth(String) except this one take an iterator and seeks values
     * from start to end. Superscripted characters are scaled down when being
     * measured by a factor of two thirds per superscript level.
     *
     * @param iter the attributed text iterator.
     * @param start start index, inclusive.
     * @param end end index, exclusive.
     * @return width of the text.
     */
    public float measureWidth(AttributedCharacterIterator iter, int start, int end) {
        if (!measureWhitespace) {
            // Trimming moves end back but never past start, so all-whitespace input gives zero
            // width.
            while (end > start && Character.isWhitespace(iter.setIndex(end - 1))) {
                end--;
            }
        }
        if (end == start) {
            return 0;
        }
        // The measurer spans the whole iterator, so advances between start and end include the
        // context of the surrounding text.
        TextMeasurer measurer = new TextMeasurer(iter, fontRenderContext);
        double result = 0;
        while (start < end) {
            iter.setIndex(start);
            // Splits the range where the superscript level changes, so each part is scaled by its
            // own level.
            int runEnd = Math.min(end,
                    iter.getRunLimit(TextAttribute.SUPERSCRIPT));
            float size = measurer.getAdvanceBetween(start, runEnd);
            Integer level = (Integer) iter.getAttribute(
                    TextAttribute.SUPERSCRIPT);
            if (level != null && level.intValue() != 0) {
                // Each superscript or subscript level multiplies width by two thirds; level 2
                // gives 4/9 of the full advance.
                size = (float) (size * Math.pow(2. / 3., Math.abs(level.doubleValue())));
            }
            result += size;
            start = runEnd;
        }
        return (float) result;
    }

    /**
     * As measureWidth(String) except this one take an attributed character
     * iterator, and determines the width of the text up to the offset of the
     * (first) decimal point in the text, separated by the decimal point
     * separator in this text attribute's locale.
     * @param iter the iterator to measure.
     * @return width of text until decimal point, if any.
     */
    public float measureWidthToDecimal(AttributedCharacterIterator iter) {
        // Uses the locale's decimal separator, so with a comma locale "13,45" is measured up to
        // the comma.
        char decimal = (locale == null) ? new DecimalFormatSymbols().getDecimalSeparator() :
                new DecimalFormatSymbols(locale).getDecimalSeparator();
        StringBuilder b = new StringBuilder();
        char c = iter.first();
        // Stops at the first separator, or measures all text if there is none; font attributes on
        // the iterator are ignored and the context font is used.
        while (c != CharacterIterator.DONE && c != decimal) {
            b.append(c);
            c = iter.next();
        }
        return (float) font.getStringBounds(b.toString(), fontRenderContext).getWidth();
    }

    /**
     * Return true if and only if the configuration context of this text cannot
     * change.
     *
     * @return true if the invariant is enforced.
     */
    public boolean sizeInvariant() {
        return sizeInvariant;
    }

    /**
     * A shallow clone will do just fine here.
     *
     * @return the clone.
     */
    public Object clone() {
        try {
            // Shallow copy: the clone shares the decoration, font and locale objects, and all
            // later setters replace fields instead of mutating them.
            return super.clone();
        } catch(CloneNotSupportedException e) {
            // Not possible
            return null;
        }
    }

    public String toString() {
        StringWriter w = new StringWriter();
        // The font and decoration are never null here; the decoration is only null if a
        // constructor was given null directly.
        w.write("font=" + font.getName() + '-' + font.getSize());
        w.write(", box{" + decoration.toString() + '}');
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

    VerticalCharacterRotation getVerticalCharacterRotation() {
        return verticalCharacterRotation;
    }
}
