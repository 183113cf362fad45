/*
 * Conditional action carrying a Format that ActionList.getFormat merges onto the base for matching
 * cells.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.util.format.Format;

class SetFormat extends ConditionalAction
{
    private Format format;

    SetFormat(ActionListRule rule, Format format, String id)
    {
        super(rule,id);
        this.format = format;
    }

    Format getFormat()
    {
        return format;
    }

}
