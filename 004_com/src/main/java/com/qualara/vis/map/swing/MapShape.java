/*
 * Describes one drawable piece of geometry: its vertices and their count, bounds, a representative
 * position, its MapType, and an owner from the model package that can be reassigned or dropped
 * through delete.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.map.model.Feature;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface MapShape
{

    public Point getPosition();

    public List<? extends Point> getPoints();

    public Rectangle2D getBounds();

    public MapType getType();

    public Feature getOwner();

    public void delete();

    public void setOwner(Feature owner);

    public int getPointCount();

}
