package com.qualara.vis.implementation;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Information on the current state of calculating and drawing an image.
 */
@SuppressWarnings("TypeSafeEnumInsteadOfConstant")
final class ComponentDrawingState extends EnumeratedType {
	/** We have a valid image to show */
	final static ComponentDrawingState IMAGE_IS_UPTODATE = new ComponentDrawingState("Image is up to date");
	/** We need an image, but do not have it available yet (it is scheduled or will be done on paint) */
	final static ComponentDrawingState IMAGE_NEEDS_UPDATING = new ComponentDrawingState("Image needs updating");
	/** We need an image, and it cannot be built */
	final static ComponentDrawingState IMAGE_NOT_BUILDABLE = new ComponentDrawingState("Image cannot be built");
	/** We need an image, and are currently busy building it */
	final static ComponentDrawingState IMAGE_BEING_BUILT = new ComponentDrawingState("Image being built");

	/**
	 * Makes this state.
	 *
	 * @param name Its name
	 */
	private ComponentDrawingState(String name) {
		super(name);
	}

	public static boolean contains(String name) {
		return contains(ComponentDrawingState.class, name);
	}

}
