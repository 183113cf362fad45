/*
 * Conditional action carrying a Style that ActionList.getStyle installs as the text frame style.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.view.styles.Style;

class SetFrameStyle extends ConditionalAction
{
    private Style style;

    SetFrameStyle(ActionListRule rule, Style style,String id)
    {
        super(rule,id);
        this.style = style;
    }

    Style getStyle()
    {
        return style;
    }

}
