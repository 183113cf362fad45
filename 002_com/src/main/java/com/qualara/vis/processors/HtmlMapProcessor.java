/*
 * Collects drawing calls as pending shape commands and turns shapes into HTML image-map area
 * markup, leaving subclasses to decide when and how each command is written through commitPending.
 * Paint, stroke and clip changes are ignored; draw, fill, drawString and drawInternal all go
 * through doShape, which holds one pending ShapeCommand and commits it when a different shape
 * arrives, before text and before a rotation. Helpers flatten a shape under the accumulated
 * rotation into an integer polygon, turn unfilled paths into thin bands, and write coords, href
 * and target attributes, escaping text with quote.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Copyright;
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
import java.awt.geom.PathIterator;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

/** HtmlMapProcessor
 *   A base class to support image maps from any output file format.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class HtmlMapProcessor extends GraphicsProcessor {
    
    /**
     * Stays black here because setPaint ignores its argument, so getColor is derived from black
     * unless a subclass assigns this field.
     */
    protected Paint paint = Color.black;
    protected Font font = null;
    /**
     * Scratch buffer filled by PathIterator.currentSegment, which writes up to six floats;
     * getCoordPoint reads only the first pair, which is enough because the flattening iterator
     * yields only move and line segments.
     */
    protected float[] coords = new float[6];
    /**
     * The shape waiting to be committed; doShape replaces it only after calling commitPending on
     * the previous one.
     */
    protected ShapeCommand pending = null;
    protected List<String> pieces = new LinkedList<String>();
    /**
     * Starts as the identity; each rotate call concatenates onto it, so rotations accumulate and
     * apply to every shape flattened afterwards.
     */
    protected AffineTransform transform = AffineTransform.getRotateInstance(0.0);
    
    public HtmlMapProcessor(Shape size, boolean pageBased) {
        super(size, pageBased);
    }

    public void setPaint(Paint paint) {
        // NOOP
    }

    public void setStroke(BasicStroke stroke) {
        // NOOP
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }
    
    public Font getFont() {
        return font;
    }
    
    protected void setClip(Area area) {
        // NOOP
    }

    protected void addMeta(ShapeCommand sc, ItemInfo info) {
        sc.info = ItemInfo.merge(sc.info, info);
    }

    /**
     * Widens a polyline into a closed band 4 pixels tall: points shifted up by 2 are prepended, so
     * they come out reversed, and points shifted down are appended. For (0,0),(10,0) the result is
     * (10,-2),(0,-2),(0,2),(10,2).
     */
    protected List<Point> makeOutline(List<Point> in) {
        LinkedList<Point> out = new LinkedList<Point>();
        for (Point p: in) {
            out.addFirst(new Point(p.x, p.y - 2));
            out.addLast(new Point(p.x, p.y + 2));
        }
        return out;
    }
    
    protected Point getCoordPoint() {
    	return new Point(toInt(coords[0]), toInt(coords[1]));
    }
    
    /**
     * Rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
     */
    protected int toInt(double x) {
        return (int)Math.round(x);
    }
    
    /**
     * Needs at least one value, since c[0] is written before the loop; each value is rounded
     * through toInt.
     */
    protected void writeSimpleCoords(double[] c, StringWriter out) {
        out.write(" coords=\"");
        out.write(Integer.toString(toInt(c[0])));
        for (int i = 1; i < c.length; i++) {
            out.write(',');
            out.write(Integer.toString(toInt(c[i])));
        }
        out.write("\"");
    }

    /**
     * Takes the link from args[0] and splits it at its last semicolon into href and target, so
     * "page.html;_blank" writes href="page.html" target="_blank". Splitting happens before quoting
     * because quote turns ';' into a character reference.
     */
    protected void writeLink(String[] args, StringWriter out) {
        if (args == null || args[0].length() <= 0)
            return;
        int lastSemi = args[0].lastIndexOf(";");
        if (lastSemi < 0 || lastSemi >= args[0].length()) {
            out.write(" href=\"" + quote(args[0], false, false) + "\"");
            return;
        }
        
        String target = args[0].substring(0, lastSemi);
        out.write(" href=\"" + quote(target, false, false) + "\"");
        target = args[0].substring(lastSemi + 1);
        out.write(" target=\"" + quote(target, false, false) + "\"");
    }

    /**
     * Writes an unclosed area tag, so the caller can append more attributes. It returns false and
     * writes nothing when the polygon has fewer than three points, because that cannot enclose an
     * area.
     */
    protected boolean writeShapeCoords(Shape shape, StringWriter out, boolean fill) {
        List<Point> pp = makePolygon(shape, fill);
        if (pp.size() < 3)
            return false;
        out.write("<area shape=\"poly\" coords=\"");
        boolean first = true;
        for (Point p : pp) {
            if (first) {
                first = false;
            } else {
                out.write(',');
            }
            out.write(Integer.toString(p.x));
            out.write(',');
            out.write(Integer.toString(p.y));
        }
        out.write("\"");
        return true;
    }
    
    protected List<Point> makePolygon(Shape shape, boolean fill) {
        List<Point> result = new LinkedList<Point>();
        // Sentinel that a real first point is not expected to match, so the first point is not
        // dropped as a duplicate.
        Point last = new Point(Integer.MIN_VALUE, Integer.MAX_VALUE);
        // The flatness of 1.5 turns curves into line segments. All subpaths go into one list, and
        // close segments add no point.
        PathIterator it = shape.getPathIterator(transform, 1.5);
        while (!it.isDone()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                Point p = getCoordPoint();
                // Consecutive points that round to the same pixel are skipped, so short segments
                // do not produce repeated coordinates.
                if (p.equals(last)) {
                    it.next();
                    continue;
                }
                result.add(p);
                last = p;
            } else if (type == PathIterator.SEG_LINETO) {
                Point p = getCoordPoint();
                if (p.equals(last)) {
                    it.next();
                    continue;
                }
                result.add(p);
                last = p;
            }
            it.next();
        }
        if (!fill) {
            result = makeOutline(result);
        }
        return result;
    }
    
    /**
     * Escapes HTML-significant characters and several others as entities, and backslash-escapes
     * quotes and backslashes for use inside a single-quoted string. For example, ("a&b", false,
     * true) gives 'a&amp;b'. Null or empty input gives two single quotes, whatever the flags.
     */
    protected String quote(String s, boolean removeLineBreaks, boolean singleQuote) {
        if (s == null || s.length() == 0)
            return "''";
        
        int len = s.length();
        StringBuilder b = new StringBuilder(len + 2);
        
        if (singleQuote) {
            b.append("'");
        }
        
        for(int i=0; i<len; i++) {
            char ch = s.charAt(i);
            if( ch == '&' )
                b.append( "&amp;" );
            else if( ch == '<' )
                b.append( "&lt;" );
            else if ( ch == '>' )
                b.append( "&gt;" );
            else if( ch == '"' )
                b.append( "&quot;" );
            else if( ch == ';' )
                b.append( "&#059;" );                   
            else if( ch == '$' )
                b.append( "&#036;" );                   
            else if( ch == '%' )
                b.append( "&#037;" );                   
            else if( ch == '*' )
                b.append( "&#042;" );                   
            else if( ch == ',' )
                b.append( "," );                   
            else if( ch == '\'' )
                b.append( "\\'" );                   
            else if( ch == '\\' )
                b.append( "\\\\" );                   
            else if( removeLineBreaks && ch == '\r' )
                b.append( "<br>" );                   
            else 
                b.append( ch );

        }
        
        if (singleQuote) {
            b.append("'");
        }
        
        return b.toString();
    }
    
    public void draw(Shape shape) {
        doShape(shape, info, false);
    }
    
    public void fill(Shape shape) {
        doShape(shape, info, true);
    }

    protected abstract void commitPending();
    
    /**
     * When the same Shape object is drawn and then filled, both calls collapse into one command
     * with merged info, which is committed at once. A different shape first commits the old
     * command and then starts a new one.
     */
    private void doShape(Shape shape, ItemInfo info, boolean isFill) {
        if (pending == null) {
            pending = new ShapeCommand(shape, info);
            addMeta(pending, info);
        } else if (pending.shape == shape) {
            addMeta(pending, info);
            commitPending();
        } else {
            commitPending();
            pending = new ShapeCommand(shape, info);
            addMeta(pending, info);
        }
        if (isFill) {
            pending.isFilled = true;
        }
    }
    
    /**
     * Builds the text's glyph outline at baseline (x, y) with the current font, so setFont must
     * have been called first. The outline is recorded as drawn, not filled.
     */
    public void drawString(String s, float x, float y) {
        GlyphVector renderer = font.createGlyphVector(getFontRenderContext(), s);
        Shape shape = renderer.getOutline(x, y);
        doShape(shape, info, false);
    }
    
    public void drawInternal( DrawableText text )
    {
        // Commits first so that a text boundary is never merged with a pending shape.
        commitPending();
        Shape shape = text.getBoundary( BoundaryOption.LOGICAL);
        boolean fill = text.getDecoration().hasBorder();
        doShape( shape, info, fill );
    }
    
    public void rotate(double angle, float x, float y) {
        // Commits before changing the transform, so the pending shape is finished before later
        // shapes are rotated.
        commitPending();
        transform.rotate(angle, x, y);
    }

    /** 
     * ShapeCommand
     *   A grouping of a Java shape and a set of user preferences, so that the 
     *   preferences may be assigned to a canvas as needed.
     */
    protected class ShapeCommand {
        Shape shape = null;
        ItemInfo info = null;
        boolean isFilled = false;
        
        /**
         * Builds a fresh ItemInfo from the given one's identifier and entries, rather than keeping
         * the caller's object; a null info stays null.
         */
        ShapeCommand(Shape s, ItemInfo i) {
            this.shape = s;
            this.info = (i == null) ? null : ItemInfo.makeItemInfo(i.getIdentifier(), i.getAll());
        }
        
        public Shape getShape() {
            return shape;
        }
        
        public ItemInfo getInfo() {
            return info;
        }
        
        public boolean isFilled() {
            return this.isFilled;
        }
    }
}
