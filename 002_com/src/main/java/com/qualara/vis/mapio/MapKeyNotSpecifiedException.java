package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationSpecificationException;

/**
 * The Class MapKeyNotSpecifiedException.
 */
public class MapKeyNotSpecifiedException extends VisualizationSpecificationException {
    private final String message;

    /**
     * Instantiates a new map key not specified exception.
     * 
     * @param mapFile
     *            the map file
     */
    public MapKeyNotSpecifiedException(String mapFile) {
        // getMessage returns this text, with the map file name inserted as given.
        this.message = "The map file " + mapFile + " has more than one possible map key and no map key was specified";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
