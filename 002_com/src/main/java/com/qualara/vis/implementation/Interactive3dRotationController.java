/*
 * Lets the user rotate a 3D view by dragging. A press builds a camera projection from the angles
 * in the specification's rectangular coordinate transform. Each drag turns that projection by the
 * mouse movement and repaints the overlay, which redraws the visualization through a
 * GraphicsSpinningProcessor. On release the angles are written back to the specification in
 * degrees and a change event is fired. lastMouse marks a drag in progress: the overlay draws, and
 * the move cursor shows, only while it is set.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.transform.MatrixTransform;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

class Interactive3dRotationController extends AbstractController implements MouseMotionListener {
    
    private static final Cursor SPECIAL_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    
    private Point lastMouse;
    private MatrixTransform projection;
    /**
     * Time of the previous overlay paint, used only for the frame-rate log.
     */
    private long lastTime = System.currentTimeMillis();
    
    Interactive3dRotationController(VisualizationComponentImpl component) {
        super(component, 400);
        this.active = true;
    }
    
    public void paintOverlay(Graphics2D g) {
        if (lastMouse == null) return;
        try {
            GraphicsSpinningProcessor processor = new GraphicsSpinningProcessor(g, projection);
            component.getVisualization().runProcessor(processor);
            long now = System.currentTimeMillis();
            // Logs frames per second to one decimal place: a 49 ms gap gives 10000 / 50 = 200 by
            // integer division, then 20.0. The added 1 keeps the divisor above zero when two
            // paints fall in the same millisecond.
            Log.info("Interactive3dRotationController", "repaintOverlay", "FPS=" + 10000 / (now - lastTime + 1) / 10.0);
            lastTime = now;
        } catch (VisualizationException e) {
            Log.warning("Interactive3dRotationController", "paintOverlay", "Error: " + e.toString());
        }
    }
    
    public void mouseDragged(MouseEvent e) {
        if (!isActive()) return;
        // The first drag event after a press or a reset only records the position.
        if (lastMouse != null) {
            if (projection == null) {
                makeInitialProjection();
            }
            // can't do anything if we don't have a projection
            if (projection == null) return;
            rotate(lastMouse, e.getPoint(), 1.0);
            component.repaintOverlay();
        }
        lastMouse = e.getPoint();
        e.consume();
    }
    
    public void mousePressed(MouseEvent e) {
        makeInitialProjection();
        lastMouse = e.getPoint();
        fixAppearance();
        e.consume();
    }
    
    private void makeInitialProjection() {
        VisualizationSpecification top = component.getVisualization().getSpecification();
        RectangularCoordinateSpecification rotate = getRotateSpec(top);
        if (rotate == null) return;
        
        // Stored angles are in degrees and a missing one counts as 0; the camera view takes
        // radians.
        double phi = rotate.getPhi() == null ? 0 : Math.toRadians(rotate.getPhi().doubleValue());
        double theta = rotate.getTheta() == null ? 0 : Math.toRadians(rotate.getTheta().doubleValue());
        double zeta = rotate.getZeta() == null ? 0 : Math.toRadians(rotate.getZeta().doubleValue());
        
        projection = MatrixTransform.makeCameraView(phi, theta, zeta, 1, 1, 1, 1, Double.POSITIVE_INFINITY);
    }
    
    public void mouseReleased(MouseEvent e) {
        // Skipped while the controller is inactive or no projection has been made.
        if (active && projection != null) {
            // Cleared first so that fixAppearance below restores the normal cursor.
            lastMouse = null;
            
            VisualizationSpecification top = component.getVisualization().getSpecification();
            RectangularCoordinateSpecification rotate = getRotateSpec(top);
            if (rotate == null) {
                projection = null;
                fixAppearance();
                return;
            }
            
            double phi;
            phi = projection.getPhi();
            // Converts radians back to degrees, so a phi of π/2 is stored as 90.
            rotate.setPhi(new Double(phi * 180 / Math.PI));
            
            double theta;
            theta = projection.getTheta();
            rotate.setTheta(new Double(theta * 180 / Math.PI));
            
            double zeta;
            zeta = projection.getZeta();
            rotate.setZeta(new Double(zeta * 180 / Math.PI));
            
            fixAppearance();
            e.consume();
            top.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "rotate"));
        }
    }
    
    
    /**
     * Any specification change ends the current drag, so the next drag event starts again from its
     * own position.
     */
    public void specificationChanged(SpecificationChangeEvent event) {
        lastMouse = null;
    	
    }
    
    public void specificationWasReplaced() {
		lastMouse = null;
	}
    
    /**
     * Returns the first rectangular coordinate transform in the specification. If there is none,
     * it adds a new one to the first coordinate specification with more than two dimensions and
     * returns that, so even a press can change the specification; null means no such coordinates
     * exist.
     */
    private RectangularCoordinateSpecification getRotateSpec(VisualizationSpecification top) {
        Specification[] rotations = top.findDescendantsOfType(RectangularCoordinateSpecification.class);
        if (rotations.length == 0) {
            // don't have any; and we need a 3-d data set to make one
            CoordinatesSpecification[] coords = (CoordinatesSpecification[])top.findDescendantsOfType(CoordinatesSpecification.class);
            for (int i = 0; i < coords.length; i++) {
                if (coords[i].getDimensionSpecifications().length > 2){
                    RectangularCoordinateSpecification spec = new RectangularCoordinateSpecification();
                    coords[i].addCoordinateTransform(spec);
                    return spec;
                }
            }
            return null;
        }
        return (RectangularCoordinateSpecification)rotations[0];
    }
    
    /**
     * Shows the move cursor while a drag is in progress and restores the default cursor when it
     * ends; an inactive controller is always treated as not dragging.
     */
    private void fixAppearance(){
        if (! active) {
            lastMouse = null;
        }
        VisualizationComponentImpl impl = (VisualizationComponentImpl)component;
        if (lastMouse != null) {
            if (impl.getCursor() != SPECIAL_CURSOR) {
                impl.setCursor(SPECIAL_CURSOR);
            }
        } else {
            if (impl.getCursor() == SPECIAL_CURSOR) {
                impl.setCursor(null);
            }
        }
    }
    
    /**
     * 300 pixels of mouse movement turn the view by π radians, with horizontal movement driving
     * phi and vertical movement theta. Dragging 150 pixels to the right therefore rotates phi by
     * π/2, and dragging never changes zeta.
     */
    private void rotate(Point2D start, Point2D end, double factor){
        double theta = factor * Math.PI * (end.getY() - start.getY()) / 300;
        double phi = factor * Math.PI * (end.getX() - start.getX()) / 300;
        projection.rotate(phi, theta, 0);
    }
}
