/*
 * Builds a grid of fill-pattern swatches and supplies a square icon for each pattern index. `main`
 * calls `writeBaseImage`, which describes the grid as a visualization specification and renders it
 * to a PNG file. One guide rectangle is drawn per pattern, filled with `color2` and `color1`. At
 * run time `getIcon` loads the bundled copy of that image once and cuts out a single cell. Both
 * paths use the same grid geometry from `columns`, `sampleSizeX` and `sampleSizeY`, so each cell
 * comes out where `calcCorner` expects it.
 */
package com.qualara.vis.graphboard.paletteChoice.patternChoice;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.graphboard.paletteChoice.PaletteModel;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoicePaletteLoader;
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
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PatternChoiceModel extends PaletteModel {

	private static final String PREFIX = "palette-pattern-";
	private BufferedImage baseImage;
	/**
	 * Default colours for `makePatternStyle`, used unless the setters below replace them.
	 */
	private Color color1 = Color.blue;
	private Color color2 = Color.yellow;

	public PatternChoiceModel() {
		ColorChoicePaletteLoader paletteLoader = new ColorChoicePaletteLoader(PREFIX);
		paletteLoader.loadPaletteParameters(this);
		paletteLoader.loadPatternColors(this);
	}

	public int getPatternCount() {
		return PatternFiller.patternCount();
	}

	public Dimension getSize() {
		// Rounds up so a partial last row still gets space: 31 patterns in 8 columns gives
		// ceil(3.875) = 4 rows.
		int rows = (int) Math.ceil(getPatternCount() / (double) columns);
		return new Dimension(columns * sampleSizeX, rows * sampleSizeY);
	}

	public void setColor1(Color color) {
		color1 = color;
	}

	public void setColor2(Color color) {
		color2 = color;
	}

	public Icon getIcon(int patternIndex) {
		Point corner = calcCorner(patternIndex);
		// The base image is read once and kept; if the read fails, null is returned and the next
		// call tries again.
		if (baseImage == null) {
			String filename = "/com/qualara/vis/graphboard/paletteChoice/resource/patternImage.png";
			try {
				baseImage = ImageIO.read(getClass().getResource(filename));
			} catch (IOException e) {
				Log.severe("Could not load" + filename);
				return null;
			}
			corner = calcCorner(patternIndex);
		}
		// Crops an ITEM_HEIGHT square from the cell's top-left corner.
		return new ImageIcon(baseImage.getSubimage(corner.x, corner.y, PaletteItem.ITEM_HEIGHT, PaletteItem.ITEM_HEIGHT));
	}

	private void addRectangle(GraphSpecification graph, int index, int heightOfRows) {

		int x = (index % columns) * sampleSizeX;
		// Row 0 gets the largest y and each later row sits one sample height lower, so rows are
		// numbered down from the top edge.
		int y = heightOfRows - ((index / columns) * sampleSizeY);
		RectangleGuideSpecification rect = new RectangleGuideSpecification();
		rect.setX1(new DataValue(x));
		rect.setY1(new DataValue(y));
		rect.setX2(new DataValue(x + sampleSizeX));
		rect.setY2(new DataValue(y + sampleSizeY));
		rect.setStyle(makePatternStyle(index));
		graph.addGuide(rect);
	}

	private VisualizationSpecification buildSampleVisualization() {
		Dimension size = getSize();

		VisualizationSpecification viz = new VisualizationSpecification();

		// One data row holding the sample size; the point built from it gives the graph an element
		// and ties both coordinate dimensions to variables.
		int[] sizesX = new int[] { sampleSizeX };
		int[] sizesY = new int[] { sampleSizeY };
		Object[] values = new Object[] { sizesX, sizesY };
		EmbeddedSourceSpecification data = new EmbeddedSourceSpecification(new String[] { "x", "y" }, values);
		viz.addData(data);
		SourceVariableSpecification sizeX = new SourceVariableSpecification("x", data, false);
		SourceVariableSpecification sizeY = new SourceVariableSpecification("y", data, false);
		viz.addVariable(sizeX);
		viz.addVariable(sizeY);

		GraphSpecification graph = new GraphSpecification();
		viz.addFrame(graph);
		
		CoordinatesSpecification coords = new CoordinatesSpecification();
		coords.addDimension(makeDomain(size.width, sizeX));
		coords.addDimension(makeDomain(size.height, sizeY));
		graph.addCoordinates(coords);
		
		PointSpecification point = new PointSpecification();
		point.setX(sizeX);
		point.setY(sizeY);
		// The point is fully transparent in both colours, so only the pattern rectangles show in
		// the image.
		StyleSpecification transparentStyle = new StyleSpecification();
		Color transparent = new Color(0, 0, 0, 0);
		transparentStyle.setColor(transparent, true);
		transparentStyle.setSecondaryColor(transparent, true);
		point.setStyle(transparentStyle);
		graph.addElement(point);
		
		// Gives the lower edge of the top row, (rows - 1) * sampleSizeY. With a sample height of
		// 20: 31 patterns in 8 columns gives 3 * 20 = 60; 32 patterns gives 4 * 20 - 20 = 60.
		int heightOfRows = getPatternCount() / columns * sampleSizeY;
		if (getPatternCount() % columns == 0) {
			heightOfRows -= sampleSizeY;
		}
		int index = 0;
		while (index < getPatternCount()) {
			addRectangle(graph, index++, heightOfRows);
		}

		return viz;
	}

	private Point calcCorner(int index) {
		int column = index % columns;
		// Index 10 with 8 columns and 20-pixel samples lands at column 2, row 1, corner (40, 20).
		int row = index / columns;
		return new Point(column * sampleSizeX, row * sampleSizeY);
	};

	public static void main(String[] args) throws VisualizationException, IOException {
		new PatternChoiceModel().writeBaseImage(new File(args[0]));
	}

	private void writeBaseImage(File file) throws VisualizationException, IOException {
		VisualizationSpecification spec = buildSampleVisualization();
		Visualization viz = new VisualizationImplementation(spec);
		Dimension size = getSize();
		viz.setOutputSize(size.width, size.height);
		baseImage = viz.makeImage();
		ImageIO.write(baseImage, "png", file);
	}

	private DimensionSpecification makeDomain(int max, VariableSpecification variable) {
		// Nice rounding is turned off at both ends, so the domain keeps its exact bounds 0 and max
		// and data units match the output pixels.
		DimensionSpecification domain = new DimensionSpecification(false);
		domain.setNiceLowerMapping(Boolean.FALSE);
		domain.setNiceUpperMapping(Boolean.FALSE);
		IntervalDomainSpecification interval = new IntervalDomainSpecification(0, max);
		interval.addVariableReference(variable);
		domain.setDomain(interval);
		return domain;
	}
	
	private StyleSpecification makePatternStyle(int index) {
		StyleSpecification style = new StyleSpecification();
		style.setColor(color2);
		style.setSecondaryColor(color1);
		// `color2` is the primary colour and `color1` the secondary one.
		style.setPatternIndex(new Integer(index));
		return style;
	}
}
