package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;

/**
 * This interface can be added to the classes of item in palette to indicate whether 
 * it can be launched when double-clicking its button(if it provides a button  ),
 */
public interface DoubleClickablePalette {
	
	/**
	 * perform an action if applicable
	 * @param hit  current hit info
	 */
	public void doubleClick(HitInfo hit);

	
	/**
	 * 
	 * @return true if the palette is applicable to current context
	 */
	public boolean isShowable();
}
