/*
 * Builds one drawn element (a point, line, rectangle, oval, polygon or text box) and serializes it
 * as a small XML-like element through write. Static factories work out a top-left location and a
 * size from the given coordinates and pass them to the private constructor. makePolygon turns an
 * axis-aligned four-sided outline into a rectangle. Styling (fill, stroke, font, tooltip, meta,
 * cases) is set afterwards through setters, and write reads all of it in one pass, escaping text
 * and rounding numbers to at most two decimals. The shape field is only stored and returned, and
 * write never reads it.
 */
package com.qualara.vis.processors.internal;

import com.qualara.vis.util.DoubleDimension2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;

class InternalShape {
  /**
   * write tells these constants apart by object identity, not by the name they print, so each
   * constant is its own type.
   */
  private static final Type POINT = new Type("p");
  private static final Type LINE = new Type("l");
  private static final Type OVAL = new Type("o");
  private static final Type RECTANGLE = new Type("r");
  private static final Type POLYGON = new Type("p");
  private static final Type TEXT = new Type("t");

  private final Type type;
  private final Point2D location;
  private final Dimension2D size;
  private final Point2D[] points;
  private final String text;
  private final double rotation;
  private final double rotationX;
  private final double rotationY;
  private Shape shape;
  private InternalFill fill = InternalFill.TRANSPARENT;
  private Font font;
  private String meta;
  private String toolTip;
  private int[] cases;

  /**
   * A zero alpha means writeColorAttribute prints no stroke attribute, and for non-text shapes it
   * also keeps the stroke element hidden.
   */
  private Color strokeColor = new Color(0, 0, 0, 0); // no stroke
  /**
   * Width 1 with BasicStroke's default square cap, so a shown default stroke still prints
   * cap="square".
   */
  private BasicStroke stroke = new BasicStroke(1);

  public static InternalShape makePoint(float x, float y) {
    return new InternalShape(POINT, new Point2D.Double(x, y), null, null, null, 0D, 0D, 0D);
  }

  public static InternalShape makeLine(float x1, float y1,
                                       float x2, float y2) {
    Point2D[] points = new Point2D[] {
      new Point2D.Float(x1, y1),
      new Point2D.Float(x2, y2)
    };
    // The location is the lower corner and the size is the absolute span, while points keep the
    // caller's order. For example, (5,1)-(2,4) gives location (2,1) and size 3x3.
    Point2D location = new Point2D.Float(Math.min(x1, x2), Math.min(y1, y2));
    Dimension2D size = new DoubleDimension2D(Math.abs(x1 - x2), Math.abs(y1 - y2));

    return new InternalShape(LINE, location, size, points, null, 0D, 0D, 0D);
  }

  public static InternalShape makeRectangle(double x, double y, double width, double height) {
    Point2D[] points =  null;
    Point2D location = new Point2D.Double(x, y);
    Dimension2D size = new DoubleDimension2D(width, height);

    return new InternalShape(RECTANGLE, location, size, points, null, 0D, 0D, 0D);
  }

  public static InternalShape makeOval(float x, float y, float width, float height) {
    Point2D[] points =  null;
    Point2D location = new Point2D.Double(x, y);
    Dimension2D size = new DoubleDimension2D(width, height);

    return new InternalShape(OVAL, location, size, points, null, 0D, 0D, 0D);
  }

  public static InternalShape makePolygon(Point2D[] points) {
    // An empty array yields null rather than a shape, so callers must check the result.
    if (points.length == 0)
      return null;

    double xmin = points[0].getX();
    double xmax = points[0].getX();
    double ymin = points[0].getY();
    double ymax = points[0].getY();

    // Bounding box scan seeded from the first point. For example, points (1,5), (4,2), (3,7) give
    // location (1,2) and size 3x5.
    for (int i = 1; i < points.length; i++) {
      xmin = Math.min(points[i].getX(), xmin);
      xmax = Math.max(points[i].getX(), xmax);

      ymin = Math.min(points[i].getY(), ymin);
      ymax = Math.max(points[i].getY(), ymax);
    }

    Point2D location = new Point2D.Double(xmin, ymin);
    Dimension2D size = new DoubleDimension2D(xmax - xmin, ymax - ymin);

    InternalShape shape = new InternalShape(POLYGON, location, size, points, null, 0D, 0D, 0D);

    // The bounding box of a rectangular outline equals the rectangle itself, so its location and
    // size can describe it completely as a RECTANGLE.
    if (shape.isRectangular())
      return makeRectangle(shape.location.getX(), shape.location.getY(), shape.size.getWidth(), shape.size.getHeight());

    return shape;
  }

  public static InternalShape makeText(String text, Rectangle2D r, double rotateTheta, double rotateX, double rotateY) {
    // Rotation is kept with its pivot. write prints the three rotate attributes only when the
    // angle is non-zero.
    return new InternalShape(TEXT, new Point2D.Double(r.getX(), r.getY()), new DoubleDimension2D(r.getWidth(), r.getHeight()), null, text, rotateTheta, rotateX, rotateY);
  }

  /**
   * The text is escaped by splitting at the first '<', then '>', then '&', then '"', and recursing
   * on both sides. Each replacement is printed directly and never escaped again, so the '&' of
   * "&lt;" is never turned into "&amp;lt;". An empty string prints nothing.
   */
  private static void writeText(PrintWriter writer, String text) {
    if (text.length() == 0)
      return;

    if (writeQuotingChararcter(text, writer, '<', "&lt;"))
      return;

    if (writeQuotingChararcter(text, writer, '>', "&gt;"))
      return;

    if (writeQuotingChararcter(text, writer, '&', "&amp;"))
      return;

    if (writeQuotingChararcter(text, writer, '"', "&quot;"))
      return;

    writer.print(text);
  }

  /**
   * Returns false only when ch is absent, and then nothing has been printed, so writeText can try
   * the next character. For example, "a<b&c" prints "a", "&lt;", then recurses on "b&c", which
   * splits at '&' into "b&amp;c".
   */
  private static boolean writeQuotingChararcter(String text, PrintWriter writer, char ch, String quoteString) {
    int p = text.indexOf(ch);

    if (p >= 0) {
      writeText(writer, text.substring(0, p));
      writer.print(quoteString);
      writeText(writer, text.substring(p + 1));

      return true;
    }

    return false;
  }

  private static void writeTextAttribute(PrintWriter out, String name, String v) {
    out.print(" ");
    out.print(name);
    out.print("=\"");
    writeText(out, v);
    out.print("\"");
  }

  static void writeNumericAttribute(PrintWriter out, String name, double v) {
    out.print(" ");
    out.print(name);
    out.print("=\"");
    writeValue(out, v);
    out.print("\"");
  }

  private static void writeValue(PrintWriter out, double x) {
    // Rounds to hundredths by adding just over half. For example, 2.345 gives 235.001, then 235,
    // printed as 2.35. Whole values such as 3 (300) print as the int 3, with no decimal point.
    int v = (int)(x * 100 + .501);

    if (v % 100 == 0)
      out.print(v / 100);
    else
      out.print(v / 100F);
  }


  private InternalShape(Type type,
                Point2D location, Dimension2D size, Point2D[] points, String text, double rotation,
                double rotationX, double rotationY) {
    this.location = location;
    this.size = size;
    this.points = points;
    this.type = type;
    this.text = text;
    this.rotation = rotation;
    this.rotationX = rotationX;
    this.rotationY = rotationY;
  }

  public Shape getShape() {
    return shape;
  }

  public void setShape(Shape shape) {
    this.shape = shape;
  }

  private boolean isRectangular() {
    // Only four points, or five where the last closes back onto the first, can qualify. A fifth
    // point never enters the edge loop.
    if (points.length < 4 || points.length > 5)
      return false;

    if (points.length == 5 && !points[0].equals(points[4]))
      return false;

    // Each edge, including the wraparound from point 3 to point 0, must keep exactly one
    // coordinate equal within .001. So (0,0),(2,0),(2,1),(0,1) passes, while a diagonal edge (none
    // equal) or a repeated point (both equal) fails.
    for (int i = 0; i < 4; i++) {
      Point2D previous = points[(i + 3) % 4];
      Point2D current = points[i];

      int same = 0;

      if (Math.abs(current.getX() - previous.getX()) < .001)
        same ++;

      if (Math.abs(current.getY() - previous.getY()) < .001)
        same ++;

      if (same != 1)
        return false;
    }

    return true;
  }

  public void setCases(int[] cases) {
    this.cases = cases;
  }

  public void setFill(InternalFill fill) {
    this.fill = fill;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public void setMeta(String meta) {
    this.meta = meta;
  }

  public void setStroke(BasicStroke stroke) {
    this.stroke = stroke;
  }

  public void setStrokeColor(Color color) {
    this.strokeColor = color;
  }

  public void setToolTip(String tooltip) {
    this.toolTip = tooltip;
  }

  /**
   * Writes the opening tag with its attributes, then the child elements in a fixed order (text
   * content, font, stroke, gradient, cases), and finally the closing tag that reuses the type
   * name.
   */
  public void write(PrintWriter out) {
    out.print("<");
    out.print(type.toString());

    if (toolTip != null)
      writeTextAttribute(out, "title", toolTip);

    if (meta != null)
      writeTextAttribute(out, "meta", meta);

    if (strokeColor != null)
      writeColorAttribute(out, "stroke", strokeColor);

    // Fill is always attempted, but a transparent fill prints nothing.
    writeColorAttribute(out, "fill", fill.getColor());

    if (type == POINT) {
      out.print(" c=\"");
      writeValue(out, location.getX());
      out.print(",");
      writeValue(out, location.getY());
      out.println("\">");
    }
    else if (type == LINE) {
      out.print(" c=\"");
      writeValue(out, points[0].getX());
      out.print(",");
      writeValue(out, points[0].getY());
      out.print(",");

      writeValue(out, points[1].getX());
      out.print(",");
      writeValue(out, points[1].getY());
      out.println("\">");
    }
    else if (type == RECTANGLE || type == OVAL) {
      out.print(" c=\"");
      writeValue(out, location.getX());
      out.print(",");
      writeValue(out, location.getY());
      out.print(",");
      writeValue(out, size.getWidth());
      out.print(",");
      writeValue(out, size.getHeight());
      out.println("\">");
    }
    else if (type == POLYGON) {
      out.print(" c=\"");
      for (int i = 0; i < points.length; i++) {
        if (i > 0)
          out.print(",");

        writeValue(out, points[i].getX());
        out.print(",");
        writeValue(out, points[i].getY());
      }
      out.println("\">");
    }
    else if (type == TEXT) {
      out.print(" c=\"");
      writeValue(out, location.getX());
      out.print(",");
      writeValue(out, location.getY());
      out.print(",");
      writeValue(out, size.getWidth());
      out.print(",");
      writeValue(out, size.getHeight());
      // For text the opening tag stays open, so the rotate attributes can follow on the next line
      // before ">" closes it.
      out.println("\"");

      if (rotation != 0) {
        writeNumericAttribute(out, "rotateAngle", rotation);
        writeNumericAttribute(out, "rotateX", rotationX);
        writeNumericAttribute(out, "rotateY", rotationY);
      }

      out.println(">");

      out.print("<content>");
      writeText(out, text);
      out.println("</content>");
    }
    else
      throw new IllegalStateException("Unknown type: " + type);

    if (font != null) {
      out.print("<font");

      writeTextAttribute(out, "family", font.getFamily());
      writeNumericAttribute(out, "size", font.getSize2D());

      if (font.isItalic())
        out.print(" italic=\"t\"");

      if (font.isBold())
        out.print(" bold=\"t\"");

      out.println("/>");

    }

    float strokeWidth = stroke.getLineWidth();

    int strokeCap = stroke.getEndCap();
    float[] strokeDash = stroke.getDashArray();

    // Text draws with its fill color, so its stroke is shown only when that fill is visible. Other
    // shapes depend on the stroke color's alpha.
    boolean showStroke = type == TEXT ? fill.getColor().getAlpha() > 0 : strokeColor.getAlpha() > 0;

    // A plain round-capped stroke of width 1 with no dash is treated as the default and omitted.
    if (strokeWidth == 1 && strokeDash == null && strokeCap == BasicStroke.CAP_ROUND)
      showStroke = false;

    if (showStroke) {
      out.print("<stroke");

      if (strokeWidth != 1)
        writeNumericAttribute(out, "width", strokeWidth);

      // The values 0 and 2 are BasicStroke's butt and square caps. A round cap (1) prints no cap
      // attribute.
      if (strokeCap == 0)
        out.print(" cap=\"butt\"");

      if (strokeCap == 2)
        out.print(" cap=\"square\"");

      if (strokeDash != null) {
        out.print(" dash=\"");

        for (int i = 0; i < strokeDash.length; i++) {
          float v = strokeDash[i];

          if (i > 0)
            out.print(',');


          writeValue(out, v);
        }

        out.print("\"");
      }

      out.println("/>");
    }

    // Any non-simple fill adds a gradient element. The angle and focus are printed only when
    // positive, so zero or negative values fall back to whatever the reader assumes.
    if (fill.getType() != InternalFill.SIMPLE) {
      out.print("<gradient");

      writeColorAttribute(out, "color2", fill.getGradientColor());

      if (fill.getGradientAngle() > 0)
        writeNumericAttribute(out, "angle", fill.getGradientAngle());

      if (fill.getGradientFocus() > 0)
        writeNumericAttribute(out, "focus", fill.getGradientFocus());

      out.println("/>");
    }

    // Case numbers are joined with commas. A null or empty array writes no cases element.
    if (cases != null && cases.length > 0) {
      out.print("<cases>");
      out.print(cases[0]);

      for (int i = 1; i < cases.length; i++) {
        out.print(',');
        out.print(cases[i]);
      }

      out.println("</cases>");
    }

    out.print("</");
    out.print(type.toString());
    out.println(">");
  }

  private String getColorComponent(int component) {
    // Pads to two hex digits. For example, 10 becomes "0a" and 200 stays "c8", so each color
    // prints as six digits.
    String v = Integer.toString(component, 16);

    if (component < 16)
      return "0" + v;

    return v;
  }

  private void writeColorAttribute(PrintWriter out, String name, Color color) {

    int alpha = color.getAlpha();

    // A fully transparent color writes no attribute at all, so the reader sees it as absent.
    if (alpha == 0)
      return;

    out.print(" ");
    out.print(name);
    out.print("=\"#");
    out.print(getColorComponent(color.getRed()));
    out.print(getColorComponent(color.getGreen()));
    out.print(getColorComponent(color.getBlue()));
    out.print("\"");

    if (alpha == 255)
      return;

    // A name ending in "Color" keeps its prefix, for example "lineColor" gives "lineOpacity". Any
    // other name gives plain "Opacity". An alpha of 128 prints 0.5 (50.196 plus .501 truncates to
    // 50).
    String alphaName = (name.endsWith("Color") ? name.substring(0, name.length() - 5) : "") + "Opacity";

    writeNumericAttribute(out, alphaName, alpha / 255.);
  }

  /**
   * A tag name wrapper whose instances are compared by reference, and whose name is the element
   * name written by write.
   */
  private static class Type {
    private final String name;

    private Type(String name) {
      this.name = name;
    }

    public String toString() { return name; }
  }
}
