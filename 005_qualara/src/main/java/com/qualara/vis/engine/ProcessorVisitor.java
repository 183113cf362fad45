package com.qualara.vis.engine;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.processors.Graphics3D;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.processors.ShadowProcessor;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the graph visitor to handle rendering of graphs
 * on graphics processors. Primitives are drawn in up to four passes:
 * shadows of the main elements, the main elements, shadows of the
 * labels, and the labels, each with its own collision handling.
 */
public class ProcessorVisitor extends Visitor {
    private static final BasicStroke NORMAL_STROKE = new BasicStroke();

    private final ShadowProcessor shadowProcessor;
    private GraphicsProcessor processor;

    public ProcessorVisitor(GraphicsProcessor processor, Rectangle2D bounds) {
        super(bounds);
        this.processor = processor;
        // The shadow processor exists only when the processor reports it handles shadows, so every
        // shadow pass first checks it for null.
        shadowProcessor = processor.handlesShadows() ? new ShadowProcessor(processor) : null;
    }

    public final void visit(Graphic graphic, List primitives) throws VisualizationException {
        Log.finer("Starting on " + graphic);
        graphic.startProcessing(processor, bounds);

        Log.fine("Processing " + primitives.size() + " primitives on " + graphic);
        processPrimitives(graphic, primitives);

        Log.finer("Finishing on " + graphic);
        graphic.finishProcessing(processor);
    }

    public void startGroup(final Rectangle2D ob_bounds, final String terID, final String groupType) {
        processor.setTextLayoutBounds(ob_bounds);
        processor.startGroup(ob_bounds, terID, groupType);
    }

    public void finishGroup() {
        processor.finishGroup();
    }

    /**
     * Each pass runs over the full list and skips primitives whose bounds are not viewable; each
     * pass opens and closes its own collision handling so labels placed in one pass don't block
     * another pass.
     */
    private void processPrimitives(Graphic graphic, List primitives) throws VisualizationException {
        Iterator iter;

        //shadows for main elements (if any)
        if (null != shadowProcessor && graphic.needsShadows()) {
            Log.finer("ShadowProcessor on main elements");
            // Shadow passes use the shadow processor's collision state, kept apart from the main
            // processor's, so shadow labels never displace real ones.
            startCollisionHandling(graphic, shadowProcessor);
            for (iter = primitives.iterator(); iter.hasNext(); ) {
                Primitive primitive = (Primitive) iter.next();
                if (processor.isViewable(primitive.getBounds())) {
                    drawShadows(primitive, processor);
                }
            }
            finishCollisionHandling(shadowProcessor);
        }

        //the main elements
        startCollisionHandling(graphic, processor);
        Log.finer("Starting main draw for primitives");
        for (iter = primitives.iterator(); iter.hasNext(); ) {
            Primitive primitive = (Primitive) iter.next();
            if (processor.isViewable(primitive.getBounds())) {
                draw(primitive, processor);
            }
        }
        Log.finer("Finishing main draw for primitives");
        finishCollisionHandling(processor);

        //shadows on labels (if any)
        if (null != shadowProcessor && graphic.needsShadows()) {
            Log.finer("ShadowProcessor on labels");
            startCollisionHandling(graphic, shadowProcessor);
            for (iter = primitives.iterator(); iter.hasNext(); ) {
                Primitive primitive = (Primitive) iter.next();
                if (processor.isViewable(primitive.getBounds())) {
                    drawLabelShadows(primitive);
                }
            }
            finishCollisionHandling(shadowProcessor);
        }

        //draw all the labels
        startCollisionHandling(graphic, processor);
        Log.finer("Starting label draw for primitives");
        for (iter = primitives.iterator(); iter.hasNext(); ) {
            Primitive primitive = (Primitive) iter.next();
            if (processor.isViewable(primitive.getBounds())) {
                primitive.drawLabels(processor, bounds);
            }
        }
        Log.finer("Finishing label draw for primitives");
        finishCollisionHandling(processor);
    }

    /*
     * Modifies the render state. We may need to switch to rendering in 3D
     * and back again if the "use3D" rule changes.
     */
    public final void modify(String label, Object value) {
        // Switching on replaces the processor with its 3D wrapper and starts it; switching off
        // finishes the wrapper and restores its base, and only when the current processor really
        // is 3D, so a redundant "off" does nothing.
        if (label.equals("use3D")) { //TODO: use invariant (no string constants, but we don't have a place to put one...)
            if (((Boolean) value).booleanValue()) { //to 3D
                processor = processor.getGraphics3D();
                processor.start(null);
            } else if (processor instanceof Graphics3D) { //to 2D
                processor.finish();
                processor = ((Graphics3D) processor).getBase();
            }
        }
    }

    /**
     * Draws the primitive at full resolution.
     *
     * @param primitive the primitive to draw
     * @throws VisualizationException
     */
    private void draw(final Processable primitive, final GraphicsProcessor p) throws VisualizationException {
        //we could pick-and-choose what to draw on specific passes, but for now we'll just draw everything
        p.setPaint(Color.BLACK);
        // Paint and stroke are reset before each primitive so state left by the previous one does
        // not carry over.
        p.setStroke(NORMAL_STROKE);

        primitive.draw(p, bounds);
    }

    /**
     * Draws the primitive's label shadows at full resolution.
     *
     * @param primitive the primitive to draw
     * @throws VisualizationException
     */
    private void drawLabelShadows(final Processable primitive) throws VisualizationException {
        final Style labelStyle = primitive.getStyleForShadow();
        if (null == labelStyle) { //no shadow to draw
            return;
        }
// The label shadow style supplies the color and parameters of the label shadow.
Color shadowColor = labelStyle.getShadowColor();
        // The clip is saved and cleared so shadows offset past the primitive's clip are still
        // drawn, then restored after.
        shadowProcessor.pushClip();

        //do the draw
shadowProcessor.clearClip();
        if (null != shadowColor) {
            setShadowParameters(labelStyle, shadowColor);
            primitive.drawLabels(shadowProcessor, bounds);
        }

        shadowProcessor.popClip();
    }

    /**
     * Draws the primitive's shadows at full resolution.
     *
     * @param primitive the primitive to draw
     * @throws VisualizationException
     */
    private void drawShadows(final Processable primitive, final GraphicsProcessor p) throws VisualizationException {
        // Saves the clip on the given processor, while the draw itself goes to the shadow
        // processor.
        p.pushClip();

        //do the draw
        {
p.clearClip();

        final Style style = primitive.getStyle();
        if (style == null) {
            // A missing style fails with the primitive named in the message rather than as a bare
            // null dereference further down.
            throw new NullPointerException("Style is null for primitive " + primitive);
        }
        Color shadowColor = style.getShadowColor();
        if (null != shadowColor) {
            setShadowParameters(style, shadowColor);
            primitive.draw(shadowProcessor, bounds);
        }
        }

        p.popClip();
    }

    private void setShadowParameters(final Style style, Color shadowColor) {
        // The offset scales with the smaller side of the bounds, e.g. 800 by 600 bounds give 600.
        final Point2D shadowOffset = style.getShadowOffset(Math.min((float)bounds.getWidth(), (float)bounds.getHeight()));
        shadowProcessor.setShadow(shadowColor, shadowOffset.getX(), shadowOffset.getY());
    }

    private void startCollisionHandling(Graphic graphic, GraphicsProcessor p) {
        p.setHandler(graphic.getLabelCollisionHandling());
        p.startTextCollisionHandling();
    }

    private void finishCollisionHandling(GraphicsProcessor p) {
        p.finishTextCollisionHandling();
    }

    public boolean isInterested(final Graphic graphic, final List graphicsPrimitives) {
        return processor.isInterested(graphic, graphicsPrimitives);
    }
}
