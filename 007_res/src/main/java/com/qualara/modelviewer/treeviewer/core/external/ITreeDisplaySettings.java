package com.qualara.modelviewer.treeviewer.core.external;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

/**
 * How a tree is drawn: node contents, orientation, zoom, fonts, colors and number formats.
 */
public interface ITreeDisplaySettings {

    /** View types: what a node shows. */
    public static final byte VIEW_TABLE = 1;
    /**
     * NodeBox draws the table for any value but VIEW_CHART and the chart for any value but
     * VIEW_TABLE. Any other value therefore shows both.
     */
    public static final byte VIEW_CHART = 2;
    public static final byte VIEW_TABLE_AND_CHART = 3;

    /** Orientations of the tree. */
    public static final byte ORIENTATION_TOP_DOWN = 1;
    public static final byte ORIENTATION_RIGHT_TO_LEFT = 2;
    public static final byte ORIENTATION_LEFT_TO_RIGHT = 3;

    /** Variable formats: plain numbers, dates (4) and durations (5). */
    public static final byte FORMAT_NUMBER = 0;
    /**
     * Only 0, 4 and 5 are defined. The values in between are not format constants.
     */
    public static final byte FORMAT_DATE = 4;
    public static final byte FORMAT_DURATION = 5;

    public ITreeCustomSettings getCustomSettings();

    public ITreeDateSettings getDateSettings();

    /** @param viewType one of the VIEW_ constants */
    public void setViewType(byte viewType);

    public byte getViewType();

    /** @param orientation one of the ORIENTATION_ constants */
    public void setOrientation(byte orientation);

    public byte getOrientation();

    /** @param factor the zoom in percent (100 is actual size) */
    public void setZoomFactor(int factor);

    /**
     * The zoom is in percent: 50 draws at half size and 200 at double size.
     */
    public int getZoomFactor();

    public void setFont(Font font);

    public Font getFont();

    public void setLegendFont(Font font);

    public Font getLegendFont();

    /** The background of the tree. */
    public void setTreeBkndPaint(Paint paint);

    public Paint getTreeBkndPaint();

    /** The background of the nodes. */
    public void setNodeBkndPaint(Paint paint);

    public Paint getNodeBkndPaint();

    /** The color of the tree's outlines (legend and expansion handles). */
    public void setTreeColor(Color color);

    public Color getTreeColor();

    public void setNodeBorderColor(Color color);

    public Color getNodeBorderColor();

    /** The color of the branches. */
    public void setLinkColor(Color color);

    public Color getLinkColor();

    /** The color of the text in the nodes. */
    public void setInteriorNodeTextColor(Color color);

    public Color getInteriorNodeTextColor();

    /** The color of the text on the branches. */
    public void setExteriorNodeTextColor(Color color);

    public Color getExteriorNodeTextColor();

    /** The highlight of the predicted category in the nodes; a transparent paint hides it. */
    public void setDominantCategoryHighlightPaint(Paint paint);

    /**
     * NodeBox skips the highlight when this is null or a Color with zero alpha. Other paints are
     * always filled, even when transparent.
     */
    public Paint getDominantCategoryHighlightPaint();

    /** The paint of a target category in the charts and the legend. */
    public void setCatPaint(String category, Paint paint);

    public Paint getCatPaint(String category);

    /** The paint of the charts of a regression tree. */
    public void setGraphPaint(Paint paint);

    /**
     * A regression node gets one bar whose length is the node's share of the root's records.
     */
    public Paint getGraphPaint();

    /** Decimal places of the numbers shown. */
    public void setPrecisionPercent(int precision);

    /**
     * Decimal places of the predicted value in regression nodes. The percent precision also
     * applies to category shares and to the node's percent row.
     */
    public void setPrecisionPredicted(int precision);

    public int getPrecisionPredicted();

    public void setPrecisionMean(int precision);

    public void setPrecisionStdDev(int precision);

    public void setPrecisionEffect(int precision);

    public void setPrecisionPredictorStatistics(int precision);

    /** Decimal places of the values in the node conditions, for all variables. */
    public void setPrecisionPredictorRange(int precision);

    /** Decimal places of the values in the node conditions, for one variable. */
    public void setPrecisionPredictorRange(String varName, int precision);

    /** @param format one of the FORMAT_ constants */
    public void setVariableFormat(String varName, byte format);

    /**
     * Returns one of the FORMAT_ constants.
     */
    public byte getVariableFormat(String varName);
}
