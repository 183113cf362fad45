/*
 * Holds one StyleSpecification together with the StyleProfileType it is tagged with, as a
 * package-private mutable pair. The constructor stores both values as given and each setter
 * replaces one of them without checks, so either may be null.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.util.Copyright;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Vendor\r\n" +
        "\r\n" +
        "Example Vendor Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Vendor 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" +
        "\r\n")
class StylePart
{
    /**
     * Both fields can be replaced after construction, so anything holding this object sees later
     * changes.
     */
    private StyleSpecification style;
    private StyleProfileType type;

    public StylePart(StyleSpecification style, StyleProfileType type)
    {
        this.style = style;
        this.type = type;
    }

    public StyleSpecification getStyle()
    {
        return style;
    }

    public void setStyle(StyleSpecification style)
    {
        this.style = style;
    }

    public StyleProfileType getType()
    {
        return type;
    }

    public void setType(StyleProfileType type)
    {
        this.type = type;
    }
}
