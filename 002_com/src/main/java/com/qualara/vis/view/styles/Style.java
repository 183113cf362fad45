/*
 * Turns string attributes into drawing values such as colors, lengths, fonts, strokes, text
 * contexts and box decorations. Each Style holds its own overrides and looks up any other key
 * through its chain of parent styles, which ends at a private root holding the defaults. Derived
 * values are stored in a per-instance cache keyed by attribute name, or by composite keys such as
 * "font-complete", "stroke-complete", "box-decoration" and "text-context". Some constructors copy
 * the parent's cache, so the setters and the locale constructor remove the entries they make
 * stale. Text drawing runs from createTextContext to getTextContext and makeContext, which builds
 * the font and then a box decoration that can merge in a separate text frame style.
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
import com.qualara.vis.util.FontUtility;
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
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Specifies a formatting style that can be applied to various aspects of the display.
 * A style holds a set of String key/value attributes and may be chained to a parent style,
 * from which any attribute it does not set itself is taken. Values derived from the
 * attributes (colors, lengths, fonts, strokes and so on) are cached.
 * {@link #getOverrides()} returns the attributes set directly on this style as an unmodifiable map.
 */
public class Style implements Cloneable {

  /**
   * Fixed set of instances: the constructor is private, so only FILL and STROKE exist, and each
   * name is the attribute key that getColor reads.
   */
  public static class DrawType {
    private final String name;
    private DrawType(String name) { this.name = name; }
    public String toString() { return name;}
  }

  /**
   * Only MAIN and SECONDARY exist; their names "color" and "color2" are attribute keys, and
   * getColor(String) also reads matching hue, saturation, brightness and opacity keys for them.
   */
  public static class ImportanceType {
    private final String name;
    private ImportanceType(String name) { this.name = name;}
    public String toString() { return name; }
  }

  public static final DrawType FILL = new DrawType("fill");

  public static final DrawType STROKE = new DrawType("stroke");

  public static final ImportanceType MAIN = new ImportanceType("color");

  public static final ImportanceType SECONDARY = new ImportanceType("color2");
  /**
   * Extra key that getFont puts into the font attribute map, holding the font-family value before
   * makeFontFamily maps it.
   */
  public static final String ORIGINAL_NAME_KEY = "originalName";


  /**
   * Each getter returns the same shared instance on every call, so changing its text frame style
   * or shared font size affects every caller that holds it.
   */
  public static Style getDefaultStyle() { return defaultStyle; }
  public static Style getHiddenStyle() { return hiddenStyle; }
  public static Style getDefaultFrameStyle() { return defaultFrameStyle; };

  private static final String DEFAULT_FONT_FAMILY = "Monospaced";

  /**
   * Lower-cases with Locale.US so the lookups in makeFontFamily match case-insensitively whatever
   * the default locale is.
   */
  private static Set makeFamiliesList() {

    Set<String> families = new HashSet<String>();
    String[] availableFontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

    for (String availableFontFamilyName : availableFontFamilyNames) {
      families.add(availableFontFamilyName.toLowerCase(Locale.US));
    }
    return families;
  }
  /**
   * Built once at class load by querying the local graphics environment.
   */
  private static final Set FAMILIES = makeFamiliesList();
  /**
   * Holds only this style's own overrides; every value is a String, and the map is written only in
   * constructors.
   */
  private final Map<String, String> attributes = new HashMap<String, String>();
  /**
   * Derived values cached by attribute name or composite key; they stay valid because attributes
   * never change after construction.
   */
  private final Map<String, Object> cached = new HashMap<String, Object>();
  /**
   * Parent style that supplies any key this style does not set; null only for the root.
   */
  private final Style chained;
  /**
   * Optional second style: its margins and paddings are added to this style's, and its stroke,
   * colors, fill, shadow, pattern and visibility draw the box decoration.
   */
  private Style textFrameStyle;

  // Initial default styles
  private static final Style baseStyle =  new Style();
  /**
   * Has no overrides of its own; static fields initialize in textual order, so baseStyle must be
   * declared before this and every other default style that chains to it.
   */
  private static final Style defaultStyle = new Style(baseStyle);

  /**
   * Builds a fresh map each call because the constructors convert its values in place;
   * makeInvisible adds "visible" = "false", which isVisible reads.
   */
  private static Map<String,String> makeHiddenOverrides(boolean makeInvisible) {
    Map<String,String> result = new HashMap<String,String>();

    result.put(STROKE.toString(), "transparent");
    result.put(FILL.toString(), "transparent");
    result.put(MAIN.toString(), "transparent");
    result.put(SECONDARY.toString(), "transparent");
    if (makeInvisible)
      result.put("visible", "false");
    return result;
  }

  /**
   * Root defaults plus one pixel of padding; makeTextOverrides runs during static initialization
   * even though it is declared further down.
   */
  private static final Style defaultTextStyle = new Style(baseStyle, makeTextOverrides());
  /**
   * Transparent in all four color keys but still visible, unlike getInvisibleStyle.
   */
  private static final Style hiddenStyle = new Style(baseStyle, makeHiddenOverrides(false));

  /**
   * Makes only the main and secondary colors transparent, so the fill and stroke keys still come
   * from the root.
   */
  private static Map<String,String> makeFrameOverrides() {
    Map<String,String> result = new HashMap<String, String>();
    result.put(MAIN.toString(), "transparent");
    result.put(SECONDARY.toString(), "transparent");
    return result;
  }



  private static final Style defaultFrameStyle = new Style(baseStyle, makeFrameOverrides());

  private static Map<String,String> makeTextOverrides() {
    Map<String,String> result = new HashMap<String, String>();
    result.put("padding", "1px");
    return result;
  }

  /**
   * NaN means not yet computed; once set, getSharedFontSize keeps returning it whatever reference
   * size later calls pass.
   */
  private float sharedFontSize = Float.NaN;

  /**
   * Unlike the other default getters, this returns a new instance on every call.
   */
  public static Style getInvisibleStyle() {
    return new Style(baseStyle, makeHiddenOverrides(true));
  }

  public static Style getDefaultTextStyle() {
    return defaultTextStyle;
  }

  /**
   * Creates the root style, which holds the default attribute values
   */
  private Style()		{
    chained = null;
    attributes.put("locale", "en-us");
    attributes.put(FILL.toString(), "transparent");
    attributes.put(STROKE.toString(), "black");
    attributes.put("background-method", ImageStrategyType.TILE.toString());
    attributes.put("glyph-sides", "5");
    attributes.put("shadow-dx", "5px");
    attributes.put("shadow-dy", "5px");
    attributes.put("stroke-width", "1px");
    attributes.put("stroke-linecap", StrokeCapType.ROUND.toString());
    attributes.put("font-family", "Arial");
    attributes.put("font-size", "12px");
    attributes.put("depth", "0");
    attributes.put("margin", "0px");

  }

  /**
   * Chains to the root; the map must have String keys, and its values are converted to Strings in
   * place.
   */
  public Style(Map entries) {
    this(baseStyle, entries);
  }

  /**
   * Adds no overrides and copies the base's cache so values already derived there are reused; base
   * must not be null.
   */
  public Style(Style base) {
    chained = base;
    textFrameStyle = base.textFrameStyle;
    cached.putAll(base.cached);
  }

  /**
   * Create a style chained to a base style, with the given overrides.
   *
   * @param base      parent style; the root style is used if null
   * @param entries   override entries; can be empty
   */
  public Style(Style base, Map entries)		{
    // A null base falls back to the root, but the text frame style is inherited only from an
    // explicit base.
    chained = (base == null)? baseStyle:  base;
    if (base != null)
      textFrameStyle = base.textFrameStyle;

    // With no overrides the derived values of the parent style still apply
    if (entries.isEmpty()) {
      cached.putAll(chained.cached);
    } else {
      // When overrides exist the cache starts empty, because any override can change values
      // derived from other keys, e.g. a hue override changes the cached "color".
      mapConvertToAllStrings(entries);
      attributes.putAll(entries);
    }
  }

  /**
   * Converts values in place: Colors go through ColorNaming, Length arrays are joined, and other
   * objects use toString. Replacing the value of an existing key is not a structural change, so
   * iterating keySet meanwhile does not fail. A non-String key throws IllegalArgumentException,
   * and a null value throws NullPointerException.
   */
  private void mapConvertToAllStrings(Map map) {

    for (Object key : map.keySet()) {
      Object value = map.get(key);
      if (! (key instanceof String))
        throw new IllegalArgumentException("Style keys must be all strings");

      if (value instanceof Color)
        map.put(key, ColorNaming.toString((Color) value));
      else if (value instanceof Length[])
        map.put(key, Length.getLengthsAsString((Length[]) value));
      else if (! (value instanceof String))
        map.put(key, value.toString());
    }
  }



  /**
   * The value is already a String, so the immutable singleton map is never written by
   * mapConvertToAllStrings.
   */
  public Style(String key, String value) {
    this(baseStyle, Collections.singletonMap(key,value));
  }
  /**
   * Create a style from a style specification, chained to a base style.
   *
   * @param newStyle      the specification giving the attributes of this style
   * @param base			parent style on which to base this one
   * @param locale        locale for this style; if null the chained locale is used
   */
  public Style(StyleSpecification newStyle, Style base, Locale locale) {
    this(base, SpecificationConverter.getAttributes(newStyle));
    if (locale != null) {
      // Stored as language-country for getLocale to split, e.g. Locale.US gives "en-US"; a locale
      // without a country gives "en-", which parses back with an empty country.
      attributes.put("locale", locale.getLanguage() + "-" + locale.getCountry());
      // Values copied from the parent may hold its locale and must be rebuilt.
      cached.remove("locale");
      cached.remove("text-context");
    }
  }

  /**
   * Caches the image under the attribute name; makeImage receives the raw chained value, which may
   * be null when the key is unset.
   */
  public SourcedImage getBackgroundImage() {
    Object o = cached.get("background-image");
    if (o != null && o instanceof SourcedImage)
      return (SourcedImage)o;
    return makeImage("background-image", getString("background-image"));

  }

  public Style getChained() {
    return chained;
  }

  /**
   * makeDashArray also caches its result, so the put here stores the same array again.
   */
  public Length[] getDashArray() {
    Length[] dashLengths = (Length[]) cached.get("stroke-dasharray");
    if (dashLengths != null)
      // might be null if none set
      return dashLengths;

    Length[] lengths = makeDashArray(getString( "stroke-dasharray"));
    cached.put("stroke-dasharray", lengths);
    return lengths;
  }

  /**
   * Unlike the float getters, a non-numeric value here throws NumberFormatException from
   * Integer.parseInt.
   */
  public int getFillPattern() {
    return getInteger("pattern", 0);
  }

  public double getGlyphAngle() {
    return getFloat("glyph-angle", 0.0f);
  }

  public float getGlyphAspect() {
    return getFloat("glyph-aspect", 1.0f);
  }

  /**
   * The default only applies when the chain does not reach the root, which also sets "5".
   */
  public int getGlyphSides() {
    return getInteger("glyph-sides", 5);
  }

  public ImageStrategyType getImageStrategy() {
    return ImageStrategyType.get(getString("background-method"));
  }

  public Color getShadowColor() {
    return getColor("shadow-color");
  }


  public LabelLocation getLabelLocation() {
    Object o = cached.get("label-location");
    if (o != null && o instanceof LabelLocation)
      return (LabelLocation)o;
    return makeLabelLocation(getString("label-location"));
  }

  public StrokeCapType getLineCap() {
    String strokeLinecap = getString("stroke-linecap");
    return StrokeCapType.get(strokeLinecap);
  }

  /**
   * Splits at the first hyphen and caches the result, e.g. "en-us" gives Locale("en", "us") and
   * "fr" gives Locale("fr"); a leading hyphen makes the whole string the language.
   */
  public Locale getLocale() {
    Object o = cached.get("locale");

    if (o != null && o instanceof Locale)
      return (Locale)o;

    String string = getString("locale");
    int mid = string.indexOf('-');
    Locale locale;
    if (mid > 0)
      locale = new Locale(string.substring(0, mid), string.substring(mid + 1));
    else
      locale = new Locale(string);
    cached.put("locale", locale);
    return locale;
  }

  /**
   * Return the (String,String) attributes set directly on this style; attributes
   * inherited through the chain are not included. The result is unmodifiable.
   *
   * @return the attributes of this style
   */
  public Map getOverrides() {
    return Collections.unmodifiableMap(attributes);
  }

  public Length getSizeAsLength() {
    return makeLength( "size");
  }

  public StrokeDecorationType getStrokeDecoration() {
    return StrokeDecorationType.get(getString("stroke-decoration"));
  }

  public Style getTextFrameStyle() {
    return textFrameStyle;
  }

  /**
   * Drops only the two cached values built from the frame style; other cached values come from
   * this style's attributes alone.
   */
  public void setTextFrameStyle(Style textFrameStyle) {
    this.textFrameStyle = textFrameStyle;
    cached.remove("box-decoration");
    cached.remove("text-context");
  }

  /**
   * @return the horizontal label location, or null if unset
   */
  public String getTextLocationHorizontal() {
    return getString( "labelLocationHorizontal");
  }

  /**
   * @return the vertical label location, or null if unset
   */
  public String getTextLocationVertical() {
    return getString( "labelLocationVertical");
  }

  /**
   * @return true only if the attribute is set to "true"
   */
  public boolean isDepthRelativeToWidth() {
    return "true".equals(getString( "depthRelativeToWidth"));
  }

  public boolean isTextAutoFit() {
    return "true".equals(getString( "text-fit"));
  }

  /**
   * 	Tristate: true, false or unset (null).
   *    True and unset are treated the same. False causes a false return
   */
  public boolean isVisible() {
    String visibility = getString("visible");
    return visibility == null || !"false".equals(visibility);
  }

  /**
   * Passing Float.NaN makes the next getSharedFontSize recompute from its argument; a cached font
   * of another size is rebuilt by getFont.
   */
  public void setSharedFontSize(float v) {
    sharedFontSize = v;
  }

  public TextAlignment getTextAlignment() {
    return TextAlignment.get(getString("textAlignment"));
  }

  /**
   * Uses the smaller side of the bounds, clamped to at least 1, as the reference size, e.g. a 300
   * by 40 shape gives 40 and a 0.5 by 10 shape gives 1.
   */
  public TextContext createTextContext(Shape shape) {
    Rectangle2D bounds2D = shape.getBounds2D();
    float size100Percent = (float) Math.max(1.0, Math.min(bounds2D.getWidth(), bounds2D.getHeight()));
    return getTextContext(size100Percent);
  }

  /**
   * An unset bevel gives 0 rather than NaN.
   */
  public float getBevelSize(float size100percent) {
            Length length = makeLength("bevel-size");
    if (length == null)
      return 0;
    return length.getValueInPixels(size100percent);
  }

  /**
   * First tries without a reference size. If that resolves, nothing depends on size, so the result
   * is marked size-invariant and reused on every later call. Otherwise it is built for the given
   * size and cached unmarked, so the next call rebuilds it. A null result is also cached and
   * returned.
   */
  public BoxDecoration getBoxDecoration(float size100Percent) {
    BoxDecoration result = (BoxDecoration) cached.get("box-decoration");
    if (result != null && result.sizeInvariant())
      return result;

    result = makeBoxDecoration(Float.NaN);
    if (result == null)
      result = makeBoxDecoration(size100Percent);
    else
      result.setSizeInvariant(true);
    cached.put("box-decoration", result);
    return result;
  }

  /** Get a color, preferring the (main) or (secondary) color definition if it exists
   * and falling back to the color of the given draw type otherwise
   *
   * @param importance
   * @param draw
   * @return
   */
  public Color getColor(ImportanceType importance, DrawType draw) {
    // The importance key wins when it resolves to a color, e.g. "color2" set on the style is used
    // before "stroke".
    Color c = getColor(importance.toString());
    if (c != null)
      return c;
    return getColor(draw.toString());
  }

  public float getDepth(float size100percent)      {
    return getLength( "depth", size100percent);
  }

  /**
   * Public form: not cached, and it returns null when the value is unset or not numeric.
   */
  public Float getFloat(String name) {
    String s = getString(name);
    if (s == null)
      return null;
    try {
      return new Float(Float.parseFloat(s));
    } catch (NumberFormatException e) {
      Log.warning ("Style", "getFloat", "Style attribute + '" + name + "' was not numeric");
      return null;
    }
  }

  /**
   * A cached font is reused only when its size matches the shared font size; every other font
   * attribute is fixed because the attributes never change.
   */
  public Font getFont(float size100percent) {
    Font font = null;
    Object o = cached.get("font-complete");
    if (o != null && o instanceof Font)
      font = (Font)o;

    float fontSize = getSharedFontSize(size100percent);
    if (font != null && font.getSize2D() == fontSize)
      return font;

    // NaN means font-size cannot be resolved for this reference size, e.g. when makeContext probes
    // with NaN and the size is relative; that null marks the context as size-dependent.
    if (Float.isNaN(fontSize))
      return null;

    // Create an appropriate attributes map based on settings. It is copied because the font's
    // own map takes only TextAttribute keys.
    Map fontAttributes = new HashMap(new Font("Serif", Font.PLAIN, 1).getAttributes());
    // Each attribute below overwrites the plain Serif defaults copied above.
    fontAttributes.put(TextAttribute.SIZE, new Float(fontSize));
    String familyName = getString("font-family");
    fontAttributes.put(TextAttribute.FAMILY, makeFontFamily(familyName));
    fontAttributes.put(Style.ORIGINAL_NAME_KEY, familyName);
    fontAttributes.put(TextAttribute.WEIGHT, makeFontWeight(getString( "font-weight")));
    String styleVal = getString( "font-style");
    if (FontStyleType.ITALIC.toString().equals(styleVal))
      fontAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
    else
      fontAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);

    String underlineVal = getString("font-underline");
    // Any value other than the underline type removes the key, so the copied defaults cannot add
    // an underline.
    if (FontUnderlineType.UNDERLINE.toString().equals(underlineVal))
      fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    else
      fontAttributes.remove(TextAttribute.UNDERLINE);
    font = new Font(fontAttributes);
    cached.put("font-complete", font);
    return font;
  }

  /**
   * Resolves "font-size" directly against the argument and bypasses the shared font size.
   */
  public float getFontSize(float size100percent) {
    return getLength("font-size", size100percent);
  }

  public String getGlyph(String defaultGlyph) {
    String glyph = getString("symbol");
    return (glyph == null)? defaultGlyph: glyph;
  }

  /**
   * Falls back to "size" when "height" is unresolved; both can be NaN.
   */
  public float getHeight(float size100percent) {
    float w = getLength("height", size100percent);
    return Float.isNaN(w)? getSize(size100percent): w;
  }

  /**
   * A side-specific key wins over the general "margin"; the root sets "margin", so the fallback is
   * present in every chain.
   */
  public float getMarginBottom(float value100percent) {
    return getSpecificMarginOrPadding("margin-bottom", "margin", value100percent);
  }

  public float getMarginLeft(float value100percent) {
    return getSpecificMarginOrPadding("margin-left", "margin", value100percent);
  }

  public float getMarginRight(float value100percent) {
    return getSpecificMarginOrPadding("margin-right", "margin", value100percent);
  }

  public float getMarginTop(float value100percent) {
    return getSpecificMarginOrPadding("margin-top", "margin", value100percent);
  }

  /**
   * getFont returns null when the font size cannot be resolved, and then this throws
   * NullPointerException.
   */
  public float getMaxFontHeight(float valueFor100percent) {
    return (float) getFont(valueFor100percent).getMaxCharBounds(FontUtility.getFontRenderContext()).getHeight();
  }

  /**
   * Only a BoundedLength carries a minimum; a plain length, an unset key or a missing minimum
   * gives NaN. The first branch also caches the length through makeLength.
   */
  public float getMinFontSize(float valueFor100percent) {
    Object o = cached.get("font-size");
    if (o == null) {
      Length length = makeLength("font-size");
      if (length != null && length instanceof BoundedLength) {
        Length min = ((BoundedLength)length).getMin();
        if (min == null)
          return Float.NaN;
        return min.getValueInPixels(valueFor100percent);
      }
      return Float.NaN;
    }
    if (o instanceof BoundedLength) {
      Length min = ((BoundedLength)o).getMin();
      if (min == null)
        return Float.NaN;
      return min.getValueInPixels(valueFor100percent);
    }
    return Float.NaN;
  }

  /**
   * Get the paint for the main color, using a gradient towards the
   * gradient color if one is set.
   * @param r
   * @return
   */
  public Paint getPaint(Color mainColor, Rectangle2D r) {
    // Without a gradient color the main color is returned as a plain Paint.
    Color c2 = getColor("gradient-color");

    if (c2 == null)
      return mainColor;

    GradientMethodType method = GradientMethodType.get(getString( "gradient-method"));
    if (method == null)
      method = GradientMethodType.LINEAR;

    // Angle is in degrees; p1 and p2 lie on opposite sides of the rectangle's center along that
    // angle.
    double angle = Math.toRadians(getFloat("gradient-angle", 0.0f));
    Point2D p1 = RectangleUtilities.getPointOnLineFromCenter(r, angle);
    Point2D p2 = RectangleUtilities.getPointOnLineFromCenter(r, angle + Math.PI);
    float focus = getFloat("gradient-focus", 0.0f);
    // Num between 0 to -1, 0 to 1
    final float size = getFloat("gradient-size", 0.5f);
    // The focus moves the gradient start from p1 towards p2; its sign picks the direction
    if ("true".equals(getString("gradient-isInverted")))
      focus = -focus;
    float c1x, c1y, c2x, c2y;
    // Worked example: focus 0 gives start p1 and end p2; focus 0.8 starts 80% of the way to p2
    // and, since d exceeds 0.5, ends back at p1.
    float d = Math.abs(focus);
    c1x = (float) (d * p2.getX() + (1.0f-d) * p1.getX());
    c1y = (float) (d * p2.getY() + (1.0f-d) * p1.getY());
    if (d > 0.5){
      c2x = (float) p1.getX();
      c2y = (float) p1.getY();
    } else {
      c2x = (float) p2.getX();
      c2y = (float) p2.getY();
    }
    // A negative focus swaps start and end points; for radial paints it also negates the size,
    // e.g. 0.5 becomes -0.5.
    if (focus >= 0) {
      if (method == GradientMethodType.RADIAL)
        return new RadialGradient(c1x, c1y, mainColor, c2x, c2y, c2, size);
      else // paint in a basic two colour linear gradient
        return new GradientPaint(c1x, c1y, mainColor, c2x, c2y, c2, true);
    } else {
      if (method == GradientMethodType.RADIAL)
        return new RadialGradient(c2x, c2y, mainColor, c1x, c1y, c2, -size);
      else // paint in a basic two colour linear gradient
        return new GradientPaint(c2x, c2y, mainColor, c1x, c1y, c2, true);
    }
  }

  /**
   * Offsets that cannot be resolved become 0; the root defaults both to 5px.
   */
  public Point2D getShadowOffset(float size100percent) {
    float dx = getLength("shadow-dx", size100percent);
    float dy = getLength("shadow-dy", size100percent);
    if (Float.isNaN(dx))
      dx = 0.0f;
    if (Float.isNaN(dy))
      dy = 0.0f;
    return new Point2D.Float(dx, dy);

  }

  /**
   * Resolves once from the first argument, e.g. a first call with 100 fixes the value, and a later
   * call with 200 returns the same number.
   */
  public float getSharedFontSize(float size100percent) {
    if (Float.isNaN(sharedFontSize))
      sharedFontSize = getLength("font-size", size100percent);
    return sharedFontSize;
  }

  public float getSize(float size100percent)        {
    return getLength("size", size100percent);
  }

  public BasicStroke getStroke(float size100percent) {

    // Negative sizes are treated as zero
		if (size100percent < 0) {
		  // Keeps relative stroke widths from resolving against a negative reference size.
		  size100percent = 0;
    }
    BasicStroke result = (BasicStroke) cached.get("stroke-complete");
    float width = getStrokeWidth(size100percent);

    // The cached stroke is reused only when the width matches; cap, join and dashes come from
    // attributes that never change.
    if (result != null && width == result.getLineWidth())
      return result;

    // A width that cannot be resolved, e.g. a relative width with a NaN reference, gives null,
    // which makes makeBoxDecoration return null.
    if (Float.isNaN(width))
        return null;

    int capStyle = BasicStroke.CAP_BUTT;
    int joinStyle = BasicStroke.JOIN_MITER;
    String strokeLinecap = getString( "stroke-linecap");
    // An unrecognized cap value keeps butt caps with miter joins.
    if (strokeLinecap.equals(StrokeCapType.ROUND.toString())) {
      capStyle = BasicStroke.CAP_ROUND;
      joinStyle = BasicStroke.JOIN_ROUND;
    } else if (strokeLinecap.equals(StrokeCapType.SQUARE.toString())) {
      capStyle = BasicStroke.CAP_SQUARE;
      joinStyle = BasicStroke.JOIN_MITER;
    } else if (strokeLinecap.equals(StrokeCapType.BUTT.toString())) {
      capStyle = BasicStroke.CAP_BUTT;
      joinStyle = BasicStroke.JOIN_MITER;
    }
        Length[] dashLengths = getDashArray();
    // Worked example: width 0.25 gives miter limit 1, width 3 gives 6.
    float miterlimit = Math.max(2 * width, 1);
    if (dashLengths == null) {
      result = new BasicStroke(width, capStyle, joinStyle, miterlimit);
    } else {
      int size = dashLengths.length;
      float[] dash = new float[size];

      for (int i = 0; i < dash.length; i++) {
        // Dash lengths use the stroke width as their reference size; any dash that cannot be
        // resolved makes the whole stroke null and leaves the cache untouched.
        dash[i] = dashLengths[i].getValueInPixels(width);
        if (Float.isNaN(dash[i]))
          return null;
      }
      result = new BasicStroke(width, capStyle, joinStyle, miterlimit, dash, 0.0f);
    }
    cached.put("stroke-complete", result);
    return result;
  }

  public float getStrokeWidth(float size100percent) {
    return getLength( "stroke-width", size100percent);
  }

  /**
   * Get the text context (font, locale and box decoration around the text)
   * for text drawn in this style. The result is cached.
   *
   * @param size100Percent			size of viewport in pixels
   * @return
   */
  public TextContext getTextContext(float size100Percent) {
    // Same two-step scheme as getBoxDecoration: a context that resolves without a reference size
    // is marked invariant and reused; otherwise it is rebuilt on each call. A relative font size
    // makes the NaN probe fail, and the real size then fixes the shared font size.
    TextContext context = (TextContext) cached.get("text-context");
    if (context != null && context.sizeInvariant())
      return context;

    // First we optimistically assume that there is no absolute style, in which
    // case we will reuse this as our size invariant stencil
    context = makeContext(Float.NaN);
    if (context == null)
      context = makeContext(size100Percent);
    else
      context.setSizeInvariant(true);
    cached.put("text-context", context);
    return context;
  }

  /**
   * Falls back to "size" when "width" is unresolved; both can be NaN.
   */
  public float getWidth(float size100percent) {
    float w = getLength( "width", size100percent);
    return Float.isNaN(w)? getSize(size100percent): w;
  }

  protected Object clone() throws CloneNotSupportedException {
    // The clone is a new child chained to this style rather than a copy, so its own overrides map
    // is empty and every value comes through the chain.
    return new Style(this);
  }

  public String toString() {
    // Shows only this style's own overrides, not inherited ones.
    return attributes.toString();
  }

  /**
   * Falls back to the text frame style only when the key resolves to no color through this style's
   * chain.
   */
  protected Color getBorderColor(String key) {
    Color color = getColor(key);
    if (color == null && getTextFrameStyle() != null) {
      color = getTextFrameStyle().getColor(key);
    }
    return color;
  }

  /**
   * Package-private so makeBoxDecoration can add the frame style's paddings; unresolved padding
   * counts as 0.
   */
  float getPaddingBottom(float value100percent) {
    float v = getSpecificMarginOrPadding("padding-bottom", "padding", value100percent);
    return (Float.isNaN(v))? 0: v;
  }

  float getPaddingLeft(float value100percent) {
    float v = getSpecificMarginOrPadding("padding-left", "padding", value100percent);
    return (Float.isNaN(v))? 0: v;
  }

  float getPaddingRight(float value100percent) {
    float v = getSpecificMarginOrPadding("padding-right", "padding", value100percent);
    return (Float.isNaN(v))? 0: v;
  }

  float getPaddingTop(float value100percent) {
    float v = getSpecificMarginOrPadding("padding-top", "padding", value100percent);
    return (Float.isNaN(v))? 0: v;
  }

  /**
   * Unset or "true" gives NORMAL, "false" gives NONE, and any other value must name a constant
   * after upper-casing, or valueOf throws IllegalArgumentException.
   */
  private BorderDrawMethod getBorder(String border) {
    String v = getString(border);
    if (v == null && getTextFrameStyle() != null)
      v = getTextFrameStyle().getString(border);
    if (v == null || "true".equals(v))
      return BorderDrawMethod.NORMAL;
    if ("false".equals(v))
      return BorderDrawMethod.NONE;
    return BorderDrawMethod.valueOf(v.toUpperCase());
  }

  /**
   * The base named color is adjusted by the HSB and opacity keys for that color, e.g. "color"
   * reads "hue", "saturation", "brightness" and "opacity". The result is cached under the
   * attribute name.
   */
  private Color getColor(String name) {
    Object o = cached.get(name);
    if (o instanceof Color)
      return (Color) o;

    Float hue = null,
      sat = null,
      bri = null,
      opacity = null;

    Color color = NamedColor.getColor(getString(name));

    if ("color".equals(name)) {
      hue = getFloat("hue");
      sat = getFloat("saturation");
      bri = getFloat("brightness");
      opacity = getFloat("opacity");
    } else if ("color2".equals(name)) {
      hue = getFloat("hue2");
      sat = getFloat("saturation2");
      bri = getFloat("brightness2");
      opacity = getFloat("opacity2");
    } else if ("shadow-color".equals(name)) {
      opacity = getFloat("shadow-opacity");
    }
    CompositeColor composite = new CompositeColor(color, hue, sat, bri, opacity);
    Color c = composite.toColor();
    cached.put(name, c);
    return c;
  }

  /**
   * A cached Length is read as a fraction of 1, and a cached Number is returned directly. An
   * uncached value is parsed and cached by makeFloat, which gives NaN without caching when it is
   * not numeric.
   */
  private float getFloat(String name, float defaultValue) {
    Object o = cached.get(name);
    if (o == null) {
      String s = getString(name);
      if (s == null)
        return defaultValue;
      return makeFloat(name, s);
    }
    if (o instanceof Length) {
      Length len = (Length) o;
      return (float) len.getValueAsFraction(1.0f);
    }
    if (o instanceof Number)
      return ((Number)o).floatValue();
    Log.warning("Style", "getFloat", "Style attribute + '" + name + "' was not numeric");
    return Float.NaN;
  }

  /**
   * The default is used only when no style in the chain sets the key.
   */
  private int getInteger(String name, int defaultValue) {
    String s = getString(name);
    return (s == null)? defaultValue: Integer.parseInt(s);
  }

  /**
   * Unset keys give NaN, which callers use as the signal for "not specified" or "depends on an
   * unknown size".
   */
  private float getLength(String name, float valueFor100percent) {

    Object o = cached.get(name);
    if (o == null) {
      Length length = makeLength( name);
      if (length != null)
        return length.getValueInPixels(valueFor100percent);
      return Float.NaN;
    }

    if (o instanceof Length)
      return ((Length) o).getValueInPixels(valueFor100percent);
    if (o instanceof Number)
      return ((Number) o).floatValue();
    Log.warning("Style", "getLength", "Stored value was not a length for attribute: " + name);
    return Float.NaN;
  }

  /**
   * Uses the fill color unless the importance key resolves.
   */
  private Paint getPaint(ImportanceType importance, Rectangle2D r) {
    return getPaint(getColor(importance, FILL), r);
  }

  /**
   * NaN from the specific key falls back to the general key, e.g. "padding-left" unset uses
   * "padding".
   */
  private float getSpecificMarginOrPadding(String specific, String general, float value100percent) {
    float length = getLength(specific, value100percent);
    if (Float.isNaN(length))
      return getLength(general, value100percent);
    return length;
  }

  /**
   * A length is relative when it gives NaN against a NaN reference but a number against 0. "5px"
   * gives 5 both times and is not relative; an unset key gives NaN both times and is not relative
   * either.
   */
  private boolean hasRelativeBoxLength() {
    String[] names = {"margin", "margin-left", "margin-top", "margin-right", "margin-bottom",
      "padding", "padding-left", "padding-top", "padding-right", "padding-bottom"};
    for (String name : names)
      if (Float.isNaN(getLength(name, Float.NaN)) && !Float.isNaN(getLength(name, 0)))
        return true;
    return false;
  }

  /**
   * Walks up the chain until a style sets the key; values are never null, so null means no style
   * in the chain sets it.
   */
  private String getString(String s) {
    String result = attributes.get(s);
    if (result == null && chained != null)
      return chained.getString(s);
    return result;
  }

  private BoxDecoration makeBoxDecoration(float size100percent) {
    // Relative margins or paddings cannot be resolved without a reference size.
    if (Float.isNaN(size100percent) && (hasRelativeBoxLength() || (textFrameStyle != null && textFrameStyle.hasRelativeBoxLength())))
      return null;
    // Arrays are ordered left, top, right, bottom, the same order setBorderColors and
    // setBorderDrawMethods use.
    float[]
      padding = new float[] {getPaddingLeft(size100percent), getPaddingTop(size100percent), getPaddingRight(size100percent), getPaddingBottom(size100percent)},
      margin  = new float[] {getMarginLeft(size100percent), getMarginTop(size100percent), getMarginRight(size100percent), getMarginBottom(size100percent)};

    Style styleToUse = this;

    if (textFrameStyle != null) {
      // Frame amounts are added to this style's own, e.g. the text style's 1px padding plus a
      // frame padding of 2px gives 3px on each side.
      padding[0] += textFrameStyle.getPaddingLeft(size100percent);
      padding[1] += textFrameStyle.getPaddingTop(size100percent);
      padding[2] += textFrameStyle.getPaddingRight(size100percent);
      padding[3] += textFrameStyle.getPaddingBottom(size100percent);

      margin[0] += textFrameStyle.getMarginLeft(size100percent);
      margin[1] += textFrameStyle.getMarginTop(size100percent);
      margin[2] += textFrameStyle.getMarginRight(size100percent);
      margin[3] += textFrameStyle.getMarginBottom(size100percent);

      styleToUse = textFrameStyle;
    }

    // Every drawing value below comes from the frame style when one is set; only borders also
    // consult this style first.
    BasicStroke stroke = styleToUse.getStroke(size100percent);
    if (stroke == null)
      return null;

    BoxDecoration result = new BoxDecoration();
    result.setBorderStroke(stroke);
    Color color = styleToUse.getColor(SECONDARY, STROKE);
    result.setBorderColor(color);
    result.setConnectingLineColor(color);

    // The fill gradient is laid out over a square whose side is the reference size.
    result.setFillPaint(styleToUse.getPaint(MAIN, new Rectangle2D.Float(0,0, size100percent, size100percent)));
    result.setShadowColor(styleToUse.getShadowColor());
    result.setShadowOffset(new Point2D.Float(styleToUse.getLength("shadow-dx", size100percent), styleToUse.getLength("shadow-dy", size100percent)));
    setBorderDrawMethods(result);
    setBorderColors(result);
    result.setMargin(margin);
    result.setPadding(padding);
    result.setPatternIndex(styleToUse.getFillPattern());
    result.setVisible(styleToUse.isVisible());
    // An unresolved margin makes the totals NaN and the whole decoration null, which
    // getBoxDecoration reads as size-dependent.
    if (Float.isNaN(result.getTotalVerticalSizeToMargin() + result.getTotalHorizontalSizeToMargin()))
      return null;
    else
      return result;
  }

  /**
   * Make a text context; returns null if a size cannot be resolved
   * @param						size100Percent
   *
   */
  private TextContext makeContext(float size100Percent) {
    Font font = getFont(size100Percent);
    if (font == null)
      return null;
    // Box lengths use the font size as their reference size, not the outer reference size.
    BoxDecoration boxDecoration = getBoxDecoration(font.getSize2D());
    if (boxDecoration == null)
      return null;
    TextContext context = new TextContext(font, getLocale(), boxDecoration);
    context.setAlignment(TextAlignment.get(getString("textAlignment")));

    // Boolean.valueOf treats an unset key as false.
    context.setIgnoreNewLines(Boolean.valueOf(getString("ignoreNewLines")));
    context.setTwoCharacterVertical(Boolean.valueOf(getString("twoCharacterVertical")));
    context.setBaselineRotated(Boolean.valueOf(getString("baselineRotated")));
    // Each optional length must resolve, or the whole context is null and getTextContext retries
    // with a real reference size.
    Length width = makeLength("maxAttachedTextWidth");
    if (width != null) {
      float v = width.getValueInPixels(size100Percent);
      if (Float.isNaN(v))
        return null;
      context.setMaxAttachedWidth(v);
    }

    Length height = makeLength("maxAttachedTextHeight");
    if (height != null) {
      float v = height.getValueInPixels(size100Percent);
      if (Float.isNaN(v))
        return null;
      context.setMaxAttachedHeight(v);
    }

    Length decimalOffset = makeLength("decimal-offset");
    if (decimalOffset != null) {
      float v = decimalOffset.getValueInPixels(size100Percent);
      if (Float.isNaN(v))
        return null;
      context.setDecimalOffset(v);
    }

    return context;
  }


    /**
     * Empty, unset or "none" means no dashes.
     */
    private Length[] makeDashArray(String dashString) {
      if (dashString == null || dashString.equals("") || dashString.equals("none")) {
        cached.put("stroke-dasharray", null);
        return null;
      }
    try {
      String[] dashes1 = StringUtilities.toArray(dashString, ',', true);
      String[] dashes2 = StringUtilities.toArray(dashString, ';', true);
      // Splits on both separators and keeps the longer list, so either "5,3" or "5;3" works.
      String[] dashes = (dashes1.length > dashes2.length)?dashes1:dashes2;
      // An odd count is repeated once so dashes and gaps alternate, e.g. "5,3,2" becomes
      // 5,3,2,5,3,2.
      Length[] result = new Length[(dashes.length % 2 == 1)? dashes.length * 2: dashes.length];
      for (int i = 0; i < result.length; i++) {
        if (i < dashes.length)
          result[i] = new Length(dashes[i]);
        else
          result[i] = result[i - dashes.length];
      }
      cached.put("stroke-dasharray", result);
      return result;
    } catch (Exception e) {
      Log.warning("Style", "makeDashArray", "Error in specification of stroke-dasharray: " + dashString);
      cached.put("stroke-dasharray", null);
      return null;
    }
  }

  /**
   * Caches the parsed Float under the attribute name so getFloat returns it without parsing again.
   */
  private float makeFloat(String name, String s) {
    if (s == null)
      return Float.NaN;
    try {
      Float value = new Float(s);
      cached.put(name, value);
      return value;
    } catch (NumberFormatException e) {
      Log.warning("Style", "makeFloat", "Error in numeric specification of " + name + ": '" + s + "'");
    }
    return Float.NaN;
  }

  /**
   * Pick the first installed font out of a comma-separated list
   * of font names. If none of them is installed pick a default.
   * @param familyVal
   * @return
   */
  private String makeFontFamily(String familyVal) {
    if (familyVal == null)
      return "default";
    try {
      String[] fontList = StringUtilities.toArray(familyVal, ',', true);
      for (String aFontList : fontList) {
        familyVal = aFontList.replace('"', ' ').trim();
        if (familyVal.equalsIgnoreCase("courier"))
          familyVal = "courier new";
        else if (familyVal.equalsIgnoreCase("times"))
          familyVal = "times new roman";
        if (FAMILIES.contains(familyVal.toLowerCase(Locale.US)))
          return  familyVal;
      }
      return DEFAULT_FONT_FAMILY;

    } catch (Exception e) {
      Log.warning("Style", "makeFontFamily", "Error in specification of font-family: '" + familyVal + "'");
    }
    return DEFAULT_FONT_FAMILY;
  }

  /**
   * Reverses the name mapping of makeFontFamily. A null input gives "default", while
   * "default" itself gives null.
   */
  public static String toOriginalName(String fonts) {
    if (fonts == null)
      return "default";
    fonts = fonts.replace('"', ' ').trim();
    if (fonts.equalsIgnoreCase("default"))
      return null;
    if (fonts.equalsIgnoreCase("courier new"))
      return "courier";
    if (fonts.equalsIgnoreCase("times new roman"))
      return "times";
    return fonts;
  }

  /**
   * "bold" matches case-insensitively, "regular" only exactly, and a number is bucketed by
   * hundreds, e.g. "300" gives regular and "400" gives semibold. A non-numeric value is logged and
   * gives regular.
   */
  private Float makeFontWeight(String weightVal) {
    Float fontWeight = TextAttribute.WEIGHT_REGULAR;

    if (weightVal == null)
      return fontWeight;

    try {
      if (weightVal.equalsIgnoreCase(FontWeightType.BOLD.toString()))
        fontWeight = TextAttribute.WEIGHT_BOLD;
      else if (weightVal.equals(FontWeightType.REGULAR.toString()))
        fontWeight = TextAttribute.WEIGHT_REGULAR;
      else {
        int wt = Integer.parseInt(weightVal);
        // Buckets above 700 are still computed, but the cap below turns them back to bold, e.g.
        // "900" gives ultrabold and then bold.
        if (wt <= 100)
          fontWeight = TextAttribute.WEIGHT_EXTRA_LIGHT;
        else if (wt <= 200)
          fontWeight = TextAttribute.WEIGHT_LIGHT;
        else if (wt <= 300)
          fontWeight = TextAttribute.WEIGHT_REGULAR;
        else if (wt <= 400)
          fontWeight = TextAttribute.WEIGHT_SEMIBOLD;
        else if (wt <= 500)
          fontWeight = TextAttribute.WEIGHT_MEDIUM;
        else if (wt <= 600)
          fontWeight = TextAttribute.WEIGHT_DEMIBOLD;
        else if (wt <= 700)
          fontWeight = TextAttribute.WEIGHT_BOLD;
        else if (wt <= 800)
          fontWeight = TextAttribute.WEIGHT_EXTRABOLD;
        else
          fontWeight = TextAttribute.WEIGHT_ULTRABOLD;
        // Weights above bold are capped at bold
        if (fontWeight > TextAttribute.WEIGHT_BOLD)
          fontWeight = TextAttribute.WEIGHT_BOLD;

      }
    } catch (NumberFormatException e) {
      Log.warning("Style", "makeFloat", "Error in numeric specification of font-weight: " + weightVal);
    }
    return fontWeight;
  }

  /**
   * The created image is cached under the given name even when it is null.
   */
  private SourcedImage makeImage(String name, String s) {
    SourcedImage image = SourcedImage.createSourcedImage(s);
    cached.put(name, image);
    return image;
  }
  private LabelLocation makeLabelLocation(String name) {

    Double angle = null;
    // 400 is the code used when no labelInside value matches; "true", "false" and "preferred"
    // select 500, 600 and 700.
    int where = 400;

    float labelAngle = getFloat("labelAngle", Float.NaN);
    // A set angle is converted to radians, e.g. 90 gives about 1.5708; unset leaves the angle
    // null.
    if (!Float.isNaN(labelAngle))
      // convert from degrees to radians
      angle = new Double(labelAngle * Math.PI / 180);

    String s = getString("labelLocationHorizontal");
    int x = translateLocation(s, false);

    s = getString("labelLocationVertical");
    int y = translateLocation(s, true);

    s = getString("labelInside");
    if (s != null) {
      if (s.equals("true"))
        where = 500;
      if (s.equals("false"))
        where = 600;
      if (s.equals("preferred"))
        where = 700;
    }
    LabelLocation result = new LabelLocation(x, y, where, angle, false);
    cached.put(name, result);
    return result;
  }

  /**
   * A style's own length is merged with the length resolved by its parent, so bounds set further
   * up the chain carry down. A value that fails to parse is logged and replaced by a zero length,
   * which is then cached like a valid one.
   */
  private Length makeLength(String name) {
    Object o = cached.get(name);
    if (o instanceof Length)
      return (Length) o;

    String value = getString(name);
    if (value == null)
      return null;

    Length len;
    try {
      len = BoundedLength.makeLength(value);
      if (chained != null)
        len = merge(len, chained.makeLength(name));
    } catch (Exception e) {
      Log.warning("Style", "makeLength", "Error in length specification of " + name + ": " + value);
      len = new Length("0");
    }
    cached.put(name, len);
    return len;
  }

  /**
   * When neither length is bounded, base wins unchanged. Otherwise the value comes from base
   * unless it is NaN, and min and max come from base first, then from additional. For example, a
   * plain base over a parent whose bound has a minimum yields base's value with the parent's
   * minimum.
   */
  private Length merge(Length base, Length additional) {

    if (additional == null)
      return base;

    if (base == null)
      return additional;

    if (! (base instanceof BoundedLength) && ! (additional instanceof BoundedLength))
      return base;

    Length value = base;
    if (Float.isNaN(value.getValue()))
      value = additional;

    Length min = null, max = null;
    if (base instanceof BoundedLength) {
      BoundedLength b = (BoundedLength) base;
      min = b.getMin();
      max = b.getMax();
    }
    if (additional instanceof BoundedLength) {
      BoundedLength b2 = (BoundedLength) additional;
      if (min == null)
        min = b2.getMin();
      if (max == null)
        max = b2.getMax();
    }
    Length main = new Length(value.getValue(), value.getUnit());
    if (min == null && max == null)
      return main;
    return new BoundedLength(main, min, max);
  }

  /**
   * Unset sides stay null; the array is applied only when at least one side has a color.
   */
  private void setBorderColors(BoxDecoration result) {
    Color[] border = new Color[] {
      getBorderColor("border-left-color"),
      getBorderColor("border-top-color"),
      getBorderColor("border-right-color"),
      getBorderColor("border-bottom-color")
    };
    // Set colors only if colors have been specified
    if (!(border[0] == null && border[1] == null && border[2] == null && border[3] == null))
      result.setBorderColors(border);
  }

  private void setBorderDrawMethods(BoxDecoration result) {

    // Each side falls back to the frame style when unset, and finally to NORMAL.
    BorderDrawMethod[] border = new BorderDrawMethod[] {
      getBorder("border-left"),
      getBorder("border-top"),
      getBorder("border-right"),
      getBorder("border-bottom"),
    };

    StrokeDecorationType strokeDecoration = getStrokeDecoration();

    // Etching replaces only NORMAL sides, so a side turned off with "false" stays NONE.
    if (strokeDecoration  == StrokeDecorationType.ETCH_LOWERED) {
      for (int i = 0; i < border.length; i++)
        if (border[i] == BorderDrawMethod.NORMAL)
          border[i] = BorderDrawMethod.ETCH_LOWERED;
    } else if (strokeDecoration == StrokeDecorationType.ETCH_RAISED) {
      for (int i = 0; i < border.length; i++)
        if (border[i] == BorderDrawMethod.NORMAL)
          border[i] = BorderDrawMethod.ETCH_RAISED;
    }
    // Set borders only if borders have been specified
    if (!(border[0] == BorderDrawMethod.NORMAL && border[1] == BorderDrawMethod.NORMAL && border[2] == BorderDrawMethod.NORMAL && border[3] == BorderDrawMethod.NORMAL))
      result.setBorders(border);
  }

  /**
   * Map a relative location to a label position code; the vertical
   * direction is inverted relative to the horizontal one.
   */
  private int translateLocation(String s, boolean invert) {
    // Center gives 1; negative and positive give 0 and 2 horizontally and 2 and 0 vertically;
    // unset or unknown values give 400.
    if (s == null)
      return 400;
    if (s.equals(RelativeLocationType.CENTER.toString()))
      return 1;
    if (s.equals(RelativeLocationType.NEGATIVE.toString()))
      return invert? 2: 0;
    if (s.equals(RelativeLocationType.POSITIVE.toString()))
      return invert? 0: 2;
    return 400;
  }

}
