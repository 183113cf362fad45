package com.qualara.vis.map.action;

import com.qualara.vis.map.MapConstants;

/**
 * File filter that accepts map files (.smz).
 */
public class SmzFileFilter extends ExtFileFilter
{
    /**
     * Accepts files whose name ends in the map suffix.
     */
    public SmzFileFilter()
    {
        super(MapConstants.SMZ_SUFFIX);
    }
}
