package com.qualara.vis.view.renderers;

import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Rendering context used to pass data down to label renderers.
 * Row and column shaders can change the location of a label, so a label
 * must be able to retrieve its label position.
 */
public final class LabelRendererContext extends RendererContext {
    private Font font;
    private AString label = null;
    private final LabelLocation defaultLocation;
    private final Style baseStyle;
    private boolean connectingLines;
    private Length minConnectingLineLength;
    /**
     * NaN marks a coordinate not yet set; each setter below replaces the point and keeps the other
     * coordinate.
     */
    private Point2D.Double labelPosition = new Point2D.Double(Double.NaN, Double.NaN);
    private final float originalHeight;
    private Object value; // a Double or String
    private Format format;

    public LabelRendererContext(Style labelStyle, float value100percent, LabelLocation defaultLocation, CellKey cellKey, boolean useStrokeWidthForWidth) {
        super(labelStyle, value100percent, Collections.EMPTY_LIST, defaultLocation, false, cellKey, useStrokeWidthForWidth);
        this.defaultLocation = defaultLocation;
        baseStyle = labelStyle;
        // Routing through setHeight pushes the height into the style as "font-size", so the font
        // is built from it before any label is made.
        setHeight(value100percent);
        // Kept so reset() can restore the height after a shader changes it.
        originalHeight = value100percent;
    }

    public void setHeight(float glyphHeight) {
        super.setHeight(glyphHeight);
        String value = Float.toString(glyphHeight);
        // The height becomes the font-size style item, e.g. 12.0f gives "12.0"; the font field is
        // refreshed through applyPercentBasedItems.
        applyStyleItems(Collections.singletonMap("font-size", value), null);
    }

    public Font getFont() {
        return font;
    }

    void applyPercentBasedItems(Style style, Collection keys) {
        super.applyPercentBasedItems(style, keys);
        // The font is rebuilt whenever percent-based items are applied, so it follows the current
        // font-size.
        font = style.getFont(getValue100percentX());
    }

    public AString getLabel() {
        if (label == null) return null;
        // The current font is attached on every read, so a label set before a size change still
        // renders with the latest font.
        label.addAttribute(TextAttribute.FONT, font);
        return label;
    }

    public void setLabel(String label) {
        this.label = new AString(label);
    }

    public void setLabel(AString label) {
        this.label = label;
    }

    public TextUtility getTextUtility() {
        return new TextUtility(getStyle().getLabelLocation(), defaultLocation);
    }

    public boolean isVisible() {
        // Both the current style and the base style must be visible; a shader cannot make a label
        // visible if its base style hides it.
        return super.isVisible() && baseStyle.isVisible();
    }

    public void setConnectingLines(boolean connectingLines) {
        this.connectingLines = connectingLines;
    }

    public void setMinConnectingLineLength(Length minConnectingLineLength) {
        this.minConnectingLineLength = minConnectingLineLength;
    }

    public boolean hasConnectingLines() {
        return connectingLines;
    }

    public Length getMinConnectingLineLength() {
        return minConnectingLineLength;
    }

    public Point2D getPosition() {
        return labelPosition;
    }

    public void setXPosition(double value) {
        labelPosition = new Point2D.Double(value, labelPosition.getY());
    }

    public void setYPosition(double value) {
        labelPosition = new Point2D.Double(labelPosition.getX(), value);
    }

    public void reset() {
        // setHeight is skipped when unchanged to avoid reapplying the font-size style.
        if (getHeight() != originalHeight) setHeight(originalHeight);
    }

    public void resetStyles() {
        apply(baseStyle, ALL_KEYS);
    }

    public void setColor(Color color, ColorAffectType type) {
        super.setColor(color, type);
        if (type == ColorAffectType.FILL) applyColorToDecoration();
    }

    public void setColorComponent(ColorAffectType type, int component, float v) {
        super.setColorComponent(type, component, v);
        if (type == ColorAffectType.FILL) applyColorToDecoration();
    }

    /**
     * After a color has been changed, this method is called to apply the current fill color to the
     * text frame style.
     */
    private void applyColorToDecoration() {
        Style style = getStyle();
        Style textFrameStyle = style.getTextFrameStyle();
        Map map = new HashMap();
        map.put("color", getColor(ColorAffectType.FILL));
        // The text frame gets a new style derived from the old one with only its color replaced by
        // the fill color.
        style.setTextFrameStyle(new Style(textFrameStyle, map));
    }

    /**
     * Determines if the label is inside or outside, based on the label location of the style.
     *
     * @return true if the label is inside.
     */
    public boolean inside() {
        int where = getStyle().getLabelLocation().getWhere();
        // Location 400 defers to the default location; any other value other than 600 counts as
        // inside.
        if (where == 400) {
            return defaultLocation.getWhere() != 600;
        } else {
            return where != 600;
        }
    }

    public void setStyle(Style style) {
        this.style = style;
        // Assigning the field alone would not apply the style's overrides to this context.
        applyStyleItems(style.getOverrides(), null);
    }

    public Point2D.Double getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(Point2D.Double labelPosition) {
        this.labelPosition = labelPosition;
    }

    /**
     * @return There are 2 possible values for this object: a Double in the case
     *         of continuous data, or a String in the case of categorical data.
     */
    public Object getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(double value) {
        // Stored boxed so getValue() can hold either a Double or a String.
        this.value = new Double(value);
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }
}
