/*
 * Drives the zone controller through a drag gesture: entering turns zones on, moving sets the
 * target zone under the pointer, and exit or drop clears that target.
 */
package com.qualara.vis.graphboard.zone.view;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

final class ZoneDropListener extends DropTargetAdapter {
    private final ZoneController zoneController;
    /**
     * Active state seen at dragEnter; dragExit restores it, so a drag that only passes through
     * leaves the zones as they were.
     */
    private boolean origActive = false;
    ZoneDropListener(ZoneController zoneController) {
        this.zoneController = zoneController;
    }
 
	public void drop(DropTargetDropEvent dtde) {
		
		zoneController.setTargetZone(null, null);  
        // After a drop, zones stay active only if the controller is checked.
        if(!zoneController.isChecked())
        	zoneController.setActive(false);
	}
	
	public void dragEnter(DropTargetDragEvent dtde) {
	    origActive = zoneController.isActive();
		if(!zoneController.isActive())
    		zoneController.setActive(true);
		
	}
 
    public void dragOver(DropTargetDragEvent dtde) {  
        Zone zone = zoneController.getZone(dtde.getLocation());
        zoneController.setTargetZone(zone, null);
    } 
 
    public void dragExit(DropTargetEvent dte) {    
        zoneController.setTargetZone(null, null);
        zoneController.setActive(origActive);
    }
}
