/*
 * Lets the user adjust the first fisheye transform found in the visualization's specification by
 * dragging over a graph. A press fills in default focus, magnification and radius, finds the
 * bounds of the first graph under the pointer, saves the visualization and replays itself as a
 * drag. Each drag then changes the radius, the magnification or the focus, depending on the button
 * or modifier, and shows the result as a transitory change. Releasing fires a change event on the
 * top specification. While a drag is under way, paintOverlay draws a translucent red circle at the
 * focus point.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.FishEyeTransformSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Interactions with the fisheye element:
 * <ul>
 * <li>right or ctrl drag: specify overall radius
 * <li>middle or shift drag: specify magnification amount
 * <li>left drag: specify point to apply fisheye transform
 * </ul>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class FisheyeController extends AbstractController implements MouseMotionListener {

    /**
     * Bounds of the first shape of the graph hit at press time, in visualization coordinates. It
     * stays null when no graph was hit, and then drags and release do nothing.
     */
    private Rectangle2D coordsBounds;
    private FishEyeTransformSpecification spec;
    private boolean inDrag = false;
    /**
     * Screen point of the latest left drag. Radius and magnification drags are measured from it
     * and are ignored until it is set.
     */
    private Point center;

    /**
     * Last drag point acted on, used to skip small moves.
     */
    private Point lastMouse;

    public FisheyeController(VisualizationComponent comp) {
        super(comp, 88);
        comp.addListener(this);
        active = true;
        // Looks up the fisheye spec at construction so the controller works before any
        // specification event arrives.
        specificationWasReplaced();
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // find the bounds of the graph under the click and
        // save the current visualization so we can start changing it
        if (isReadyForEvent()) {
            if(spec != null) {
                if(spec.getFocusX() == null) {
                    spec.setFocusX(0.5);
                }
                if(spec.getFocusY() == null) {
                    spec.setFocusY(0.5);
                }
                if(spec.getMagnification() == null) {
                    spec.setMagnification(2.0);
                }
                if(spec.getRadius() == null) {
                    spec.setRadius(0.1);
                }
                // Converts the click to visualization coordinates before hit detection. Only the
                // first GraphSpecification hit is used.
                Point coord = component.getNavigation().fromScreenToVis(e.getPoint());
                HitInfo[] hits = component.getHitDetector().getHits(coord);
                coordsBounds = null;
                for (HitInfo hit : hits){
					if (hit.getSpecification() instanceof GraphSpecification){
						coordsBounds = hit.getShapes()[0].getBounds2D();
						break;
					}
				}
                saveVisualization();
                // fake a mouse drag: maybe the mouse was under a keyboard modifier if the mouse was not moved
                mouseDragged(e);
                e.consume();
            }
        }
    }

    @Override
    public void paintOverlay(Graphics2D g2d) {
        // display the fisheye focus point, using the coordinates spec
        if (!active) { return; }

        if(spec != null && inDrag) {
            if (center == null){
			    return;
			}
            double radius = 0;
			// Scales the spec radius by the smaller side of the bounds, so 400x200 bounds with
			// radius 0.1 give a circle of radius 20.
			if (coordsBounds.getWidth() > coordsBounds.getHeight()){
				radius = coordsBounds.getHeight() * spec.getRadius();
			}else{
				radius = coordsBounds.getWidth() * spec.getRadius();
			}
            Ellipse2D.Double circle =
            	new Ellipse2D.Double(center.getX() - radius, center.getY() - radius, 2 * radius, 2 * radius);
            // Opacity rises with magnification: 2.0 gives (int)(255*1.25/5) = 63, and 5.0 gives
            // 216. Values are clamped to 0..255.
            int alpha = (int)(255 * (spec.getMagnification() - 0.75) / 5);
            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            g2d.setColor(new Color(255, 0, 0, alpha));
            g2d.fill(circle);
            g2d.draw(circle);
            g2d.setColor(Color.black);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

        if (active && spec != null && coordsBounds != null) {
		    // Drags under 5 pixels from the last handled point are ignored.
		    if (lastMouse != null && lastMouse.distance(e.getPoint()) < 5){
			    return;
			}
			lastMouse = e.getPoint();
			System.out.println("DRAG");
            // Checks run in order, so right or ctrl wins over middle or shift, and those win over
            // left. A ctrl plus left drag therefore changes the radius.
            if ((e.getModifiersEx() & (MouseEvent.BUTTON3_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) > 0) {
                changeRadius(e.getPoint());
            }else if ((e.getModifiersEx() & (MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK)) > 0) {
                changeMagnification(e.getPoint());
            }else if((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) > 0){
			    changeFocus(e.getPoint());
            }else{
                return;
			}
            // Only set when one of the branches handled the drag, which is what makes the overlay
            // draw.
            inDrag = true;
            try {
                ((VisualizationComponentImpl)component).displayTransitoryChange();
            }catch (VisualizationException ex) {
                Log.severe("Rotation caused exception: " + ex);
            }
            e.consume();
        }
    }

    private void changeRadius(Point p){

        if (center == null){
            return;
        }
        // Distance from the focus as a fraction of the bounds on each axis, keeping the larger one
        // and clamping it to 0.05..1. For center (100,100), point (160,120) and bounds 400x200,
        // this gives 0.15 and 0.1, so the radius is 0.15.
        double xDiff = Math.abs(((double)p.getX() - (double)center.getX()) / (coordsBounds.getWidth()));
        double yDiff = Math.abs(((double)p.getY() - (double)center.getY()) / (coordsBounds.getHeight()));

        double size = xDiff > yDiff ? xDiff : yDiff;
        if (size < 0.05){
		    size = 0.05;
		}
        if (size > 1){
		    size = 1;
		}
        spec.setRadius(size);
    }

    private void changeMagnification(Point p){
        if (center == null){
            return;
        }

        double xDiff = Math.abs(((double)p.getX() - ((double)center.getX())) / (coordsBounds.getWidth()));
        double yDiff = Math.abs(((double)p.getY() - ((double)center.getY())) / (coordsBounds.getHeight()));
        // Uses the same normalized distance as changeRadius and maps it to 1 + 4*size. A size of
        // 0.25 gives 2.0, and the clamping keeps the result within 1.2..5.0.
        double size = xDiff > yDiff ? xDiff: yDiff;
        if (size < 0.05){
		    size = 0.05;
		}
        if (size > 1){
		    size = 1;
		}
        // between 1 and 5
        spec.setMagnification(1.0 + (4.0 * size));
    }

    private void changeFocus(Point p) {
        // The center is kept in screen coordinates, while the focus is computed from visualization
        // coordinates as a fraction of the graph bounds.
        center = p;
        Point coord = component.getNavigation().fromScreenToVis (p);
        double focusX =(coord.getX() - coordsBounds.getX()) / coordsBounds.getWidth();
        // The y fraction is inverted. With bounds y 0 and height 200, a point at y 50 gives focusY
        // 0.75. Points outside the bounds yield values outside 0..1.
        double focusY = 1 - ((coord.getY() - coordsBounds.getY()) / coordsBounds.getHeight());
        spec.setFocusX(focusX);
        spec.setFocusY(focusY);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // A plain move ends the drag state, so the overlay stops drawing.
        inDrag = false;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!isReadyForEvent()){
		    return;
		}
        if(spec != null && coordsBounds != null) {
            // Fires only when the press found a graph, tagging the event with this controller as
            // its source.
            spec.getTop().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "controller"));
            inDrag = false;
            e.consume();
        }
    }

    @Override
    public void specificationChanged(SpecificationChangeEvent event) {
        specificationWasReplaced();
    }

    @Override
    public void specificationWasReplaced() {
        VisualizationSpecification top = component.getVisualization().getSpecification();
        if(top == null) {
            spec = null;
        }else {
            // Only the first fisheye descendant is controlled. If there is none, spec is null and
            // every handler does nothing.
            Specification[] found = top.findDescendantsOfType(FishEyeTransformSpecification.class);
            if (found.length > 0) {
                spec = (FishEyeTransformSpecification)found[0];
            }else {
                spec = null;
            }
        }
    }
}
