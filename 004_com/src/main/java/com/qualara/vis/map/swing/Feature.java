/*
 * Declares read access to a labelled map item: label location and anchor points, attributes by
 * key, its list of shapes, a position and a bounding rectangle.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface Feature
{

    public Point getLabelLocation();

    public Point getLabelAnchor();

    public Object getAttribute(String key);

    /**
     * Values come back as strings here, while getAttribute returns Object.
     */
    public Map<String, String> getAttributes();

    public Set<String> getAttributeKeys();

    public List<MapShape> getPolygons();
    
    public Point getPosition();
    
    public Rectangle2D getBounds();

}
