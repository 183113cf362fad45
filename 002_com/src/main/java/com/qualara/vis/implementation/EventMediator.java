/*
 * Fans out the mouse, wheel and component events of one Swing component to a list of controllers,
 * in the list's own iteration order, along with build start and finish notices from the
 * visualization component. Each mouse and wheel handler checks whether the event has been consumed
 * before it asks the next controller for its listener, so an earlier controller that consumes the
 * event hides it from every later one. Component events and build notices go to all controllers
 * regardless of consumption. The constructor attaches the mediator to both components at once, and
 * detachComponent undoes each of those registrations and empties the list.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.SortedList;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * <code>EventMediator</code> is a mediator between a component and a list of
 * <code>Controller</code>s.
 * <p/>
 * It registers itself as the listener for the mouse and component events
 * occuring on a component and delegates them to the sorted list of
 * controllers.
 * <p/>
 * Once a mouse event is consumed, the rest of the controllers are skipped.
 */

public class EventMediator
        implements MouseListener, MouseMotionListener, ComponentListener,
        MouseWheelListener, BuildReporter
{
    /**
     * Held in a SortedList, whose iteration order decides which controller gets the first chance
     * to consume a mouse event; this class imposes no order of its own.
     */
    private final List controllers; // all controllers to whom events can be delegated
    private final JComponent component;    // The JComponent to which events can come from
    private final VisualizationComponent visComponent;

    public EventMediator(VisualizationComponent visComponent)
    {
        // Assigned before this object registers itself as a listener below, so any callback finds
        // a usable list.
        this.controllers = new SortedList();
        this.visComponent = visComponent;
        this.component = visComponent.getJComponent();
        // Each of these four registrations is matched by a removal in detachComponent; until then
        // the Swing component holds a reference to this mediator and keeps dispatching to it.
        component.addMouseListener(this);
        component.addMouseMotionListener(this);
        component.addMouseWheelListener(this);
        component.addComponentListener(this);
        // Build notices come from the visualization component rather than the Swing one, which is
        // why both references are kept.
        visComponent.addBuildListener(this);
    }

    public void addController(Controller controller)
    {
        // A null controller is ignored silently, so a caller can pass an optional controller
        // without checking it.
        if (controller != null)
            controllers.add(controller);
    }

    // the priority argument is ignored
    public void addController(Controller controller, int priority)
    {
        // Delegates to the one-argument form, so a controller's place in the order is whatever the
        // sorted list gives it, not this value.
        addController(controller);
    }

    public void removeAll()
    {
        // Empties the list only; the mediator stays registered on the component and keeps
        // receiving events, which then reach no controller.
        controllers.clear();
    }

    public void removeController(Controller controller)
    {
        // Null is ignored here as well; removing a controller that was never added is left to the
        // list.
        if (controller != null)
            controllers.remove(controller);
    }

    public void mouseClicked(MouseEvent e)
    {
        // The consumed flag is tested at the top of each pass, before the next controller is
        // fetched. If controller one consumes the click, controller two is never asked, and an
        // event consumed before it arrives here reaches none of them. A controller whose mouse
        // listener is null is skipped but keeps its place in the order.
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseClicked",  "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseListener listener = controller.getMouseListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseClicked", "Calling on " + listener);
                listener.mouseClicked(e);
            }
        }
    }

    /**
     * Same early-exit dispatch as mouseClicked, so a controller that consumes an enter event hides
     * it from the ones after it.
     */
    public void mouseEntered(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseEntered", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseListener listener = controller.getMouseListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseEntered", "Calling on " + listener);
                listener.mouseEntered(e);
            }
        }
    }

    public void mouseExited(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseExited", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseListener listener = controller.getMouseListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseExited", "Calling on " + listener);
                listener.mouseExited(e);
            }
        }
    }

    /**
     * A press consumed by an earlier controller, such as one that starts a drag, is never seen by
     * later ones, so their relative order decides which interaction claims the press.
     */
    public void mousePressed(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mousePressed", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseListener listener = controller.getMouseListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mousePressed", "Calling on " + listener);
                listener.mousePressed(e);
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseReleased", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseListener listener = controller.getMouseListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseReleased", "Calling on " + listener);
                listener.mouseReleased(e);
            }
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseMoved", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            // Motion events use each controller's separate motion listener, which the null check
            // allows to be absent even when its mouse listener is present.
            MouseMotionListener listener = controller.getMouseMotionListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseMoved", "Calling on " + listener);
                listener.mouseMoved(e);
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseDragged", "Event consumed");
                return;
            }

            Controller controller = (Controller) iterator.next();
            MouseMotionListener listener = controller.getMouseMotionListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseDragged", "Calling on " + listener);
                listener.mouseDragged(e);
            }
        }
    }

    /**
     * Wheel events follow the same consume-and-stop rule, using each controller's wheel listener.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        for(Iterator iterator = controllers.iterator(); iterator.hasNext();)
        {
            if(e.isConsumed())
            {
                Log.fine("EventMediator", "mouseWheelMoved", "Event consumed");
                return;
            }
            
            Controller controller = (Controller) iterator.next();
            MouseWheelListener listener = controller.getMouseWheelListener();
            if(listener != null)
            {
                Log.fine("EventMediator", "mouseWheelMoved", "Calling on " + listener);
                listener.mouseWheelMoved(e);
            }
        }
    }


    /**
     * Invoked when the component's size changes.
     *
     * @param e a ComponentEvent
     */
    public void componentResized(ComponentEvent e) {
        // Component events ignore consumption: every controller with a component listener is told
        // of the resize, in list order.
        for(Iterator iter = controllers.iterator(); iter.hasNext();) {
            Controller ctrlr = (Controller) iter.next();
            ComponentListener listener = ctrlr.getComponentListener();
            if(listener != null) {
                Log.fine("EventMediator", "componentResized", "Calling on " + listener);
                listener.componentResized(e);
            }
        }
    }

    /**
     * Invoked when the component's position changes.
     *
     * @param e a ComponentEvent
     */
    public void componentMoved(ComponentEvent e) {
         // As with componentResized, no controller can keep the others from seeing the move.
         for(Iterator iter = controllers.iterator(); iter.hasNext();) {
            Controller ctrlr = (Controller) iter.next();
            ComponentListener listener = ctrlr.getComponentListener();
            if(listener != null) {
                Log.fine("EventMediator", "componentMoved", "Calling on " + listener);
                listener.componentMoved(e);
            }
        }
    }

    /**
     * Invoked when the component has been made visible.
     *
     * @param e a ComponentEvent
     */
    public void componentShown(ComponentEvent e) {
         for(Iterator iter = controllers.iterator(); iter.hasNext();) {
            Controller ctrlr = (Controller) iter.next();
            ComponentListener listener = ctrlr.getComponentListener();
            if(listener != null) {
                Log.fine("EventMediator", "componentShown", "Calling on " + listener);
                listener.componentShown(e);
            }
        }
    }

    /**
     * Invoked when the component has been made invisible.
     *
     * @param e a ComponentEvent
     */
    public void componentHidden(ComponentEvent e) {
        // Hide events also reach every controller that has a component listener.
        for(Iterator iter = controllers.iterator(); iter.hasNext();) {
            Controller ctrlr = (Controller) iter.next();
            ComponentListener listener = ctrlr.getComponentListener();
            if(listener != null) {
                Log.fine("EventMediator", "componentHidden", "Calling on " + listener);
                listener.componentHidden(e);
            }
        }
    }

    /**
     * Detaches this mediator from the component and removes all controllers.
     *
     */
    public void detachComponent() {
        //remove myself as all kinds of listeners
        component.removeMouseListener(this);
        // Each removal mirrors a registration in the constructor; after them the mediator gets no
        // further events from either component.
        component.removeMouseMotionListener(this);
        component.removeMouseWheelListener(this);
        component.removeComponentListener(this);
        visComponent.removeBuildListener(this);
        // Cleared after every listener is removed, so the mediator ends up holding no controllers;
        // only the constructor registers listeners, so it cannot be attached again.
        this.removeAll();
    }

    public void startingBuild()
    {
        // Walks an array copy, so a controller that adds or removes controllers inside its build
        // callback cannot disturb this loop; only controllers that themselves implement
        // BuildReporter are notified.
        for (Object controller : controllers.toArray())
        {
            if (controller instanceof BuildReporter)
                ((BuildReporter) controller).startingBuild();
        }
    }

    public void finishedBuild()
    {
        // Same copy-then-notify pattern as startingBuild, so both notices reach the same set of
        // controllers.
        for (Object controller : controllers.toArray())
        {
            if (controller instanceof BuildReporter)
                ((BuildReporter) controller).finishedBuild();
        }
    }
}
