/*
 * Test Layoutable holding a text rectangle, a fixed flag and an optional attached shape, compared
 * by all three so layout results can be checked with assertEquals.
 */
package com.qualara.vis.layoutStrategy;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class MockLayoutable implements Layoutable {
	/**
	 * A label with no shape is fixed; one given a shape is movable.
	 */
	public MockLayoutable(Rectangle2D textRect) {
		this(textRect, true, null);
	}

	public MockLayoutable(Rectangle2D textRect, Shape attachedShape) {
		this(textRect, false, attachedShape);
	}

	private MockLayoutable(Rectangle2D textRect, boolean fixed, Shape attachedShape) {
		this.textRect = textRect;
		this.fixed = fixed;
		this.attachedShape = attachedShape;
	}

    public Shape getAttachedShape() {
		return attachedShape;
	}

	public boolean isFixed() {
		return fixed;
	}

    public boolean isClippedToBounds() {
        return false;
    }

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MockLayoutable)) {
			return false;
		}

		final MockLayoutable mockLayoutable = (MockLayoutable) o;

		if (fixed != mockLayoutable.fixed) {
			return false;
		}
		// Shapes and rectangles compare by value, with null matching only null.
		if (attachedShape != null ? !attachedShape.equals(mockLayoutable.attachedShape) : mockLayoutable.attachedShape != null) {
			return false;
		}
		if (textRect != null ? !textRect.equals(mockLayoutable.textRect) : mockLayoutable.textRect != null) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int result;
		result = (textRect != null ? textRect.hashCode() : 0);
		result = 29 * result + (fixed ? 1 : 0);
		result = 29 * result + (attachedShape != null ? attachedShape.hashCode() : 0);
		return result;
	}

	/**
	 * Returns the stored rectangle itself, so a LayoutNode moves it in place before setLocation is
	 * ever called.
	 */
	public Rectangle2D getRect() {
		return textRect;
	}

	/**
	 * Replaces the rectangle with a new one at (x, y) of the same size; fixed labels reject the
	 * call.
	 */
	public void setLocation(double x, double y) {
		if (fixed) {
			throw new IllegalStateException("Trying to set location for a fixed layout");
		}
		textRect = new Rectangle2D.Double(x, y, textRect.getWidth(), textRect.getHeight());
	}

	private Rectangle2D textRect;
	private final boolean fixed;
	private final Shape attachedShape;
}
