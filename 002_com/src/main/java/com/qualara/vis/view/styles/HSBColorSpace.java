/*
 * Converts colours between an HSB (hue, saturation, brightness) space and RGB using the java.awt
 * Color helpers. CIEXYZ conversions chain through a linear-RGB space, with HSB and RGB as the
 * middle step.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.awt.color.ColorSpace;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Suite: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Inc. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n\r\n")
public class HSBColorSpace extends ColorSpace {
    /**
     * Shared instance, the only way to get one since the constructor is private.
     */
    public static ColorSpace HSB = new HSBColorSpace();
    private final ColorSpace RGB;

    private HSBColorSpace() {
        super(ColorSpace.TYPE_HSV, 3);
        // Linear-RGB space used only to bridge the CIEXYZ conversions.
        RGB = ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB);
    }

    public float[] fromCIEXYZ(float[] colorvalue) {
        return fromRGB(RGB.fromCIEXYZ(colorvalue));
    }

    public float[] fromRGB(float[] rgbvalue) {
        float[] result = new float[3];
        // Components in 0..1 are scaled to 0..255 and truncated, so 0.5 becomes 127. The result
        // holds hue, saturation and brightness.
        Color.RGBtoHSB((int)(rgbvalue[0] * 0xff),(int)(rgbvalue[1] * 0xff),(int)(rgbvalue[2] * 0xff), result);
        return result;
    }

    public float[] toCIEXYZ(float[] colorvalue) {
        return RGB.toCIEXYZ(toRGB(colorvalue));
    }

    public float[] toRGB(float[] colorvalue) {
        // HSBtoRGB packs the colour into one int. Color unpacks the channels, and each is divided
        // by 255 back to 0..1.
        int rgbInt = Color.HSBtoRGB(colorvalue[0], colorvalue[1], colorvalue[2]);
        Color c = new Color(rgbInt);
        float[] result = {c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f};
        return result;
    }


}
