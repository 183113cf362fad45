package com.qualara.vis.view.renderers;

import com.qualara.vis.specification.aesthetic.ColorScaleType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.SMath;

import java.awt.Color;

/**
 * This is a convenience class with methods for obtaining an appropriate
 * Color object for a position on a color scale.
 * 
 */
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n" +
        "\r\n" +
        "Example Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public class ColorScales {


    // keep the constructor private
    private ColorScales() {}

    /**
     * Returns the color defined by the position and scale type.
     *
     * @param canonicalPosition a position between 0 and 1
     * @param type the type of scale
     * @param baseHsb the starting hue, saturation, and brightness
     * @param opposingHsb the ending hue, saturation, and brightness
     * @return a color
     */
    public static Color getColor(double canonicalPosition, ColorScaleType type, float[] baseHsb, float[] opposingHsb) {
        Color result;
        if(type == ColorScaleType.TEMPERATURE) {
            result = temperature(canonicalPosition);
        }
        else if(type == ColorScaleType.BIPOLAR_BLACK) {
            result = bipolar(canonicalPosition, baseHsb, opposingHsb, 0);
        }
        else if(type == ColorScaleType.BIPOLAR_WHITE) {
            result = bipolar(canonicalPosition, baseHsb, opposingHsb, 1);
        }
        else if(type == ColorScaleType.BIPOLAR_LIGHTGRAY) {
            result = bipolar(canonicalPosition, baseHsb, opposingHsb, 0.75f);
        }
        else if(type == ColorScaleType.BIPOLAR_GRAY) {
            result = bipolar(canonicalPosition, baseHsb, opposingHsb, 0.5f);
        }
        else if(type == ColorScaleType.BIPOLAR_DARKGRAY) {
            result = bipolar(canonicalPosition, baseHsb, opposingHsb, 0.25f);
        }
        else if(type == ColorScaleType.CIRCULAR) {
            result = circular(canonicalPosition);
        }
        else if(type == ColorScaleType.INTERPOLATED) {
            result = interpolated(canonicalPosition, baseHsb, opposingHsb);
        }

        // default is rainbow
        else {
            result = rainbow(canonicalPosition, baseHsb, opposingHsb);
        }

        return result;
    }

    /**
     * The color scheme that takes the base color and the opposing color
     * and gives you an RGB gradient between the two.
     *
     * @param canonicalPosition a position between 0 and 1
     * @param baseHsb the starting hue, saturation, and brightness
     * @param opposingHsb the ending hue, saturation, and brightness
     * @return a color
     */
    private static Color interpolated(double canonicalPosition, float[] baseHsb, float[] opposingHsb) {
        Color start = Color.getHSBColor(baseHsb[0], baseHsb[1], baseHsb[2]);
        Color end = Color.getHSBColor(opposingHsb[0], opposingHsb[1], opposingHsb[2]);

        // Interpolates in RGB rather than HSB, so the hue can pass through grey between
        // complementary endpoints.
        return new Color((int)SMath.interpolate(canonicalPosition, start.getRed(), end.getRed()),
                (int)SMath.interpolate(canonicalPosition, start.getGreen(), end.getGreen()),
                (int)SMath.interpolate(canonicalPosition, start.getBlue(), end.getBlue()));

    }

    /**
     * The color scheme that takes the hue, saturation, and brightness
     * defined by the user then interpolates between those values' hue,
     * saturation and brightness.
     *
     * @param canonicalPosition a position between 0 and 1
     * @param baseHsb the starting hue, saturation, and brightness
     * @param opposingHsb the ending hue, saturation, and brightness
     * @return a color
     */
    private static Color rainbow(double canonicalPosition, float[] baseHsb, float[] opposingHsb) {
        // Hue is interpolated linearly without wrapping, so 0.9 to 0.1 sweeps back through the
        // middle hues.
        return Color.getHSBColor(SMath.interpolate(canonicalPosition, baseHsb[0], opposingHsb[0]),
                SMath.interpolate(canonicalPosition, baseHsb[1], opposingHsb[1]),
                SMath.interpolate(canonicalPosition, baseHsb[2], opposingHsb[2]));
    }

    /**
     * This is a gradient that starts at fully saturated blue, goes to
     * fully saturated green, then to fully saturated red.
     *
     * @param canonicalPosition a position between 0 and 1
     * @return a color
     */
    private static Color circular(double canonicalPosition) {
        float value = (float)canonicalPosition;
        // The bands are sized by 1 : 1 : sqrt(2) : sqrt(2) over a total of 2 + 2*sqrt(2). LOW is
        // about 0.207, MID 0.5 and HIGH about 0.793.
        float LEN = (float)Math.sqrt(2);
        float LEN2 = 2 + 2 * LEN;
        float LOW = LEN / LEN2;
        float MID = (1 + LEN) / LEN2;
        float HIGH = (2 + LEN) / LEN2;

        if(value < LOW) {
            return new Color(0,
                    value / LOW,
                    1 - (value / LOW));
        }
        else if(value < MID) {
            return new Color((value - LOW) / (MID - LOW),
                    1,
                    0);
        }
        else if(value < HIGH) {
            return new Color(1,
                    1 - (value - MID) / (HIGH - MID),
                    0);
        }
        else {
            // The final band fades from red to blue, so 0 and 1 meet at blue and the scale closes
            // into a circle.
            return new Color(1 - (value - HIGH) / (1 - HIGH),
                    0,
                    (value - HIGH) / (1 - HIGH));
        }
    }

    /**
     * This is a scale that has a specific hue and cycles between saturation
     * and brightness with a certain minimum brightness.
     * The gradient at the low end will be the user define hue at fully
     * saturated and brightness.  As it goes up the scale it's saturation
     * decreases to 0 and its brightness decreases to the minimum brightness.
     * After it passes the mid point it cycles to the user define hue at
     * fully saturated and brightness.  As it goes up the scale its saturation
     * increases to full and its brightness increases to 1.
     *
     * @param canonicalPosition a position between 0 and 1
     * @param baseHsb the starting hue, saturation, and brightness
     * @param opposingHsb the ending hue, saturation, and brightness
     * @param minBrightness the minimum brightness
     * @return a color
     */
    private static Color bipolar(double canonicalPosition, float[] baseHsb, float[] opposingHsb, float minBrightness) {
        // The lower half runs from full base hue toward minBrightness grey at 0.5; the upper half
        // climbs to full opposing hue.
        if(canonicalPosition < 0.5) {
            float value = (float)(1 - canonicalPosition * 2);
            return Color.getHSBColor(baseHsb[0],
                    value,
                    value * (1 - minBrightness) + minBrightness);
        }
        else {
            float value = (float)((canonicalPosition - 0.5) * 2);
            return Color.getHSBColor(opposingHsb[0],
                    value,
                    value * (1 - minBrightness) + minBrightness);
        }
    }

    /**
     * This is a scheme similar to a black body curve except that the entire curve
     * is not used because white is lighter than a typical screen value.
     *
     * @param canonicalPosition a position between 0 and 1
     * @return a color
     */
    private static Color temperature(double canonicalPosition) {
        // tempK represents Kelvin temperature
        double tempK = (1 - canonicalPosition) * 9000 + 500;

        // This matrix converts CIE XYZ to linear RGB, indexed [XYZ component][RGB channel].
        double[][] M = {{ 3.24071, -0.969258, 0.0556352},
                        {-1.53726,  1.87599, -0.203996},
                        {-0.498571, 0.0415557, 1.05707}};

        double x, y;        // CIE 1931 chromaticity coordinates
        double X, Y, Z;     // CIE XYZ values with Y normalized to 1

        // Approximate x
        if (tempK <= 4000) {
            x = 2.7475E08 / (tempK * tempK * tempK) - 985980.0 / (tempK * tempK) + 1174.44 / tempK + 0.145986;
        } else if(tempK <= 7000) {
            x = -4.607E09 / (tempK * tempK * tempK) + 2.9678E06 / (tempK * tempK) + 99.11 / tempK + 0.244063;
        } else {
            x = -2.0064E09 / (tempK * tempK * tempK) + 1.9018E06 / (tempK * tempK) + 247.48 / tempK + 0.23704;
        }

        // Approximate y from x
        y = -3.0 * x * x + 2.87 * x - 0.275;

        // CIE XYZ coordinates
        X = x / y;
        Y = 1.0;
        Z = (1 - x - y) / y;

        // Convert CIE XYZ coordinates to RGB colour coordinates
        double[] C = new double[3];
        double maxValue = 0;
        int i;

        // Channels are scaled by the largest positive value so the brightest one reaches 1 before
        // clamping.
        for (i = 0; i < 3; i++) {
            C[i] = (float) (X * M[0][i] + Y * M[1][i] + Z * M[2][i]);

            // Keep track of max value
            if(C[i] > maxValue) {
                maxValue = C[i];
            }
        }

        // Clamping to 0.1..0.9 keeps the ends off pure black and white; a maxValue of 0 would give
        // NaN here.
        C[0] = Math.min(Math.max(0.1, C[0] / maxValue), 0.9);
        C[1] = Math.min(Math.max(0.1, C[1] / maxValue), 0.9);
        C[2] = Math.min(Math.max(0.1, C[2] / maxValue), 0.9);
        return new Color((float)C[0], (float)C[1], (float)C[2]);
    }
}
