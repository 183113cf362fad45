/*
 * Sets or clears a variable's date-time display format, using the DateTimeType given at
 * construction.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.DateTimeFormatSpecification;
import com.qualara.vis.specification.format.DateTimeType;

public class SetVariableDateTimeTypeAction
extends SetVariableAttributesAction
{

    private DateTimeType format;

    public SetVariableDateTimeTypeAction(DateTimeType format)
    {
        this.format = format;
    }

    public SetVariableDateTimeTypeAction(String variableId, DateTimeType format)
    {
        super(variableId);
        setVariableID(variableId);
        this.format = format;
    }

    protected boolean modifyVariable(VariableSpecification varSpec)
    {
        // A null format removes any display format child instead of building an empty format
        // specification.
        if (format != null)
        {
            DateTimeFormatSpecification formatSpec = new DateTimeFormatSpecification();
            formatSpec.setBaseFormat(format);
            varSpec.setDisplayFormatChild(formatSpec);
        } else
        {
            varSpec.setDisplayFormatChild(null);
        }
        // Returns true even when the variable already had the same format, so modifyTarget returns
        // the variable every time this action runs.
        return true;
    }
}
