package com.qualara.pes.ui.dialog;

import com.qualara.pes.util.VisualizationType;

/**
 * What a location is chosen for: to open or to save files of one type.
 */
public class PathSelectActionType
{
    private final VisualizationType visualizationType;
    /**
     * When this is true, the folder dialog shows no file list, and only a folder is chosen.
     */
    private final boolean save;

    public PathSelectActionType(VisualizationType visualizationType, boolean save)
    {
        this.visualizationType = visualizationType;
        this.save = save;
    }

    /**
     * @return the type of the files.
     */
    public VisualizationType getVisualizationType()
    {
        return visualizationType;
    }

    /**
     * @return true if files are saved to the location, false if they are opened from it.
     */
    public boolean isSave()
    {
        return save;
    }
}
