package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationSpecificationException;

/**
 * The Class MapKeyNotSpecifiedException.
 */
public class MapKeyNotSpecifiedException extends VisualizationSpecificationException {

    /**
     * Instantiates a new map key not specified exception.
     * 
     * @param mapFile
     *            the map file
     */
    public MapKeyNotSpecifiedException(String mapFile) {
        super("The map file " + mapFile + " has more than one possible map key and no map key was specified");
    }

}
