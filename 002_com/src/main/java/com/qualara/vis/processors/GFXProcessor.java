/*
 * Records drawing calls as a tree of JSON objects and arrays instead of painting pixels. A stack
 * of arrays tracks the current container: startGroup appends a named group and pushes its child
 * array, finishGroup pops it, and each fill, draw or drawString appends one record to the array on
 * top. Shapes become rect, circle, ellipse, line, polyline or path records. The paint, pattern,
 * stroke, font and rotation current at each call are copied into fill, stroke, font and transform
 * records. toString writes out the top array through the two inner writer classes.
 */
package com.qualara.vis.processors;

import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Overrides the drawing callbacks of its superclass; group and pattern calls are passed up to the
 * superclass first and then mirrored in the output tree.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GFXProcessor extends GraphicsProcessor {

    /**
     * Current paint; it starts as black, so fills and strokes before any setPaint come out as
     * opaque black.
     */
    private Paint       paint   = Color.black;
    /**
     * Stays null until setFont, and drawString reads it without a check, so a font must be set
     * before any text is drawn.
     */
    private Font        font    = null;
    /**
     * Stays null until setStroke; makeStroke reads it directly, so a stroke must be set before
     * draw is called.
     */
    private BasicStroke stroke  = null;                      
    /**
     * Top of the stack is the array that new records go into; the bottom entry is the root array
     * pushed by the constructor.
     */
    private Stack<JSONArray> json = new Stack<JSONArray>();   
    /**
     * Zero means no pattern; any positive index makes makeFill emit a pattern image fill unless a
     * tiled back image takes precedence.
     */
    private int patternIndex;
    private Paint patternColor;
    private String patternURL = "http://localhost/patterns/";
    /**
     * Starts as the identity and gains every rotate call; it is only read when drawString writes
     * the transform record.
     */
    private AffineTransform rotation = AffineTransform.getTranslateInstance(0, 0);

    public GFXProcessor() {
        super(null, true);
        // Pushes the root array so peek works before any group is opened and toString has
        // something to print.
        json.push(new JSONArray());
    }

    @Override
    public void startGroup(Rectangle2D bounds, String name, String stack) {
        super.startGroup(bounds, name, stack);
        JSONArray children = new JSONArray();
        JSONObject group = new JSONObject();
        group.addString("name", name);
        group.addArray("children", children);

        json.peek().add(group);
        json.push(children);
    }

    @Override
    public void finishGroup() {
        super.finishGroup();
        json.pop();
    }

    @Override
    public void setPaint(Paint p) {
        paint = p;
    }

    @Override
    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }

    @Override
    public void setPattern(int patternIndex, Paint color) {
        super.setPattern(patternIndex, color);
        this.patternIndex = patternIndex;
        this.patternColor = color;
    }

    @Override
    public void setFont(Font f) {
        font = f;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void rotate(double theta, float x, float y) {
        rotation.concatenate(AffineTransform.getRotateInstance(theta, x, y));
    }

    @Override
    public void fill(Shape s) {
        JSONArray array = json.peek();
        JSONObject obj = new JSONObject();
        obj.addObject("shape", makeJSONShape(s));
        obj.addObject("fill", makeFill());
        array.add(obj);
    }

    /**
     * Chooses the fill in a fixed order: a tiled back image, then a pattern index, then a linear
     * gradient, then a radial gradient, then a texture, and otherwise the plain main colour.
     */
    private JSONObject makeFill() {
        // backImage and backImageMethod are inherited fields; a back image with any other strategy
        // falls through to the later cases.
        if (backImage != null && backImageMethod == ImageStrategyType.TILE) {
            JSONObject fill = new JSONObject();
            fill.addString("type", "pattern");
            fill.addNumber("x", 0);
            fill.addNumber("y", 0);
            // Passing a null observer to getWidth and getHeight means the size is read as it
            // stands at this moment.
            fill.addNumber("width", backImage.getImage().getWidth(null));
            fill.addNumber("height", backImage.getImage().getHeight(null));
            fill.addString("src", backImage.getSourceURL());
            return fill;            
        } else if (patternIndex > 0) {
            JSONObject fill = new JSONObject();
            fill.addString("type", "pattern");
            fill.addNumber("x", 0);
            fill.addNumber("y", 0);
            // The tile is square, with its side taken from PatternFiller; index 3, for example,
            // names the image file "3.png" under patternURL.
            fill.addNumber("width", PatternFiller.getBlockSize(patternIndex));
            fill.addNumber("height", PatternFiller.getBlockSize(patternIndex));
            fill.addString("src", patternURL + patternIndex + ".png");
            return fill;
        } else if (paint instanceof GradientPaint) {
            GradientPaint gradient = (GradientPaint) paint;
            JSONObject fill = new JSONObject();
            fill.addString("type", "linear");
            // Gradient points are written as they are, in user space, with no use of the rotation
            // matrix.
            Point2D p1 = gradient.getPoint1();
            fill.addNumber("x1", p1.getX());
            fill.addNumber("y1", p1.getY());
            Point2D p2 = gradient.getPoint2();
            fill.addNumber("x2", p2.getX());
            fill.addNumber("y2", p2.getY());

            JSONArray colors = new JSONArray();
            fill.addArray("colors", colors);
            JSONObject color1 = new JSONObject();
            // Stops at offsets 0 and 1 place the two gradient colours at the two end points.
            color1.addNumber("offset", 0);
            color1.addString("color", NamedColor.getHexName(gradient.getColor1()));
            colors.add(color1);
            JSONObject color2 = new JSONObject();
            color2.addNumber("offset", 1);;
            color2.addString("color", NamedColor.getHexName(gradient.getColor2()));
            colors.add(color2);
            return fill;
        } else if (paint instanceof RadialGradient) {
            RadialGradient gradient = (RadialGradient) paint;
            JSONObject fill = new JSONObject();
            fill.addString("type", "radial");
            Point2D center = gradient.getPoint1();
            fill.addNumber("cx", center.getX());
            fill.addNumber("cy", center.getY());
            Point2D r = gradient.getPoint2();
            // The radius is the distance from the centre to the second point; centre (10,10) and
            // point (13,14) give hypot(3,4) = 5.
            fill.addNumber("r", Math.hypot(r.getX() - center.getX(), r.getY() - center.getY()));

            Color[] c = new Color[] { gradient.getColor1(), gradient.getColor2() };
            // The second colour is placed at offset 0.5, so the gradient reaches it halfway out
            // along the radius.
            float[] p = new float[] { 0, .5f };

            JSONArray colors = new JSONArray();
            fill.addArray("colors", colors);
            for (int i = 0; i < c.length; i++) {
                JSONObject color = new JSONObject();
                color.addNumber("offset", p[i]);
                color.addString("color", NamedColor.getHexName(c[i]));
                colors.add(color);
            }
            return fill;
        } else if (paint instanceof TexturePaint) {
            assert(false);
            Rectangle2D rect = ((TexturePaint)paint).getAnchorRect();
            JSONObject fill = new JSONObject();
            fill.addString("type", "pattern");
            fill.addNumber("x", rect.getX());
            fill.addNumber("y", rect.getY());
            fill.addNumber("width", rect.getWidth());
            fill.addNumber("height", rect.getHeight());
            // The texture image itself is not written, so the source is an empty string.
            fill.addString("src", "");
            return fill;
        } else {
            // Solid colours come out as an r, g, b, a object instead of a typed fill.
            return makeColor();
        }
    }

    private JSONObject makeJSONShape(Shape s) {
        // Checks the specific classes first and sends every other shape to the generic path
        // writer.
        if (s instanceof  Rectangle2D) {
            return makeJSONRectangle((Rectangle2D) s);
        } else if (s instanceof RoundRectangle2D) {
            return makeJSONRoundRectangle((RoundRectangle2D) s);
        } else if (s instanceof Ellipse2D) {
            return makeJSONEllipse((Ellipse2D) s);
        } else if (s instanceof Line2D) {
            return makeJSONLine((Line2D) s);
        } else if (s instanceof Polygon) {
            return makeJSONPolygon((Polygon) s);
        } else {
            return makeJSONPath(s);
        }
    }

    /**
     * Writes the outline as a compact command string, for example a closed triangle gives
     * "M0.0,0.0L10.0,0.0L5.0,8.0Z".
     */
    private JSONObject makeJSONPath(Shape s) {
        JSONObject path = new JSONObject();
        path.addString("type", "path");

        // An identity transform is passed, so coordinates come out exactly as the shape stores
        // them.
        PathIterator pi = s.getPathIterator(AffineTransform.getTranslateInstance(0, 0));
        // Six slots hold the largest segment, a cubic with two control points and an end point.
        double[] coord = new double[6];

        StringWriter sw = new StringWriter();
        while (!pi.isDone()) {
            int type = pi.currentSegment(coord);
            switch(type) {
                case PathIterator.SEG_MOVETO:
                    sw.write("M");
                    sw.write(Double.toString(coord[0]));
                    sw.write(",");
                    sw.write(Double.toString(coord[1]));
                    break;
                case PathIterator.SEG_LINETO:
                    sw.write("L");
                    sw.write(Double.toString(coord[0]));
                    sw.write(",");
                    sw.write(Double.toString(coord[1]));
                    break;
                case PathIterator.SEG_QUADTO:
                    sw.write("Q");
                    sw.write(Double.toString(coord[0]));
                    sw.write(",");
                    sw.write(Double.toString(coord[1]));
                    sw.write(",");
                    sw.write(Double.toString(coord[2]));
                    sw.write(",");
                    sw.write(Double.toString(coord[3]));
                    break;
                case PathIterator.SEG_CUBICTO:
                    sw.write("C");
                    sw.write(Double.toString(coord[0]));
                    sw.write(",");
                    sw.write(Double.toString(coord[1]));
                    sw.write(",");
                    sw.write(Double.toString(coord[2]));
                    sw.write(",");
                    sw.write(Double.toString(coord[3]));
                    sw.write(",");
                    sw.write(Double.toString(coord[4]));
                    sw.write(",");
                    sw.write(Double.toString(coord[5]));
                    break;
                case PathIterator.SEG_CLOSE:
                    sw.write("Z");
                    break;
                default:
                    // PathIterator defines only the five segment types handled above.
                    throw new IllegalStateException("Unknown segment type: " + type);
            }
            pi.next();
        }
        path.addString("path", sw.toString());
        return path;
    }

    private JSONObject makeJSONLine(Line2D l) {
        JSONObject line = new JSONObject();
        line.addString("type", "line");
        line.addNumber("x1", l.getX1());
        line.addNumber("y1", l.getY1());
        line.addNumber("x2", l.getX2());
        line.addNumber("y2", l.getY2());
        return line;
    }

    private JSONObject makeJSONRectangle(Rectangle2D r) {
        JSONObject rect = new JSONObject();
        rect.addString("type", "rect");
        rect.addNumber("x", r.getX());
        rect.addNumber("y", r.getY());
        rect.addNumber("width", r.getWidth());
        rect.addNumber("height", r.getHeight());
        return rect;
    }

    private JSONObject makeJSONRoundRectangle(RoundRectangle2D r) {
        // A rounded rectangle with arc width 6 and arc height 4 therefore goes through
        // makeJSONPath.
        if (r.getArcWidth() != r.getArcHeight()) {
            // The "rect" output carries a single corner radius, so unequal
            // arcs are written as a path instead.
            return makeJSONPath(r);
        }
        JSONObject rect = new JSONObject();
        rect.addString("type", "rect");
        rect.addNumber("x", r.getX());
        rect.addNumber("y", r.getY());
        rect.addNumber("width", r.getWidth());
        rect.addNumber("height", r.getHeight());
        // The arc is a diameter, so an arc width of 6 gives a corner radius of 3.
        rect.addNumber("r", r.getArcWidth() / 2);
        return rect;
    }

    private JSONObject makeJSONEllipse(Ellipse2D e) {
        // Equal width and height yield a circle record, e.g. width 8 gives r 4; otherwise both
        // radii are written as half the sides.
        if (e.getWidth() == e.getHeight()) {
            JSONObject ellipse = new JSONObject();
            ellipse.addString("type", "circle");
            ellipse.addNumber("cx", e.getCenterX());
            ellipse.addNumber("cy", e.getCenterY());
            ellipse.addNumber("r", e.getWidth() / 2);
            return ellipse;
        } else {
            JSONObject ellipse = new JSONObject();
            ellipse.addString("type", "ellipse");
            ellipse.addNumber("cx", e.getCenterX());
            ellipse.addNumber("cy", e.getCenterY());
            ellipse.addNumber("rx", e.getWidth() / 2);
            ellipse.addNumber("ry", e.getHeight() / 2);
            return ellipse;
        }
    }

    private JSONObject makeJSONPolygon(Polygon p) {
        JSONObject pgon = new JSONObject();
        // A triangle with 3 points writes 4 entries, since the first point is repeated at the end.
        pgon.addString("type", "polyline");

        JSONArray points = new JSONArray();
        // An empty polygon gets no points key at all, only its type.
        if (p.npoints > 0) {
            pgon.addArray("points", points);
            for (int i = 0; i < p.npoints; i++) {
                int x = p.xpoints[i];
                int y = p.ypoints[i];
                JSONObject point = new JSONObject();
                point.addNumber("x", x);
                point.addNumber("y", y);
                points.add(point);
            }

            // Repeat the first point to close the polyline.
            JSONObject point = new JSONObject();
            point.addNumber("x", p.xpoints[0]);
            point.addNumber("y", p.ypoints[0]);
            points.add(point);
        }

        return pgon;
    }

    @Override
    public void setStroke(BasicStroke s) {
        stroke = s;
    }

    @Override
    public void draw(Shape s) {
        // The record is added before its fields are set; that is harmless because the same object
        // is filled in right after.
        JSONArray array = json.peek();
        JSONObject obj = new JSONObject();
        array.add(obj);
        obj.addObject("shape", makeJSONShape(s));
        obj.addObject("stroke", makeStroke());
    }

    /**
     * Width, cap and join are read straight from the stroke, while the colour comes from the
     * current paint's main colour.
     */
    private JSONObject makeStroke() {
        JSONObject svgStroke = new JSONObject();
        svgStroke.addString("type", "stroke");
        svgStroke.addObject("color", makeColor());
        svgStroke.addString("style", getLineStyle());
        svgStroke.addNumber("width", stroke.getLineWidth());

        // Each cap and join constant is mapped to its name; a value outside these constants leaves
        // the key out.
        if (stroke.getEndCap() == BasicStroke.CAP_BUTT) {
            svgStroke.addString("cap", "butt");
        } else if (stroke.getEndCap() == BasicStroke.CAP_ROUND) {
            svgStroke.addString("cap", "round");
        } else if (stroke.getEndCap() == BasicStroke.CAP_SQUARE) {
            svgStroke.addString("cap", "square");
        }

        if (stroke.getLineJoin() == BasicStroke.JOIN_BEVEL) {
            svgStroke.addString("join", "bevel");
        } else if (stroke.getLineJoin() == BasicStroke.JOIN_ROUND) {
            svgStroke.addString("join", "round");
        } else if (stroke.getLineJoin() == BasicStroke.JOIN_MITER) {
            svgStroke.addNumber("join", stroke.getLineJoin());
        }

        return svgStroke;
    }

    /**
     * Names a dash preset from the dash array scaled by line width; a null stroke, a null array or
     * an empty array all give Solid.
     */
    private String getLineStyle() {
        if (stroke == null) {
            return "Solid";
        }
        float dash[] = stroke.getDashArray();
        if (dash == null) {
            return "Solid";
        }

        // Classify the dash pattern relative to the line width.
        float lineWidth = stroke.getLineWidth();
        for (int i=0; i<dash.length; i++) {
            // Scaling makes the style independent of thickness: width 2 and dashes {4,2} become
            // {2,1}, and since 2 is under 3 the result is ShortDash.
            dash[i] = dash[i]/lineWidth;
        }

        if (dash.length == 0) {
            return "Solid";
        } else if (dash.length <= 2) {
            if      (dash[0] < .5f) return "ShortDot";
            else if (dash[0] < 1.5f) return "Dot";
            else if (dash[0] < 3f) return "ShortDash";
            else if (dash[0] < 6f) return "Dash";
            else return "LongDash";
        } else if (dash.length == 4) {
            if      (dash[0] < 3f) return "ShortDashDot";
            else if (dash[0] < 6f) return "DashDot";
            else return "LongDashDot";
        } else {
            // Any other length, such as 3, 5 or 6 entries, is treated as dash-dot-dot and split
            // only at 5 widths.
            if      (dash[0] < 5f) return "ShortDashDotDot";
            else return "LongDashDotDot";
        }
    }

    private JSONObject makeColor() {
        // Components are written as integers from 0 to 255, alpha included, so a half-transparent
        // red gives r 255 and a about 128.
        Color c = NamedColor.getMainColor(paint);

        JSONObject color = new JSONObject();
        color.addNumber("r", c.getRed());
        color.addNumber("g", c.getGreen());
        color.addNumber("b", c.getBlue());
        color.addNumber("a", c.getAlpha());

        return color;
    }

    @Override
    protected void drawInternal(DrawableText text) {
        // Hands drawing to the text object along with this processor and the inherited info field.
        text.draw(this, info);
    }

    @Override
    public void drawString(String string, float x, float y) {
        JSONArray array = json.peek();

        JSONObject obj = new JSONObject();
        array.add(obj);
        obj.addObject("transform", makeMatrix());
        obj.addObject("shape", makeText(string, x, y));
        obj.addObject("fill", makeFill());
        obj.addObject("font", makeFont());

    }

    /**
     * Writes the six affine coefficients; x' = xx*x + xy*y + dx and y' = yx*x + yy*y + dy.
     */
    private JSONObject makeMatrix() {
        JSONObject json = new JSONObject();
        json.addNumber("xx", rotation.getScaleX());
        json.addNumber("xy", rotation.getShearX());
        json.addNumber("dx", rotation.getTranslateX());
        json.addNumber("yx", rotation.getShearY());
        json.addNumber("yy", rotation.getScaleY());
        json.addNumber("dy", rotation.getTranslateY());
        return json;
    }

    private JSONObject makeFont() {
        JSONObject fontJSON = new JSONObject();

        // An explicit posture attribute takes precedence over the font's italic flag;
        // POSTURE_OBLIQUE is written as italic and any other non-regular value as oblique.
        Number posN = (Number) font.getAttributes().get(TextAttribute.POSTURE);
        if (posN != null) {
            if (posN.equals(TextAttribute.POSTURE_REGULAR)) {
                fontJSON.addString("style", "normal");
            } else if (posN.equals(TextAttribute.POSTURE_OBLIQUE)) {
                fontJSON.addString("style", "italic");
            } else {
                fontJSON.addString("style", "oblique");
            }
        } else {
            if (font.isItalic()) {
                fontJSON.addString("style", "italic");
            } else {
                fontJSON.addString("style", "normal");
            }
        }
        fontJSON.addString("variant", "normal");
        // Weight attributes map to numeric weights by upper bounds; WEIGHT_BOLD, 2.0, passes every
        // lower bound and lands on "700", and anything above WEIGHT_HEAVY gives "900".
        Number weight = (Number) font.getAttributes().get(TextAttribute.WEIGHT);
        if (weight != null) {
            float w = weight.floatValue();
            if (w <= TextAttribute.WEIGHT_EXTRA_LIGHT) {
                fontJSON.addString("weight", "100");
            } else if (w <= TextAttribute.WEIGHT_LIGHT) {
                fontJSON.addString("weight", "200");
            } else if (w <= TextAttribute.WEIGHT_DEMILIGHT) {
                fontJSON.addString("weight", "300");
            } else if (w <= TextAttribute.WEIGHT_REGULAR) {
                fontJSON.addString("weight", "400");
            } else if (w <= TextAttribute.WEIGHT_SEMIBOLD) {
                fontJSON.addString("weight", "500");
            } else if (w <= TextAttribute.WEIGHT_MEDIUM) {
                fontJSON.addString("weight", "600");
            } else if (w <= TextAttribute.WEIGHT_DEMIBOLD) {
                fontJSON.addString("weight", "600");
            } else if (w <= TextAttribute.WEIGHT_BOLD) {
                fontJSON.addString("weight", "700");
            } else if (w <= TextAttribute.WEIGHT_HEAVY) {
                fontJSON.addString("weight", "800");
            } else if (w <= TextAttribute.WEIGHT_EXTRABOLD) {
                fontJSON.addString("weight", "900");
            } else if (w <= TextAttribute.WEIGHT_ULTRABOLD) {
                fontJSON.addString("weight", "900");
            } else {
                fontJSON.addString("weight", "900");
            }

        } else {
            // Without a weight attribute only the bold flag is used, giving the keywords bold or
            // normal rather than a number.
            if (font.isBold()) {
                fontJSON.addString("weight", "bold");
            } else {
                fontJSON.addString("weight", "normal");
            }
        }
        // Integer point size plus "px", so a 12 point font gives "12px".
        fontJSON.addString("size", font.getSize() + "px");
        fontJSON.addString("family", font.getFamily());
        return fontJSON;
    }


    private JSONObject makeText(String text, float x, float y) {
        JSONObject json = new JSONObject();
        json.addString("type", "text");
        json.addNumber("x", x);
        json.addNumber("y", y);
        json.addString("text", text);
        json.addString("align", "start");
        // Compares by identity with the TextAttribute constants; underline wins when both
        // underline and strikethrough are set, since only one decoration is written.
        if (font.getAttributes().get(TextAttribute.UNDERLINE) == TextAttribute.UNDERLINE_ON) {
            json.addString("decoration", "underline");
        } else if (font.getAttributes().get(TextAttribute.STRIKETHROUGH) == TextAttribute.STRIKETHROUGH_ON) {
            json.addString("decoration", "line-through");
        } else {
            json.addString("decoration", "none");
        }
        // These two flags are fixed; rotation is conveyed only through the separate transform
        // record.
        json.addBoolean("rotated", Boolean.FALSE);
        json.addBoolean("kerning", Boolean.TRUE);

        return json;
    }

    @Override
    public String toString() {
        // Prints the array on top of the stack, which is the root only when every group has been
        // finished.
        return json.peek().toString();
    }
    
    
    // Minimal JSON writers used to build the output tree.
    private class JSONArray {
        /**
         * Holds JSONObject instances, each written through its own toString.
         */
        private List<Object> list = new LinkedList<Object>();

        public void add(Object o) {
            list.add(o);
        }

        @Override
        public String toString() {
            // Elements are joined by commas and a newline follows the closing bracket, so [a,b] is
            // written with a trailing line break.
            StringWriter sw = new StringWriter();
            sw.append('[');
            boolean first = true;
            for (Object o : list) {
                if (first == false) {
                    sw.append(',');
                }
                sw.append(o.toString());
                first = false;
            }
            sw.append(']');
            sw.append('\n');
            return sw.toString();
        }
    }

    private class JSONObject {
        /**
         * Values are stored ready to print: strings pre-quoted, numbers and booleans as objects,
         * nested arrays and objects as themselves.
         */
        private Map<String, Object> map = new HashMap<String, Object>();

        /**
         * Numbers are later printed with their own toString, so a double such as 3 is written as
         * 3.0.
         */
        public void addNumber(String key, Number value) {
            map.put(key, value);
        }

        public void addString(String key, String value) {
            // Quotes and escapes the value now, so toString can write it verbatim; a null value
            // would fail on length().
            StringWriter sw = new StringWriter();
            sw.append('"');
            for (int i=0; i<value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\n') {
                    sw.append("\\n");
                } else if (c == '\t') {
                    sw.append("\\t");
                } else if (c == '\r') {
                    sw.append("\\r");
                } else if (c == '\b') {
                    sw.append("\\b");
                } else if (c == '\f') {
                    sw.append("\\f");
                } else if (c == '"') {
                    sw.append("\\\"");
                } else if (c == '/') {
                    sw.append("\\/");
                } else if (c == '\\') {
                    sw.append("\\\\");
                } else if (Character.isISOControl(c)) {
                    sw.append("\\u");
                    String hex = Integer.toHexString(c);
                    for (int j=0; j<4-hex.length(); j++) {
                        sw.append('0');
                    }
                    sw.append(hex);
                } else {
                    sw.append(c);
                }
            }
            sw.append('"');
            map.put(key, sw.toString());
        }

        public void addBoolean(String key, Boolean value) {
            map.put(key, value);
        }

        public void addArray(String key, JSONArray value) {
            map.put(key, value);
        }

        public void addObject(String key, JSONObject obj) {
            // A null object is stored as the text null so it prints as a JSON null.
            if (obj == null) {
                map.put(key, "null");
            } else {
                map.put(key, obj);
            }
        }

        @Override
        public String toString() {
            // Keys come out in HashMap iteration order, so field order is not fixed; keys are
            // written without escaping, which holds for the plain literal keys used here.
            StringWriter sw = new StringWriter();
            sw.append('{');
            boolean first = true;
            for (String key : map.keySet()) {
                if (first == false) {
                    sw.append(',');
                }
                sw.append('\"');
                sw.append(key);
                sw.append('\"');
                sw.append(':');
                // Each value is followed by a newline, giving one field per line.
                sw.append(map.get(key).toString());
                sw.append('\n');
                first = false;
            }
            sw.append('}');
            sw.append('\n');
            return sw.toString();
        }
    }
}
