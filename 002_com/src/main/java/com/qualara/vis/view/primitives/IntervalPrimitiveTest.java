/*
 * Tests for IntervalPrimitive that check its output through a mock graphics processor that records
 * commands, and through a real image. setUp builds one shared primitive holding a single vertical
 * interval and a fresh mock processor, and tests needing other data or settings build their own.
 * Checks cover the fill and outline commands for a line glyph, clip commands that wrap drawing
 * only when cell clipping is on, labels for an interval with a NaN endpoint, and the default auto
 * label location.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.processors.MockGraphicsProcessor.ClipCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.DrawShapeCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.FillShapeCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.PopClipCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.PushClipCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.SetPaintCommand;
import com.qualara.vis.processors.MockGraphicsProcessor.SetStrokeCommand;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.Renderers;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.OurAffineTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalPrimitiveTest extends ExtendedTestCase {

	private IntervalPrimitive primitive;
	private MockGraphicsProcessor g;

	protected void setUp() throws Exception {
		super.setUp();
		SimpleIdentifier identifier = new SimpleIdentifier("foo");
		// Both entries are 1, so bar width and depth use the full cell size before the style
		// scales them.
		float[] fullIntervalSize = {1, 1};
		Renderer[] renderers = new Renderer[0];
		Cases cases = Cases.makeCasesForExactMapping(new int[]{1});
		// A vertical interval at x = .2 from y = 0 to y = 1, which the transform in the tests maps
		// to x = 20 spanning the full screen height.
		Line2D interval = new Line2D.Double(.2, 0, .2, 1);
		MockGeometryTable geometryTable = new MockGeometryTable(makeInterval(interval), cases);
		Rectangle r = new Rectangle(0,0,100,100);
		// Bars are vertical (areBarsHorizontal false) and depths are not centered in 3-D.
		primitive = new IntervalPrimitive(identifier, fullIntervalSize, false, renderers, false, geometryTable, r);
		g = new MockGraphicsProcessor();
	}

	public void testBadInterval() throws VisualizationException {
		Cases cases = Cases.makeCasesForExactMapping(new int[]{0});
		// The second endpoint's y is NaN, so computeIntervalBaseRectangle gets a NaN height for
		// this interval and returns null.
		PointArray intervals = new PointArray(new float[][]{{.5f, .5f}, {.5f, Float.NaN}});
		Renderer[] renderer = {Renderers.makeLabeling(0, Style.getDefaultStyle(), null, false, new Length("0"))};
		renderer[0].setScale(ScaleFactory.makeZeroOne());
		float[] fullIntervalSize = {100, 100};
		IntervalPrimitive primitive = new IntervalPrimitive(new SimpleIdentifier("whatever"), fullIntervalSize, false, renderer, false,
				new MockGeometryTable(intervals, cases), new Rectangle(0,0,100,100));
		// Identity transforms, so interval coordinates are used unchanged as screen coordinates.
		primitive.setTransforms(new OurAffineTransform(), new OurAffineTransform());
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		GraphicsProcessor g = new Graphics2DProcessor(image.createGraphics());
		g.setPaint(Color.WHITE);
		g.fill(new Rectangle(0, 0, 100, 100));
		Rectangle2D screenSize = new Rectangle2D.Double(0, 0, 100, 100);
		// Baseline check, so that any non-white pixel found afterwards can only come from
		// drawLabels.
		assertWhiteImage(image);
		primitive.drawLabels(g, screenSize);
		assertWhiteImage(image);
	}

	/** Assumes buffer size is 100x100 with three bytes per pixel. */
	private void assertWhiteImage(BufferedImage image) {
		// TYPE_3BYTE_BGR stores three bytes per pixel, so a 100x100 image holds 30000 elements,
		// and white means every one of them is 255.
		DataBuffer buffer = image.getData().getDataBuffer();
		assertEquals(100 * 100 * 3, buffer.getSize());
		for (int i = 0; i < buffer.getSize(); i++) {
			assertEquals(255, buffer.getElem(i));
		}
	}

	/**
	 * Column 0 holds the first endpoint and column 1 the second, and row 0 is x while row 1 is y,
	 * matching the layout that getShapeCenter reads.
	 */
	private PointArray makeInterval(Line2D interval) {
		PointArray result = new PointArray(2, 2);
		result.set(0, 0, (float)interval.getX1());
		result.set(1, 0, (float)interval.getY1());
		result.set(0, 1, (float)interval.getX2());
		result.set(1, 1, (float)interval.getY2());
		return result;
	}

	public void testWidth() throws Exception {
		OurAffineTransform cellTransform = new OurAffineTransform();
		// Points are scaled first and then translated, so (.2, 0) maps to (20, 100) and (.2, 1)
		// maps to (20, 0), which flips y for screen coordinates.
		cellTransform.translate(0, 100);
		cellTransform.scale(100, -100);
		primitive.setTransforms(cellTransform, cellTransform);
		setStyle(primitive);
		primitive.draw(g, new Rectangle2D.Double(0,0,100,100));
		List list = this.g.getGraphicsCommands();
		// The LINE symbol makes drawItem call swapColors, and the test expects the fill in yellow
		// (color2) and the outline in red (color).
		SetPaintCommand paint = (SetPaintCommand)list.get(0);
		assertEquals(Color.YELLOW, paint.getPaint());
		FillShapeCommand fill = (FillShapeCommand)list.get(1);
		GeneralPath path = (GeneralPath)fill.getShape();
		PathIterator pathIterator = path.getPathIterator(null);
		// The expected shape collapses onto x = 20: it runs from the bottom to the top and back,
		// so it has no width.
		checkMoveTo(pathIterator, 20, 100);
		checkLineTo(pathIterator, 20, 0);
		checkLineTo(pathIterator, 20, 100);
		checkClose(pathIterator);
		assertTrue(pathIterator.isDone());
		paint = (SetPaintCommand)list.get(2);
		assertEquals(Color.RED, paint.getPaint());
		SetStrokeCommand stroke = (SetStrokeCommand)list.get(3);
		BasicStroke actualStroke = stroke.getStroke();
		assertEquals(1.0f, actualStroke.getLineWidth(), .001f);
		DrawShapeCommand draw = (DrawShapeCommand)list.get(4);
		path = (GeneralPath)draw.getShape();
		pathIterator = path.getPathIterator(null);
		checkMoveTo(pathIterator, 20, 100);
		checkLineTo(pathIterator, 20, 0);
		checkLineTo(pathIterator, 20, 100);
		checkClose(pathIterator);
		assertTrue(pathIterator.isDone());
		// Exactly fill, stroke and draw with their paints, and no other commands.
		assertEquals(5, list.size());
	}

	public void testClipping() throws Exception {
		Cases cases = Cases.makeCasesForExactMapping(new int[]{1});
		Line2D interval = new Line2D.Double(.2, 0, .2, 1);
		IntervalPrimitive primitive = new IntervalPrimitive(new SimpleIdentifier("foo"),
				new float[]{1, 1}, false, new Renderer[]{}, false, new MockGeometryTable(makeInterval(interval), cases), new Rectangle(0,0,100,100));
		// The primitive and its background source must both report cell clipping for the clip
		// commands to appear.
		primitive.setCellClip(true);
		OurAffineTransform transform = new OurAffineTransform();
		transform.translate(0, 100);
		transform.scale(100, -100);
		primitive.setTransforms(transform, transform);
		setStyle(primitive);
		MockGraphicsProcessor g = new MockGraphicsProcessor();
		primitive.setBackground(new BackgroundColorSource() {
			public Color getParentBackgroundColor() {
				return Color.white;
			}
			public boolean isCellClip() {
				return true;
			}
		});
		primitive.draw(g, new Rectangle2D.Double(0,0,100,100));
		List list = g.getGraphicsCommands();
		// The same five drawing commands as in testWidth, wrapped by push clip, clip and pop clip.
		assertEquals(8, list.size());
		assertTrue(list.get(0) instanceof PushClipCommand);
		assertTrue(list.get(1) instanceof ClipCommand);
		assertTrue(list.get(2) instanceof SetPaintCommand);
		assertTrue(list.get(3) instanceof FillShapeCommand);
		assertTrue(list.get(4) instanceof SetPaintCommand);
		assertTrue(list.get(5) instanceof SetStrokeCommand);
		assertTrue(list.get(6) instanceof DrawShapeCommand);
		assertTrue(list.get(7) instanceof PopClipCommand);
		g = new MockGraphicsProcessor();
		primitive.setBackground(new BackgroundColorSource() {
			public Color getParentBackgroundColor() {
				return Color.white;
			}
			public boolean isCellClip() {
				return false;
			}
		});
		// With clipping turned off in both places, only the five plain drawing commands remain.
		primitive.setCellClip(false);
		primitive.draw(g, new Rectangle2D.Double(0,0,100,100));

		list = g.getGraphicsCommands();
		assertEquals(5, list.size());
		assertTrue(list.get(0) instanceof SetPaintCommand);
		assertTrue(list.get(1) instanceof FillShapeCommand);
		assertTrue(list.get(2) instanceof SetPaintCommand);
		assertTrue(list.get(3) instanceof SetStrokeCommand);
		assertTrue(list.get(4) instanceof DrawShapeCommand);
	}

	public void testDefaultAutoLocation() throws Exception {
		LabelLocation location = primitive.getAutoLabelLocation();
		// No draw or prepare has run, so this is the 700 from the autoLocation field's
		// initializer.
		assertEquals(700, location.getWhere());
	}

	private void setStyle(IntervalPrimitive primitive) {
		Map attributes = new HashMap();
		// The LINE symbol triggers the color swap in drawItem, and "size" sets the glyph width as
		// a percentage.
		attributes.put("symbol", SymbolType.LINE.toString());
		attributes.put("color", "red");
		attributes.put("color2", "yellow");
		attributes.put("size", "3%");
		primitive.setStyle(new Style(attributes));
	}

}
