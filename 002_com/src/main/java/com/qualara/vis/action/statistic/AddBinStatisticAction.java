/*
 * Inserts a new bin statistic into an element's statistic chain, placed after the element's last
 * existing bin statistic. Elements with a graph layout statistic, a map statistic or an attach
 * specification anywhere below them are left unchanged. The statistics after the last bin are
 * taken off, the new bin is added, and the held statistics are added back in their original order.
 * When there is no bin statistic at all, every statistic is taken off and re-added after the new
 * one.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.AttachSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

import java.util.LinkedList;

public class AddBinStatisticAction extends SpecificationAction {

    /**
     * Both are passed unchanged to each new bin statistic, null included.
     */
    private BinMethodType binMethod = null;
    private GridType gridType = null;

    public AddBinStatisticAction( BinMethodType binMethod, GridType gridType ) {
        super( ACTS_ON_MULTIPLE_ELEMENTS );
        this.binMethod = binMethod;
        this.gridType = gridType;
    }

    @Override
    public Specification modifyElement( ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec ) throws VisualizationException {
        if( element.findDescendantsOfType( GraphLayoutStatisticSpecification.class ).length == 0 && element.findDescendantsOfType( MapStatisticSpecification.class ).length == 0 && element.findDescendantsOfType( AttachSpecification.class ).length == 0 ) {
            StatisticSpecification[] statistics = element.getStatistics();
            LinkedList statisticHolder = new LinkedList();
            // Take off the statistics after the last bin statistic, add the new bin statistic,
            // then put the removed statistics back after it
            statisticHolder = removeStatsUntilBinStat( statistics, element );
            BinStatisticSpecification binSpec = new BinStatisticSpecification( gridType );
            binSpec.setMethod( binMethod );
            element.addStatistic( binSpec );
            for( int i = 0;i < statisticHolder.size();i++ ) {
                element.addStatistic( (StatisticSpecification) statisticHolder.get( i ) );
            }
            return binSpec;
        }
        return null;
    }

    /**
     * Example: for statistics [A, Bin1, C, D] the loop starts at D, removes D and then C, and
     * holds them as [C, D]. It stops at Bin1, which stays on the element along with A. With no bin
     * statistic, all are removed and returned in their original order.
     */
    private LinkedList removeStatsUntilBinStat( StatisticSpecification[] statistics, ElementSpecification element ) {
        // walks backward through the statistics
        LinkedList result = new LinkedList();
        for( int i = statistics.length - 1;i >= 0;i-- ) {
            // once we get to a bin stat, we are done, do not remove it
            if( statistics[i] instanceof BinStatisticSpecification ) {
                return result;
            } else {
                // addFirst while walking backward keeps the held list in the element's original
                // order.
                result.addFirst( statistics[i] );
                element.remove( statistics[i] );
            }
        }
        return result;
    }
}
