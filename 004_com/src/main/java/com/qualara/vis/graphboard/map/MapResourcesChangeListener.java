/*
 * Callback that MapManager invokes after a map is imported, renamed or deleted.
 */
package com.qualara.vis.graphboard.map;

public interface MapResourcesChangeListener {
    void mapResourcesChanged(MapResourcesChangeEvent event);
}
