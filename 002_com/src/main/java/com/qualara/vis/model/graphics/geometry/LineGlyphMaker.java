/*
 * Builds small legend shapes that show which kind of smoothing a line element uses. getGlyph looks
 * up the smooth statistic's method and degree, getBaseShape picks a curve, straight line or step
 * path, and getGlyphForSmoothType scales that shape down to fit. Base shapes span x from -0.75 to
 * 0.75 around the origin, and step paths can leave gaps at their risers to show discontinuity.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.model.aesthetics.Aesthetics;
import com.qualara.vis.model.aesthetics.PositionAesthetic;
import com.qualara.vis.model.statistics.PositionStatistic;
import com.qualara.vis.model.statistics.SmoothStatistic;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

public class LineGlyphMaker {
  /**
   * A jump starts a new subpath at the point, so nothing is drawn from the previous point;
   * otherwise a segment is drawn to it.
   */
  private static void pathTo(GeneralPath path, boolean jump, float x, float y) {
    if(jump)
      path.moveTo(x, y);
    else
      path.lineTo(x, y);
  }

  public static Shape getRightStepGlyph(boolean jump) {
    GeneralPath path = new GeneralPath();
    pathTo(path, true, -0.75f, 0.5f);
    pathTo(path, false, -0.75f, 0.5f);
    // With jump set, the vertical risers become moves, so the glyph shows separate horizontal
    // treads instead of a connected staircase.
    pathTo(path, jump, -0.75f, -0.5f);
    pathTo(path, false, 0f, -0.5f);
    pathTo(path, jump, 0f, 0.5f);
    pathTo(path, false, 0.75f, 0.5f);
    return path;
  }

  public static Shape getLeftStepGlyph(boolean jump) {
    GeneralPath path = new GeneralPath();
    pathTo(path, true, -0.75f, 0.5f);
    pathTo(path, false, 0f, 0.5f);
    pathTo(path, jump, 0f, -0.5f);
    pathTo(path, false, 0.75f, -0.5f);
    pathTo(path, jump, 0.75f, 0.5f);
    pathTo(path, false, 0.75f, 0.5f);
    return path;
  }

  public static Shape getCenterStepGlyph(boolean jump) {
    GeneralPath path = new GeneralPath();
    pathTo(path, true, -0.75f, 0.5f);
    // Risers sit at x -0.375 and 0.375, so the middle tread is centred on the origin.
    pathTo(path, false, -.375f, 0.5f);
    pathTo(path, jump, -0.375f, -0.5f);
    pathTo(path, false, 0.375f, -0.5f);
    pathTo(path, jump, 0.375f, 0.5f);
    pathTo(path, false, 0.75f, 0.5f);
    return path;
  }

  public static Shape getCubicGlyph() {
    return new CubicCurve2D.Double(-0.75f, 0, -.375f, 1f, 0.375f, -1f, 0.75f, 0);
  }

  public static Shape getQuadraticGlyph() {
    return new QuadCurve2D.Double(-0.75f, 0, 0.375f, -1f, 0.75f, 0);
  }

  public static Shape getLinearGlyph() {
    return new Line2D.Double(-0.75f, -.75f, 0.75f, 0.75f);
  }

  public static Shape getBasicGlyph() {
    return new Line2D.Double(-0.75f, 0, 0.75f, 0);
  }

  public static Shape getGlyphForSmoothType(SmoothMethodType method, Integer degree, boolean respectDiscontinuity) {
    Shape shape = getBaseShape(method, degree, respectDiscontinuity);
    // Scales x by about two thirds and y by a half, so an x of 0.75 maps to about 0.5 and a step
    // height of 0.5 maps to 0.25.
    return AffineTransform.getScaleInstance(0.66666, 0.5).createTransformedShape(shape);
  }

  private static Shape getBaseShape(SmoothMethodType method, Integer degree, boolean respectDiscontinuity) {
    if(method == SmoothMethodType.POLYNOMIAL) {
      // Degree null or 1 draws a sloped straight line, 0 a flat line, 2 a parabola, and any other
      // degree the cubic.
      if(degree == null || degree == 1)
        return getLinearGlyph();
      else if(degree == 0)
        return getBasicGlyph();
      else if(degree == 2)
        return getQuadraticGlyph();
      else
        return getCubicGlyph();
    }
    else if(method.equals(SmoothMethodType.CUBIC) || method.equals(SmoothMethodType.SPLINE))
      return getCubicGlyph();
    else if(method.equals(SmoothMethodType.LINEAR))
      return getLinearGlyph();
    else if(method.equals(SmoothMethodType.QUADRATIC))
      return getQuadraticGlyph();
    else if(method.equals(SmoothMethodType.MEAN) || method.equals(SmoothMethodType.MEDIAN))
      return getBasicGlyph();
    else if(method.equals(SmoothMethodType.STEP_CENTER))
      return getCenterStepGlyph(respectDiscontinuity);
    else if(method.equals(SmoothMethodType.STEP_RIGHT))
      return getRightStepGlyph(respectDiscontinuity);
    else if(method.equals(SmoothMethodType.STEP_LEFT))
      return getLeftStepGlyph(respectDiscontinuity);

    // Any method not matched above also gets the cubic glyph.
    return getCubicGlyph();
  }

  public static Shape getGlyph(Aesthetics aesthetics, boolean respectDiscontinuity) {
    PositionAesthetic position = aesthetics.getPosition();
    PositionStatistic statistic = position.getStatistic();
    // Statistics that are not smooths get the flat MEAN glyph, for which the discontinuity flag
    // makes no difference.
    if(statistic instanceof SmoothStatistic) {
      SmoothStatistic smooth = (SmoothStatistic) statistic;
      SmoothStatisticSpecification specification = smooth.getSpecification();
      SmoothMethodType method = specification.getMethod();
      Integer degree = specification.getDegree();

      return getGlyphForSmoothType(method, degree, respectDiscontinuity);
    }
    else
      return getGlyphForSmoothType(SmoothMethodType.MEAN, null, false);
  }
}
