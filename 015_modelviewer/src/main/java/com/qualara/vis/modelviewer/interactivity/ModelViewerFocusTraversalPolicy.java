/*
 * Extends Swing's layout-based focus order so Tab and Shift-Tab can also step through items drawn
 * inside the visualization component of a model-viewer view. When the view's
 * ViewFocusTraversalHandler accepts the component, focus is diverted into the visualization. There
 * each key press advances the handler and keeps focus in place until the handler runs out. The
 * component the default order would have reached is held in nextHoldComp or previousHoldComp and
 * resumed afterwards. Each step scrolls the focused item into view, and stepping the handler
 * re-shows the focused view and its linked view.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.adp.FieldsMainFeaturesTableView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Default focus traversal policy will not include individual selections. 
 * This class is introduced to handle traversal in model viewer UI component
 *
 */
public class ModelViewerFocusTraversalPolicy extends LayoutFocusTraversalPolicy {

    private final ModelViewerUIComponentImpl uiComponentImp;

    /**
     * Chooses between the main and the auxiliary view, and the matching graphboard, on every call.
     */
    private final boolean isMainView;
    private View focusedView;
    /**
     * Set when focus enters the visualization going forward. It holds the component to go to once
     * the handler cannot move forward, and is then reset to null.
     */
    private Component nextHoldComp;
    /**
     * Set when focus enters the visualization going backward. It holds the toggle button focus
     * left from, so the component before it can be found once the handler cannot move back.
     */
    private Component previousHoldComp;

    public ModelViewerFocusTraversalPolicy(
            ModelViewerUIComponentImpl uiComponentImp, boolean isMainView) {
        super();
        this.uiComponentImp = uiComponentImp;
        this.isMainView = isMainView;
    }

    /**
     * Shows the focused view with flag true and its linked view with flag false, both with a
     * NORMAL rebuild. It requires findLinkedView to find a view of the linked class.
     */
    private void updateViews() {
        final View nextView = findLinkedView(focusedView.getLinkedView());
        uiComponentImp.getViewSwitcher().showView(focusedView.getName(), true, RebuildMethod.NORMAL);
        uiComponentImp.getViewSwitcher().showView(nextView.getName(), false, RebuildMethod.NORMAL);
    }

    
    @Override
    public Component getComponentAfter(Container aContainer,
            Component aComponent) {

        // The default next component is computed first and is kept unless the view handler takes
        // over.
        Object next = super.getComponentAfter(aContainer, aComponent);

        focusedView = isMainView ? uiComponentImp.getMainView() : uiComponentImp.getAuxView();
        ViewFocusTraversalHandler viewHandler = focusedView.getFocusTraveralHandler();
        if (null != viewHandler && viewHandler.accept(aComponent)) {
            // Leaving the last version combo box (the next component is not another one) diverts
            // focus into the visualization and takes the handler's first forward step.
            if (aComponent instanceof FieldsMainFeaturesTableView.VersionToUseComboBox) {
                if (!(next instanceof FieldsMainFeaturesTableView.VersionToUseComboBox)) {
                    // hold this component to be used later
                    nextHoldComp = (Component) next;
                    // move focus to VisualizationComponent to start handle
                    // consecutive traversal
                    next = (VisualizationComponentImpl)uiComponentImp.getGraphboard(isMainView).
                    getVisualizationComponent();
                    viewHandler.moveForward();
                }
                
            } else if ((Object) aComponent instanceof VisualizationComponentImpl) {
                // Inside the visualization each forward step keeps focus on the same component.
                // Only when the handler cannot go further does the held component receive focus;
                // if nothing is held, the default next component stands.
                if (viewHandler.canForward()) {
                    viewHandler.moveForward();
                    next = aComponent;
                    updateViews();
                } else if (null != nextHoldComp) {
                    next = nextHoldComp;
                    nextHoldComp = null;
                }
            }
            
            // Scrolling runs for every accepted component, whichever branch was taken.
            scrollRectToVisible((Component) next);
        }

        return (Component) next;
    }

    /**
     * For the visualization component it scrolls to the handler's focus rectangle for the current
     * hits. For a version combo box or a check box it scrolls to the component's bounds, which are
     * in its parent's coordinates. Other components are not scrolled.
     */
    private void scrollRectToVisible(Component next) {

        JComponent jc = uiComponentImp.getGraphboard(isMainView).
        getVisualizationComponent().getJComponent();
        Rectangle rcur = next.getBounds();

        if ((Object) next instanceof VisualizationComponentImpl) {
            Collection<HitInfo> itemsIter = uiComponentImp.getGraphboard(isMainView).
            getVisualizationComponent().getHitDetector().getItems();

            ViewFocusTraversalHandler viewHander = focusedView.getFocusTraveralHandler();

            jc.scrollRectToVisible(viewHander.getFocusRect(
                    (VisualizationComponentImpl) (Object) next, itemsIter));
        } else if (next instanceof FieldsMainFeaturesTableView.VersionToUseComboBox
                || next instanceof JCheckBox){
            jc.scrollRectToVisible(rcur);
        }
    }

    @Override
    public Component getComponentBefore(Container aContainer,
            Component aComponent) {

        Object prev = super.getComponentBefore(aContainer, aComponent);

        focusedView = isMainView ? uiComponentImp.getMainView() : uiComponentImp.getAuxView();
        ViewFocusTraversalHandler viewHandler = focusedView.getFocusTraveralHandler();
        if (null != viewHandler && viewHandler.accept(aComponent)) {
            // Mirrors the forward case, but is entered from a toggle button whose default
            // predecessor is a version combo box. The toggle button itself is held, not the
            // predecessor.
            if (aComponent instanceof JToggleButton) {
                if (prev instanceof FieldsMainFeaturesTableView.VersionToUseComboBox) {
                    // hold this component to be used later
                    previousHoldComp = aComponent;
                    // move focus to VisualizationComponent to start handle
                    // consecutive traversal
                    prev = (VisualizationComponentImpl)uiComponentImp.getGraphboard(isMainView).
                    getVisualizationComponent();
                    viewHandler.moveBackward();
                }
            } else if ((Object) aComponent instanceof VisualizationComponentImpl) {

                if (viewHandler.canBackward()) {
                    viewHandler.moveBackward();
                    prev = aComponent;
                    updateViews();
                } else if (null != previousHoldComp) {
                    // Asking the default policy for the component before the held toggle button
                    // gives back the combo box that the diverted step would have reached.
                    prev = super.getComponentBefore(aContainer, previousHoldComp);
                    previousHoldComp = null;
                }
            }
            scrollRectToVisible((Component) prev);
        }

        return (Component) prev;
    }



    @Override
    // do not select Graphboard itself
    protected boolean accept(Component aComponent) {
        // The Graphboard itself never receives focus; every other component is judged by the
        // layout policy's own rules.
        if (aComponent instanceof Graphboard) {
            return false;
        }
        return super.accept(aComponent);
    }
    
    /**
     * Returns the first view in the view switcher that is an instance of the given class, or null
     * if none is.
     */
    private View findLinkedView(Class nextView) {
        View targetView = null;
        for (View vw:uiComponentImp.getViewSwitcher().getViews()) {
            if (nextView.isInstance(vw)) {
                targetView = vw;
                break;
            }
        }
        return targetView;
    }
}
