/*
 * Fills a white 20 by 20 image with a RadialGradient whose two colours are the same
 * half-transparent red, then reads back the centre pixel.
 */
package com.qualara.vis.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RadialGradientTest {

	/**
	 * A half-transparent gradient over white blends with the white instead of covering it.
	 */
	@Test
	public void aTranslucentGradientLetsTheBackgroundShowThrough() {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 20, 20);
		Color red = new Color(255, 0, 0, 128);
		g.setPaint(new RadialGradient(10, 10, red, 15, 10, red, 1f));
		g.fillRect(0, 0, 20, 20);
		g.dispose();

		Color center = new Color(image.getRGB(10, 10));
		assertEquals(255, center.getRed());
		// Alpha 128 over white keeps red at 255 and leaves green near 255 * (1 - 128/255) = 127,
		// so a tolerance of 2 is allowed.
		assertEquals(127, center.getGreen(), 2);
	}
}
