package com.qualara.vis.model.statistics;

import com.qualara.vis.mapio.MapFeature;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Range;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class MapFeatureGroup {
    private final List<MapFeature> features;
    private final String mapKey;
    private final Map<String, Line2D> labelLocations;
    private final Range xRange;
    private final Range yRange;

    MapFeatureGroup(List<MapFeature> features, String mapKey) {
        this.mapKey = mapKey;
        this.features = new ArrayList<MapFeature>(features);
        this.labelLocations = new HashMap<String, Line2D>();
        Range xRange = Range.EMPTY;
        Range yRange = Range.EMPTY;
        for (MapFeature feature : features) {
            // Only the first preferred-label feature for a key value sets its label line; later
            // features with the same value are skipped.
            if (!labelLocations.containsKey(feature.getAttribute(mapKey)) && feature.isPreferredLabel()) {
                Point2D.Float labelAnchor = feature.getLabelAnchor(), labelLocation = feature.getLabelLocation();
                labelLocations.put(feature.getAttribute(mapKey),
                        new Line2D.Double(labelAnchor, labelLocation));
            }
            final Rectangle2D bounds = feature.getBounds();
            // Both bounds corners are folded in, so the ranges cover every feature box; with no
            // features both ranges stay empty.
            xRange = xRange.union(bounds.getMinX()).union(bounds.getMaxX());
            yRange = yRange.union(bounds.getMinY()).union(bounds.getMaxY());
        }
        this.xRange = xRange;
        this.yRange = yRange;
    }

    /**
     * Return all points of all features of this
     * MapFeatureGroup whose key attribute match the given id.
     * <p/>
     * <em>Careful!</em>  This method will concatenate the point
     * lists from all the features with the given id,
     * meaning that if there are multiple shapes with the same id,
     * they will appear contiguously in the returned data.
     */
    List<Point2D> get(String id) {
        List<Point2D> result = new LinkedList<Point2D>();
        for (MapFeature feature : features) {
            // The attribute is dereferenced, so a feature without a value for the key attribute
            // throws here.
            if (feature.getAttribute(mapKey).equals(id)) {
                result.addAll(feature.getPointList());
            }
        }
        // An id with no features yields an empty list, never null.
        return Collections.unmodifiableList(result);
    }

    Line2D getLabelLocation(String id) {
        // Returns null when no feature for this id was marked as the preferred label.
        return labelLocations.get(id);
    }


    Range getXRange() {
        return xRange;
    }

    Range getYRange() {
        return yRange;
    }
}
