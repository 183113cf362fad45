/*
 * Fixed set of named build states shared by the component builder and its component; the listed
 * transitions show how a build moves between them.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.specification.EnumeratedType;

/**
 * An enum returning the STATE of the Component.
 *
 * @see VisualizationComponent
 */
final class ComponentDrawingState extends EnumeratedType {

    //IMAGE_IS_UPTODATE -> IMAGE_NEEDS_UPDATING
    //IMAGE_NEEDS_UPDATING -> IMAGE_BEING_BUILT
    //IMAGE_BEING_BUILT -> IMAGE_IS_UPTODATE
    //IMAGE_BEING_BUILT -> IMAGE_NEEDS_UPDATING
    //IMAGE_BEING_BUILT -> IMAGE_NOT_BUILDABLE

    static final ComponentDrawingState IMAGE_IS_UPTODATE = new ComponentDrawingState("Image is up to date");
    static final ComponentDrawingState IMAGE_NEEDS_UPDATING = new ComponentDrawingState("Image needs updating");
    /**
     * Set when a build fails with a visualization error, after which the builder reports no
     * existing image.
     */
    static final ComponentDrawingState IMAGE_NOT_BUILDABLE = new ComponentDrawingState("Image cannot be built");
    static final ComponentDrawingState IMAGE_BEING_BUILT = new ComponentDrawingState("Image being built");

    private ComponentDrawingState(String name) {
        super(name);
    }

    /**
     * Checks by name rather than identity, delegating to EnumeratedType for this class.
     */
    public static boolean contains(String name) {
        return EnumeratedType.contains(ComponentDrawingState.class, name);
    }
}
