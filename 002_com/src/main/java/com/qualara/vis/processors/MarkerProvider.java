package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.util.List;

/**
 * Used by external classes wishing to append data pertaining to graphic objects
 * to map info.
 */
public interface MarkerProvider {
    /**
     * markerString gives the text for a point marker attached to the item.
     */
    void addPointMarker(ItemInfo itemInfo, Paint paint, String markerString);
    void addLineMarker(ItemInfo itemInfo, Paint paint, BasicStroke lineStroke);
    void addAreaMarker(ItemInfo itemInfo, Paint fillPaint, Paint edgePaint, BasicStroke edgeStroke);
    /**
     * codeType chooses which header code the provider returns.
     */
    String getHeaderCode(String codeType);
    String[] getDataSrings();
    List getFunctions();
    List getMarkerStrings();
    String getCenterGPoint();
    List getVars();
}
