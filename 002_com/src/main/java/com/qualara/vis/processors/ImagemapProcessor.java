/*
 * Turns a chart's drawing calls into an HTML MAP element made of AREA tags, one for each drawn
 * item that carries metadata or a popup. Each draw, fill or text call goes through doShape, which
 * holds one pending shape and merges it with an immediate repeat of the same object. commitPending
 * then turns that shape into an AREA string: a rectangle, circle or polygon, followed by title,
 * link and script attributes. The strings collect in pieces and are written only in finish,
 * between the MAP tag from start and the closing tag, so start must come first and finish ends the
 * output. A rotation commits the pending shape and makes every later shape a polygon in rotated
 * coordinates.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A processor which creates HTML imagemaps.  Consecutive draws of the same
 * shape object are merged into a single AREA element.
 * <br><br>
 * <em>Coordinate transforms</em>: once a rotation has been applied, shapes are
 * written as polygons in final display coordinates.
 * <br><br>
 * <em>Clipping</em>: clipping is ignored, so an AREA may extend beyond the
 * clipped region that is visible in the rendered image.
 */

public class ImagemapProcessor extends GraphicsProcessor {
    /**
     * Only set here; setPaint does not store its argument, so getColor reports the main color of
     * this value.
     */
    private Paint paint = Color.black;
    /**
     * Set by setFont and used by drawString to build glyph outlines; null until a font is set.
     */
    private Font font = null;
    private final PrintWriter out;
    private final String mapName;
    private String graphID;
    /**
     * True only when this class wrapped an OutputStream itself, so finish closes only a writer it
     * created.
     */
    private boolean closeWriter;
    /**
     * Reused buffer for PathIterator.currentSegment, which can write up to six coordinates; only
     * the first two are read, because the iterator used here is flattened.
     */
    private float[] coords = new float[6];
    /**
     * The last drawn shape, held back so that a draw and a fill of the same object become one
     * AREA; null when nothing waits.
     */
    private ShapeCommand pending = null;
    /**
     * AREA strings in draw order; finish reverses them before writing.
     */
    private List pieces = new LinkedList();
    /**
     * Starts as a rotation by zero, which is the identity; rotate adds to it, and once it is not
     * the identity every shape is written as a polygon.
     */
    private AffineTransform transform =
            AffineTransform.getRotateInstance(0d);


    public ImagemapProcessor(OutputStream stream, String mapID) {
        // The delegated constructor sets closeWriter to false, so it is set to true only after
        // that call returns, because the writer wrapping this stream belongs to this processor.
        this(wrapStream(stream), mapID);
        closeWriter = true;
    }

    public ImagemapProcessor(PrintWriter stream, String mapID) {
        super(null, true);
        out = stream;
        mapName = mapID;
        closeWriter = false;
        needsInvisibles = true;
    }

    /**
     * Wraps the stream as UTF-8; if that charset is missing it logs a warning and falls back to
     * the platform default encoding.
     */
    private static PrintWriter wrapStream(OutputStream stream) {
        try {
            return new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.warning("ImagemapProcessor", "<init>",
                    "UTF-8 encoding does not exist");
            return new PrintWriter(stream);
        }
    }

    /**
     * An id for the MAP element, so a page script can find the map of one graph; none by default.
     */
    public void setGraphID(String graphID) {
        this.graphID = graphID;
    }

    @Override
    public void start(Dimension2D size) {
        // String.valueOf turns a null map name into the text null instead of passing null to
        // quote; the id attribute is added only after setGraphID gave a non-null value.
        out.println("<MAP name=\"" + quote(String.valueOf(mapName), false) + "\""
                + (graphID == null ? "" : " id=\"" + quote(graphID, false) + "\"") + ">");
    }

    @Override
    public void finish() {
        // Commits the last pending shape, which no later draw call will flush.
        commitPending();
        // Where AREA elements overlap, HTML gives the first one listed precedence, so after the
        // reversal the item drawn last wins.
        Collections.reverse(pieces); //so last set(s) on top in imagemaps
        Log.fine("ImagemapProcessor", "finish",
                "Writing " + pieces.size() + "pieces");
        for (Iterator iterator = pieces.iterator(); iterator.hasNext(); ) {
            String s = (String) iterator.next();
            out.println(s);
        }
        out.println("</MAP>");
        // A PrintWriter passed in by the caller is left open for the caller to close.
        if (closeWriter)
            out.close();
    }

    @Override
    public void setPaint(Paint paint) {
        //paint is not tracked for imagemaps
    }

    @Override
    public void setStroke(BasicStroke s) { }

    @Override
    public void setFont(Font f) {
        font = f;
    }

    @Override
    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void draw(Shape s) {
        // info is the current item info held by the superclass; a draw is recorded as unfilled,
        // which later widens its polygon into a band.
        doShape(s, info, false);
    }

    @Override
    public void fill(Shape s) {
        doShape(s, info, true);
    }

    /**
     * Holds at most one shape. A repeat of the pending object, as in fill(r) then draw(r), merges
     * its info and fill flag and commits at once, so a third call on r starts a new entry. Any
     * other shape commits the old one first and then becomes pending. Objects are compared with
     * ==, so an equal but separate shape object never merges.
     */
    private void doShape(Shape s, ItemInfo info, boolean isFilled) {
        if (pending == null) {
            pending = new ShapeCommand(s, info);
            addMeta(pending, info);
        } else if (pending.shape == s) { //same object, assume same info/metadata.
            addMeta(pending, info);
            if (isFilled)
                pending.isFilled = true;
            commitPending();
            return;
        } else {
            commitPending();
            pending = new ShapeCommand(s, info);
            addMeta(pending, info);
        }

        // Reached only for a newly pending entry; the merge branch has already returned.
        if (isFilled)
            pending.isFilled = true;
    }

    /**
     * Converts the text to its glyph outline at x, y in the current font, so the AREA follows the
     * letter shapes; the outline is treated as unfilled.
     */
    public void drawString(String text, float x, float y) {
        GlyphVector glyphVector = font.createGlyphVector(
                FontUtility.getFontRenderContext(), text);
        Shape outline = glyphVector.getOutline(x, y);
        doShape(outline, info, false);
    }

    @Override
    public void drawInternal(DrawableText layout) {
        //treat as a plain shape; bordered text counts as filled
        commitPending();
        doShape(layout.getBoundary(BoundaryOption.LOGICAL),
                info, layout.getDecoration().hasBorder());
    }

    @Override
    public void rotate(double theta, float x, float y) {
        // The pending shape was drawn under the old transform, so it must be written before the
        // rotation changes how its coordinates are converted.
        commitPending();
        transform.rotate(theta, x, y);
    }

    @Override
    protected void setClip(Area clip) {
        //clipping is ignored for imagemaps
    }

    private void addMeta(ShapeCommand pending, ItemInfo info) {
        pending.info = ItemInfo.merge(pending.info, info);
    }

    /**
     * Converts the pending shape into one AREA string in pieces, or drops it. pending is cleared
     * before any check, so a dropped shape is never retried. A shape is dropped when it has no
     * info, or neither metadata nor popup, or is a legend target while the legendStubs parameter
     * is not true. It is also dropped when it is an untransformed rectangle or ellipse under one
     * pixel wide or high, or when it flattens to fewer than three points.
     */
    private void commitPending() {
        if (pending == null) {
            return;
        }

        ItemInfo info = pending.info;
        Shape shape = pending.shape;
        boolean filled = pending.isFilled;
        pending = null;
        if (info == null) {
            return;
        }

        Map meta = (Map) info.get(ItemInfo.META_KEY);
        if (meta == null && info.get(ItemInfo.POPUP_KEY) == null) {
            return;
        } //nothing to say

        //exclude legend stubs unless the legendStubs parameter is "true"
        if ("legendTarget".equals(info.get(ItemInfo.CLASS_KEY)) &&
                !"true".equals(parameters.get("legendStubs"))) {
            return;
        }

        StringWriter piece = new StringWriter();
        // Any rotation sends even rectangles and circles through the polygon path, since once
        // rotated they are no longer axis-aligned.
        boolean needsPath = !transform.isIdentity();
        if (!needsPath) { //depending on shape class, see if can avoid reassembling
            if (shape instanceof Rectangle2D) {
                Rectangle2D r = (Rectangle2D) shape;
                if (r.getWidth() < 1 ||
                        r.getHeight() < 1)
                    return;
                // No shape attribute is written, so the HTML default rect applies; coords are
                // left, top, right, bottom, rounded, so x=10.4, y=5, w=20, h=3 gives 10,5,30,8.
                piece.write("<area");

                writeSimpleCoords(new double[] {r.getMinX(), r.getMinY(),
                    r.getMaxX(), r.getMaxY()}, piece);

            } else if (shape instanceof Ellipse2D) {
                Ellipse2D oval = (Ellipse2D) shape;
                if (oval.getWidth() < 1 || oval.getHeight() < 1)
                    return;
                // Only an exact circle can use the circle AREA, whose coords are centre x, centre
                // y and radius; other ellipses are flattened into polygons.
                if (oval.getWidth() == oval.getHeight()) { //circle
                    piece.write("<area shape=\"circle\"");

                    writeSimpleCoords(new double[] {oval.getCenterX(),
                        oval.getCenterY(),
                        oval.getHeight() / 2d}, piece);
                } else
                    needsPath = true;
            } else
                needsPath = true;
        }

        if (needsPath) { //a shape that cannot be immediately add to piece, or a transformed shape

            // A false result means too few distinct points, and the piece is dropped without being
            // added.
            boolean success = writeShapeCoords(shape, piece, filled);
            if (!success)
                return;
        }

        // Attributes follow the coords in a fixed order: the title from the popup, then those from
        // the metadata, then the closing of the tag.
        String popup = (String) info.get(ItemInfo.POPUP_KEY);
        if (popup != null && popup.length() > 0) {
            piece.write(" title=\"" + quote(popup, false) + "\"");
        }
        writeMeta(meta, piece); //escaping of pairs and vals occurs here
        piece.write("/>");
        String pieceString = piece.getBuffer().toString();
        pieces.add(pieceString);
        Log.finer("ImagemapProcessor", "commitPending",
                "Adding " + pieceString);
    }

    /**
     * Rounds each value with toInt and joins the results with commas, so {10.4, 5, 30.4, 8} is
     * written as coords="10,5,30,8".
     */
    private void writeSimpleCoords(double[] coords, StringWriter out) {
        out.write(" coords=\"");
        out.write(Integer.toString(toInt(coords[0])));
        for (int i = 1; i < coords.length; i++) {
            out.write(',');
            out.write(Integer.toString(toInt(coords[i])));
        }
        out.write("\"");
    }

    /**
     * Splits at the last semicolon into href and target, so page.html;_blank gives href page.html
     * and target _blank; without a semicolon the whole string is the href, and a null or empty
     * string writes nothing.
     */
    private void writeLink(String string, StringWriter out) {
        if (string != null && string.length() > 0) {
            int index = string.lastIndexOf(";");
            if (index >= 0 && index < string.length()) {
                out.write(" href=\"" + quote(string.substring(0, index), false) +
                        "\"");
                out.write(" target=\"" + quote(string.substring(index + 1), false) + "\"");
            } else
                out.write(" href=\"" + quote(string, false) + "\"");
        }

    }

    /**
     * Writes one attribute for each usable metadata key, in the map's iteration order. Keys ending
     * in _function only name the handler for another key, and keys that are not valid attribute
     * names are skipped. link and linkID become href/target and id. Any other key becomes a script
     * call: onclick with value a'b and no onclick_function gives onclick="vizml_onclick('a\'b');".
     */
    private void writeMeta(Map meta, StringWriter out) {
        if (meta == null)
            return;
        boolean needsID = false;
        String defaultID = null;
        for (Iterator iterator = meta.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            if (key.endsWith("_function") || !isAttributeName(key))
                continue;

            String value = (String) meta.get(key);
            if (key.equals("link"))
                writeLink(value, out);
            else if (key.equals("linkID")) //provide as simple functional ID
                out.write(" id=\"" + quote("link_" + (value), false) + "\"");
            else {
                String function = (String) meta.get(key + "_function");
                if (function == null) {
                    // A handler name is built from the key when none is given, and that case also
                    // asks for a default id.
                    function = "vizml_" + key;
                    needsID = true;
                }


                // When the passThis parameter is true, the element itself is passed as the first
                // argument, before the value.
                if (Boolean.valueOf((String) parameters.get("passThis")).booleanValue()) {
                    // The value is escaped for a script string first and then for the HTML
                    // attribute, so the browser decodes the attribute back into a script literal.
                    out.write(" " + key + "=\"" + quote(function, false) + "(this,'" +
                            quote(escapeScript(value), false) + "');\"");
                } else
                    out.write(" " + key + "=\"" + quote(function, false) + "('" +
                            quote(escapeScript(value), false) + "');\"");
                // Keeps the last handler value written; it becomes the default id below.
                defaultID = value;
            }
        }
        // An explicit linkID has already written an id, so the default is added only when there is
        // none.
        if (needsID && !meta.containsKey("linkID")) //provide a default if no linkID provided
            out.write(" id=\"" + quote("link_" + defaultID, false) + "\"");
    }

    /**
     * Flattens the shape, after the current transform, into straight segments within 1.5 units of
     * the curve and keeps the rounded move and line points. Close segments add nothing, since a
     * polygon area is closed anyway. A point equal to the one before it is skipped. Returns false
     * and writes nothing when fewer than three points remain.
     */
    private boolean writeShapeCoords(Shape s, StringWriter out, boolean filled) {
        List at = new LinkedList();
        // Sentinel start value; it causes a skip only if the first point rounds to exactly these
        // extreme coordinates.
        Point lastPoint = new Point(Integer.MIN_VALUE, Integer.MAX_VALUE);
        PathIterator it =
                s.getPathIterator(transform, 1.5);
        while (!it.isDone()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                Point p = getCoordPoint();
                if (p.equals(lastPoint)) {
                    it.next();
                    continue;
                }
                at.add(p);
                lastPoint = p;
            } else if (type == PathIterator.SEG_LINETO) {
                Point p = getCoordPoint();
                if (p.equals(lastPoint)) {
                    it.next();
                    continue;
                }
                at.add(p);
                lastPoint = p;
            }
            it.next();
        }

        // An unfilled two-point line, for instance, becomes four points here and so passes the
        // three-point check below.
        if (filled == false) { //widen an unfilled path into a band 4 pixels high
            at = makeOutline(at); //force region from a line which would be only width 1
        }

        if (at.size() < 3) {
            return false;
        }
        out.write("<area shape=\"poly\" coords=\"");
        boolean first = true;
        for (Iterator iterator = at.iterator(); iterator.hasNext(); ) {
            Point p = (Point) iterator.next();
            if (first)
                first = false;
            else
                out.write(',');
            out.write(Integer.toString(p.x));
            out.write(',');
            out.write(Integer.toString(p.y));
        }
        out.write("\"");
        return true;
    }

    /**
     * Builds a closed band around a polyline. Each point is added moved 2 up at the front and 2
     * down at the back, so the result runs back along the top and forward along the bottom. Points
     * (0,10) and (50,10) give (50,8), (0,8), (0,12), (50,12). The offset is vertical only.
     */
    private List makeOutline(List at) {
        LinkedList newAt = new LinkedList();
        for (Iterator iterator = at.iterator(); iterator.hasNext(); ) {
            Point p = (Point) iterator.next();
            newAt.addFirst(new Point(p.x, p.y - 2));
            newAt.addLast(new Point(p.x, p.y + 2));
        }
        at = newAt;
        return at;
    }

    private Point getCoordPoint() {
        return new Point(toInt(coords[0]), toInt(coords[1]));
    }

    /**
     * Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
     */
    private int toInt(double v) {
        return (int) Math.round(v);
    }

    /**
     * Accepts a non-empty name without whitespace, control characters, quotes, angle brackets,
     * slash or equals sign, so a metadata key cannot end the attribute or the tag it is written
     * into.
     */
    private static boolean isAttributeName(String name) {
        if (name == null || name.length() == 0)
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) ||
                    c == '"' || c == '\'' || c == '<' || c == '>' ||
                    c == '/' || c == '=')
                return false;
        }
        return true;
    }

    /**
     * Also escapes U+2028 and U+2029, which end a line inside a script string literal just as a
     * newline does.
     */
    private static String escapeScript(String text) {
        //escapes text for use inside a JavaScript string literal
        int len = text.length();
        StringBuilder buffer = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '\\')
                buffer.append("\\\\");
            else if (c == '\'')
                buffer.append("\\'");
            else if (c == '\"')
                buffer.append("\\\"");
            else if (c == '\n')
                buffer.append("\\n");
            else if (c == '\r')
                buffer.append("\\r");
            else if (c == '\u2028')
                buffer.append("\\u2028");
            else if (c == '\u2029')
                buffer.append("\\u2029");
            else
                buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * Single quotes are not escaped, and every attribute this class writes uses double quotes; all
     * calls here pass false for translateBreaks.
     */
    private String quote(String text, boolean translateBreaks) {
        //escapes for HTML attributes; optionally turns carriage returns into <br>
        int len = text.length();
        StringBuilder buffer = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            if (c == '&')
                buffer.append("&amp;");
            else if (c == '<')
                buffer.append("&lt;");
            else if (c == '>')
                buffer.append("&gt;");
            else if (c == '\"')
                buffer.append("&quot;");
            else if (translateBreaks && c == '\r')
                buffer.append("<br>");
            else
                buffer.append(c);
        }
        return buffer.toString();
    }

    // a shape waiting to be written, with its merged item info
    private class ShapeCommand {
        Shape shape = null;
        ItemInfo info = null;
        private boolean isFilled = false;

        /**
         * Keeps an ItemInfo built from the given identifier and entries rather than the caller's
         * reference, since addMeta later combines more info with it; a null info stays null, and
         * commitPending then drops the shape.
         */
        private ShapeCommand(Shape shape, ItemInfo info) {
            this.shape = shape;
            this.info = info == null ? null :
                        ItemInfo.makeItemInfo(info.getIdentifier(),
                    info.getAll());
        }

    }
}
