package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.util.Copyright;

/**
 * The Class MapKeyNotFoundException.
 */
@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Northwind\r\n" + //
        "\r\n" + //
        "Northwind Products: Visualization Designer\r\n" + //
        "\r\n" + //
        "© Copyright Northwind Corp. 2011\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + //
        "Schedule Contract with Northwind Corp.\r\n" + //
        "\r\n")
public class MapKeyNotFoundException extends VisualizationSpecificationException {
    private final String message;

    /**
     * Instantiates a new map key not found exception.
     * 
     * @param mapFile
     *            the map file
     * @param layerName
     *            the layer name
     * @param mapKeyName
     *            the map key name
     */
    public MapKeyNotFoundException(String mapFile, String layerName, String mapKeyName) {
        // For example, ("a.smz", "States", "ID") gives "mapKey ID not found in layer States of map
        // file a.smz". Null arguments appear as "null".
        this.message = "mapKey " + mapKeyName + " not found in layer " + layerName + " of map file " + mapFile;
    }

    @Override
    public String getMessage() {
        // This text replaces any superclass message, because nothing is passed to the super
        // constructor.
        return message;
    }
}
