/*
 * Removes every interaction of one chosen InteractionSpecification subtype from a whole
 * visualization specification.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.AbstractRemoveAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;

public class RemoveInteractionAction extends AbstractRemoveAction {

	private final Class classToKill;

	public RemoveInteractionAction(Class type) {
		super(ACTS_ON_WHOLE);
		// Any class not assignable to InteractionSpecification is rejected with
		// IllegalArgumentException, so modifyWhole only ever searches for interaction types.
		if (InteractionSpecification.class.isAssignableFrom(type)) {
			classToKill = type;
		} else {
			throw new IllegalArgumentException(type + " is not a subclass of InteractionSpecification");
		}

	}

	@Override
	public Specification modifyWhole(VisualizationSpecification spec) throws VisualizationException {
		// Finds every descendant of classToKill and deletes each one. It returns the first target,
		// or null when nothing matched.
		Specification[] targets = spec.findDescendantsOfType(classToKill);
		if (targets.length == 0) {
			return null;
		}
		for (int i = 0; i < targets.length; i++) {
			delete(targets[i], spec);
		}
		if (targets.length == 0) {
			return null;
		}
		return targets[0];
	}
}
