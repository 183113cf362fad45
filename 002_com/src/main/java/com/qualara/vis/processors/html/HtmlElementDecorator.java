/*
 * An HtmlElement used as a decorator: decorate wraps the value's text in this element's open and
 * close tags, with null giving empty content, e.g. a FONT element with COLOR around x.
 */
package com.qualara.vis.processors.html;

import java.util.List;

public class HtmlElementDecorator extends HtmlElement implements HtmlDecorator
{
    public HtmlElementDecorator (final String tagName, final HtmlAttributes attributes, final List decorators)
    {
        super (tagName, attributes, decorators);
    }

    public String decorate(Object value)
    {
        String valueStr;
        if (value == null)
            valueStr = HtmlConstants.EMPTY_STRING;
        else
            valueStr = value.toString();
        return new StringBuilder().append(this.createOpenTagString()).append(valueStr).
                       append(this.createCloseTagString()).toString();
    }
}
