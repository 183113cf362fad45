/*
 * Draws box borders in two ways. Bevel borders work on any shape: a ray is built at each vertex
 * pointing into the shape, and the quadrilateral between each pair of neighbouring rays is filled
 * with a gradient. Flat borders work on rectangles: the rectangle is split into left, top, right
 * and bottom lines, and each line is stroked with its own method and color, including etched and
 * double lines. The static fields wind and coords are shared by every call, and paintBevelBorder
 * resets wind before it builds any rays.
 */
package com.qualara.vis.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BorderPainter {

  /**
   * The shape's path must yield at least two points, because the first two are read without
   * checking isDone. The rays are gathered first, then each consecutive pair is painted, and the
   * last ray of each subpath is joined back to its first ray.
   */
  public static void paintBevelBorder(TextDrawingProcessor g, Shape s,
          double depth, Color fore) {
	  // makeSegment raises or lowers wind for each ray it builds, and drawSegments uses the sign
	  // of wind to choose which edge directions get lighter and which get darker.
	  wind = 0;
	// A flatness of 0.5 turns curves into straight pieces, so each segment's endpoint is found in
	// coords[0] and coords[1].
	PathIterator it = s.getPathIterator(
			AffineTransform.getTranslateInstance(0, 0), 0.5);
	// The segments are rays from each path vertex toward the interior. Consecutive rays bound one
	// quadrilateral of the bevel; a null entry ends a subpath.
	List segments = new LinkedList();
	addSegmentsFromIterator(s, it, segments, depth);
    if(segments.size() < 1)
      return;

    Iterator iterator = segments.iterator();
    Line2D first = null;
    Line2D seg = null;

    while (iterator.hasNext()) {
      Line2D next = (Line2D) iterator.next();
      if (next == null) {
        // close the ring by joining the last segment of the subpath back to its first
        if (seg != null)
          drawSegments(g, seg, first, depth, fore);
        seg = null;
      } else if (seg == null) {
        first = seg = next;
      } else {
        drawSegments(g, seg, next, depth, fore);
        seg = next;
      }
    }
    // a path that ends without a close is still joined back to its first segment
    if (seg != null)
      drawSegments(g, seg, first, depth, fore);
  }
  
  public static void drawEtch(TextDrawingProcessor g, boolean lowered, Shape shape, Color color) {
	  if (lowered) {
		  g.setPaint(color.brighter().brighter());
		  g.draw(etchA.createTransformedShape(shape));
		  g.setPaint(color.darker().darker());
		  g.draw(etchB.createTransformedShape(shape));
	  } else {
		  g.setPaint(color.darker().darker());
		  g.draw(etchA.createTransformedShape(shape));
		  g.setPaint(color.brighter().brighter());
		  g.draw(etchB.createTransformedShape(shape));
	  }
  }

  /**
   * Fills the band between rays a and b. The outer corners are the starts of the rays and the
   * inner corners are their ends.
   */
  private static void drawSegments(TextDrawingProcessor g, Line2D a, Line2D b,
          double d, Color base) {
    // compute the corners of the shape fragment
    float x1 = (float) a.getX1();
    float y1 = (float) a.getY1();
    float x2 = (float) b.getX1();
    float y2 = (float) b.getY1();
    float x3 = (float) b.getX2();
    float y3 = (float) b.getY2();
    float x4 = (float) a.getX2();
    float y4 = (float) a.getY2();

    // build the quadrilateral between the two segments
    GeneralPath p = new GeneralPath();
    p.moveTo(x1, y1);
    p.lineTo(x2, y2);
    p.lineTo(x3, y3);
    p.lineTo(x4, y4);
    p.closePath();

    // shade it with a gradient depending on the edge direction
    float gx1 = (x1 + x2) / 2;
    float gy1 = (y1 + y2) / 2;
    // Worked example: an edge from (0,0) to (10,0) gives atan2 = 0, so the normal is -π/2,
    // pointing up on screen. Then direction = cos(-3π/4) ≈ -0.71, so with wind > 0 the outer color
    // is blended 71% toward black.
    double lineNormal = Math.atan2(y2 - y1, x2 - x1) - Math.PI / 2;
    float gx2 = (float) (gx1 + d * Math.cos(lineNormal));
    float gy2 = (float) (gy1 + d * Math.sin(lineNormal));
    double baseAngle = Math.PI / 4;
    float direction = (float) Math.cos(lineNormal - baseAngle);
    Color outerColor;

    if (direction > 0) {
      outerColor = blendColor(base, wind > 0 ? 1f : 0f, direction);
    } else {
      outerColor = blendColor(base, wind > 0 ? 0f : 1f, -direction);
    }

    // The gradient runs from the outer color at the edge's midpoint to the plain base color at
    // depth d along the normal.
    g.setPaint(new GradientPaint(gx1, gy1, outerColor, gx2, gy2, base));
    g.fill(p);
    g.draw(a);
    g.draw(b);
    // The paint is reset to the base color so that later drawing on g does not keep using the
    // gradient.
    g.setPaint(base);
  }

  /**
   * This one buffer is reused by every iterator read, including reads made in recursive calls, so
   * each point is copied into a Point2D before the next read.
   */
  private static final double[] coords = new double[6];


  /**
   * Reads the first two points of a subpath, then for each new point p adds a ray at the previous
   * point, using its neighbours beforeLast and p. At the end of the subpath, doClose adds the rays
   * for the last point and the first point. Each new subpath is handled by a recursive call that
   * reads the iterator to its end, so the outer loop finishes once that call returns.
   */
  private static void addSegmentsFromIterator(Shape s, PathIterator it,
          List segments, double d) {
    it.currentSegment(coords);
    Point2D firstPt = new Point2D.Double(coords[0], coords[1]);
    it.next();
    it.currentSegment(coords);
    Point2D secondPt = new Point2D.Double(coords[0], coords[1]);
    // No ray is built at secondPt yet, because its ray needs the next point; secondPt is also kept
    // for building the ray at firstPt when the subpath closes.
    Point2D last = secondPt;
    Point2D beforeLast = firstPt;
    it.next();

    while (!it.isDone()) {
      int type = it.currentSegment(coords);

      switch (type) {
        case PathIterator.SEG_MOVETO:
          doClose(last, firstPt, segments, s, beforeLast, d, secondPt);
          // The new subpath is primed afresh, as after a close.
          addSegmentsFromIterator(s, it, segments, d);
          break;

        case PathIterator.SEG_CLOSE:
          doClose(last, firstPt, segments, s, beforeLast, d, secondPt);
          it.next();

          if (it.isDone()) {
            return;
          }

          addSegmentsFromIterator(s, it, segments, d);
          break;

        default :
          Point2D p = new Point2D.Double(coords[0], coords[1]);
          segments.add(makeSegment(s, beforeLast, last, p, d));
          beforeLast = last;
          last = p;
          break;
      }

      it.next();
    }
  }

  /**
   * If the path did not come back to its start, rays are added at last and at firstPt. If it did
   * end on firstPt, only the ray at firstPt is added, with beforeLast and secondPt as its
   * neighbours. If beforeLast is also firstPt, no ray is added.
   */
  private static void doClose(Point2D last, Point2D firstPt, List segments,
          Shape s, Point2D beforeLast, double d, Point2D secondPt) {
    if (!last.equals(firstPt)) {
      segments.add(makeSegment(s, beforeLast, last, firstPt, d));
      segments.add(makeSegment(s, last, firstPt, secondPt, d));
    } else if (!beforeLast.equals(firstPt)) {
      segments.add(makeSegment(s, beforeLast, firstPt, secondPt, d));
    }
    // A null entry marks the end of this subpath.
    segments.add(null);
  }

  /**
   * Net count of rays that pointed inward on the first test (+1) or only after being flipped (-1).
   */
  private static int wind = 0;

  /**
   * Returns a ray of length d starting at bpt. Its angle is the average of the incoming and
   * outgoing headings, minus 90°.
   */
  private static Line2D makeSegment(Shape s, Point2D apt, Point2D bpt,
          Point2D cpt, double d) {
    float ax = (float) apt.getX();
    float ay = (float) apt.getY();
    float bx = (float) bpt.getX();
    float by = (float) bpt.getY();
    float cx = (float) cpt.getX();
    float cy = (float) cpt.getY();

    if (d <= 0) {
      return new Line2D.Double(bx, by, bx, by);
    }

    // Example: a=(0,0), b=(10,0), c=(10,10) gives a2=0 and a1=π/2, so angle = -π/4, which points
    // up and right, out of the square. The ray is flipped to 3π/4, which points into the square,
    // and wind goes down by one.
    double a1 = Math.atan2(cy - by, cx - bx);
    double a2 = Math.atan2(by - ay, bx - ax);
    double angle = (a1 + a2) / 2 - (Math.PI / 2);

    // The test point is placed at twice the depth, so a ray is kept only if the shape still
    // contains the point beyond the ray's end.
    if (s.contains(bx + 2 * d * Math.cos(angle), by + 2 * d * Math.sin(angle))) {
      ++wind;
    } else {
      angle += Math.PI;
      if (!s.contains(bx + 2 * d * Math.cos(angle), by + 2 * d * Math.sin(angle))) {
        // If both directions leave the shape, the depth is cut by 1 and the test repeats; once d
        // drops to zero or below, a ray of zero length is returned.
        return makeSegment(s, apt, bpt, cpt, d - 1);
      } else {
        --wind;
      }
    }

    return new Line2D.Double(bx, by, bx + d * Math.cos(angle), by + d
            * Math.sin(angle));
  }

  /**
   * Moves each RGB channel toward the gray level value by fraction v and keeps alpha. Example: red
   * (1,0,0) with value 0 and v 0.71 gives (0.29,0,0).
   */
  private static Color blendColor(Color base, float value, float v) {
    float[] c = base.getRGBComponents(null);
    return new Color(c[0] * (1 - v) + value * v, c[1] * (1 - v) + value * v,
            c[2] * (1 - v) + value * v, c[3]);
  }

  /**
   * The lines come in the order left, top, right, bottom, matching the indices of the borders and
   * color arrays, and they run clockwise on screen.
   */
  private static Line2D[] subdivide(Rectangle2D b) {
    return new Line2D[]{
            new Line2D.Double(b.getMinX(), b.getMaxY(), b.getMinX(),
                    b.getMinY()),
            new Line2D.Double(b.getMinX(), b.getMinY(), b.getMaxX(),
                    b.getMinY()),
            new Line2D.Double(b.getMaxX(), b.getMinY(), b.getMaxX(),
                    b.getMaxY()),
            new Line2D.Double(b.getMaxX(), b.getMaxY(), b.getMinX(),
                    b.getMaxY())
    };
  }

  /**
   * A null result means the edge is not drawn. The final return is reached only for constants not
   * listed in the switch.
   */
  private static BasicStroke modifyStroke(BasicStroke base, BorderDrawMethod bdm) {
    switch (bdm) {
      case THICK:
        return modifyForWidth(base, base.getLineWidth() * 2f, null, 0f);
      case THIN:
        return modifyForWidth(base, base.getLineWidth() * 0.5f, null, 0f);
      case SOLID:
        if (base.getDashArray() == null) {
          return base;
        } else {
          return modifyForDash(base, null);
        }
      case DASHED:
        if (base.getDashArray() != null) {
          return base;
        } else {
          // Example: with a width of 1.5, the dash becomes {3,3}.
          return modifyForDash(base, new float[]{2f * base.getLineWidth(),
                  2f * base.getLineWidth()});
        }
      case DOUBLE:
        return base;
      case ETCH_LOWERED:
      case ETCH_RAISED:
		return modifyForWidth(base,  1f, null, 0f);
      case NORMAL:
        return base;
      case NONE:
        return null;
    }

    return base;
  }

  private static BasicStroke modifyForWidth(BasicStroke base, float f,
          float[] dash, float phase) {
    return new BasicStroke(f, base.getEndCap(), base.getLineJoin(),
            base.getMiterLimit(), dash, phase);
  }

  private static BasicStroke modifyForDash(BasicStroke base, float[] dash) {
    return new BasicStroke(base.getLineWidth(), base.getEndCap(), base
            .getLineJoin(), base.getMiterLimit(), dash, 0f);
  }

  /**
   * With no per-edge data, the whole region is stroked once. Otherwise the region must convert to
   * a rectangle; if it does not, it falls back to that single stroke.
   */
  public static void drawBorders(TextDrawingProcessor g, Shape region,
          BasicStroke borderStroke, Color borderColor, BorderDrawMethod[] borders,
          Color[] borderColors, Paint back) {
    if (region == null) {
      return;
    }

    if (borders == null && borderColors == null) {
      g.setStroke(borderStroke);
      g.setPaint(borderColor);
      g.draw(region);
    } else {
      Rectangle2D r = RectangleUtilities.toRectangle(region);

      if (r == null) {
        g.setStroke(borderStroke);
        g.setPaint(borderColor);
        g.draw(region);
        return;
      }

      if (borders == null) {
        borders = new BorderDrawMethod[]{BorderDrawMethod.NORMAL,
                BorderDrawMethod.NORMAL, BorderDrawMethod.NORMAL,
                BorderDrawMethod.NORMAL};
      }

      if (borderColors == null) {
        borderColors = new Color[]{borderColor, borderColor, borderColor,
                borderColor};
      } else {
        // Null entries are replaced inside the caller's own array, so those changes are still
        // there after the call returns.
        for (int i = 0; i < borderColors.length; ++i) {
          if (borderColors[i] == null) {
            borderColors[i] = borderColor;
          }
        }
      }

      Line2D[] subshapes = subdivide(r);

      for (int i = 0; i < 4; ++i) {
        if (subshapes[i] == null) {
          continue;
        }

        BasicStroke subStroke = modifyStroke(borderStroke, borders[i]);

        if (subStroke == null) {
          continue;
        }

        g.setStroke(subStroke);

        if (borders[i] == BorderDrawMethod.DOUBLE) {
          // Index (i+3)%4 is the edge before this one and (i+1)%4 the edge after; for example,
          // left (0) has bottom (3) before it and top (1) after it.
          boolean joinBefore = borders[(i + 3) % 4] == BorderDrawMethod.DOUBLE;
          boolean joinAfter = borders[(i + 1) % 4] == BorderDrawMethod.DOUBLE;
          drawDoubleLines(g, subshapes[i], subStroke, joinBefore, joinAfter, borderColors[i], back, i);
        } else {
        	if (borders[i] == BorderDrawMethod.ETCH_LOWERED || borders[i] == BorderDrawMethod.ETCH_RAISED) {
        		drawEtch(g, borders[i] == BorderDrawMethod.ETCH_LOWERED, subshapes[i], borderColors[i]);
        	} else {
        		g.setPaint(borderColors[i]);
        		g.draw(subshapes[i]);
        	}
        }
      }
    }
  }

  /**
   * Draws a line in the background paint one stroke width inward to clear that band, then a
   * fore-colored line two widths inward, then redraws the outer line. When a neighbouring edge is
   * also double, that end is pulled inward so the inner lines meet at the corner. Example: a top
   * edge from (0,0) to (100,0), with d=2 and both joins, erases (2,2)-(98,2) and draws the inner
   * line at (4,4)-(96,4).
   */
  private static void drawDoubleLines(TextDrawingProcessor g, Line2D subshape,
          BasicStroke stroke, boolean joinBefore, boolean joinAfter, Color fore,
          Paint back, int ltrb) {
    float d = stroke.getLineWidth();
    
    Line2D inner = null;
    Line2D erase = null;
    
    if (ltrb == 1) { // top
          double dx1 = joinBefore ? d : 0;
          double dx2 = joinAfter ? -d : 0;
          erase = new Line2D.Double(
          		subshape.getX1() + dx1,
          		subshape.getY1() + d,
          		subshape.getX2() + dx2,
          		subshape.getY2() + d
          		);
          inner = new Line2D.Double(
          		subshape.getX1()  + dx1*2,
          		subshape.getY1() + d*2,
          		subshape.getX2() + dx2*2,
          		subshape.getY2() + d*2
          		);
    } else if (ltrb == 2) { // right
        double dy1 = joinBefore ? -d : 0;
        double dy2 = joinAfter ? d : 0;
        erase = new Line2D.Double(
        		subshape.getX1() - d,
        		subshape.getY1() - dy1,
        		subshape.getX2() - d,
        		subshape.getY2() - dy2
        		);
        inner = new Line2D.Double(
        		subshape.getX1() - d*2,
        		subshape.getY1() - dy1*2,
        		subshape.getX2() - d*2,
        		subshape.getY2() - dy2*2
        		);
    } else if (ltrb == 0) { // left
        double dy1 = joinBefore ? -d : 0;
        double dy2 = joinAfter ? d : 0;
        erase = new Line2D.Double(
        		subshape.getX1() + d,
        		subshape.getY1() + dy1,
        		subshape.getX2() + d,
        		subshape.getY2() + dy2
        		);
        inner = new Line2D.Double(
        		subshape.getX1() + d*2,
        		subshape.getY1() + dy1*2,
        		subshape.getX2() + d*2,
        		subshape.getY2() + dy2*2
        		);
    } else if (ltrb == 3) { // bottom
        double dx1 = joinBefore ? -d : 0;
        double dx2 = joinAfter ? d : 0;
        erase = new Line2D.Double(
        		subshape.getX1()+ dx1,
        		subshape.getY1() - d,
        		subshape.getX2()+ dx2,
        		subshape.getY2() - d
        		);
        inner = new Line2D.Double(
        		subshape.getX1()+ dx1*2,
        		subshape.getY1() - d*2,
        		subshape.getX2()+ dx2*2,
        		subshape.getY2() - d*2
        		);
    }
	g.setPaint(back);
	g.draw(erase);
    g.setPaint(fore);
    g.draw(inner);
    g.setPaint(fore);
    g.draw(subshape);
	
  }

/**
 * The two half-pixel shifts draw the shape twice. For a lowered etch, drawEtch puts the light copy
 * down and right and the dark copy up and left; a raised etch swaps them.
 */
private static final AffineTransform etchA = AffineTransform.getTranslateInstance(0.5, 0.5);
private static final AffineTransform etchB = AffineTransform.getTranslateInstance(-0.5, -0.5);
}
