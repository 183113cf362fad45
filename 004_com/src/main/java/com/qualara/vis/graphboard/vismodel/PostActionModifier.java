package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.specification.VisualizationSpecification;

/**
 * Changes are made in place on the specification passed in; nothing is returned.
 */
public interface PostActionModifier {
	/**
	 * Lets an implementation inspect or modify a specification.
	 * 
	 * @param spec
	 *            the specification being considered
	 */
	void modify(VisualizationSpecification spec);
}
