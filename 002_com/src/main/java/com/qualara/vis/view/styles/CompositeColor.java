/*
 * Combines an optional base Color with optional hue, saturation, brightness and opacity overrides,
 * all held as nullable fields set by the constructor or setters. toColor returns the base as is,
 * possibly null, when no override is set; otherwise it reads the base's HSB components and alpha,
 * passes each override with the matching base value to ParameterUtil.get, and builds a new Color
 * in HSBColorSpace.HSB.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.util.ParameterUtil;

import java.awt.Color;

public class CompositeColor {
    private Color base;
    private Float hue;
    private Float saturation;
    private Float brightness;
    private Float opacity;

    public CompositeColor() {
    }

    public CompositeColor(Color base, Float hue, Float saturation, Float brightness, Float opacity) {
        this.opacity = opacity;
        this.brightness = brightness;
        this.saturation = saturation;
        this.hue = hue;
        this.base = base;
    }

    public void setBase(Color base) {
        this.base = base;
    }

    public void setHue(Float hue) {
        this.hue = hue;
    }

    public void setSaturation(Float saturation) {
        this.saturation = saturation;
    }

    public void setBrightness(Float brightness) {
        this.brightness = brightness;
    }

    public void setOpacity(Float opacity) {
        this.opacity = opacity;
    }

    public Color getBase() {
        return base;
    }

    public Float getHue() {
        return hue;
    }

    public Float getSaturation() {
        return saturation;
    }

    public Float getBrightness() {
        return brightness;
    }

    public Float getOpacity() {
        return opacity;
    }

    public Color toColor() {
        if (hue == null && saturation == null && brightness == null && opacity == null) {
            return base;
        }

        // Without a base the starting point is hue 1, saturation 1, brightness 0, fully opaque.
        float[] hsb = new float[]{1, 1, 0};
        float alpha = 1;
        if (base != null) {
            // A base already in the HSB space gives its components directly; any other base is
            // converted from its RGB values.
            if (base.getColorSpace() == HSBColorSpace.HSB) {
                hsb = base.getComponents(null);
            } else {
                hsb = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
            }
            // Alpha scales from 0–255 to 0–1, so 255 gives 1.0 and 128 about 0.502.
            alpha = base.getAlpha() / 255f;
        }
        hsb[0] = ParameterUtil.get(hue, hsb[0]);
        hsb[1] = ParameterUtil.get(saturation, hsb[1]);
        hsb[2] = ParameterUtil.get(brightness, hsb[2]);
        alpha = ParameterUtil.get(opacity, alpha);
        return new Color(HSBColorSpace.HSB, hsb, alpha);
    }

}
