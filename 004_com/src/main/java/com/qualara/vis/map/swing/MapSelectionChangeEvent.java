/*
 * Immutable event for one selection change: the feature and shape involved and whether they became
 * selected, with the source kept by EventObject.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.util.EventObject;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MapSelectionChangeEvent
    extends EventObject
{

    /**
     * All three fields are final and set once in the constructor.
     */
    private final MapFeature feature;
    private final MapShape polygon;
    private final boolean selected;

    /**
     * source must be non-null, since EventObject rejects null with IllegalArgumentException.
     */
    public MapSelectionChangeEvent(Object source,
                                   MapFeature feature,
                                   MapShape polygon,
                                   boolean selected)
    {
        super(source);
        this.feature = feature;
        this.polygon = polygon;
        this.selected = selected;
    }

    /**
     * @return the feature
     */
    public MapFeature getFeature()
    {
        return feature;
    }

    /**
     * @return the polygon
     */
    public MapShape getPolygon()
    {
        return polygon;
    }

    /**
     * @return the selected
     */
    public boolean isSelected()
    {
        return selected;
    }
}
