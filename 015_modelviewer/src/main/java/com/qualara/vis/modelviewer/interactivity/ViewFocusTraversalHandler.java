/*
 * Abstract base for moving focus forward and backward inside a View. Subclasses supply the moves
 * and the checks for whether a move is possible. This class accepts only
 * VisualizationComponentImpl components and by default uses a component's full bounds as its focus
 * rectangle.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.modelviewer.view.View;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Collection;

public abstract class ViewFocusTraversalHandler {
    protected View view;

    public ViewFocusTraversalHandler(View view) {
        this.view = view;
    }

    public boolean accept(Component component) {
        return component instanceof VisualizationComponentImpl;
    }

    public abstract void moveForward();

    public abstract void moveBackward();

    public abstract boolean canForward();

    public abstract boolean canBackward();

    /**
     * The hit collection is ignored here, so every hit gets the same rectangle unless a subclass
     * overrides this.
     */
    public Rectangle getFocusRect(VisualizationComponentImpl component, Collection<HitInfo> coll) {
        return component.getBounds();
    }
}
