/*
 * Keeps the selection as a set of features and notifies listeners synchronously, in registration
 * order. The shape argument is only passed along in events, so selecting one shape marks every
 * shape of that feature as selected. Each setSelected call fires an event even when the state does
 * not change.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft.\r\n\r\n")
public class DefaultMapSelectionModel implements MapSelectionModel {
    /**
     * A listener added twice is notified twice; each removal drops one occurrence.
     */
    private List<MapSelectionListener> listeners = new LinkedList<MapSelectionListener>();
    private Set<MapFeature> selected = new HashSet<MapFeature>();

    public boolean isSelected(MapFeature feature, MapShape shape) {
        // The shape is ignored; only feature membership counts.
        return selected.contains(feature);
    }

    public void setSelected(MapFeature feature, MapShape shape, boolean newSelected) {
        if (newSelected) {
            selected.add(feature);
        } else {
            selected.remove(feature);
        }
        fireSelectionChanged(new MapSelectionChangeEvent(this, feature, shape, newSelected));
    }

    public void clearSelection() {
        selected.clear();
        // Null feature and shape in the event mean the whole selection was cleared.
        fireSelectionChanged(new MapSelectionChangeEvent(this, null, null, false));
    }

    public void addSelectionListener(MapSelectionListener listener) {
        listeners.add(listener);
    }

    public void removeSelectionListener(MapSelectionListener listener) {
        listeners.remove(listener);
    }

    protected void fireSelectionChanged(MapSelectionChangeEvent e) {
        for (MapSelectionListener listener : listeners) {
            listener.selectionChanged(e);
        }
    }
}
