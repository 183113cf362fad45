/*
 * Runs TrinityPolygonParser on map files from a relative data directory and checks point totals
 * and loaded IDs for different key lists and showAll settings. Each test builds a
 * MapStatisticSpecification, opens a fresh stream and constructs a parser, then asserts on
 * getTotalPointCount or getAllIDs.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;

import java.io.FileInputStream;
import java.io.IOException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests TrinityPolygonParser
 */
public class TrinityPolygonParserTest extends TestCase {

    private static TestSuite suite() {
        return new TestSuite(TrinityPolygonParserTest.class);
    }

    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public void testGetTotalPointCount() throws IOException, VisualizationException {
        MapStatisticSpecification spec = new MapStatisticSpecification();
        spec.setMapKey("NAME");
        spec.setLayer("Beat");
        // With showAll FALSE the parser is not a reference map, so it loads only the features
        // whose NAME value matches one of the given keys.
        spec.setShowAll(Boolean.FALSE);
        TrinityPolygonParser parser = new TrinityPolygonParser(
            new FileInputStream("../data/map/beat.smz"),
            new String[]{ "114", "214","311"}, spec);
        // The total counts each ring's points plus one NaN separator per ring, so it depends on
        // the ring structure of the matched features.
        int total = parser.getTotalPointCount();
        assertEquals(1703, total);
    }

    public void testNonExistantAttributeValue() throws IOException, VisualizationException {
        MapStatisticSpecification spec = new MapStatisticSpecification();
        spec.setMapKey("STATE");
        spec.setLayer("States");
        spec.setShowAll(Boolean.FALSE);
        TrinityPolygonParser parser = new TrinityPolygonParser(
                new FileInputStream("../data/map/usstatesThinned.smz"),
                new String[]{"Virginia","Colorado","District of Columbia"} ,spec);
        int total = parser.getTotalPointCount();
        assertEquals(276, total);

        parser = new TrinityPolygonParser(
                new FileInputStream("../data/map/usstatesThinned.smz"),
                new String[]{"Virginia","Foobar","District of Columbia"} ,spec);
        total = parser.getTotalPointCount();
        assertEquals(260, total);
    }

    public void testShowAll() throws IOException, VisualizationException {
        MapStatisticSpecification spec = new MapStatisticSpecification();
        spec.setMapKey("NAME");
        spec.setLayer("Beat");
        spec.setShowAll(Boolean.TRUE);
        TrinityPolygonParser parser = new TrinityPolygonParser(
            new FileInputStream("../data/map/beat.smz"),
            new String[]{ "114", "214","311"}, spec);
        
        assertEquals(3, parser.getAllIDs().size());
        
        // A null key list with showAll TRUE is treated as no keys, so the whole layer is loaded.
        parser = new TrinityPolygonParser(
                new FileInputStream("../data/map/beat.smz"),
                null, spec);
        
        assertEquals(34, parser.getAllIDs().size());
        
        // Without a map key, a reference map keys each feature by its array index as a string, so
        // the ID count stays the same.
        spec.setMapKey(null);
        parser = new TrinityPolygonParser(
                new FileInputStream("../data/map/beat.smz"),
                null, spec);
            
        assertEquals(34, parser.getAllIDs().size());
    }
}
