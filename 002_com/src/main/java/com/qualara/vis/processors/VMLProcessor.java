package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.interaction.LinkModeType;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;
import com.qualara.vis.util.RadialGradient;
import com.qualara.vis.util.RectangleUtilities;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.util.Utilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A class to output a visualization to VML.
 * <ol>
 *  <li>Colors are RGB in hex quantities, starting with '#'.
 *  <li>Opacity goes from 0 to 1.
 *  <li>We define shortDash, dash, dot etc. to be simple width-dependent
 *      patterns.
 *  <li>Group coordinates are separate from the outside coordinates.
 * </ol>
 */
public class VMLProcessor extends GraphicsProcessor {
    
    /**
     * Number formatter for general purpose numbers.
     */
    private final static DecimalFormat numberFormat = new DecimalFormat("0.#");
    
    /**
     * Number formatter for formatting decimals to 2 places.
     */
    private final static DecimalFormat number2placesFormat =
        new DecimalFormat("0.##");
    
    /**
     * The paint to draw to.
     */
    private Paint paint = Color.black;
    
    /**
     * The font to use.
     */
    private Font font = null;
    
    /**
     * The stroke to use.
     */
    private BasicStroke stroke = new BasicStroke(1);
    
    /** The output writer. */
    private final PrintWriter out;
    
    /** Whether we created the writer and will need to close it. */
    private boolean closeWriter;
    
    /**
     * An additional scale factor to convert coordinates to integers.
     */
    private final double scale;
    
    /**
     * Workspace for path iterator calls.
     */
    private float[] coords = new float[6];
    
    /** Whether to write html tags around the output. */
    private final boolean writeHTML;

    /** Whether to write javascript event stubs. */
    private boolean writeJavascriptStubs;
    
    /** Whether to draw text as paths. */
    private final boolean textAsPaths;
    
    /** The pending shape to draw. */
    private ShapeCommand pending = null;
    
    /** The current group ID. */
    private String currentGroupID = null;
    
    /** The current group class. */
    private String currentGroupPart = null;
    
    /** The current "main" (case-based) group ID. */
    private String currentMainGroupID = null;
    
    /** The current "main" (case-based) group class. */
    private String currentMainGroupPart = null;        
    
    /**
     * The transform to use for drawing operations.
     */
    private AffineTransform transform =
        AffineTransform.getRotateInstance(0.0); // identity
    
    /**
     * The color for the pattern.
     */
    private Color patternColor = null;
    
    /**
     * The pattern index.  If this is not positive, no pattern is used.
     */
    private int patternIndex = 0;

    /** The stack of group bounds we've seen. The top is the current bounds. */
    private Stack groupBoundsStack;

    /** JavaScript to define the functions. */
    private String javascript = null;
    
    /** The clip shape. */
    private Area clip = null;

    /**
     * Parameter key for the base of the pattern URL.
     */
    private final String PATTERN_URL_KEY = "patternURL";

    /** Keys for all receivers of brushing. */
    private final List brushReceivers = new LinkedList();
    
    /** Keys for all sources of brushing. */
    private final List brushSources = new LinkedList();

    /**
     * Creates a new processor that will write VML to the specified output
     * stream, with additional javascript code for the page.  The javascript
     * is assumed to implement routines such as vizml_highlight and
     * vizml_unhighlight.  This writes the output stream using UTF-8.
     * @param os the output stream (must not be null).
     * @param writeHTML true if we should write HTML header/footer info.
     * @param asPaths true if we should render text as paths.
     * @param patternURLBase the default base for the pattern URL.  The full
     * URL is formed by appending the number of the pattern and file
     * extension will be ".png".
     * @param javascript the javascript code to use.  If this is null, we will
     * use the built-in methods.
     */
    public VMLProcessor(OutputStream os, boolean writeHTML,
            boolean asPaths, String patternURLBase, String javascript) {
        // Only a writer built here from a stream is closed in finish; a writer passed in is left
        // open for the caller.
        this(wrapStream(os), writeHTML, asPaths, patternURLBase, javascript);
        closeWriter = true;
    }
    
    /**
     * Creates a new processor that will write VML to the specified output
     * stream, using the built-in javascript.  This writes the output
     * stream using UTF-8.
     * @param os the output stream (must not be null).
     * @param writeHTML true if we should write HTML header/footer info.
     * @param asPaths true if we should render text as paths.
     * @param patternURLBase the default base for the pattern URL.  The full
     * URL is formed by appending the number of the pattern and file
     * extension will be ".png".
     */
    public VMLProcessor(OutputStream os, boolean writeHTML,
                        boolean asPaths, String patternURLBase) {
        this(wrapStream(os), writeHTML, asPaths, patternURLBase, null);
        closeWriter = true;
    }
    
    /**
     * Creates a new processor that will write VML to the specified writer.
     * @param out the writer (must not be null).
     * @param writeHTML true if we should write HTML header/footer info.
     * @param asPaths true if we should render text as paths.
     * @param patternURLBase the default base for the pattern URL.  The full
     * URL is formed by appending the number of the pattern and file
     * extension will be ".png".
     */
    public VMLProcessor(PrintWriter out, boolean writeHTML,
            boolean asPaths, String patternURLBase) {
        this(out, writeHTML, asPaths, patternURLBase, null);
    }

    /**
     * Creates a new processor that will write VML to the specified writer.
     * @param out the writer (must not be null).
     * @param writeHTML true if we should write HTML header/footer info.
     * @param asPaths true if we should render text as paths.
     * @param patternURLBase the default base for the pattern URL.  The full
     * URL is formed by appending the number of the pattern and file
     * extension will be ".png".
     * @param javascript the javascript code to use.  If this is null, we will
     * use the built-in methods.
     */
    public VMLProcessor(PrintWriter out, boolean writeHTML,
                        boolean asPaths, String patternURLBase,
                        String javascript) {
        super(null, true);
        this.writeHTML = writeHTML;
        this.textAsPaths = asPaths;
        // Coordinates are written as integers, so this factor keeps sub-pixel detail: ten steps
        // per pixel, or a thousand for glyph outlines drawn as paths.
        scale = textAsPaths ? 1000.0 : 10.0;
                
        this.out = out;
        closeWriter = false;
        needsInvisibles = true;
             
        // Load the JS.
        if (javascript == null) {
            try {
                // With no script given, the built-in script is read from the class path; if it
                // cannot be read, an empty script is used and the error is logged instead of
                // thrown.
                InputStream is = this.getClass().getResourceAsStream("VML.js");  
                this.javascript = new String(Utilities.toByteArray(is));
            }
            catch (Exception e) {
                Log.severe("VMLProcessor", "<init>", "Cannot read VML javascript resource");
                this.javascript = "";
            }
        }
        else {
            this.javascript = javascript;
        }
        
        // Set defaults for uninitialized values.
        parameters.put("highlightFillColor", "yellow");
        parameters.put("highlightStrokeColor", "yellow");
        parameters.put("highlightStrokeWidth", "2px");
        parameters.put("includeJavaScript", "true");
        // The key is stored even when the base is null, so setPattern still takes patterns and the
        // fill would then use "null" as the URL base.
        parameters.put(PATTERN_URL_KEY, patternURLBase);
        parameters.put("passThis", "true");
        parameters.put("legendStubs", "true");
        
        // The script text is rebuilt here and again on every parameter change, so the highlight
        // variables always follow the current parameters.
        buildJavaScript();
    }
    
    /**
     * Records the brushing sources and receivers of the specification.
     * @param specification the visualization specification.
     */
    @Override
    public void setSpecification(VisualizationSpecification specification) {
        InteractionSpecification[] list =
            specification.getInteractionSpecifications();
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof BrushingSpecification) {
                BrushingSpecification spec =
                    (BrushingSpecification) list[i];
                // A specification that is neither pure receiver nor pure source adds its target to
                // both lists.
                if (spec.getLinkMode() != LinkModeType.RECEIVER) {
                    brushSources.add(spec.getTarget().getId());
                }
                if (spec.getLinkMode() != LinkModeType.SOURCE) {
                    brushReceivers.add(spec.getTarget().getId());
                }
            }
        }
    }
    
    /**
     * Wraps an outputstream in a PrintWriter using UTF-8 encoding.
     * @param os The output stream to wrap.
     * @return The new print writer.
     */
    private static PrintWriter wrapStream(OutputStream os) {
        try {
            return new PrintWriter(new OutputStreamWriter(os, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.warning("VMLProcessor", "<init>", "UTF-8 encoding does not exist");
            // The platform default encoding is used only when UTF-8 is unavailable.
            return new PrintWriter(os);
        }
    }

    /**
     * Sets the specified parameter, and rechecks any parameters that will
     * need to be reset as a result: highlightFillColor, highlightStrokeColor,
     * and highlightStrokeWidth.
     * @param key the parameter key.
     * @param value the value to use.
     */
    @Override
    public void setParameter(String key, Object value) {
        super.setParameter(key, value);
        buildJavaScript();
    }
    
    /**
     * Sets the specified parameter, and rechecks any parameters that will
     * need to be reset as a result: highlightFillColor, highlightStrokeColor,
     * and highlightStrokeWidth.
     * @param key the parameter key.
     * @param value the value to use.
     */
    @Override
    public void setParameter(String key, String value) {
        super.setParameter(key, value);
        buildJavaScript();
    }

    /**
     * This builds the javascript text and saves the result as the JavaScript
     * parameter.
     */
    private void buildJavaScript() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        
        pw.println("<script language=\"JavaScript\">");
        
        Color fillColor = 
            NamedColor.getColor((String) parameters.get("highlightFillColor"));
        Color strokeColor = NamedColor.getColor(
            (String) parameters.get("highlightStrokeColor"));
        // The script body sits inside an HTML comment so browsers that do not run scripts do not
        // show it as text.
        pw.println("<!--");
        pw.println("var vizml_highlightFillColor=\"" +
            getColorAsHex(fillColor) + "\";");
        pw.println("var vizml_highlightStrokeColor=\"" +
            getColorAsHex(strokeColor) + "\";");
        // The width is escaped because, unlike the colors, it is written into the script as free
        // text.
        pw.println("var vizml_highlightStrokeWidth=\"" +
            escapeJavaScript(String.valueOf(
                parameters.get("highlightStrokeWidth"))) + "\";");
        pw.write(javascript);
        pw.write("-->");
        pw.println("</script>");
        
        parameters.put("JavaScript", sw.getBuffer().toString());
    }

    /**
     * Starts writing the file.
     * @param size the size.
     */
    @Override
    public void start(Dimension2D size) {
        if (writeHTML) {
            out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0//EN\" >");
            out.println("<html xmlns:v=\"urn:schemas-microsoft-com:vml\">");
            out.println("<head>");
            out.println("  <style>");
            out.println("    v\\:* { behavior: url(#default#VML); }");
            out.println("  </style>");
            out.println("</head>");
            out.println("<body>");
        }
        
        String s = (String) parameters.get("includeJavaScript");
        // "stubs" turns on the event attributes without writing the script; "true" does both.
        writeJavascriptStubs = s.equals("true") || s.equals("stubs");
        if (s.equals("true")) {
            out.println(parameters.get("JavaScript"));
        }
        
        // The group size is given in whole pixels, while coordsize uses the scaled units, so every
        // child coordinate is measured in those finer units.
        out.println(
            "<v:group style=\"position:absolute;width:" +
            ((int) Math.round(size.getWidth())) + "px;height:" +
            ((int) Math.round(size.getHeight())) + "px\"" +
            " coordsize=\"" + scale(size.getWidth()) + "," +
                scale(size.getHeight()) + "\">");
        
        // We consider the coordinate of the topleft.
        this.groupBoundsStack = new Stack();
        // The page bounds form the bottom of the stack; group and shape positions are written
        // relative to the top entry.
        this.groupBoundsStack.push(
            new Rectangle2D.Double(0.0, 0.0, size.getWidth(), size.getHeight()));
    }

    /**
     * Finishes writing.  This should be called before closing the output
     * stream.
     */
    @Override
    public void finish() {
        // The pending shape must be written before the closing tags, or it would be lost or
        // written outside the group.
        commitPending();
        finishInfoGrouping();
        out.println("</v:group>");
        
        if (writeHTML) {
            out.println("</body>");
            out.println("</html>");
        }
        
        if (closeWriter) {
            out.close();
        }
    }

    /**
     * Starts a new group.
     * @param bounds the bounding box.
     * @param idName the ID of the group.
     * @param className the class of the group.
     */
    @Override
    public void startGroup(Rectangle2D bounds, String idName, String className) {
        // Any buffered shape and open info group belong to the enclosing group, so they are closed
        // before the new group starts.
        commitPending();
        finishInfoGrouping();
        
        // The left/top coordinates are relative to the parent group, and
        // coords are relative topleft.  But, the bounds come in relative to
        // the final page, which is the first group.
        Rectangle2D groupBounds = (Rectangle2D) groupBoundsStack.peek();
        
        out.print("<v:group");
        if (idName != null) {
            out.print(" id=\"" + quote(idName, false) + "\"");
            currentMainGroupID = idName;
            currentGroupID = idName;
        }
        if (className != null) {
            out.print(" class=\"" + quote(className, false) + "\"");
            currentMainGroupPart = className;
            currentGroupPart = className;
        }
        out.print(" style=\"position:absolute;");
        out.print("left:" +
                scale(bounds.getMinX() - groupBounds.getX()) + "px;");
        out.print("top:" +
                scale(bounds.getMinY() - groupBounds.getY()) + "px;");
        out.print("width:" + scale(bounds.getWidth()) + "px;");
        out.print("height:" + scale(bounds.getHeight()) + "px");
        out.println("\" coordsize=\"" +
            scale(bounds.getWidth()) + "," + scale(bounds.getHeight()) + "\">");
        
        // The stack is pushed only after the offsets were found from the parent bounds.
        groupBoundsStack.push(bounds);
        
        super.startGroup(bounds, idName, className);
    }
    
    /**
     * Ends a group.
     */
    @Override
    public void finishGroup() {
        // The pending shape still belongs to this group, so it is written before the closing tag
        // and before the bounds are popped.
        super.finishGroup();

        commitPending();
        finishInfoGrouping();
        out.println("</v:group>");
        
        groupBoundsStack.pop();
    }
    
    /**
     * Sets the paint to use.
     * @param paint the paint to use.
     */
    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Sets the pattern.  This is ignored unless a pattern URL is set.
     * @param patternIndex the pattern index.
     * @param patternColor the pattern color.
     */
    @Override
    public void setPattern(int patternIndex, Paint patternColor) {
        // A pattern set while no URL base key is present is dropped, and the earlier index stays
        // in use.
        if (parameters.containsKey(PATTERN_URL_KEY)) {
            this.patternIndex = patternIndex;
            this.patternColor = NamedColor.getMainColor(patternColor);
        }
    }

    /**
     * Sets the stroke to use.
     * @param s the stroke to use.
     */
    @Override
    public void setStroke(BasicStroke s) {
        stroke = s;
    }
    
    /**
     * Sets the font to use.
     * @param f the font to use.
     */
    @Override
    public void setFont(Font f) {
        font = f;
    }

    /**
     * Returns the current color.
     * @return the current color (if the paint is not a color, in gradients,
     * etc., the main color is returned.
     */
    @Override
    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }
    
    /**
     * Returns the current font.
     * @return the current font.
     */
    @Override
    public Font getFont() {
        return font;
    }
    
    /**
     * Draws a shape.  If the same shape is pending from a fill, the outline
     * is combined with that fill into one VML element.
     * @param s the shape to draw.
     */
    @Override
    public void draw(Shape s) {
        Color strokeColor = NamedColor.getMainColor(paint);

        // An outline is held back so that a following fill of the same shape object can join it in
        // one element.
        if (pending == null) {
            pending = new ShapeCommand(s, info, null, strokeColor,
                stroke, 0, null, null, null);
            addMeta(pending, info);
            
        } else if (pending.shape == s) {
            // Combine drawing info.
            addMeta(pending, info);
            pending.strokeColor = strokeColor;
            pending.stroke = stroke;
            commitPending();

        } else {
            commitPending();
            pending = new ShapeCommand(s, info, null, strokeColor,
                stroke, 0, null, null, null);
            addMeta(pending, info);            
        }
    }

    /**
     * Fills a shape for VML.  If the same shape is pending from a draw, the
     * fill is combined with that outline into one VML element.
     * @param s the shape to fill.
     */
    @Override
    public void fill(Shape s) {
        // A fill is likewise held back so that a following draw of the same shape object can join
        // it.
        if (pending == null) {
            pending = new ShapeCommand(s, info, paint, null, null,
                patternIndex, patternColor, backImage, backImageMethod);
            addMeta(pending, info); 
            
        } else if (pending.shape == s) {
            // Combine drawing info.
            pending.paint = paint;
            pending.patternIndex = patternIndex;
            pending.patternColor = patternColor;
            pending.backImage = backImage;
            pending.backImageMethod = backImageMethod;
            addMeta(pending, info);            
            commitPending();

        } else {
            commitPending();
            pending = new ShapeCommand(s, info, paint, null, null,
                patternIndex, patternColor, backImage, backImageMethod);
            addMeta(pending, info);               
        }
    }

    /**
     * Writes a String to the output file.
     * @param str the text to write.
     * @param x the x-coordinate where the text will be written.  This is the
     * left end of the text.
     * @param y the y-coordinate of the baseline of the text.
     */
    public void drawString(String str, float x, float y) {
        GlyphVector gv = font.createGlyphVector(FontUtility.getFontRenderContext(), str);
        Shape path = gv.getOutline(x, y);
        
        // Skip text outside the visible region.
        if (clip != null && !clip.contains(path.getBounds2D())) {
            return;
        }
        
        // With text drawn as paths the glyph outline is filled like any other shape and no text
        // element is written.
        if (textAsPaths) {
            fill(path);
            return;
        }
        
        commitPending();
        performInfoGrouping(info);

        // The bounds are enlarged by two pixels on each side so the text box does not clip the
        // glyphs.
        Rectangle2D bounds = RectangleUtilities.expand(path.getBounds2D(), 2.0);

        Line2D lineOfText = new Line2D.Double(x,
            y - bounds.getHeight() / 2.0,
            x + bounds.getWidth(),
            y - bounds.getHeight() / 2.0);
        Point2D p1 = transform.transform(lineOfText.getP1(), null);
        Point2D p2 = transform.transform(lineOfText.getP2(), null);

        // We fudge the y-coordinate but not the x-coordinate.  This is 
        // slightly imperfect.
        if (Math.abs(p1.getY() - p2.getY()) < 0.5) {
            // If the drawn line is horizontal, we'll use a text box.
            writeHorizontalLine(str, x, y, font, info,
                bounds.getWidth());
        }
        else {
            // For angled text, we'll write the text along a path.
            writeAngledLine(quote(str, false), lineOfText, font, info);
        }
    }

    /**
     * Draws the specified layout.
     * @param layout the DrawableText to draw.
     */
    @Override
    public void drawInternal(DrawableText layout) {
        layout.draw(this, info);
    }
    
    /**
     * Rotates the coordinate system about the (x, y) point.
     * @param theta the angle (in radians) for the rotation.
     * @param x the x-coordinate of the rotation point.
     * @param y the y-coordinate of the rotation point.
     */
    @Override
    public void rotate(double theta, float x, float y) {
        // Buffered shapes are written before the transform changes, since commitPending reads the
        // current transform.
        commitPending();
        transform.rotate(theta, x, y);
    }
    
    /**
     * Sets the clip, which is used to skip text outside it.
     * @param clip the clip to use.
     */
    @Override
    protected void setClip(Area clip) {
        this.clip = clip;
        // Buffered shapes are written when the clip changes.
        commitPending();
    }
    
    /**
     * Merges the info into the info of the shape command.
     * @param pending the shape command.
     * @param info the info to merge.
     */
    private void addMeta(ShapeCommand pending, ItemInfo info) {
        pending.info = ItemInfo.merge(pending.info, info);
    }
    
    /**
     * Commits the pending shape using the appropriate VML element.
     */
    private void commitPending() {
        if (pending == null) {
            return;
        }
        
        performInfoGrouping(pending.info);

        // These shapes are relative to the group's bounds.
        boolean untransformed = transform.isIdentity();
        // Rectangles, ovals and lines are written as their own elements only without a transform;
        // with one, every shape goes through the transformed path.
        if (untransformed && pending.shape instanceof Rectangle2D) {
            out.print("<v:rect");
            writeBoundsAsStyle((Rectangle2D) pending.shape);
            finishHeaderAndFillStrokeInfo();
            out.println("</v:rect>");
            
        } else if (untransformed && pending.shape instanceof Ellipse2D) {
            out.print("<v:oval");
            writeBoundsAsStyle(pending.shape.getBounds2D());
            finishHeaderAndFillStrokeInfo();
            out.println("</v:oval>");
            
        } else if (untransformed && pending.shape instanceof Line2D) {
            // Line ends are written relative to the current group, like the other shapes.
            Rectangle2D bounds = (Rectangle2D) groupBoundsStack.peek();
            
            out.print("<v:line");
            
            Line2D line = (Line2D) pending.shape;
            
            out.print(" from=\"");
            out.print(scale(line.getX1() - bounds.getX()));
            out.print(",");
            out.print(scale(line.getY1() - bounds.getY()));
            out.print("\" to=\"");
            out.print(scale(line.getX2() - bounds.getX()));
            out.print(",");
            out.print(scale(line.getY2() - bounds.getY()));
            out.print("\"");
            
            finishHeaderAndFillStrokeInfo();
            out.println("</v:line>");
            
        } else {
            // Draw the path -- the group's width and height are both 100%.
            String path = getShapePath(pending.shape, false);
            if (path != null) {
                out.print("<v:shape style=\"width:100%;height:100%\"");
                finishHeaderAndFillStrokeInfo();
                out.print(path);
                out.println("</v:shape>");
            }
        }
        
        pending = null;
    }
    
    /**
     * Writes the remaining header attributes, closes the opening tag and
     * writes the fill and stroke elements.
     */
    private void finishHeaderAndFillStrokeInfo() {
        // A solid opaque color goes into the opening tag as an attribute; any other fill needs a
        // child fill element.
        Color simpleColor = getSimpleColor(pending.paint,
            pending.patternIndex, pending.backImage);
        
        // A shape with neither paint nor back image is marked unfilled, since the element would
        // otherwise be filled.
        if (pending.paint == null && pending.backImage == null) {
            out.print(" filled=\"f\"");
        }
        if (pending.strokeColor != null) {
            // Black is the default stroke color.
            if (!pending.strokeColor.equals(Color.BLACK)) {
                writeColor("strokeColor", pending.strokeColor);
            }
        }
        else {
            out.print(" stroked=\"f\"");
        }
        
        writeMeta(pending);
        
        // The opening tag must stay open until after writeMeta, since the meta adds attributes to
        // it.
        if (simpleColor == null) {
            out.print(">");
            if (pending.paint != null || pending.backImage != null) {
                writeFill(pending.paint, pending.patternIndex, pending.patternColor,
                    pending.backImage, pending.backImageMethod, pending.shape.getBounds2D());
            }
        } else {
            writeColor("fillColor", simpleColor);
            out.print(">");
        }
        
        if (pending.strokeColor != null) {
            writeStroke(pending.strokeColor, pending.stroke);
        }
    }
    
    /**
     * Returns a simple color to use for the fill of this element.  This should
     * be used if the opacity is 100% and we have a simple fill.
     * @param paint the paint object.
     * @param patternIndex the pattern index.
     * @param image the image to fill with.  If this is non-null, then we'll
     * require a more complicated fill template.
     * @return the color to use.  If the paint is not a simple color or if any
     * transparency is used, null is returned.
     */
    private Color getSimpleColor(Paint paint, int patternIndex, SourcedImage image) {
        // Patterns and back images always need a fill element, even over an opaque color.
        if ((patternIndex > 0) || image != null) {
            return null;
        }
        
        if (paint instanceof Color) {
            Color color = (Color) paint;
            if (color.getAlpha() == 255) {
                return color;
            }
        }
        return null;
    }
    
    /**
     * Writes the href and target attributes for the given hotlink.
     * @param hotlink the hotlink to use.  If this contains a semicolon, then
     * the part before the last semicolon is the link, and the part after it
     * is the target; e.g., "url;_top".
     */
    private void writeLink(String hotlink) {
        if (hotlink != null && hotlink.length() > 0) {
            // Only the last semicolon splits the link, so "a;b;_top" gives the link "a;b" and the
            // target "_top".
            int i = hotlink.lastIndexOf(";");
            if (i >= 0 && i < hotlink.length()) {
                out.print(" href=\"" +
                    quote(hotlink.substring(0, i), false) + "\"");
                out.print(" target=\"" +
                    quote(hotlink.substring(i + 1), false) + "\"");
            } else {
                // Just use the link.
                out.print(" href=\"" + quote(hotlink, false) + "\"");
            }                
        }
    }

    private void writeMeta(ItemInfo info) {
        if (info == null) {
            return;
        }
                
        // A receiver ID comes first, so when the meta also has a linkID or events both can add an
        // id to the same tag.
        if (brushReceivers.contains(info.getId())) {
            writeBrushReceiver(info);
        }
        if (brushSources.contains(info.getId())) {
            writeBrushSource(info);
        }
        
        Map meta = (Map) info.get(ItemInfo.META_KEY);
        if (writeJavascriptStubs && meta != null) {
            boolean legendStubs = "true".equals(parameters.get("legendStubs"));
            // Legend targets get no event stubs unless legendStubs is "true".
            boolean ignoreMeta =
                "legendTarget".equals(info.get(ItemInfo.CLASS_KEY))
                    && !legendStubs;
            if (ignoreMeta) {
                return;
            }
            
            // Write out all of the info from the meta.
            boolean needsID = false;
            String defaultID = null;
            Iterator it = meta.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Keys ending in "_function" only name the handler for another key and are not
                // events themselves.
                if (key.endsWith("_function")) {
                    // Ignore this.
                    continue;
                }
                String value = (String) meta.get(key);
                if (key.equals("link")) {
                    writeLink(value);
                } else if (key.equals("linkID")) {
                    out.print(" id=\"" +
                        quote("link_" + value, false) + "\"");
                } else {
                    String function =
                        (String) meta.get(key + "_function");
                    // Without an explicit handler the default script function "vizml_" plus the
                    // key is called.
                    if (function == null) {
                        function = "vizml_" + key;
                        needsID = true;
                    }
                    if (Boolean.valueOf((String) parameters.get("passThis"))
                            .booleanValue()) {
                        out.print(" " + key + "=\"" + function + "(this,'" +
                            quote(escapeJavaScript(value), false) + "');\"");
                    } else {
                        out.print(" " + key + "=\"" + function + "('" +
                            quote(escapeJavaScript(value), false) + "');\"");
                    }
                    // With several events, the value of the last one read becomes the default ID.
                    defaultID = value;
                }
            }
            
            // If we have some legacy events without explicit IDs, we'll use
            // the value instead.
            if (needsID && !meta.containsKey("linkID")) {
                out.print(" id=\"" +
                    quote("link_" + defaultID, false) + "\"");
            }
        }
    }

    /**
     * Writes the brush source information into the style tag.
     * @param info the meta information; if this has no brushing information,
     * we do nothing.
     */
    private void writeBrushSource(ItemInfo info) {
        int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
        if (cases != null && cases.length > 0) {
            // Only the first case is used for the link, so a source and a receiver match on their
            // first cases.
            out.print(" onMouseOver=\"vizml_highlight(" +
                "'link_" + cases[0] + "');\"");
            out.print(" onMouseOut=\"vizml_unhighlight();\"");
        }
    }

    private void writeBrushReceiver(ItemInfo info) {
        int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
        if (cases != null && cases.length > 0) {
            out.print(" id=\"link_" + cases[0] + "\"");
        }
    }

    /** 
     * Writes some special metadata (in addition to the meta stuff) for 
     * the output stream.
     * @param pending the shape command that might specify the title/tooltip.
     */
    private void writeMeta(ShapeCommand pending) {
        if (pending.info == null) {
            return;
        }

        String tooltip = (String) pending.info.get(ItemInfo.POPUP_KEY);
        if (tooltip != null && tooltip.length() > 0) {
            out.print(" title=\"" + quote(tooltip, false) + "\"");
        }

        writeMeta(pending.info);
    }
    
    /**
     * Writes the bounds as a style attribute using " style=\"..\"".
     * @param bounds the bounds to write.
     */
    private void writeBoundsAsStyle(Rectangle2D bounds) {
        Rectangle2D groupBounds = (Rectangle2D) groupBoundsStack.peek();
        
        out.print(" style=\"position:absolute;left:");
        out.print(scale(bounds.getMinX() - groupBounds.getX()));
        out.print("px;top:");
        out.print(scale(bounds.getMinY() - groupBounds.getY()));
        out.print("px;width:");
        out.print(scale(bounds.getWidth()));
        out.print("px;height:");
        out.print(scale(bounds.getHeight()));
        out.print("px\"");
    }
    
    /**
     * Returns the color component in hex.
     * @param component the component.
     * @return the component as a 2-digit lowercase hex number.
     */
    private String getColorComponent(int component) {
        // Components below 16 give one hex digit, so a zero is put in front; e.g. 10 gives "0a".
        String v = Integer.toString(component, 16);
        if (component < 16) {
            return "0" + v;
        }
        return v;
    }

    /**
     * Writes the stroke node.
     * @param color the stroke color.
     * @param stroke the stroke.
     */
    private void writeStroke(Color color, BasicStroke stroke) {
        float[] dashes = stroke.getDashArray();
        int join = stroke.getLineJoin();
        float width = stroke.getLineWidth();
        float opacity = color.getAlpha() / 255.0f;
        
        // Default mode.
        if (dashes == null && join == BasicStroke.JOIN_ROUND
                && width > 0.95 && width < 1.05
                && opacity > 0.95 && opacity < 1.05) {
            return;
        }
        
        out.print("<v:stroke");
        // The weight is compared exactly, so a width of 0.97 that passed the default test still
        // gets a weight when other settings force the element.
        if (width != 1) {
            out.print(" weight=\"" + r(width) + "px\"");
        }
        if (dashes != null) {
            out.print(" dashstyle=\"");
            writeDashArray(dashes, width);
            // An odd-length dash array repeats with its on and off roles swapped, so the pattern
            // is written twice to give an even sequence.
            if (dashes.length % 2 == 1) {
                // Odd number, repeated.
                out.print(" ");
                writeDashArray(dashes, width);
            }
            out.print("\"");
        }
        
        int capStyle = stroke.getEndCap();
        if (capStyle != BasicStroke.CAP_BUTT) {
            if (capStyle == BasicStroke.CAP_SQUARE) {
                out.print(" endcap=\"square\"");
            } else if (capStyle == BasicStroke.CAP_ROUND) {
                out.print(" endcap=\"round\"");
            }
        }

        // Round joins are the default.
        if (join == BasicStroke.JOIN_BEVEL) {
            out.print(" joinstyle=\"bevel\"");
        } else if (join == BasicStroke.JOIN_MITER) {
            out.print(" joinstyle=\"miter\"");
        }
        
        if (opacity < 1) {
            out.print(" opacity=\"" + r2(opacity) + "\"");
        }
        
        out.println("/>");
    }
    
    /**
     * Writes the fill node.
     * @param paint the paint to fill with.
     * @param patternIndex the pattern index.
     * @param patternColor the pattern color.
     * @param backImage the back image, if any.
     * @param backImageMethod the back image method.
     * @param bounds the bounding rectangle of the filled shape.
     */
    private void writeFill(Paint paint, int patternIndex, Color patternColor,
            SourcedImage backImage, ImageStrategyType backImageMethod,
            Rectangle2D bounds) {
        Color fillColor = NamedColor.getMainColor(paint);
        
        // A back image takes priority over the gradient, pattern and plain fill.
        if (backImage != null) {
            if (backImageMethod == ImageStrategyType.CENTER ||
                    backImageMethod == ImageStrategyType.STRETCH) {
                out.print("<v:fill type=\"frame\" src=\"" +
                    quote(String.valueOf(backImage.getSourceURL()), false) + "\"/>");
            } else {
                out.print("<v:fill type=\"tile\" src=\"" +
                    quote(String.valueOf(backImage.getSourceURL()), false) + "\"/>");
            }
            
        } else if (paint instanceof RadialGradient) {
            RadialGradient gradient = (RadialGradient) paint;
            float opacity = gradient.getColor1().getAlpha() / 255.0f;
            float opacity2 = gradient.getColor2().getAlpha() / 255.0f;

            out.print("<v:fill type=\"GradientRadial\"");
            
            // color1 is used at the center, and color2 at the edge.
            writeColor("color2", gradient.getColor1());
            writeColor("color", gradient.getColor2());
            
            if (opacity < 1) {
                out.print(" opacity=\"" + r2(opacity) + "\"");
            }
            if (opacity2 < 1) {
                out.print(" opacity2=\"" + r2(opacity2) + "\"");
            }
            
            writeGradientAngleAndFocus(gradient, bounds);

            out.print("/>");
            
        } else if (paint instanceof GradientPaint) {
            GradientPaint gradient = (GradientPaint) paint;
            float opacity = gradient.getColor1().getAlpha() / 255.0f;
            float opacity2 = gradient.getColor2().getAlpha() / 255.0f;

            out.print("<v:fill type=\"gradient\"");
            
            // color is used at the start, and color2 at the end.
            writeColor("color", gradient.getColor1());
            writeColor("color2", gradient.getColor2());
            
            if (opacity < 1) {
                out.print(" opacity=\"" + r2(opacity) + "\"");
            }
            if (opacity2 < 1) {
                out.print(" opacity2=\"" + r2(opacity2) + "\"");
            }
            
            writeGradientAngleAndFocus(gradient, bounds);

            out.print("/>");
            
        } else if (patternIndex > 0) {
            // The fill color is the ground and the pattern color draws the marks of the pattern
            // image.
            float opacity = fillColor.getAlpha() / 255.0f;
            out.print("<v:fill type=\"pattern\"");
            out.print(" src=\"" +
                quote(String.valueOf(parameters.get(PATTERN_URL_KEY)), false) +
                patternIndex + ".png\"");
            writeColor("color", fillColor);
            writeColor("color2", patternColor);
            if (opacity < 1) {
                out.print(" opacity=\"" + r2(opacity) + "\"");
            }
            out.print("/>");
            
        } else {
            float opacity = fillColor.getAlpha() / 255.0f;

            out.print("<v:fill");
            // White is the fill default, so it is not written.
            if (!fillColor.equals(Color.WHITE)) {
                writeColor("color", fillColor);
            }
            if (opacity < 1) {
                out.print(" opacity=\"" + r2(opacity) + "\"");
            }
            out.print("/>");
        }
    }

    /**
     * Writes the angle and focus for the gradient.
     * @param gradient the gradient.
     * @param bounds the bounds being filled.
     */
    private void writeGradientAngleAndFocus(
            GradientPaint gradient, Rectangle2D bounds) {
        Point2D p1 = gradient.getPoint1();
        Point2D p2 = gradient.getPoint2();

        double angle = Math.atan2(p2.getY() - p1.getY(),
            p2.getX() - p1.getX());

        // Write the angle.
        double vmlAngle = (270.0 - Math.toDegrees(angle)) % 360.0;
        out.print(" angle=\"" + ((int) vmlAngle) + "\"");

        // Find the points on the bounds in both directions of the gradient
        // from the center.
        Point2D tooFarPoint1 =
            RectangleUtilities.getPointOnLineFromCenter(bounds, angle + Math.PI);
        Point2D tooFarPoint2 =
            RectangleUtilities.getPointOnLineFromCenter(bounds, angle);

        // The ratios between p1 and p2 along the line determine the width of
        // the gradient for color2 and color1, respectively.
        double color2Width =
            p2.distance(tooFarPoint2) /
            tooFarPoint2.distance(tooFarPoint1);
        double color1Width =
            p1.distance(tooFarPoint1) /
            tooFarPoint2.distance(tooFarPoint1);
        double diff = color2Width - color1Width;
        // Differences under 0.05 would round to 0%, so the focus attribute is left out for them.
        if (Math.abs(diff) >= 0.05) {
            out.print(" focus=\"" + ((int) (diff * 10 + 0.5)) + "0%\"");
        }
    }
    
    /**
     * Writes the focus position and size as a percentage for the given
     * radial gradient paint.
     * @param gradient the gradient.
     * @param bounds the bounds being filled.
     */
    private void writeGradientAngleAndFocus(
            RadialGradient gradient, Rectangle2D bounds) {
        Point2D center = gradient.getPoint1();
        
        double xpercent =
            25L * Math.round(4 * (center.getX() - bounds.getMinX()) / bounds.getWidth());
        double ypercent =
            25L * Math.round(4 * (center.getY() - bounds.getMinY()) / bounds.getHeight());
        out.print(" focusposition=\"" + r(xpercent) + "%," + r(ypercent) + "%\"");

        // The gradient size is scaled by ten to form a percentage, e.g. a size of 5 gives "50%".
        String size = r(gradient.getSize() * 10.0f);
        out.print(" focussize=\"" + size + "%," + size + "%\"");
    }

    /**
     * Writes a color fill/stroke element.
     * @param opener the property name.
     * @param color the color.
     */
    private void writeColor(String opener, Color color) {
        out.print(" " + opener + "=\"");
        out.print(getColorAsHex(color) + "\"");
    }
    
    /**
     * Returns the color as a hex string.  E.g., #fff, #123abc, etc.
     * @param color the color.
     * @return the string (including #) that represents the given color.
     */
    private String getColorAsHex(Color color) {
        // We convert short hex where possible.  This is not necessary.
        // We could in fact simply use getColorComponent(), but the resulting
        // code is too long.
        final int red = color.getRed();
        final int green = color.getGreen();
        final int blue = color.getBlue();
        // 765 is 255 times three, so only pure white takes the short form "#fff".
        if (red + green + blue == 765) {
            return "#fff";
        }
        // A short digit stands for itself doubled, so only components divisible by 17 (0x11)
        // take it; e.g. (34, 0, 170) gives "#20a".
        if (red % 17 == 0 && green % 17 == 0 && blue % 17 == 0) {
            return "#" + Integer.toString(red / 17, 16) +
                Integer.toString(green / 17, 16) +
                Integer.toString(blue / 17, 16);
        }
        return "#" +
            getColorComponent(red) +
            getColorComponent(green) +
            getColorComponent(blue);
    }
    
    /**
     * A list of dashes that actually work.  This list is used when we have
     * a width and say "dash" or "dot" -- these should be based on the width,
     * so we use the closest pattern taken from this list (scaled by the width)
     * to the requested pattern.
     */
    private static final int[][] DASHES_THAT_ACTUALLY_WORK =
        new int[][] {
            new int[] { 2, 2 }, // short dash
            new int[] { 0, 2 }, // dot
            new int[] { 0, 0 }, // short dot
            new int[] { 4, 4 }, // dash
            new int[] { 8, 4 }, // long dash
            new int[] { 4, 2, 0, 2 }, // dash dot
            new int[] { 2, 2, 0, 2 }, // short dash dot
            new int[] { 2, 2, 0, 2, 0, 2 }, // short dash dot dot
            new int[] { 8, 4, 0, 4 }, // long-dash-dot
            new int[] { 8, 4, 0, 4, 0, 4 }, // long-dash-dot-dot
        };
    
    /**
     * Names for the items in DASHES_THAT_ACTUALLY_WORK.
     */
    private static final String[] NAMES_THAT_ACTUALLY_WORK = new String[] {
        "shortDash", "dot", "shortDot", "dash",
        "longDash", "dashDot", "shortDashDot", "shortDashDotDot",
        "longDashDot", "longDashDotDot",
    };

    /**
     * This matches the requested pattern as closely as possible.
     * @param dashes the dash pattern, in pixels.
     * @param width the line width, in pixels.
     */
    private void writeDashArray(float[] dashes, float width) {
        // The array is cloned so normalizing it does not change the stroke's own dash array.
        dashes = dashes.clone();
        
        // Normalize by width, if big enough.
        if (width > 0.5) {
            for (int i = 0; i < dashes.length; i++) {
                dashes[i] = dashes[i] / width;
            }
        }
        
        // Pick the pattern with the lowest badness.
        int best = 0;
        double badness = getBadness(DASHES_THAT_ACTUALLY_WORK[0], dashes);
        // The loop starts again at index 0, which costs one extra evaluation but changes nothing,
        // since a tie never replaces the current best.
        for (int i = 0; i < DASHES_THAT_ACTUALLY_WORK.length; i++) {
            final int[] work = DASHES_THAT_ACTUALLY_WORK[i];
            final double t = getBadness(work, dashes);
            if (t < badness) {
                badness = t;
                best = i;
            }
        }
        
        out.print(NAMES_THAT_ACTUALLY_WORK[best]);
    }

    /**
     * Returns the badness of fitting this pattern: 20 for each entry by which
     * the lengths differ, plus the squared differences of the entries.
     * @param pattern the pattern to test.
     * @param dashes the dashes we want to use.
     * @return the badness value for using this pattern.
     */
    private double getBadness(int[] pattern, float[] dashes) {
        // Every entry of length difference costs 20, so a pattern with the right number of entries
        // usually wins over one that only has closer values.
        double result = Math.abs(pattern.length - dashes.length) * 20;
        
        for (int i = 0; i < pattern.length && i < dashes.length; i++) {
            // Only the overlapping entries are compared; extra entries are covered by the length
            // penalty above.
            result += (pattern[i] - dashes[i]) * (pattern[i] - dashes[i]);
        }
        
        return result;
    }

    /**
     * This writes a horizontal box containing text.
     * @param line the text being drawn.
     * @param x the x-coordinate of the start of the line.
     * @param y the y-coordinate of the baseline of the line.
     * @param font the font to use.
     * @param info the meta information.
     * @param width the width of the text.
     */
    private void writeHorizontalLine(String line, float x, float y, Font font,
            ItemInfo info, double width) {
        // The box has to start above the baseline by the maximum ascent of
        // the font.
        Rectangle2D charBounds =
            font.getMaxCharBounds(FontUtility.getFontRenderContext());
        Rectangle2D bounds = new Rectangle2D.Double(
            x,
            y + charBounds.getY(),
            width,
            charBounds.getHeight());

        out.print("<v:rect filled=\"f\" stroked=\"f\"");
        writeBoundsAsStyle(bounds);
        writeMeta(info);
        out.println(">");
        // The negative inset removes the textbox padding so the text starts at the box edge.
        out.print("<v:textbox inset=\"-1px,-1px,-1px,-1px\"");
        writeFontStyle(font, "");
        out.print(">");
        out.print(quote(line, true));
        out.println("</v:textbox>");
        out.println("</v:rect>");
    }

    /**
     * Writes diagonal text, centered at the middle of the given line.
     * @param line the text being drawn.
     * @param lineOfText the line to use as a base -- the location where the
     * text will be aligned when centered.
     * @param font the font to use.
     * @param info the meta information.
     */
    private void writeAngledLine(String line, Shape lineOfText,
                                 Font font, ItemInfo info) {
        String path = getShapePath(lineOfText, true);
        if (path == null) {
            return;
        }
        
        out.print("<v:shape style=\"width:100%;height:100%\"");
        
        // We just set the line properties, like font.
        Color c = NamedColor.getMainColor(paint);
        if (!c.equals(Color.WHITE)) {
            writeColor("fillColor", c);
        }
        writeMeta(info);

        out.println(" stroked=\"f\">");
        out.println(path);
        out.print("<v:textpath");
        String additionalStyles = ";text-align:center";
        writeFontStyle(font, additionalStyles);
        out.print(" on=\"t\" string=\"");
        // The string was quoted by drawString before this call and is not quoted again here.
        out.print(line);
        out.println("\"/>");
        out.println("</v:shape>");
    }
    
    /**
     * Writes the font style.
     * @param font the font.
     * @param additionalStyles the additional styles to add.  These must start
     * with ";".
     */
    private void writeFontStyle(Font font, String additionalStyles) {
        out.print(" style=\"font-family:'");
        // A font-family name kept in the "originalName" attribute wins over the name Java
        // resolved.
        String name = (String) font.getAttributes().get("originalName");
        if (name == null || name.length() < 1) {
            name = font.getName();
        }
        out.print(quote(name, false));
        out.print("';font-size:");
        out.print(font.getSize() + "px");
        out.print(additionalStyles);
        if (font.isBold()) {
            out.print(";font-weight:bold");
        }
        if (font.isItalic()) {
            out.print(";font-style:italic");
        }
        if (font.getAttributes().containsKey(TextAttribute.UNDERLINE)) {
            out.print(";text-decoration:underline");
        }

        Color color = NamedColor.getMainColor(paint);
        // Near-black text (component sum 10 or below) leaves the color out and uses the default.
        if (color.getRed() + color.getGreen() + color.getBlue() > 10) {
            out.print(";color:");
            out.print(getColorAsHex(color));
        }
        
        out.print(";overflow:visible\"");
    }
    
    /**
     * Returns a shape path suitable for using in a path statement.
     * @param s the shape to return.
     * @param forText true if the shape is for text.
     * @return the string for the path.  If the shape could not be converted,
     * null is returned.
     */
    private String getShapePath(Shape s, boolean forText) {
        StringWriter path = new StringWriter();
        if (forText) {
            path.write("<v:path textpathok=\"t\" v=\"");
        } else {
            path.write("<v:path v=\"");
        }
        
        Rectangle2D groupBounds = (Rectangle2D) groupBoundsStack.peek();

        // Starting as if after a close means the first segment always opens with its own command
        // letter, and the impossible last point keeps the first moveto from being dropped as a
        // duplicate.
        int lastType = PathIterator.SEG_CLOSE;
        Point lastPoint = new Point(Integer.MIN_VALUE, Integer.MAX_VALUE);
        PathIterator pi = s.getPathIterator(transform);
        boolean wasOK = false;
        while (!pi.isDone()) {
            int type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                Point p = getPoint(groupBounds, 0);
                // A moveto to the current point is skipped, so no empty subpath is written.
                if (p.equals(lastPoint)) {
                    // We're already at this point.
                    pi.next();
                    continue;
                }
                path.write("m");
                writeCoordPair(path, p);
                lastPoint = p;

            } else if (type == PathIterator.SEG_LINETO) {
                Point p = getPoint(groupBounds, 0);
                if (p.equals(lastPoint)) {
                    // We're already at this point.
                    pi.next();
                    continue;
                }
                // Consecutive segments of the same kind share one command letter, separated by
                // commas.
                if (lastType == type) {
                    path.write(",");
                } else {
                    path.write("l");
                }
                writeCoordPair(path, p);
                wasOK = true;
                lastPoint = p;
                
            } else if (type == PathIterator.SEG_QUADTO) {
                // Approximate the curve by a line to its end point.
                Point p = getPoint(groupBounds, 1);
                if (p.equals(lastPoint)) {
                    // We're already at this point.
                    pi.next();
                    continue;
                }
                // The quad is written as a line segment, so it takes the same letter as a
                // following lineto.
                type = PathIterator.SEG_LINETO;
                if (lastType == type) {
                    path.write(",");
                } else {
                    path.write("l");
                }
                writeCoordPair(path, p);
                wasOK = true;
                lastPoint = p;

            } else if (type == PathIterator.SEG_CUBICTO) {
                // Cubic segments are not checked against the last point and do not update it, so a
                // later lineto to the same point is still written.
                if (lastType == type) {
                    path.write(",");
                } else {
                    path.write("c");
                }
                writeCoordPair(path, getPoint(groupBounds, 0));
                path.write(",");
                writeCoordPair(path, getPoint(groupBounds, 1));
                path.write(",");
                writeCoordPair(path, getPoint(groupBounds, 2));
                wasOK = true;

            } else if (type == PathIterator.SEG_CLOSE) {
                path.write("x");
            }
            lastType = type;
            pi.next();
        }
        // Paths made only of movetos and closes draw nothing, so they are dropped.
        if (!wasOK) {
            return null;
        }
        path.write("e\"/>");
        return path.getBuffer().toString();
    }

    /**
     * Finishes grouping by info instances.
     */
    private void finishInfoGrouping() {
        // An info group is closed only if it is not the main group opened by startGroup; that one
        // is closed in finishGroup.
        if (currentGroupID != null && !currentGroupID.equals(currentMainGroupID)) {
            out.println("</v:group>");
            currentGroupID = null;
        }
    }

    /**
     * Starts a new info grouping.
     * @param info the info to group.
     */
    private void performInfoGrouping(ItemInfo info) {
        if (info == null) {
            return;
        }
        String id = info.getId();
        String className = (String) info.get(ItemInfo.CLASS_KEY);
        String part = (String) info.get(ItemInfo.PART_KEY);
        // A "cell" part is treated as no part, so cells share the group of their item.
        if ("cell".equals(part)) {
            // Treat it like it has no part.
            part = null;
        }
        if (part != null) {
            // The part is added to the class, so different parts of one item get their own groups.
            className = className + "-" + part;
        }
        if (id.equals(currentGroupID)
                && className.equals(currentGroupPart)) {
            // We are already in this group.
            return;
        }
        
        // A different info ends the open info group before deciding whether a new one is needed.
        finishInfoGrouping();

        // Items matching the main group are drawn straight into it, with no group nested inside.
        if (id.equals(currentMainGroupID)
                && className.equals(currentMainGroupPart)) {
            // We are already in this group.
            return;
        }

        out.println("<v:group id=\"" + quote(id, false) + "\" class=\"" +
            quote(className, false) + "\"" +
            " style=\"width:100%;height:100%\">");

        currentGroupID = id;
        currentGroupPart = className;
    }

    /**
     * Writes a coordinate pair.
     * @param out the writer.
     * @param p the point to write.
     */
    private void writeCoordPair(StringWriter out, Point p) {
        out.write(Integer.toString(p.x));
        out.write(",");
        out.write(Integer.toString(p.y));
    }

    /**
     * Returns a point for the given index, rounded to the nearest integer.
     * @param groupBounds the bounds of the current group.
     * @param index the index to start at.
     */
    private Point getPoint(Rectangle2D groupBounds, int index) {
        return new Point(
            toInt(coords[2 * index] - groupBounds.getX()),
            toInt(coords[2 * index + 1] - groupBounds.getY()));
    }
    
    /**
     * Returns a scaled integer representation of the number, multiplied by
     * the scale factor.
     * @param v the value to scale.
     * @return the value in the proper coordinate system.
     */
    private String scale(double v) {
        return Integer.toString(toInt(v));
    }
    
    /**
     * Returns an integer representation of the number.
     * @param v the value to represent.
     * @return the value in the proper coordinate system.
     */
    private int toInt(double v) {
        // Values are scaled and rounded to the nearest whole unit; e.g. 12.34 with scale 10 gives
        // 123.
        return (int) Math.round(v * scale);
    }

    /**
     * Escapes the given text for use inside a JavaScript string literal.
     * @param content the content to escape.  If this is null, "" is returned.
     * @return the escaped text.
     */
    private static String escapeJavaScript(String content) {
        if (content == null) {
            return "";
        }
        final int len = content.length();
        StringBuilder buf = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = content.charAt(i);
            if (c == '\\') {
                buf.append("\\\\");
            } else if (c == '\'') {
                buf.append("\\'");
            } else if (c == '"') {
                buf.append("\\\"");
            } else if (c == '\n') {
                buf.append("\\n");
            } else if (c == '\r') {
                buf.append("\\r");
            } else if (c == '<') {
                // Angle brackets are escaped so script text cannot close the surrounding script
                // element.
                buf.append("\\u003c");
            } else if (c == '>') {
                buf.append("\\u003e");
            } else if (c == '\u2028') {
                buf.append("\\u2028");
            } else if (c == '\u2029') {
                buf.append("\\u2029");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Quotes the given text for HTML.
     * @param content the content to quote.  If this is null, "" is returned.
     * @param fixBreaks true if we should turn carriage returns into breaks.
     * @return the HTML quoted text.
     */
    private String quote(String content, boolean fixBreaks) {
        if (content == null) {
            return "";
        }
        final int len = content.length();
        StringBuilder buf = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = content.charAt(i);
            if (c == '&') {
                buf.append("&amp;");
            } else if (c == '<') {
                buf.append("&lt;");
            } else if (c == '>') {
                buf.append("&gt;");
            } else if (c == '"') {
                buf.append("&quot;");
            } else if (fixBreaks && c == '\r') {
                buf.append("<br>");
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }
    
    /**
     * This class represents a shape command to draw.
     */
    private class ShapeCommand {
        
        /** The shape to write. */
        Shape shape = null;
        
        /** The paint for the shape. */
        Paint paint = null;
        
        /** The stroke color to use. */
        Color strokeColor = null;
        
        /** The stroke to use. */
        BasicStroke stroke = null;
        
        /** The pattern index, if any. */
        int patternIndex = 0;
        
        /** The pattern color. */
        Color patternColor = null;
        
        /** The info associated with the command. */
        ItemInfo info = null;
        
        /** The back image, if any. */
        SourcedImage backImage;
        
        /** The back image method. */
        ImageStrategyType backImageMethod;

        /**
         * Creates a new shape command.
         * @param shape the shape to write.
         * @param info the info for the shape; a copy is kept.
         * @param fillColor shape is filled using this paint.  If this is null,
         * the shape is not filled.
         * @param strokeColor the color to use for the shape.  If this is null,
         * the shape is not stroked.
         * @param stroke the stroke to use for the shape.
         * @param patternIndex the pattern index, if positive.
         * @param patternColor the pattern color, if a pattern is used.
         * @param backImage the back image, if any.
         * @param backImageMethod the back image method.
         */
        private ShapeCommand(
                Shape shape, ItemInfo info, Paint fillColor, Color strokeColor, BasicStroke stroke,
                int patternIndex, Color patternColor,
                SourcedImage backImage, ImageStrategyType backImageMethod) {
            this.shape = shape;
            this.backImage = backImage;
            this.backImageMethod = backImageMethod;
            // The info is copied so changes to the caller's info after this draw do not change the
            // buffered command.
            this.info = info == null
                ? null
                : ItemInfo.makeItemInfo(info.getIdentifier(), info.getAll());
            this.paint = fillColor;
            this.strokeColor = strokeColor;
            this.stroke = stroke;
            this.patternIndex = patternIndex;
            this.patternColor = patternColor;
        }
    }
    
    /**
     * Returns the value in a regular format.
     * @param v the value to format.
     * @return the value formatted as a string.
     */
    private static String r(double v) {
        return numberFormat.format(v);
    }
    
    /**
     * Returns the value in a regular format, with 2 places of precision.
     * @param v the value to format.
     * @return the value formatted as a string.
     */
    private static String r2(double v) {
        return number2placesFormat.format(v);
    }
}
