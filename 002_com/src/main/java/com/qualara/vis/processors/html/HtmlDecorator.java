/*
 * Turns a value into text; HtmlElement chains these over its content.
 */
package com.qualara.vis.processors.html;

public interface HtmlDecorator
{
    public String decorate(Object value);
}
