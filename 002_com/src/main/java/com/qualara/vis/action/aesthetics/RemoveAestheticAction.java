/*
 * Removes every aesthetic of a given type, either from one supplied element or from all elements
 * found for a graph within the specification. The type name is turned into a throwaway aesthetic
 * by SetAestheticAction.makeAesthetic, and that aesthetic's id type is the match key.
 */
package com.qualara.vis.action.aesthetics;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

public class RemoveAestheticAction extends SpecificationAction {

	private final String type;
	/**
	 * Holds the last aesthetic removed during the current modify call and is reset when each call
	 * starts, so one instance must not run two modify calls at once.
	 */
	private AestheticSpecification result;

	public RemoveAestheticAction(String type) {
		this.type = type;
	}

	public SpecificationActionResult modify(VisualizationSpecification spec) throws VisualizationException {
		return modify(spec, null, null);
	}

	public SpecificationActionResult modify(VisualizationSpecification spec, GraphSpecification container, ElementSpecification element) {
		result = null;

		if (element == null) {
			ElementSpecification[] elements = getElements(container, spec);
			for (int i = 0; i < elements.length; i++) {
				removeAesthetic(elements[i]);
			}
		} else {
			removeAesthetic(element);
		}
		// Returns null when nothing matched, so callers can tell a no-op from a change.
		return result == null ? null : new SpecificationActionResult(spec);
	}

	private void removeAesthetic(ElementSpecification element) {

		AestheticSpecification target = SetAestheticAction.makeAesthetic(type);
		AestheticSpecification[] currentAesthetics = element.getAestheticSpecifications();
		for (int i = 0; i < currentAesthetics.length; i++) {
			AestheticSpecification aes = currentAesthetics[i];
			if ( aes.getIdType() == target.getIdType()) {
				element.remove( aes);
				result = aes;
			}
		}
	}
}
