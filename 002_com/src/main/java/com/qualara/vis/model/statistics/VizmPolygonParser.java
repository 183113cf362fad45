/*
 * Reads a binary polygon stream in one pass in the constructor and keeps a flat point list for
 * each record identifier. The stream holds an int version, of which only 1 is accepted, then an
 * int record count, then for each record a UTF identifier, an int body length and the body. A body
 * is skipped unless showAll is set or idSet holds its identifier. Each body has an int polygon
 * count, then for each polygon two ignored floats, an int vertex count and that many float x, y
 * pairs. The getters report what the constructor gathered.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.util.Range;

import java.awt.geom.Point2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VizmPolygonParser implements PolygonParser {

    /**
     * Maps each identifier to a list of Point2D; each polygon's vertices end with a NaN, NaN
     * point, so several polygons share one list.
     */
    private final Map idToPolygons;
    private int totalPointCount = 0;
    
    /**
     * These bounds cover every vertex read and stay null if no vertex was read.
     */
    private Range xRange;
    private Range yRange;
    
    public VizmPolygonParser(InputStream inputStream, Collection idSet, boolean showAll) throws IOException {
        idToPolygons = new HashMap(idSet.size());

        DataInputStream input = new DataInputStream(inputStream);
        int version = input.readInt();
        if (version != 1) {
            throw new UnsupportedOperationException("Unknown vizm file version " + version);
        }

        int records = input.readInt();
        
        for (int i = 0; i < records; i++) {
            String identifier = input.readUTF();
            // The length is used only to skip unwanted records; wanted bodies are parsed field by
            // field.
            int bytes = input.readInt(); // size of the record body
            
            if (!showAll && !idSet.contains(identifier)) {
                // not needed, so skip past
                input.skipBytes(bytes);
            } else {
                // this is an identifier we need to read points for
                List value = new LinkedList();
                idToPolygons.put(identifier, value);
                
                //
                // read the polygons for this shape
                //
                int polygonCount = input.readInt();
                for (int j = 0; j < polygonCount; j++) {
                    input.readFloat(); // ignored
                    input.readFloat(); // ignored
                    
                    //
                    // read the points for this polygon
                    //
                    
                    int vertexCount = input.readInt();
                    for (int k = 0; k < vertexCount; k++) {
                        double x = input.readFloat();
                        double y = input.readFloat();
                        Point2D point = new Point2D.Double(x, y);
                        modifyRanges(point);
                        value.add(point);
                    }
                    
                    //
                    // mark the end of the point list
                    //
                    
                    value.add(new Point2D.Double(Double.NaN, Double.NaN));
                    
                    // The separator is counted too, so a triangle adds 4.
                    totalPointCount += vertexCount + 1;
                }
            }
        }
    }
    
    /**
     * Widens each range to include p; the first point creates a zero-width range at its own
     * coordinate.
     */
    private void modifyRanges(Point2D p) {
        // X
        if (xRange == null) {
            xRange = new Range(p.getX(), p.getX());
        } else {
            xRange = xRange.union(p.getX());
        }
        
        // Y
        if (yRange == null) {
            yRange = new Range(p.getY(), p.getY());
        } else {
            yRange = yRange.union(p.getY());
        }
    }

    public int getTotalPointCount() {
        return totalPointCount;
    }
    
    /**
     * Returns null for an identifier that was skipped or never in the stream.
     */
    public List get(String id) {
        return (List)idToPolygons.get(id);
    }

    public Range getXRange() {
        return xRange;
    }
 
    public Range getYRange() {
        return yRange;
    }

    /**
     * Holds only identifiers whose records were read: those both in idSet and in the stream, or
     * all of the stream's identifiers when showAll is set.
     */
    public Collection getAllIDs() {
        return idToPolygons.keySet();
    }
}
