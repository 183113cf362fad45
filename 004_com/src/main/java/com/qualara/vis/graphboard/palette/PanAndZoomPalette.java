/*
 * Wraps a PanAndZoomControllerUI in a graphboard toolbar and sizes it to the side it is docked on.
 * Before it reports a preferred size, it reorients and re-lays out the inner panel to match its
 * border position, then stretches itself across the root pane.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * 
 * The palette of Graphboard to provide control interface
 * of panning and zooming.
 *
 */
public class PanAndZoomPalette extends GraphboardToolBar {

    private final PanAndZoomControllerUI panel;
    
    /**
     * constructor 
     * @param owner owner
     * @param panel control panel
     */
	public PanAndZoomPalette(final Graphboard owner, PanAndZoomControllerUI panel){
		super("navigation", owner, false, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE); //$NON-NLS-1$
	    
		setName(PaletteInternationalization.getLocalizedMessage("navigationPalette")); //$NON-NLS-1$ 
		this.panel = panel;
		super.add(panel, BorderLayout.CENTER);
	}
	
	/**
	 * Each call sets the panel's orientation, horizontal for north or south and vertical for east
	 * or west, then re-lays it out; a floating palette, or one outside a border layout, keeps its
	 * orientation. Docked south with a natural size of 200x80 in a 1024x768 root pane, it returns
	 * 1024x80.
	 */
	public Dimension getPreferredSize(){
		if(!isFloating() && super.getAncestorLayout() != null){
			String orientation =super.getAncestorLayout().getLocation(this);
			if(BorderLayout.SOUTH.equals(orientation)
					|| BorderLayout.NORTH.equals(orientation)){
				panel.setVertical(false);
			}
			if(BorderLayout.EAST.equals(orientation)
					|| BorderLayout.WEST.equals(orientation)){
				panel.setVertical(true);
			}
		}

		panel.updateLayout();
		Dimension originDimension = super.getPreferredSize();
		if (!isFloating() && super.getAncestorLayout() != null) {
			Dimension rootDimension = getRootPane().getSize();
			String orientation =super.getAncestorLayout().getLocation(this);

			if (BorderLayout.SOUTH.equals(orientation)
					|| BorderLayout.NORTH.equals(orientation)) {
				return new Dimension(rootDimension.width, originDimension.height);
			}
			if (BorderLayout.EAST.equals(orientation)
					|| BorderLayout.WEST.equals(orientation)) {
				return new Dimension(originDimension.width, rootDimension.height);
			}
		}
		return originDimension;
	}
	
}
