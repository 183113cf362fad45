/*
 * Tests PathPrimitive with JUnit 3 test methods. Each test builds a PointArray of coordinates,
 * wraps it with Cases in a MockGeometryTable, and constructs a PathPrimitive over a 100 by 100
 * rectangle. testMissingData sets a cell transform, draws into a MockGraphicsProcessor, and checks
 * the recorded paint, stroke and path segments. The other tests check that drawShape runs with a
 * default-style context, that construction with given renderer arrays throws nothing, and that the
 * automatic label location is 700. setUp gives each test a fresh mock processor and an empty
 * renderer array, which some tests replace with their own.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.ColorRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.SplitRenderer;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.OurAffineTransform;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

public class PathPrimitiveTest extends TestCase {

  private Renderer[] renderers;
  private GraphicsProcessor g;
  /**
   * Evaluates to 1.0f (100 * 1 / 100) and is passed as the size argument of RendererContext in
   * testDrawShape.
   */
  private final float PERCENT_SIZE = 100F*1f/100F;

  protected void setUp() throws Exception {
    g = new MockGraphicsProcessor();
    renderers = new Renderer[] {};
  }

  public void testDrawShape() throws Exception {
    // A two-dimensional point array holding zero points, so the primitive's table has no data; the
    // test passes as long as drawShape throws nothing.
    PointArray points = new PointArray(2,0);
    GeometryTable table = new MockGeometryTable(points, Cases.makeNull());
    PathPrimitive p = new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0,0,100,100),
            null, false, false, false, false, null);
    Shape shape = new Rectangle2D.Double(0,0,1,1);
    RendererContext context = new RendererContext(Style.getDefaultStyle(), PERCENT_SIZE,
      Collections.EMPTY_LIST, new LabelLocation(), true, null, false);
    // The item info argument is null here.
    p.drawShape(g, shape, context, null);
  }

  public void testMissingData() throws Exception {

    // setup the points array and cases; the NaN splits the line in two
    float[][] values = {{0.1f, 0.3f, 0.5f, 0.7f, 0.9f},{0.1f, 0.2f, Float.NaN, 0.1f, 0.2f}};
    PointArray points = new PointArray(values);
    // One case per point, so all five points, including the NaN one, map to cases.
    Cases cases = Cases.makeCasesForExactMapping(new int[]{1, 2, 3, 4, 5});

    // setup the Primitive
    GeometryTable table = new MockGeometryTable(points, cases);
    PathPrimitive p = new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0, 0, 100, 100),
            null, false, false,false, false, null);

    // setup dummy transform
    OurAffineTransform cellTransform = new OurAffineTransform();
    // Translating and then scaling sends data (x, y) to pixels (100x, 100 - 100y), flipping y, as
    // the asserted coordinates below confirm; for example, (0.1, 0.1) becomes (10, 90) and (0.3,
    // 0.2) becomes (30, 80).
    cellTransform.translate(0.0f, 100.0f);
    cellTransform.scale(100.0f, -100.0f);
    // The same transform is passed for both arguments.
    p.setTransforms(cellTransform, cellTransform);

    // now process the draw command
    MockGraphicsProcessor g = new MockGraphicsProcessor();
    Rectangle2D.Double bounds = new Rectangle2D.Double(0, 0, 100, 100);
    p.draw(g, bounds);
    List list = g.getGraphicsCommands();
    // Exactly three commands are expected: paint, stroke, and a single draw that carries both
    // pieces of the broken line in one path.
    assertEquals(3, list.size());

    // examine the resulting plot commands
    MockGraphicsProcessor.SetPaintCommand paint = (MockGraphicsProcessor.SetPaintCommand) list.get(0);
    MockGraphicsProcessor.SetStrokeCommand stroke = (MockGraphicsProcessor.SetStrokeCommand) list.get(1);
    MockGraphicsProcessor.DrawShapeCommand draw = (MockGraphicsProcessor.DrawShapeCommand) list.get(2);

    // verify the paint in the context
    assertEquals(paint.getPaint(), Color.BLACK);

    // verify the the stroke is correct.
    BasicStroke actualStroke = stroke.getStroke();
    assertEquals(1.0f, actualStroke.getLineWidth(), 0.001f);

    // verify the segments of the drawn path.
    GeneralPath path = (GeneralPath) draw.getShape();

    // A unit scale leaves the stored path coordinates unchanged, so they can be compared directly
    // with the transformed data.
    PathIterator pathIterator = path.getPathIterator(AffineTransform.getScaleInstance(1, 1));
    float[] coords = new float[6];
    int type = pathIterator.currentSegment(coords);
    assertEquals(PathIterator.SEG_MOVETO, type);
    // The first data point (0.1, 0.1) maps to (10, 90); each coordinate is checked to within 0.5
    // pixel.
    assertEquals(10.0d, coords[0], 0.5d);
    assertEquals(90.0d, coords[1], 0.5d);
    pathIterator.next();

    type = pathIterator.currentSegment(coords);
    assertEquals(PathIterator.SEG_LINETO, type);
    assertEquals(30.0d, coords[0], 0.5d);
    assertEquals(80.0d, coords[1], 0.5d);
    pathIterator.next();

    type = pathIterator.currentSegment(coords);
    // The third point is NaN, so it is skipped and a new subpath starts with a MOVETO at the
    // fourth point, (0.7, 0.1), which maps to (70, 90).
    assertEquals(PathIterator.SEG_MOVETO, type);
    assertEquals(70.0d, coords[0], 0.5d);
    assertEquals(90.0d, coords[1], 0.5d);
    pathIterator.next();

    type = pathIterator.currentSegment(coords);
    assertEquals(PathIterator.SEG_LINETO, type);
    assertEquals(90.0d, coords[0], 0.5d);
    assertEquals(80.0d, coords[1], 0.5d);
    pathIterator.next();

    // After four segments the iterator must be done, so the path has no closing segment and no
    // segment for the NaN point.
    assertTrue(pathIterator.isDone());
  }

  public void testLegalRendererPathCombination() throws Exception {

    // points along line 0 : (0.1, 0.1), (0.3, 0.2)
    float[][] values = {{0.1f, 0.3f, 0.5f, 0.7f, 0.9f},{0.1f, 0.2f, Float.NaN, 0.1f, 0.2f}};
    PointArray points = new PointArray(values);
    Cases cases = Cases.makeCasesForExactMapping(new int[]{1, 2, 3, 4, 5});


    // setup the renderers
    renderers = new Renderer[2];
    renderers[0] = new SplitRenderer("split");
    // The flag selects a categorical scale with 10 simple categories.
    renderers[1] = new MockColorRenderer(true);

    // setup the Primitive
    GeometryTable table = new MockGeometryTable(points, cases);
    // Only the constructor is exercised, with the third boolean set to true, unlike the other
    // tests; the test passes if no exception is thrown.
    new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0,0,100,100), null,
            false, true, false, false, null);
  }

  public void testDefaultAutoLocation() throws Exception  {
    // points along line 0 : (0.1, 0.1), (0.3, 0.2)
    float[][] values = {{0.1f, 0.3f, 0.5f, 0.7f, 0.9f},{0.1f, 0.2f, Float.NaN, 0.1f, 0.2f}};
    PointArray points = new PointArray(values);

    Cases cases = Cases.makeCasesForExactMapping(new int[]{1, 2, 3, 4, 5});

    // setup the Primitive
    GeometryTable table = new MockGeometryTable(points, cases);
    PathPrimitive p = new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0,0,100,100), null,
            false, false, false, false, null);
    // This call's result is discarded, and the assertion below makes a second call.
    p.getAutoLabelLocation();
    // The constructor here is given an empty renderer array and false flags, and getWhere is
    // compared with the int 700.
    assertTrue(p.getAutoLabelLocation().getWhere() == 700);

  }

  public void testLegalRendererLineCombination() throws Exception {
    // points along line 0 : (0.1, 0.1), (0.3, 0.2)
    float[][] values = {{0.1f, 0.3f, 0.5f, 0.7f, 0.9f},{0.1f, 0.2f, Float.NaN, 0.1f, 0.2f}};
    PointArray points = new PointArray(values);

    Cases cases = Cases.makeCasesForExactMapping(new int[]{1, 2, 3, 4, 5});

    // setup the renderers
    renderers = new Renderer[2];
    renderers[0] = new SplitRenderer("split");
    renderers[1] = new MockColorRenderer(true);

    // setup the Primitive
    GeometryTable table = new MockGeometryTable(points, cases);
    new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0,0,100,100), null,
            false, false, false, false, null);
  }

  /**
   * The renderers here hold only a categorical color renderer and no split renderer; despite the
   * method name, the test only requires that construction throws nothing.
   */
  public void testLegalRendererLineCombinationThatFailsForPath() throws Exception {
    // points along line 0 : (0.1, 0.1), (0.3, 0.2)
    float[][] values = {{0.1f, 0.3f, 0.5f, 0.7f, 0.9f},{0.1f, 0.2f, Float.NaN, 0.1f, 0.2f}};
    PointArray points = new PointArray(values);

    Cases cases = Cases.makeCasesForExactMapping(new int[]{1, 2, 3, 4, 5});

    // setup the renderers
    renderers = new Renderer[1];
    renderers[0] = new MockColorRenderer(true);

    // setup the Primitive
    GeometryTable table = new MockGeometryTable(points, cases);
    new PathPrimitive(new SimpleIdentifier("Identifier"), table, renderers, new Rectangle(0,0,100,100), null,
            false, false, false, false, null);
  }

  /**
   * A color renderer whose apply methods do nothing, so tests can supply a real color scale
   * without any color being applied to the context.
   */
  private class MockColorRenderer extends ColorRenderer {
    MockColorRenderer(boolean isCategorical) throws VisualizationException {
      // Every constructor input is null or false, and the scale is set afterwards through
      // setScale.
      super(null, null, null, null, false, null);
      if (isCategorical) {
        setScale(ScaleFactory.makeSimpleCategories(10));
      } else {
        setScale(ScaleFactory.makeZeroOne());
      }
    }

    protected void applyColor(float value, String cat, RendererContext context, ColorAffectType which) {
      // do nothing
    }

    protected void applyDefault(RendererContext context) {
      // do nothing
    }
  }
}
