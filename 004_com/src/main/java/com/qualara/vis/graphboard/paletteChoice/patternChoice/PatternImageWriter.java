/*
 * Generates the pattern swatch PNGs that PatternChoiceModel loads: main, given an output
 * directory, writes one image per pattern at sizes 16 and 32 into subfolders named by size. For
 * each image, buildSampleVisualization describes a frame whose two axes both span 0 to size,
 * holding one data point and a rectangle guide that covers that whole range and is styled with the
 * pattern. writeBaseImage then renders it at size by size pixels and saves it as PNG.
 */
package com.qualara.vis.graphboard.paletteChoice.patternChoice;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.processors.PatternFiller;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.guide.RectangleGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Copyright;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
@SuppressWarnings("nls")
public class PatternImageWriter {
	
	/**
	 * Fixed colours shared by every swatch; makePatternStyle sets c2 as the primary colour and c1
	 * as the secondary colour of the pattern.
	 */
	private Color c1 = new Color(0x1e, 0x56, 0xa7);
	private Color c2 = new Color(0xf8, 0xf6, 0xf6);
	
	/**
	 * The rectangle spans from (0, 0) to (size, size) in data units, which is the full domain
	 * built by makeDomain, so the pattern fills the whole plot area.
	 */
	private void addRectangle(GraphSpecification frame, int patternIndex, int size) {
		int x = 0;
		int y = 0;
		
		RectangleGuideSpecification rect = new RectangleGuideSpecification();
		rect.setX1(new DataValue(x));
		rect.setY1(new DataValue(y));
		rect.setX2(new DataValue(x + size));
		rect.setY2(new DataValue(y + size));

		rect.setStyle(makePatternStyle(patternIndex));
		frame.addGuide(rect);
	}
	
	private VisualizationSpecification buildSampleVisualization(int patternIndex, int size) {
		VisualizationSpecification visualization = new VisualizationSpecification();
		
		// The single data row is (size, size), the upper corner of both axes, giving the source
		// one value per variable.
		int[] x = new int[] { size };
		int[] y = new int[] { size };
		Object[] data = new Object[] { x, y };
		EmbeddedSourceSpecification source = new EmbeddedSourceSpecification(new String[] { "x", "y" }, data);
		visualization.addData(source);
		
		SourceVariableSpecification xVar = new SourceVariableSpecification("x", source, false);
		SourceVariableSpecification yVar = new SourceVariableSpecification("y", source, false);
		
		visualization.addVariable(xVar);
		visualization.addVariable(yVar);
		
		GraphSpecification frame = new GraphSpecification();
		visualization.addFrame(frame);
		
		CoordinatesSpecification coords = new CoordinatesSpecification();
		coords.addDimension(makeDomain(size, xVar));
		coords.addDimension(makeDomain(size, yVar));
		frame.addCoordinates(coords);
		
		PointSpecification point = new PointSpecification();
		point.setX(xVar);
		point.setY(yVar);
		
		StyleSpecification style = new StyleSpecification();
		Color invisible = new Color(0, 0, 0, 0);
		style.setColor(invisible, true);
		style.setSecondaryColor(invisible, true);
		
		frame.addElement(point);
		addRectangle(frame, patternIndex, size);
		
		return visualization;
	}
	
	/**
	 * args[0] must name the output directory; sizes 16 and 32 match the sizes PatternChoiceModel
	 * accepts, and the loop count comes from PatternFiller so every defined pattern gets an image,
	 * for example size 32 and pattern 3 write dir/32/patternImage3.png.
	 */
	public static void main(String[] args) throws VisualizationException, IOException {
		File dir = new File(args[0]);
		int[] sizes = { 16, 32 };

		PatternImageWriter writer = new PatternImageWriter();

		for (int size : sizes) {
			File sizeDir = new File(dir, Integer.toString(size));
			sizeDir.mkdir();
			
			for (int i = 0; i < PatternFiller.patternCount(); i++) {
				File output = new File(sizeDir, "/patternImage" + i + ".png");
				writer.writeBaseImage(i, size, output);
			}
		}
	}
	
	private void writeBaseImage(int patternIndex, int size, File output) throws VisualizationException, IOException {
		Visualization visualization;
		visualization = VisualizationImplementation.makeVisualization(buildSampleVisualization(patternIndex, size));
		visualization.setOutputSize(size, size);
		
		// Exceptions from building, rendering or writing propagate to main, which stops at the
		// first failing pattern.
		ImageIO.write(visualization.makeImage(), "png", output);
	}
	
	private DimensionSpecification makeDomain(int size, VariableSpecification variable) {
		DimensionSpecification domain = new DimensionSpecification(false);
		// Turning off nice lower and upper mapping keeps the axis at exactly 0 to size instead of
		// letting it extend to rounder bounds.
		domain.setNiceLowerMapping(Boolean.FALSE);
		domain.setNiceUpperMapping(Boolean.FALSE);
		
		IntervalDomainSpecification interval = new IntervalDomainSpecification(0.0, size);
		interval.addVariableReference(variable);
		
		domain.setDomain(interval);
		
		return domain;
	}
	
	private StyleSpecification makePatternStyle(int patternIndex) {
		StyleSpecification style = new StyleSpecification();
		style.setColor(c2);
		style.setSecondaryColor(c1);
		// The index selects which pattern is drawn with the two colours.
		style.setPatternIndex(new Integer(patternIndex));

		return style;
	}
}
