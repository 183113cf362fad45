package com.qualara.vis.implementation;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.transform.MatrixTransform;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Collection;

/**
 * This controller implements interactive 3-dimensional rotation using the mouse.
 */
public class Interactive3dRotationController extends AbstractController implements MouseMotionListener {
   /**
    * Cursors are compared by reference, so this one instance is what marks rotation mode.
    */
   private final Cursor SPECIAL_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

   // The last mouse point seen while rotating
   private Point lastMouse;

   // The transform that performs the projection
   private MatrixTransform projection;

   // The GraphSpecification representing the assigned rotation graph
   private GraphSpecification graphSpec;

   /**
    * Starts true so a drag before any press is not blocked.
    */
   private boolean isInGraph = true;

   Interactive3dRotationController(VisualizationComponentImpl component) {
      super(component, 400);

      component.addListener(this);
      active = true;  // always active
      specificationWasReplaced();
   }

   /**
    * Handles mouse-pressed event -- checks whether the press is in the graph
    * @param e event
    */
   public void mousePressed(MouseEvent e) {
      if ( !active || projection==null ) 
         return;

      // use the bounds of the graph's shape to figure out if we're in the graph.
      // If we can't get it, we just assume we're in the graph.
      isInGraph = isInGraph(e);

      if ( !isInGraph ) 
         return;

      e.consume();
   }

   private boolean isInGraph(MouseEvent e) {
      HitInfo hit = HitInfo.makeSimple(graphSpec);
      Collection c = component.getHitDetector().getAllShapesFor(hit, true);

      if ( !c.isEmpty() ) {
         Shape s = (Shape)c.iterator().next();
         
         Rectangle r = s.getBounds();
         
         r = component.getNavigation().fromVisToScreen(r);
         
         return r.contains(e.getPoint());
      }

      // With no shape for the graph, the press counts as inside.
      return true;
   }
   
   /**
    * Set lastMouse, and save the visualization.
    * @param e the event
    */
   private void start(MouseEvent e) {
      // save the visualization -- we're in rotation mode, now
      lastMouse = e.getPoint();
      saveVisualization();
      fixAppearance();
   }
   

   /**
    * Initialize the internal projection MatrixTransform.  If there is no rotation
    * spec, one is added where the coordinates allow it.
    */
   private void makeInitialProjection() {
      RectangularCoordinateSpecification rotateSpec = getRotateSpec();

      // active iff there is a rotation spec
      setActive(rotateSpec != null);
      
      // The graph is taken as the rotation spec's grandparent; the cast fails if that node is not
      // a GraphSpecification.
      graphSpec = rotateSpec==null ? null : (GraphSpecification)rotateSpec.getParent().getParent();

      // no rotate spec -- we're done
      if ( rotateSpec==null )
         return;

      // Angles in the spec are degrees, with unset ones as 0; the transform works in radians.
      projection = MatrixTransform.makeCameraView(
              rotateSpec.getPhi()==null ? 0 : Math.toRadians(rotateSpec.getPhi()),
              rotateSpec.getTheta()==null ? 0 : Math.toRadians(rotateSpec.getTheta()),
              rotateSpec.getZeta()==null ? 0 : Math.toRadians(rotateSpec.getZeta()),
              1, 1, 1, 1, Double.POSITIVE_INFINITY);
   }
   
   /**
    * Execute drag and ask for a repaint
    * @param e the event
    */
   public void mouseDragged(MouseEvent e) {
      if ( !active || projection==null || !isInGraph ) 
         return;

      // If this is the first drag event, we call start()
      if ( lastMouse==null ) {
         start(e);
         return;
      }

      rotate(lastMouse, e.getPoint(), 1);

      // update the spec as well
      RectangularCoordinateSpecification rotateSpec = getRotateSpec();

      graphSpec = rotateSpec==null ? null : (GraphSpecification)rotateSpec.getParent().getParent();

      // Radians are converted back to degrees so the spec keeps degrees.
      rotateSpec.setPhi(projection.getPhi()*180/Math.PI);
      rotateSpec.setTheta(projection.getTheta()*180/Math.PI);
      rotateSpec.setZeta(projection.getZeta()*180/Math.PI);
      
      try {
         ((VisualizationComponentImpl)component).displayTransitoryChange();
      }
      catch ( VisualizationException ex ) {
         Log.severe("Rotation caused exception: " + ex);
      }
      
      lastMouse = e.getPoint();
      e.consume();
   }

   /**
    * Cleanup if necessary, fire specification changed event, and
    * notify listeners of new projection
    *
    * @param e the event
    */
   public void mouseReleased(MouseEvent e) {
      if ( !active || projection==null || !isInGraph ) 
         return;

      // A press with no drag never started a rotation, so there is nothing to commit.
      if ( lastMouse==null ) 
         return;
      
      lastMouse = null;
      fixAppearance();
      
      // Make sure the specification is up to date
      VisualizationSpecification vs = component.getVisualization().getSpecification();
      vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "controller"));

      notifyChanged(false);
      e.consume();
   }

   /**
    * Reinitialize projection in response to damage
    *
    * @param event the spec change event
    */
   public void specificationChanged(SpecificationChangeEvent event) {
      lastMouse = null;
      makeInitialProjection();
      fixAppearance();
   }

   /**
    * Find the rotate-able param
    */
   public void specificationWasReplaced() {
      lastMouse = null;
      makeInitialProjection();
      fixAppearance();
   }

   // Either gets or creates, depending on the availability of rectangular
   // coordinates.  If this Vis doesn't support rotation, returns null.
   private RectangularCoordinateSpecification getRotateSpec() {
       // Get the first rectangular coordinates specification
      VisualizationSpecification vs = component.getVisualization().getSpecification();
      Specification[] specs = vs.findDescendantsOfType(RectangularCoordinateSpecification.class);
      
      // A transform is added only for coordinates with more than two dimensions and no parallel or
      // oblique transform, so even the search can change the spec.
      if ( specs.length==0 ) {
         // No rotation specs.  Can we make one?  Only if there are three or more
         // dimensions, and no oblique or parallel coordinates
         CoordinatesSpecification[] coordSpecs = 
                 vs.findDescendantsOfType(CoordinatesSpecification.class);
         
         for ( CoordinatesSpecification specs2 : coordSpecs ) {
            if ( specs2.getDimensionSpecifications().length>2 ) {
               if ( specs2.findDescendantsOfType(ParallelCoordinatesSpecification.class).length==0 ) {
                  if ( specs2.findDescendantsOfType(ObliqueCoordinateSpecification.class).length==0 ) {
                     RectangularCoordinateSpecification spec = new RectangularCoordinateSpecification();
                     specs2.addCoordinateTransform(spec);
                     return spec;
                  }
               }
            }
         }
         
         return null;
      }
      
      return (RectangularCoordinateSpecification)specs[0];
   }
   
   
   /**
    * If the projection is null, or if this controller is not active,
    * set lastMouse to null.  If lastMouse is not null, change the cursor.
    */
   private void fixAppearance() {
      // When rotation is not possible, any stroke in progress is dropped and the normal cursor
      // comes back.
      if ( !active || projection==null ) {
         lastMouse = null;
      }

      VisualizationComponentImpl vi = (VisualizationComponentImpl)component;

      if ( lastMouse!=null ) {
         if ( vi.getCursor()!=SPECIAL_CURSOR )
            vi.setCursor(SPECIAL_CURSOR);
      } 
      // lastMouse==null --> not actively rotating
      else {
         if ( vi.getCursor()==SPECIAL_CURSOR )
            vi.setCursor(null);
      }
   }

   private void rotate(Point2D p1, Point2D p2, double rotationRate) {
      // 300 pixels of drag turns by pi times the rate; e.g. 150 pixels at rate 1 gives pi/2.
      double adjusty = rotationRate * Math.PI * (p2.getY() - p1.getY())/300.0;
      double adjustx = rotationRate * Math.PI * (p2.getX() - p1.getX())/300.0;

      projection.rotate(adjustx, adjusty, 0);
   }
}
