package com.qualara.vis;

import com.qualara.vis.util.Copyright;

/**
 * A descriptor interface that describes a facility for locating font handles corresponding
 * to a given font name.
 */
@Copyright
(
    "\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n"
)
public interface PDFFontProvider
{
    /**
     * Return a font handle
     * for a font with the given name, optionally bold, and optionally italic.
     *
     * @param fontName name of a font.
     * @param bold whether or not bold is desired
     * @param italic whether or not italic is desired
     * @return font handle corresponding to the requested font
     */
    public int getFontHandle(String fontName, boolean bold, boolean italic);
}
