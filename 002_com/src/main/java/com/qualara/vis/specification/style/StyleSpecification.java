package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The specification for the <code>Style</code> element.
 *
 *
 * This single specification implements multiple interfaces that each define the
 * "modular" subsets of semantically grouped style declarations. For all
 * retrieval and mutator import/export methods, better readability and
 * implementation flexibility can be achieved by referencing the instance as one
 * of these type interfaces.
 * 
 */
public class StyleSpecification extends AbstractSpecification implements
        SymbolStyle, LineStyle, FrameStyle, TextStyle, SizeableFillStyle {

    /**
     * Constructor
     */
    public StyleSpecification() {
    }

    /**
     * Constructor with references parameter. The references list will be
     * populated by attributes.
     * 
     * @param references
     */
    protected StyleSpecification(Collection references) {
        super(references);
    }

    /**
     * Copy constructor.
     * 
     * @param other
     *            Object to copy the attributes and sub-elements from.
     */
    public StyleSpecification(StyleSpecification other) {
        // Attributes are copied first, then the child elements; the false flag is passed straight
        // through to copyChildren.
        this();
        copyAttributes(other);
        copyChildren(other, false);
    }

    /**
     * Lists the names of all attributes currently set, leaving out "id" so callers see only style
     * keys.
     */
    public String[] getAllValidKeys() {
        Set keys = getAttributesStringified().keySet();
        // Removing from the map's key set may also remove the entry from the map itself if the map
        // returned by getAttributesStringified is live; the id attribute is excluded only from the
        // returned array's point of view.
        keys.remove("id");
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Accesses the default bevel size.
     * 
     * @return the default bevel size.
     */
    public Length getBevelSize() {
        return getAttributeAsLength("bevel-size");
    }

    /**
     * Sets the default bevel size.
     * 
     * @param bevelSize
     *            The default bevel size.
     */
    public void setBevelSize(Length bevelSize) {
        // Null is let through to clear the attribute; otherwise the size must work out to more
        // than zero pixels, measured against a reference of 100.
        if (bevelSize != null && bevelSize.getValueInPixels(100F) <= 0f) {
            throw new IllegalArgumentException(
                    "Bevel Size must be strictly positive");
        }
        setAttribute("bevel-size", bevelSize);
    }

    /**
     * Accesses the brightness modifier for the default "solid" fill color or
     * the low-end color for a gradient.
     * 
     * @return The brightness modifier for the default "solid" fill color or the
     *         low-end color for a gradient.
     */
    public Float getBrightness() {
        return getAttributeAsFloat("brightness");
    }

    /**
     * Sets the brightness modifier for the default "solid" fill color or the
     * low-end color for a gradient.
     * 
     * @param brightness
     *            The brightness modifier for the default "solid" fill color or
     *            the low-end color for a gradient.
     */
    public void setBrightness(Float brightness) {
        if (brightness == null) {
            removeAttribute("brightness");
        } else {
            float b = brightness.floatValue();
            // Brightness is clamped into 0-1 rather than rejected, so 1.5 is stored as 1 and -0.2
            // as 0.
            b = Math.max(0f, b);
            b = Math.min(1f, b);
            setAttribute("brightness", b);
        }
    }

    /**
     * Accesses the default "solid" fill color or the low-end color for a
     * gradient. This can be any RGB or ARGB color defined as a hexadecimal
     * string or as a keyword defined in Color.java.
     */
    public Color getColor() {
        String colorString = getAttributeAsString("color");
        Color c = ColorNaming.toColor(colorString);
        // The named color is combined with the primary hue, saturation, brightness and opacity
        // modifiers; see assembleColor for the override rules.
        return assembleColor(c, getHue(), getSaturation(), getBrightness(),
                getOpacity());
    }

    /**
     * Sets the default "solid" fill color or the low-end color for a gradient.
     * 
     * @param color
     *            The default "solid" fill color or the low-end color for a
     *            gradient.
     */
    public void setColor(Color color) {
        setAttribute("color", ColorNaming.toString(color));
    }

    /**
     * Accesses the depth value in pixels to render 3 dimensional <code>Tabular</code>
     * elements.
     * 
     * @return A depth value in pixels.Negative values are not valid.Or null if
     *         no such depth is defined.
     */
    public Length getDepth() {
        return getAttributeAsLength("depth");
    }

    /**
     * Sets the depth value in pixels to render 3 dimensional <code>Tabular</code>
     * elements.
     * 
     * @param depth
     *            A non-negative depth value in pixels.
     */
    public void setDepth(Length depth) {
        setAttribute("depth", depth);
    }

    /**
     * Accesses whether the depth of 3D plots is relative to the overall width
     * of the chart.
     * 
     * @return Whether the depth of 3D plots is relative to the overall width of
     *         the chart. Or null if no preference is set.
     */
    public Boolean getDepthRelativeToWidth() {
        return getAttributeAsBoolean("depthRelativeToWidth");
    }

    /**
     * Sets whether the depth of 3D plots is relative to the overall width of
     * the chart. In other words, whether the dimension of the depth specified
     * above is relative to the plot width, or is an absolutely specified size.
     * 
     * @param relativeToWidth
     *            Whether to use depth relative to the plot width.
     */
    public void setDepthRelativeToWidth(Boolean relativeToWidth) {
        setAttribute("depthRelativeToWidth", relativeToWidth);
    }

    public ExtensionSpecification[] getExtensionSpecifications() {
        return getChildrenAsArray(ExtensionSpecification.class);
    }

    /**
     * Adds an extension specification to this style.
     * 
     * @param ext
     *            an extension to set.
     */
    public void addExtension(ExtensionSpecification ext) {
        add(ext);
    }

    /**
     * Accesses the fill default, which defines the style to apply when filling
     * data elements, for example &lt;Polygon&gt; and &lt;Rect&gt;
     * 
     * @return the fill default, or null if no fill is specified.
     */
    public Fill getFill() {
        // Null is returned when no gradient attribute is set; otherwise a Fill is built, with any
        // missing fields left null.
        String color = getAttributeAsString("gradient-color");
        if (getAttributeAsString("gradient-method") == null && color == null
                && getAttributeAsString("gradient-focus") == null
                && getAttributeAsString("gradient-angle") == null
                && getAttributeAsString("gradient-opacity") == null
                && getAttributeAsString("gradient-isInverted") == null) {
            return null;
        }
        return new Fill(
                GradientMethodType.get(getAttributeAsString("gradient-method")),
                ColorNaming.toColor(color),
                getAttributeAsDouble("gradient-focus"),
                getAttributeAsDouble("gradient-angle"),
                getAttributeAsDouble("gradient-opacity"),
                getAttributeAsBoolean("gradient-isInverted"));
    }

    /**
     * Sets the fill default, which defines the style to apply when filling data
     * elements, for example &lt;Polygon&gt; and &lt;Rect&gt;
     * 
     * @param fill
     *            the fill to set, or null to unset it.
     */
    public void setFill(Fill fill) {
        // A null fill clears all six gradient attributes together so no partial gradient is left
        // behind.
        if (fill == null) {
            removeAttribute("gradient-method");
            removeAttribute("gradient-color");
            removeAttribute("gradient-focus");
            removeAttribute("gradient-angle");
            removeAttribute("gradient-opacity");
            removeAttribute("gradient-isInverted");
        } else {
            setAttribute("gradient-method", fill.getMethod());
            setAttribute("gradient-color",
                    ColorNaming.toString(fill.getGradientColor()));
            setAttribute("gradient-focus", fill.getFocus());
            setAttribute("gradient-angle", fill.getAngle());
            setAttribute("gradient-opacity", fill.getOpacity());
            setAttribute("gradient-isInverted", fill.isInverted());
        }
    }

    /**
     * Accesses whether the default font is bold.
     * 
     * @return <code>true</code> if the default font is bold, <code>false</code>
     *         if regular, <code>null</code> if not set.
     */
    public Boolean getFontBold() {
        FontWeightType weight = getFontWeight();

        if (weight == null) {
            return null;
        }

        // Any weight other than BOLD, including weights besides REGULAR, reports false.
        if (weight == FontWeightType.BOLD) {
            return true;
        }

        return false;
    }

    /**
     * Sets whether the default font is bold.
     * 
     * @param bold
     *            <code>true</code> to set the default font as bold, false to
     *            set it as regular.
     */
    public void setFontBold(Boolean bold) {
        // Null clears the weight, so getFontBold then returns null again.
        if (bold == null) {
            setFontWeight(null);
        } else if (bold) {
            setFontWeight(FontWeightType.BOLD);
        } else {
            setFontWeight(FontWeightType.REGULAR);
        }
    }

    /**
     * Accesses the name of the default font, for example "Arial".
     * 
     * @return the name of the default font, for example "Arial".
     */
    public String getFontFamily() {
        return getAttributeAsString("font-family");
    }

    /**
     * Sets the name of the default font, for example "Arial".
     * 
     * @param fontName
     *            The name of the default font, for example "Arial".
     */
    public void setFontFamily(String fontName) {
        setAttribute("font-family", fontName);
    }

    /**
     * Accesses whether the default font is italic.
     * 
     * @return <code>true</code> if the default font is italic, <code>false</code>
     *         if regular, <code>null</code> if not set.
     */
    public Boolean getFontItalic() {
        FontStyleType style = getFontStyle();
        if (style == null) {
            return null;
        }
        if (style == FontStyleType.ITALIC) {
            return true;
        }
        return false;
    }

    /**
     * Sets whether the default font is italic.
     * 
     * @param italic
     *            <code>true</code> to set the default font as italic, false to
     *            set it as regular.
     */
    public void setFontItalic(Boolean italic) {
        if (italic == null) {
            setFontStyle(null);
        } else if (italic) {
            setFontStyle(FontStyleType.ITALIC);
        } else {
            setFontStyle(FontStyleType.REGULAR);
        }
    }

    /**
     * Accesses whether the default font is underlined.
     * 
     * @return <code>true</code> if the default font is underlined, <code>false</code>
     *         if not, <code>null</code> if not set.
     */
    public Boolean getFontUnderline() {
        FontUnderlineType underline = getFontUnderlineType();

        if (underline == null) {
            return null;
        }

        if (underline == FontUnderlineType.UNDERLINE) {
            return true;
        }

        return false;
    }

    /**
     * Sets whether the default font is underlined.
     * 
     * @param bUnderline
     *            <code>true</code> to set the default font as underline, <code>false</code>
     *            to set it as no underline, <code>null</code> to leave it unchanged.
     */
    public void setFontUnderLine(Boolean bUnderline) {
        // Unlike setFontBold and setFontItalic, null here leaves the stored value as it is instead
        // of clearing it.
        if (bUnderline == null) {
            return; // leaves the current underline setting unchanged
        }
        if (bUnderline) {
            setFontUnderlineType(FontUnderlineType.UNDERLINE);
        } else {
            setFontUnderlineType(FontUnderlineType.NONE);
        }
    }

    /**
     * Accesses the point size of the default font.
     * 
     * @return the point size of the default font.
     */
    public Length getFontSize() {
        return getAttributeAsLength("font-size");
    }

    /**
     * Sets the point size of the default font.
     * 
     * @param fontSize
     *            The point size of the default font.
     */
    public void setFontSize(Length fontSize) {
        setAttribute("font-size", fontSize);
    }

    /**
     * Accesses the font style.
     * 
     * @return the font style.
     */
    public FontStyleType getFontStyle() {
        return getAttributeAsEnumerated("font-style",
                FontStyleType.class);
    }

    /**
     * Sets the font style.
     * 
     * @param style
     *            the font style to set.
     */
    public void setFontStyle(FontStyleType style) {
        setAttribute("font-style", style);
    }

    /**
     * Accesses the font underline.
     * 
     * @return the font underline.
     */
    public FontUnderlineType getFontUnderlineType() {
        return getAttributeAsEnumerated("font-underline",
                FontUnderlineType.class);
    }

    /**
     * Sets the font underline.
     * 
     * @param underline
     *            the font underline to set.
     */
    public void setFontUnderlineType(FontUnderlineType underline) {
        setAttribute("font-underline", underline);
    }

    /**
     * Accessor for Font weight.
     * 
     * @return the Font weight type.
     */
    public FontWeightType getFontWeight() {
        return getAttributeAsEnumerated("font-weight",
                FontWeightType.class);
    }

    /**
     * Sets the Font weight.
     * 
     * @param style
     *            the Enumeration representing the Font weight.
     */
    public void setFontWeight(FontWeightType style) {
        setAttribute("font-weight", style);
    }

    /**
     * Accesses the hue modifier for the default "solid" fill color or the
     * low-end color for a gradient.
     * 
     * @return The hue modifier for the default "solid" fill color or the low-end
     *         color for a gradient.
     */
    public Float getHue() {
        return getAttributeAsFloat("hue");
    }

    /**
     * Sets the hue modifier for the default "solid" fill color or the low-end
     * color for a gradient.
     * 
     * @param h
     *            the hue modifier for the default "solid" fill color or the
     *            low-end color for a gradient.
     */
    public void setHue(Float h) {
        if (h == null) {
            removeAttribute("hue");
        } else {
            float hue = h.floatValue();
            // Hue is clamped to 0-1 like the other HSB modifiers, so callers passing degrees (e.g.
            // 120) end up with 1.
            hue = Math.max(0f, hue);
            hue = Math.min(1f, hue);
            setAttribute("hue", hue);
        }
    }

    /**
     * Accesses the default background image.
     * 
     * @return the default background image name being observed or null if not
     *         defined.
     */
    public String getImageLocation() {
        return getAttributeAsString("background-image");
    }

    /**
     * Sets the default background image.
     * 
     * @param imageLocation
     *            the default background image name.
     */
    public void setImageLocation(String imageLocation) {
        setAttribute("background-image", imageLocation);
    }

    /**
     * Accesses the strategy for laying out a background image.
     * 
     * @return the strategy for laying out a background image.
     */
    public ImageStrategyType getImageStrategy() {
        return getAttributeAsEnumerated("background-method",
                ImageStrategyType.class);
    }

    /**
     * Sets the strategy for laying out a background image.
     * 
     * @param strategy
     *            The strategy for laying out a background image.
     */
    public void setImageStrategy(ImageStrategyType strategy) {
        setAttribute("background-method", strategy);
    }

    /**
     * Accesses the default margin to apply about the entire chart.
     * 
     * @return the default margin to apply about the entire chart.
     */
    public Length getMargin() {
        return getAttributeAsLength("margin");
    }

    /**
     * Sets the default margin to apply about the entire chart.
     * 
     * @param margin
     *            The default margin to apply about the entire chart.
     */
    public void setMargin(Length margin) {
        setAttribute("margin", margin);
    }

    /**
     * Sets the default margin to apply about the entire chart.
     * 
     * @param margin
     *            The default margin to apply about the entire chart.(in pixels)
     */
    public void setMargin(Integer margin) {
        // The Integer overload stores a pixel Length; a null argument throws on unboxing.
        setAttribute("margin", new Length(margin.intValue(), UnitType.PX));
    }

    /**
     * Accesses the default bottom margin to apply about the entire chart.
     * 
     * @return the default bottom margin to apply about the entire chart.
     */
    public Length getMarginBottom() {
        return getAttributeAsLength("margin-bottom");
    }

    /**
     * Sets the default bottom margin to apply about the entire chart.
     * 
     * @param bottomMargin
     *            The default bottom margin to apply about the entire chart.
     */
    public void setMarginBottom(Length bottomMargin) {
        setAttribute("margin-bottom", bottomMargin);
    }

    /**
     * Accesses the default left margin to apply about the entire chart.
     * 
     * @return the default left margin to apply about the entire chart.
     */
    public Length getMarginLeft() {
        return getAttributeAsLength("margin-left");
    }

    /**
     * Sets the default left margin to apply about the entire chart.
     * 
     * @param leftMargin
     *            The default left margin to apply about the entire chart.
     */
    public void setMarginLeft(Length leftMargin) {
        setAttribute("margin-left", leftMargin);
    }

    /**
     * Accesses the default right margin to apply about the entire chart.
     * 
     * @return The default right margin to apply about the entire chart.
     */
    public Length getMarginRight() {
        return getAttributeAsLength("margin-right");
    }

    /**
     * Sets the default right margin to apply about the entire chart.
     * 
     * @param rightMargin
     *            The default right margin to apply about the entire chart.
     */
    public void setMarginRight(Length rightMargin) {
        setAttribute("margin-right", rightMargin);
    }

    /**
     * Accesses the default top margin to apply about the entire chart.
     * 
     * @return The default top margin to apply about the entire chart.
     */
    public Length getMarginTop() {
        return getAttributeAsLength("margin-top");
    }

    /**
     * Sets the default top margin to apply about the entire chart.
     * 
     * @param topMargin
     *            The default top margin to apply about the entire chart.
     */
    public void setMarginTop(Length topMargin) {
        setAttribute("margin-top", topMargin);
    }

    /**
     * Accesses the opacity value for the default "solid" fill color or the
     * low-end color for a gradient.
     * 
     * @return The opacity value based on the color.It needs to be a float from
     *         0.0-1.0.
     */
    public Float getOpacity() {
        return getAttributeAsFloat("opacity");
    }

    /**
     * Sets the opacity value for the default "solid" fill color or the low-end
     * color for a gradient.
     * 
     * @param o
     *            The opacity value based on the color.It needs to be a float
     *            from 0.0-1.0.
     */
    public void setOpacity(Float o) {
        if (o == null) {
            removeAttribute("opacity");
        } else {
            float opacity = o.floatValue();
            // Opacity is clamped to 0-1; null removes the attribute so getColor keeps the alpha
            // produced by the color itself.
            opacity = Math.max(0f, opacity);
            opacity = Math.min(1f, opacity);
            setAttribute("opacity", opacity);
        }
    }

    /**
     * Accesses the default padding to apply about the entire chart.
     * 
     * @return the default padding to apply about the entire chart.
     */
    public Length getPadding() {
        return getAttributeAsLength("padding");
    }

    /**
     * Sets the default padding to apply about the entire chart.
     * 
     * @param padding
     *            The default padding to apply about the entire chart.
     */
    public void setPadding(Length padding) {
        setAttribute("padding", padding);
    }

    /**
     * Accesses the default bottom padding to apply about the entire chart.
     * 
     * @return the default bottom padding to apply about the entire chart.
     */
    public Length getPaddingBottom() {
        return getAttributeAsLength("padding-bottom");
    }

    /**
     * Sets the default bottom padding to apply about the entire chart.
     * 
     * @param bottomPadding
     *            The default bottom padding to apply about the entire chart.
     */
    public void setPaddingBottom(Length bottomPadding) {
        setAttribute("padding-bottom", bottomPadding);
    }

    /**
     * Accesses the default left padding to apply about the entire chart.
     * 
     * @return the default left padding to apply about the entire chart.
     */
    public Length getPaddingLeft() {
        return getAttributeAsLength("padding-left");
    }

    /**
     * Sets the default left padding to apply about the entire chart.
     * 
     * @param leftPadding
     *            The default left padding to apply about the entire chart.
     */
    public void setPaddingLeft(Length leftPadding) {
        setAttribute("padding-left", leftPadding);
    }

    /**
     * Accesses the default right padding to apply about the entire chart.
     * 
     * @return The default right padding to apply about the entire chart.
     */
    public Length getPaddingRight() {
        return getAttributeAsLength("padding-right");
    }

    /**
     * Sets the default right padding to apply about the entire chart.
     * 
     * @param rightPadding
     *            The default right padding to apply about the entire chart.
     */
    public void setPaddingRight(Length rightPadding) {
        setAttribute("padding-right", rightPadding);
    }

    /**
     * Accesses the default top padding to apply about the entire chart.
     * 
     * @return The default top padding to apply about the entire chart.
     */
    public Length getPaddingTop() {
        return getAttributeAsLength("padding-top");
    }

    /**
     * Sets the default top padding to apply about the entire chart.
     * 
     * @param topPadding
     *            The default top padding to apply about the entire chart.
     */
    public void setPaddingTop(Length topPadding) {
        setAttribute("padding-top", topPadding);
    }

    /**
     * Accesses the index value for rendering one of several base pre-defined
     * patterns present in a patterns file based on the fill color.
     * 
     * @return The index to assign a predefined grouping pattern.
     */
    public Integer getPatternIndex() {
        return getAttributeAsInt("pattern");
    }

    /**
     * Sets the index value for rendering one of several base pre-defined
     * patterns present in a patterns file based on the fill color.
     * 
     * @param pattern
     *            The index to assign a predefined grouping pattern.
     */
    public void setPatternIndex(Integer pattern) {
        setAttribute("pattern", pattern);
    }

    /**
     * Accesses the saturation modifier for the default "solid" fill color or
     * the low-end color for a gradient.
     * 
     * @return the saturation modifier for the default "solid" fill color or the
     *         low-end color for a gradient.
     */
    public Float getSaturation() {
        return getAttributeAsFloat("saturation");
    }

    /**
     * Sets the saturation modifier for the default "solid" fill color or the
     * low-end color for a gradient.
     * 
     * @param s
     *            The saturation modifier for the default "solid" fill color or
     *            the low-end color for a gradient.
     */
    public void setSaturation(Float s) {
        if (s == null) {
            removeAttribute("saturation");
        } else {
            float saturation = s.floatValue();
            saturation = Math.max(0f, saturation);
            saturation = Math.min(1f, saturation);
            setAttribute("saturation", saturation);
        }
    }

    /**
     * Accesses the brightness modifier for a secondary "solid" fill color or
     * the high-end color for a gradient.
     * 
     * @return the brightness modifier for a secondary "solid" fill color or the
     *         high-end color for a gradient.
     */
    public Float getSecondaryBrightness() {
        return getAttributeAsFloat("brightness2");
    }

    /**
     * Sets the brightness modifier for a secondary "solid" fill color or the
     * high-end color for a gradient.
     * 
     * @param brightness
     *            The brightness modifier for a secondary "solid" fill color or
     *            the high-end color for a gradient.
     */
    public void setSecondaryBrightness(Float brightness) {
        if (brightness == null) {
            removeAttribute("brightness2");
        } else {
            float b = brightness.floatValue();
            b = Math.max(0f, b);
            b = Math.min(1f, b);
            setAttribute("brightness2", b);
        }
    }

    /**
     * Accesses the secondary "solid" fill color or the high-end color for a
     * gradient.
     * 
     * @return the secondary color with its hue, saturation, brightness and
     *         opacity modifiers applied.
     */
    public Color getSecondaryColor() {
        String colorString = getAttributeAsString("color2");
        Color c = ColorNaming.toColor(colorString);
        // Same assembly as getColor but from the secondary attributes ending in "2".
        return assembleColor(c, getSecondaryHue(), getSecondarySaturation(),
                getSecondaryBrightness(), getSecondaryOpacity());
    }

    /**
     * Sets the secondary "solid" fill color or the high-end color for a
     * gradient.
     * 
     * @param color
     *            The secondary "solid" fill color or the high-end color for a
     *            gradient.
     */
    public void setSecondaryColor(Color color) {
        setAttribute("color2", ColorNaming.toString(color));
    }

    /**
     * Accesses the hue modifier for a secondary "solid" fill color or the
     * high-end color for a gradient.
     * 
     * @return the hue modifier for a secondary "solid" fill color or the
     *         high-end color for a gradient.
     */
    public Float getSecondaryHue() {
        return getAttributeAsFloat("hue2");
    }

    /**
     * Sets the hue modifier for a secondary "solid" fill color or the high-end
     * color for a gradient.
     * 
     * @param h
     *            the hue modifier for a secondary "solid" fill color or the
     *            high-end color for a gradient.
     */
    public void setSecondaryHue(Float h) {
        if (h == null) {
            removeAttribute("hue2");
        } else {
            float hue = h.floatValue();
            hue = Math.max(0f, hue);
            hue = Math.min(1f, hue);
            setAttribute("hue2", hue);
        }
    }

    /**
     * Accesses the opacity value for a secondary "solid" fill color or the
     * high-end color for a gradient.
     * 
     * @return the opacity value for a secondary "solid" fill color or the
     *         high-end color for a gradient.
     */
    public Float getSecondaryOpacity() {
        return getAttributeAsFloat("opacity2");
    }

    /**
     * Accesses the saturation modifier for a secondary "solid" fill color or
     * the high-end color for a gradient.
     * 
     * @return The saturation modifier for a secondary "solid" fill color or the
     *         high-end color for a gradient.
     */
    public Float getSecondarySaturation() {
        return getAttributeAsFloat("saturation2");
    }

    /**
     * Sets the saturation modifier for a secondary "solid" fill color or the
     * high-end color for a gradient.
     * 
     * @param s
     *            The saturation modifier for a secondary "solid" fill color or
     *            the high-end color for a gradient.
     */
    public void setSecondarySaturation(Float s) {
        if (s == null) {
            removeAttribute("saturation2");
        } else {
            float saturation = s.floatValue();
            saturation = Math.max(0f, saturation);
            saturation = Math.min(1f, saturation);
            setAttribute("saturation2", saturation);
        }
    }

    /**
     * Accesses the shadow color attribute of an element.
     * 
     * @return the shadow color.This color can be an index, hex string or a
     *         keyword.If no shadow color is applied to element this property is
     *         ignored.
     */
    public Color getShadowColor() {
        String s = getAttributeAsString("shadow-color");
        Double opacity = getAttributeAsDouble("shadow-opacity");

        // With no shadow color the opacity is ignored and the result is null.
        if (s == null) {
            return null;
        }

        Color c = ColorNaming.toColor(s);
        // Opacity of 0.999 or more is treated as fully opaque and the parsed color's own alpha is
        // kept.
        if (opacity != null && opacity < 0.999) {
            // Opacity in 0-1 is scaled to an alpha byte, e.g. 0.5 becomes round(127.5) = 128.
            c = new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) Math
                    .round(opacity.doubleValue() * 255d));
        }

        return c;
    }

    /**
     * Sets the shadow color attribute of an element.
     * 
     * @param color
     *            the shadow color.This color can be an index, hex string or a
     *            keyword.If no shadow color is applied to element this property
     *            is ignored.
     */
    public void setShadowColor(Color color) {
        setAttribute("shadow-color", ColorNaming.toString(color));
    }

    /**
     * Accesses the horizontal offset for rendering a shadow effect on an
     * element.The displacement change is typically used to translate the
     * element to the right or left.
     * 
     * @return the horizontal offset for rendering a shadow effect on an
     *         element.
     */
    public Length getShadowDx() {
        return getAttributeAsLength("shadow-dx");
    }

    /**
     * Sets the horizontal offset for rendering a shadow effect on an
     * element.The displacement change is typically used to translate the
     * element to the right or left.
     * 
     * @param dx
     *            the horizontal offset for rendering a shadow effect on an
     *            element.
     */
    public void setShadowDx(Length dx) {
        setAttribute("shadow-dx", dx);
    }

    /**
     * Accesses the vertical offset for rendering a shadow effect on an
     * element.The displacement change is typically used to translate the
     * element up and down.
     * 
     * @return Vertical offset for rendering a shadow effect on an element.
     */
    public Length getShadowDy() {
        return getAttributeAsLength("shadow-dy");
    }

    /**
     * Sets the vertical offset for rendering a shadow effect on an
     * element.The displacement change is typically used to translate the
     * element up and down.
     * 
     * @param dy
     *            Vertical offset for rendering a shadow effect on an element.
     */
    public void setShadowDy(Length dy) {
        setAttribute("shadow-dy", dy);
    }

    /**
     * Accesses the opacity value of the shadow color.
     * 
     * @return the opacity of the shadow color as a float from 0.0 to 1.0.
     */
    public Float getShadowOpacity() {
        return getAttributeAsFloat("shadow-opacity");
    }

    /**
     * Sets the opacity value of the shadow color.
     * 
     * @param opacity
     *            the opacity of the shadow color as a float from 0.0 to 1.0.
     */
    public void setShadowOpacity(Float opacity) {
        if (opacity == null) {
            removeAttribute("shadow-opacity");
        } else {
            float o = opacity.floatValue();
            o = Math.max(0f, o);
            o = Math.min(1f, o);
            setAttribute("shadow-opacity", o);
        }
    }

    /**
     * Accesses the size used to render a symbol.
     * 
     * @return The size in pixels.
     */
    public Length getSize() {
        return getAttributeAsLength("size");
    }

    /**
     * Sets the size used to render a symbol.
     * 
     * @param size
     *            The size in pixels.Negative values are not valid.
     */
    public void setSize(Length size) {
        setAttribute("size", size);
    }

    /**
     * Accesses the decoration type for the outline of a shape "round", "flat"
     * or "default". For dashed lines, the linecap value also controls the
     * drawing of the dashes.
     * 
     * @return the decoration type for the outline of a shape "round", "flat" or
     *         "default".
     */
    public StrokeCapType getStrokeCap() {
        return getAttributeAsEnumerated("stroke-linecap",
                StrokeCapType.class);
    }

    /**
     * Sets the decoration type for the outline of a shape "round", "flat" or
     * "default". For dashed lines, the linecap value also controls the drawing
     * of the dashes.
     * 
     * @param cap
     *            The decoration type for the outline of a shape "round", "flat"
     *            or "default".
     */
    public void setStrokeCap(StrokeCapType cap) {
        setAttribute("stroke-linecap", cap);
    }

    /**
     * Accesses the dashing sequence as a comma-delimited string containing
     * Lengths defining in pixels the lengths of the solid alternating segments.
     * If null or empty, draw a solid line.
     * 
     * @return the dashing sequence as a <code>Length</code> array
     *         alternating lengths in pixels of the solid segments.If null or
     *         empty, draw a solid line.
     */
    public Length[] getStrokeDashing() {
        String lengthString = getAttributeAsString("stroke-dasharray");
        return parseToLengths(lengthString);
    }

    /**
     * Sets the dashing sequence as an array alternating Lengths defining the
     * lengths of the solid alternating segments. If null or empty, draw a solid
     * line.
     * 
     * @param dashing
     *            the dashing sequence as a <code>Length</code> array
     *            alternating lengths in coordinate unit of the user space of
     *            solid segments. If null or empty, draw a solid line.
     */
    public void setStrokeDashing(Length[] dashing) {
        setAttribute("stroke-dasharray", parseLengthsToString(dashing));
    }

    /**
     * Accesses the stroke decoration.
     * 
     * @return the stroke decoration.
     */
    public StrokeDecorationType getStrokeDecoration() {
        return StrokeDecorationType.get(getAttributeAsString("stroke-decoration"));
    }

    /**
     * Sets the stroke decoration to set...
     * 
     * @param type
     *            the stroke decoration to set.
     */
    public void setStrokeDecoration(StrokeDecorationType type) {
        setAttribute("stroke-decoration", type);
    }

    /**
     * Accesses the width in pixels of a path or outline.
     * 
     * @return the width in pixels of a path or outline. or 
     *         null if no such width is defined.
     */
    public Length getStrokeWidth() {
        // Returns the stored Length, or null when the attribute is absent.
        Length val = getAttributeAsLength("stroke-width");
        if (val == null) {
            return null;
        }
        return val;
    }

    /**
     * Sets the width in pixels of a path or outline.
     * 
     * @param size
     *            The width in pixels of a path or outline.
     */
    public void setStrokeWidth(Length size) {
        setAttribute("stroke-width", size);
    }

    /**
     * Accesses the array of styles of this style.
     * 
     * @return The styles array of this style.
     */
    public StyleSpecification[] getStyles() {
        List styles = getMatchingChildren(StyleSpecification.class);
        return (StyleSpecification[]) styles
                .toArray(new StyleSpecification[styles.size()]);
    }

    /**
     * Accessor for the symbol type.
     * 
     * @return the symbol type.
     */
    public SymbolType getSymbol() {
        // A missing attribute gives null without calling SymbolType.get.
        String s = getAttributeAsString("symbol");
        if (s == null) {
            return null;
        }
        return SymbolType.get(s);
    }

    /**
     * Accessor for the symbol type.
     * 
     * @param type
     *            the symbol type.
     */
    public void setSymbol(SymbolType type) {
        setAttribute("symbol", type);
    }

    /**
     * Returns the default rotation in degrees for polygon-based glyphs.
     * 
     * @return The default rotation in degrees.
     */
    public Double getSymbolAngle() {
        return getAttributeAsDouble("glyph-angle");
    }

    /**
     * Specifies the default rotation in degrees for polygon-based glyphs.
     * 
     * @param angle
     *            The default rotation in degrees.
     */
    public void setSymbolAngle(Double angle) {
        setAttribute("glyph-angle", angle);
    }

    /**
     * Accesses the default aspect ratio for polygon-based glyphs with a
     * configurable aspect ratio. It is defined as the height in units divided
     * by the width in units.
     * 
     * @return the default aspect ratio for polygon-based glyphs with a
     *         configurable aspect ratio,  or null.
     */
    public Double getSymbolAspect() {
        return getAttributeAsDouble("glyph-aspect");
    }

    /**
     * Sets the default aspect ratio for polygon-based glyphs with a
     * configurable aspect ratio. It is defined as the height in units divided
     * by the width in units.
     * 
     * @param aspect
     *            The default aspect ratio for polygon-based glyphs with a
     *            configurable aspect ratio.
     */
    public void setSymbolAspect(Double aspect) {
        setAttribute("glyph-aspect", aspect);
    }

    /**
     * Returns the default number of sides/points for glyphs with a configurable
     * side count.
     * 
     * @return The default number of sides/points.
     */
    public Integer getSymbolSides() {
        return getAttributeAsInt("glyph-sides");
    }

    /**
     * Specifies the default number of sides/points for glyphs with a
     * configurable side count.
     * 
     * @param sides
     *            The default number of sides/points.
     */
    public void setSymbolSides(Integer sides) {
        setAttribute("glyph-sides", sides);
    }

    /**
     * Accesses the text alignment. This
     * property indicates how a multi line label should be aligned. If text not
     * defined this property will be ignored.
     * 
     * @return the text alignment.
     */
    public TextAlignmentType getTextAlignment() {
        return getAttributeAsEnumerated("textAlignment",
                TextAlignmentType.class);
    }

    /**
     * Sets the text alignment. This
     * property indicates how a multi line label should be aligned. If text not
     * defined this property will be ignored.
     * 
     * @param alignment
     *            the text alignment.
     */
    public void setTextAlignment(TextAlignmentType alignment) {
        setAttribute("textAlignment", alignment);
    }

    /**
     * Accessor for the label angle attribute. This property
     * specifies the angle at which labels are positioned relative to the
     * horizontal.
     * 
     * @return the angle of the text.
     */
    public Double getTextAngle() {
        return getAttributeAsDouble("labelAngle");
    }

    /**
     * Setter for the label angle attribute. This property
     * specifies the angle at which labels are positioned relative to the
     * horizontal.
     * 
     * @param value
     *            angle of the text.
     */
    public void setTextAngle(Double value) {
        setAttribute("labelAngle", value);
    }

    /**
     * Accessor for the auto fit attribute.
     * indicates whether the label should be adjusted automatically to fit the
     * size of the cell in which it is located. If text not
     * defined this property will be ignored.
     * 
     * @return the fit attribute.
     */
    public Boolean getTextAutoFit() {
        return getAttributeAsBoolean("text-fit");
    }

    /**
     * Setter for the auto fit attribute.Sets whether
     * a text element should automatically fit in the measured width and height.
     * If text not defined this property will be ignored.
     * 
     * @param value
     *            to set for text fit.
     */
    public void setTextAutoFit(Boolean value) {
        setAttribute("text-fit", value);
    }

    /**
     * Accessor for the text baseline rotated.
     * Indicates whether the main axis is horizontal or rotated vertical.
     * If text is not defined, this property will be ignored.
     * 
     * @return the Boolean value for the text baseline rotated.
     */
    public Boolean getTextBaselineRotated() {
        return getAttributeAsBoolean("baselineRotated");
    }

    /**
     * Setter for Text Baseline rotated.
     * Indicates whether the main axis is horizontal or rotated vertical.
     * If text not defined this property will be ignored.
     * 
     * @param value
     *            to be used for text baseline rotate.
     */
    public void setTextBaselineRotated(Boolean value) {
        setAttribute("baselineRotated", value);
    }

    /**
     * Accessor for the text ignore new lines.
     * indicates whether carriage returns (for example
     * "\n") in the text string are treated literally or ignored (following
     * styled text conventions). If text not defined this property will be ignored.
     * 
     * @return the text ignore new lines attribute.
     */
    public Boolean getTextIgnoreNewLines() {
        return getAttributeAsBoolean("ignoreNewLines");
    }

    /**
     * Setter for the text ignore new lines attribute. indicates whether carriage returns (for example
     * "\n") in the text string are treated literally or ignored (following
     * styled text conventions). If text not defined this property will be ignored.
     * 
     * @param value
     *            the text ignore new lines.
     */
    public void setTextIgnoreNewLines(Boolean value) {
        setAttribute("ignoreNewLines", value);
    }

    /**
     * Accessor for the location of the text within an element. This
     * property specifies whether label text should be placed inside or outside
     * the graphic element.
     * 
     * @return the text inside type.
     */
    public LabelInsideType getTextInside() {
        return getAttributeAsEnumerated("labelInside",
                LabelInsideType.class);
    }

    /**
     * Sets the location of the text within an element. This
     * property specifies whether label text should be placed inside or outside
     * the graphic element.
     * 
     * @param textInside
     *            the text inside type.
     */
    public void setTextInside(LabelInsideType textInside) {
        setAttribute("labelInside", textInside);
    }

    /**
     * Accessor for the text location horizontal. This
     * property specifies the horizontal location of the text around the element
     * to which it is attached. If text not defined this property will be ignored.
     * 
     * @return LocationType as horizontal text location.
     */
    public RelativeLocationType getTextLocationHorizontal() {
        return RelativeLocationType.get(getAttributeAsString("labelLocationHorizontal"));
    }

    /**
     * Setter for the text location horizontal. This
     * property specifies the horizontal location of the text around the element
     * to which it is attached. If text not defined this property will be ignored.
     * 
     * @param location
     *            the text horizontal location to set.
     */
    public void setTextLocationHorizontal(RelativeLocationType location) {
        setAttribute("labelLocationHorizontal", location);
    }

    /**
     * Accessor for the text location vertical. This
     * property specifies the vertical location of the text around the element
     * to which it is attached. If text not defined this property will be ignored.
     * 
     * @return LocationType as vertical text location
     */
    public RelativeLocationType getTextLocationVertical() {
        return RelativeLocationType.get(getAttributeAsString("labelLocationVertical"));
    }

    /**
     * Setter for the text location vertical. This
     * property specifies the vertical location of the text around the element
     * to which it is attached. If text not defined this property will be ignored.
     * 
     * @param location  
     *            the text vertical location to set..
     */
    public void setTextLocationVertical(RelativeLocationType location) {
        setAttribute("labelLocationVertical", location);
    }

    /**
     * Accessor for the maximum attached height of the text. This
     * property will dynamically compress the text elements vertical space so
     * that it does not exceed a given pixel height. If text not defined this property will be ignored.
     *
     * @return the maximum attached height of the text.
     */
    public Length getTextMaxAttachedHeight() {
        return getAttributeAsLength("maxAttachedTextHeight");
    }

    /**
     * Setter for the maximum attached height of the text. This
     * property will dynamically compress the text elements vertical space so
     * that it does not exceed a given pixel height. If text not defined this property will be ignored.
     *
     * @param value to set on maximum attached height.
     */
    public void setTextMaxAttachedHeight(Length value) {
        setAttribute("maxAttachedTextHeight", value);
    }

    /**
     * Accessor for the maximum attached width of the text. This
     * property will dynamically compress the text elements horizontal space so
     * that it does not exceed a given pixel width. If text not defined this property will be ignored.
     *
     * @return the maximum attached width of the text.
     */
    public Length getTextMaxAttachedWidth() {
        return getAttributeAsLength("maxAttachedTextWidth");
    }

    /**
     * Setter for maximum attached width of the text. This
     * property will dynamically compress the text elements horizontal space so
     * that it does not exceed a given pixel width. If text not defined this property will be ignored.
     *
     * @param value to be set on maximum attached width.
     */
    public void setTextMaxAttachedWidth(Length value) {
        setAttribute("maxAttachedTextWidth", value);
    }

    /**
     * Accessor for the text character vertical.
     * If true, split multicharacter words and stack them vertically. If text not
     * defined this property will be ignored.
     * 
     * @return boolean representation of text two character vertical.
     */
    public Boolean getTextTwoCharacterVertical() {
        return getAttributeAsBoolean("twoCharacterVertical");
    }

    /**
     * Setter for text two character vertical.
     * If true, split multicharacter words and stack them vertically. If text not
     * defined this property will be ignored.
     * 
     * @param twoCharacterVertical
     *            if true, split character in stackable
     *            manner.
     */
    public void setTextTwoCharacterVertical(Boolean twoCharacterVertical) {
        setAttribute("twoCharacterVertical", twoCharacterVertical);
    }

    /**
     * Accesses whether the element is visible.
     * 
     * @return the visibility of the element, or null if not set.
     */
    public Boolean getVisible() {
        return getAttributeAsBoolean("visible");
    }

    /**
     * Sets whether the element is visible.
     * 
     * @param visible
     *            the visibility to set.
     */
    public void setVisible(Boolean visible) {
        setAttribute("visible", visible);
    }

    /**
     * Accesses the width applied when laying out an HTML fragment of a
     * <code>Title</code> or <code>Footnote</code>
     * 
     * @return The width of the HTML fragment.
     */
    public Length getWidth() {
        return getAttributeAsLength("width");
    }

    /**
     * Sets the width applied when laying out an HTML fragment of a
     * <code>Title</code> or <code>Footnote</code>, e.g. "500px"
     * 
     * @param width
     *            The width of the HTML fragment.
     */
    public void setWidth(Length width) {
        setAttribute("width", width);
    }

    /**
     * Accesses the height applied when laying out an HTML fragment of a
     * <code>Title</code> or <code>Footnote</code>
     * 
     * @return The height of the HTML fragment.
     */
    public Length getHeight() {
        return getAttributeAsLength("height");
    }

    /**
     * Sets the height applied when laying out an HTML fragment of a
     * <code>Title</code> or <code>Footnote</code>, e.g. "150px"
     * 
     * @param height
     *            The height of the HTML fragment.
     */
    public void setHeight(Length height) {
        setAttribute("height", height);
    }

    /**
     * Sets the default font family, size, style, weight and underline.
     * 
     * @param font
     *            the font to be set; must not be <code>null</code>.
     */
    public void setFont(Font font) {
        // The font's size is stored from getSize2D, keeping fractional point sizes; a null font
        // throws here.
        setAttribute("font-family", font.getFamily());
        setAttribute("font-size", font.getSize2D());
        setFontStyle(font.isItalic() ? FontStyleType.ITALIC
                : FontStyleType.REGULAR);
        setFontWeight(font.isBold() ? FontWeightType.BOLD
                : FontWeightType.REGULAR);
        // Underline is taken from whether the font's attribute map contains the UNDERLINE key at
        // all, not from its value.
        setFontUnderlineType(font.getAttributes().containsKey(
                TextAttribute.UNDERLINE) ? FontUnderlineType.UNDERLINE
                : FontUnderlineType.NONE);

    }

    // -- helper methods -----------------------------------------------------

    /**
     * Sets the opacity value for the secondary "solid" fill color or the 
     * high-end color for a gradient.
     * 
     * @param s
     *            The opacity value based on the color.It needs to be a float
     *            from 0.0-1.0.
     */
    public void setSecondaryColorOpacity(Float s) {
        if (s == null) {
            removeAttribute("opacity2");
        } else {
            // Despite the variable name, this clamps and stores the secondary opacity into
            // "opacity2".
            float saturation = s.floatValue();
            saturation = Math.max(0f, saturation);
            saturation = Math.min(1f, saturation);
            setAttribute("opacity2", saturation);
        }
    }

    /**
     * Sets the secondary "solid" fill color or the high-end color for a
     * gradient and use the opacity, from the given <code>Color</code>.
     * 
     * @param secondaryColor
     *            The secondary "solid" fill color or the high-end color for a
     *            gradient.
     * @param useOpacity
     *            if <code>true</code>, use the alpha channel as the opacity
     *            value for opacity property.
     */
    public void setSecondaryColor(Color secondaryColor, boolean useOpacity) {
        // A null color leaves both the color and the opacity as they are, unlike setColor which
        // stores the null result.
        if (secondaryColor != null) {
            setAttribute("color2", ColorNaming.toString(secondaryColor));
            if (useOpacity) {
                // The alpha byte becomes a 0-1 opacity, e.g. alpha 128 gives about 0.502.
                setSecondaryColorOpacity(new Float((float) secondaryColor
                        .getAlpha() / 255.0F));
            }
        }
    }

    /**
     * Sets the default "solid" fill color or the low-end color for a gradient
     * and use the opacity, from the given <code>Color</code>.
     * 
     * @param color
     *            The default "solid" fill color or the low-end color for a
     *            gradient.
     * @param useOpacity
     *            if <code>true</code>, use the alpha channel as the opacity
     *            value for opacity property.
     */
    public void setColor(Color color, boolean useOpacity) {
        setAttribute("color", ColorNaming.toString(color));
        if (useOpacity) {
            // With useOpacity set, a null color throws a NullPointerException here after the color
            // attribute was already written.
            setOpacity(new Float((float) color.getAlpha() / 255.0F));
        }
    }

    /**
     * Sets the shadow color attribute, from a <code>Color</code>.
     * 
     * @param color
     *            the shadow color to use.
     */
    public void setShadowColor(Color color, boolean useOpacity) {
        if (color != null) {
            setAttribute("shadow-color", ColorNaming.toString(color));
        }
        // Opacity is copied only when a color is given, so a null color with useOpacity changes
        // nothing.
        if (useOpacity && color != null) {
            setShadowOpacity(new Float((float) color.getAlpha() / 255.0F));
        }
    }

    /**
     * Sets the shadow color attribute and the opacity value from a
     * <code>Color</code>, along with the dx/dy offsets.
     * 
     * @param color
     *            the shadow color to use, or <code>null</code> to unset it.
     */
    public void setShadow(Color color, Length dx, Length dy) {
        // A null color clears the whole shadow: color, opacity and both offsets.
        if (color == null) {
            removeAttribute("shadow-color");
            removeAttribute("shadow-opacity");
            removeAttribute("shadow-dx");
            removeAttribute("shadow-dy");
        } else {
            // Offsets are checked before anything is written, so a failed call leaves the previous
            // shadow intact.
            if (dx == null || dy == null) {
                throw new NullPointerException(
                        "When color is defined, offsets must also be defined");
            }
            setShadowColor(color);
            // Opacity always follows the color's alpha here, so an opaque color resets any earlier
            // shadow opacity to 1.
            setShadowOpacity(Float.valueOf((float) (color.getAlpha() / 255d)));
            setShadowDx(dx);
            setShadowDy(dy);
        }
    }

    /**
     * Helper method for setting the depth in a more readable manner, vs. a
     * Length
     * 
     * @param depth
     *            the depth value.
     * @param unitType
     *            the unit type for the value.
     */
    public void setDepth(float depth, UnitType unitType) {
        setDepth(new Length(depth, unitType));
    }

    /**
     * Sets the border left of the rect.
     * 
     * @param type
     *            .BorderStyleType.
     */
    public void setBorderLeft(BorderStyleType type) {
        setAttribute("border-left", type);

    }

    /**
     * Sets the border right of the rect.
     * 
     * @param type
     *            BorderStyletype.
     */
    public void setBorderRight(BorderStyleType type) {
        setAttribute("border-right", type);
    }

    /**
     * Sets the border top of the rect.
     * 
     * @param type
     *            BorderStyletype.
     */
    public void setBorderTop(BorderStyleType type) {
        setAttribute("border-top", type);
    }

    /**
     * Sets the border bottom of the rect.
     * 
     * @param type
     *            .BorderStyletype.
     */
    public void setBorderBottom(BorderStyleType type) {
        setAttribute("border-bottom", type);
    }

    /**
     * Accesses the border left of the rect.
     * 
     * @return type BorderStyletype.
     */
    public BorderStyleType getBorderLeft() {
        return getAttributeAsEnumerated("border-left",
                BorderStyleType.class);

    }

    /**
     * Accesses the border top of the rect.
     * 
     * @return type BorderStyletype.
     */
    public BorderStyleType getBorderTop() {
        return getAttributeAsEnumerated("border-top",
                BorderStyleType.class);
    }

    /**
     * Accesses the border bottom of the rect.
     * 
     * @return type BorderStyleType.
     */
    public BorderStyleType getBorderBottom() {
        return getAttributeAsEnumerated("border-bottom",
                BorderStyleType.class);
    }

    /**
     * Accesses the border right of the rect.
     * 
     * @return type BorderStyleType.
     */
    public BorderStyleType getBorderRight() {
        return getAttributeAsEnumerated("border-right",
                BorderStyleType.class);
    }

    /**
     * Sets the border color of the rect.
     * 
     * @param border
     *            The border color of the rect.
     */
    public void setBorderColorLeft(Color border) {
        setAttribute("border-left-color", ColorNaming.toString(border));
    }

    /**
     * Sets the border color right of the rect.
     * 
     * @param border
     *            The border color of the rect.
     */
    public void setBorderColorRight(Color border) {
        setAttribute("border-right-color", ColorNaming.toString(border));
    }

    /**
     * Sets the border color top of the rect.
     * 
     * @param border
     *            The border color of the rect.
     */
    public void setBorderColorTop(Color border) {
        setAttribute("border-top-color", ColorNaming.toString(border));
    }

    /**
     * Sets the border color bottom of the rect.
     * 
     * @param border
     *            The border color of the rect.
     */
    public void setBorderColorBottom(Color border) {
        setAttribute("border-bottom-color", ColorNaming.toString(border));
    }

    /**
     * Accesses the border color of the rect.
     * 
     * @return border The border color of the rect.
     */
    public Color getBorderColorLeft() {
        return ColorNaming.toColor(getAttributeAsString("border-left-color"));
    }

    /**
     * Accesses the border color of the rect.
     * 
     * @return border The border color of the rect.
     */
    public Color getBorderColorTop() {
        return ColorNaming.toColor(getAttributeAsString("border-top-color"));
    }

    /**
     * Accesses the border color of the rect.
     * 
     * @return border The border color of the rect.
     */
    public Color getBorderColorBottom() {
        return ColorNaming.toColor(getAttributeAsString("border-bottom-color"));
    }

    /**
     * Accesses the border color of the rect.
     * 
     * @return border The border color of the rect.
     */
    public Color getBorderColorRight() {
        return ColorNaming.toColor(getAttributeAsString("border-right-color"));
    }

    /**
     * Sets the offset that will be determined when aligning tabular data.
     * The goal of the offset is to align decimal points in column.
     * 
     * @param offset
     *            the offset Length.
     */
    public void setDecimalOffset(Length offset) {
        setAttribute("decimal-offset", offset);
    }

    /**
     * Accesses the offset that will be determined when aligning tabular data.
     * The goal of the offset is to align decimal points in column.
     * 
     * @return offset decimal the offset Length.
     */
    public Length getDecimalOffset() {
        return getAttributeAsLength("decimal-offset");
    }

    /**
     * Adds a style to this style.
     * 
     * @param st
     *            a style Specification to set.
     */
    public void addStyle(StyleSpecification st) {
        add(st);
    }

    // -- Helper methods -----------------------------------------------------

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAttributeAsString(String key) {
        return super.getAttributeAsString(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addChildren(Element container, Document document) {
        // Nested styles are written before extensions, fixing their order in the output element.
        addChildren(getMatchingChildren(StyleSpecification.class), container,
                document);
        addChildren(getMatchingChildren(ExtensionSpecification.class),
                container, document);
    }

    // -- private methods ----------------------------------------------------

    /**
     * Helper method for making hue, saturation, brightness attributes work with
     * new color spec where alpha channel is included. Will return a color
     * based on the given color <tt>c</tt> and overridden by h, s, b values.
     * If h|s|b are missing, value is taken from color. If opacity is present,
     * it takes precedence over any alpha channel value that may come along
     * in the color. 
     * @param c the color the assemble from. If null, hue, saturation and
     *          brightness all start at 1.
     * @param h the hue [0-1] or null
     * @param s the sat [0-1] or null
     * @param b the bri [0-1] or null
     * @param opacity the opacity to use as the alpha channel, or null
     * @return color the resulting color  
     */
    private Color assembleColor(Color c, Float h, Float s, Float b, Float opacity) {
        // Starts from the named color; when hue, saturation and brightness are all null the RGB is
        // kept untouched, so only opacity can change it.
        Color result = c;
        
        // Any single HSB override forces a round trip through HSB, which drops the original alpha;
        // opacity below is then the only way to get transparency back.
        if (h != null || s != null || b != null) {
            float[] hsb;
            if (c == null) {
                // With no base color, missing components default to 1, so a lone hue of 0.5 gives
                // a fully saturated, full-brightness color rather than null.
                hsb = new float[] { 1, 1, 1 };
            } else {
                hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
            }

            if (h != null) {
                hsb[0] = h.floatValue();
            }
            if (s != null) {
                hsb[1] = s.floatValue();
            }
            if (b != null) {
                hsb[2] = b.floatValue();
            }
            // Color.HSBtoRGB returns a packed RGB with alpha bits set; new Color(int) ignores them
            // and yields an opaque color.
            int rgb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            result = new Color(rgb);
        }

        // Opacity is applied only when a color exists; an opacity with no color and no HSB
        // override still returns null.
        if (opacity != null && result != null) {
            // The float constructor needs every component in 0-1; the opacity setters clamp to
            // that range, but a value stored directly could be out of range and throw here.
            return new Color(
                    (float)result.getRed() / 255f, 
                    (float)result.getGreen() / 255f,
                    (float)result.getBlue() / 255f, 
                    opacity.floatValue());
        }

        return result;
    }

    /**
     * Helper method for parsing Lengths into a String. The string will
     * be formated as a comma delimited list of Strings (where each String 
     * represents a length).
     */
    private String parseLengthsToString(Length[] lengths) {
        // A null array is stored as null, which removes the dashing; an empty array becomes an
        // empty string instead.
        if (lengths == null)
            return null;

        // Builds "value+unit" pairs joined by commas, e.g. {5px, 2px} becomes "5.0px,2.0px" if
        // getValue returns a float; parseToLengths reads this back by splitting on the commas.
        String lengthsString = "";
        for (int i = 0; i < lengths.length; i++) {
            // A null entry in the array throws a NullPointerException here.
            lengthsString += lengths[i].getValue()
                    + lengths[i].getUnit().toString();
            //if lengths is not last makes sure to add a comma
            if (i < lengths.length - 1)
                lengthsString += ",";
        }
        return lengthsString;
    }

    /**
     * A comma delimited String of lengths will be returned as a Lengths array.
     */
    private Length[] parseToLengths(String lengthsString) {
        if (lengthsString == null)
            return null;

        ArrayList lengthsList = new ArrayList();
        char sep;
        // The separator is chosen once for the whole string: a comma anywhere past the first
        // character selects commas, otherwise the text is split on semicolons.
        if (lengthsString.indexOf(',') > 0) {
            sep = ',';
        } else { // Could be space or noise of nothing...
            sep = ';';
        }

        // A remainder made only of whitespace is dropped without parsing, so "3px,2" yields two
        // Lengths and "4px" alone yields one.
        while (lengthsString.trim().length() > 0) {
            int nextIndex = lengthsString.indexOf(sep);
            String l = null;
            // The final segment has no separator after it, so it takes the rest of the string and
            // empties it to end the loop.
            if (nextIndex == -1) {
                l = lengthsString;
                lengthsString = "";
            } else {
                l = lengthsString.substring(0, nextIndex);
                lengthsString = lengthsString.substring(nextIndex + 1);
            }

            Length len = new Length(l);
            lengthsList.add(len);
        }

        // An input that yields no segments returns null rather than an empty array, matching the
        // solid-line meaning of both.
        if (lengthsList.size() > 0) {
            Length[] lengths = new Length[lengthsList.size()];
            lengthsList.toArray(lengths);
            return lengths;
        } else {
            return null;
        }
    }

    public void reset() {
        // The id is captured before clearing and restored afterwards, so reset keeps the element's
        // identity while dropping every style attribute; children are not touched.
        String id = getId();
        getAttributes().clear();
        setId(id);
    }

}
