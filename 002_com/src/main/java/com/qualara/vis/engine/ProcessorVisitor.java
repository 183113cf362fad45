/*
 * Drives a graphics processor through the primitives of each graphic in four passes: shadows of
 * the primitives, the primitives themselves, shadows of their labels, and finally the labels.
 * visit brackets those passes between the graphic's startProcessing and finishProcessing calls.
 * Each pass runs inside its own text collision handling session, which uses the graphic's label
 * collision handler. A shadow processor wrapping the main processor is created only when that
 * processor reports that it handles shadows; without one, both shadow passes are skipped. modify
 * can swap the current processor for its 3D counterpart and back, and later visits draw through
 * whichever processor is current.
 */
package com.qualara.vis.engine;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.processors.Graphics3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.ShadowProcessor;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

public class ProcessorVisitor extends Visitor {

    /**
     * Shared default stroke that draw restores before each primitive, so a stroke set by one
     * primitive does not carry over to the next.
     */
    private final static BasicStroke NORMAL_STROKE = new BasicStroke();

    /**
     * Not final because modify replaces it with the 3D processor and later with that processor's
     * base.
     */
    private GraphicsProcessor processor;
    /**
     * Null when the processor does not handle shadows. It is built once from the constructor's
     * processor and is not rebuilt when modify switches processors.
     */
    private final ShadowProcessor shadowProcessor;

    public ProcessorVisitor(GraphicsProcessor processor, Rectangle2D bounds) {
        super(bounds);
        this.processor = processor;
        shadowProcessor = processor.handlesShadows() ? new ShadowProcessor(processor) : null;
    }

    /**
     * Every element of primitives must implement Processable, because each pass casts the raw list
     * elements to that type.
     */
    public final void visit(Graphic graphic, List primitives)
            throws VisualizationException {
        Log.finer("ProcessorVisitor", "visit", "Starting on " + graphic);
        graphic.startProcessing(processor, bounds);
        Log.fine("ProcessorVisitor", "visit", "Processing " + primitives.size() + " primitives on "
                + graphic);
        processPrimitives(graphic, primitives);
        Log.finer("ProcessorVisitor", "visit", "Finishing on " + graphic);
        graphic.finishProcessing(processor);
    }

    public void startGroup(Rectangle2D bounds, String groupID, String groupClass) {
        // The text layout bounds are set before the group starts, so text placed inside the group
        // is laid out against the group's own bounds.
        processor.setTextLayoutBounds(bounds);
        processor.startGroup(bounds, groupID, groupClass);
    }

    public void finishGroup() {
        processor.finishGroup();
    }

    /**
     * Drawing the shadows before whatever casts them, and drawing the labels after all primitives,
     * leaves the shadows underneath and the labels on top. Each pass opens and closes its own
     * collision handling session.
     */
    private void processPrimitives(Graphic graphic, List primitives)
            throws VisualizationException {

        // draw Shadows
        if (shadowProcessor != null) {
            Log.finer("ProcessorVisitor", "processPrimitives", "ShadowProcessor on main elements");
            startCollisionHandling(graphic, shadowProcessor);
            for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
                // The main processor is passed only so the clip can be saved and restored on it;
                // the shadow itself is drawn into shadowProcessor.
                drawShadows((Processable) iterator.next(), processor);
            }
            finishCollisionHandling(shadowProcessor);
        }

        // draw primary
        startCollisionHandling(graphic, processor);
        Log.finer("ProcessorVisitor", "processPrimitives", "Starting main draw for primitives");
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            draw((Processable) iterator.next(), processor);
        }
        Log.finer("ProcessorVisitor", "processPrimitives", "Finishing main draw for primitives");
        finishCollisionHandling(processor);

        // draw label shadows
        if (shadowProcessor != null) {
            Log.finer("ProcessorVisitor", "processPrimitives", "ShadowProcessor on labels");
            startCollisionHandling(graphic, shadowProcessor);
            for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
                drawLabelShadows((Processable) iterator.next());
            }
            finishCollisionHandling(shadowProcessor);
        }

        // draw labels
        startCollisionHandling(graphic, processor);
        Log.finer("ProcessorVisitor", "processPrimitives", "Starting label draw for primitives");
        for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
            ((Processable) iterator.next()).drawLabels(processor, bounds);
        }
        Log.finer("ProcessorVisitor", "processPrimitives", "Finishing label draw for primitives");
        finishCollisionHandling(processor);
    }

    /**
     * Only the "use3D" key has any effect. A true value switches to the 3D processor and starts
     * it. A false value finishes the 3D processor and returns to its base only when the current
     * processor is a Graphics3D, so false on a plain processor does nothing.
     */
    public final void modify(String name, Object value) {
        if (name.equals("use3D")) {
            if ((Boolean) value) {
                processor = processor.getGraphics3D();
                processor.start(null);
            } else if (processor instanceof Graphics3D) {
                processor.finish();
                processor = ((Graphics3D) processor).getBase();
            }
        }
    }

    private void draw(Processable primitive, GraphicsProcessor g) throws VisualizationException {
        // Paint and stroke are reset for each primitive, so a primitive that does not set them
        // draws in black with the default stroke.
        g.setPaint(Color.BLACK);
        g.setStroke(NORMAL_STROKE);
        primitive.draw(g, bounds);
    }

    /**
     * Called only when the shadow processor exists. Nothing is drawn without a shadow style; the
     * shadow style supplies the color and parameters of the label shadow.
     */
    private void drawLabelShadows(Processable primitive) throws VisualizationException {
        Style styleForShadow = primitive.getStyleForShadow();
        if (styleForShadow != null) {
            setShadowParameters(styleForShadow, styleForShadow.getShadowColor());
            // The clip is pushed before it is cleared and popped afterwards, so the offset shadow
            // is drawn without the current clip and the caller's clip is then restored.
            shadowProcessor.pushClip();
            shadowProcessor.clearClip();
            Color color = styleForShadow.getShadowColor();
            if (color != null) {
                setShadowParameters(styleForShadow, color);
                primitive.drawLabels(shadowProcessor, bounds);
            }
            shadowProcessor.popClip();
        }
    }

    private void drawShadows(Processable primitive, GraphicsProcessor g)
            throws VisualizationException {
        g.pushClip();
        g.clearClip();
        Style style = primitive.getStyle();
        if (style == null) {
            throw new NullPointerException("Style is null for primitive " + primitive);
        }
        // A null shadow color means the primitive casts no shadow.
        Color color = style.getShadowColor();
        if (color != null) {
            setShadowParameters(style, color);
            primitive.draw(shadowProcessor, bounds);
        }
        g.popClip();
    }

    private void setShadowParameters(Style style, Color color) {
        // The shadow offset scales with the smaller side of the bounds. For example, bounds of 800
        // by 600 pass 600 as the 100% size to getShadowOffset.
        float size100percent = (float) (Math.min(bounds.getWidth(), bounds.getHeight()));
        Point2D offset = style.getShadowOffset(size100percent);
        shadowProcessor.setShadow(color, offset.getX(), offset.getY());
    }

    private void startCollisionHandling(Graphic graphic, GraphicsProcessor processor) {
        // The handler has to be set before collision handling starts, so that the session uses
        // this graphic's rule.
        processor.setHandler(graphic.getLabelCollisionHandling());
        processor.startTextCollisionHandling();
    }

    private void finishCollisionHandling(GraphicsProcessor processor) {
        processor.finishTextCollisionHandling();
    }

    public boolean isInterested(Graphic graphic, List primitives) {
        // Delegates to the current processor, so after modify switches to 3D it is the 3D
        // processor that decides.
        return processor.isInterested(graphic, primitives);
    }
}
