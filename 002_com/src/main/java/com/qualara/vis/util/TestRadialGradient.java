/*
 * Fills a 100 by 100 white image with RadialGradient paints and reads single pixels to pin down
 * how colour varies with distance. setUp runs before each test, so each test starts from a fresh
 * white image with the same two colours. The main dark red sits at the centre (1, 1) and the green
 * at the edge point (6, 1), which gives a radius of 5. The tests vary the last constructor
 * argument and the graphics transform.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import junit.framework.TestCase;

public class TestRadialGradient extends TestCase
{
    private BufferedImage image;
    private Graphics2D graphics;
    private Rectangle imageArea;
    private Color mainColor;
    private Color gradientColor;

    protected void setUp() throws Exception
    {
        image = new BufferedImage(100, 100, BufferedImage.TYPE_4BYTE_ABGR);
        graphics = image.createGraphics();
        graphics.setPaint(Color.white);
        imageArea = new Rectangle(0, 0, 100, 100);
        graphics.fill(imageArea);

        mainColor = new Color(100, 0, 0);
        gradientColor = new Color(0, 200, 0);
    }

    public void testBasic() {
        final RadialGradient grad = new RadialGradient(1, 1, mainColor, 6, 1, gradientColor, 1f);
        graphics.setPaint(grad);
        graphics.fill(imageArea);

        assertEquals(mainColor, new Color(image.getRGB(1, 1)));
        assertEquals(gradientColor, new Color(image.getRGB(6, 1)));
        assertEquals(gradientColor, new Color(image.getRGB(10, 10)));

        // the math here is mainRed * (1 - scaleI) + gradientRed * scaleI
        //                 where scaleI = (distance from center / radius)
        // so the green at i=3 should be 200 * 2/5
        assertEquals(new Color(60, 80, 0), new Color(image.getRGB(3, 1)));
    }

    public void testIncreasedSize() {
        // A factor of 2 doubles the radius to 10, so pixel (6, 1) is halfway out: red 50 and green
        // 100.
        final RadialGradient grad = new RadialGradient(1, 1, mainColor, 6, 1, gradientColor, 2f);
        graphics.setPaint(grad);
        graphics.fill(imageArea);

        assertEquals(mainColor, new Color(image.getRGB(1, 1)));
        assertEquals(gradientColor, new Color(image.getRGB(11, 1))); // 1, 1 is the center, so we'd be 10 out
        assertEquals(gradientColor, new Color(image.getRGB(40, 1)));

        assertEquals(new Color(50, 100, 0), new Color(image.getRGB(6, 1)));

    }

    public void testInverted() {
        // With -1, pixels far from the centre keep the main colour, while (6, 1) is still pure
        // green and (3, 1) is expected as 60, 79.
        final RadialGradient grad = new RadialGradient(1, 1, mainColor, 6, 1, gradientColor, -1f);
        graphics.setPaint(grad);
        graphics.fill(imageArea);

        assertEquals(gradientColor, new Color(image.getRGB(6, 1)));
        assertEquals(mainColor, new Color(image.getRGB(1, 1)));
        assertEquals(mainColor, new Color(image.getRGB(10, 10)));

        assertEquals(new Color(60, 79, 0), new Color(image.getRGB(3, 1)));
    }

    public void testWithTransform() {
        // Scaling by 2 in x and 5 in y maps the gradient's user-space centre (1, 1) to pixel (2,
        // 5) and its edge (6, 1) to pixel (12, 5).
        graphics.scale(2, 5);

        final RadialGradient grad = new RadialGradient(1, 1, mainColor, 6, 1, gradientColor, 1f);
        graphics.setPaint(grad);
        graphics.fill(imageArea);

        assertEquals(mainColor, new Color(image.getRGB(2, 5)));
        assertEquals(gradientColor, new Color(image.getRGB(12, 5))); // 2 * 6
        assertEquals(gradientColor, new Color(image.getRGB(40, 1)));

        // Pixel (7, 5) is user x 3.5, which is 2.5 from the centre, or half the radius: 50 red and
        // 100 green.
        assertEquals(new Color(50, 100, 0), new Color(image.getRGB(7, 5)));
        // Pixel (2, 17) is user (1, 3.4), which is 2.4 from the centre, giving a scale of 0.48:
        // red 100 * 0.52 = 52, green 200 * 0.48 = 96.
        assertEquals(new Color(52, 96, 0), new Color(image.getRGB(2, 17)));

    }
}
