/*
 * JUnit checks of Shape3DObject overlap and splitting on concrete shapes. One case pairs a
 * quadrilateral face with a line; the other splits two faces by each other's clipping planes and
 * checks that the resulting pieces can be ordered.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.PointArray;

import junit.framework.TestCase;

public class Shape3DObjectTest extends TestCase
{
  /**
   * The face is a quadrilateral whose last point repeats the first, with x between about 480.7 and
   * 505.4. The line's first end lies at x 584.34, outside that range, so isProjectionContainedBy
   * already rejects it at the bounding-box check. The test also requires canBeDrawnBehind to be
   * false in both directions.
   */
  public void test()
  {
    PointArray facePoints = new PointArray(new float[][]{{505.41656f, 505.41656f, 480.73596f, 480.73596f, 505.41656f}, {536.52686f, 245.79015f, 293.66293f, 584.3996f, 536.52686f}, {0.23340645f, 0.38173768f, 0.56610745f, 0.4177762f, 0.23340645f}});
    Shape3D faceShape = Shape3D.makePolygon(facePoints);
    Shape3DObject face = new Shape3DObject(new GraphicsState(), faceShape, null, 0);

    Shape3D lineShape = Shape3D.makeLine(584.34f, 569.49f, 0.345f, 215.59f, 547.25f, 0.2593f);
    Shape3DObject line = new Shape3DObject(new GraphicsState(), lineShape, null, 1);

    assertFalse(line.isObscuredBy(face));
    assertFalse(line.canBeDrawnBehind(face));

    assertFalse(face.canBeDrawnBehind(line));
  }

  /**
   * Both faces share the corner (529.9888, 485.79398), and both strokes contain an infinite break.
   * Each face is cut by the other's clipping plane with positive false, and the piece must then be
   * orderable against the uncut face in at least one direction.
   */
  public void testSplitWorked()
  {
    float Infinity = Float.POSITIVE_INFINITY;
    // candidate shape:
    float[][] fill1 = new float[][]{{529.9888f, 517.90356f, 517.1616f, 517.9104f, 520.89105f, 529.9888f}, {485.79398f, 426.8496f, 409.88815f, 410.53693f, 417.1097f, 485.79398f}, {0.21717173f, 0.2738483f, 0.29847294f, 0.29972097f, 0.298365f, 0.21717173f}};
    // Index 2 is a break, so the stroke leaves out the two fill edges that meet at the third fill
    // point.
    float[][] stroke1 = new float[][]{{529.9888f, 517.90356f, Infinity, 517.9104f, 520.89105f, 529.9888f}, {485.79398f, 426.8496f, Infinity, 410.53693f, 417.1097f, 485.79398f}, {0.21717173f, 0.2738483f, Infinity, 0.29972097f, 0.298365f, 0.21717173f}};
    Shape3D candidate = Shape3D.makePolygon(new PointArray(fill1), new PointArray(stroke1));
    // simple shape:
    float[][] fill2 = new float[][]{{529.9888f, 526.5821f, 520.8911f, 529.9888f}, {485.79398f, 469.17834f, 417.1104f, 485.79398f}, {0.21717173f, 0.23314808f, 0.2983642f, 0.21717173f}};
    float[][] stroke2 = new float[][]{{529.9888f, 526.5821f, Infinity, 529.9888f}, {485.79398f, 469.17834f, Infinity, 485.79398f}, {0.21717173f, 0.23314808f, Infinity, 0.21717173f}};
    Shape3D other = Shape3D.makePolygon(new PointArray(fill2), new PointArray(stroke2));
    float[][] fill3 = new float[][]{{520.89105f, 529.9888f, 511.79327f, 520.89105f}, {417.1097f, 496.29916f, 334.8045f, 417.1097f}, {0.298365f, 0.23737374f, 0.39265522f, 0.298365f}};
    float[][] stroke3 = new float[][]{{520.89105f, 529.9888f, 511.79327f, 520.89105f}, {417.1097f, 496.29916f, 334.8045f, 417.1097f}, {0.298365f, 0.23737374f, 0.39265522f, 0.298365f}};
    Shape3DObject p = new Shape3DObject(new GraphicsState(), candidate, null, 1);
    Shape3DObject q = new Shape3DObject(new GraphicsState(), other, null, 1);
    Graphics3DObject r = p.split(q.getClippingPlane(false));
    assertTrue(r.canBeDrawnBehind(q) || q.canBeDrawnBehind(r));
    r = q.split(p.getClippingPlane(false));
    assertTrue(r.canBeDrawnBehind(p) || p.canBeDrawnBehind(r));
  }
   
}
