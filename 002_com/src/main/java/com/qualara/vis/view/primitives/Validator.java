/*
 * Static checks that doubles, and the coordinates of rectangles and lines, are finite.
 */
package com.qualara.vis.view.primitives;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class Validator {
	
	private Validator() {}

	static boolean isValidDouble(double d) {
		return !Double.isInfinite(d) && !Double.isNaN(d);
	}
	
	/**
	 * A NaN or infinite component makes the combined value non-finite, so one check covers all
	 * four. Finite values whose combination overflows also fail.
	 */
	protected static boolean isValidRectangle(Rectangle2D rectangle) {
		return isValidDouble(rectangle.getX() - rectangle.getY() + rectangle.getWidth() - rectangle.getHeight());
	}

	protected static boolean isValidLine(Line2D line) {
		return isValidDouble(line.getX1() + line.getX2() + line.getY1() + line.getY2());
	}

}
