/*
 * Defines the string keys under which style attributes are stored, as a final class holding only
 * public static final String constants. Each constant is a compile-time constant, so Java inlines
 * its value into every class that reads it, and code compiled against an old value keeps that old
 * string until it is recompiled. The string value, not the constant's name, is what identifies an
 * attribute.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.util.Copyright;

/**
 * Keys used to add attributes to a Style
 *
 *
 *
 *
 *
 *
 *
 */
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Vendor\r\n" +
        "\r\n" +
        "Example Vendor Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Vendor 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" +
        "\r\n")
public final class StyleKeys
{
    /**
     * Gradient keys share the "gradient-" prefix, but GRADIENT_INVERTED mixes in camel case as
     * "gradient-isInverted", so its value cannot be derived from the constant name.
     */
    public static final String GRADIENT_METHOD = "gradient-method";
    public static final String GRADIENT_COLOR = "gradient-color";
    public static final String GRADIENT_FOCUS = "gradient-focus";
    public static final String GRADIENT_ANGLE = "gradient-angle";
    public static final String GRADIENT_SIZE = "gradient-size";
    public static final String GRADIENT_OPACITY = "gradient-opacity";
    public static final String GRADIENT_INVERTED = "gradient-isInverted";
    /**
     * Shadow offsets are split into separate horizontal (dx) and vertical (dy) keys.
     */
    public static final String SHADOW_COLOR = "shadow-color";
    public static final String SHADOW_OPACITY = "shadow-opacity";
    public static final String SHADOW_DX = "shadow-dx";
    public static final String SHADOW_DY = "shadow-dy";
    /**
     * The symbol keys use "glyph-" in their values rather than "symbol-", so SYMBOL_ANGLE is
     * "glyph-angle"; only SYMBOL itself is "symbol".
     */
    public static final String SYMBOL_ANGLE = "glyph-angle";
    public static final String SYMBOL_ASPECT = "glyph-aspect";
    /**
     * Each secondary key is its primary counterpart's value with "2" appended, for example COLOR
     * "color" and SECONDARY_COLOR "color2".
     */
    public static final String SECONDARY_COLOR = "color2";
    public static final String SECONDARY_OPACITY = "opacity2";
    public static final String SECONDARY_HUE = "hue2";
    public static final String SECONDARY_SATURATION = "saturation2";
    public static final String SECONDARY_BRIGHTNESS = "brightness2";
    public static final String PATTERN = "pattern";
    /**
     * IMAGE_STRATEGY and IMAGE_LOCATION map to "background-method" and "background-image", not to
     * image-prefixed strings.
     */
    public static final String IMAGE_STRATEGY = "background-method";
    public static final String IMAGE_LOCATION = "background-image";
    /**
     * MARGIN and PADDING each have one plain key plus four per-side keys formed by appending
     * "-left", "-right", "-top" or "-bottom" to it.
     */
    public static final String MARGIN = "margin";
    public static final String MARGIN_LEFT = "margin-left";
    public static final String MARGIN_RIGHT = "margin-right";
    public static final String MARGIN_TOP = "margin-top";
    public static final String MARGIN_BOTTOM = "margin-bottom";
    public static final String PADDING = "padding";
    public static final String PADDING_LEFT = "padding-left";
    public static final String PADDING_RIGHT = "padding-right";
    public static final String PADDING_TOP = "padding-top";
    public static final String PADDING_BOTTOM = "padding-bottom";
    public static final String COLOR = "color";
    public static final String OPACITY = "opacity";
    public static final String HUE = "hue";
    public static final String SATURATION = "saturation";
    public static final String BRIGHTNESS = "brightness";
    /**
     * Stroke dashing and line cap use the SVG-style strings "stroke-dasharray" and
     * "stroke-linecap", which differ from the constant names.
     */
    public static final String STROKE_DASHING = "stroke-dasharray";
    public static final String STROKE_WIDTH = "stroke-width";
    public static final String STROKE_DECORATION = "stroke-decoration";
    public static final String SIZE = "size";
    public static final String SYMBOL = "symbol";
    public static final String FONT_FAMILY = "font-family";
    public static final String FONT_SIZE = "font-size";
    public static final String FONT_STYLE = "font-style";
    public static final String FONT_UNDERLINE = "font-underline";
    public static final String FONT_WEIGHT = "font-weight";
    public static final String BEVEL_SIZE = "bevel-size";
    public static final String DEPTH = "depth";
    /**
     * Unlike most keys, this value is camel case without hyphens.
     */
    public static final String DEPTH_RELATIVE_TO_WIDTH = "depthRelativeToWidth";
    public static final String STROKE_CAP = "stroke-linecap";
    /**
     * Most text keys are camel case, and the TEXT_ANGLE, TEXT_INSIDE and TEXT_LOCATION_* values
     * start with "label" instead of "text"; TEXT_AUTOFIT and TEXT_AUTOROTATE, further down, are
     * hyphenated as "text-fit" and "text-rotate".
     */
    public static final String TEXT_ANGLE = "labelAngle";
    public static final String TEXT_INSIDE = "labelInside";
    public static final String TEXT_LOCATION_HORIZONTAL = "labelLocationHorizontal";
    public static final String TEXT_LOCATION_VERTICAL = "labelLocationVertical";
    public static final String TEXT_ALIGNMENT = "textAlignment";
    public static final String TEXT_IGNORE_NEW_LINES = "ignoreNewLines";
    public static final String TEXT_TWO_CHARACTER_VERTICAL = "twoCharacterVertical";
    public static final String TEXT_BASELINE_ROTATED = "baselineRotated";
    public static final String TEXT_MAX_ATTACHED_WIDTH = "maxAttachedTextWidth";
    public static final String TEXT_MAX_ATTACHED_HEIGHT = "maxAttachedTextHeight";
    public static final String VISIBLE = "visible";
    /**
     * WIDTH is distinct from STROKE_WIDTH ("stroke-width"), so a plain width and a stroke width
     * are separate attributes.
     */
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String TEXT_AUTOFIT = "text-fit";
    public static final String TEXT_AUTOROTATE = "text-rotate";
    public static final String SYMBOL_SIDES = "glyph-sides";
    /**
     * Border keys come in per-side pairs; the color values put the side before "-color", as in
     * "border-left-color".
     */
    public static final String BORDER_LEFT = "border-left";
    public static final String BORDER_RIGHT = "border-right";
    public static final String BORDER_TOP = "border-top";
    public static final String BORDER_BOTTOM = "border-bottom";
    public static final String BORDER_COLOR_LEFT = "border-left-color";
    public static final String BORDER_COLOR_RIGHT = "border-right-color";
    public static final String BORDER_COLOR_TOP = "border-top-color";
    public static final String BORDER_COLOR_BOTTOM = "border-bottom-color";
    public static final String DECIMAL_OFFSET = "decimal-offset";
}
