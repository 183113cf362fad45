/*
 * Draws one circle symbol at the first point of a point array and, in a separate pass, a label
 * attached to that circle. draw and drawLabels both wrap their work in pushCellClip and
 * popCellClip and share the shape from makeShape. makeShape caches that shape in cachedShape until
 * unprepare clears it, and also stores the transformed depth in z, which both passes hand on for
 * rendering. A point whose x or y lies outside 0 to 1 yields no shape, so neither pass draws
 * anything for it.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;
import com.qualara.vis.view.text.MovableTextInfo;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;

/**
 * A Point, with an associated label, that is drawn at only one location.
 *
 *
 */
public class LabeledPointPrimitive extends Primitive {

    /**
     * Only column 0 is read anywhere in the class, so any later points are ignored.
     */
    private final PointArray points;
    private final AString label;
    private final Identifier labelIdentifier;
    private final Style labelStyle;
    /**
     * Built from the first frame seen; later frames have no effect on it until unprepare sets it
     * back to null.
     */
    private Shape cachedShape;
    /**
     * Set by makeShape only for 3D primitives; otherwise it keeps its previous value, which starts
     * at 0.
     */
    private float z;


    public LabeledPointPrimitive(Identifier identifier, PointArray points,
            AString label, Identifier labelIdentifier,
            Style labelStyle, Rectangle2D frame) {

        super(identifier, frame);
        this.points = points;
        this.label = label;
        this.labelIdentifier = labelIdentifier;
        this.labelStyle = labelStyle;
    }



    public LabeledPointPrimitive(Identifier identifier, PointArray points,
            String label, Identifier labelIdentifier,
            Style labelStyle, Rectangle2D frame) {
        this(identifier, points, new AString(label), labelIdentifier, labelStyle, frame);
    }

    public void draw(GraphicsProcessor g, Rectangle2D frame) throws VisualizationException {
    	pushCellClip(g);
    	try{
	        float p = ShapeUtilities.getMinimumDimension(frame);
	        Shape shape = makeShape(frame);
	        // Returning inside try still runs the finally block, so the clip pushed above is
	        // popped on every path.
	        if (shape == null)
	            return;
	        RendererContext context = new RendererContext(
	                getStyle(),
	                p,
	                Collections.EMPTY_LIST,
	                getAutoLabelLocation(),
	                false,
	                getFacet(),useStrokeWidthForWidth);
	
	        if (!context.getStyle().isVisible())
	            return;
	        // makeShape has run by this point, so z holds the depth computed for this point.
	        context.setZ(z);
	        ItemInfo info = getItemInfo(g, context, shape);
	
	        drawShape(g, shape, context, info);
    	} finally {
    		popCellClip(g);
    	}
    }
    
    public void drawLabels(GraphicsProcessor g, Rectangle2D frame) throws VisualizationException {
        // This check comes before the clip push, so this early return needs no matching pop.
        if (label == null)
            return;
    	pushCellClip(g);

        try {
	        float p = ShapeUtilities.getMinimumDimension(frame);
	        Color color = labelStyle.getColor(Style.MAIN, Style.STROKE);
	        g.setZ(z);
	        if (color.getAlpha() <= 0 || !getStyle().isVisible() || !labelStyle.isVisible())
	            return;
	
	        Shape shape = makeShape(frame);
	        if (shape != null) {
	            g.setPaint(color);
	            g.setFont(labelStyle.getFont(p));
	
	            TextUtility textUtility = new TextUtility(labelStyle.getLabelLocation(), getAutoLabelLocation());
	            ItemInfo info = ItemInfo.makeItemInfo(labelIdentifier);
	            float [] c;
	            // The untransformed first point, with two or three coordinates, goes to
	            // makeTransformedUpVector, and that result orients the attached label.
	            if (points.dimensionCount() == 2)
	                c =  new float[] { points.get(0,0), points.get(1,0) };
	            else
	                c =  new float[] { points.get(0,0), points.get(1,0), points.get(2, 0) };
	            float [] upVector = makeTransformedUpVector(c);
	            textUtility.drawAttachedToShape(info, g, label, shape, labelStyle, upVector, MovableTextInfo.FIXED);
	        }
        } finally {
        	popCellClip(g);
        }
    }

    /**
     * Protected so subclasses can change it; the same location goes both to the RendererContext in
     * draw and to the TextUtility in drawLabels.
     */
    protected LabelLocation getAutoLabelLocation() {
        return new LabelLocation(1, 0, 600);
    }

    private Shape makeShape(Rectangle2D frame) {
        if (cachedShape == null) {
            // don't draw things out of bounds
            for (int i = 0; i < 2 && i < points.dimensionCount(); i++) {
                float v = points.get(i, 0);
                if (v < 0 || v > 1)
                    return null;
            }
            Shape shape = SymbolMaker.getInstance(getStyle(), "circle").makeShape();
            float p = ShapeUtilities.getMinimumDimension(frame);
            float scale = getStyle().getSize(p);
            if (Float.isNaN(scale))
                scale = 1;

            PointArray transformed = getTransform().transform(points, false, false);

            // The circle is moved to the transformed position of the first point and scaled by the
            // same factor in both directions.
            cachedShape = ShapeUtilities.transform(shape,
                    transformed.get(0, 0),
                    transformed.get(1, 0),
                    scale, scale);
            if (is3D())
                z = transformed.get(2,0);
        }
        return cachedShape;
    }

    /**
     * Clearing the cache makes the next draw or drawLabels rebuild the shape from the current
     * style, frame and transform.
     */
    protected void unprepare() {
        cachedShape = null;
    }
    
    /**
     * Maps a picked item back to the point's identifier or the label's by comparing ids; any other
     * id throws UnsupportedOperationException.
     */
    public Identifier getIdentifier(ItemInfo id) {
        if (id.getId().equals(this.getIdentifier().getId())) {
            return this.getIdentifier();
        } else if (id.getId().equals(labelIdentifier.getId())) {
            return labelIdentifier;
        } else {
            throw new UnsupportedOperationException();
        }
            
    }
    
}
