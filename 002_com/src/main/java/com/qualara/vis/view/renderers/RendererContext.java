/*
 * Holds the per-shape drawing state that renderers write into and that drawing code reads: fill
 * and stroke colours, stroke, width, height, depth, pattern, image, visibility, popup, metadata
 * and offsets, plus one child context per label. Most getters return an explicit value set by a
 * renderer and otherwise fall back to the current Style. prepare() and resetStyle() reload the
 * style-derived values and reset the label contexts. The fill colour, stroke colour and stroke
 * helpers all refer to one Style, and apply() hands each of them the new one. Percentage lengths
 * resolve against value100percentX, and depth resolves against value100percentY.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A class representing the application of Aesthetics by
 * Renderers to individual shapes.
 */
public class RendererContext {

	/**
	 * Every style key that apply() and applyPercentBasedItems() act on; passing this set re-reads
	 * all style-derived values, as prepare(), resetStyle() and the 100%-value setters do.
	 */
	protected static final Collection<String> ALL_KEYS = new HashSet<String>(Arrays.asList(new String[] {
			"color",
			"color2",
			"fill",
			"stroke",
			"pattern",
			"background-image",
			"size",
			"stroke-width",
			"width",
			"height",
			"depth"
	}));

	/**
	 * Stored in reverse of the label styles given to the constructor; renderers with a subcontext
	 * index reach an entry through getLabelContext().
	 */
	private final LabelRendererContext[] labelContext;
	private final boolean forFillableItem;

	/**
	 * Reference sizes for percentage lengths: X for size, width, height and stroke width, Y only
	 * for depth.
	 */
	private float value100percentX;
	private float value100percentY;
	
	/**
	 * These start in the fill and stroke roles; swapColors() exchanges the objects.
	 */
	private RendererCompositeColor fillColor;
	private RendererCompositeColor strokeColor;
	
	/**
	 * Null means no explicit value, so the getter falls back to the style; width and height fall
	 * back further to the style size when the style value is NaN.
	 */
	private Float width;
	private Float height;
	private Float depth;
	private Integer patternIndex;
	protected Style style;
	private RendererStroke stroke;
	private String popup;
	private Map<String,String> meta;
	private float[] offsetVector;
	private float z;
	private float offset;
	private float rotation;
	private Style popupStyle;
	private String stylePartName;
	/**
	 * Null defers to the style's visibility.
	 */
	private Boolean visible;
	private CellKey cellKey;

	private SourcedImage image;

	public RendererContext(Style style, float value100percentX, boolean forFillableItem, CellKey cellKey,
			boolean strokeIsFinerMeasuredBody) {
		this(style, value100percentX, Collections.EMPTY_LIST, null, forFillableItem, cellKey,
				strokeIsFinerMeasuredBody);
	}

	public RendererContext(Style style, float value100percentX, List labelContextStyles,
			LabelLocation defaultLabelLocation, boolean forFillableItem, CellKey cellKey,
			boolean strokeIsFinerMeasuredBody) {
		// Public construction fixes value100percentY at 1, the same reference used for the initial
		// depth below.
		this(style, value100percentX, 1f, labelContextStyles, defaultLabelLocation, forFillableItem, cellKey,
				strokeIsFinerMeasuredBody);
	}

	private RendererContext(Style style, float value100percentX, float value100percentY, List labelContextStyles,
			LabelLocation defaultLabelLocation, boolean forFillableItem, CellKey cellKey,
			boolean strokeIsFinerMeasuredBody) {
		this.style = new Style(style);
		this.value100percentX = value100percentX;
		this.value100percentY = value100percentY;
		this.forFillableItem = forFillableItem;
		
		// The colour and stroke helpers are built on the new Style instance held by this context,
		// not on the caller's style.
		fillColor = new RendererCompositeColor(this.style, forFillableItem, true);
		strokeColor = new RendererCompositeColor(this.style, forFillableItem, false);
		stroke = new RendererStroke(this.style, strokeIsFinerMeasuredBody, value100percentX);
		depth = this.style.getDepth(1f);
		labelContext = new LabelRendererContext[labelContextStyles.size()];
		this.cellKey = cellKey;
		
		// label contexts are stored in reverse order of their styles
		int i = labelContext.length; 
		// Counting i down from the length puts the first style at the last index: for styles A, B,
		// C the array becomes C, B, A. Each label context starts with width and height equal to
		// its font size resolved against value100percentX.
		for (Iterator it = labelContextStyles.iterator(); it.hasNext();) {
			Style s = (Style) it.next();
			float fontSize = s.getFontSize(value100percentX);
			LabelRendererContext labelRendererContext = new LabelRendererContext(s, fontSize, defaultLabelLocation, cellKey,
					strokeIsFinerMeasuredBody);
			labelRendererContext.setHeight(fontSize);
			labelRendererContext.setWidth(fontSize);
			labelContext[--i] = labelRendererContext;
		}		
		
	}

	public CellKey getCellKey() {
		return cellKey;
	}

	public void setCellKey(CellKey cellKey) {
		this.cellKey = cellKey;
	}

	public Length[] getDashArray() {
		return stroke.getDashArray();
	}

	public void setDashArray(Length[] dashArray) {
		stroke.setDashArray(dashArray);
	}

	public float getDepth() {
		if (depth == null) {
			return style.getDepth(value100percentY);
		} else {
			return depth.floatValue();
		}
	}

	public void setDepth(float depth) {
		this.depth = new Float(depth);
	}

	/**
	 * Example: with no explicit height and a style height of NaN, the style size at
	 * value100percentX is returned.
	 */
	public float getHeight() {
		if (height == null) {
			float h = style.getHeight(value100percentX);
			if (Float.isNaN(h)) {
				return style.getSize(value100percentX);
			}
			return h;
		} else {
			return height.floatValue();
		}
	}

	public void setHeight(float height) {
		this.height = new Float(height);
	}

	public SourcedImage getImage() {
		if (image == null) {
			return style.getBackgroundImage();
		}
		return image;
	}

	public void setImage(SourcedImage image) {
		this.image = image;
	}

	public int getLabelCount() {
		return labelContext.length;
	}

	public Map getMeta() {
		return meta;
	}

	public float getOffset() {
		return offset;
	}

	public float[] getOffsetVector() {
		return offsetVector;
	}

	public void setOffsetVector(float[] offsetVector) {
		this.offsetVector = offsetVector;
	}

	public int getPatternIndex() {
		if (patternIndex == null) {
			return style.getFillPattern();
		} else {
			return patternIndex.intValue();
		}

	}

	public void setPatternIndex(int patternIndex) {
		this.patternIndex = new Integer(patternIndex);
	}

	public String getPopup() {
		return popup;
	}

	public void setPopup(String label) {
		this.popup = label;
	}

	public Style getPopupStyle() {
		return popupStyle;
	}

	public void setPopupStyle(Style popupStyle) {
		this.popupStyle = popupStyle;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public BasicStroke getStroke() {
		return stroke.getStroke();
	}

	public float getStrokeWidth() {
		return stroke.getStrokeWidth();
	}

	public void setStrokeWidth(float width) {
		stroke.setStrokeWidth(width);
	}

	public Style getStyle() {
		return style;
	}

	public String getStylePartName() {
		return stylePartName;
	}

	public void setStylePartName(String name) {
		stylePartName = name;
	}

	public float getValue100percentX() {
		return value100percentX;
	}

	/**
	 * Passes the new reference to the stroke and every label context, then recomputes width,
	 * height and depth from the style, which discards any width, height or depth a renderer set
	 * explicitly.
	 */
	public void setValue100percentX(float value100percentX) {
		this.value100percentX = value100percentX;
		stroke.setValue100percent(value100percentX);
		for (int i = 0; i < labelContext.length; i++) {
			labelContext[i].setValue100percentX(value100percentX);
		}
		applyPercentBasedItems(style, ALL_KEYS);
	}

	public float getValue100percentY() {
		return value100percentY;
	}

	/**
	 * Width and height are recomputed here too, against the unchanged X value, so explicit size
	 * values are lost as well.
	 */
	public void setValue100percentY(float value100percentY) {
		this.value100percentY = value100percentY;
		applyPercentBasedItems(style, ALL_KEYS);
	}

	public float getWidth() {
		if (width == null) {
			float w = style.getWidth(value100percentX);
			if (Float.isNaN(w)) {
				return style.getSize(value100percentX);
			}
			return w;
		} else {
			return width.floatValue();
		}
	}

	public void setWidth(float width) {
		this.width = new Float(width);
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public boolean isFillable() {
		return forFillableItem;
	}

	public boolean isVisible() {
		return visible == null ? style.isVisible() : visible.booleanValue();
	}

	public void setVisible(Boolean state) {
		visible = state;
	}

	/**
	 * The map is created on first use; if addMeta(Map) stored a caller's map, entries go into that
	 * map.
	 */
	public void addMeta(String key, String value) {
		if (meta == null) {
			meta = new HashMap<String,String>();
		}
		meta.put(key, value);
	}

	/**
	 * Builds a new Style on the current style's chained parent from its existing overrides plus
	 * the given ones. Only keys in the restriction whose value is non-null are added, and then
	 * only those keys are reapplied; a null restriction means every key in overrides. Example:
	 * restriction {"fill"} with overrides for fill and size adds only fill and reloads only the
	 * fill base colour.
	 */
	public void applyStyleItems(Map<String,String> overrides, Collection restriction) {
		if (restriction == null) {
			restriction = overrides.keySet();
		}
		Map combined = new HashMap();
		combined.putAll(style.getOverrides());
		for (Iterator it = restriction.iterator(); it.hasNext();) {
			Object key = it.next();
			Object value = overrides.get(key);
			if (value != null) {
				combined.put(key, value);
			}
		}
		style = new Style(style.getChained(), combined);
		apply(style, restriction);
	}

	public Color getColor(ColorAffectType affect) {
		if (affect == ColorAffectType.FILL) {
			return fillColor.toColor();
		}
		if (affect == ColorAffectType.STROKE) {
			return strokeColor.toColor();
		}
		throw new IllegalArgumentException("only fill and stroke allowed");
	}

	/**
	 * The resolved fill colour, including its style fallbacks, goes to the style together with the
	 * shape bounds to build the paint.
	 */
	public Paint getFillPaint(Rectangle2D bounds) {
		return style.getPaint(getColor(ColorAffectType.FILL), bounds);
	}

	/**
	 * Because of the reversed order, index 0 is the context for the last label style given to the
	 * constructor.
	 */
	public LabelRendererContext getLabelContext(int index) {
		return labelContext[index];
	}

	/**
	 * Adds the specified offset to the current offset.
	 * 
	 * @param offset
	 *            the amount to add
	 */

	public void offset(float offset) {
		this.offset += offset;
	}

	/**
	 * Reloads every style-derived value, replacing explicit colours, sizes, pattern and image, and
	 * resets each label context; explicit stroke width, dash array, popup, rotation, z, offset and
	 * visibility are left as they are.
	 */
	public void prepare() {
		apply(style, ALL_KEYS);
		for (int i = 0; i < labelContext.length; i++) {
			labelContext[i].reset();
		}
	}

	/**
	 * When the same style object is passed, only width, height and depth are recomputed, so
	 * colours and other values set since the last apply survive. A different style is stored as
	 * given, then fully applied, and the label contexts are reset.
	 */
	public void resetStyle(Style parent) {
		if (style == parent) {
			applyPercentBasedItems(style, ALL_KEYS);
		} else {
			style = parent;
			apply(style, ALL_KEYS);
			for (int i = 0; i < labelContext.length; i++) {
				labelContext[i].reset();
			}
		}
	}

	public void resetLabelStyles() {
		for (int i = 0; i < labelContext.length; i++) {
			labelContext[i].resetStyles();

		}
	}

	/**
	 * A fully transparent colour also clears the opacity component, so the composite takes opacity
	 * from the style when it resolves.
	 */
	public void setColor(Color c, ColorAffectType affect) {
		if (affect == ColorAffectType.STROKE) {
			strokeColor.setBase(c);
			if (c.getAlpha() == 0) { // clear components
				strokeColor.setOpacity(null);
			}
		} else if (affect == ColorAffectType.FILL) {
			fillColor.setBase(c);
			if (c.getAlpha() == 0) {
				fillColor.setOpacity(null);
			}
		} else {
			throw new IllegalArgumentException("only fill and stroke allowed");
		}
	}

	/**
	 * Components are numbered 0 hue, 1 saturation, 2 brightness and 3 opacity; other numbers
	 * change nothing. NaN clears the component so it is read from the style again, and any affect
	 * other than STROKE targets the fill colour.
	 */
	public void setColorComponent(ColorAffectType affect, int component, float value) {
		RendererCompositeColor c = (affect == ColorAffectType.STROKE) ? strokeColor : fillColor;
		Float val = Float.isNaN(value) ? null : new Float(value);
		if (component == 0) {
			c.setHue(val);
		}
		if (component == 1) {
			c.setSaturation(val);
		}
		if (component == 2) {
			c.setBrightness(val);
		}
		if (component == 3) {
			c.setOpacity(val);
		}
	}

	/**
	 * Only the objects are exchanged. Each keeps the fill flag it was built with, so components it
	 * reads from the style still follow its original role.
	 */
	public void swapColors() {
		RendererCompositeColor tmp = strokeColor;
		strokeColor = fillColor;
		fillColor = tmp;
	}

	void applyPercentBasedItems(Style style, Collection keys) {
		// Size sets both width and height first. Width and height, when listed, then overwrite
		// that result, so later keys win. An undefined (NaN) width or height is cleared so the
		// getters fall back to size.
		if (keys.contains("size")) {
			// Example: keys size and width, with style size 8 and width NaN, leave height at 8 and
			// width null, so getWidth() falls back to the style size.
			float size = style.getSize(value100percentX);
			width = height = size;
		}
		if (keys.contains("width")) {
			float w = style.getWidth(value100percentX);
			width = Float.isNaN(w) ? null : Float.valueOf(w);
		}
		if (keys.contains("height")) {
			float h = style.getHeight(value100percentX);
			height = Float.isNaN(h) ? null : Float.valueOf(h);
		}
		if (keys.contains("depth")) {
			depth = style.getDepth(value100percentY);
		}
	}

	/**
	 * Apply items from the style that changed
	 * 
	 * @param style
	 * @param keys
	 *            Collection of style keys, e.g. "stroke", "fill", etc.
	 */
	protected void apply(Style style, Collection keys) {
		// All three helpers switch to this style and drop their caches whatever keys are given, so
		// components without an explicit value follow it.
		fillColor.setStyle(style);
		strokeColor.setStyle(style);
		stroke.setStyle(style);

		// The colour keys copy the style's base, HSB and opacity values into the composites as
		// explicit components, which stay until another apply with the same key or a setter
		// changes them; a null from the style leaves that component to be read from the style when
		// resolved. "color" targets fill on fillable items and stroke otherwise, and "color2"
		// targets the other one.
		if (keys.contains("color")) {
			if (forFillableItem) {
				fillColor.setBase(style.getColor(Style.MAIN, Style.FILL));
				fillColor.setHue(style.getFloat("hue"));
				fillColor.setSaturation(style.getFloat("saturation"));
				fillColor.setBrightness(style.getFloat("brightness"));
				fillColor.setOpacity(style.getFloat("opacity"));
			} else {
				strokeColor.setBase(style.getColor(Style.MAIN, Style.STROKE));
				strokeColor.setHue(style.getFloat("hue"));
				strokeColor.setSaturation(style.getFloat("saturation"));
				strokeColor.setBrightness(style.getFloat("brightness"));
				strokeColor.setOpacity(style.getFloat("opacity"));
			}
		}
		if (keys.contains("color2")) {
			if (forFillableItem) {
				strokeColor.setBase(style.getColor(Style.SECONDARY, Style.STROKE));
				strokeColor.setHue(style.getFloat("hue2"));
				strokeColor.setSaturation(style.getFloat("saturation2"));
				strokeColor.setBrightness(style.getFloat("brightness2"));
				strokeColor.setOpacity(style.getFloat("opacity2"));
			} else {
				fillColor.setBase(style.getColor(Style.SECONDARY, Style.FILL));
				fillColor.setHue(style.getFloat("hue2"));
				fillColor.setSaturation(style.getFloat("saturation2"));
				fillColor.setBrightness(style.getFloat("brightness2"));
				fillColor.setOpacity(style.getFloat("opacity2"));
			}
		}
		// These set only the base colour and leave the other components as they are.
		if (keys.contains("fill")) {
			if (forFillableItem) {
				fillColor.setBase(style.getColor(Style.MAIN, Style.FILL));
			} else {
				fillColor.setBase(style.getColor(Style.SECONDARY, Style.FILL));
			}
		}
		if (keys.contains("stroke")) {
			if (forFillableItem) {
				strokeColor.setBase(style.getColor(Style.SECONDARY, Style.STROKE));
			} else {
				strokeColor.setBase(style.getColor(Style.MAIN, Style.STROKE));
			}
		}
		// The pattern is stored as an explicit value, so getPatternIndex() stops reading the
		// style; a null image still falls back to the style in getImage().
		if (keys.contains("pattern")) {
			patternIndex = style.getFillPattern();
		}
		if (keys.contains("background-image")) {
			image = style.getBackgroundImage();
		}
		applyPercentBasedItems(style, keys);
	}

	/**
	 * Adds a map of object metadata to the context, as aesthetics. If an
	 * existing meta item for one of the keys in the Map is already in the
	 * context, it is overwritten. Also, the object metadata map created by this
	 * method must not be updated after this method is called if the meta data
	 * will later be extended via addMeta(String key, String value).
	 * 
	 * @param itemMetaData
	 */
	public void addMeta(Map itemMetaData) {
		// When metadata already exists, the entries are copied into it, a later key wins, and the
		// argument itself is not kept.
		if (meta == null) {
			meta = itemMetaData;
		} else {
			meta.putAll(itemMetaData);
		}
	}

}
