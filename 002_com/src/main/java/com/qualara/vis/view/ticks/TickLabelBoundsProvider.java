package com.qualara.vis.view.ticks;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Provides the boundary around the underlying shape of where the text is.
 */
public interface TickLabelBoundsProvider {
	/**
	 * Returns the bounds to use for the label text within the given layout box.
	 */
	public Rectangle2D modifyBounds(Shape layoutBox, String text);
}
