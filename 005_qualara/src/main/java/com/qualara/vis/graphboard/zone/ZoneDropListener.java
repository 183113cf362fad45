/*
 * Drag-and-drop listener that keeps the zone controller active while a drag is over the
 * graphboard, and moves the target zone to whichever zone lies under the pointer. dragEnter saves
 * the prior active state and dragExit restores it. drop clears the target and deactivates the
 * controller unless it is checked.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

public class ZoneDropListener extends DropTargetAdapter {
    private final ZoneController zoneController;
    /**
     * Active state saved on each dragEnter so that dragExit can restore it.
     */
    private boolean origActive;
    private final Graphboard graphboard;

    public ZoneDropListener(ZoneController zctrlr, Graphboard gb) {
        this.zoneController = zctrlr;
        this.graphboard = gb;
    }
    @Override
    public void drop(DropTargetDropEvent dtde) {
        zoneController.setTargetZone(null, null);
        if (!zoneController.isChecked())
            zoneController.setActive(false);
    }
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        origActive=zoneController.isActive();
        if (!zoneController.isActive())
            zoneController.setActive(true);
    }
    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        Zone newZone = zoneController.getZone(dtde.getLocation());
        // The zone under the pointer may be null, which clears the highlighted target.
        zoneController.setTargetZone(newZone, null);
    }
    @Override
    public void dragExit(DropTargetEvent dte) {
        zoneController.setTargetZone(null, null);
        zoneController.setActive(origActive);
    }
}
