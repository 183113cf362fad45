/*
 * For each graph the action visits, adds a drag interaction that targets the graph's point
 * element. This happens only when the graph has exactly one point element and that point carries a
 * graph layout statistic. Graphs with no points, several points, or a point without that statistic
 * get nothing. There is no check for an existing drag interaction, so a repeated run adds another.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.interaction.DragElementSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.graph.GraphLayoutStatisticSpecification;

/**
 * Add a DragElementSpecification to each graph whose single point element uses a graph layout
 * 
 */
public class AddNodeDragAction extends SpecificationAction {

    public AddNodeDragAction() {
        super(ACTS_ON_MULTIPLE_GRAPHS);
    }

    @Override
    public Specification modifyGraph( GraphSpecification graph,
			                          VisualizationSpecification spec )
            throws VisualizationException {
    	PointSpecification[] points = graph.findDescendantsOfType( PointSpecification.class );
		// Both conditions must hold: two point elements, for example, return null even if both use
		// a graph layout.
		if ( points.length == 1 && isGraphLayout( points[0] ) ) {
			// add the drag element specification
			DragElementSpecification drag = new DragElementSpecification();
			drag.setTarget( points[0] );
			spec.addInteraction( drag );
			
			return drag;
		} else {
			return null;
		}
    }
    
    /**
     * Scans every statistic on the point and returns true if any is a graph layout statistic; an
     * empty statistics array gives false.
     */
    private boolean isGraphLayout( PointSpecification point ) {
    	boolean isGraphLayout = false;
    	
    	StatisticSpecification[] statistics = point.getStatistics();
    	for ( int i = 0; i < statistics.length; i++ ) {
			StatisticSpecification statistic = statistics[i];
			if ( statistic instanceof GraphLayoutStatisticSpecification ) 
				isGraphLayout = true;
		}
    	
    	return isGraphLayout;
    }
}
