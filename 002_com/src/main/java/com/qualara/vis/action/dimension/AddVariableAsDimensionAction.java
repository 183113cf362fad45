/*
 * Places a variable on an element in its next free position, then grows the graph's coordinates to
 * match. modifyElement uses statisticCreatesY to choose the slot and counts the dimensions the
 * element now needs. It passes that count to ensureSufficientDimensions for every coordinates node
 * of the element's parent graph. It calls addBackPlanes when more than two dimensions are needed.
 * A new dimension can get an axis, an automatic title pass and, if gridlines already exist, a
 * gridline.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.guide.AutoTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.PlaneGuideSpecification;
import com.qualara.vis.specification.statistic.DensityStatisticSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.HashSet;
import java.util.Set;

public class AddVariableAsDimensionAction extends SpecificationActionOnVariable
{

    public AddVariableAsDimensionAction()
    {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
    }

    /* (non-Javadoc)
     * @see com.qualara.vis.action.SpecificationAction#modifyElement(com.qualara.vis.specification.element.ElementSpecification, com.qualara.vis.specification.GraphSpecification, com.qualara.vis.specification.VisualizationSpecification)
     */
    public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification spec) throws VisualizationException
    {
        VariableSpecification var = getVariable(spec);

        PositionSpecification[] positions = element.getPositions();
        // When a statistic produces the y values, y is skipped; for example, with x already set
        // and a density statistic present, the variable goes to z instead.
        boolean yIsResponse = statisticCreatesY(element.getStatistics());

        // Once generic positions exist, new variables are always appended as positions; the final
        // else also appends one when x, y and z are all taken.
        if (positions.length > 0)
        {
           element.addPosition(new PositionSpecification(var));
        }
        else if (element.getX() == null)
        {
            element.setX(var);
        }
        else if (element.getY() == null && !yIsResponse)
        {
            element.setY(var);
        }
        else if (element.getZ() == null)
        {
            element.setZ(var);
        }
        else
        {
            element.addPosition(new PositionSpecification(var));
        }

        // Increase dimensions in graph
        GraphSpecification graphSpecification = (GraphSpecification)element.getParent();
        CoordinatesSpecification[] coords = graphSpecification.getCoordinatesSpecifications();
        int requiredDimensions = ActionHelper.countDimensions( element ) ;
        for (int i = 0; i < coords.length; i++)
        {
            CoordinatesSpecification coord = coords[i];
            ensureSufficientDimensions(coord, requiredDimensions, spec);
        }

        // Add back planes
        if (requiredDimensions > 2)
        {
           addBackPlanes( graphSpecification );
        }

        return element;
    }

    /**
     * Collects the normals of the existing plane guides, then adds a plane for each of X, Y and Z
     * whose normal is not among them.
     */
    private void addBackPlanes( GraphSpecification graph )
    {
        Set found = new HashSet() ;
        GuideSpecification[] guides = graph.getGuideSpecifications();
        for (int i = 0; i < guides.length; i++)
        {
            GuideSpecification guide = guides[i];
            if (guide instanceof PlaneGuideSpecification)
            {
                found.add( ( (PlaneGuideSpecification)guide).getNormal() );
            }
        }
        if ( !found.contains( DimensionType.X ) )
        {
            graph.addGuide( new PlaneGuideSpecification( DimensionType.X ) );
        }
        if ( !found.contains( DimensionType.Y ) )
        {
            graph.addGuide( new PlaneGuideSpecification( DimensionType.Y ) );
        }
        if ( !found.contains( DimensionType.Z ) )
        {
            graph.addGuide( new PlaneGuideSpecification( DimensionType.Z ) );
        }
    }

    /**
     * Returns true at the first distribution or density statistic, or at a summary statistic whose
     * method adds a dimension; an empty array gives false.
     */
    private boolean statisticCreatesY(StatisticSpecification[] statistics)
    {
        for (int i = 0; i < statistics.length; i++)
        {
            StatisticSpecification statistic = statistics[i];
            if (statistic instanceof DistributionStatisticSpecification)
            {
                return true;
            }
            else if (statistic instanceof DensityStatisticSpecification)
            {
                return true;
            }
            else if (statistic instanceof SummaryStatisticSpecification)
            {
                SummaryType method = ((SummaryStatisticSpecification) statistic)
                        .getMethod();
                if (method.addsDimension())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * At most one dimension is added per call: with 1 existing dimension and 3 required, the
     * coordinates end up with 2.
     */
    private void ensureSufficientDimensions(CoordinatesSpecification coord, int required, VisualizationSpecification spec) throws VisualizationException
    {
        DimensionSpecification[] dimensionSpecifications = coord.getDimensionSpecifications();

        // A bare coordinates node, or one whose dimensions already show an axis, gets an axis on
        // the new dimension; a gridline is added only when some gridline already exists under the
        // coordinates.
        boolean withAxis = dimensionSpecifications.length == 0 || coord.findDescendantsOfType(AxisSpecification.class).length > 0;
        boolean withGridLine = coord.findDescendantsOfType(GridlineSpecification.class).length > 0;

        if (dimensionSpecifications.length < required)
        {
            DimensionSpecification dimSpec = new DimensionSpecification(withAxis);
            coord.addDimension(dimSpec);
            if (withAxis)
            {
                // The title action runs over the whole specification only after the dimension has
                // been attached, so the new axis is part of the tree it walks.
                AutoTitleAction titleAction = new AutoTitleAction();
                titleAction.modify(spec);
                if (withGridLine)
                {
                    // Assumes that the new axis-bearing dimension has at least one axis with a
                    // major tick child to hold the gridline.
                    dimSpec.getAxisSpecifications()[0].getMajorTickChild().setGridLinesChild(new GridlineSpecification());
                }
            }
        }
    }

}
