/*
 * Declares what the map view reads from one feature: label location and anchor, whether it has a
 * preferred label, attributes by key, the shapes it is drawn from, and a position and bounding
 * rectangle.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public interface MapFeature
{

    public Point getLabelLocation();

    public Point getLabelAnchor();

    public boolean getHasPreferredLabel();

    public Object getAttribute(String key);

    public Map<String, String> getAttributes();

    public Set<String> getAttributeKeys();

    /**
     * Each MapShape reports its owner as the model package's Feature type, not this interface.
     */
    public List<MapShape> getShapes();
    
    public Point getPosition();
    
    public Rectangle2D getBounds();

}
