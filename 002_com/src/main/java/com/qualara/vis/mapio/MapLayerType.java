package com.qualara.vis.mapio;

import com.qualara.vis.util.Copyright;

/**
 * The Enum MapLayerType.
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
public enum MapLayerType {

    /**The point.*/
    POINT,

    /**The line, corresponds to the map file type of "path" */
    LINE,

    /**The polygon.*/
    POLYGON,

    /**The multipoint.*/
    MULTIPOINT;

}
