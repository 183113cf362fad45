/*
 * Fills a shape with one of 32 fixed two-color patterns chosen by index. fill clips to the shape,
 * paints the shape's bounding box in the background color, then hands that box to the selected
 * PatternItem, whose marks the clip trims back to the shape. The items are built once in a static
 * table and shared between slots. Dot, cross and line items draw marks in the fore color,
 * TwoLinePattern overlays two items, and ReversePattern swaps the colors of another item.
 */
package com.qualara.vis.processors;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Class used to fill regions with patterns.
 */

public class PatternFiller {
	/**
	 * Width-1 default stroke that the dot and line items restore after drawing with their own
	 * stroke.
	 */
	private static final BasicStroke NORMAL_STROKE = new BasicStroke();
	/**
	 * Indexed by pattern number; several slots share one item instance, and items keep only final
	 * fields.
	 */
	private static final PatternItem[] patterns;
	
	static {
		// Arguments are horizontal step, vertical step and dot size in pixels.
		PatternItem widelySpacedDots = new DotPattern(10, 4, 1);
		PatternItem closelySpacedDots = new DotPattern(4, 4, 1);
		// Arguments are stroke width, spacing between lines and direction; true draws lines
		// running down and to the right.
		PatternItem backSlash = new DiagonalLinePattern(1.0F, 5, true);
		PatternItem forwardSlash = new DiagonalLinePattern(1.0F, 5, false);
		PatternItem wideForwardSlash = new DiagonalLinePattern(1.0F, 8, false);
		PatternItem wideBackwardSlash = new DiagonalLinePattern(1.0F, 8, true);
		PatternItem wideThickForwardSlash = new DiagonalLinePattern(2.0F, 8, false);
		PatternItem wideThickBackSlash = new DiagonalLinePattern(2.0F, 8, true);
		PatternItem verticalLines = new VerticalLinePattern(1.0F, 4);
		PatternItem wideVertical = new VerticalLinePattern(1.0F, 6);
		PatternItem verticalClose = new VerticalLinePattern(1.0F, 2);
		PatternItem verticalThick = new VerticalLinePattern(4.0F, 8);
		PatternItem horizontalLines = new HorizontalLinePattern(1.0F, 4);
		PatternItem wideHorizontal = new HorizontalLinePattern(1.0F, 6);
		PatternItem thickHorizontal = new HorizontalLinePattern(4.0F, 8);
		// Plus signs on a 10 by 10 grid, each arm 3 pixels long, with a second staggered set at
		// the cell centers.
		CrossPattern crosses = new CrossPattern(10, 10, 3);
		patterns = new PatternItem[32];
		patterns[0] = new EmptyPattern();
		patterns[1] = widelySpacedDots;
		patterns[2] = backSlash;
		patterns[3] = verticalLines;
		patterns[4] = new TwoLinePattern(horizontalLines, verticalLines);
		patterns[5] = new TwoLinePattern(forwardSlash, backSlash);
		patterns[6] = closelySpacedDots;
		patterns[7] = crosses;
		patterns[8] = forwardSlash;
		patterns[9] = horizontalLines;
		patterns[10] = new TwoLinePattern(wideHorizontal, wideVertical);
		patterns[11] = new TwoLinePattern(wideForwardSlash, wideBackwardSlash);
		patterns[12] = new DotPattern(8, 8, 4);
		patterns[13] = new DotPattern(4, 10, 2);
		patterns[14] = new ReversePattern(backSlash);
		patterns[15] = new ReversePattern(verticalLines);
		patterns[16] = new ReversePattern(new TwoLinePattern(horizontalLines, verticalLines));
		patterns[17] = wideThickBackSlash;
		patterns[18] = new ReversePattern(widelySpacedDots);
		patterns[19] = new ReversePattern(crosses);
		patterns[20] = new ReversePattern(forwardSlash);
		patterns[21] = new ReversePattern(horizontalLines);
		patterns[22] = new ReversePattern(new TwoLinePattern(wideHorizontal, wideVertical));
		patterns[23] = wideThickForwardSlash;
		patterns[24] = new ReversePattern(closelySpacedDots);
		patterns[25] = new ReversePattern(wideThickBackSlash);
		patterns[26] = new ReversePattern(wideThickForwardSlash);
		patterns[27] = verticalClose;
		patterns[28] = new TwoLinePattern(thickHorizontal, verticalThick);
		patterns[29] = new ReversePattern(new TwoLinePattern(wideForwardSlash, wideBackwardSlash));
		// Gives solid fore color: the reversal fills with fore, and the empty item then repaints
		// with its background argument, which is now fore.
		patterns[30] = new ReversePattern(new EmptyPattern());
		patterns[31] = new ReversePattern(new DotPattern(4, 10, 2));
	}
	
	/**
	 * The pattern index wraps modulo the table size, so 35 selects slot 3, vertical lines.
	 */
	public static void fill(GraphicsProcessor g, Shape s, int pattern, Paint foreColor, Paint backColor) {
		g.pushClip();
		g.setInfo(null);
		g.clip(s);
		// The marks are drawn with pattern 0 and no color set; the chosen index and fore color are
		// passed to setPattern only after drawing.
		g.setPattern(0, null);
		Rectangle2D r = s.getBounds2D();
	//  first paint the background:
		g.setPaint(backColor);
		// Must come first, because most items paint only their marks; only Empty and Reverse items
		// cover the whole box themselves.
		g.fill(r);
	//  then paint the foreground
		patterns[pattern % patternCount()].fill(g, r, foreColor, backColor);
		g.setPattern(pattern, foreColor);
		g.popClip();
	}
	
	public static int patternCount() {
		return patterns.length;
	}
	
	/**
	 * Uses the same modulo lookup as fill. Dot items report 40 whatever their spacing, cross and
	 * line items their step or spacing, and combined items the value of their first or base item.
	 */
	public static int getBlockSize(int patternIndex) {
		return patterns[patternIndex % patternCount()].getBlockSize();
	}
	
	/*
	 * This class represents each type of pattern.
	 */
	private static abstract class PatternItem {
		private final int blockSize;
		
		PatternItem(int blockSize) {
			this.blockSize = blockSize;
		}
		
		/**
		 * This fills the region with "foreColor" directly; there is no need
		 * to fill the background first.  Derived classes should implement
		 * this to paint the pattern.
		 * 
		 * @param r
		 * @param foreColor
		 * @param backColor
		 */
		protected abstract void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor);
		
		public int getBlockSize() {
			return blockSize;
		}
	}
	
	private static class EmptyPattern extends PatternItem {
		public EmptyPattern() {
			super(8);
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(backColor);
			g.fill(r);
		}
	}
	
	private static class DotPattern extends PatternItem {
		private final int dx, dy, size;
		
		public DotPattern(int dx, int dy, int size) {
			// Block size is fixed at 40 for every dot layout.
			super(5*8);
			this.dx = dx;
			this.dy = dy;
			this.size = size;
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			// The dash array alternates a dash of length size with a gap of dx minus size, so a
			// straight line becomes a row of dots every dx pixels, e.g. 1-pixel dots with 9-pixel
			// gaps for dx 10.
			BasicStroke stroke = new BasicStroke(size, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { size, dx - size }, 0);
			g.setStroke(stroke);
			// Snapping down to a multiple of dx keeps dots on a fixed grid whatever the region's
			// left edge; a left edge of 23 with dx 10 starts at 20.
			float xStart = ((int) Math.floor(r.getMinX() / dx)) * dx;
			float xEnd = (float) r.getMaxX();
			double yEnd = r.getMaxY();
			// Each pass draws a row at y and a second row half a step lower shifted right by dx/2,
			// and the loop adds the other half step; with dx 10, dy 4 and a top of 7, rows fall at
			// 4, 6, 8 and onward, alternating dots at 20, 30 and 25, 35.
			for (float y = ((int) Math.floor(r.getMinY() / dy)) * dy; y <= yEnd; y += dy / 2) {
				Line2D line = new Line2D.Float(xStart, y, xEnd, y);
				g.draw(line);
				y += dy / 2;
				line = new Line2D.Float(xStart + dx/2, y, xEnd, y);
				g.draw(line);
			}
			g.setStroke(NORMAL_STROKE);
		}
	}
	
	private static class CrossPattern extends PatternItem {
		private final int dx, dy, length;
		
		public CrossPattern(int dx, int dy, int length) {
			super(dx);
			this.dx = dx;
			this.dy = dy;
			this.length = length;
		}
		
		/**
		 * Crosses start at the truncated top-left corner, so they move with the region rather than
		 * a fixed grid, and they use whatever stroke is current.
		 */
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			int xStart = (int) r.getMinX();
			int yStart = (int) r.getMinY();
			for (int y = yStart; y <= r.getMaxY(); y += dy) {
				for (int x = xStart; x <= r.getMaxX(); x += dx) {
					Line2D p = new Line2D.Double(x, y - length, x, y + length);
					g.draw(p);
					p = new Line2D.Double(x - length, y, x + length, y);
					g.draw(p);
					p = new Line2D.Double(x + dx/2, y + dy/2 - length, x + dx/2, y + dy/2 + length);
					g.draw(p);
					p = new Line2D.Double(x + dx/2 - length, y + dy/2, x + dx/2 + length, y + dy/2);
					g.draw(p);
				}
			}
		}
	}
	
	/*
	 *   To reverse a pattern, we just swap the colors and paint over it.
	 */
	private static class ReversePattern extends PatternItem {
		private final PatternItem base;
		
		public ReversePattern(PatternItem base) {
			super(base.blockSize);
			this.base = base;
		}
		
		/**
		 * Filling with fore first and passing the colors swapped makes the base item draw its
		 * marks in the background color on a fore field.
		 */
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			g.fill(r);
			base.fill(g, r, backColor, foreColor);
		}
	}
	
	private static class DiagonalLinePattern extends PatternItem {
		private final int spacing;
		private final boolean forward;
		private final BasicStroke stroke;
		
		public DiagonalLinePattern(float width, int spacing, boolean forward) {
			super(spacing);
			this.spacing = spacing;
			this.forward = forward;
			stroke = new BasicStroke(width);
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			g.setStroke(stroke);
			// Each line spans length both across and down, and length is at least the box's larger
			// side, so every line reaches past the bottom. Starting this far left and stopping as
			// far right lets either direction cross every corner; a 20 by 10 box at the origin
			// with spacing 5 gives length 25 and 16 lines from x -30 to 45.
			int length = (int) Math.max(r.getWidth(), r.getHeight()) + spacing;
			int x = (int) r.getMinX() - spacing - length;
			int y = (int) r.getMinY() - spacing;
			while (x < r.getMaxX() + spacing + length) {
				Line2D line = forward ? new Line2D.Double(x, y, x + length, y + length) :
										new Line2D.Double(x, y, x - length, y + length);
				g.draw(line);
				x += spacing;
			}
			g.setStroke(NORMAL_STROKE);
		}
	}
	
	private static class HorizontalLinePattern extends PatternItem {
		private final int spacing;
		private final BasicStroke stroke;
		
		public HorizontalLinePattern(float width, int spacing) {
			super(spacing);
			this.spacing = spacing;
			stroke = new BasicStroke(width);
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			g.setStroke(stroke);
			// Lines run from one spacing above the truncated top to past the bottom, and each one
			// reaches a spacing beyond both sides, leaving the clip to trim the edges.
			int x = (int) r.getMinX() - spacing;
			int y = (int) r.getMinY() - spacing;
			while (y < r.getMaxY() + spacing) {
				Line2D line = new Line2D.Double(x, y, r.getMaxX() + spacing, y);
				g.draw(line);
				y += spacing;
			}
			g.setStroke(NORMAL_STROKE);
		}
	}
	
	private static class VerticalLinePattern extends PatternItem {
		private final int spacing;
		private final BasicStroke stroke;
		
		public VerticalLinePattern(float width, int spacing) {
			super(spacing);
			this.spacing = spacing;
			stroke = new BasicStroke(width);
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			g.setPaint(foreColor);
			g.setStroke(stroke);
			// Mirrors the horizontal case, with columns every spacing from one spacing left of the
			// truncated left edge.
			int x = (int) r.getMinX() - spacing;
			int y = (int) r.getMinY() - spacing;
			while (x < r.getMaxX() + spacing) {
				Line2D line = new Line2D.Double(x, y, x, r.getMaxY() + spacing);
				g.draw(line);
				x += spacing;
			}
			g.setStroke(NORMAL_STROKE);
		}
	}
	
	private static class TwoLinePattern extends PatternItem {
		private final PatternItem pattern1, pattern2;
		
		public TwoLinePattern(PatternItem pattern1, PatternItem pattern2) {
			// Block size comes from the first item only; both are drawn with the same colors, the
			// second over the first.
			super(pattern1.getBlockSize());
			this.pattern1 = pattern1;
			this.pattern2 = pattern2;
		}
		
		protected void fill(PatternFillProcessor g, Rectangle2D r, Paint foreColor, Paint backColor) {
			pattern1.fill(g, r, foreColor, backColor);
			pattern2.fill(g, r, foreColor, backColor);
		}
	}
}
