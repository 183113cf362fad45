/*
 * Builds and caches the java.awt BasicStroke for a style at a given 100% reference size. It
 * applies an optional stroke-width override and an optional dash array given as Lengths. Each
 * setter clears the cache, so the next getStroke() rebuilds it from the current values.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.Length;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;

/**
 * Wraps access to the BasicStroke object for a given style, also allowing the stroke width and
 * dash array given by the style to be overridden.
 */

/* package */class  RendererStroke {

	/**
	 * When true, the width override is ignored when building the stroke but is still returned by
	 * getStrokeWidth().
	 */
	private final boolean useStrokeWidthForWidth;
	private Style style;
	private Float strokeWidth;
	private float value100percent;
	private Length[] dashArray;
	private BasicStroke cachedStroke;

	RendererStroke(Style style, boolean useStrokeWidthForWidth, float value100percent) {
		this.useStrokeWidthForWidth = useStrokeWidthForWidth;
		this.value100percent = value100percent;
		this.style = style;
	}

	public Length[] getDashArray() {
		if (dashArray != null) {
			return dashArray;
		}
		return style.getDashArray();
	}

	public void setDashArray(Length[] newDashArray) {
		dashArray = newDashArray;
		cachedStroke = null;
	}

	public BasicStroke getStroke() {
		if (cachedStroke == null) {
			cachedStroke = style.getStroke(value100percent);
			float width;
			// Example: a style width of 2 and an override of 2.005 differ by 0.005, so the style's
			// stroke is kept; an override of 3 forces a new stroke. A NaN override fails the
			// comparison and does not cause a rebuild by itself.
			if (useStrokeWidthForWidth || strokeWidth == null) {
				width = cachedStroke.getLineWidth();
			} else {
				width = strokeWidth.floatValue();
			}
			boolean needNewStroke =
					Math.abs(width - cachedStroke.getLineWidth()) > .01; // width override changed width? must create new stroke
			float[] dash = cachedStroke.getDashArray();
			// Each dash Length is converted to pixels relative to the chosen stroke width, and a
			// dash override always forces a new stroke.
			if (dashArray != null) { // override the dash array
				needNewStroke = true;
				dash = new float[dashArray.length];
				for (int i = 0; i < dashArray.length; i++) {
					dash[i] = dashArray[i].getValueInPixels(width);
				}
			}
			if (needNewStroke) {
				// A NaN width reaches this point only when a dash override forced the rebuild, and
				// it is replaced by 1.
				if (Float.isNaN(width)) {
					width = 1;
				}
				cachedStroke =
						new BasicStroke(width, cachedStroke.getEndCap(), cachedStroke.getLineJoin(),
								cachedStroke.getMiterLimit(), dash, cachedStroke.getDashPhase());
			}
		}
		return cachedStroke;
	}

	public float getStrokeWidth() {
		if (strokeWidth == null) {
			return style.getStrokeWidth(value100percent);
		}
		return strokeWidth.floatValue();
	}

	public void setStrokeWidth(Float width) {
		strokeWidth = width;
		cachedStroke = null;
	}

	public void setStyle(Style style) {
		this.style = style;
		this.cachedStroke = null;
	}

	public void setValue100percent(float value100percent) {
		this.value100percent = value100percent;
		this.cachedStroke = null;
	}

}
