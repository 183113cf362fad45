/*
 * Reports whether a cell property ID targets it, and exposes its ActionList.
 */
package com.qualara.vis.model.graphics.actionList;

public interface CellPropertyChangeable 
{

    public abstract boolean isTargetFor(String cellPropertyID);
    
    public abstract ActionList getActionList();

}
