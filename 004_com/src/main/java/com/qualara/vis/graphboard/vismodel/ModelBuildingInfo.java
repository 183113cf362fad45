/*
 * Supplies user data sources, a hook to replace a specification action, a style-change veto, and
 * calls made around each specification change.
 */
package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;

import java.util.Collection;

public interface ModelBuildingInfo {

	Collection<Source> getUserSources();

	SpecificationAction modifyAction(SpecificationAction action);
	
	/**
	 * allow/disallow properties editor from editing property
	 */
	boolean denyStyleChange();

	void aboutToMakeSpecificationChange();

	void doneMakingSpecificationChange();

}
