/*
 * Holds drawing and text attributes as strings and turns them on demand into typed values: colors,
 * gradients, lengths, fonts, strokes, box decorations and text contexts. A lookup reads this
 * style's own map and then walks the chain of parent styles until a value appears, so the shared
 * static defaults sit at the root. Parsed results are kept in a synchronized per-instance cache
 * keyed mostly by attribute name, which a child copies from its parent only when it adds no
 * overrides. An optional text frame style adds its paddings and margins and supplies stroke, fill,
 * shadow and border fallbacks; changing it through setTextFrameStyle drops the cache entries built
 * from it.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.style.FontStyleType;
import com.qualara.vis.specification.style.FontUnderlineType;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.GradientMethodType;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.StringUtilities;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.TextContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n" +
           "(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\n" +
           "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Style implements Cloneable
{
    /**
     * Draw-type tokens whose string form is the attribute name that getColor(ImportanceType,
     * DrawType) reads as its fallback color; the private constructor keeps these two as the only
     * instances.
     */
    public static final DrawType FILL = new DrawType("fill");
    public static final DrawType STROKE = new DrawType("stroke");

    /**
     * Importance tokens naming the "color" and "color2" attributes; in populateBoxDecoration MAIN
     * feeds the fill paint and SECONDARY the border color, each falling back to a DrawType color.
     */
    public static final ImportanceType MAIN = new ImportanceType("color");
    public static final ImportanceType SECONDARY = new ImportanceType("color2");

    private final static String DEFAULT_FONT_FAMILY = "Dialog";

    /**
     * Static fields initialize in textual order. The font family set and baseStyle must come
     * before the derived defaults, because the chaining constructors read from baseStyle and fail
     * on a null parent. The token constants above must exist before the private constructor calls
     * toString on them.
     */
    private static final Set FAMILIES = makeFamiliesList();
    /**
     * Root of every chain and the only instance with no parent; it holds the built-in defaults.
     */
    private static final Style baseStyle = new Style();
    private static final Style defaultStyle = new Style(baseStyle);
    /**
     * The text default adds 1px padding, and isMarginsAndPaddingsDefault and mergeBoxDecoration
     * treat a padding of exactly 1 as matching it.
     */
    private static final Style defaultTextStyle = new Style(baseStyle, makeTextOverrides());
    /**
     * Shared hidden style: fill, stroke and both importance colors are transparent, but visible is
     * not set, unlike the fresh instance from getInvisibleStyle.
     */
    private static final Style hiddenStyle = new Style(baseStyle, makeHiddenOverrides(false));
    private static final Style defaultFrameStyle = new Style(baseStyle, makeFrameOverrides());

    /**
     * This style's string attributes. When built with overrides it also holds a copy of the
     * parent's own map, so it can be non-empty with no local change. It stays empty for a style
     * made from a parent with no overrides, and equivalentToParent relies on that emptiness to
     * delegate to the parent.
     */
    private final Map<String, String> attributes = new HashMap<String, String>();

    /**
     * Parsed values keyed by attribute name or by derived keys such as "font-complete",
     * "stroke-complete", "box-decoration" and "text-context". One key can hold different types
     * over time: getFloat may store a Float and makeLength a Length under the same name, so
     * readers check the type. Compound check-then-store steps lock on this map.
     */
    private final Map<String, Object> cached = Collections.synchronizedMap(new HashMap<String, Object>());

    private final Style chained;
    /**
     * Optional frame whose padding and margins are added to this style's box and which then
     * supplies stroke, colors, paint, shadow, pattern and visibility for it; a child takes its
     * parent's frame at construction.
     */
    private Style textFrameStyle;

    /**
     * Font size fixed on first use: NaN until getSharedFontSize resolves font-size or
     * setSharedFontSize assigns it, after which later base sizes are ignored.
     */
    private float sharedFontSize = Float.NaN;

    /**
     * Returns the live map; values already parsed and cached keep their old form after a change
     * made through it.
     */
    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public static Style getDefaultStyle()
    {
        return defaultStyle;
    }

    public static Style getHiddenStyle()
    {
        return hiddenStyle;
    }

    /**
     * @return the defaultFrameStyle
     */
    public static Style getDefaultFrameStyle()
    {
        return defaultFrameStyle;
    }

    /**
     * Lower-cases every installed family name with Locale.US so fromOriginalName can match
     * case-insensitively without locale-specific case rules; the set is read once when the class
     * loads.
     */
    private static Set makeFamiliesList()
    {
        final Set set = new HashSet();
        final String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        for (final String name : names)
        {
            set.add(name.toLowerCase(Locale.US));
        }
        return set;
    }

    /**
     * Builds override maps that make fill, stroke and both importance colors transparent; with viz
     * true it also sets visible to false, so isVisible reports false and box decorations are
     * marked invisible.
     */
    private static Map<String, String> makeHiddenOverrides(boolean viz)
    {
        final Map map = new HashMap();
        map.put(STROKE.toString(), "transparent");
        map.put(FILL.toString(), "transparent");
        map.put("color", "transparent");
        map.put("color2", "transparent");
        if (viz)
        {
            map.put("visible", "false");
        }
        return map;
    }

    private static Map<String, String> makeFrameOverrides()
    {
        final Map map = new HashMap();
        map.put("color", "transparent");
        map.put("color2", "transparent");
        return map;
    }


    private static Map<String, String> makeTextOverrides()
    {
        final Map map = new HashMap();
        map.put("padding", "1px");
        return map;
    }

    /**
     * Returns a new instance on each call, so changes to its attributes do not reach other styles.
     */
    public static Style getInvisibleStyle()
    {
        return new Style(baseStyle, makeHiddenOverrides(true));
    }

    /**
     * @return the defaultTextStyle
     */
    public static Style getDefaultTextStyle()
    {
        return defaultTextStyle;
    }

    /**
     * Root defaults that every getString lookup finally falls back to; the stroke-linecap default
     * means getStroke starts with round caps and round joins.
     */
    private Style()
    {
        chained = null;

        attributes.put("locale", "en-us");
        attributes.put(FILL.toString(), "transparent");
        attributes.put(STROKE.toString(), "black");
        attributes.put("background-method", ImageStrategyType.TILE.toString());
        attributes.put("glyph-sides", "5");    //Default for a star
        attributes.put("shadow-dx", "5px");
        attributes.put("shadow-dy", "5px");
        attributes.put("stroke-width", "1px");
        attributes.put("stroke-linecap", StrokeCapType.ROUND.toString());
        attributes.put("font-family", DEFAULT_FONT_FAMILY);
        attributes.put("font-size", "12px");
    }

    public Style(Map map)
    {
        this(baseStyle, map);
    }

    /**
     * Child with no overrides: attributes stays empty, so every lookup reads through the parent.
     * The parent's cache is copied under the parent's lock because every parsed value applies
     * unchanged. The parent must be non-null, since its fields are read here.
     */
    public Style(Style chained)
    {
        this.chained = chained;
        this.textFrameStyle = chained.textFrameStyle;
        synchronized (chained.cached)
        {
            cached.putAll(chained.cached);
        }
    }

    /**
     * A null parent means baseStyle, but the frame style is then left unset. With overrides the
     * parent's cache is not copied, since parsed values may depend on the changed attributes; the
     * parent's own map is copied first and the overrides are written over it, with the caller's
     * map locked during both steps. mapConvertToAllStrings rewrites non-string values in the
     * caller's map before that.
     */
    public Style(Style chained, Map attrs)
    {
        this.chained = chained != null ? chained : baseStyle;
        if (chained != null)
        {
            this.textFrameStyle = chained.textFrameStyle;
        }
        if (attrs.isEmpty())
        {
            synchronized (this.chained.cached)
            {
                cached.putAll(this.chained.cached);
            }
        }
        else
        {
            mapConvertToAllStrings(attrs);
            synchronized (attrs)
            {
                attributes.putAll(this.chained.attributes);
                attributes.putAll(attrs);
            }
        }
    }

    /**
     * The value is already a String, so mapConvertToAllStrings never writes to the immutable
     * singleton map.
     */
    public Style(String key, String value)
    {
        this(baseStyle, Collections.singletonMap(key, value));
    }

    /**
     * The locale is stored in the language-country form that getLocale splits on its first hyphen,
     * so Locale.US becomes "en-US".
     */
    public Style(StyleSpecification spec, Style chained, Locale locale)
    {
        this(chained, SpecificationConverter.getAttributes(spec));
        if (locale != null)
        {
            attributes.put("locale", locale.getLanguage() + '-' + locale.getCountry());
            // Values copied from the parent may hold its locale and must be rebuilt.
            cached.remove("locale");
            cached.remove("text-context");
        }
    }

    /**
     * Uses the cached image when present; otherwise makeImage creates it from the resolved
     * background-image string and stores whatever createSourcedImage returns.
     */
    public SourcedImage getBackgroundImage()
    {
        final Object cachedItem = cached.get("background-image");
        if (cachedItem != null && cachedItem instanceof SourcedImage)
        {
            return (SourcedImage) cachedItem;
        }

        return makeImage("background-image", getString("background-image"));
    }

    public Style getChained()
    {
            return chained;
    }

    /**
     * Holds the cache lock across lookup and build so two threads do not both parse the dash
     * string; a null result means no dashing.
     */
    public Length[] getDashArray()
    {
        synchronized (cached)
        {
            final Length[] cachedItem = (Length[]) cached.get("stroke-dasharray");
            if (cachedItem != null)
            {
                return cachedItem;
            }

            final Length[] result = makeDashArray(getString("stroke-dasharray"));
            cached.put("stroke-dasharray", result);
            return result;
        }
    }

    public int getFillPattern()
    {
        return getInteger("pattern", 0);
    }

    public double getGlyphAngle()
    {
        return getFloat("glyph-angle", 0.0f);
    }

    public float getGlyphAspect()
    {
        return getFloat("glyph-aspect", 1.0f);
    }

    /**
     * A value that is not an integer makes getInteger throw NumberFormatException to the caller.
     */
    public int getGlyphSides()
    {
        return getInteger("glyph-sides", 5);
    }

    public ImageStrategyType getImageStrategy()
    {
        return ImageStrategyType.get(getString("background-method"));
    }

    /**
     * When no LabelLocation is cached under label-location, makeLabelLocation builds one from the
     * angle, location strings, text alignment and labelInside.
     */
    public LabelLocation getLabelLocation()
    {
        final Object cachedItem = cached.get("label-location");
        if (cachedItem != null && cachedItem instanceof LabelLocation)
        {
            return (LabelLocation) cachedItem;
        }

        return makeLabelLocation(getString("label-location"));
    }

    public StrokeCapType getLineCap()
    {
        return StrokeCapType.get(getString("stroke-linecap"));
    }

    /**
     * Splits on the first hyphen: "en-us" gives language en and country us, while "fr", or a
     * string whose hyphen is at index 0, becomes a language-only Locale. The result is cached, so
     * a later change to the locale attribute needs that entry removed, as the specification
     * constructor does.
     */
    public Locale getLocale()
    {
        synchronized (cached)
        {
            final Object cachedItem = cached.get("locale");
            if (cachedItem != null && cachedItem instanceof Locale)
            {
                return (Locale) cachedItem;
            }

            Locale result;
            final String loc = getString("locale");
            final int i = loc.indexOf('-');
            if (i > 0)
            {
                result = new Locale(loc.substring(0, i), loc.substring(i + 1));
            }
            else
            {
                result = new Locale(loc);
            }
            cached.put("locale", result);
            return result;
        }
    }

    /**
     * Snapshot of this style's own map, including any parent attributes copied in at construction
     * but not those reached only through the chain; later changes do not show in it.
     */
    public Map<String, String> getOverrides()
    {
        return Collections.unmodifiableMap(new HashMap(attributes));
    }

    public Color getShadowColor()
    {
        return getColor("shadow-color");
    }

    public Length getSizeAsLength()
    {
        return makeLength("size");
    }

    public StrokeDecorationType getStrokeDecoration()
    {
        return StrokeDecorationType.get(getString("stroke-decoration"));
    }

    public Style getTextFrameStyle()
    {
        return textFrameStyle;
    }

    /**
     * Children built earlier copied the old frame style and this style's cache at their
     * construction and are not changed by this call.
     */
    public void setTextFrameStyle(final Style textFrameStyle)
    {
        this.textFrameStyle = textFrameStyle;
        // we have to recalculate these!
        cached.remove("box-decoration");
        cached.remove("text-context");
        cached.remove("shadow-color");
    }

    public String getTextLocationHorizontal()
    {
        return getString("labelLocationHorizontal");
    }

    public String getTextLocationVertical()
    {
        return getString("labelLocationVertical");
    }

    /**
     * Checks margins and paddings at a fixed base of 10 through this style and, where unresolved,
     * its parent. Any margin that resolves fails the test. The general padding may be unset or
     * exactly 1, so the 1px text default passes, while any resolved side padding fails.
     */
    public boolean isMarginsAndPaddingsDefault()
    {
        if (!(Float.isNaN(getChainedLength("margin-bottom", 10))
            && Float.isNaN(getChainedLength("margin-top", 10))
            && Float.isNaN(getChainedLength("margin-left", 10))
            && Float.isNaN(getChainedLength("margin-right", 10))
            && Float.isNaN(getChainedLength("margin", 10))))
        {
            return false;
        }
        final float padding = getChainedLength("padding", 10);
        return (Float.isNaN(padding) || padding == 1.0f)
            && Float.isNaN(getChainedLength("padding-bottom", 10))
            && Float.isNaN(getChainedLength("padding-top", 10))
            && Float.isNaN(getChainedLength("padding-left", 10))
            && Float.isNaN(getChainedLength("padding-right", 10));
    }

    /**
     * Combines this style's box with an existing decoration, or builds a fresh one when there is
     * none. Margins still NaN take the decoration's values, and a padding of exactly 1.0 is
     * replaced by the decoration's, so a 1px default yields to it; unset paddings arrive as 0 and
     * are kept. Frame values are added afterwards, and the decoration's stroke is used only when
     * neither this style nor the frame resolves one.
     */
    public BoxDecoration mergeBoxDecoration(BoxDecoration decoration, float baseValue)
    {
        if (decoration == null)
        {
            return makeBoxDecoration(baseValue);
        }

        float[] margins = getMarginForBoxDecoration(baseValue);
        float[] m = decoration.getMargins();
        for (int i = 0; i < margins.length; i++)
        {
            if (Float.isNaN(margins[i]))
            {
                margins[i] = m[i];
            }
        }

        float[] paddings = getPaddingForBoxDecoration(baseValue);
        float[] p = decoration.getPadding();
        for (int i = 0; i < paddings.length; i++)
        {
            if (paddings[i] == 1.0f)
            {
                paddings[i] = p[i];
            }
        }

        // After this call fallback is the frame style when one is set, and stroke, colors, paint
        // and shadow then come from it.
        Style fallback = this;
        fallback = adjustPaddingForFrameStyle(baseValue, paddings, margins, fallback);
        BasicStroke borderStroke = fallback.getStroke(baseValue);
        if (borderStroke == null)
        {
            borderStroke = decoration.getBorderStroke();
        }

        return populateBoxDecoration(borderStroke, fallback, baseValue, margins, paddings);
    }

    public boolean isDepthRelativeToWidth()
    {
        return "true".equals(getString("depthRelativeToWidth"));
    }

    public boolean isTextAutoFit()
    {
        return "true".equals(getString("text-fit"));
    }

    public boolean isTextAutoRotate()
    {
        return "true".equals(getString("text-rotate"));
    }

    /**
     * Only the exact string "false" hides; a missing value or any other value counts as visible.
     */
    public boolean isVisible()
    {
        final String viz = getString("visible");
        return viz == null || !"false".equals(viz);
    }

    /**
     * Assigning NaN makes the next getSharedFontSize resolve font-size again; a fixed value makes
     * getFont rebuild its cached font whenever the sizes differ.
     */
    public void setSharedFontSize(float sharedFontSize)
    {
        this.sharedFontSize = sharedFontSize;
    }

    public TextAlignment getTextAlignment()
    {
        return TextAlignment.get(getString("textAlignment"));
    }

    /**
     * Uses the shorter side of the bounds as base size, floored at 1: a 200 by 50 box gives 50,
     * and a 0.3 by 10 box gives 1.
     */
    public TextContext createTextContext(final Shape bounds, final FontRenderContext frc)
    {
        final Rectangle2D r = bounds.getBounds2D();
        return getTextContext((float) Math.max(1, Math.min(r.getWidth(), r.getHeight())), frc);
    }

    /**
     * A missing bevel-size yields 0 rather than NaN.
     */
    public float getBevelSize(float baseSize)
    {
        final Length length = makeLength("bevel-size");
        return length == null ? 0 : length.getValueInPixels(baseSize);
    }

    /**
     * A style equal to its parent returns the parent's decoration. Otherwise a cached
     * size-invariant decoration is reused for any base value. On a miss it first builds with NaN
     * as base, which succeeds only when no margin or padding is relative, and marks that result
     * size-invariant. Failing that it builds at the given base and caches it without the mark, so
     * the next call rebuilds it, possibly for another base.
     */
    public BoxDecoration getBoxDecoration(float baseValue)
    {
        if (equivalentToParent())
        {
            return chained.getBoxDecoration(baseValue);
        }

        synchronized (cached)
        {
            BoxDecoration bd = (BoxDecoration) cached.get("box-decoration");
            if (bd == null || !bd.sizeInvariant())
            {
                bd = makeBoxDecoration(Float.NaN);
                if (bd == null)
                {
                    bd = makeBoxDecoration(baseValue);
                }
                else
                {
                    bd.setSizeInvariant(true);
                }
                cached.put("box-decoration", bd);
            }

            return bd;
        }
    }

    /**
     * Tries the importance attribute first ("color" or "color2") and uses the draw-type attribute
     * ("fill" or "stroke") only when that yields null.
     */
    public Color getColor(ImportanceType importance, DrawType type)
    {
        Color result = getColor(importance.toString());
        if (result != null)
        {
            return result;
        }
        return getColor(type.toString());
    }

    public float getDepth(float baseSize)
    {
        return getLength("depth", baseSize);
    }

    /**
     * Unlike the private getFloat, this parses with StringUtilities and caches nothing; missing or
     * non-numeric values give null, the latter also logging a warning.
     */
    public Float getFloat(String attributeName)
    {
        final String val = getString(attributeName);
        if (val == null)
        {
            return null;
        }

        try
        {
            return StringUtilities.parseFloat(val);
        }
        catch (final NumberFormatException nfe)
        {
            Log.warning("Style attribute + '" + attributeName + "' was not numeric");
        }
        return null;
    }

    /**
     * A cached font is reused only while its size equals the shared font size. If that size is
     * NaN, for example a base-dependent font-size asked with a NaN base, null is returned even
     * when a font is cached, since NaN never equals a size. Otherwise a new font is built from the
     * attributes below and replaces the cache entry.
     */
    public Font getFont(float baseSize)
    {
        Font result = null;

        synchronized (cached)
        {
            final Object cachedItem = cached.get("font-complete");
            if (cachedItem != null && cachedItem instanceof Font)
            {
                result = (Font) cachedItem;
            }

            final float sharedFontSize = getSharedFontSize(baseSize);

            if (result == null || result.getSize2D() != sharedFontSize)
            {
                if (Float.isNaN(sharedFontSize))
                {
                    return null;
                }

                // Starts from a default font's full attribute map so every TextAttribute key has a
                // value before the overrides below.
                final Map<TextAttribute, Object> map =
                    (Map<TextAttribute, Object>)(Map) (new Font("Serif", Font.PLAIN, 1).getAttributes());
                map.put(TextAttribute.SIZE, sharedFontSize);

                final String family = getString("font-family");
                // A family list resolves to its first installed family, or Dialog when none is
                // installed; a null font-family maps to "default".
                map.put(TextAttribute.FAMILY, fromOriginalName(family));

                final Float weight = makeFontWeight(getString("font-weight"));
                map.put(TextAttribute.WEIGHT, weight);

                final String style = getString("font-style");
                // Italic maps to oblique posture; any other font-style value gives regular.
                if (FontStyleType.ITALIC.toString().equals(style))
                {
                    map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
                }
                else
                {
                    map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
                }

                final String underline = getString("font-underline");
                if (FontUnderlineType.UNDERLINE.toString().equals(underline))
                {
                    map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                }
                else
                {
                    map.remove(TextAttribute.UNDERLINE);
                }

                result = new Font(map);
                cached.put("font-complete", result);
            }
        }

        return result;
    }

    public float getFontSize(float baseSize)
    {
        return getLength("font-size", baseSize);
    }

    public String getGlyph(final String defaultSymbol)
    {
        final String set = getString("symbol");
        return set == null ? defaultSymbol : set;
    }

    /**
     * Falls back to size when height does not resolve; getWidth does the same.
     */
    public float getHeight(float baseSize)
    {
        final float length = getLength("height", baseSize);
        return Float.isNaN(length) ? getSize(baseSize) : length;
    }

    /**
     * Margins read the side attribute and then margin, each through this style and its parent, and
     * stay NaN when neither resolves.
     */
    public float getMarginBottom(float baseSize)
    {
        return getSpecificMarginOrPadding("margin-bottom", "margin", baseSize);
    }

    public float getMarginLeft(float baseSize)
    {
        return getSpecificMarginOrPadding("margin-left", "margin", baseSize);
    }

    public float getMarginRight(float baseSize)
    {
        return getSpecificMarginOrPadding("margin-right", "margin", baseSize);
    }

    public float getMarginTop(float baseSize)
    {
        return getSpecificMarginOrPadding("margin-top", "margin", baseSize);
    }

    /**
     * Needs getFont to return a font, which requires a resolvable shared font size.
     */
    public float getMaxFontHeight(float baseSize, final FontRenderContext frc)
    {
        return (float) getFont(baseSize).getMaxCharBounds(frc).getHeight();
    }

    /**
     * Returns the lower bound of a bounded font-size in pixels at the given base. A plain length,
     * a missing font-size, or a bounded length without a minimum all give NaN. Uses the cached
     * entry when there is one; otherwise makeLength parses the value and caches it.
     */
    public float getMinFontSize(final float baseSize)
    {
        final Object cachedItem = cached.get("font-size");
        if (cachedItem == null)
        {
            final Length result = makeLength("font-size");
            if (result != null && result instanceof BoundedLength)
            {
                final Length min = ((BoundedLength) result).getMin();
                if (min == null)
                {
                    return Float.NaN;
                }
                return min.getValueInPixels(baseSize);
            }
            return Float.NaN;
        }

        if (cachedItem instanceof BoundedLength)
        {
            final Length min = ((BoundedLength) cachedItem).getMin();
            if (min == null)
            {
                return Float.NaN;
            }
            return min.getValueInPixels(baseSize);
        }

        return Float.NaN;
    }

    /**
     * Without gradient-color the main color is the paint. Otherwise gradient-angle, in degrees,
     * picks points p0 and p1 on opposite sides through the bounds' center. gradient-focus places
     * the start point along the line from p0 to p1, and for a focus between 0 and 1 the end is the
     * farther endpoint (p1 on a tie); gradient-size goes to RadialGradient as its fraction.
     * gradient-isInverted flips the focus sign, and a negative focus swaps start and end and
     * negates the fraction. Linear gradients use a cyclic GradientPaint.
     */
    public Paint getPaint(Color main, Rectangle2D bounds)
    {
        final Color grad = getColor("gradient-color");
        if (grad == null)
        {
            return main;
        }

        GradientMethodType gradMeth = GradientMethodType.get(getString("gradient-method"));
        if (gradMeth == null)
        {
            gradMeth = GradientMethodType.LINEAR;
        }
        final double angle = Math.toRadians(getFloat("gradient-angle", 0.0f));

        final Point2D p0 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle);
        final Point2D p1 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle + Math.PI);

        float size = getFloat("gradient-focus", 0.0f);
        float offsetFraction = getFloat("gradient-size", 0.5f);

        if ("true".equals(getString("gradient-isInverted")))
        {
            size = -size;
        }
        final float focus = Math.abs(size);
        // Example: focus 0.25 puts the start a quarter of the way from p0 to p1, with the end at
        // p1; focus 0.75 puts the start three quarters along, with the end at p0.
        final float x0 = (float) ((1 - focus) * p0.getX() + focus * p1.getX());
        final float y0 = (float) ((1 - focus) * p0.getY() + focus * p1.getY());

        float x1, y1;

        if (focus > 0.5)
        {
            x1 = (float) p0.getX();
            y1 = (float) p0.getY();
        }
        else
        {
            x1 = (float) p1.getX();
            y1 = (float) p1.getY();
        }

        // now, if size is positive, we have an effect that moves in the
        // direction of p0 to p1. If it is negative, we have an effect
        // that moves in the direction of p1 to p0. For nonradials, this
        // means reversing the colors.
        if (size >= 0)
        {
            if (gradMeth == GradientMethodType.RADIAL)
            {
                return new RadialGradient(x0, y0, main, x1, y1, grad, offsetFraction);
            }
            else
            {
                return new GradientPaint(x0, y0, main, x1, y1, grad, true);
            }
        }
        else
        {
            if (gradMeth == GradientMethodType.RADIAL)
            {
                return new RadialGradient(x1, y1, main, x0, y0, grad, -offsetFraction);
            }
            else
            {
                return new GradientPaint(x1, y1, main, x0, y0, grad, true);
            }
        }
    }

    /**
     * Unresolved offsets become 0, unlike the shadow offset in populateBoxDecoration, which passes
     * NaN through.
     */
    public Point2D getShadowOffset(float baseSize)
    {
        float dx = getLength("shadow-dx", baseSize);
        float dy = getLength("shadow-dy", baseSize);

        if (Float.isNaN(dx))
        {
            dx = 0;
        }
        if (Float.isNaN(dy))
        {
            dy = 0;
        }

        return new Point2D.Float(dx, dy);
    }

    /**
     * Resolves font-size only while the field is NaN and keeps the first resolved value. If
     * font-size depends on the base, the first call's base decides the size for all later calls,
     * whatever base they pass.
     */
    public float getSharedFontSize(float baseSize)
    {
        if (Float.isNaN(sharedFontSize))
        {
            sharedFontSize = getLength("font-size", baseSize);
        }
        return sharedFontSize;
    }

    public float getSize(float baseSize)
    {
        return getLength("size", baseSize);
    }

    /**
     * Negative base sizes are clamped to 0. The cached stroke is reused when its line width equals
     * the width resolved now; otherwise a new stroke is built and replaces it. An unresolved width
     * gives null. Round caps also select round joins, square and butt keep miter joins, and any
     * other value keeps butt caps. The miter limit is twice the width but at least 1: width 0.25
     * gives 1, and width 3 gives 6.
     */
    public BasicStroke getStroke(float baseSize)
    {
        if (baseSize < 0)
        {
            baseSize = 0;
        }

        synchronized (cached)
        {
            BasicStroke result = (BasicStroke) cached.get("stroke-complete");
            final float strokeSize = getStrokeWidth(baseSize);
            if (result != null)
            {
                if (strokeSize == result.getLineWidth())
                {
                    return result;
                }
            }

            if (Float.isNaN(strokeSize))
            {
                return null;
            }

            int cap = BasicStroke.CAP_BUTT;
            int join = BasicStroke.JOIN_MITER;
            final String capValue = getString("stroke-linecap");
            if (capValue.equals(StrokeCapType.ROUND.toString()))
            {
                cap = BasicStroke.CAP_ROUND;
                join = BasicStroke.JOIN_ROUND;
            }
            else if (capValue.equals(StrokeCapType.SQUARE.toString()))
            {
                cap = BasicStroke.CAP_SQUARE;
            }
            else if (capValue.equals(StrokeCapType.BUTT.toString()))
            {
                cap = BasicStroke.CAP_BUTT;
            }

            // Dash lengths are resolved with the stroke width as base, so relative dashes scale
            // with the line. One unresolved dash makes the whole stroke null and leaves the cache
            // unchanged.
            final Length[] dashes = getDashArray();
            final float limit = Math.max(2 * strokeSize, 1);
            if (dashes != null)
            {
                final float[] intervals = new float[dashes.length];
                for (int i = 0; i < intervals.length; i++)
                {
                    intervals[i] = dashes[i].getValueInPixels(strokeSize);
                    if (Float.isNaN(intervals[i]))
                    {
                        return null;
                    }
                }
                result = new BasicStroke(strokeSize, cap, join, limit, intervals, 0.0f);
            }
            else
            {
                result = new BasicStroke(strokeSize, cap, join, limit);
            }
            cached.put("stroke-complete", result);
            return result;
        }
    }

    public float getStrokeWidth(float baseSize)
    {
        return getLength("stroke-width", baseSize);
    }

    /**
     * Uses the same caching scheme as getBoxDecoration: delegate when equivalent to the parent,
     * reuse a size-invariant context, or else try a NaN base and then the given base. Contexts
     * built at a specific base are stored without the invariant mark and rebuilt on the next call.
     */
    public TextContext getTextContext(float baseSize, FontRenderContext frc)
    {
        if (equivalentToParent())
        {
            return chained.getTextContext(baseSize, frc);
        }

        synchronized (cached)
        {
            TextContext tc = (TextContext) cached.get("text-context");
            if (tc == null || !tc.sizeInvariant())
            {
                tc = makeContext(Float.NaN, frc);
                if (tc == null)
                {
                    tc = makeContext(baseSize, frc);
                }
                else
                {
                    tc.setSizeInvariant(true);
                }
                cached.put("text-context", tc);
            }
            else
            {
                // we may have changed the frc.
                tc.setFontRenderContext(frc);
            }
            return tc;
        }
    }

    /**
     * True when this style has no own attributes and no frame style beyond the parent's. The
     * emptiness check comes first, so baseStyle, which is created with attributes, does not reach
     * its null parent.
     */
    private boolean equivalentToParent()
    {
        return attributes.isEmpty() &&
            (textFrameStyle == null || textFrameStyle == chained.getTextFrameStyle());
    }

    public float getWidth(float baseSize)
    {
        final float length = getLength("width", baseSize);
        return Float.isNaN(length) ? getSize(baseSize) : length;
    }

    /**
     * Returns a child chained to this style rather than a field copy; the child starts with this
     * style's cache contents and frame style.
     */
    protected Object clone() throws CloneNotSupportedException
    {
        return new Style(this);
    }

    public String toString()
    {
        return attributes.toString();
    }

    /**
     * This style's color, or the frame style's when this one yields null.
     */
    protected Color getBorderColor(String name)
    {
        Color result = getColor(name);
        if (result == null && getTextFrameStyle() != null)
        {
            result = getTextFrameStyle().getColor(name);
        }

        return result;
    }

    /**
     * Paddings default to 0 when unresolved, unlike margins, which stay NaN. The side attribute is
     * read first and then the general padding, each through this style and its parent.
     */
    float getPaddingBottom(float baseValue)
    {
        final float padding = getSpecificMarginOrPadding("padding-bottom", "padding", baseValue);
        return Float.isNaN(padding) ? 0 : padding;
    }

    float getPaddingLeft(float baseValue)
    {
        final float padding = getSpecificMarginOrPadding("padding-left", "padding", baseValue);
        return Float.isNaN(padding) ? 0 : padding;
    }

    float getPaddingRight(float baseValue)
    {
        final float padding = getSpecificMarginOrPadding("padding-right", "padding", baseValue);
        return Float.isNaN(padding) ? 0 : padding;
    }

    float getPaddingTop(float baseValue)
    {
        final float padding = getSpecificMarginOrPadding("padding-top", "padding", baseValue);
        return Float.isNaN(padding) ? 0 : padding;
    }

    /**
     * Reads the side's setting here or, when it is absent, from the frame style. Any value other
     * than "true" or "false" is upper-cased and passed to BorderDrawMethod.valueOf, so "none"
     * becomes NONE.
     */
    private BorderDrawMethod getBorder(String side)
    {
        String val = getString(side);
        if (val == null && getTextFrameStyle() != null)
        {
            val = getTextFrameStyle().getString(side);
        }

        // "true"/"false" are accepted besides the method names.
        if (val == null || "true".equals(val))
        {
            return BorderDrawMethod.NORMAL;
        }
        else if ("false".equals(val))
        {
            return BorderDrawMethod.NONE;
        }
        return BorderDrawMethod.valueOf(val.toUpperCase());
    }

    /**
     * Returns the Color cached under this attribute name when present. Otherwise the named color
     * is combined in CompositeColor with adjustment values: "color" reads hue, saturation,
     * brightness and opacity, "color2" the same names ending in 2, and "shadow-color" only
     * shadow-opacity. Opacity is read only when the color string is set and is not "transparent".
     * Whatever toColor returns is cached under the name.
     */
    private Color getColor(String colorName)
    {
        synchronized (cached)
        {
            final Object cachedItem = cached.get(colorName);
            if (cachedItem instanceof Color)
            {
                return (Color) cachedItem;
            }

            Float c = null;
            Float h = null;
            Float s = null;
            Float op = null;

            final Color main = NamedColor.getColor(getString(colorName));
            if ("color".equals(colorName))
            {
                c = getFloat("hue");
                h = getFloat("saturation");
                s = getFloat("brightness");
                if (getString(colorName) != null && !getString(colorName).equals("transparent"))
                {
                    op = getFloat("opacity");
                }
            }
            else if ("color2".equals(colorName))
            {
                c = getFloat("hue2");
                h = getFloat("saturation2");
                s = getFloat("brightness2");
                if (getString(colorName) != null && !getString(colorName).equals("transparent"))
                {
                    op = getFloat("opacity2");
                }
            }
            else if ("shadow-color".equals(colorName))
            {
                op = getFloat("shadow-opacity");
            }

            final Color composite = new CompositeColor(main, c, h, s, op).toColor();
            cached.put(colorName, composite);
            return composite;
        }
    }

    /**
     * A cached Length gives its value as a fraction of 1, a cached Number its float value, and any
     * other cached type NaN with a warning. With nothing cached, a missing attribute gives the
     * default, and otherwise makeFloat parses the value.
     */
    private float getFloat(String name, float defaultValue)
    {
        final Object cachedItem = cached.get(name);
        if (cachedItem == null)
        {
            final String val = getString(name);
            if (val == null)
            {
                return defaultValue;
            }
            return makeFloat(name, val);
        }

        if (cachedItem instanceof Length)
        {
            return (float) ((Length) cachedItem).getValueAsFraction(1.0f);
        }
        else if (cachedItem instanceof Number)
        {
            return ((Number) cachedItem).floatValue();
        }

        Log.warning("Style attribute + '" + name + "' was not numeric");
        return Float.NaN;
    }

    /**
     * A missing attribute gives the default; a value that is not an integer, such as "5.5", makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    private int getInteger(String attrName, int defaultValue)
    {
        final String val = getString(attrName);
        return val == null ? defaultValue : Integer.parseInt(val);
    }

    /**
     * Resolves an attribute to pixels at baseSize. A cached Length is evaluated, a cached Number
     * (stored by getFloat under the same name) is returned as is, and with nothing cached
     * makeLength parses and caches the value. A missing attribute gives NaN.
     */
    private float getLength(String lengthType, float baseSize)
    {
        final Object cachedItem = cached.get(lengthType);
        if (cachedItem == null)
        {
            final Length len = makeLength(lengthType);
            return len != null ? len.getValueInPixels(baseSize) : Float.NaN;
        }
        else if (cachedItem instanceof Length)
        {
            return ((Length) cachedItem).getValueInPixels(baseSize);
        }
        else if (cachedItem instanceof Number)
        {
            return ((Number) cachedItem).floatValue();
        }

        Log.warning("Stored value was not a length for attribute: " + lengthType);
        return Float.NaN;
    }

    private Paint getPaint(ImportanceType importance, Rectangle2D bounds2D)
    {
        return getPaint(getColor(importance, FILL), bounds2D);
    }

    /**
     * Takes this style's length first and the direct parent's only when that is NaN.
     */
    private float getChainedLength(String specificMargin, float baseSize)
    {
        float result1 = getLength(specificMargin, baseSize);
        if (chained != null && Float.isNaN(result1))
        {
            result1 = chained.getLength(specificMargin, baseSize);
        }

        return result1;
    }

    /**
     * Reads the side attribute first and then the shared one: with margin-left unset and margin
     * set to "4px", the result is the margin value.
     */
    private float getSpecificMarginOrPadding(String attrName, String defaultAttr, float baseSize)
    {
        float result1 = getChainedLength(attrName, baseSize);
        if (Float.isNaN(result1))
        {
            result1 = getChainedLength(defaultAttr, baseSize);
        }

        return result1;
    }

    /**
     * Walks the chain until a style has the name in its own map; null means no style in the chain
     * set it.
     */
    private String getString(String name)
    {
        final String result = (String) attributes.get(name);
        if (result == null && chained != null)
        {
            return chained.getString(name);
        }
        return result;
    }

    /**
     * Returns null when a NaN base meets relative margins or paddings here or in the frame, when
     * no border stroke resolves, or when the total sizes are NaN; getBoxDecoration then retries
     * with its real base. Unresolved margins become 0 here, whereas mergeBoxDecoration keeps them
     * NaN so another decoration can fill them.
     */
    private BoxDecoration makeBoxDecoration(float baseValue)
    {
        if (equivalentToParent())
        {
            return chained.getBoxDecoration(baseValue);
        }
        // Relative margins or paddings cannot be resolved without a base size.
        if (Float.isNaN(baseValue) && (hasRelativeBoxLength()
            || (textFrameStyle != null && textFrameStyle.hasRelativeBoxLength())))
        {
            return null;
        }
        Style fallback = this;
        final float[] paddings = getPaddingForBoxDecoration(baseValue);
        final float[] margins = this.getMarginForBoxDecoration(baseValue);

        for (int i = 0; i < margins.length; i++)
        {
            if (Float.isNaN(margins[i]))
            {
                margins[i] = 0;  //We don't want both NaN and 0.
            }
        }

        fallback = adjustPaddingForFrameStyle(baseValue, paddings, margins, fallback);
        BasicStroke borderStroke = fallback.getStroke(baseValue);
        if (borderStroke == null)
        {
            return null;
        }

        BoxDecoration result = populateBoxDecoration(borderStroke, fallback, baseValue, margins, paddings);
        if (Float.isNaN(result.getTotalVerticalSizeToMargin() + result.getTotalHorizontalSizeToMargin()))
        {
            return null;
        }
        return result;
    }

    /**
     * The border color comes from the fallback's color2, or else its stroke; a missing or fully
     * transparent border color leaves black for the connecting lines. The fill paint is resolved
     * over a square at the origin with baseValue sides, so gradients depend on the base. Border
     * draw methods and border colors are read from this style, with a per-attribute frame
     * fallback, and not from the fallback style.
     */
    private BoxDecoration populateBoxDecoration(BasicStroke borderStroke, Style fallback,
        float baseValue, float[] margins, float[] paddings)
    {
        BoxDecoration result = new BoxDecoration();
        result.setBorderStroke(borderStroke);
        final Color border = fallback.getColor(Style.SECONDARY, Style.STROKE);
        result.setBorderColor(border);

        if (border != null && border.getAlpha() > 0)
        {
            result.setConnectingLineColor(border);
        }
        else
        {
            result.setConnectingLineColor(Color.black);
        }

        final Paint main = fallback.getPaint(Style.MAIN,
            new Rectangle2D.Float(0, 0, baseValue, baseValue));

        result.setFillPaint(main);

        result.setShadowColor(fallback.getShadowColor());
        result.setShadowOffset(new Point2D.Float(fallback.getLength("shadow-dx", baseValue),
            fallback.getLength("shadow-dy", baseValue)));

        setBorderDrawMethods(result);
        setBorderColors(result);
        result.setMargin(margins);
        result.setPadding(paddings);
        result.setPatternIndex(fallback.getFillPattern());
        result.setVisible(fallback.isVisible());
        return result;
    }

    /**
     * Adds the frame's side paddings, which are never NaN, and only its resolved margins into the
     * left, top, right, bottom arrays in place, then returns the frame as the fallback. Without a
     * frame the arrays and the fallback are unchanged.
     */
    private Style adjustPaddingForFrameStyle(float baseValue, float[] paddings, float[] margins, Style fallback)
    {
        if (this.textFrameStyle != null)
        {
            paddings[0] += this.textFrameStyle.getPaddingLeft(baseValue);
            paddings[1] += this.textFrameStyle.getPaddingTop(baseValue);
            paddings[2] += this.textFrameStyle.getPaddingRight(baseValue);
            paddings[3] += this.textFrameStyle.getPaddingBottom(baseValue);

            addNonNaN(margins, 0, textFrameStyle.getMarginLeft(baseValue));
            addNonNaN(margins, 1, textFrameStyle.getMarginTop(baseValue));
            addNonNaN(margins, 2, textFrameStyle.getMarginRight(baseValue));
            addNonNaN(margins, 3, textFrameStyle.getMarginBottom(baseValue));

            fallback = this.textFrameStyle;
        }
        return fallback;
    }

    /**
     * Skips NaN so that an unresolved frame margin does not turn this style's margin into NaN.
     */
    private void addNonNaN(float[] margins, int i, float value)
    {
        if (Float.isNaN(value))
        {
            return;
        }
        margins[i] += value;
    }

    /**
     * The array order is left, top, right, bottom, matching the padding array and the indexes used
     * in adjustPaddingForFrameStyle.
     */
    private float[] getMarginForBoxDecoration(float baseValue)
    {
        return new float[]
            {getMarginLeft(baseValue), getMarginTop(baseValue), getMarginRight(baseValue), getMarginBottom(baseValue)
        };
    }

    /**
     * A length counts as relative when it resolves at base 0 but gives NaN at a NaN base, so it
     * needs a base size; absolute or missing values fail the test. Each name is checked through
     * this style and its parent.
     */
    private boolean hasRelativeBoxLength()
    {
        final String[] names = {"margin", "margin-left", "margin-top", "margin-right", "margin-bottom",
            "padding", "padding-left", "padding-top", "padding-right", "padding-bottom"};
        for (final String name : names)
        {
            if (Float.isNaN(getChainedLength(name, Float.NaN)) && !Float.isNaN(getChainedLength(name, 0)))
            {
                return true;
            }
        }
        return false;
    }

    private float[] getPaddingForBoxDecoration(float baseValue)
    {
        return new float[]
            {getPaddingLeft(baseValue), getPaddingTop(baseValue), getPaddingRight(baseValue), getPaddingBottom(baseValue)
        };
    }

    /**
     * Returns null whenever something still needs a base size: no font, no box decoration, or a
     * maximum attached width, maximum attached height or decimal offset that does not resolve. The
     * box decoration is built with the font size as base, so relative margins and paddings scale
     * with the font. Boolean.valueOf enables a flag only for "true" in any letter case.
     */
    private TextContext makeContext(float baseSize, FontRenderContext rc)
    {
        final Font f = getFont(baseSize);
        if (f == null)
        {
            return null;
        }
        final BoxDecoration bd = getBoxDecoration(f.getSize2D());
        if (bd == null)
        {
            return null;
        }
        final TextContext tc = new TextContext(f, getLocale(), bd, rc);

        tc.setAlignment(TextAlignment.get(getString("textAlignment")));
        tc.setIgnoreNewLines(Boolean.valueOf(getString("ignoreNewLines")));
        tc.setTwoCharacterVertical(Boolean.valueOf(getString("twoCharacterVertical")));
        tc.setBaselineRotated(Boolean.valueOf(getString("baselineRotated")));
        final Length maxAttachedLength = this.makeLength("maxAttachedTextWidth");
        if (maxAttachedLength != null)
        {
            final float maxWidth = maxAttachedLength.getValueInPixels(baseSize);
            if (Float.isNaN(maxWidth))
            {
                return null;
            }
            tc.setMaxAttachedWidth(maxWidth);
        }
        final Length maxAttachedHeight = this.makeLength("maxAttachedTextHeight");
        if (maxAttachedHeight != null)
        {
            final float maxHeight = maxAttachedHeight.getValueInPixels(baseSize);
            if (Float.isNaN(maxHeight))
            {
                return null;
            }
            tc.setMaxAttachedHeight(maxHeight);
        }
        Length decimalOffsetLength = this.makeLength("decimal-offset");
        if (decimalOffsetLength != null)
        {
            final float decimalOffset = decimalOffsetLength.getValueInPixels(baseSize);
            if (Float.isNaN(decimalOffset))
            {
                return null;
            }
            tc.setDecimalOffset(decimalOffset);
        }
        return tc;
    }

    /**
     * A missing, empty or "none" value means no dashes. The string is split on both commas and
     * semicolons, and the split with more pieces is used. Entries past the parsed ones copy from
     * the start, so index i takes the entry at i minus the piece count. Any parse failure is
     * logged and gives null.
     */
    private Length[] makeDashArray(String dashArrayName)
    {
        if (dashArrayName == null || dashArrayName.equals("") || dashArrayName.equals("none"))
        {
            cached.put("stroke-dasharray", null);
            return null;
        }
        try
        {
            final String[] comma = StringUtilities.toArray(dashArrayName, ',', true);
            final String[] semicolon = StringUtilities.toArray(dashArrayName, ';', true);
            final String[] strings = comma.length > semicolon.length ? comma : semicolon;
            // If odd number, make even. i.e. 1, 2, 3 becomes 1, 2, 3, 1, 2, 3
            final Length[] result = new Length[strings.length % 2 == 1 ? 2 * strings.length : strings.length];
            for (int i = 0; i < result.length; i++)
            {
                if (i < strings.length)
                {
                    result[i] = new Length(strings[i]);
                }
                else
                {
                    result[i] = result[i - strings.length];
                }
            }

            cached.put("stroke-dasharray", result);
            return result;
        }
        catch (final Exception e)
        {
            Log.warning("Error in specification of stroke-dasharray: " + dashArrayName);
            cached.put("stroke-dasharray", null);
            return null;
        }
    }

    /**
     * Parses with the Float constructor and caches the boxed value only on success, so a bad value
     * is parsed and logged again on each read.
     */
    private float makeFloat(String attributeName, String val)
    {
        if (val == null)
        {
            return Float.NaN;
        }
        try
        {
            final Float result = new Float(val);
            cached.put(attributeName, result);
            return result.floatValue();
        }
        catch (final NumberFormatException nfe)
        {
            Log.warning("Error in numeric specification of " + attributeName + ": '" + val + "'");
            return Float.NaN;
        }
    }

    /**
     * Walks a comma-separated family list, stripping quotes and mapping courier to courier new and
     * times to times new roman. It returns the first entry installed here, in the spelling given:
     * "NoSuchFont, \"Courier\"" gives "courier new" when courier new is installed. A null input
     * gives "default"; when nothing matches or an error occurs, the result is Dialog.
     */
    public static String fromOriginalName(String fonts)
    {
        if (fonts == null)
        {
            return "default";
        }
        try
        {
            final String[] strings = StringUtilities.toArray(fonts, ',', true);
            for (final String font : strings)
            {
                fonts = font.replace('"', ' ').trim();
                if (fonts.equalsIgnoreCase("courier"))
                {
                    fonts = "courier new";
                }
                else if (fonts.equalsIgnoreCase("times"))
                {
                    fonts = "times new roman";
                }
                if (FAMILIES.contains(fonts.toLowerCase(Locale.US)))
                {
                    return fonts;
                }
            }
            return DEFAULT_FONT_FAMILY;
        }
        catch (final Exception e)
        {
            Log.warning("Error in specification of font-family: '" + fonts + "'");
            return DEFAULT_FONT_FAMILY;
        }
    }

    /**
     * Reverses the aliases: quotes are stripped, courier new and times new roman are shortened,
     * and "default" becomes null. Unlike fromOriginalName, it neither splits lists nor checks
     * installed families.
     */
    public static String toOriginalName(String fonts)
    {
        if (fonts == null)
        {
            return "default";
        }
        fonts = fonts.replace('"', ' ').trim();
        if (fonts.equalsIgnoreCase("default"))
        {
            return null;
        }
        if (fonts.equalsIgnoreCase("courier new"))
        {
            return "courier";
        }
        if (fonts.equalsIgnoreCase("times new roman"))
        {
            return "times";
        }
        return fonts;
    }

    /**
     * "bold" in any case and "regular" in exact case map directly. A number maps by hundreds: up
     * to 100 is extra light, 200 light, 300 regular, 400 semibold, 500 medium and 600 demibold.
     * Anything above 600 ends at bold because heavier results are capped, so "650" and "900" both
     * give WEIGHT_BOLD. Other text logs a warning and keeps regular.
     */
    private Float makeFontWeight(String fontWeight)
    {
        Float weight = TextAttribute.WEIGHT_REGULAR;
        if (fontWeight != null)
        {
            try
            {
                if (fontWeight.equalsIgnoreCase(FontWeightType.BOLD.toString()))
                {
                    weight = TextAttribute.WEIGHT_BOLD;
                }
                else if (fontWeight.equals(FontWeightType.REGULAR.toString()))
                {
                    weight = TextAttribute.WEIGHT_REGULAR;
                }
                else
                {
                    final int w = Integer.parseInt(fontWeight);
                    if (w <= 100)
                    {
                        weight = TextAttribute.WEIGHT_EXTRA_LIGHT;
                    }
                    else if (w <= 200)
                    {
                        weight = TextAttribute.WEIGHT_LIGHT;
                    }
                    else if (w <= 300)
                    {
                        weight = TextAttribute.WEIGHT_REGULAR;
                    }
                    else if (w <= 400)
                    {
                        weight = TextAttribute.WEIGHT_SEMIBOLD;
                    }
                    else if (w <= 500)
                    {
                        weight = TextAttribute.WEIGHT_MEDIUM;
                    }
                    else if (w <= 600)
                    {
                        weight = TextAttribute.WEIGHT_DEMIBOLD;
                    }
                    else if (w <= 700)
                    {
                        weight = TextAttribute.WEIGHT_BOLD;
                    }
                    else if (w <= 800)
                    {
                        weight = TextAttribute.WEIGHT_EXTRABOLD;
                    }
                    else
                    {
                        weight = TextAttribute.WEIGHT_ULTRABOLD;
                    }
                    // Unlikely but just in case.
                    if (weight > TextAttribute.WEIGHT_BOLD)
                    {
                        weight = TextAttribute.WEIGHT_BOLD;
                    }
                }
            }
            catch (final NumberFormatException nfe)
            {
                Log.warning("Error in numeric specification of font-weight: " + fontWeight);
            }
        }
        return weight;
    }

    private SourcedImage makeImage(String name, String source)
    {
        final SourcedImage result = SourcedImage.createSourcedImage(source);
        cached.put(name, result);
        return result;
    }

    /**
     * The angle is converted from degrees, so 90 gives pi/2, and an absent angle stays null.
     * Horizontal codes are 0, 1 and 2; an unspecified horizontal takes left, center or right text
     * alignment as 0, 1 or 2, while decimal and mixed alignment leave it unspecified. The inside
     * flag maps true, false and preferred to 500, 600 and 700, and gives 400 when missing or
     * unrecognized.
     */
    private LabelLocation makeLabelLocation(String attributeName)
    {
        Double labelAngle = null;
        final float angle = getFloat("labelAngle", Float.NaN);
        if (!Float.isNaN(angle))
        {
            labelAngle = new Double(Math.PI * angle/180);
        }
        // 400 means the location is unspecified
        int horizontal = translateLocation(getString("labelLocationHorizontal"), false);
        if (horizontal == 400)
        {
            final TextAlignment alignment = getTextAlignment();
            if (alignment == TextAlignment.LEFT)
            {
                horizontal = 0;
            }
            else if (alignment == TextAlignment.RIGHT)
            {
                horizontal = 2;
            }
            else if (alignment == TextAlignment.CENTER)
            {
                horizontal = 1;
            }
            else if (alignment == TextAlignment.DECIMAL || alignment == TextAlignment.MIXED)
            {
                // We aren't supposed to be trying to place these.
            }
        }
        // The vertical translation is flipped, so negative gives 2 and positive gives 0.
        int vertical = translateLocation(getString("labelLocationVertical"), true);

        int inPlace = 400;
        String inside = getString("labelInside");
        if (inside != null)
        {
            if (inside.equals("true"))
            {
                inPlace = 500;
            }
            if (inside.equals("false"))
            {
                inPlace = 600;
            }
            if (inside.equals("preferred"))
            {
                inPlace = 700;
            }
        }

        final LabelLocation result = new LabelLocation(horizontal, vertical, inPlace, labelAngle, false);
        cached.put(attributeName, result);
        return result;
    }

    /**
     * Holds the cache lock while parsing. A missing attribute gives null and is not cached. The
     * parsed length is merged with the parent's length for the same name, which the parent
     * computes and caches itself, so bounds set only higher in the chain still apply. A parse
     * failure is logged at finer level and cached as Length("0").
     */
    private Length makeLength(String attributeName)
    {
        synchronized (cached)
        {
            final Object cachedItem = cached.get(attributeName);
            if (cachedItem instanceof Length)
            {
                return (Length) cachedItem;
            }

            final String laStr = getString(attributeName);
            if (laStr == null)
            {
                return null;
            }

            Length result = null;
            try
            {
                result = BoundedLength.makeLength(laStr);
                if (chained != null)
                {
                    result = merge(result, chained.makeLength(attributeName));
                }
            }
            catch (final Exception e)
            {
                Log.finer("Error in length specification of " + attributeName + ": " + laStr);
                result = new Length("0");
            }

            cached.put(attributeName, result);
            return result;
        }
    }

    /**
     * Rewrites the caller's map in place: Colors become names via ColorNaming, Length arrays their
     * string form, and other non-strings their toString. Only values of existing keys are
     * replaced. A non-String key throws IllegalArgumentException.
     */
    private void mapConvertToAllStrings(final Map map)
    {
        for (final Object key : map.keySet())
        {
            final Object val = map.get(key);
            if (!(key instanceof String))
            {
                throw new IllegalArgumentException("Style keys must be all strings");
            }
            if (val instanceof Color)
            {
                map.put(key, ColorNaming.toString((Color) val));
            }
            else if (val instanceof Length[])
            {
                map.put(key, Length.getLengthsAsString((Length[]) val));
            }
            else if (!(val instanceof String))
            {
                map.put(key, val.toString());
            }
        }
    }

    /**
     * If either length is null, the other wins, and if neither is bounded the child's length wins
     * unchanged. Otherwise the value and unit come from the child unless its value is NaN, and
     * each missing bound is filled from the parent. For example, a child with its own value and
     * min but no max, over a bounded parent with a max, yields the child's value and min with the
     * parent's max.
     */
    private Length merge(Length result1, Length result2)
    {
        if (result2 == null)
        {
            return result1;
        }
        else if (result1 == null)
        {
            return result2;
        }

        if (result1 instanceof BoundedLength || result2 instanceof BoundedLength)
        {
            Length result = result1;

            if (Float.isNaN(result.getValue()))
            {
                result = result2;
            }

            Length min = null;
            Length max = null;

            if (result1 instanceof BoundedLength)
            {
                BoundedLength bl1 = (BoundedLength) result1;
                min = bl1.getMin();
                max = bl1.getMax();
            }

            if (result2 instanceof BoundedLength)
            {
                BoundedLength bl2 = (BoundedLength) result2;
                if (min == null)
                {
                    min = bl2.getMin();
                }
                if (max == null)
                {
                    max = bl2.getMax();
                }
            }

            Length base = new Length(result.getValue(), result.getUnit());
            if (min != null || max != null)
            {
                return new BoundedLength(base, min, max);
            }

            return base;
        }
        return result1;

    }

    /**
     * Sets per-side colors, in left, top, right, bottom order, only when at least one side
     * resolves; sides that do not resolve stay null in the array.
     */
    private void setBorderColors(final BoxDecoration decoration)
    {
        final Color[] colors = new Color[]
        {
            getBorderColor("border-left-color"), getBorderColor("border-top-color"),
            getBorderColor("border-right-color"), getBorderColor("border-bottom-color")
        };
        if (colors[0] != null || colors[1] != null || colors[2] != null || colors[3] != null)
        {
            decoration.setBorderColors(colors);
        }
    }

    /**
     * Sides default to NORMAL, and an etch stroke decoration turns only the NORMAL sides into the
     * matching etch. The array is set on the decoration only when some side differs from NORMAL,
     * so an all-normal box leaves the decoration's borders unset.
     */
    private void setBorderDrawMethods(final BoxDecoration decoration)
    {
        final BorderDrawMethod[] borders = new BorderDrawMethod[]
        {
            getBorder("border-left"), getBorder("border-top"), getBorder("border-right"), getBorder("border-bottom")
        };
        final StrokeDecorationType stroke = getStrokeDecoration();

        if (stroke == StrokeDecorationType.ETCH_LOWERED)
        {
            for (int i = 0; i < borders.length; i++)
            {
                if (borders[i] == BorderDrawMethod.NORMAL)
                {
                    borders[i] = BorderDrawMethod.ETCH_LOWERED;
                }
            }
        }
        else if (stroke == StrokeDecorationType.ETCH_RAISED)
        {
            for (int i = 0; i < borders.length; i++)
            {
                if (borders[i] == BorderDrawMethod.NORMAL)
                {
                    borders[i] = BorderDrawMethod.ETCH_RAISED;
                }
            }
        }

        if (borders[0] != BorderDrawMethod.NORMAL ||
            borders[1] != BorderDrawMethod.NORMAL ||
            borders[2] != BorderDrawMethod.NORMAL ||
            borders[3] != BorderDrawMethod.NORMAL)
        {
            decoration.setBorders(borders);
        }
    }

    /**
     * Center is 1; negative is 0 and positive is 2, swapped when flip is set; null or an unknown
     * value gives 400.
     */
    private int translateLocation(String loc, boolean flip)
    {
        if (loc == null)
        {
            return 400;
        }

        if (loc.equals(RelativeLocationType.CENTER.toString()))
        {
            return 1;
        }

        if (loc.equals(RelativeLocationType.NEGATIVE.toString()))
        {
            return flip ? 2 : 0;
        }

        if (loc.equals(RelativeLocationType.POSITIVE.toString()))
        {
            return flip ? 0 : 2;
        }
        return 400;
    }

    public static class DrawType
    {
        private final String s;

        private DrawType(String s)
        {
            this.s = s;
        }

        public String toString()
        {
            return s;
        }
    }

    public static class ImportanceType
    {
        private final String name;

        private ImportanceType(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }
}
