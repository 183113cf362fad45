/*
 * Picks drawn items with a pick shape and finds the character, and the composite part, under the
 * pick point. The pick point is fixed at the center of the shape's bounds. getSubPartInfo maps it
 * through the inverse of the item's transform before querying the text layout.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.picking.InformationProcessorFilter;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.ShapeIntersection;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class PickFilter implements InformationProcessorFilter {
	private final Shape shape;
	private Point2D focusPoint;
	
	public PickFilter(Shape shape) {
		this.shape = shape;
		Rectangle2D bounds = shape.getBounds2D();
		focusPoint = new Point2D.Double(bounds.getCenterX(), bounds.getCenterY());
	}
	
	public Point2D getFocusPoint() {
		return focusPoint;
	}
	
	public boolean matches(ItemInfo info, Shape shape) {
		// Items without info never match, whatever their geometry.
		return (info != null) && ShapeIntersection.intersect(shape, this.shape);
	}
	
	public SubPartInfo getSubPartInfo(ItemInfo info, DrawableText layout, AffineTransform transform) {
		Point2D pickPoint = null;
		try {
			pickPoint = transform.inverseTransform(focusPoint, null);
		}
		catch (NoninvertibleTransformException e) {
			Log.severe("PickFilter", "getSubPartInfo", "Could not invert transform");
			// A transform that cannot be inverted yields index and position -1.
			return new SubPartInfo(-1, -1);
		}
		int charPosition = layout.pick(pickPoint);
		int index = -1;
		int[] subParts = (int[]) info.get(ItemInfo.SUBPARTS_KEY);
		// Otherwise the index stays -1 and the position is absolute; here a hit at 12 in a
		// composite starting at 10 gives position 2.
		if (subParts != null && charPosition >= 0) {
			index = layout.getCompositeIndexAt(charPosition);
			charPosition = layout.pick(pickPoint) - layout.getCompositeStart(index);
		}
		return new SubPartInfo(index, charPosition);
	}
	
	public Shape getShape() {
		return shape;
	}
}
