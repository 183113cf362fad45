package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.mapio.MapData;
import com.qualara.vis.mapio.MapFeature;
import com.qualara.vis.mapio.MapStreamReader;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A polygon parser that is designed specifically for use with the .smz
 * format.
 */
class TrinityPolygonParser implements PolygonParser {

    private final Map idToPolygons; // map of String -> List of Point2D

    private int totalPointCount = 0;

    private Range xRange;

    private Range yRange;

    TrinityPolygonParser(InputStream keyStream,
            String[] filteredKeys,//map this stream,but only for polygons listed in these keys
            MapStatisticSpecification spec) throws IOException,
            VisualizationException {
        // reads the stream,then extracts and parses
        idToPolygons = new HashMap();

        // A null key array is treated like an empty one, so the rest of the code can read its
        // length.
        if (filteredKeys == null)
            filteredKeys = new String[0] ;

        MapStreamReader mapReader = new MapStreamReader(keyStream);

        MapFeature[] mapFeatures = null;

        // An explicit show-all flag wins; when it is null, the map counts as a reference map only
        // when there is no key variable.
        Boolean refMapBool = spec.getShowAll(); // can be null
        boolean isReferenceMap = refMapBool == null ? spec
                .getKeyVariable() == null : refMapBool.booleanValue();

        FixedCategorySpecification[] fixedCategories = spec.getFixedCategorySpecifications();

        /* the spec has two ways to identify/filter groups
         * 1. the filteredKeys are derived from the data
         * 2. one or more category specs specify them,possibily with a remove flag
         * each FixedCategorySpecification can have its own remove flag
         * here we will apply the rule:
         * if any category are to be removed, the removables override the includes
         */
        ArrayList includes = new ArrayList() ;
        ArrayList excludes = new ArrayList() ;
        populateIncludesAndExcludes(fixedCategories, includes, excludes) ;
        // Includes from category specs are merged into the data keys before excludes are applied,
        // so an exclude beats an include.
        filteredKeys = addCategories(filteredKeys, includes);
        // Keys found in excludes are set to null inside filteredKeys, so the array used for the
        // later load may hold null entries.
        boolean isIdSetEmpty = emptyRemoved(filteredKeys, excludes);
        if (isReferenceMap) {

            // Only an empty key array loads the whole layer; an array whose keys were all nulled
            // by excludes still goes down the keyed branch.
            if (filteredKeys.length == 0) {
                // no keys and this is a reference map: load the entire map,
                // passing along any categories to be excluded
                boolean isExcludes = ! excludes.isEmpty() ;
                String[] excs = isExcludes ? (String[]) excludes.toArray(new String[excludes.size()]) : null ;
                mapFeatures = mapReader.getMapFeaturesMatchingAttribute(spec
                        .getLayer(), spec.getMapKey(), excs, isExcludes) ;
            } else {
                // there were some keys, so just load those
                mapFeatures = mapReader.getMapFeaturesMatchingAttribute(spec
                        .getLayer(), spec.getMapKey(), filteredKeys, false);
            }
        } else {

            // With no reference map and no key left after removals, the parser stays empty with
            // null ranges and a zero point count.
            if ( isIdSetEmpty) {
                // if there aren't any matches and this isn't a reference map, then
                // we totally failed to match,so just return empty parser
                return;
            }
            // there were some keys, so just load those
            mapFeatures = mapReader.getMapFeaturesMatchingAttribute(spec
                    .getLayer(), spec.getMapKey(), filteredKeys, false);
        }

        // populate the map with these features
        for (int i = 0; i < mapFeatures.length; i++) {

            // Slots the reader returns as null are skipped, so such a feature adds no id and no
            // points.
            if (mapFeatures[i] != null) {

                List value = new LinkedList();

                MapData mapData = mapFeatures[i].getMapData();
                // Without a key attribute, a reference map is keyed by feature position, so ids
                // run "0", "1", "2" and so on.
                if (isReferenceMap && spec.getMapKey() == null) {
                    idToPolygons.put(Integer.toString(i), value);
                } else if (spec.getMapKey() == null) {
                    // Note: we don't check attributes != null because there
                    // might be no attributes,but we should still use the map
                    // order
                    String id = mapData.getAttributes()[0]; // retrieve
                                                            // by
                                                            // index
                    idToPolygons.put(id, value);
                } else {
                    // An absent attribute gives a null id; a second feature with an id already
                    // seen replaces the earlier list under that id.
                    String id = (String) mapData
                            .getAttributesAsMap().get(spec.getMapKey());
                    idToPolygons.put(id, value);
                }

                float[][][] coords = mapData.getFeatureCoordinates();
                for (int j = 0; j < coords.length; j++) {
                    for (int k = 0; k < coords[j][0].length; k++) {
                        Point2D point = new Point2D.Float(coords[j][0][k],
                                coords[j][1][k]);
                        modifyRanges(point);
                        value.add(point);
                    }
                    // Put in a special Nan,Nan point
                    value.add(new Point2D.Double(Double.NaN, Double.NaN));
                    // Each ring adds its own points plus one separator, so a ring of 10 points
                    // adds 11 to the total.
                    totalPointCount += coords[j][0].length + 1;
                }
            }
        }
    }
    
    /**
     * Returns true when no usable key is left, and nulls excluded keys in place as a side effect.
     */
    private boolean emptyRemoved(String[] filteredKeys, List excludes) {
        // An empty array counts as empty, whatever the excludes.
        if (filteredKeys.length == 0)
            return true ;
        if ( excludes.isEmpty())
            return isEmpty(filteredKeys);
        int size = excludes.size() ;
        // The map gives constant-time lookup of excluded keys; each value maps to itself, so a
        // non-null get means the key is excluded.
        HashMap m = new HashMap(size) ;
        for (int i=0;i<size ; ++i) {
            Object val = excludes.get(i) ;
            m.put(val, val) ;
        }
        boolean isEmpty = true ;
        for (int i=0;i<filteredKeys.length ; ++i) {
            if ( m.get(filteredKeys[i]) != null)
                filteredKeys[i] = null ;
            if ( filteredKeys[i] != null)
                isEmpty = false ;
        }
        return isEmpty ;
    }

    private boolean isEmpty(String[] keys) {
        for (int i=0;i<keys.length ; ++i) {
            if ( keys[i] != null)
                return false ;
        }
        return true ;
    }

    /**
     * Returns the data keys followed by the category includes that are not already among them,
     * with the data keys' order kept.
     */
    private String[] addCategories(String[] filteredKeys, List includes) {
        if ( includes.isEmpty())
            return filteredKeys ;
        
        if (filteredKeys.length == 0)
            return (String[]) includes.toArray(new String[includes.size()]) ;
        List list = new ArrayList() ;

        for (int i = 0; i < filteredKeys.length; i++) {
            list.add(filteredKeys[i]) ;
            // Removing from includes changes the caller's list; only the first equal entry goes
            // per call, so an include listed twice can still be added twice.
            includes.remove(filteredKeys[i]) ; // just in case they overlap
        } 
        // When every include was already a data key, the original array comes back unchanged.
        if (includes.isEmpty())
            return filteredKeys ;
            
        list.addAll(includes) ;
        return (String[]) list.toArray(new String[list.size()]) ;
    }

    private void populateIncludesAndExcludes(
            FixedCategorySpecification[] fixedCategories, 
            ArrayList includes, ArrayList excludes) {
        if ( fixedCategories == null)
            return ;
        for (int i=0; i< fixedCategories.length; ++i){
            String[] categories = fixedCategories[i].getCategories() ;
            if ( categories == null)
                continue ;
            Boolean remove = fixedCategories[i].getRemove() ;
            // A null remove flag counts as include.
            if ( remove != null && remove.booleanValue())
                addToList(categories, excludes) ;
            else
                addToList(categories, includes) ;
        }
        // Drops every include that was also asked to be removed, so removal wins across category
        // specs.
        includes.removeAll(excludes) ;
    }

    private void addToList( String[] categories, ArrayList includes) {
        for (int j=0; j<categories.length ; ++j)
            includes.add(categories[j]) ;
    }

    /**
     * Widens the x and y ranges to cover the point; the first point sets both ranges to a single
     * value.
     */
    private void modifyRanges(Point2D p) {
        if (xRange == null) {
            xRange = new Range(p.getX(), p.getX());
        } else
            xRange = xRange.union(p.getX());
        if (yRange == null)
            yRange = new Range(p.getY(), p.getY());
        else
            yRange = yRange.union(p.getY());
    }

    /**
     * Counts the points plus one NaN separator per ring over all loaded features.
     */
    public int getTotalPointCount() {
        return totalPointCount;
    }

    /**
     * Returns null for an id that was not loaded.
     */
    public List get(String id) {
        return (List) idToPolygons.get(id);
    }

    /**
     * Stays null when no point was read.
     */
    public Range getXRange() {
        return xRange;
    }

    public Range getYRange() {
        return yRange;
    }

    /**
     * @see com.qualara.vis.model.statistics.PolygonParser#getAllIDs()
     */
    public Collection getAllIDs() {
        // Backed by the parser's map, so the view lists exactly the ids loaded.
        return idToPolygons.keySet();        
    }    
}
