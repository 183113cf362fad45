/*
 * Abstract contract for styled text: subclasses expose their characters through a
 * CharacterIterator and accept a font and a font color to apply to a run.
 */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Font;
import java.text.CharacterIterator;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class AbstractAttributedString
{

    public abstract CharacterIterator getIterator();

    public abstract void addRunFont(Font font);

    public abstract void addRunFontColor(Color color);
}
