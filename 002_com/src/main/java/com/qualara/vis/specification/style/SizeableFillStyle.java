package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Copyright;

/**
 * An interface to represent styles that can have widths
 *
 *
 *
 *
 *
 *
 */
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
public interface SizeableFillStyle extends FillStyle
{
    /**
     * Set the width, expressed in points
     * @param width the width
     */
    void setWidth(Length width);

    /**
     * Get the width, in points
     */
    Length getWidth();


    /**
     * Set the symbol shape used to fill this style
     */
    void setSymbol( SymbolType s );

    /**
     * Get the symbol shape used to fill this style
     */
    SymbolType getSymbol();
}
