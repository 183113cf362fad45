/*
 * Pairs an ActionListRule with an ID, delegating appliesTo to the rule; subclasses carry the value
 * ActionList applies to matching cells.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.model.facets.CellKey;

class ConditionalAction
{
    private final String id;
    protected final ActionListRule rule;

    ConditionalAction(ActionListRule rule, String id)
    {
        this.rule = rule;
        this.id = id;
    }

    boolean appliesTo(CellKey cellKey)
    {
        return rule.appliesTo(cellKey);
    }

    String getID()
    {
        return id;
    }

    ActionListRule getRule()
    {
        return rule;
    }

}
