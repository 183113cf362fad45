package com.qualara.vis.processors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Area;
import java.awt.geom.Point2D;

/**
 * Current state of the graphics
 */
class GraphicsState {
	final Paint paint;
	final BasicStroke stroke;
	final Font font;
	final Point2D rotatePoint;
	final float rotateAngle;
	final Area clip;
	final int patternIndex;
	final Paint patternColor;

	/**
	 * Create the initial default state
	 */
	GraphicsState() {
		paint = Color.black;
		stroke = new BasicStroke();
		font = null;
		rotatePoint = null;
		rotateAngle = 0;
		clip = null;
		patternIndex = 0;
		patternColor = null;
	}

	/**
	 * Create one from parts
	 * @param paint the paint to use
	 * @param stroke the stroke to use
	 * @param font the font to use
	 * @param rotatePoint the rotation point
	 * @param rotateAngle the rotation angle
	 * @param clip the current clip
	 * @param patternIndex current pattern index
	 * @param patternColor current paint for pattern
 */
	private GraphicsState(Paint paint, BasicStroke stroke, Font font,
			Point2D rotatePoint,
			float rotateAngle,
			Area clip,
			int patternIndex, Paint patternColor) {
		this.paint = paint;
		this.stroke = stroke;
		this.font = font;
		this.rotatePoint = rotatePoint;
		this.rotateAngle = rotateAngle;
		this.clip = clip;
		this.patternIndex = patternIndex;
		this.patternColor = patternColor;
	}

	/**
	 * Create a new one with the given paint but otherwise the same stuff
	 * @param paint the new paint
 */
	GraphicsState modified(Paint paint) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}

	/**
	 * Create a new one with the given stroke but otherwise the same stuff
	 * @param stroke the new stroke
 */
	GraphicsState modified(BasicStroke stroke) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}

	/**
	 * Create a new one with the given font but otherwise the same stuff
	 * @param font the new font
 */
	GraphicsState modified(Font font) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}

	/**
	 * Create a new object with a new clip
	 * @param clip the new clip
	 * @return a new graphics state
 */
	GraphicsState modified(Area clip) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}

	/**
	 * Create a new object with a new rotation
	 * @param rotatePoint the rotation point
	 * @param rotateAngle the rotation amount
	 * @return a new graphics state
 */
	GraphicsState modified(Point2D rotatePoint, float rotateAngle) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}

	/**
	 * get the current new GraphicsState based on current values with the given pattern
	 * @param patternIndex  the pattern index
	 * @param patternColor  the color of the pattern lines
	 * @return a new GraphicsState
	 */
	public GraphicsState modified(int patternIndex, Paint patternColor) {
		return new GraphicsState(paint, stroke, font, rotatePoint, rotateAngle, clip, patternIndex, patternColor);
	}
}
