package com.qualara.vis.implementation;

import com.qualara.vis.component.Controller;
import com.qualara.vis.util.Log;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

/**
 * A Swing pane for controllers to draw on top of the paint pane.  When this pane
 * is painted, it iterates through the controllers registered for the
 * visualization component and lets each draw its overlay.
 * @see com.qualara.vis.component.Controller
 */
public class OverlayPane extends JLabel
{
	/**
	 * Drawers are painted in the order they were added, so a later controller paints over an
	 * earlier one.
	 */
	private final List paneDrawers = new LinkedList();
	private VisualizationComponentImpl componentImplementation;
	
	OverlayPane( VisualizationComponentImpl componentImplementation )
	{
		this.componentImplementation = componentImplementation;
		setOpaque( false ); // transparent so the visualization below shows through
	}
	
	public void addPaneDrawer( Controller controller )
	{
        paneDrawers.add( controller );
	}
    
    public void removePaneDrawer( Controller controller )
    {
        paneDrawers.remove( controller );
    }

    public List getPaneDrawers()
    {
        return paneDrawers;
    }

	public void paintComponent( Graphics graphics )
	{
		Graphics2D g = (Graphics2D) graphics;
		
		//set some default rendering hints to improve the look of some effects
        componentImplementation.applyHints( g );
            
		super.paintComponent( g );
		
		for ( Iterator iterator = paneDrawers.iterator(); iterator.hasNext(); )
		{
			Controller controller = (Controller) iterator.next();
			Log.finer( "OverlayPane", "paintComponent", "start " + controller );
            // Inactive controllers still get a call, so they can draw a passive overlay.
            if ( controller.isActive() )
                controller.paintOverlay( g );
            else
                controller.paintOverlayInactive( g );
			Log.finer( "OverlayPane", "paintComponent", "done" );
		}
	}
    
    public void detachComponent()
    {
        // After detaching, painting would fail because componentImplementation is null.
        paneDrawers.clear();
        componentImplementation = null;
    }
}
