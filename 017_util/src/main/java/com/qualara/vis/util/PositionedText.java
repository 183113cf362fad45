/*
 * Lays out a string inside a shape or beside it at a given angle, and draws it. The layout splits
 * the text into TextRuns, each a piece of text with a baseline origin: wrapped lines for
 * horizontal text, and short groups or single characters in columns for mostly vertical text. The
 * factory methods pick the orientation and alignment, then placeInside rotates the target shape by
 * the negative text angle so that positionInside can lay out runs in unrotated text space. The
 * rotation by textAngle is applied only in draw and in the cached visibleBoundary, which centerAt
 * clears after moving runs. positionInside must fill runs before draw, centerAt, pick or any
 * boundary call.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.StringWriter;
import java.util.LinkedList;

/**
 * A TextContext with location, angle information, and exact dimensions.
 */
public class PositionedText {
	/** PLACE_CENTER means that the text is centered on the shape. */
	static public final Double PLACE_CENTER = null; // (Ironically, this has to be null.)

	/** Position is straight up. */
	static public final Double PLACE_NORTH = new Double(0 * Math.PI / 4.0);
	
	/** Position is up and to the right, NE. */
	static public final Double PLACE_NE = new Double(1 * Math.PI / 4.0);
	
	/** Position is toward the right, east. */
	static public final Double PLACE_EAST = new Double(2 * Math.PI / 4.0);
	
	/** Position is down and to the right, SE. */
	static public final Double PLACE_SE = new Double(3 * Math.PI / 4.0);
	
	/** Position is straight down, south.  */
	static public final Double PLACE_SOUTH = new Double(2 * Math.PI / 2.0);
	
	/** Position is down and to the left, SW.  */
	static public final Double PLACE_SW = new Double(-3 * Math.PI / 4.0);
	
	/** Position is toward the left, west.  */
	static public final Double PLACE_WEST = new Double(-2 * Math.PI / 4.0);
	
	/** Position is up and to the left, NW.  */
	static public final Double PLACE_NW = new Double(-1 * Math.PI / 4.0);

	/**
	 * Lays the text out inside the shape itself. When vertical handling is needed and the angle
	 * points downward (negative sine), a half turn is added so the text reads the other way; e.g.
	 * -π/2 becomes π/2.
	 */
	public static PositionedText makeWithinShape(String text, 
		TextContext context, double angle, Double relativePositionAngle, Shape shape) {
		
		boolean mostlyVertical = needsVerticalHandling(text, angle, context);
		if (mostlyVertical && (Math.sin(angle) < 0)) {
			angle += Math.PI;
		}
		
		return placeInside(text, context, angle, 
			relativePositionAngle, shape, false, mostlyVertical);
	}

	/**
	 * Lays the text out in a rotated rectangle of the given location size, so that size bounds the
	 * wrapping, then moves the result. With no position angle it is centered on the shape's
	 * centroid; otherwise it is placed outside the shape in that direction.
	 */
	public static PositionedText makeAroundShape(String text, 
		TextContext context, Dimension2D location, double angle, 
		Double relativePositionAngle, Shape shape) 
	{
		boolean mostlyVertical = needsVerticalHandling(text, angle, context);
		
		// If the baseline is vertical, don't have the text going 
		// down and sideways -- it reads badly from the side.
		if (mostlyVertical && (Math.sin(angle) < 0)) {
			angle += Math.PI;
		}
		
		// A null size gives a 10000 by 10000 area, so wrapping is in effect unlimited.
		if (location == null) {
			location = new Dimension(10000, 10000);
		}
		
		Rectangle2D rect = new Rectangle2D.Double(0.0, 0.0, 
			location.getWidth(), location.getHeight());
		// placeInside rotates this shape by -angle, which turns it back into the axis-aligned
		// rectangle before layout.
		Shape wholeShape = AffineTransform.getRotateInstance(angle).createTransformedShape(rect);
		
		PositionedText result = placeInside(
			text, context, angle, relativePositionAngle, wholeShape, true, mostlyVertical);

		if (relativePositionAngle == null) {
			result.centerAt(RectangleUtilities.getCentroid(shape));
		} else {
			// This is the whole text's box in unrotated text space, widened to the decoration
			// margin so the margin also separates the text from the shape.
			Rectangle2D boundary = result.makeUntransformedBoundary(0, Integer.MAX_VALUE);
			boundary = context.getDecoration().expandFromBorderToMargin(boundary);
			
			// Shifts from the convention of the PLACE_ constants. For example, PLACE_EAST (π/2)
			// becomes 0 and PLACE_NORTH (0) becomes -π/2, which in y-down coordinates points
			// toward negative y.
			double positionAngle = relativePositionAngle.doubleValue() - Math.PI / 2;
			
			Point2D compensatedLocation = RectangleUtilities.placeRotatedRectangleOutsideShape(
				boundary, angle, positionAngle, shape);
			result.centerAt(compensatedLocation);
		}
		return result;
	}

	/**
	 * Stores the position angle relative to the text by subtracting the text angle, and uses the
	 * context's alignment when it has one. Otherwise the alignment comes from the direction. The
	 * shape is then rotated into unrotated text space and filled with runs.
	 */
	private static PositionedText placeInside(String text, TextContext context, 
		double angle, Double relativePositionAngle, Shape shape,
		boolean aroundShape, boolean mostlyVertical) 
	{
		// For example, PLACE_EAST (π/2) with text at π/2 gives 0, which is north relative to the
		// text.
		Double textRelativePositionAngle = 
			relativePositionAngle == null ? null : (new Double(relativePositionAngle.doubleValue() - angle));

		TextAlignment alignment = context.getAlignment();
		if (alignment == null) {
			// This receives the absolute position angle together with the text angle, and
			// getHorizontalAlignment does its own subtraction.
			alignment = getHorizontalAlignment(relativePositionAngle, angle, aroundShape);
		}
		PositionedText result = new PositionedText(
			text, context, angle, textRelativePositionAngle, alignment);
		// Below 0.01 rad the shape is used without the inverse rotation, but textAngle still keeps
		// the exact angle that draw rotates by.
		if (Math.abs(angle) < 0.01) {
			result.positionInside(shape,mostlyVertical);
		} else {
			result.positionInside(
				AffineTransform.getRotateInstance(-angle).createTransformedShape(shape),mostlyVertical);
		}
		
		return result;
	}

	private final String text;
	/**
	 * Filled by positionInside. Runs hold baseline origins in unrotated text coordinates, in
	 * layout order.
	 */
	private TextRun[] runs;
	private final TextContext context;
	private final double textAngle;
	private final Double relativePositionAngle;
	private final TextAlignment alignment;

	/**
	 * A cached rotated box, built on demand and cleared to null whenever runs move.
	 */
	private Shape visibleBoundary;

	/**
	 * The two breaking flags are set only by the horizontal layout in makeBasicRuns, so they stay
	 * false for vertical text.
	 */
	private boolean isBreaking;
	private boolean isBreakingWithinWords;
	/**
	 * The sum of the run text lengths, reduced by one when an ellipsis ends the layout.
	 */
	private int visibleCharacters;

	private PositionedText(String text, TextContext context, double textAngle, 
		Double relativePositionAngle, TextAlignment alignment) 
	{
		this.text = text;
		this.context = context;
		this.textAngle = textAngle;
		this.relativePositionAngle = relativePositionAngle;
		this.alignment = alignment;
	}

	public TextContext getContext() {
		return context;
	}

	public Double getRelativePositionAngle() {
		return relativePositionAngle;
	}

	public String getText() {
		return text;
	}

	public double getTextAngle() {
		return textAngle;
	}

	/**
	 * The boundary is built lazily from runs, so positionInside must already have run.
	 */
	public Shape getVisibleBoundary() {
		if (visibleBoundary == null) {
			makeVisibleBoundary();
		}
		return visibleBoundary;
	}

	public int getVisibleCharacterCount() {
		return visibleCharacters;
	}

	public boolean isBreaking() {
		return isBreaking;
	}

	public boolean isBreakingWithinWords() {
		return isBreakingWithinWords;
	}

	TextRun[] getRuns() {
		return runs;
	}

	/**
	 * Returns -1 for top, 0 for middle and 1 for bottom, using the text-relative position angle.
	 * -cos is divided by sin(π/4) ≈ 0.707. North (0) gives -1.41, which maps to -1, and south (π)
	 * gives 1.41, which maps to 1. East (π/2) gives 0, and a null angle is also centered.
	 */
	int getVerticalAlignment() {
		if (relativePositionAngle == null) {
			return 0;
		}
		else {
			double verticalDegrees = -Math.cos(relativePositionAngle);
			double result = verticalDegrees / Math.sin(PLACE_NE);
			return (result > .49) ? 1 : ((result < -.49) ? (-1) : 0);
		}
	}

	/**
	 * Fills and outlines the boundary before rotating the graphics, because that shape is already
	 * rotated and would otherwise be rotated twice. Each run is then drawn in text space and the
	 * rotation is undone.
	 */
	public void draw(TextDrawingProcessor graphics, Paint paint) {
		Shape s = getVisibleBoundary();
		BoxDecoration decoration = context.getDecoration();
		if (s != null && decoration.isVisible()) {
			graphics.setPaint(decoration.getFillPaint());
			graphics.fill(s);
			
			graphics.setPaint(decoration.getBorderColor());
			graphics.setStroke(decoration.getBorderStroke());
			graphics.draw(s);
			// Resets to a default stroke so the border stroke does not carry into later drawing.
			graphics.setStroke(new BasicStroke()); // for safety, to be sure
		}
		// Rotating about the origin maps the unrotated run coordinates onto the page, matching the
		// transform used in makeVisibleBoundary.
		if (textAngle != 0.0) {
			graphics.rotate(textAngle, 0, 0);
		}

		graphics.setPaint(paint);
		graphics.setFont(context.getFont());

		boolean mostlyVertical = needsVerticalHandling(text, textAngle, context);
		double maxHeightOfRotatedCharacter = 
			context.getFont().getMaxCharBounds(context.getFontRenderContext()).getHeight();
		// The branch order decides how each run is drawn. A rotated baseline turns every run a
		// quarter turn. A lone character that cannot rotate simply gets its own method.
		// Two-character vertical text is also turned a quarter turn, and everything else is drawn
		// as a plain string.
		for (int i = 0; i < runs.length; i++) {
			TextRun next = runs[i];
			if (mostlyVertical && context.isBaselineRotated()) {
				drawHorizontalInVerticalCharacter(graphics, next.text, next.x, 
					next.y, maxHeightOfRotatedCharacter);
			}
			else if (mostlyVertical && (next.text.length() == 1) &&
				context.cannotRotateSimply(next.text.charAt(0)))
			{
				drawSpecialVerticalCharacter(graphics, next.text, next.x, next.y);
			}
			else if (mostlyVertical && context.getTwoCharacterVertical()) {
				drawHorizontalInVerticalCharacter(graphics, next.text, next.x, 
					next.y, maxHeightOfRotatedCharacter);
			}
			else {
				graphics.drawString(next.getText(), next.getX(), next.getY());
			}
		}
		// Rotating back by the same angle about the same point leaves the caller's transform as it
		// was.
		if (textAngle != 0.0) {
			graphics.rotate(-textAngle, 0, 0); 
		}
	}

	/**
	 * Both centers are taken back into unrotated text space, because the runs live there. The
	 * difference is added to every run. With textAngle 0, for instance, moving a box centered at
	 * (5,5) to (20,5) shifts each run by 15 in x.
	 */
	public void centerAt(Point2D newCenter) {
		Rectangle2D boundary = getVisibleBoundary().getBounds2D();
		
		AffineTransform unTransform = AffineTransform.getRotateInstance(-textAngle);
		Point2D untransformedBoundaryCenter = unTransform.transform(
			new Point2D.Double(boundary.getCenterX(), boundary.getCenterY()), null);
		Point2D untransformedNewCenter = unTransform.transform(newCenter, null);
		double modifyX = untransformedNewCenter.getX() - untransformedBoundaryCenter.getX();
		double modifyY = untransformedNewCenter.getY() - untransformedBoundaryCenter.getY();
		for (int i = 0; i < runs.length; i++) {
			TextRun next = runs[i];
			next.setLocation(next.getX() + modifyX, next.getY() + modifyY);
		}
		
		// The cached box no longer matches the moved runs.
		visibleBoundary = null; // Recompute it next time it's needed.
	}

	/**
	 * Turns the string a quarter turn opposite to positive angles, about the center of a square of
	 * side maxHeight. The square's corner sits at the string's logical top-left. The graphics are
	 * turned back afterwards.
	 */
	private void drawHorizontalInVerticalCharacter(
		TextDrawingProcessor graphics, String s, float x, float y, double maxHeight) {
		
		GlyphVector vector = 
			context.getFont().createGlyphVector(context.getFontRenderContext(), s);
		Rectangle2D where = vector.getLogicalBounds();
		Rectangle2D usefulBox = new Rectangle2D.Double(
			x + where.getX(), y + where.getY(), maxHeight, maxHeight);

		float centerX = (float) usefulBox.getCenterX();
		float centerY = (float) usefulBox.getCenterY();
		graphics.rotate(-Math.PI / 2, centerX, centerY);
		graphics.drawString(s, x, y);
		graphics.rotate(Math.PI / 2, centerX, centerY);
	}

	/**
	 * The context chooses a method for each character. Method 1 draws it unrotated and method 0
	 * gives a quarter turn about the logical box center. Methods 2 and 3 make the same turn but
	 * shift the glyph so its visual bounds touch the box's right edge and its top (2) or bottom
	 * (3). Method 4 fills a mirrored outline, and any other value throws IllegalStateException.
	 */
	private void drawSpecialVerticalCharacter(
		TextDrawingProcessor graphics, String s, float x, float y) 
	{
		int method = context.getVerticalCharacterRotation().getRotationMethod(s.charAt(0));
		GlyphVector vector = 
			context.getFont().createGlyphVector(context.getFontRenderContext(), s);
		Rectangle2D where = vector.getVisualBounds();
		Rectangle2D logicalBounds = vector.getLogicalBounds();

		Rectangle2D boundingBox = new Rectangle2D.Double(x + logicalBounds.getX(), 
			y + logicalBounds.getY(), logicalBounds.getWidth(), logicalBounds.getHeight());

		float centerX = (float) boundingBox.getCenterX();
		float centerY = (float) boundingBox.getCenterY();

		if (method == 1) {
			// Drawn unrotated
			graphics.drawString(s, x, y);

		} else if (method == 2) {
			graphics.rotate(-Math.PI / 2, centerX, centerY);

			// where is measured from the glyph origin, so subtracting its edges lines the visual
			// right and top edges up with the logical box.
			float newX = (float)(boundingBox.getMaxX() - where.getMaxX());
			float newY = (float)(boundingBox.getMinY() - where.getMinY());
			
			// Squat characters need an adjustment in the y direction to look better.
			boolean squat = (boundingBox.getWidth() * 1.5 < boundingBox.getHeight());
			if (squat) {
				newY += where.getWidth();
			}

			graphics.drawString(s, newX, newY);
			graphics.rotate(Math.PI / 2, centerX, centerY);

		} else if (method == 3) {
			graphics.rotate(-Math.PI / 2, centerX, centerY);

			float newX = (float)(boundingBox.getMaxX() - where.getMaxX());
			// This equals box maxY minus visual maxY, which puts the glyph's visual bottom on the
			// box's bottom.
			float newY = (float)(boundingBox.getMaxY() - where.getMinY() - where.getHeight());

			graphics.drawString(s, newX, newY);
			graphics.rotate(Math.PI / 2, centerX, centerY);

		} else if (method == 0) {
			// Rotated a quarter turn about the character's center
			graphics.rotate(-Math.PI / 2, centerX, centerY);
			graphics.drawString(s, x, y);
			graphics.rotate(Math.PI / 2, centerX, centerY);
		} else if (method == 4) {
			// Flip 180
			//Transform the glyph vector to the location we want it, and then
			//Flip it around the y axis and fill that shape
			AffineTransform trans = AffineTransform.getTranslateInstance(
				x + boundingBox.getHeight(), y);
			trans.scale(-1, 1);
			graphics.fill(trans.createTransformedShape(vector.getOutline()));
		} else {
			throw new IllegalStateException("Bad method: " + method);
		}
	}

	/**
	 * Divides the sine of the angle between direction and text by sin(π/4), then thresholds at
	 * ±0.49. East (π/2) with unrotated text gives 1.41, which is RIGHT inside a shape. Around a
	 * shape the sign is flipped, so the result is LEFT, toward the shape.
	 */
	static TextAlignment getHorizontalAlignment(
		Double relativePositionAngle, double textAngle, boolean aroundShape) {
		if (relativePositionAngle == null) {
			return TextAlignment.CENTER;
		}

		double result = Math.sin(relativePositionAngle - textAngle) / Math.sin(Math.PI / 4);
	
		if (aroundShape) {
			result = -result;
		}
	
		if (result > .49) { // 49 not 50 because of rounding errors
			return TextAlignment.RIGHT;
		} else if (result < -.49) { // 49 not 50 because of rounding errors
			return TextAlignment.LEFT;
		} else {
			return TextAlignment.CENTER;
		}
	}

	/**
	 * A character in U+FF61..U+FFDC advances half a line along the column; for example, a
	 * lineHeight of 12 gives 6.
	 */
	private double getMaxHeight(double lineHeight, char c) {
		// Full-width Roman characters need a larger spacing than halfwidth Japanese characters.
		if (('\uFF61' <= c) && (c <= '\uFFDC')) {
			return lineHeight / 2.0;
		} else {
			return lineHeight;
		}
	}

	//check for the ends of runs of characters (words in horizontal text)
	private boolean isRun(int beginning, int end) {
		// Decides whether the character at end may join the run that starts at beginning. The
		// first character always joins. Two-character vertical mode caps a run at two characters,
		// and otherwise the character must rotate simply.
		if (beginning == end) {
			return true;
		} else {
			if (context.getTwoCharacterVertical() && (end - beginning > 1)) {
				return false;
			}
			
			return !(context.cannotRotateSimply(text.charAt(end)));
		}
	}

	/**
	 * Horizontal layout. TextWrapping is allowed height divided by the font size, plus one, lines.
	 * Lines are placed one lineHeight apart, starting at the first baseline yOfFirstLine. The
	 * first line is always placed, even when it is taller than the area.
	 */
	private LinkedList makeBasicRuns(
		Font font, float width, double height, float lineHeight, float yOfFirstLine) 
	{
		LinkedList result = new LinkedList();
	
		TextWrapping wrapping = new TextWrapping(
			text, context, width, (int) (height / font.getSize2D()) + 1);
		this.isBreaking = wrapping.breaksAdded();
		this.isBreakingWithinWords = wrapping.breaksAddedWithinWords();
		
		float y = 0;
		String[] wrappedLines = wrapping.getResult();
		for (int i = 0; i < wrappedLines.length; i++) {
			String nextLine = wrappedLines[i];
			// With height 30 and lineHeight 12, lines start at 0 and 12, but 24 + 12 exceeds
			// 30.05, so a third line triggers the ellipsis.
			if ((y == 0) || ((y + lineHeight) < (height + 0.05))) {
				result.add(makeHorizontalRunInside(nextLine, y + yOfFirstLine, width));
				y += lineHeight;
			} else {
				String ellipsis = context.getEllipsis();
				if (result.size() == 0) {
					result.add(makeHorizontalRunInside(ellipsis, y + yOfFirstLine, width));
				} else {
					TextRun lastRun = (TextRun) result.removeLast();
					String shortLine = lastRun.text;
					// Characters are dropped from the end until the line plus ellipsis fits the
					// width; if it never fits, the ellipsis stands alone.
					while ((shortLine.length() > 0) && 
						font.getStringBounds(
							shortLine + ellipsis, context.getFontRenderContext()).getWidth() > width) 
					{
						shortLine = shortLine.substring(0, shortLine.length() - 1);
					}
					result.add(makeHorizontalRunInside(shortLine + ellipsis, lastRun.getY(), width));
					// The decrement comes before positionInside sums the run lengths, so the final
					// count is the run characters minus one.
					this.visibleCharacters--;
				}
				break;
			}
		}
		return result;
	}

	private TextRun makeHorizontalRunInside(String nextLine, float y, float width) {
		float x = 0;
		if (alignment == TextAlignment.CENTER) {
			x += (width - context.measureWidth(nextLine)) / 2;
		} 
		if (alignment == TextAlignment.RIGHT) {
			x += width - context.measureWidth(nextLine);
		}
		return new TextRun(nextLine, x, y);
	}

	/** Returns an untransformed boundary from an index of the first character to an index of the last character, inclusive. */
	public Rectangle2D makeUntransformedBoundary(int firstIndex, int lastIndex) {
		// Collects every run whose character span touches the inclusive index range; 0 to
		// Integer.MAX_VALUE covers the whole text. The x extent runs from each run's x to x plus
		// its width, or to x plus the maximum character height for rotated-baseline vertical text.
		// The y extent spans the first and last selected baselines, plus the maximum character
		// bounds.
		double minx = Double.POSITIVE_INFINITY;
		double maxx = Double.NEGATIVE_INFINITY;
		// miny and maxy will end up being pretty close to the first and last entries. No need to even keep track of them.
		Rectangle2D maxCharBounds = context.getFont().getMaxCharBounds(context.getFontRenderContext());
		int indexSoFar = 0;
		
		int firstValidIndex = -1;
		int lastValidIndex = -1;
		for (int i = 0; i < runs.length; i++) {
			TextRun next = runs[i];
			int nextLength = next.getText().length();
			// Because of the <=, a run that ends exactly at firstIndex still counts.
			if ((firstIndex <= indexSoFar + nextLength) && (lastIndex >= indexSoFar)) {
				if (firstValidIndex < 0) {
					firstValidIndex = i;
				}
				lastValidIndex = i;

				minx = Math.min(minx, next.getX());
				if (mostlyVertical(textAngle) && context.isBaselineRotated()) {
					maxx = Math.max(maxx, next.getX() + maxCharBounds.getHeight());
				} else {
					maxx = Math.max(maxx, next.getX() + context.measureWidth(next.text));
				}
			}
			indexSoFar += nextLength;
		}
	
		// At least one run must match the range; otherwise runs[-1] throws.
		double minY = runs[firstValidIndex].getY();
		double maxY = runs[lastValidIndex].getY();
		double miny = Math.min(minY, maxY) + maxCharBounds.getY();
		double maxy = Math.max(minY, maxY) + maxCharBounds.getMaxY();

		Rectangle2D untLayoutBounds = 
			new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);

		BoxDecoration decoration = context.getDecoration();
		untLayoutBounds = decoration.expandToBorder(untLayoutBounds);
		return untLayoutBounds;
	}

	/**
	 * Vertical layout. Position x advances along a column, and y selects the column, with columns
	 * 1.25 line heights apart. Layout runs until the text ends or the next column would exceed the
	 * height. An ellipsis then stands in for an empty result, or replaces or shortens the last run
	 * when text is left over.
	 */
	private LinkedList makeVerticalRuns(
		float width, double height, float lineHeight, float yOfFirstLine) 
	{
		LinkedList result = new LinkedList();
		
		float spacing = lineHeight * (5.0f / 4.0f);
		Point2D currentPosition = new Point2D.Double(0, 0);
		int i = 0;
		while (i < text.length()) {
			// The first column is always allowed. Later ones must fit within the height, with no
			// tolerance here.
			if ((currentPosition.getY() == 0) ||
				((currentPosition.getY() + lineHeight) <= height)) 
			{
				char c = text.charAt(i);
				if (((c == '\n') || (c == '\r')) && !context.getIgnoreNewLines()) {
					// new line
					newColumn(currentPosition, spacing);
					++i;
					
					// Windows line-break of type \r\n
					if (i < text.length()) {
						char nextChar = text.charAt(i);
						// A pair is consumed only when its two characters differ, so "\r\n" makes
						// one new column and "\n\n" makes two.
						if (((nextChar == '\r') || (nextChar == '\n')) && (nextChar != c)) {
							++i;
						}
					}
				} else if (context.cannotRotateSimply(c)) {
					// Rotate only certain characters that can't naturally be rotated.
					double maxHeight = getMaxHeight(lineHeight, c);							
					if (currentPosition.getX() + maxHeight > width) {
						newColumn(currentPosition, spacing);
					} else {
						result.add(new TextRun(text.substring(i, i + 1), 
							(float) (currentPosition.getX()), 
							(float) (currentPosition.getY()) + yOfFirstLine));
						moveWithinColumn(currentPosition, maxHeight);
						++i;
					}
				} else {
					boolean tooWide;
					float charWidth = 0;
					String s = null;
					if (!context.isBaselineRotated()) {
						//must be rotating when drawing
						int beginning = i;
						int end = i;
						// Grows the substring from i one character at a time while it fits the
						// width and isRun allows it. If even the first character is too wide, s
						// stays null, i does not move and a new column is started.
						do {
							tooWide = false;
							String nextText = text.substring(beginning, end + 1);
							if (context.getTwoCharacterVertical()) {
								charWidth = lineHeight;
							} else {
								charWidth = context.measureWidth(nextText);
							}
							if (currentPosition.getX() + charWidth > width) {
								tooWide = true;
								break;
							}
							s = nextText;
							end++;
						} while (end < text.length() && isRun(beginning, end));
				
						// i now points at the first character not placed, which the next pass will
						// try again.
						i = end;			
					} else {
						//must be rotating when drawing
						charWidth = lineHeight;
						if (currentPosition.getX() + charWidth > width) {
							tooWide = true;
						} else {
							tooWide = false;
							s = text.substring(i, i + 1);
							i++;
						}
					}
					if (s != null) {
						result.add(new TextRun(s, (float) (currentPosition.getX()), 
							(float) (currentPosition.getY()) + yOfFirstLine));
						moveWithinColumn(currentPosition, charWidth);
					}
					if (tooWide) {
						// not enough room for single character.
						newColumn(currentPosition, spacing);
						// Stops once a fresh column would pass the height. The characters left
						// over trigger the ellipsis below.
						if (currentPosition.getY() + lineHeight > height) {
							break;
						}
					}
				}
			} else {
				break; // The rest of the text doesn't fit.
			}
		}
		if (result.size() == 0) {
			result.add(new TextRun(context.getEllipsis(), (float) (currentPosition
				.getX()), (float) (currentPosition.getY()) + yOfFirstLine));
			// The decrement is applied before positionInside counts the run lengths, so the
			// ellipsis counts as one unit minus one.
			visibleCharacters--; // count only in units
		} else if (i < text.length()) {
			String ellipsis = context.getEllipsis();
			TextRun lastRun = (TextRun) result.removeLast();
			double ellipsisWidth = context.measureWidth(ellipsis);
			float lastRunWidth = context.measureWidth(lastRun.text);
			// A one-character run becomes the ellipsis only if the ellipsis is no wider than that
			// character, within 0.05. The count drops by one either way.
			if (lastRun.text.length() == 1) {
				if (ellipsisWidth <= lastRunWidth + 0.05) {
					result.add(new TextRun(ellipsis, (float) lastRun.x, lastRun.y));
				} else {
					result.add(lastRun);
				}
				visibleCharacters--;
			} else {
				// Shorten the last run until it fits together with the ellipsis.
				String result2 = lastRun.text;
				// Takes the longest prefix that, together with the ellipsis, fits the run's own
				// width. If none fits, the run keeps its full text.
				for (int j = lastRun.text.length() - 1; j >= 0; j--) {
					String nextText = lastRun.text.substring(0, j) + ellipsis;
					if (context.measureWidth(nextText) <= lastRunWidth + 0.05) {
						result2 = nextText;
						break;
					}
				}
				result.add(new TextRun(result2, (float) lastRun.x, lastRun.y));
			}
		}
		return result;
	}

	/**
	 * Rotates the whole text's box about the origin by textAngle, the same transform draw applies
	 * to the runs.
	 */
	private void makeVisibleBoundary() {
		visibleBoundary = makeUntransformedBoundary(0, Integer.MAX_VALUE);
		if (textAngle != 0.0) {
			visibleBoundary = AffineTransform.getRotateInstance(textAngle).createTransformedShape(
				visibleBoundary);
		}
	}

	/**
	 * Moves runs from layout coordinates into rect. The gap between the rect's height and the
	 * text's bottom goes above the text: none of it for top alignment, half for middle and all for
	 * bottom. For example, with height 50 and a text bottom at 12, middle alignment adds 19.
	 */
	private void modifyLocationsVerticallyToMoveInside(Rectangle2D rect, float maxOfY) {
		int alignment = getVerticalAlignment();

		// maxOfY here is the line height minus the ascent, so this is the bottom of the last line
		// or column.
		double maxY = runs[runs.length - 1].getY() + maxOfY;
		double diff = rect.getHeight() - maxY;
		for (int i = 0; i < runs.length; i++) {
			TextRun next = runs[i];
			if (alignment < 0) {
				next.setLocation(next.getX() + rect.getX(), next.getY() + rect.getY());
			} else if (alignment == 0) {
				next.setLocation(next.getX() + rect.getX(), next.getY() + rect.getY() + diff / 2);
			} else {
				next.setLocation(next.getX() + rect.getX(), next.getY() + rect.getY() + diff);
			}
		}
	
	}

	private static boolean mostlyVertical(double angle) {
		// True when the angle is more than 45° from horizontal; for example, π/2 is true and π/6
		// is false.
		return Math.abs(Math.cos(angle)) < (1.0 / Math.sqrt(2));
	}

	private void moveWithinColumn(Point2D currentPosition, double charWidth) {
		currentPosition.setLocation(currentPosition.getX() + charWidth, currentPosition.getY());
	}

	private static boolean needsVerticalHandling(String text, double angle, TextContext context) {
		// Mostly vertical text needs special handling when its baseline is rotated
		// or when it contains characters that can't simply be rotated.
		return mostlyVertical(angle) && (context.isBaselineRotated() ||
			context.cannotRotateSimply(text));
	}

	private void newColumn(Point2D currentPosition, float spacing) {
		// Returns to the start of a column and moves one column spacing along y.
		currentPosition.setLocation(0, currentPosition.getY() + spacing);
	}

	private void positionInside(Shape shape, boolean mostlyVertical) {
		// The shape is already in unrotated text space. The largest axis-aligned rectangle inside
		// it, less the decoration margin, is the layout area.
		Rectangle2D largest = RectangleUtilities.getMaximalRectangleInside(shape);
		Rectangle2D rect = context.getDecoration().shrinkByMargin(largest);

		Font font = context.getFont();
		// This is the font's ascent, used as the first baseline so the top of the first line sits
		// at y = 0.
		float maxOfY = (float) -font.getMaxCharBounds(
			context.getFontRenderContext()).getY();
		float lineHeight = context.getFont().getSize2D();
		float width = (float) rect.getWidth();
		double height = rect.getHeight();
		// The count is reset before the builders run, because they may decrement it before the run
		// lengths are added.
		this.visibleCharacters = 0;

		LinkedList result;
		if (mostlyVertical) {
			result = makeVerticalRuns(width, height, lineHeight, maxOfY);
		}
		else {
			result = makeBasicRuns(font, width, height, lineHeight, maxOfY);
		}
		TextRun[] r = new TextRun[result.size()];
		this.runs = (TextRun[]) result.toArray(r);

		for (int i = 0; i < runs.length; i++) {
			TextRun next = runs[i];
			this.visibleCharacters += next.getText().length();
		}
		modifyLocationsVerticallyToMoveInside(rect, lineHeight - maxOfY);
		// Only for vertical text whose characters all rotate simply, the column order is mirrored.
		if (mostlyVertical && !context.cannotRotateSimply(text)) {
			reverseOrder(runs);
		}
	}

	/**
	 * Reflects each run's y between the first and last; for example, columns at 10, 25 and 40
	 * become 40, 25 and 10. The array must not be empty.
	 */
	private void reverseOrder(TextRun[] result) {
		float firstY = result[0].getY();
		float lastY = result[result.length - 1].getY();

		for (int i = 0; i < result.length; i++) {
			TextRun test = result[i];
			test.setLocation(test.getX(), firstY + lastY - test.getY());
		}
	}

	public long getRunCount() {
		return runs.length;
	}

	public TextAlignment getAlignment() {
		return this.alignment;
	}

	/** Returns an int like 5 for character 5, or -1 for off this piece of text. */
	public int pick(Point2D p) {
		// Uses draw to produce the result, so picking follows the same rotations and per-character
		// branches as rendering. The helper is primed with the point before drawing.
		PickPositionedText pickHelper = new PickPositionedText(
			context.getFontRenderContext());
		pickHelper.start(p);
		draw(pickHelper, Color.black);
		return pickHelper.getLocation();
	}

	/** Returns a fairly nice representation of the text and how it's positioned.
	 *  
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringWriter sw = new StringWriter();
		sw.write(super.toString());
		sw.write(" '");
		// Text longer than 20 characters is cut to its first 20, followed by "...".
		if (text.length() > 20) {
			sw.write(text.substring(0, 20) + "...");
		} else {
			sw.write(text);
		}
		sw.write("'");
		
		if (textAngle != 0.0) {
			sw.write(", " + toDegrees(textAngle) + "\u00B0 text");
		}
		sw.write(", " + alignment);
		
		if (relativePositionAngle == null) {
			sw.write(", loc=center");
		} else {
			sw.write(", loc=" + toDegrees(relativePositionAngle.doubleValue()) + "\u00B0");
		}
		sw.write(": " + runs.length + " runs");
		if (isBreakingWithinWords) {
			sw.write(", breaksWords");
		} else if (isBreaking) {
			sw.write(", breaks");
		}
		// The visible count appears only when layout hid characters or an ellipsis took their
		// place.
		if (visibleCharacters < text.length()) {
			sw.write(", " + visibleCharacters + '/' + text.length() + " visible");
		}
		sw.write(", context[" + context.toString() + "]");
		return sw.getBuffer().toString();
	}

	private int toDegrees(double angle) {
		// Rounds to whole degrees; for example, π/4 gives 45.
		return (int)Math.round(angle * 180.0 / Math.PI);
	}

	/**
	 * One piece of laid-out text with its baseline origin in unrotated text coordinates. The
	 * location can change so that the vertical shift, reversal and centerAt can move runs.
	 */
	public static final class TextRun {
		private final String text;
		private float x;
		private float y;

		public TextRun(String text, float x, float y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}

		public String getText() {
			return text;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		/**
		 * Doubles are narrowed to float, which is how the coordinates are stored and drawn.
		 */
		public void setLocation(double newx, double newy) {
			this.x = (float) newx;
			this.y = (float) newy;
		}
	}
}
