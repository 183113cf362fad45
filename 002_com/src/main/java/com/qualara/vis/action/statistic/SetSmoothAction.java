/*
 * Gives each targeted element a smoothing method, acting on multiple elements as selected by the
 * base action. If the element already carries a smooth statistic, the first one found gets the new
 * method and is returned. Otherwise a new smooth statistic is appended and returned. Repeated use
 * therefore switches the method instead of stacking statistics.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;

public class SetSmoothAction extends SpecificationAction
{
    /**
     * The method applied to every element this action modifies.
     */
    private SmoothMethodType type;
    
    public SetSmoothAction(SmoothMethodType type) {
        super( ACTS_ON_MULTIPLE_ELEMENTS );
        this.type = type;
    }

    @Override
    public Specification modifyElement(ElementSpecification targetElement,
            GraphSpecification graph, VisualizationSpecification spec)
            throws VisualizationException {

        // Reuse an existing smooth statistic, otherwise add a new one
        StatisticSpecification stats[] = targetElement.getStatistics();
        // Only the first smooth statistic is updated; any later ones on the same element keep
        // their methods.
        for(int i = 0; i < stats.length; i++) {
            if (stats[i] instanceof SmoothStatisticSpecification) {
                ((SmoothStatisticSpecification) stats[i]).setMethod( type );
                return stats[i];
            }
        }
        
        SmoothStatisticSpecification statSpec = new SmoothStatisticSpecification( type );
        targetElement.addStatistic( statSpec );
        return statSpec;
    }
}
