package com.qualara.vis.action.coordinate;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.axis.AxisScaleHelper;
import com.qualara.vis.action.statistic.AddNecessaryStatisticToAestheticAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

/**
 * Delete an axis from the element spec.
 *
 */
public class DropDimensionAction extends SpecificationAction
{
	/** The dimension index to drop. 2 refers to the Z axis, 1 the Y, and 0 the X axis. */
	private final int dimensionIndex;

	/**
	 * Create a new DropDimensionAction.
	 *
	 * @param dimensionIndex the index to drop. 2 = Z axis, 1 = Y axis and 0 = X axis.
	 */
	public DropDimensionAction(int dimensionIndex)
	{
		// Acts on one element at a time.
		super(ACTS_ON_SINGLE_ELEMENT);

		this.dimensionIndex = dimensionIndex;
	}

	/**
	 * Apply the modification to the element spec.  The modification can be applied
	 * to either X, Y, or Z axis depending on the dimension that has been specified in the
  * constructor.
	 *
	 * @param element the <code>ElementSpecification</code> to be modified
	 * @param graph the <code>GraphSpecification</code> that <code>element</code> spec is on
	 * @param visualization the root of the <code>VisualizationSpecification</code>
	 * @throws VisualizationException if there is an error transforming the VisualizationSpecification
	 * @return the <code>GraphSpecification</code> that the element is on
	 */
	@Override
	public Specification modifyElement(ElementSpecification element, GraphSpecification graph, VisualizationSpecification visualization)
	        throws VisualizationException {

		AxisScaleHelper helper = new AxisScaleHelper(visualization);

		// Any index other than 0, 1 or 2 changes no axis, but the consistency steps below still
		// run.
		if ( dimensionIndex == 2 )
		{
			// If user drops the Z (last) dimension, it can just be deleted
			element.setZ(null);
		}
		else if ( dimensionIndex == 1 )
		{
			// The summary statistic is cleared before Z moves into Y.
			if (element.getY() == null)
			{
				// With no Y dimension, clear the summary statistic first.
				new SetSummaryStatisticAction(null).modifyElement(element,graph,visualization);
			}

			// if we drop the second (Y) dimension, then the Z dimension moves to replace it.
			//
			// Eg ( X, N ) -> ( X )
			//    ( X, N, A ) -> ( X, A )
			element.setY( element.getZ() );
			// Z always ends up empty, so a 3D element becomes 2D and a 2D element becomes 1D.
			element.setZ( null );
		}
		else if ( dimensionIndex == 0 )
		{
			// Checked first: for 3D elements Z moves to X, so Y keeps its place.
			if ( element.getZ() != null )
			{
				// if we drop the first (X) dimension in a 3D element, the Z dimension moves to X
				// and Y stays in place.
				//
				// Eg ( X, N, A ) -> ( A, N )
				element.setX( element.getZ() );
				element.setZ( null );
			}
			else if ( element.getY() != null )
			{
				// if we drop the first (X) dimension in a 2D element, then the item in the second place gets the first.
				//
				// Eg ( X, N ) -> ( N ) which get plotted as a 1d interval.
				element.setX( element.getY() );
				element.setY( null );
			}
			else
			{
				// the element only had one dim, so just null it 
				element.setX( null );
			}
		}

		// make statistics, dimensions and axis scales consistent after dropping the axis.
		new AddNecessaryStatisticToAestheticAction().modify(visualization);
		// These fixes run in order after every drop, once the dimensions have shifted.
		ActionHelper.ensureStatisticMatchesVariable(element);
		ActionHelper.ensureCorrectDimensions(visualization);
		helper.fixForPossibleDimensionChange(visualization);

		return graph;
	}
}
