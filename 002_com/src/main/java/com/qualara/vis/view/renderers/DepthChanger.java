package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;

/**
 * This is an interface marker that is used to identify renderers
 * that can change the depth of graphic elements.
 *
 */
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n" +
        "\r\n" +
        "Example Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public interface DepthChanger {

}
