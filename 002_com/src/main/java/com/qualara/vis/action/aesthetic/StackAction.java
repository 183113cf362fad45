/*
 * Stacks an element by a variable. It sets the aesthetic through SetAestheticAction with
 * autoAddSummary and showInLegend both true, then marks the element STACK and adds a SUM summary
 * when the element has no statistics. When the inherited step returns null, the element gets
 * neither change.
 */
package com.qualara.vis.action.aesthetic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionModifierType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

/** Sets an aesthetic on an element and stacks it, adding a sum statistic if the element has none.
 *
 */
public class StackAction extends SetAestheticAction {

    /**
     * Without a type, the variable is stacked through the COLOR aesthetic.
     */
    public StackAction(String variable) {
        super(AestheticType.COLOR, variable, true, true);
    }

    public StackAction(AestheticType type, String variable) {
        super(type, variable, true, true);
    }

    @Override
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException {
        Specification result = super.modifyElement(element, graph, spec);
        // A null result means no aesthetic was set, so the position modifier and statistic are
        // left alone.
        if (result==null) {
            return null;
        }
        element.setPositionModifier(PositionModifierType.STACK);

        // An existing statistic is kept as it is; SUM is added only when getStatistics returns
        // null.
        if (element.getStatistics()==null) {
            element.addStatistic(new SummaryStatisticSpecification(SummaryType.SUM));
        }

        return result;
    }
}
