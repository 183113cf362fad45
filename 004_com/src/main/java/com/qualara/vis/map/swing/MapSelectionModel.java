/*
 * Tracks selection per pair of feature and shape rather than per feature alone; setSelected and
 * clearSelection change it, and listeners register for MapSelectionChangeEvents.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface MapSelectionModel
{

    /**
     * The feature and shape together identify the entry being queried.
     */
    public boolean isSelected(MapFeature feature, MapShape polygon);

    public void setSelected(MapFeature feature,
                            MapShape polygon,
                            boolean selected);

    public void clearSelection();

    public void addSelectionListener(MapSelectionListener listener);

    public void removeSelectionListener(MapSelectionListener listener);

}
