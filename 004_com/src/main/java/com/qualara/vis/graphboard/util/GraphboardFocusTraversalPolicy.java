/*
 * Lets Swing move keyboard focus through a fixed, caller-supplied list of components rather than
 * the container's own layout order. Next and previous wrap around both ends of the list and skip
 * any component accept rejects; the container argument is never used. The methods assume a
 * non-empty list.
 */
package com.qualara.vis.graphboard.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

/**
 *  A FocusTraversalPolicy based on a vector of components.
 *
 */
public class GraphboardFocusTraversalPolicy
    extends FocusTraversalPolicy {

    /**
     * The traversal order; the vector is held as passed, not copied.
     */
    private Vector<Component> order;
    private Component defaultComponent;

    public GraphboardFocusTraversalPolicy(Vector<Component> order, Component defaultComponent) {
        this.order = order;
        this.defaultComponent = defaultComponent;
    }

    /**
     * Uses the first component in the order vector as the default component.
     */
    public GraphboardFocusTraversalPolicy(Vector<Component> order) {
        this(order, null);
    }

    public Component getComponentAfter(Container aContainer, Component aComponent) {
        int index = order.indexOf(aComponent);
        // A component not in the list gives index -1, so the search starts at the first entry.
        int wantedComponent = (index + 1) % order.size();
        // Components that are hidden, not displayable, or disabled are skipped. When no component
        // is acceptable, null is returned.
        for (int tries = 0; tries < order.size(); tries++) {
            if(accept(order.get(wantedComponent))) {
                return order.get(wantedComponent);
            }
            wantedComponent = (wantedComponent + 1) % order.size();
        }
        return null;
    }

    public Component getComponentBefore(Container aContainer, Component aComponent) {
        int index = order.indexOf(aComponent);
        // A component not in the list gives -2 here, which the wrap below turns into the last
        // entry.
        int wantedComponent = index - 1;
        if (wantedComponent < 0) {
            wantedComponent = order.size() - 1;
        }
        for (int tries = 0; tries < order.size(); tries++) {
            if(accept(order.get(wantedComponent))) {
                return order.get(wantedComponent);
            }
            wantedComponent = wantedComponent - 1;
            if (wantedComponent < 0) {
                wantedComponent = order.size() - 1;
            }
        }
        return null;
    }

    public Component getDefaultComponent(Container aContainer) {
        if (defaultComponent == null) {
            // Falls back to the first entry when no default was given, even if that component is
            // hidden or disabled.
            return order.get(0);
        }
        return defaultComponent;
    }

    public Component getLastComponent(Container aContainer) {
        return order.lastElement();
    }

    public Component getFirstComponent(Container aContainer) {
        return order.get(0);
    }

    /**
     * Protected so a subclass can change which components focus may land on.
     */
    protected boolean accept(Component aComponent) {
        if (aComponent.isVisible() && aComponent.isDisplayable() && aComponent.isEnabled()) {
            return true;
        }
        return false;
    }

}
