package com.qualara.modelviewer.treeviewer.core.external;

import java.awt.Color;
import java.awt.Font;

/**
 * The colors and font of a tree map.
 */
public interface ITreeMapDisplaySettings {

    public void setTreeBackgroundColor(Color color);

    public Color getTreeBackgroundColor();

    public void setNodeBackgroundColor(Color color);

    public Color getNodeBackgroundColor();

    /** The color of the node outlines, branches and text. */
    public void setForegroundColor(Color color);

    public Color getForegroundColor();

    /**
     * One font for every text of the tree map.
     */
    public void setFont(Font font);

    public Font getFont();
}
