package com.qualara.vis.imagetester.tests;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Image related utility routines.
 */
public class Images
{
	/**
	 * Returns an Icon whose pixels mark where the images differed, built by
	 * thresholding the XOR of the two images.
	 * @param is1 an InputStream for an Image.
	 * @param is2 an InputStream for an Image.
	 * @return a Icon of the two images, null if any are null or can't be read.
	 * @throws IOException if there is a problem reading from the supplied InputStreams.
	 */
	public static Icon createDifferenceIcon(InputStream is1, InputStream is2) throws IOException	{
		if (is1 == null)
			return null;
	
		if (is2 == null)
			return null;
	
		Vector v = new Vector();
		
		//All this wrapping/unwrapping yadah, yadah...
		
		BufferedImage img1 = ImageIO.read(is1);
		if (img1 == null)
			return null;
		
		PlanarImage pImg1 = PlanarImage.wrapRenderedImage(img1);		
		BufferedImage img2 = ImageIO.read(is2);
		if (img2 == null)
			return null;
		
		PlanarImage pImg2 = PlanarImage.wrapRenderedImage(img2);		
		v.add(pImg1);
		v.add(pImg2);

		RenderedOp xorImage = JAI.create("Xor", new ParameterBlock(v));
		//Wow, another vector just to hold one element!
		Vector xor = new Vector();
		xor.add(xorImage);
		ParameterBlock pb = new ParameterBlock(xor);

		// The threshold range runs from 1/256 to 1.0, so only bands that differ by a noticeable
		// amount fall inside it.
		double[] constant = {1.0/256.0};
		double[] high = {1.0};
		
		// Inside-range pixels become 0.0 from the first entry and outside-range pixels become 1.0
		// from the second, leaving equal pixels at 1.0.
		double[] low = {0.0, 1.0};
		pb.add(constant);
		pb.add(high);
		pb.add(low);

		BufferedImage outputImage = ((PlanarImage)JAI.create("Threshold", pb)).getAsBufferedImage();		
		return new ImageIcon(outputImage);
	}


	public static boolean compareImageFiles(InputStream is1, InputStream is2) throws IOException
	{
		if (is1 == null|| is2 == null)
			return false;
		
		BufferedImage img1 = ImageIO.read(is1);
		BufferedImage img2 = ImageIO.read(is2);
		if (img1 == null || img2 == null)
			return false;

		PlanarImage pImg1 = PlanarImage.wrapRenderedImage(img1);
		PlanarImage pImg2 = PlanarImage.wrapRenderedImage(img2);		
		// Images of different sizes are unequal before any XOR is tried.
		if ((pImg1.getWidth() != pImg2.getWidth()) ||
			(pImg1.getHeight() != pImg2.getHeight()))
			return false;

		Vector v = new Vector();
		v.add(pImg1);
		v.add(pImg2);
		
		PlanarImage xorImage = (PlanarImage)JAI.create("Xor", new ParameterBlock(v));
		DataBuffer db = xorImage.getData().getDataBuffer();
		// Only the first data buffer of the raster is scanned.
		for (int i = 0; i < db.getSize(); i++) {
			//any non-zero element means the images differ
			if (db.getElem(i) != 0)
					return false;
		}
		return true;
	}	
}
