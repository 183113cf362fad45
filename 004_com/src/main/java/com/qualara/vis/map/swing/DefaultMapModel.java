/*
 * Placeholder model with no projection, no features and no bounds, all returned as null. It
 * ignores listener registration and always reports the polygon type.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.event.ChangeListener;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Products: Visualization Designer\r\n\r\n\u00a9 Copyright Examplesoft 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Examplesoft.\r\n\r\n")
public class DefaultMapModel implements MapModel {

    public ProjectionType getProjection() {
        return null;
    }

    public List<? extends MapFeature> getFeatures() {
        return null;
    }

    public Rectangle2D getBounds() {
        return null;
    }

    /**
     * Listeners are not stored, so no change events are ever delivered.
     */
    public void addChangeListener(ChangeListener l) {

    }

    public void removeChangeListener(ChangeListener l) {

    }

	public MapType getType() {
		return MapType.polygon;
	}
}
