/*
 * Renders 3D content through a live projection while the user spins the view. The outer processor
 * accepts container graphics and 3D graphics, but each 2D drawing call it overrides is dropped
 * unless show2D is set. Its inner 3D processor skips axes and grid lines and overwrites each
 * remaining primitive's matrix transform with the shared projection. It turns show2D on only
 * around its own draw, so only output routed through that processor reaches the Graphics2D.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.GridLineGraphic;
import com.qualara.vis.processors.CollisionHandler;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.Graphics3D;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.transform.MatrixTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

class GraphicsSpinningProcessor extends Graphics2DProcessor {
    
    private Graphics3D g3;
    
    GraphicsSpinningProcessor(Graphics2D g, MatrixTransform projection) {
        super(g);
        g3 = new Spinning3DProcessor(this, projection);
    }
    
    public Graphics3D getGraphics3D() {
        return g3;
    }
    
    
    /**
     * Replaces the default spinning processor, and with it the constructor's projection, as the
     * processor that getGraphics3D returns.
     */
    public void set3DProcessor(Graphics3D processor3D) {
    	this.g3 = processor3D;
    }
    		
    private class Spinning3DProcessor extends Graphics3D {
        private final GraphicsSpinningProcessor g2;
        private final MatrixTransform projection;
        
        Spinning3DProcessor(GraphicsSpinningProcessor base, MatrixTransform projection){
            super(base);
            this.g2 = base;
            this.projection = projection;
        }
        
        public boolean isInterested(Graphic graphic, List primitives) {
            // anything but axes and grid lines
            if ((graphic instanceof AxisGraphic) || (graphic instanceof GridLineGraphic)) 
                return false;
            // Transforms are rewritten during the interest check itself, before any drawing
            // happens.
            manipulateCoords(primitives);
            return true;
        }
        
        protected void draw(List objects) {
            g2.show2D = true;
            super.draw(objects);
            g2.show2D = false;
        }
        
        private void manipulateCoords(List primitives){
            
            for (Iterator it = primitives.iterator(); it.hasNext();) {
                Primitive primitive = (Primitive)it.next();
                Transform t = primitive.getTransform();
                // A primitive whose transform chain has no matrix transform keeps its transform as
                // it was.
                MatrixTransform matrix = Transform.findMatrixTransform(t);
                // TODO what if we can't find a matrix transform??  How do we manipulate coords in that case??
                if (matrix != null) {
                    matrix.set(projection);
                }
                // Hands the primitive its own transform and cell transform back after the matrix
                // has been set.
                Transform cell = primitive.getCellTransform();
                primitive.setTransforms(t, cell);
            }
        }
    }
        
        
	/**
	 * Gate for the 2D overrides below; only the inner processor's draw switches it on.
	 */
	boolean show2D = false;
    
    public boolean isInterested(Graphic graphic, List primitives) {
        // interested in container graphics and 3D graphics
        if (graphic instanceof ContainerGraphic) 
            return true;
        return graphic.is3D();
    }
    
    public void draw(Shape s) { if (show2D) super.draw(s); }
    public void drawString(String s, float x, float y) { if (show2D) super.drawString(s, x, y); }
    
    protected void drawInternal(DrawableText dt) { if (show2D) super.drawInternal(dt); }
    protected void drawInternal(SourcedImage sourcedImage, Rectangle2D bounds) { if (show2D) super.drawInternal(sourcedImage, bounds); }
    
    public void fill(Shape s) { if (show2D) super.fill(s); }
    
    
    
    public CollisionHandler getHandler() { return handler; }
}
