package com.qualara.vis.processors;

import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used to draw moved 3D objects onto a 2D canvas.
 * Assumes the Shapes are flat, so doesn't do any 3D manipulation.
 *
 * <p/>
 * This class handles ordering of 3D
 * shapes, and delegates the actual drawing (after ordering is determined) to an underlying GraphicsProcessor.
 */
public class Graphics3D extends GraphicsProcessor {

    protected GraphicsProcessor base;

    /**
     * Drawn objects are grouped per text layout bounds, and each group is sorted and drawn on its
     * own in finish().
     */
    protected final Map<Rectangle2D, Collection<Graphics3DObject>> objectsWithinBounds = new HashMap<Rectangle2D, Collection<Graphics3DObject>>();
    /**
     * Records the order in which bounds were first used, so finish() draws the groups in that
     * order. The map alone has no order.
     */
    protected final List<Rectangle2D> bounds = new LinkedList<Rectangle2D>();

    /**
     * Each Shape3D maps to the object built for it. A second draw or fill of the same shape reuses
     * that object instead of adding another. Created in start(), so start() must run before any
     * Shape3D is drawn.
     */
    protected HashMap<Shape3D, Graphics3DObject> shape3Dcommands;

    private Paint paint = Color.black;
    private GraphicsState state = new GraphicsState();
    private int index;
    private float z = 0;

    private List<ClippingPlane> clipPlanes = Collections.emptyList();

    /**
     * Scales brightness between the ambient level and full, by the absolute value of amount. For
     * example, amount 0.5 gives 0.6+0.4*0.5 = 0.8 of the original brightness. Hue and saturation
     * are kept.
     */
    public static Color light(Color base, float amount) {
        final float ambient = 0.6f;
        float[] hsbVals = Color.RGBtoHSB(base.getRed(), base.getGreen(), base.getBlue(), null);
        int alpha = base.getAlpha();
        float scaleAmount = ambient+(1-ambient)*Math.abs(amount);
        Color c = Color.getHSBColor(hsbVals[0], hsbVals[1], scaleAmount*hsbVals[2]);
        // getHSBColor returns an opaque color, so the original alpha is put back here.
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    public Graphics3D(GraphicsProcessor base) {
        // Passes no underlying target to the superclass. Output goes to base only when finish()
        // runs.
        super(null, base.needsInfo());
        this.base = base;
        super.setTextLayoutBounds(base.getTextLayoutBounds());
    }

    public GraphicsProcessor getBase() {
        return base;
    }

    protected void setBase(GraphicsProcessor base) {
        this.base = base;
    }

    @Override
    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }

    @Override
    public Font getFont() {
        return state.font;
    }

    @Override
    public void setFont(Font font) {
        state = state.modified(font);
    }

    @Override
    public Graphics3D getGraphics3D() {
        return this;
    }

    @Override
    public boolean needsInfo() {
        return base.needsInfo();
    }

    @Override
    public boolean needsInvisibles() {
        return base.needsInvisibles();
    }

    /**
     * Set the planes which clip things drawn.
     */
    public void setClipPlanes(List<ClippingPlane> clipPlanes) {
        if (clipPlanes == null) {
            clipPlanes = Collections.emptyList();
        }
        this.clipPlanes = clipPlanes;
    }

    /**
     * Cut the graphics3DObject by each of the clip planes in turn.
     *
     * @param graphics3DObject graphics3Dobject to cut
     * @return the remaining section of the cut Graphics3DObject, or null if nothing remains
     */
    public Graphics3DObject clipObject(Graphics3DObject graphics3DObject) {
        Graphics3DObject result = graphics3DObject;
        for (ClippingPlane clippingPlane : clipPlanes) {
            result = result.split(clippingPlane);
            if (result == null) {
                return null;
            }
        }
        return result;
    }

    @Override
    public void setHandler(CollisionHandler handler) {
        // The first handler is always accepted. After that, a handler replaces it only if it
        // reports isGood().
        if (this.handler == null || handler.isGood()) {
            this.handler = handler;
        }
    }

    @Override
    public void setTextLayoutBounds(Rectangle2D bounds) {
        if (bounds != null) {
            // Rounds to two decimals, e.g. 10.004 becomes 10.0. Bounds that differ only by
            // floating noise then give the same key in objectsWithinBounds.
            bounds = new Rectangle2D.Double(r(bounds.getX()), r(bounds.getY()), r(bounds.getWidth()), r(bounds.getHeight()));
        }
        super.setTextLayoutBounds(bounds);
        base.setTextLayoutBounds(bounds);
    }

    private double r(double x) {
        // Rounds half up at the second decimal: 1.235 becomes 1.24.
        return Math.round(x * 100.0) / 100.0;
    }

    @Override
    public void setZ(float z) {
        this.z = z;
    }

    /**
     * Draw a 2D DrawableText object (i.e. as though it was in the X-Y plane.)
     */
    @Override
    public void draw(DrawableText layout) {
        Graphics3DObject text = Graphics3DObject.createText(layout, info, z, index, state);
        text = clipObject(text);
        if (text != null) {
            getCurrent3DObjects().add(text);
        }
        // The index breaks ties in compareTo between objects at equal z, so each drawing call gets
        // a later index.
        index++;
    }

    /**
     * Draw a 3D Shape
     */
    @Override
    public void draw(Shape3D shape) {
        // The lit paint applies only to this shape. The current color is restored afterwards.
        Color baseColor = getColor();

        setLighting(shape);

        Graphics3DObject o = make3DShape(shape);
        // Null when the clip planes removed the whole shape. That null is also cached, so repeat
        // draws of the shape skip it too.
        if (o != null) {
            o.setStrokeState(state);
        }

        // Restores the color without lighting. This also replaces any non-color paint set before
        // the call.
        setPaint(baseColor);
    }

    /**
     * Not supported; text is collected through draw(DrawableText).
     */
    @Override
    public void drawInternal(DrawableText layout) {
        throw new UnsupportedOperationException("The call to draw a DrawableText should not get to here");
    }

    @Override
    public void fill(Shape3D shape) {
        Color baseColor = getColor();

        setLighting(shape);

        Graphics3DObject o = make3DShape(shape);
        if (o != null) {
            o.setFillState(state);
        }

        setPaint(baseColor);
    }

    /**
     * Called when done preprocessing,  Draws all objects out.
     */
    @Override
    public void finish() {
        // Each bound is drawn with only its own rectangle as the clip, its own text layout bounds
        // and this processor's collision handler. The base's clip and handler are restored after
        // every bound.
        for (Rectangle2D bound : bounds) {
            List objects = (List)objectsWithinBounds.get(bound);
            Log.fine("Graphics3D", "finish", "starting with "+objects.size()+" objects");

            //Replace the base clip with just this bound
            base.pushClip();
            base.setClip(null);
            base.clip(bound);

            CollisionHandler baseHandler = base.handler;
            base.setHandler(this.handler);
            base.setTextLayoutBounds(bound);
            base.startTextCollisionHandling();
            Log.fine("Graphics3D", "finish", "drawing");
            draw(objects);
            Log.fine("Graphics3D", "finish", "handling text collisions");
            base.finishTextCollisionHandling();
            // Restored only after text collision handling has finished, so that handling runs
            // under this processor's handler.
            base.setHandler(baseHandler);
            base.popClip();
            Log.fine("Graphics3D", "finish", "finished");
        }
        // Empties everything so the next start() begins clean. start() asserts that
        // objectsWithinBounds is empty.
        objectsWithinBounds.clear();
        bounds.clear();
        shape3Dcommands.clear();
    }

    @Override
    public void finishTextCollisionHandling() {
        //Text collisions are handled on the base processor in finish()
    }

    /**
     * Set the fill pattern in the current state.
     */
    @Override
    public void setPattern(int patternIndex, Paint patternColor) {
        state = state.modified(patternIndex, patternColor);
    }

    /**
     * This method is called before any drawing operation starts,
     * and tells the builder how big the item will be drawn.
     *
     * @param size size of image drawn
     */
    @Override
    public void start(Dimension2D size) {
        Log.fine("Graphics3D", "start", "initializing");
        assert objectsWithinBounds.size() == 0: "Graphics3D was not finished before starting again";
        shape3Dcommands = new HashMap<Shape3D, Graphics3DObject>();
        index = 0;
    }

    /**
     * Called before a set of Graphics3DObjects are given to it to draw.
     */
    @Override
    public void startTextCollisionHandling() {
        //Do nothing; text collisions are handled on the base processor in finish()
    }

    public void drawString(String text, float x, float y) {
        Graphics3DObject s = Graphics3DObject.createTextString(text, x, y, z, info, index, state);
        s = clipObject(s);
        if (s != null) {
            getCurrent3DObjects().add(s);
        }
    }

    @Override
    public void rotate(double theta, float x, float y) {
        // Rotations come in pairs. The second call must undo the first, with the negated angle at
        // the same point, and it resets the rotation to zero instead of adding to it.
        if (state.rotateAngle != 0.0f) {
            assert (float)theta == -state.rotateAngle;
            assert state.rotatePoint.getX() == x;
            assert state.rotatePoint.getY() == y;
            state = state.modified(state.rotatePoint, 0.0f);
        } else {
            state = state.modified(new Point2D.Double(x, y), (float)theta);
        }
    }

    @Override
    public void setPaint(Paint paint) {
        this.state = this.state.modified(paint);
        this.paint = paint;
    }

    @Override
    public void fill(Shape s) {
        Graphics3DObject s1 = Graphics3DObject.createShapeFilled(s, info, z, index, state);
        s1 = clipObject(s1);
        if (s1 != null) {
            getCurrent3DObjects().add(s1);
        }
        index++;
    }

    @Override
    public void setStroke(BasicStroke s) {
        state = state.modified(s);
    }

    @Override
    public void draw(Shape s) {
        Graphics3DObject s1 = Graphics3DObject.createShapeDrawn(s, info, z, index, state);
        s1 = clipObject(s1);
        if (s1 != null) {
            getCurrent3DObjects().add(s1);
        }
        index++;
    }

    /**
     * This does the actual drawing
     *
     * @param objects items to be drawn
     */
    protected void draw(List objects) {
        Log.fine("Graphics3D", "draw", "Drawing "+objects.size()+" items");
        Graphics3DSortList list = new Graphics3DSortList(objects);
        // A candidate is removed only once it is confirmed in order. Otherwise the list has been
        // reordered or split, and the loop asks for a new candidate. Objects found obscured are
        // removed without being drawn.
        while (list.size() > 0) {
            Graphics3DObject candidate = list.getCandidate();
            OrderResult orderResult = makeOrder(candidate, list);
            if (orderResult.wasCorrectlyOrdered) {
                list.remove(candidate);
                if (!orderResult.wasObscured) {
                    candidate.draw(base);
                }
            }
        }
        Log.fine("Graphics3D", "draw", "Finished drawing");
    }

    @Override
    public void setClip(Area clip) {
        // Returns early when nothing changed, so no new state object is made.
        if (clip == null && state.clip == null) {
            return;
        }
        if (clip != null && clip.equals(state.clip)) {
            return;
        }
        state = state.modified(clip);
    }

    private Collection<Graphics3DObject> getCurrent3DObjects() {
        // Objects are filed under the text layout bounds in effect when they are drawn.
        Rectangle2D textBounds = getTextLayoutBounds();
        Collection<Graphics3DObject> result = objectsWithinBounds.get(textBounds);
        if (result == null) {
            result = new ArrayList<Graphics3DObject>();
            objectsWithinBounds.put(textBounds, result);
            bounds.add(textBounds);
        }
        return result;
    }

    /**
     * Check map of shape object to graphics command to see if the object has already been drawn,
     * and if it hasn't, make graphics command and register shape.
     *
     * @param shape s
     */
    private Graphics3DObject make3DShape(Shape3D shape) {
        Graphics3DObject o;
        if (shape3Dcommands.containsKey(shape)) {
            o = shape3Dcommands.get(shape);
        } else {
            // Only a new shape takes an index, so repeat draws of the same shape keep their first
            // position.
            o = Graphics3DObject.create3DShape(shape, info, index++, state);
            o = clipObject(o);
            if (o != null) {
                getCurrent3DObjects().add(o);
            }
            shape3Dcommands.put(shape, o);
        }
        return o;
    }

    private OrderResult makeOrder(Graphics3DObject candidate, Graphics3DSortList list) {
        OrderResult orderResult = new OrderResult();
        double maxZ = candidate.getMaxZ();
        // Goes through the other objects in sorted order. Once one starts beyond the candidate's
        // maximum z, the rest cannot overlap it in depth, and the loop stops.
        Iterator it = list.sortedIterator();
        // Stops at the first conflict, whether a reordering or an obscuring opaque object.
        while (it.hasNext() && orderResult.success()) {
            Graphics3DObject other = (Graphics3DObject)it.next();
            if (other == candidate) {
                continue;
            }
            if (maxZ < other.getMinZ()) {
                return orderResult;
            } else {
                updateOrderResult(candidate, other, orderResult, list);
            }
        }
        return orderResult;
    }

    private void setLighting(Shape3D shape) {
        float scaledZNormal = shape.getScaledZNormal(getTextLayoutBounds().getWidth(),
                getTextLayoutBounds().getHeight());
        setPaint(Graphics3D.light(getColor(), scaledZNormal));
    }

    private void updateOrderResult(Graphics3DObject candidate, Graphics3DObject other, OrderResult orderResult, Graphics3DSortList list) {
        if (candidate.canBeDrawnBehind(other)) {
            // candidate is drawn behind this shape; if this is opaque and hides
            // candidate then candidate should not be drawn
            orderResult.wasObscured = other.isOpaque() && candidate.isObscuredBy(other);
        } else if (candidate.cantDrawBehindButOtherCan(other)) {
            orderResult.wasCorrectlyOrdered = false;
            // Each object is moved to the front at most once. If it is already there, the pair is
            // split instead, which keeps the two from swapping back and forth forever.
            if (list.alreadyMovedToFront(other)) {
                list.split(candidate, other);
            } else {
                list.moveToFront(other);
            }
        } else {
            orderResult.wasCorrectlyOrdered = false;
            list.split(candidate, other);
        }
    }

    /**
     * Result of one ordering pass. It succeeds only if the candidate is in order and not hidden.
     */
    private class OrderResult {

        private boolean wasCorrectlyOrdered = true;
        private boolean wasObscured = false;

        public boolean success() {
            return wasCorrectlyOrdered && !wasObscured;
        }
    }
}
