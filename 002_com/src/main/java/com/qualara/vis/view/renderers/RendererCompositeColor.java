package com.qualara.vis.view.renderers;

import com.qualara.vis.view.styles.CompositeColor;
import com.qualara.vis.view.styles.Style;

import java.awt.Color;

/**
 * Subclass of CompositeColor that allows for reference to a particular style; this caches the result of
 * {@link #toColor()}, but automatically refreshes that cache when
 * setStyle(Style) is called, or if any of the component colors have been manually overridden.
 * As a result, the style variable may be manipulated directly by the renderer context, but the composite
 * color requires the use of setStyle(Style).
 */

/* package */class RendererCompositeColor extends CompositeColor {

	private Style baseStyle;
	private final boolean forFillableItem;
	private final boolean fill;

	private Color cached;

	RendererCompositeColor(Style baseStyle, boolean forFillableItem, boolean fill) {
		this.baseStyle = baseStyle;
		this.forFillableItem = forFillableItem;
		this.fill = fill;
	}

	/**
	 * The colour is computed once and reused until a setter or setStyle() clears the cache.
	 */
	public Color toColor() {
		if (cached == null) {
			makeCachedColor();
		}
		return cached;
	}

	/**
	 * Only components that are still null are filled from the style, so explicit overrides
	 * survive. Fill on a fillable item and stroke on a non-fillable item use the MAIN colour with
	 * the unsuffixed keys; the other two cases use SECONDARY with the "2" keys. The setters called
	 * here clear the cache, which is why the cache is assigned only at the end. The components are
	 * then set back to the overrides, so the next style is read again.
	 */
	private void makeCachedColor() {
		CompositeColor overrides = new CompositeColor(getBase(), getHue(), getSaturation(), getBrightness(),
				getOpacity());
		if (fill) {
			if (forFillableItem) {
				// if not overridden, get default
				if (getBase() == null) {
					setBase(baseStyle.getColor(Style.MAIN, Style.FILL));
				}
				if (getHue() == null) {
					setHue(baseStyle.getFloat("hue"));
				}
				if (getSaturation() == null) {
					setSaturation(baseStyle.getFloat("saturation"));
				}
				if (getBrightness() == null) {
					setBrightness(baseStyle.getFloat("brightness"));
				}
				if (getOpacity() == null) {
					setOpacity(baseStyle.getFloat("opacity"));
				}
			} else {
				if (getBase() == null) {
					setBase(baseStyle.getColor(Style.SECONDARY, Style.FILL));
				}
				if (getHue() == null) {
					setHue(baseStyle.getFloat("hue2"));
				}
				if (getSaturation() == null) {
					setSaturation(baseStyle.getFloat("saturation2"));
				}
				if (getBrightness() == null) {
					setBrightness(baseStyle.getFloat("brightness2"));
				}
				if (getOpacity() == null) {
					setOpacity(baseStyle.getFloat("opacity2"));
				}
			}
			cached = super.toColor();
		} else {
			if (forFillableItem) {
				// if not overridden, get default
				if (getBase() == null) {
					setBase(baseStyle.getColor(Style.SECONDARY, Style.STROKE));
				}
				if (getHue() == null) {
					setHue(baseStyle.getFloat("hue2"));
				}
				if (getSaturation() == null) {
					setSaturation(baseStyle.getFloat("saturation2"));
				}
				if (getBrightness() == null) {
					setBrightness(baseStyle.getFloat("brightness2"));
				}
				if (getOpacity() == null) {
					setOpacity(baseStyle.getFloat("opacity2"));
				}
			} else {
				if (getBase() == null) {
					setBase(baseStyle.getColor(Style.MAIN, Style.STROKE));
				}
				if (getHue() == null) {
					setHue(baseStyle.getFloat("hue"));
				}
				if (getSaturation() == null) {
					setSaturation(baseStyle.getFloat("saturation"));
				}
				if (getBrightness() == null) {
					setBrightness(baseStyle.getFloat("brightness"));
				}
				if (getOpacity() == null) {
					setOpacity(baseStyle.getFloat("opacity"));
				}
			}
			cached = super.toColor();
		}
		super.setBase(overrides.getBase());
		super.setHue(overrides.getHue());
		super.setSaturation(overrides.getSaturation());
		super.setBrightness(overrides.getBrightness());
		super.setOpacity(overrides.getOpacity());
	}

	/**
	 * This clears the cache, so the next toColor() reads the components not overridden from the
	 * new style.
	 */
	public void setStyle(Style baseStyle) {
		this.baseStyle = baseStyle;
		this.cached = null;
	}

	/**
	 * Every component setter invalidates the cached colour, so the next toColor() recomputes it.
	 */
	public void setBase(Color base) {
		super.setBase(base);
		this.cached = null;
	}

	public void setHue(Float hue) {
		super.setHue(hue);
		this.cached = null;
	}

	public void setSaturation(Float saturation) {
		super.setSaturation(saturation);
		this.cached = null;
	}

	public void setBrightness(Float brightness) {
		super.setBrightness(brightness);
		this.cached = null;
	}

	public void setOpacity(Float opacity) {
		super.setOpacity(opacity);
		this.cached = null;
	}

}
