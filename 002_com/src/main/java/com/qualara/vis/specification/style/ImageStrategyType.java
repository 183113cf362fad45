package com.qualara.vis.specification.style;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Specifies the strategy to be used for laying out images in a region smaller or larger than the size specified.
 * A tiled strategy indicates that higher dpi images are not required. A zoom strategy indicates that the visualization
 * may require higher dpi images to enable higher resolution when zooming.
 *
 */

public class ImageStrategyType extends EnumeratedType {

    /** The image is tiled in both the horizontal and vertical directions until the required space is filled. */
    public static final ImageStrategyType TILE = new ImageStrategyType("tile");

    /**
     * The image is stretched or shrunk in the horizontal and vertical direction to fill the required space
     * or to fit exactly in the required space. If the required space cannot be filled because the aspect ratio
     * of the image is different from the space, aspect ratio correction is applied by centering the stretched
     * or shrunk image along the dimension that would otherwise be filled.
     */
    public static final ImageStrategyType STRETCH = new ImageStrategyType("stretch");

    /**
     * The image is resized but with maintaining aspect ratio. If the aspect ratio of space is different from
     * the image, aspect ratio correction is applied by centering the resized image along the dimension that
     * would otherwise be filled.
     */
    public static final ImageStrategyType ZOOM = new ImageStrategyType("zoom");

    /**
     * The image is not resized at all
     */
    public static final ImageStrategyType CENTER = new ImageStrategyType("center");

    /** The image is drawn at its own size against the named edge. */
    public static final ImageStrategyType TOP = new ImageStrategyType("top");
    public static final ImageStrategyType BOTTOM = new ImageStrategyType("bottom");
    public static final ImageStrategyType LEFT = new ImageStrategyType("left");
    public static final ImageStrategyType RIGHT = new ImageStrategyType("right");



    /**
     * Private so TILE, STRETCH, ZOOM and CENTER are the only values; adding a strategy means
     * adding a constant here.
     */
    private ImageStrategyType(String name) {
	super(name);
    }

    /**
     * Gets the enumerated value with the given name.
     *
     * @param  value     The name of the enumerated value.
     *
     * @return           The corresponding enumerated value.
     */
    public static ImageStrategyType get(String value) {
        // An unknown name gets whatever EnumeratedType.get returns for it.
        return EnumeratedType.get(value, ImageStrategyType.class);
    }

    /**
     * Accepts only the four names "tile", "stretch", "zoom" and "center" as registered above.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(ImageStrategyType.class, name);
    }

}
