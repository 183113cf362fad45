/*
 * Holds what one leaf cell displays: the text, its text context, style, format and the underlying
 * value. All five are set once in the constructor and never changed. LeafCell stores one through
 * setSimpleContent.
 */
package com.qualara.vis.model.facets;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SimpleContent
{
    private final AString content;
    private final TextContext context;
    private final Style style;
    private final Format format;
    private final Object value;
    /**
     * A shared marker with every field null, used for a leaf with nothing to show; each getter on
     * it returns null.
     */
    public static final SimpleContent NO_CONTENT = new SimpleContent(null, null, null, null, null);

    public SimpleContent(AString content, TextContext context, Style style, Format format, Object value)
    {
        this.content = content;
        this.context = context;
        this.style = style;
        this.format = format;
        this.value = value;
    }

    public AString getContent() {
        return content;
    }

    public TextContext getContext() {
        return context;
    }

    public Style getStyle() {
        return style;
    }

    public Format getFormat() {
        return format;
    }

    public Object getValue()
    {
        return value;
    }
}
