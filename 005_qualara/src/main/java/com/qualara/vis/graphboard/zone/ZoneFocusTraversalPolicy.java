/*
 * Focus traversal for the graphboard. While the zone controller is active, Tab and Shift-Tab step
 * through its zones inside the visualization component before focus moves on. The controller's
 * focus zone index holds the position, and -1 means no zone has focus. Moving from any other
 * component resets the index and falls back to the layout policy. Going forward, a Graphboard is
 * replaced by its first palette. A JPanel reached from outside the visualization is skipped by
 * recursing past it.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.VisualizationComponentImpl;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.LayoutFocusTraversalPolicy;

public class ZoneFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
    private ZoneController zoneController;

    public ZoneFocusTraversalPolicy(ZoneController zoneController) {
        this.zoneController = zoneController;
    }

    @Override
    public Component getComponentAfter(Container container, Component component) {
        Component next = component;
        if ((component instanceof VisualizationComponentImpl) && (zoneController.isActive())) {
            // Example with 3 zones: index 0 goes to 1 and 1 goes to 2, and focus stays. At 2 the
            // index becomes 3 and focus moves on. An index of -1, or one past the end, restarts at
            // 0.
            int index = zoneController.getFocusZoneIndex();
            if (index == zoneController.getAllZones().size() - 1) {
                zoneController.setFocusZoneIndex(index + 1);
                next = super.getComponentAfter(container, component);
            } else if (index >= 0 && index <= zoneController.getAllZones().size() - 1) {
                zoneController.setFocusZoneIndex(index + 1);
            } else {
                zoneController.setFocusZoneIndex(0);
            }
        } else {
            zoneController.setFocusZoneIndex(-1);
            next = super.getComponentAfter(container, component);
        }
        if (next instanceof Graphboard) {
            Graphboard gb = (Graphboard) next;
            // The first palette is cast to Component, so the graphboard must have at least one
            // palette.
            next = (Component) gb.getPalettes().get(0);
        } else if ((next instanceof JPanel) && (!(component instanceof VisualizationComponentImpl))) {
            // Recursion moves past each successive JPanel until another component type is reached.
            next = getComponentAfter(container, next);
        }
        return next;
    }

    @Override
    public Component getComponentBefore(Container container, Component component) {
        Component previous = component;
        if ((component instanceof VisualizationComponentImpl) && (zoneController.isActive())) {
            // Example with 3 zones: index 2 goes to 1, then 0, and the next step leaves the
            // visualization.
            int index = zoneController.getFocusZoneIndex();
            // From the first zone Shift-Tab leaves the visualization; the index is set to -1.
            if (index == 0) {
                zoneController.setFocusZoneIndex(index - 1);
                previous = super.getComponentBefore(container, component);
            } else if (index >= 0 && index <= zoneController.getAllZones().size() - 1) {
                zoneController.setFocusZoneIndex(index - 1);
            } else {
                // An index outside the zone list restarts from the last zone; with no zones this
                // is -1 and focus leaves the component.
                int lastIndex = zoneController.getAllZones().size() - 1;
                zoneController.setFocusZoneIndex(lastIndex);
                if (lastIndex < 0) {
                    previous = super.getComponentBefore(container, component);
                }
            }
        } else {
            // Leaving from elsewhere resets the zone index, so the next entry into the
            // visualization restarts from an end.
            zoneController.setFocusZoneIndex(-1);
            previous = super.getComponentBefore(container, component);
        }
        // Only panels are skipped backward; unlike the forward direction, a Graphboard is not
        // redirected to a palette.
        if ((previous instanceof JPanel) && (!(component instanceof VisualizationComponentImpl))) {
            previous = getComponentBefore(container, previous);
        }
        return previous;
    }
}
