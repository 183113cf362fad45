package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.FishEyeTransformSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * This controller implements interactive fisheye magnification using the mouse.
 */
public class FisheyeController extends AbstractController implements MouseMotionListener {
   // bounds of the graph under the mouse
   private Rectangle2D coordsBounds;
   // currently active fish eye spec
   private FishEyeTransformSpecification spec;
   // Dragging?
   private boolean inDrag = false;
   // Center of projection
   private Point center;
   // last mousepoint
   private Point lastMouse;
   

   public FisheyeController(VisualizationComponent component) {
      // Passed to the AbstractController constructor as given.
      super(component, 88);

      component.addListener(this);

      // Active from the start; mouse handlers still do nothing while spec is null.
      active = true;  // always active
      
      specificationWasReplaced();
   }

   /**
    * Handle mouse press
    *
    * @param e event
    */
   public void mousePressed(MouseEvent e) {
      if ( !active || spec==null )
         return;

      // Focus, magnification and radius fall back to 0.5, 0.5, 2.0 and 0.1 when unset, so the drag
      // and overlay code can unbox them.
      if ( spec.getFocusX()==null )
         spec.setFocusX(.5);
      if ( spec.getFocusY()==null )
         spec.setFocusY(.5);
      if ( spec.getMagnification()==null )
         spec.setMagnification(2.0);
      if ( spec.getRadius()==null )
         spec.setRadius(.1);

      // Get the vis coordinate
      Point p = component.getNavigation().fromScreenToVis(e.getPoint());

      // first determine what we are dragging

      HitInfo[] infos = component.getHitDetector().getHits(p);
      coordsBounds = null;
      // The first hit on a graph supplies the bounds used to scale every later drag; a press
      // outside any graph leaves them null and blocks dragging.
      for ( HitInfo info : infos ) {
         if ( info.getSpecification() instanceof GraphSpecification ) {
            coordsBounds = info.getShapes()[0].getBounds2D();
            break;
         }
      }

      // Saved before the first change so the visualization before the fisheye edit is kept.
      saveVisualization();

      // Run at once so a plain click moves the focus; with no button-1 modifier it changes
      // nothing.
      mouseDragged(e);  // may only be click, but do something immediately
      e.consume();
   }
   
   /**
    * Paint the "overlay" -- here, the fisheye circle
    * 
    * @param g2 the graphics context
    */
   public void paintOverlay(Graphics2D g2) {
      if ( !active || spec==null || !inDrag || center==null )
         return;

      double r;
      // The radius scales with the shorter side of the graph bounds, e.g. a 400x200 graph with
      // radius 0.1 gives r = 20.
      if ( coordsBounds.getWidth()>coordsBounds.getHeight() )
         r = coordsBounds.getHeight()*spec.getRadius();
      else
         r = coordsBounds.getWidth()*spec.getRadius();
      
      Ellipse2D.Double e = new Ellipse2D.Double(center.getX()-r, center.getY()-r, 
                                                2*r, 2*r);
      
      // Opacity rises with magnification: 2.0 gives (255*1.25)/5, about 63; 5.75 or more is fully
      // opaque.
      int redness = (int)(255*(spec.getMagnification()-.75)/5d);
      if ( redness>255 ) redness = 255;
      if ( redness<0 ) redness = 0;
      g2.setColor(new Color(255, 0, 0, redness));

      g2.fill(e);
      g2.draw(e);
      g2.setColor(Color.black);
   }

   /**
    * Handle mouse drag.
    * 
    * If Ctrl or button 3 is down, change radius;
    * if Shift or button 2 is down, change magnification;
    * if button 1 is down, move focus.
    *
    * @param e event
    */
   public void mouseDragged(MouseEvent e) {
      if ( !active || spec==null || coordsBounds==null )
         return;

      // Moves under 5 pixels from the last handled point are ignored, cutting down on repaints.
      if ( lastMouse!=null && lastMouse.distance(e.getPoint())<5 )
         return;
            
      lastMouse = e.getPoint();
      
      System.out.println("DRAG");

      // Checks run in order, so Ctrl or button 3 wins over Shift or button 2, which wins over
      // button 1.
      if ( (e.getModifiersEx()&(InputEvent.CTRL_DOWN_MASK|InputEvent.BUTTON3_DOWN_MASK))>0 ) {
         // Ctrl key or button 3 is down.
         // Change radius.
         changeRadius(e.getPoint());
      } else if ( (e.getModifiersEx()&(InputEvent.SHIFT_DOWN_MASK|InputEvent.BUTTON2_DOWN_MASK))>0 ) {
         // Shift key or button 2 is down.
         // Change magnification.
         changeMagnification(e.getPoint());
      } else if ( (e.getModifiersEx()&InputEvent.BUTTON1_DOWN_MASK)>0 ) {
         // ordinary drag -- just move focus.
         changeFocus(e.getPoint());
      } else {
         // no drag here!
         return;
      }

      
      inDrag = true;
      try {
         ((VisualizationComponentImpl)component).displayTransitoryChange();
      }
      catch ( VisualizationException ex ) {
         Log.severe("Rotation caused exception: " + ex);
      }
      e.consume();
   }

   /**
    * Figure out how far point in point is from the center, relative
    * to the size of the coords bounds, and use that to set the fisheye
    * radius.
    * @param p the point
    */
   private void changeRadius(Point p) {
      // center is set only by changeFocus, so a radius drag before any focus drag does nothing.
      if ( center==null )
         return;
      double x = Math.abs((p.getX()-center.getX())/coordsBounds.getWidth());
      double y = Math.abs((p.getY()-center.getY())/coordsBounds.getHeight());

      // The larger of the two distance fractions, clamped to 0.05 through 1.
      double r = x>y ? x :y;

      if ( r<.05 ) r = .05;  // minimum radius
      if ( r>1 ) r = 1;   // max r
      
      spec.setRadius(r);
   }

   /**
    * Figure out how far point in point is from the center, relative
    * to the size of the coords bounds, and use that to set the fisheye
    * magnification.
    * @param p the point
    */
   private void changeMagnification(Point p) {
      if ( center==null )
         return;
      double x = Math.abs((p.getX()-center.getX())/coordsBounds.getWidth());
      double y = Math.abs((p.getY()-center.getY())/coordsBounds.getHeight());

      double m = x>y ? x :y;

      if ( m<.05 ) m = .05;  // minimum mag
      if ( m>1 ) m = 1;  // max mag
      
      // The clamped distance maps magnification onto 1.2 through 5; e.g. 0.5 gives 3.0.
      spec.setMagnification(1+m*4);
   }

   /**
    * Change the fisheye focus to the specified point
    * @param p the point
    */
   private void changeFocus(Point p) {
      center = p;
      
      // now convert center to data coords
      Point dumb = component.getNavigation().fromScreenToVis(p);
      double x = (dumb.getX()-coordsBounds.getX())/coordsBounds.getWidth();
      // Screen y grows downward, so it is flipped to make 0 the bottom and 1 the top of the graph.
      double y = 1-(dumb.getY()-coordsBounds.getY())/coordsBounds.getHeight();   // inverted axis
      spec.setFocusX(x); 
      spec.setFocusY(y);
   }
   
   /**
    * Mouse moved without dragging -- no drag is in progress
    * @param e the event
    */
   public void mouseMoved(MouseEvent e) {
      inDrag = false;
   }
   
   /**
    * Finish the drag -- remove the overlay and commit the change
    * @param e the event
    */
   public void mouseReleased(MouseEvent e) {
      if ( !active || spec==null || coordsBounds==null ) 
         return;

      // Only the release fires the spec-changed event; drags show transitory changes only.
      spec.getTop().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "controller"));
      
      inDrag = false;
      
      e.consume();
   }

   /**
    * Re-finds the fisheye specification
    *
    * @param event the spec change event
    */
   public void specificationChanged(SpecificationChangeEvent event) {
      specificationWasReplaced();
   }

   /**
    * Find the first fisheye transform in the specification and use it
    * as the currently active one, or null if there is none.
    */
   public void specificationWasReplaced() {
      // Get the specification associated with the visualization
      VisualizationSpecification vs = component.getVisualization().getSpecification();

      if ( vs==null ) {
         spec = null;
         return;
      }
            
      // Only the first fisheye transform is used.
      Specification specs[] = vs.findDescendantsOfType(FishEyeTransformSpecification.class);
      
      if ( specs.length > 0 ) {
         spec = (FishEyeTransformSpecification)specs[0];
         return;
      }
      
      spec = null;
   }
}
