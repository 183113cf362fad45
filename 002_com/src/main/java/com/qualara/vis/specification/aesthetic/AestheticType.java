/*
 * Fixed set of aesthetic kinds as EnumeratedType constants, each named by a string. Color, hue,
 * brightness, saturation, shape, transparency and texture pattern each come as a base name plus
 * .exterior and .interior variants. Label, size, split, width, height, depth, styleBy, aspect,
 * rotation, dash, visibility and image have only the single name. contains and get look a name up
 * through EnumeratedType, keyed by this class.
 */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.EnumeratedType;

    /**
     * Final with a private constructor, so no instances exist beyond the constants declared here.
     */
    public final class AestheticType extends EnumeratedType {
    public static final AestheticType COLOR = new AestheticType("color");
    public static final AestheticType COLOR_EXTERIOR = new AestheticType("color.exterior");
    public static final AestheticType COLOR_INTERIOR = new AestheticType("color.interior");
    public static final AestheticType COLOR_HUE = new AestheticType("color.hue");
    public static final AestheticType COLOR_HUE_EXTERIOR = new AestheticType("color.hue.exterior");
    public static final AestheticType COLOR_HUE_INTERIOR = new AestheticType("color.hue.interior");
    public static final AestheticType COLOR_BRIGHTNESS = new AestheticType("color.brightness");
    public static final AestheticType COLOR_BRIGHTNESS_EXTERIOR = new AestheticType("color.brightness.exterior");
    public static final AestheticType COLOR_BRIGHTNESS_INTERIOR = new AestheticType("color.brightness.interior");
    public static final AestheticType COLOR_SATURATION = new AestheticType("color.saturation");
    public static final AestheticType COLOR_SATURATION_EXTERIOR = new AestheticType("color.saturation.exterior");
    public static final AestheticType COLOR_SATURATION_INTERIOR = new AestheticType("color.saturation.interior");
    public static final AestheticType LABEL = new AestheticType("label");
    public static final AestheticType SIZE = new AestheticType("size");
    public static final AestheticType SHAPE = new AestheticType("shape");
    public static final AestheticType SHAPE_EXTERIOR = new AestheticType("shape.exterior");
    public static final AestheticType SHAPE_INTERIOR = new AestheticType("shape.interior");
    public static final AestheticType SPLIT = new AestheticType("split");
    public static final AestheticType TRANSPARENCY = new AestheticType("transparency");
    public static final AestheticType TRANSPARENCY_EXTERIOR = new AestheticType("transparency.exterior");
    public static final AestheticType TRANSPARENCY_INTERIOR = new AestheticType("transparency.interior");
    public static final AestheticType TEXTURE_PATTERN = new AestheticType("texture.pattern");
    public static final AestheticType TEXTURE_PATTERN_EXTERIOR = new AestheticType("texture.pattern.exterior");
    public static final AestheticType TEXTURE_PATTERN_INTERIOR = new AestheticType("texture.pattern.interior");
    /**
     * The constant is TEXTURE_IMAGE but its string is "image", so lookups must use "image", not a
     * texture-prefixed name.
     */
    public static final AestheticType TEXTURE_IMAGE = new AestheticType("image");
	/**
	 * Width, height and depth have no exterior or interior variants, unlike the color, shape,
	 * transparency and texture pattern groups.
	 */
	public static final AestheticType WIDTH = new AestheticType("width");
	public static final AestheticType HEIGHT = new AestheticType("height");
    public static final AestheticType DEPTH = new AestheticType("depth");
    /** Styles an element by a variable without giving the variable an aesthetic of its own. */
    public static final AestheticType STYLEBY = new AestheticType("styleBy");
    public static final AestheticType ASPECT = new AestheticType("aspect");
    public static final AestheticType ROTATION = new AestheticType("rotation");
    public static final AestheticType DASH = new AestheticType("dash");
    public static final AestheticType VISIBILITY = new AestheticType("visibility");

    private AestheticType(String name) {
        super(name);

    }

    /**
     * Takes the raw name string, for example "color.hue.interior", not a constant.
     */
    public static boolean contains(String value) {
        return EnumeratedType.contains(AestheticType.class, value);
    }

    /**
     * EnumeratedType.get returns an instance of the class it is given.
     */
    public static AestheticType get(String typeName) {
        return EnumeratedType.get(typeName, AestheticType.class);
    }
}
