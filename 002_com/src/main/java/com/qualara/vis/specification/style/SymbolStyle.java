package com.qualara.vis.specification.style;

import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Copyright;

/**
 * An interface to represent objects that can be filled with symbol glyphs
 *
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
public interface SymbolStyle extends FillStyle
{
    /**
     * Set the type of the symbol to be used
     *
     * @param symbol the symbol type
     */
    void setSymbol(SymbolType symbol);

    /**
     * Get the symbol type
     *
     * @return the type of symbol used
     */
    SymbolType getSymbol();

    /**
     * Set the angle (expressed in degrees from horizontal) of the symbol
     *
     * @param angle the angle
     */
    void setSymbolAngle(Double angle);

    /**
     * Get the angle of the symbol (or null if unspecified)
     *
     * @return the angle
     */
    Double getSymbolAngle();

    /**
     * Set the aspect of the symbol (the aspect is the ratio between
     * the vertical and horizontal sizes of the symbol)
     *
     * @param aspect the aspect
     */
    void setSymbolAspect(Double aspect);

    /**
     * Get the aspect of the symbol (or null if unspecified)
     *
     * @return the aspect
     */
    Double getSymbolAspect();

    /**
     * Set the number of sides that should be used to approximate
     * shapes that don't have an intrinsic number of sides (e.g.
     * half ovals)
     *
     * @param sides the number of sides
     */
    void setSymbolSides(Integer sides);

    /**
     * Get the number of sides that should be used to approximate
     * shapes that don't have an intrinsic number of sides (or
     * null if unspecified)
     *
     * @return the number of sides
     */
    Integer getSymbolSides();

    /**
     * Get the size of this element
     */
    Length getSize();

    /**
     * Set the size of this element
     * @param length the size
     */
    void setSize(Length length);

}
