/*
 * Extends layout focus traversal so that Tab walks through the zones of the visualization
 * component before focus leaves it. The controller's focus zone index is the shared cursor: -1
 * means no zone, and 0 to size-1 are zone positions. Each step from the active visualization
 * component moves the index by one and returns the same component, until an end hands focus to the
 * default policy. A step from any other component resets the index to -1. Panels reached from
 * outside are skipped, and a Graphboard reached going forward is swapped for its first palette.
 */
package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.VisualizationComponentImpl;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;

final class ZoneFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
    private final ZoneController zoneController;
    
    public ZoneFocusTraversalPolicy(ZoneController zoneController) {
        this.zoneController = zoneController;
    }

    public Component getComponentAfter(Container container, Component component) {
        Component targetComp;
        if(component instanceof VisualizationComponentImpl && zoneController.isActive()){
            int index = zoneController.getFocusZoneIndex();
            // Last zone: the index moves past the end and focus goes on. With 3 zones a forward
            // walk is -1, 0, 1, 2, then 3, and focus leaves.
            if(index == zoneController.getAllZoneModels().size()-1){
                zoneController.setFocusZoneIndex(index+1);
                targetComp = super.getComponentAfter(container,component);
            }else if(index >= 0 && index <= zoneController.getAllZoneModels().size()-1){                               
                zoneController.setFocusZoneIndex(index+1);
                targetComp = component;
            } else {
                // Index -1 or past the end starts at zone 0. With zero zones, -1 already equals
                // size-1 and takes the first branch, so focus leaves at once.
                zoneController.setFocusZoneIndex(0);
                targetComp = component;
            }
        } else {
            // Any other component, or inactive zones: clear the zone cursor and defer to the
            // layout order.
            zoneController.setFocusZoneIndex(-1);
            targetComp = super.getComponentAfter(container, component);
        }
        
        if(targetComp instanceof Graphboard) {
            // get(0) requires the Graphboard to hold at least one palette.
            targetComp = (Component) ((Graphboard) targetComp).getPalettes().get(0);
        } else if(targetComp instanceof JPanel && !(component instanceof VisualizationComponentImpl)) {
            // Panels reached from a non-visualization component are skipped by recursing from the
            // panel itself.
            targetComp = this.getComponentAfter(container, targetComp);
        }
        return targetComp;
    }

    public Component getComponentBefore(Container container, Component component) {
        Component targetComp;
        if(component instanceof VisualizationComponentImpl && zoneController.isActive()){
            int index = zoneController.getFocusZoneIndex();
            // At zone 0, backward traversal leaves the component; the index is set to -1.
            if(index == 0){
                zoneController.setFocusZoneIndex(index-1);
                targetComp = super.getComponentBefore(container,component);
            }else if(index >= 0 && index <= zoneController.getAllZoneModels().size()-1){
                zoneController.setFocusZoneIndex(index-1);
                targetComp = component;
            }else {
                // Entering backward with no zone focused starts at the last zone; with no zones
                // this is -1 and focus leaves the component.
                int lastIndex = zoneController.getAllZoneModels().size()-1;
                zoneController.setFocusZoneIndex(lastIndex);
                targetComp = lastIndex < 0 ? super.getComponentBefore(container, component) : component;
            }
        }else {
            zoneController.setFocusZoneIndex(-1);
            targetComp = super.getComponentBefore(container, component);
        }
        

        // Same panel skipping as going forward; there is no Graphboard redirect in this direction.
        if(targetComp instanceof JPanel && !(component instanceof VisualizationComponentImpl)) {
            targetComp = this.getComponentBefore(container, targetComp);
        }
        return targetComp;
    }

  
}
