/*
 * Paints a point-type map whose single feature is one two-point shape into a 100 by 100 image. It
 * then checks that red appears at the pixel of each point.
 */
package com.qualara.vis.map.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BasicMapUITest {

	/** Every point of a shape in a point map gets its dot, not only the last one. */
	@Test
	public void everyPointOfAShapeIsDrawn() {
		DefaultPolygon shape = new DefaultPolygon(null);
		shape.addPoint(1, 1);
		shape.addPoint(9, 9);
		DefaultFeature feature = new DefaultFeature();
		feature.addShape(shape);
		JMap map = JMap.create(new DefaultMapModel() {
			@Override
			public List<? extends MapFeature> getFeatures() {
				return Collections.singletonList(feature);
			}

			@Override
			public Rectangle2D getBounds() {
				// Bounds of 10 by 10 units over the 100 by 100 component give 10 pixels per unit,
				// which the expected pixels below rely on.
				return new Rectangle2D.Double(0, 0, 10, 10);
			}

			@Override
			public MapType getType() {
				return MapType.point;
			}
		});
		map.setForeground(Color.red);
		map.setSize(100, 100);
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// The UI delegate paints straight into the image, so no window is needed.
		map.getUI().paint(g, map);
		g.dispose();

		// model (1, 1) lands on pixel (10, 90) and model (9, 9) on pixel (90, 10)
		assertEquals(Color.red.getRGB(), image.getRGB(10, 90));
		assertEquals(Color.red.getRGB(), image.getRGB(90, 10));
	}
}
