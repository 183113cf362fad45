/*
 * Records rendering calls instead of drawing them: each draw, fill, text, paint, stroke, font,
 * rotate and clip call appends a command object to graphicsCommands, and text calls also append
 * the plain string to textDrawn. Drawing commands capture the inherited info value current at call
 * time, so tests can check which item each shape or text belongs to. Tests read the lists back,
 * optionally filtered by command class, and compare commands through their toString text. Clip,
 * clearClip, pushClip and popClip are recorded and then passed on to the base class so its clip
 * handling still runs, while setClip is dropped. start clears the command list but leaves
 * textDrawn as it is.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Graphics Processor for testing that doesn't actually render anything
 * but records what would have been rendered and allows validation during tests.
 */
@SuppressWarnings("unused")
public class MockGraphicsProcessor extends GraphicsProcessor {
    /**
     * Commands in call order; start empties it, and the no-argument getter returns this same list,
     * so callers see later additions.
     */
    private List graphicsCommands = new LinkedList();
    /**
     * Plain strings from drawString and drawInternal; start does not clear this list, so it keeps
     * text across runs.
     */
    private List textDrawn = new LinkedList();
    /**
     * getColor returns this value, which starts as black; no method in this class assigns it.
     */
    private Color color = Color.black;
    private Font font = new Font("plain", Font.PLAIN, 12);
    /**
     * setFont keeps this context's font equal to the font field so text measured here matches what
     * was recorded.
     */
    private Graphics2D g = (Graphics2D) new BufferedImage(10, 10, BufferedImage.TYPE_3BYTE_BGR).getGraphics(); // need this for font layout

    public MockGraphicsProcessor() {
        super(null, true); // no output
    }

    public List getGraphicsCommands() {
        return graphicsCommands;
    }

    /**
     * Builds a new list of the commands that are instances of match, in recorded order; since
     * isInstance accepts subclasses, passing GraphicsDrawingCommand.class returns every shape and
     * text draw at once.
     */
    public List getGraphicsCommands(Class match) {
        List results = new LinkedList();
        Iterator iterator = graphicsCommands.iterator();
        while (iterator.hasNext()) {
            GraphicsCommand o = (GraphicsCommand) iterator.next();
            if (match.isInstance(o)) {
               results.add(o);
            }
        }
        return results;
    }

    public ItemInfo getInfo() {
        return info;
    }

    public List getTextDrawn() {
        return textDrawn;
    }

    /**
     * Each draw or fill stores the info value at the moment of the call, so a later change of info
     * does not alter commands already recorded.
     */
    public void draw(Shape s) {
        graphicsCommands.add(new DrawShapeCommand(s, info));
    }

    public void fill(Shape3D shape) {
        graphicsCommands.add(new FillShape3DCommand(shape, info));
    }

    public void draw(Shape3D shape) {
        graphicsCommands.add(new DrawShape3DCommand(shape, info));
    }

    /**
     * Text goes to both lists: the command keeps the coordinates and info, textDrawn only the
     * string.
     */
    public void drawString(String text, float x, float y) {
        graphicsCommands.add(new DrawTextCommand(text, x, y, info));
        textDrawn.add(text);
    }

    public void drawInternal(DrawableText layout) {
        graphicsCommands.add(new DrawTextLayoutCollection(layout, info));
        textDrawn.add(toString(layout.getText()));
    }

    /**
     * Walks the iterator from first() until DONE, appending each char; an empty iterator gives an
     * empty string, and the iterator is left positioned at its end.
     */
    private String toString(AttributedCharacterIterator text) {
        StringBuilder b = new StringBuilder();
        for (char c = text.first(); c != AttributedCharacterIterator.DONE; c = text.next()) {
            b.append(c);
        }
        return b.toString();
    }

    public void fill(Shape s) {
        graphicsCommands.add(new FillShapeCommand(s, info));
    }

    /**
     * The float pivot is widened to double in the command; theta is kept in radians and only
     * turned into degrees by toString.
     */
    public void rotate(double theta, float x, float y) {
        graphicsCommands.add(new RotateCommand(theta, x, y));
    }

    public void setPaint(Paint paint) {
        graphicsCommands.add(new SetPaintCommand(paint));
    }

    public void setStroke(BasicStroke s) {
        graphicsCommands.add(new SetStrokeCommand(s));
    }

    public Color getColor() {
        return color;
    }

    /**
     * Not recorded and not passed to the base class, so a setClip call leaves no trace in
     * graphicsCommands.
     */
    public void setClip(Area clip) {
        // ignore
    }

    public Font getFont() {
        return font;
    }

    /**
     * The base start runs first, then earlier commands are dropped so the list holds only this
     * run's calls.
     */
    public void start(Dimension2D size) {
        super.start(size);
        graphicsCommands.clear();
    }

    /**
     * The font is stored for getFont, set on the scratch Graphics2D so text measured there uses
     * it, and then recorded.
     */
    public void setFont(Font font) {
        this.font = font;
        g.setFont(font);
        graphicsCommands.add(new SetFontCommand(font));
    }

    /**
     * Recorded before delegating, so the command shows up even if the base call throws.
     */
    public void clip(Shape s) {
        graphicsCommands.add(new ClipCommand(s));
        super.clip(s);
    }

    public void clearClip() {
        graphicsCommands.add(new ClearClipCommand());
        super.clearClip();
    }

    public void pushClip() {
        graphicsCommands.add(new PushClipCommand());
        super.pushClip();
    }

    public void popClip() {
        graphicsCommands.add(new PopClipCommand());
        super.popClip();
    }


    //-------------------- inner classes -------------------
    /**
     * Base class for mock commands
     */
    public static abstract class GraphicsCommand {
       /**
        * Non-drawing commands report false here and null from getInfo; GraphicsDrawingCommand
        * overrides both.
        */
       public boolean expectsInfo() {
           return false;
       }

       public abstract String toString();

        public ItemInfo getInfo() {
            return null;
        }

        /**
         * Two commands are equal when their toString texts match, so the result depends only on
         * what each subclass prints; obj is compared through its own toString, so a String with
         * the same text also counts as equal in this direction.
         */
        public boolean equals(Object obj) {
            // simple equality check for the moment
            return toString().equals(obj.toString());
        }
    }

    /**
     * Base class for commands that draw something and therefore have an ItemInfo
     */
    public static abstract class GraphicsDrawingCommand extends GraphicsCommand {
        /**
         * Set once by the constructor; the subclasses also keep their own copy of the same value
         * and return that from getInfo.
         */
        private final ItemInfo info;

        public GraphicsDrawingCommand(ItemInfo info) {
            this.info = info;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * True for every subclass of GraphicsDrawingCommand.
         */
        public boolean expectsInfo() {
            return true;
        }
    }

    public static class DrawLayoutCommand extends GraphicsDrawingCommand {
        private TextLayout layout;
        private float x;
        private float y;
        private final ItemInfo info;

        public DrawLayoutCommand(TextLayout layout, float x, float y, ItemInfo info) {
            super(info);
            this.layout = layout;
            this.x = x;
            this.y = y;
            this.info = info;
        }

        public TextLayout getLayout() {
            return layout;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * There is no space before at: layout L at (1.0, 2.0) prints as draw layout=Lat (1.0,
         * 2.0).
         */
        public String toString() {
            return "draw layout=" + layout + "at (" + x + ", " + y + ")";
        }
    }

    /**
     * Extends GraphicsCommand rather than GraphicsDrawingCommand, so it carries no info and
     * expectsInfo is false.
     */
    public static class DrawStringCommand extends GraphicsCommand {
        private String string;
        private float x;
        private float y;

        public DrawStringCommand(String layout, float x, float y) {
            this.string = layout;
            this.x = x;
            this.y = y;
        }

        public String getString() {
            return string;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * With string abc at (1.0, 2.0) this prints draw string=abcat (1.0, 2.0); since equality
         * goes by this text, the coordinates take part in it.
         */
        public String toString() {
            return "draw string=" + string + "at (" + x + ", " + y + ")";
        }
    }

    public static class DrawShapeCommand extends GraphicsDrawingCommand {
        private Shape shape;
        private final ItemInfo info;

        /**
         * With a private constructor only MockGraphicsProcessor builds these commands; tests get
         * them from the lists and read them through the getters.
         */
        private DrawShapeCommand(Shape shape, ItemInfo info) {
            super(info);
            this.shape = shape;
            this.info = info;
        }

        public Shape getShape() {
            return shape;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * Fixed text, so equals treats any two shape draws as equal whatever their shapes.
         */
        public String toString() {
            return "draw shape";
        }

    }

    public static class FillShape3DCommand extends GraphicsDrawingCommand {
        private Shape3D shape;
        private final ItemInfo info;

        private FillShape3DCommand(Shape3D shape, ItemInfo info) {
            super(info);
            this.shape = shape;
            this.info = info;
        }

        public Shape3D getShape() {
            return shape;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * Prints the same prefix as FillShapeCommand, so a 3D fill and a 2D fill whose shapes
         * print alike compare equal.
         */
        public String toString() {
            return "fill shape=" + shape;
        }

    }

    public static class DrawShape3DCommand extends GraphicsDrawingCommand {
        private Shape3D shape;
        private final ItemInfo info;

        private DrawShape3DCommand(Shape3D shape, ItemInfo info) {
            super(info);
            this.shape = shape;
            this.info = info;
        }

        public Shape3D getShape() {
            return shape;
        }

        public ItemInfo getInfo() {
            return info;
        }

        public String toString() {
            return "draw shape=" + shape;
        }

    }

    public static class DrawTextCommand extends GraphicsDrawingCommand {
        private final float x;
        private final float y;
        private final ItemInfo info;
        private final String text;

        private DrawTextCommand(String text, float x, float y, ItemInfo info) {
            super(info);
            this.text = text;
            this.x = x;
            this.y = y;
            this.info = info;
        }

        public String getText() {
            return text;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * Only the text prints, so draws of the same string at different positions or for
         * different items are equal.
         */
        public String toString() {
            return "draw text: " + text;
        }

    }

    public static class DrawTextLayoutCollection extends GraphicsDrawingCommand {
        private final DrawableText layout;
        private final ItemInfo info;

        private DrawTextLayoutCollection(DrawableText layout, ItemInfo info) {
            super(info);
            this.layout = layout;
            this.info = info;
        }

        public DrawableText getLayout() {
            return layout;
        }

        public ItemInfo getInfo() {
            return info;
        }

        /**
         * Prints the object returned by getText through its own toString, whereas drawInternal
         * copies its characters one by one into textDrawn.
         */
        public String toString() {
            return "draw layout: " + layout.getText();
        }

    }

    public static class FillShapeCommand extends GraphicsDrawingCommand {
        private Shape shape;
        private final ItemInfo info;

        private FillShapeCommand(Shape shape, ItemInfo info) {
            super(info);
            this.shape = shape;
            this.info = info;
        }

        public Shape getShape() {
            return shape;
        }

        public ItemInfo getInfo() {
            return info;
        }

        public String toString() {
            return "fill shape=" + shape;
        }
    }

    public static class RotateCommand extends GraphicsCommand {
        private double theta;
        private double x;
        private double y;

        private RotateCommand(double theta, double x, double y) {
            this.theta = theta;
            this.x = x;
            this.y = y;
        }

        public double getTheta() {
            return theta;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        /**
         * Radians are shown as degrees: a theta of Math.PI / 2 around (3.0, 4.0) prints rotate
         * 90.0 around (3.0, 4.0).
         */
        public String toString() {
            return "rotate " + Math.toDegrees(theta) + " around (" + x + ", " + y + ")";
        }
    }

    public static class TransformCommand extends GraphicsCommand {
        /**
         * Package-visible, so classes in this package can read it without the getter.
         */
        AffineTransform transform;
        public TransformCommand(AffineTransform transform) {
            this.transform = transform;
        }
        public AffineTransform getTransform() {
            return transform;
        }
        public String toString() {
            return "set transform= " + transform;
        }
    }

    public static class SetCompositeCommand extends GraphicsCommand {
        Composite composite;
        public SetCompositeCommand(Composite composite) {
            this.composite = composite;
        }
        public Composite getComposite() {
            return composite;
        }
        public String toString() {
            return "set composite= " + composite;
        }
    }

    public static class SetPaintCommand extends GraphicsCommand {
        private Paint paint;

        private SetPaintCommand(Paint paint) {
            this.paint = paint;
        }

        public Paint getPaint() {
            return paint;
        }

        public String toString() {
            return "set paint= " + paint;
        }
    }

    public static class SetStrokeCommand extends GraphicsCommand {
        private BasicStroke stroke;

        private SetStrokeCommand(BasicStroke s) {
            stroke = s;
        }

        public BasicStroke getStroke() {
            return stroke;
        }

        public String toString() {
            return "set stroke= " + stroke;
        }
    }

    public static class SetColorCommand extends GraphicsCommand {
        private Color color;

        public SetColorCommand(Color c) {
            this.color = c;
        }
        public Color getColor() {
            return color;
        }
        public String toString() {
            return "set color= " + color;
        }
    }

    public static class SetFontCommand extends GraphicsCommand {
        private Font font;

        private SetFontCommand(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public String toString() {
            return "set font= " + font;
        }
    }

    public static class ClipCommand extends GraphicsCommand {
        Shape shape;

        private ClipCommand(Shape shape) {
            this.shape = shape;
        }

        public Shape getShape() {
            return shape;
        }

        public String toString() {
            return "clip shape= " + shape;
        }
    }

    /**
     * Private, so code outside this class can only match it through equals against the text clear
     * clip.
     */
    private static class ClearClipCommand extends GraphicsCommand {
        public ClearClipCommand() {
        }

        public String toString() {
            return "clear clip";
        }
    }

    /**
     * Push and pop commands hold no data, so with equality by text any two pushes are equal, which
     * lets a test compare an expected sequence of clip calls.
     */
    public static class PushClipCommand extends GraphicsCommand {
        public PushClipCommand() {
        }

        public String toString() {
            return "push clip";
        }
    }

    public static class PopClipCommand extends GraphicsCommand {
        public PopClipCommand() {
        }

        public String toString() {
            return "pop clip";
        }
    }
}
