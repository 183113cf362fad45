/*
 * Streams SVG markup for the drawing calls this processor receives: start writes the XML prolog
 * and opening svg element, drawing and group calls write elements as they arrive, and finish
 * appends the collected defs and closes the document and its stream. Each fill or draw becomes a
 * ShapeCommand held in the single pending slot until commitPending turns it into a rect, ellipse,
 * line or path element. Calls that change what an element depends on, such as rotate, setClip and
 * group boundaries, commit that slot first. Graphic items are wrapped in g elements keyed by their
 * data item's id and class, tracked against the outer group opened by startGroup. Gradient,
 * pattern and image fills are written as paint servers into the defs buffer and referenced by url.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * processes the actions to generate a visualization into svg.
 */
@Copyright("\r\n" +
"\r\n" +
"Licensed Materials - Property of Example Corp.\r\n" +
"\r\n" +
"Example Products: Visualization Platform\r\n" +
"\r\n" +
"(C) Copyright Example Corp. 2003, 2011\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
"\r\n")
public class SVGProcessor extends GraphicsProcessor {

    /**
     * UTF-8 writer over the caller's stream; finish closes it, which also closes the underlying
     * stream.
     */
    private final PrintWriter out;
    /**
     * The one shape command not yet written; commitPending writes it and clears this back to null.
     */
    private ShapeCommand pending = null;
    /**
     * Id and class of the g element currently open for a data item; performInfoGrouping compares
     * against these to decide whether a new group is needed.
     */
    private String currentGroupID = null;
    private String currentGroupPart = null;
    /**
     * Id and class of the group opened by startGroup; finishInfoGrouping never closes a group with
     * this id, and items matching it are drawn straight into it.
     */
    private String currentMainGroupID = null;
    private String currentMainGroupPart = null;
    /**
     * Starts as the identity; rotate composes into it, writeTransform emits it on rect, ellipse,
     * line and text elements, and path coordinates are transformed through it directly.
     */
    private AffineTransform transform = AffineTransform.getRotateInstance(0);
    /**
     * Pattern state is only updated by setPattern when the patternURL parameter is present, so
     * without it the index stays 0, meaning no pattern.
     */
    private Color currentPatternColor = null;
    private int currentPatternIndex = 0;
    private Font currentFont = null;
    private Paint currentPaint = Color.black;
    private BasicStroke currentStroke = new BasicStroke(1);
    /**
     * Scratch buffer reused for every PathIterator segment; six floats is the most any segment
     * type fills (a cubic curve's three points).
     */
    private final float coords[] = new float[6];
    /**
     * Paint server markup gathered while drawing and written inside a defs element by finish; its
     * current length also serves as a unique id for each new entry.
     */
    private final StringBuilder defs = new StringBuilder();

    /* This number format is used for the radial gradient focus values.
    It has 1 point of precision. */
    private final static DecimalFormat numberFormat = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));

    /*This number format is used to round coordinates and opacity. It has 2 points of precision. */
    private final static DecimalFormat number2placesFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));

    /**
     * Rounds to at most one decimal with US symbols, e.g. 12.34 gives "12.3" and 5.0 gives "5".
     */
    private static String formatOnePlace(double d) {
        return numberFormat.format(d);
    }

    /**
     * Rounds to at most two decimals, e.g. 3.14159 gives "3.14" and 1.0 gives "1". A small
     * negative such as -0.001 formats as "-0", which is mapped to "0" so that writeTransform can
     * recognise a rounded identity matrix.
     */
    private static String formatTwoPlaces(double d) {
        String result = number2placesFormat.format(d);
        if (result.equals("-0")) {
            return "0";
        }
        return result;
    }

    /**
     * You can pass these parameters to the SVG processor
     * <ul>
     * <li><b>passThis</b>: true or false, pass the this keyword, when calling a
     * handler</li>
     * <li><b>legendStubs</b>: true or false. Unless it is true, legend targets
     * get no handlers</li>
     * <li><b>patternURL</b>: the prefix of the pattern image URLs</li></ul>
     */
    public SVGProcessor( OutputStream outStream) {
        super(null, true);
        needsInvisibles = true;
        PrintWriter printWriter;
        // If UTF-8 is unavailable the platform default encoding is used, although the prolog
        // written by start declares no encoding, so readers will assume UTF-8.
        try {
            printWriter = new PrintWriter(new OutputStreamWriter(outStream, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Log.warning("UTF-8 encoding does not exist");
            printWriter = new PrintWriter(outStream);
        }
        out = printWriter;
    }

    @Override
    public Color getColor() {
        // Reduces the current paint, which may be a gradient, to a single Color; drawString uses
        // this as the text fill.
        return NamedColor.getMainColor(currentPaint);
    }

    @Override
    public Font getFont() {
        return currentFont;
    }

    @Override
    public void setFont(Font font) {
        currentFont = font;
    }

    @Override
    public void drawInternal(DrawableText text) {
        // Passes this processor and the current item info to the text object, which performs its
        // own drawing through this processor.
        text.draw(this, info);
    }

    /**
     * write out any pending shape and close the document
     */
    @Override
    public void finish() {
        // The pending shape is written first so that its element and item group precede the
        // closing tags. The open item group is closed next, then the paint servers are appended.
        // Defs placed after the content still resolve because url references do not depend on
        // document order.
        commitPending();
        finishInfoGrouping();
        if (defs.length() > 0) {
            out.println("<defs>" + defs + "</defs>");
        }
        out.println("</svg>");
        out.close();
    }

    @Override
    public void finishGroup() {
        // The pending element and any open item group are written before the closing tag so that
        // they stay inside this group and the g tags nest correctly.
        super.finishGroup();
        commitPending();
        finishInfoGrouping();
        this.out.println("</g>");
    }

    /**
     * keep track of the current index and color for a pattern
     */
    @Override
    public void setPattern(int index, Paint paint) {
        // Only records the pattern when a URL prefix is configured, since writeFill builds the
        // pattern image link from that prefix.
        if (parameters.containsKey(PATTERN_URL_KEY)) {
            currentPatternIndex = index;
            currentPatternColor = NamedColor.getMainColor(paint);
        }
    }

    @Override
    public void start(Dimension2D size) {
        // Width and height are doubles concatenated directly, so a size of 400 by 300 is written
        // as "400.0" and "300.0".
        out.println("<?xml version=\"1.0\" standalone=\"no\"?>\n" +
                "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n" +
                "<svg width=\"" + size.getWidth() + "\" height=\"" + size.getHeight() + "\" " +
                "version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\">");
    }

    @Override
    public void startGroup(Rectangle2D zone, String groupID, String groupPart) {
        // Pending output and the open item group are flushed first so they end up outside the new
        // group. Setting both the main and current ids means that items carrying the same id and
        // class are drawn directly in this group rather than in a nested g.
        commitPending();
        finishInfoGrouping();
        this.out.print("<g");
        if (groupID != null) {
            this.out.print(" id=\"" + quote(groupID, false) + '"');
            currentMainGroupID = groupID;
            currentGroupID = groupID;
        }
        if (groupPart != null) {
            this.out.print(" class=\"" + quote(groupPart, false) + '"');
            currentMainGroupPart = groupPart;
            currentGroupPart = groupPart;
        }
        this.out.println(">");
        super.startGroup(zone, groupID, groupPart);
    }

    /**
     * Writes the text element immediately rather than through the pending slot. The fill comes
     * from getColor, and the text is escaped with line breaks allowed, so a carriage return
     * becomes &#13;.
     */
    public void drawString(String s, float x, float y) {
        out.print("<text x=\"");
        out.print(formatTwoPlaces(x));
        out.print("\" y=\"");
        out.print(formatTwoPlaces(y));
        out.print("\"");
        writeColor("fill", getColor());
        writeFont(currentFont);
        writeTransform();
        out.print(">");
        out.print(quote(s, true));
        out.print("</text>");
    }

    @Override
    public void rotate(double theta, float x, float y) {
        // The pending element must be written before the transform changes, because writeTransform
        // reads the transform at write time; otherwise an earlier shape would receive the new
        // rotation. The rotation about (x, y) composes with any rotation already applied.
        commitPending();
        transform.rotate(theta, x, y);
    }

    @Override
    public void setPaint(Paint paint) {
        this.currentPaint = paint;
    }

    @Override
    public void fill(Shape shape) {
        if (pending == null) {
            pending = new ShapeCommand(shape, info, currentPaint, null, null, currentPatternIndex, currentPatternColor,backImage,backImageMethod);
            mergeInfoWithPenfing();
            commitPending();
        } else if (pending.shape == shape) {
            pending.paint = currentPaint;
            pending.patternIndex = currentPatternIndex;
            pending.patternColor = currentPatternColor;
            pending.backImage = backImage;
            pending.backImageMethod = backImageMethod;
            mergeInfoWithPenfing();
            commitPending();
        } else {
            commitPending();
            pending = new ShapeCommand(shape, info, currentPaint, null, null, currentPatternIndex, currentPatternColor,backImage,backImageMethod);
            mergeInfoWithPenfing();
        }
    }

    @Override
    public void setStroke(BasicStroke currentStroke) {
        this.currentStroke = currentStroke;
    }

    @Override
    public void draw(Shape shape) {
        Color strokeColor = NamedColor.getMainColor(currentPaint);
        if (pending == null) {

            pending = new ShapeCommand(shape, info, null, strokeColor, currentStroke, 0, null,null,null);
            mergeInfoWithPenfing();
            commitPending();
        } else if (pending.shape == shape) {
            // In the same-shape case the info is merged first, then the stroke colour and stroke
            // settings are added to the existing command.
            mergeInfoWithPenfing();
            pending.strokeColor = strokeColor;
            pending.stroke = currentStroke;
            commitPending();
        } else {
            commitPending();
            pending = new ShapeCommand(shape, info, null, strokeColor, currentStroke, 0, null,null, null);
            mergeInfoWithPenfing();
        }
    }

    @Override
    protected void setClip(Area clip) {
        // The pending shape is written after the clip changes, so no shape stays in the slot
        // across a clip change.
        super.setClip(clip);
        commitPending();
    }

    /**
     * merge the current item info into the info of the pending shape
     */
    private void mergeInfoWithPenfing() {
        pending.info = ItemInfo.merge(pending.info, info);
    }

    private void commitPending() {
        if (pending == null) {
            return;
        }
        // The item group is opened before the element so that the element lands inside the g
        // element for its data item.
        performInfoGrouping(pending.info);
        // Rectangles, ellipses and lines become native elements carrying a transform attribute.
        // Any other shape becomes a path whose coordinates already have the transform applied, so
        // no transform attribute is written for it.
        if (pending.shape instanceof Rectangle2D) {
            out.print("<rect");
            writeBounds((Rectangle2D) pending.shape);
            writeFillAndStroke();
            writeTransform();
            out.println("/>");
        } else if (pending.shape instanceof Ellipse2D) {
            out.print("<ellipse");
            // The ellipse is taken from its bounds, e.g. x 10, y 20, w 30, h 40 gives cx 25, cy
            // 40, rx 15, ry 20.
            writeBoundsCentered((pending.shape.getBounds2D()));
            writeFillAndStroke();
            writeTransform();
            out.println("/>");
        } else if (pending.shape instanceof Line2D) {
            out.print("<line");
            Line2D line = (Line2D) pending.shape;
            out.print(" x1=\"");
            out.print(formatTwoPlaces(line.getX1()));
            out.print("\" y1=\"");
            out.print(formatTwoPlaces(line.getY1()));
            out.print("\" x2=\"");
            out.print(formatTwoPlaces(line.getX2()));
            out.print("\" y2=\"");
            out.print(formatTwoPlaces(line.getY2()));
            out.print("\"");
            writeFillAndStroke();
            writeTransform();
            out.println("/>");
        } else {
            // A path with no line or curve segments yields null and no element is written,
            // although its item group may already have been opened above.
            String path = getTransformedShapePath(pending.shape);
            if (path != null) {
                out.print("<path d=\"");
                out.print(path);
                out.print("\"");
                writeFillAndStroke();
                out.println("/>");
            }
        }
        pending = null;
    }

    /**
     * write both the fill and stroke. None of the logic has to be
     * duplicated for lines, Rectangle2D, and Ellipse2D. To write out the
     * attributes fill, stroke, stroke-width, etc to an SVG element
     */
    private void writeFillAndStroke() {
        // Stroke colour and metadata come first, then the fill is chosen in one of three ways. A
        // command with no paint, image or pattern gets fill none. An opaque plain colour with no
        // pattern or image is written directly. Images, gradients, patterns and translucent
        // colours go to writeFill.
        if (pending.strokeColor != null) {
            writeColor("stroke", pending.strokeColor);
        } else {
            out.print(" stroke=\"none\"");
        }
        writeMeta(pending);
        Color color = getSimpleColor(pending.paint, pending.patternIndex,pending.backImage);
        if (pending.paint == null && pending.backImage==null && pending.patternIndex==0) {
            out.print(" fill=\"none\"");
        } else if (color == null) {
            // If only a pattern index is set, with no paint and no image, no fill attribute is
            // written at all.
            if (pending.paint != null || pending.backImage!=null) {
                writeFill(pending.paint, pending.patternIndex, pending.patternColor, pending.backImage,pending.backImageMethod, pending.shape.getBounds2D());
            }
        } else {
            writeColor("fill", color);
        }
        // Width, dashes and opacity are only written for stroked commands, after the fill.
        if (pending.strokeColor != null) {
            writeStroke(pending.strokeColor, pending.stroke);
        }
    }

    private void writeTransform() {
        if (transform.isIdentity()) {
            return;
        }
        double[] matrix = new double[6];
        // getMatrix fills the values in the order m00 m10 m01 m11 m02 m12, which matches the a b c
        // d e f order of SVG matrix().
        transform.getMatrix(matrix);
        StringBuilder result = new StringBuilder();
        result.append(formatTwoPlaces(matrix[0]));
        result.append(' ');
        result.append(formatTwoPlaces(matrix[1]));
        result.append(' ');
        result.append(formatTwoPlaces(matrix[2]));
        result.append(' ');
        result.append(formatTwoPlaces(matrix[3]));
        result.append(' ');
        result.append(formatTwoPlaces(matrix[4]));
        result.append(' ');
        result.append(formatTwoPlaces(matrix[5]));
        String stringResult = result.toString();
        // For example, a rotation of 0.001 radians about the origin rounds to "1 0 0 1 0 0" (its
        // -0 term is mapped to 0), so no transform attribute is written.
        if (stringResult.equals("1 0 0 1 0 0")) {
            return; //Enough padding may round to the identity function, then skip this transform
        }
        out.print(" transform=\"matrix(");
        out.print(stringResult);
        out.print(")\"");
    }

    /**
     * Snapshot of one element's geometry, fill, stroke, pattern, background image and item info,
     * taken when fill or draw is called.
     */
    private static class ShapeCommand {

        private Shape shape = null;
        private Paint paint = null;
        private Color strokeColor = null;
        private BasicStroke stroke = null;
        private int patternIndex = 0;
        private Color patternColor = null;
        private ItemInfo info = null;
        private SourcedImage backImage;
        private ImageStrategyType backImageMethod;

        private ShapeCommand(Shape shape, ItemInfo info, Paint paint,
                Color strokeColor, BasicStroke stroke, int patternIndex,
                Color patternColor, SourcedImage backImage, ImageStrategyType backImageMethod) {
            this.shape = shape;
            this.backImage=backImage;
            this.backImageMethod=backImageMethod;
            // The info is rebuilt through makeItemInfo from the identifier and all entries, rather
            // than keeping the processor's own info object.
            this.info = info == null ? null : ItemInfo.makeItemInfo(info.getIdentifier(), info.getAll());
            this.paint = paint;
            this.strokeColor = strokeColor;
            this.stroke = stroke;
            this.patternIndex = patternIndex;
            this.patternColor = patternColor;
        }
    }

    /**
     * close the group of the current data item, unless it is the main group
     */
    private void finishInfoGrouping() {
        // Only item groups opened by performInfoGrouping are closed here; when the current id
        // equals the main group's id nothing is written.
        if (currentGroupID != null && !currentGroupID.equals(currentMainGroupID)) {
            out.println("</g>");
            currentGroupID = null;
        }
    }

    private String getTransformedShapePath(Shape shape) {
        StringWriter writer = new StringWriter();

        int currSegType = 0;
        boolean pairsSeen = false;
        boolean moveToFirstPoint = true;

        // The iterator applies the transform, so the coordinates are final. Segments map to the
        // absolute SVG commands M, L, Q, C and Z, separated by spaces. For example, a closed
        // triangle through (0,0), (10,0) and (10,10) gives "M0 0 L10 0 L10 10 Z".
        for (PathIterator pathIter = shape.getPathIterator(transform); !pathIter.isDone();
                pathIter.next()) {
            currSegType = pathIter.currentSegment(coords);
            if (moveToFirstPoint) {
                moveToFirstPoint = false;
            } else {
                writer.write(" ");
            }
            if (currSegType == PathIterator.SEG_MOVETO) {
                Point2D pt = new Point2D.Double(coords[0], coords[1]);
                writer.write("M");
                writeCoordPair(writer, pt);
            } else if (currSegType == PathIterator.SEG_LINETO) {
                Point2D pt = new Point2D.Double(coords[0], coords[1]);
                writer.write("L");
                writeCoordPair(writer, pt);
                pairsSeen = true;
            } else if (currSegType == PathIterator.SEG_QUADTO) {
                writer.write("Q");
                Point2D pt = new Point2D.Double(coords[0], coords[1]);
                writeCoordPair(writer, pt);
                writer.write(" ");
                pt = new Point2D.Double(coords[2], coords[3]);
                writeCoordPair(writer, pt);
                pairsSeen = true;
            } else if (currSegType == PathIterator.SEG_CUBICTO) {
                writer.write("C");
                Point2D pt = new Point2D.Double(coords[0], coords[1]);
                writeCoordPair(writer, pt);
                writer.write(" ");
                pt = new Point2D.Double(coords[2], coords[3]);
                writeCoordPair(writer, pt);
                writer.write(" ");
                pt = new Point2D.Double(coords[4], coords[5]);
                writeCoordPair(writer, pt);
                pairsSeen = true;
            } else if (currSegType == PathIterator.SEG_CLOSE) {
                writer.write("Z");
            }
        }
        // A shape made only of moves and closes produces null, so commitPending skips an empty
        // path.
        if (!pairsSeen) {
            return null;
        }
        return writer.getBuffer().toString();
    }

    private Color getSimpleColor(Paint paint, int patternIndex, SourcedImage backImage) {
        // Returns the colour only if it is fully opaque and no pattern or image applies. For
        // example, a Color with alpha 128 returns null, so writeFill adds fill-opacity 0.5.
        if (patternIndex > 0 || backImage !=null) {
            return null;
        } else if ((paint instanceof Color) && (((Color) paint).getAlpha() == 255)) {
            return (Color) paint;
        } else {
            return null;
        }
    }

    /**
     * keep track of the id and class so we can group the graphic items that map
     * to the same data item
     */
    private void performInfoGrouping(ItemInfo info) {
        if (info == null) {
            return;
        }
        // The class is the item's CLASS_KEY value plus "-" and its part, unless the part is
        // "cell". For example, class "bar" with part "label" gives "bar-label", and with part
        // "cell" gives "bar".
        String id = info.getId();
        String clss = (String) info.get(ItemInfo.CLASS_KEY);
        String part = (String) info.get(ItemInfo.PART_KEY);
        if ("cell".equals(part)) {
            part = null;
        }
        if (part != null) {
            clss = clss + '-' + part;
        }
        // Consecutive items with the same id and class share one open group. Otherwise the open
        // item group is closed, and an item matching the group from startGroup is drawn directly
        // in it without a new g element.
        if (id.equals(currentGroupID) && (clss.equals(currentGroupPart))) {
            return;
        }
        finishInfoGrouping();
        if (id.equals(currentMainGroupID) && (clss.equals(currentMainGroupPart))) {
            return;
        }
        out.println("<g id=\"" + quote(id, false) + "\" class=\"" + quote(clss, false) + "\">");
        currentGroupID = id;
        currentGroupPart = clss;
    }

    /**
     * Escapes each value and joins them with commas, e.g. {"a", "b<"} gives "a,b&lt;"; writeMeta
     * passes the result as the handler's argument.
     */
    private String quote(String[] strings, boolean allowLineBreaks) {
        StringBuilder result = new StringBuilder();
        for (int j = 0; j < strings.length; j++) {
            result.append(quote(strings[j], allowLineBreaks));
            if (j + 1 < strings.length) {
                result.append(',');
            }
        }
        return result.toString();
    }

    /**
     * Parameter holding the prefix of pattern image URLs; writeFill appends the index and ".png",
     * e.g. prefix "p/" and index 3 give "p/3.png".
     */
    private static final String PATTERN_URL_KEY = "patternURL";

    private String quote(String s, boolean allowLineBreaks) {
        // A null string becomes empty. The characters &, <, > and double quote are always escaped,
        // and a carriage return is escaped only when line breaks are allowed (text content); in
        // attributes it is kept as is.
        if (s == null) {
            return "";
        }
        int sz = s.length();
        StringBuilder result = new StringBuilder(sz);
        for (int x = 0; x < sz; x++) {
            char c = s.charAt(x);
            if (c == '&') {
                result.append("&amp;");
            } else if (c == '<') {
                result.append("&lt;");
            } else if (c == '>') {
                result.append("&gt;");
            } else if (c == '"') {
                result.append("&quot;");
            } else if (allowLineBreaks && c == '\r') {
                result.append("&#13;");
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    private void writeBounds(Rectangle2D boundingBox) {
        out.print(" x=\"");
        out.print(formatTwoPlaces(boundingBox.getMinX()));
        out.print("\" y=\"");
        out.print(formatTwoPlaces(boundingBox.getMinY()));
        out.print("\" width=\"");
        out.print(formatTwoPlaces(boundingBox.getWidth()));
        out.print("\" height=\"");
        out.print(formatTwoPlaces(boundingBox.getHeight()));
        out.print("\"");
    }

    private void writeBoundsCentered(Rectangle2D boundingBox) {
        out.print(" cx=\"");
        out.print(formatTwoPlaces((boundingBox.getMinX() + boundingBox.getMaxX()) / 2));
        out.print("\" cy=\"");
        out.print(formatTwoPlaces((boundingBox.getMinY() + boundingBox.getMaxY()) / 2));
        out.print("\" rx=\"");
        out.print(formatTwoPlaces(boundingBox.getWidth() / 2));
        out.print("\" ry=\"");
        out.print(formatTwoPlaces(boundingBox.getHeight() / 2));
        out.print("\"");
    }

    private void writeColor(String attribute, Color color) {
        out.print(' ' + attribute + "=\"");
        String colorString = ColorNaming.toString(color);
        // A colour named "transparent" by ColorNaming is written as none instead.
        if (colorString.equals("transparent")) {
            out.print("none");
        } else {
            out.print(colorString);
        }
        out.print("\"");
    }

    private void writeCoordPair(StringWriter writer, Point2D pt) {
        writer.write(formatTwoPlaces(pt.getX()));
        writer.write(" ");
        writer.write(formatTwoPlaces(pt.getY()));
    }

    private void writeFill(Paint paint, int patternIndex, Color patternColor, SourcedImage backImage,ImageStrategyType backMethod, Rectangle2D bounds) {
        Color mainColor = NamedColor.getMainColor(paint);
        // Images, gradients and patterns refer to a paint server that is added to the defs
        // written at finish; the id is the length of the defs, which grows with each one.
        String id = "fill" + defs.length();
        // A background image takes precedence over any paint, gradient or pattern.
        if (backImage!=null) {
            out.print(" fill=\"url(#" + id + ")\"");
            // For CENTER and STRETCH, the image is stretched over the shape's bounding box with
            // its aspect ratio ignored. Every other method tiles the image at its pixel size in
            // user space, with the size taken from an ImageIcon.
            if (backMethod == ImageStrategyType.CENTER || backMethod == com.qualara.vis.specification.style.ImageStrategyType.STRETCH) {
                defs.append("<pattern id=\"" + id + "\" width=\"1\" height=\"1\" patternContentUnits=\"objectBoundingBox\">");
                defs.append("<image width=\"1\" height=\"1\" preserveAspectRatio=\"none\" xlink:href=\"" + quote(backImage.getSourceURL(), false) + "\"/></pattern>");
            }
            else {
                ImageIcon icon = new ImageIcon(backImage.getImage());
                String size = " width=\"" + icon.getIconWidth() + "\" height=\"" + icon.getIconHeight() + '"';
                defs.append("<pattern id=\"" + id + '"' + size + " patternUnits=\"userSpaceOnUse\">");
                defs.append("<image" + size + " xlink:href=\"" + quote(backImage.getSourceURL(), false) + "\"/></pattern>");
            }
        }
        else if (paint instanceof RadialGradient) {
            RadialGradient gradient = (RadialGradient) paint;
            // Alpha becomes stop-opacity in the range 0 to 1, e.g. alpha 51 gives 0.2. The radius
            // here is, for example, size 0.5 times a distance of 50 from (50,50) to (80,90), which
            // gives r 25.
            float alpha1 = gradient.getColor1().getAlpha() / 255f;
            float alpha2 = gradient.getColor2().getAlpha() / 255f;
            out.print(" fill=\"url(#" + id + ")\"");
            // color1 is at the center, color2 at the rim, size times the distance to point2 away.
            Point2D center = gradient.getPoint1();
            defs.append("<radialGradient id=\"" + id + "\" gradientUnits=\"userSpaceOnUse\"");
            defs.append(" cx=\"" + formatTwoPlaces(center.getX()) + "\" cy=\"" + formatTwoPlaces(center.getY()) + '"');
            defs.append(" r=\"" + formatTwoPlaces(gradient.getSize() * center.distance(gradient.getPoint2())) + "\">");
            defs.append("<stop offset=\"0\" stop-color=\"" + ColorNaming.toString(gradient.getColor1()) + "\" stop-opacity=\"" + formatTwoPlaces(alpha1) + "\"/>");
            defs.append("<stop offset=\"1\" stop-color=\"" + ColorNaming.toString(gradient.getColor2()) + "\" stop-opacity=\"" + formatTwoPlaces(alpha2) + "\"/>");
            defs.append("</radialGradient>");
        } else if (paint instanceof GradientPaint) {
            GradientPaint gradient = (GradientPaint) paint;
            float alpha1 = gradient.getColor1().getAlpha() / 255f;
            float alpha2 = gradient.getColor2().getAlpha() / 255f;
            out.print(" fill=\"url(#" + id + ")\"");
            // userSpaceOnUse places the gradient endpoints in drawing coordinates rather than
            // relative to the shape's bounds.
            defs.append("<linearGradient id=\"" + id + "\" gradientUnits=\"userSpaceOnUse\"");
            defs.append(" x1=\"" + formatTwoPlaces(gradient.getPoint1().getX()) + "\" y1=\"" + formatTwoPlaces(gradient.getPoint1().getY()) + '"');
            defs.append(" x2=\"" + formatTwoPlaces(gradient.getPoint2().getX()) + "\" y2=\"" + formatTwoPlaces(gradient.getPoint2().getY()) + '"');
            // A cyclic gradient goes back and forth between its colors beyond its two points.
            defs.append(gradient.isCyclic() ? " spreadMethod=\"reflect\">" : ">");
            defs.append("<stop offset=\"0\" stop-color=\"" + ColorNaming.toString(gradient.getColor1()) + "\" stop-opacity=\"" + formatTwoPlaces(alpha1) + "\"/>");
            defs.append("<stop offset=\"1\" stop-color=\"" + ColorNaming.toString(gradient.getColor2()) + "\" stop-opacity=\"" + formatTwoPlaces(alpha2) + "\"/>");
            defs.append("</linearGradient>");

        } else if (patternIndex > 0) {
            // The main colour of the paint fills one pattern block beneath the pattern image, with
            // the block size given by PatternFiller for the index.
            float alpha = mainColor.getAlpha() / 255f;
            out.print(" fill=\"url(#" + id + ")\"");
            // The main color is the ground under the pattern image, which is one pattern block.
            String size = " width=\"" + PatternFiller.getBlockSize(patternIndex) + "\" height=\"" + PatternFiller.getBlockSize(patternIndex) + '"';
            defs.append("<pattern id=\"" + id + '"' + size + " patternUnits=\"userSpaceOnUse\">");
            defs.append("<rect" + size + " fill=\"" + ColorNaming.toString(mainColor) + "\" fill-opacity=\"" + formatTwoPlaces(alpha) + "\"/>");
            defs.append("<image" + size + " xlink:href=\"" + quote(String.valueOf(parameters.get(PATTERN_URL_KEY)), false) + patternIndex + ".png" + "\"/></pattern>");
        } else {
            // Remaining case: a translucent colour, or any other paint reduced to its main colour.
            // Alpha 0 gives fill none, and alpha 64, for example, gives fill-opacity 0.25.
            float alpha = mainColor.getAlpha() / 255f;
            if (alpha == 0.0f) {
                out.write(" fill=\"none\"");
            } else {
                writeColor("fill", mainColor);
                if (alpha < 1) {
                    out.print(" fill-opacity=\"" + formatTwoPlaces(alpha) + '"');
                }
            }
        }
    }

    private void writeFont(Font font) {
        // The family is mapped back through Style.toOriginalName, with the font's own name used
        // when that yields nothing. The integer point size is written via formatTwoPlaces, e.g. 12
        // gives "12".
        String originalName = Style.toOriginalName(font.getFamily());
        if (originalName == null || originalName.length() < 1) {
            originalName = font.getName();
        }
        out.print(" font-family=\"");
        out.print(quote(originalName, false));
        out.print("\" font-size=\"");
        out.print(formatTwoPlaces( font.getSize()));

        out.print("\"");
        if (font.isBold()) {
            out.print(" font-weight=\"bold\"");
        }
        if (font.isItalic()) {
            out.print(" font-style=\"italic\"");
        }
    }

    private void writeGradientAngleAndFocus(GradientPaint gradient, Rectangle2D bounds) {
        Point2D p1 = gradient.getPoint1();
        Point2D p2 = gradient.getPoint2();
        double angle = Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
        double adjustedDegrees = (270 - Math.toDegrees(angle)) % 360;
        out.print(" angle=\"" + (int) adjustedDegrees + '"');

        Point2D perpPoint1 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle + Math.PI);
        Point2D perpPoint2 = RectangleUtilities.getPointOnLineFromCenter(bounds, angle);
        double d2p1 = p2.distance(perpPoint2);
        double d1 = perpPoint2.distance(perpPoint1);
        double d2 = p1.distance(perpPoint1);

        double focus = d2p1 / d1 - d2 / d1;

        if (Math.abs(focus) >= .05) {
            out.print(" focus=\"" + ((int) (focus * 10 + .5)) + "0%\"");
        }
    }

    private void writeGradientAngleAndFocus(RadialGradient gradient, Rectangle2D bounds) {
        Point2D p1 = gradient.getPoint1();
        // focus position in steps of 25%
        double fx = (4 * (p1.getX() - bounds.getMinX()) / bounds.getWidth());
        fx = 25 * Math.round(fx);
        double fy = (4 * (p1.getY() - bounds.getMinY()) / bounds.getHeight());
        fy = 25 * Math.round(fy);

        out.print(" focusposition=\"" + formatOnePlace(fx) + "%," + formatOnePlace(fy) + "%\"");
        String sizeString = formatOnePlace(gradient.getSize() * 10.0f);
        out.print(" focussize=\"" + sizeString + "%," + sizeString + "%\"");
    }

    private void writeLink(String link) {
        if (link == null || link.length() <= 0) {
            return;
        }
        // Splits at the last semicolon into an href and a target, e.g. "page.html;_blank" gives
        // href "page.html" and target "_blank", while "page.html;" gives an empty target.
        int idx = link.lastIndexOf(";");
        if (idx >= 0 && idx < link.length()) {
            out.print(" href=\"" + quote(link.substring(0, idx), false) + '"');
            out.print(" target=\"" + quote(link.substring(idx + 1), false) + '"');
        } else {
            out.print(" href=\"" + quote(link, false) + '"');
        }
    }

    private void writeMeta(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String[]> meta = (Map<String, String[]>) itemInfo.get(ItemInfo.META_KEY);
        if (meta == null) {
            return;
        }

        // Items of class legendTarget get no metadata attributes unless the legendStubs parameter
        // is exactly "true".
        boolean useLegendStubs = "true".equals(parameters.get("legendStubs"));
        boolean hideLegendTarget = "legendTarget".equals(itemInfo.get(ItemInfo.CLASS_KEY)) && !useLegendStubs;
        if (hideLegendTarget) {
            return;
        }
        boolean needId = false;
        String idValue = null;
        for (String key : meta.keySet()) {
            // Keys ending in _function name the handler for another key and are not written as
            // attributes themselves.
            if (key.endsWith("_function")) {
                continue;
            }
            String[] keyValues = meta.get(key);
            if (keyValues == null) {
                continue;
            }
            if (key.equals("link")) {
                writeLink(keyValues[0]);
            } else if (key.equals("linkID")) {
                out.print(" id=\"" + quote("link_" + keyValues[0], false) + '"');
            } else {
                // Other keys become event attributes calling either their named handler or a
                // default of "vizml_" plus the key. For example, onclick with values {"42","x"}
                // and no handler gives onclick="vizml_onclick('42,x');", or
                // vizml_onclick(this,'42,x') when passThis is "true".
                String[] handlerNames = meta.get(key + "_function");
                String handlerName;
                if (handlerNames == null || handlerNames.length == 0 || handlerNames[0] == null) {
                    needId = true;
                    handlerName = "vizml_" + key;
                } else {
                    handlerName = handlerNames[0];
                }
                boolean passThis = Boolean.valueOf((String) parameters.get("passThis"));
                if (passThis) {
                    out.print(' ' + key + "=\"" + quote(handlerName, false) + "(this,'" + quote(keyValues, false) + "');\"");
                } else {
                    out.print(' ' + key + "=\"" + quote(handlerName, false) + "('" + quote(keyValues, false) + "');\"");
                }
                idValue = keyValues[0];
            }
        }
        // A default handler also needs an id on the element, built from the first value of the
        // last event key visited, e.g. link_42. It is written only when no linkID key has already
        // supplied an id, so the element never gets two id attributes.
        if (needId && !meta.containsKey("linkID")) {
            out.print(" id=\"" + quote("link_" + idValue, false) + '"');
        }
    }

    private void writeMeta(ShapeCommand command) {
        if (command.info == null) {
            return;
        }
        // The item's popup text, if non-empty, is written as a title attribute before the item's
        // other metadata.
        String descriptionLink = (String) command.info.get(ItemInfo.POPUP_KEY);
        if (descriptionLink != null && descriptionLink.length() > 0) {
            out.print(" title=\"" + quote(descriptionLink, false) + '"');
        }
        writeMeta(command.info);
    }

    private void writeStroke(Color color, java.awt.BasicStroke stroke) {
        float[] array = stroke.getDashArray();
        int join = stroke.getLineJoin();
        float width = stroke.getLineWidth();
        float alpha = color.getAlpha() / 255f;
        // A solid, round-joined, opaque stroke about one unit wide needs no attributes beyond its
        // colour. Otherwise the width is written only when it differs from 1 by at least 0.01,
        // using float text, e.g. 2 gives "2.0".
        if (array == null && join == java.awt.BasicStroke.JOIN_ROUND && width > .95 && width < 1.05 && alpha > .95 && alpha < 1.05) {
            return;	//Save bytes for non-interesting strokes
        }
        if (Math.abs(width - 1) >= .01) {
            out.print(" stroke-width=\"" + width + '"');
        }
        // Dash lengths are rounded up to integers, e.g. {3.2, 1.5} gives "4,2"; arrays with fewer
        // than two entries are not written.
        if (array != null && array.length > 1) {
            out.print(" stroke-dasharray=\"" + Integer.toString((int) Math.ceil(array[0])));
            for (int i = 1; i < array.length; i++) {
                out.print(',' + Integer.toString((int) Math.ceil(array[i])));
            }
            out.print("\"");
        }
        if (alpha < 1) {
            out.print(" stroke-opacity=\"" + formatTwoPlaces(alpha) + '"');
        }
    }
}
