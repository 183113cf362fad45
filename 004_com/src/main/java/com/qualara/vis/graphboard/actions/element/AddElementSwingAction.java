/*
 * A Swing action that adds a graph element of one fixed type beside a target element and then
 * selects the element the change created. The target is the element that contains the model's hit
 * item, or else the first element in the visualization specification. The action listens to the
 * model and, on each change other than a brush change, enables itself according to whether the
 * target accepts the type. Before applying the change it registers a build listener that runs once
 * and, after a build without error, may show an info message.
 */
package com.qualara.vis.graphboard.actions.element;

import com.qualara.vis.action.element.AddElementFromElementAction;
import com.qualara.vis.action.element.ChangeElementTypeAction;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Utilities;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class AddElementSwingAction extends AbstractAction implements NviznModelEventListener {

    private final Graphboard graphboard;
    private final ChangeElementTypeAction.Type type;

    public AddElementSwingAction(final Graphboard graphboard,
            final ChangeElementTypeAction.Type type) {
        super("Graphic Element Type Action");
        this.graphboard = graphboard; 
        this.type = type;
        // Action.NAME replaces the name passed to super, so menus show the type's string form
        // instead of the fixed label.
        this.putValue(Action.NAME, String.valueOf(type));
        // Registering here means modelChanged sets the enabled state from the first model event
        // on; until then AbstractAction's default of enabled holds.
        graphboard.getModel().addListener(this);
    }

    public void actionPerformed(final ActionEvent evt) {
        final VisualizationComponentImpl impl = (VisualizationComponentImpl) graphboard.getVisualizationComponent();
        final BuildReporter buildListener = new BuildReporter() {
            public void startingBuild() {
                // nothing fancy
            }

            public void finishedBuild() {
                // The listener removes itself before anything else, so it reacts to one build
                // only, including when it returns early on error.
                impl.removeBuildListener(this);
                if (impl.isInErrorState()) {
                    return;
                }
                if (GraphboardPreferences.getBoolean("showInfoForAddingElements", true)) {
                    if (Utilities.showInfoMessage(graphboard, "showInfoForAddingElements", null)) {
                        // The preference is turned off only when showInfoMessage returns true, so
                        // the message keeps appearing until that call reports it.
                        GraphboardPreferences.setBoolean("showInfoForAddingElements", false);
                    }
                }
            }
        };
        final AddElementFromElementAction action = new AddElementFromElementAction(type);
        action.setTargetSpec(getTargetElement());

        try {
            final VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
            // Snapshot taken before apply, so the new element can be found afterwards as the one
            // missing from this list.
            final ElementSpecification[] elements = spec.findDescendantsOfType(ElementSpecification.class);
            impl.addBuildListener(buildListener);
            graphboard.getModel().apply(action);
            final ElementSpecification[] newElements = spec.findDescendantsOfType(ElementSpecification.class);
            // Selection happens only when exactly one element was added: with 4 before and 5
            // after, the one not in oldList is selected; with 4 and 6, nothing is selected.
            if (newElements.length == elements.length+1) {
                final LinkedList oldList = new LinkedList();
                for (ElementSpecification e : elements) {
                    oldList.add(e);
                }
                for (ElementSpecification e : newElements) {
                    // contains compares with equals, so an element counts as old if it equals any
                    // element from the snapshot.
                    if (!oldList.contains(e)) {
                        HitInfo hit = HitInfo.makeSimple(e);
                        graphboard.select(hit, ElementSelectionLevel.ALL);
                        break;
                    }
                }
            } 
        } catch (Exception e) {
            // Failures in reading the specification or applying the action go to the graphboard's
            // error handler instead of propagating to Swing.
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Returns the element containing the hit item; without one, falls back to the first element
     * found, or null when there is no specification, no element, or the lookup throws.
     */
    private ElementSpecification getTargetElement() {
        final HitInfo h = graphboard.getModel().getHitItem();
        if (h == null || h.getContainingElement() == null) {
            ElementSpecification[] all;
            try {
                final VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
                if (spec == null) {
                    return null;
                }
                all = spec.findDescendantsOfType(ElementSpecification.class);
            } catch (NviznModelException e) {
                return null;
            }
            return all.length > 0 ? all[0] : null;
        } else {
            return h.getContainingElement();
        }
    }

    public void modelChanged(final NviznModelEvent event) {
        // Brush changes do not change the target's element or type, so the enabled state is not
        // recomputed for them.
        if (event.getType() == NviznModelEvent.BRUSHED_CHANGED) {
            return;
        }
        this.setEnabled(ChangeElementTypeAction.isElementAllowable(getTargetElement(), this.type));
    }
}
