package com.qualara.vis.modelviewer.interactivity;

/**
 * Marker interface used to identify controllers that have to be removed after view switch.
 * 
 */

public interface RemoveAfterSwitchInterface {
    
}
