package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.view.primitives.Legendable;

import java.util.List;

/**
 * This is an abstract class representing an ordered list of Legendable representations.
 * Subclasses control what goes into the list and in what order.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class LegendTargetList {
	
	/**
	 * This method is used when building the list, to add different components to the internal storage.
	 * @param legendable the item to add to the list
	 */
	public abstract void add(Legendable legendable);

	
	/**
	 * This method returns the ordered list representation built in add().
	 * This method is used in preparing a LegendPrimitive for rendering.
	 * @return the list of Legendable objects (guide entries) to render
	 */
	public abstract List<Legendable> getLegends();
}
