package com.qualara.vis.view.primitives;

import java.awt.Color;

/**
 * A BackgroundColorSource is an object that can provide a Color to
 * serve as a background of a primitive object.  
 */
public interface BackgroundColorSource {

	/**
	 * Get the parent's Background Color.
	 * 
	 * @return background Color of Primitive
	 */
	public Color getParentBackgroundColor();
}
