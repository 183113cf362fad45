/*
 * Supplies what a JMap displays: the projection, the features with their shapes, the overall
 * bounds and the geometry kind, plus registration of ChangeListeners that are told when the model
 * changes.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.event.ChangeListener;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface MapModel
{

    public ProjectionType getProjection();

    /**
     * The wildcard lets implementations return lists of their own MapFeature subtype; callers can
     * read elements but not add them.
     */
    public List<? extends MapFeature> getFeatures();

    public Rectangle2D getBounds();

    public void addChangeListener(ChangeListener listener);

    public void removeChangeListener(ChangeListener listener);

    public MapType getType();

}
