/*
 * Lets the user drag to pan and use the mouse wheel or the + and - keys to zoom a visualization
 * component, all through its ComponentNavigation. Zoom levels are measured against the fit
 * magnification, the smaller of the component-to-visualization width and height ratios, and are
 * kept between 1 and 2 times that fit in steps of 0.1. Mouse handlers act only while the
 * controller is active, and it starts inactive; key handling does not check whether it is active.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Controller to pan and zoom within the vis
 */
public class PanAndZoomController extends AbstractController implements MouseWheelListener, KeyListener
{

    public PanAndZoomController(VisualizationComponent c)
    {
        super(c, 10100);
    	setActive(false);
        // Clamps the current magnification straight away if the component is ready.
        sizeChanged();
    }

    public void mousePressed(MouseEvent e)
    {        
        if(!isActive())
        {
            return;
        }
    
        // Drag deltas are measured from this point, which is updated on every drag event.
        lastPosition = e.getPoint();
        component.getJComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    
        e.consume();
    }

    public void mouseReleased(MouseEvent e)
    {
        if(!isActive())
        {
            return;
        }

        component.getJComponent().setCursor(Cursor.getDefaultCursor());
        
        e.consume();
    }

    public void mouseDragged(MouseEvent e)
    {
        if(!isActive())
        {
            return;
        }
    
        int dx = e.getPoint().x - lastPosition.x;
        int dy = e.getPoint().y - lastPosition.y;
        
        ComponentNavigation navi = component.getNavigation();
        Point currentOffset = navi.getOffset();

        // The offset moves by the same pixel amount as the mouse: a drag from (10, 10) to (15, 8)
        // shifts it by (5, -2).
        navi.setOffset(new Point(currentOffset.x + dx, currentOffset.y + dy));
        lastPosition = e.getPoint();
    
        e.consume();    
    }

    public MouseWheelListener getMouseWheelListener()
    {
        return this;
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        if(!isActive())
        {
            return;
        }
    
        // Wheel rotation is negated, so rolling away from the user (negative rotation) zooms in.
        zoomBy(component.getNavigation(), -e.getWheelRotation());
    }

    /**
     * Works in fit-relative units. For example, fit 0.5 and magnification 0.6 give current 1.2;
     * one step in gives 1.3, and zoomTo then sets 0.65. A change of 0 only clamps the value into
     * [1, 2].
     */
    public static void zoomBy(ComponentNavigation navi, int wheelChange)
    {
        double full = getMagnificationForFullSize(navi);
        // A fit ratio of zero or less, as from an empty component, stops any zoom.
        if(full <= 0)
        {
            return;
        }
    
        double current = navi.getMagnification()/full;
        
        // When already past a bound and moving further out, this returns without clamping, leaving
        // the magnification where it is.
        if( (current < MinMagnification && wheelChange < 0) ||
            (current > MaxMagnification && wheelChange > 0))
        {
            return;
        }
        
        double newMag = current + (wheelChange*zoomPercent);
        if(newMag < MinMagnification)
        {
        	newMag = MinMagnification;
        }
        
        if(newMag > MaxMagnification)
        {
        	newMag = MaxMagnification;
        }
        
        zoomTo(navi, newMag);
    }

    public static void zoomTo(ComponentNavigation navi, double i)
    {
        double full = getMagnificationForFullSize(navi);
        if(full <= 0)
        {
            return;
        }
        
        navi.setMagnification(full*i);
    }

    private static double getMagnificationForFullSize(ComponentNavigation navi)
    {
        Dimension unscaledSize = navi.getVisualizationSize();
        Dimension size = navi.getComponentSize();
        double wratio = (size.width*1.0)/unscaledSize.width;
        double hratio = (size.height*1.0)/unscaledSize.height;
        
        // Taking the smaller ratio makes the whole visualization fit in both directions.
        return Math.min(wratio, hratio);
    }

    public KeyListener getKeyListener()
    {
        return this;
    }

    public void keyTyped(KeyEvent e)
    {
        ComponentNavigation navi = component.getNavigation();
        if(e.getKeyChar() == '+')
        {
            zoomBy(component.getNavigation(), 1);
            e.consume();
        }
        
        // '=' sets an absolute magnification of 1.0, the unscaled size, not the fit size.
        if(e.getKeyChar() == '=')
        {
            navi.setMagnification(1.0);
            e.consume();
        }

        if(e.getKeyChar() == '-')
        {
            zoomBy(component.getNavigation(), -1);
            e.consume();
        }
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void specificationChanged(SpecificationChangeEvent e)
    {
        //no op
    }

    public void specificationWasReplaced()
    {
        //no op
    }

    public void sizeChanged()
    {
        if(!component.ready())
        {
            return;
        }
        
        // Zooming by 0 re-clamps the fit-relative magnification after the component size, and so
        // the fit ratio, has changed.
        zoomBy(component.getNavigation(), 0);
    }

    public static final double zoomPercent = .1;
    public static final double MaxMagnification = 2.0;
    public static final double MinMagnification = 1.0;

    /**
     * Mouse position at the last press or drag.
     */
    private Point lastPosition = new Point();
}
