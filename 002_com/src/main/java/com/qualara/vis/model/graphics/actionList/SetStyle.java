/*
 * Conditional action whose style overrides ActionList uses for per-cell styles, heights, widths
 * and visibility.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.view.styles.Style;

import java.util.Map;

class SetStyle extends ConditionalAction
{
    private Style style;

    SetStyle(ActionListRule rule, Style style,String id)
    {
        super(rule,id);
        this.style = style;
    }

    Map getStyleOverrides()
    {
        return style.getOverrides();
    }

}
