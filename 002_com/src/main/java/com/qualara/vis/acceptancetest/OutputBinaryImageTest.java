/*
 * Builds a visualization from a bundled bar chart XML resource and renders it to an image. The
 * image is written as a PNG file in the working directory, and the test checks that the file holds
 * at least three colors.
 */
package com.qualara.vis.acceptancetest;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class OutputBinaryImageTest extends AcceptanceTestCase {

	public void testOutput() throws Throwable {
		
		VisualizationFactory visFactory = VisualizationFactory.getInstance();
		InputStream is = OutputBinaryImageTest.getSimpleBarXMLStream();
		VisualizationSpecification visSpec = 
			new VisualizationSpecification(is);
		Visualization vis = visFactory.makeVisualization(visSpec);
		Image image = visFactory.makeImage(vis);
		
		File file = new File("OutputBinaryImageTest.png");
		OutputStream out = new FileOutputStream(file);
		// The cast needs makeImage to return a BufferedImage, otherwise it throws
		// ClassCastException.
		ImageIO.write((BufferedImage)image, "PNG", out);
		out.close();
		
		assertAtLeastThreeColors(file);
		
	}
	
	public static InputStream getSimpleBarXMLStream() {
		// The relative path resolves against this class's package, so it looks for
		// xml/simpleBar.xml beside the class; a missing resource gives null.
		return OutputBinaryImageTest.class.getResourceAsStream("xml/simpleBar.xml");
	}
	
}
