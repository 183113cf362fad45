/*
 * Builds a view of an image's colours from the stored "image" template. It drops the template's
 * first two data records and points the style at the image location. It then adds two embedded
 * sources: a fixed hue/saturation/brightness guide and 400 HSB samples taken from the image.
 */
package com.qualara.vis.autovis.builder;

import com.qualara.vis.autovis.resource.ResourceManager;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;

public class ImageAutoBuilder extends AutoBuilder {
	private BufferedImage image;
	private String location;

	public ImageAutoBuilder(BufferedImage image, String location) throws Exception {
		this.image = image;
		this.location = location;
	}

	@Override
	public VisualizationSpecification buildSpecification() throws Exception {
		final VisualizationSpecification rawSpec = ResourceManager.getVisualization("image");

		// remove the 2 data records that come with the image vis
		rawSpec.remove(rawSpec.getDataSpecifications()[0]);
		rawSpec.remove(rawSpec.getDataSpecifications()[0]);

		rawSpec.getStyle().setImageLocation(location);

		// add the new direction guide
		addGuideSements(rawSpec);

		// add the new data
		addPoints(rawSpec);

		// A later call would find no image to sample, since addPoints reads this field.
		image = null; // free image memory
		return rawSpec;
	}

	private void addGuideSements(VisualizationSpecification spec) {
		// The 140 slots hold five bands of 41, 31, 21, 21 and 21 values. The NaN hue at offsets
		// 41, 73, 95, 117 and 139 separates the bands; saturation and brightness stay 0 there.
		final int n = 20 * 7;
		double[] hue = new double[n];
		double[] saturation = new double[n];
		double[] brightness = new double[n];
		Arrays.fill(hue, Double.NaN);

		int offset = 0;
		// The first band steps hue by 2.5 over 40 steps at brightness 100. The later bands use
		// coarser steps (10/3, then 5) at brightness 80, 60, 40 and 20.
		for (int i = 0; i <= 40; i++, offset++) {
			// The final step is written as 99.99999 in place of 100.
			hue[offset] = i == 40 ? 99.99999 : i * 2.5;
			saturation[offset] = 100;
			brightness[offset] = 100;
		}
		offset++;
		for (int i = 0; i <= 30; i++, offset++) {
			hue[offset] = i == 30 ? 99.99999 : i * 10d / 3;
			saturation[offset] = 100;
			brightness[offset] = 80;
		}
		offset++;
		for (int i = 0; i <= 20; i++, offset++) {
			hue[offset] = i == 20 ? 99.99999 : i * 10d / 2;
			saturation[offset] = 100;
			brightness[offset] = 60;
		}
		offset++;
		for (int i = 0; i <= 20; i++, offset++) {
			hue[offset] = i == 20 ? 99.99999 : i * 10d / 2;
			saturation[offset] = 100;
			brightness[offset] = 40;
		}
		offset++;
		for (int i = 0; i <= 20; i++, offset++) {
			hue[offset] = i == 20 ? 99.99999 : i * 10d / 2;
			saturation[offset] = 100;
			brightness[offset] = 20;
		}

		final EmbeddedSourceSpecification embedSpec = new EmbeddedSourceSpecification(
			new String[] {"hue", "saturation", "brightness"},
			new Object[] {hue, saturation, brightness}
		);
		SpecificationConverter.setId(embedSpec, "source1");
		spec.addData(embedSpec);
	}

	private void addPoints(VisualizationSpecification spec) {
		final int w = image.getWidth();
		final int h = image.getHeight();
		final int n = 20 * 20;
		final int[] hue = new int[n];
		final int[] saturation = new int[n];
		final int[] brightness = new int[n];

		final float[] hsbVals = new float[3];
		// The fixed seed gives the same sample positions on every run for a given image.
		final Random rand = new Random(13);
		int index = 0;
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				// The image is cut into a 20 by 20 grid, and each sample is jittered inside its
				// cell. For w = 100, the cell width is 5 and col = x*5 + nextInt(6), covering
				// 0..5. At x = 19 this can reach 100, which the clamp below turns into 99. When w
				// < 20, w/20 is 0 and nextInt(1) adds nothing.
				int col = (x * w / 20) + rand.nextInt(w / 20 + 1);
				int row = (y * h / 20) + rand.nextInt(h / 20 + 1);
				if (col >= w) col = w - 1;
				if (row >= h) row = h - 1;
				final Color direction = new Color(image.getRGB(col, row));
				Color.RGBtoHSB(direction.getRed(), direction.getGreen(), direction.getBlue(), hsbVals);
				// RGBtoHSB gives fractions in 0..1, which are scaled to whole percents by
				// truncation.
				hue[index] = (int) (hsbVals[0] * 100);
				saturation[index] = (int) (hsbVals[1] * 100);
				brightness[index] = (int) (hsbVals[2] * 100);
				index++;
			}
		}

		final EmbeddedSourceSpecification embedSpec = new EmbeddedSourceSpecification(
			new String[] {"hue", "saturation", "brightness"},
			new Object[] {hue, saturation, brightness}
		);
		SpecificationConverter.setId(embedSpec, "source");
		spec.addData(embedSpec);
	}
}
