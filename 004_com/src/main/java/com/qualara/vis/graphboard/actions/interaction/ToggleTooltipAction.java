/*
 * Toggles tooltip popups for the visualization. The current state is read from the first
 * PopupSpecification found, and a click applies SetTooltipsActiveAction with the opposite of the
 * current active flag. Specification changes resync the graphboard's own popup flag from the
 * specification. Edit-mode changes, unless the "clementine" preference is true, add or remove
 * tooltips to match that flag and whether editing is enabled.
 */
package com.qualara.vis.graphboard.actions.interaction;

import com.qualara.vis.action.interactivity.AddRemoveTooltipsAction;
import com.qualara.vis.action.interactivity.SetTooltipsActiveAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;

import javax.swing.Icon;

public class ToggleTooltipAction extends GraphboardToggleInteractionAction
		implements NviznModelEventListener {

	private Graphboard graphboard;

	public ToggleTooltipAction(Graphboard graphboard,Icon icon) {		
		super(graphboard,icon);			
			this.graphboard = graphboard;									    	      
			modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));	    
	}

	public void modelChanged(NviznModelEvent mve) {
		if (mve.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
			setEnabled(InteractionUtilities.containsSpec(this.graphboard));
			setActive(hasActivePopups());			
			if (InteractionUtilities.containsSpec(graphboard)) {
				graphboard.setActivePopups(hasActivePopups());
			}				
		}

		if (mve.getType() == NviznModelEvent.EDIT_MODE_CHANGED && !GraphboardPreferences.getBoolean("clementine",false)) {			
			try {
				if (InteractionUtilities.containsSpec(graphboard)) {
					// When the graphboard holds no flag yet, it is seeded from the specification;
					// otherwise the graphboard's own value is kept.
					if (graphboard.hasActivePopups() == null)
						graphboard.setActivePopups(hasActivePopups());
					else
						graphboard.setActivePopups(graphboard.hasActivePopups());
					AddRemoveTooltipsAction art = new AddRemoveTooltipsAction(
							graphboard.hasActivePopups(), graphboard
									.isEditEnabled());					
					// modify edits the live specification directly rather than going through
					// model.apply.
					art.modify(graphboard.getModel()
							.getVisualizationSpecification());
				}
			}
			catch (Exception ex) {			
				graphboard.getErrorHandler().handleThrowable(ex);
			}
		}
	}

	private boolean hasActivePopups() {
		try {
			if (graphboard != null && graphboard.getModel() != null &&
				graphboard.getModel().getVisualizationSpecification() != null) {
				VisualizationSpecification viz = graphboard.getModel().getVisualizationSpecification();
				PopupSpecification[] popSpecs = viz
						.findDescendantsOfType(PopupSpecification.class);
				// No popup specification counts as inactive, and a popup whose active flag is null
				// counts as active. Only the first popup found decides.
				if (popSpecs.length == 0)
					return false;
				else if (popSpecs[0].isActive() == null)
					return true;
				else
					return popSpecs[0].isActive();
			}
			else
				return false;
		}
		catch (NviznModelException ex) {
			// A model error while reading the specification also reports inactive.
			return false;
		}
	}

	public void doAction() throws NviznModelException {		
			// isActive holds the state from the last modelChanged sync, so this sends its
			// negation.
			graphboard.getModel().apply(new SetTooltipsActiveAction(new Boolean(!isActive())));
	}
}
