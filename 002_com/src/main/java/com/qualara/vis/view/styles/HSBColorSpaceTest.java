/*
 * Checks HSBColorSpace.HSB by converting RGB to HSB and back, or HSB straight to RGB, and
 * comparing each channel within a tolerance.
 */
package com.qualara.vis.view.styles;

import com.qualara.vis.util.ExtendedTestCase;

public class HSBColorSpaceTest extends ExtendedTestCase {

    public void testRed() {
        float[] red = new float[]{1, 0, 0};
        float[] hsb = HSBColorSpace.HSB.fromRGB(red);
        float[] rgb = HSBColorSpace.HSB.toRGB(hsb);
        // Pure red must survive the round trip exactly, with zero tolerance.
        assertEquals(red, rgb, 0.0f);
    }

    public void testGreen() {
        float[] red = new float[]{0, 0.5f, 0};
        float[] hsb = HSBColorSpace.HSB.fromRGB(red);
        float[] rgb = HSBColorSpace.HSB.toRGB(hsb);
        assertEquals(red, rgb, 0.01f);
    }

    public void testGray() {
        // Saturation 0 must give equal channels at the brightness, whatever the hue.
        float[] rgb = HSBColorSpace.HSB.toRGB(new float[]{0.333333f, 0, .5f});
        assertEquals(new float[]{0.5f, 0.5f, 0.5f}, rgb, 0.01f);
    }

}
