package com.qualara.vis.implementation;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * 
 * PrintScale is a convenience class for scaling the
 * visualization to the printable region.
 */
class PrintScale {

	private double scale;
	private PageFormat pageFormat;

	/**
	 * The scale starts at defaultScale and can only get smaller: each enabled shrink takes the
	 * minimum with imageable size divided by content size. Example: imageable width 468, width 936
	 * and default 1 give a scale of 0.5. A width or height of 0 divides to infinity, which leaves
	 * the scale unchanged.
	 */
	PrintScale(boolean isShrinkToFitHorizontally,
			boolean isShrinkToFitVertically, PageFormat pageFormat, int width,
			int height, float defaultScale) {

		this.pageFormat = pageFormat;
		this.scale = defaultScale;

		if (isShrinkToFitHorizontally) {
			this.scale = Math.min(scale, pageFormat.getImageableWidth()
					/ (double) width);
			if (isShrinkToFitVertically) {
				// we are scaling to fit both dimensions
				this.scale = Math.min(scale, pageFormat.getImageableHeight()
						/ (double) height);
			}
		} else { // we are not scaling horizontally
			if (isShrinkToFitVertically) {
				this.scale = Math.min(scale, pageFormat.getImageableHeight()
						/ (double) height);
			}
		}
	}

	/**
	 * Returns the imageable width in the scaled coordinate system.
	 */
	int getScaledImageableWidth() {
		// Rounds up, so the scaled region is never narrower than the printable area.
		return (int) Math.ceil(pageFormat.getImageableWidth() / scale);
	}

	/**
	 * Returns the imageable height in the scaled coordinate system.
	 */
	int getScaledImageableHeight() {
		return (int) Math.ceil(pageFormat.getImageableHeight() / scale);
	}

	/**
	 * Moves the graphics context's origin to the upper left of the printable
	 * region and applies the scale, so that later drawing can use unscaled
	 * coordinates.
	 */
	void scaleForDrawing(Graphics2D g2) {
		// Translates before scaling, so the imageable offset is in page units and is not itself
		// scaled.
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g2.scale(scale, scale);
	}

	/**
	 * Undoes the transformation applied by 'scaleForDrawing(g2)'.
	 */
	void unscaleForDrawing(Graphics2D g2) {
		// Undoes the two steps in reverse order. Unscaling first is required for the translation
		// to be in page units again.
		g2.scale(1 / scale, 1 / scale);
		g2.translate(-pageFormat.getImageableX(), -pageFormat.getImageableY());
	}

	/**
	 * Multiplies the given size by the scale, rounding down.
	 */
	Dimension getUnscaledSize(Dimension scaledSize) {
		return new Dimension((int) Math.floor(scaledSize.width * scale),
				(int) Math.floor(scaledSize.height * scale));
	}
}
