/*
 * Conditional action carrying a page break type; ActionList.getMetaData joins all matching types
 * under "PageBreakType".
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.specification.facet.PageBreakType;

class SetPageBreak extends ConditionalAction
{
    private final PageBreakType type;

    SetPageBreak(ActionListRule rule, PageBreakType type, String id)
    {
        super(rule,id);
        this.type = type;
    }

    public PageBreakType getType()
    {
        return type;
    }

}
