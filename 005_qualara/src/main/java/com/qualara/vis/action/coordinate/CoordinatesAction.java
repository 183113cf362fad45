package com.qualara.vis.action.coordinate;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinateTransform3D;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionSpecification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;

/**
 * Abstract base class for coordinates modification actions, eg Polar, Cartesian.
 *
 */
abstract class CoordinatesAction extends SpecificationAction
{
	/**
	 * One graph at a time is modified, possibly several graphs per run.
	 */
	protected CoordinatesAction()
	{
		super(ACTS_ON_MULTIPLE_GRAPHS);
	}

	/**
	 * Modify the graph.  If there is no <code>CoordinatesSpecification</code> as a child,
	 * then add a new one, and perform this modified op.
	 *
	 * @param graph the <code>GraphSpecification</code>
	 * @param visualization the root of the <code>VisualizationSpecification</code>
	 * @return a <code>CoordinateTransformSpecification</code> representing this modification
	 * @throws VisualizationException if there is an error transforming the VisualizationSpecification
	 */
	@Override
	public Specification modifyGraph(GraphSpecification graph, VisualizationSpecification visualization)
			throws VisualizationException 
	{
	    CoordinatesSpecification[] coords = graph.getCoordinatesSpecifications();
		// A graph without coordinates gets an empty one, so the transform always has a home.
		if ( coords.length == 0 )
		{
	        graph.addCoordinates(new CoordinatesSpecification());
	        coords = graph.getCoordinatesSpecifications();
		}

        CoordinateTransformSpecification transformSpecification = null;
		// Each coordinates spec gets a new transform from makeSpecification, and only the last one
		// is returned.
		for ( CoordinatesSpecification coord : coords )
		{
	        transformSpecification = replaceCoordTransform(coord);
		}

	    return transformSpecification;
	}

	/**
	 * Modify the existing CoordinatesSpecification definition as follows :
	 *
	 * <p> Delete all CoordinateTransformSpecifications of the class to remove.
	 *
	 * <p> If the supplied coordinate transform specification is not null, add it to the coordinates spec
	 *
	 * <p> Ensure after modification that the graph dimensions and back planes are correct.
	 *
	 * @param coordinates the existing coordinates specification to modify
	 * @return the coordinate transform specification that has been set on the CoordinatesSpecification
	 * @throws VisualizationException if there is an error transforming the VisualizationSpecification
	 */
    private CoordinateTransformSpecification replaceCoordTransform(CoordinatesSpecification coordinates) throws VisualizationException
    {
		// A subclass may return null, which only removes transforms and adds none.
		CoordinateTransformSpecification coordinateTransformSpecification = makeSpecification();

        for (CoordinateTransformSpecification coordinateTransform : coordinates.getCoordinateTransformSpecifications())
        {
            // Exact class match, so subclasses of the class to remove are kept.
            if (coordinateTransform.getClass().equals(getCoordinateClassToRemove()))
            {
                coordinates.remove(coordinateTransform);
            }
        }

		// The coordinate transform specification may be null - for example removing a polar coordinates spec
		if ( coordinateTransformSpecification != null )
			coordinates.addCoordinateTransform(coordinateTransformSpecification);

	    // Runs after the new transform is appended, so a duplicate reflection or transpose cancels
	    // it and a 3D transform can be moved after it.
	    postProcess( coordinates );

        GraphSpecification graph = (GraphSpecification) coordinates.findAncestorOfType(GraphSpecification.class);
		// Dimensions and back planes are corrected after the transform list is final.
		ActionHelper.ensureCorrectDimensions(graph);
		ActionHelper.handleBackPlanes(graph);

		return coordinateTransformSpecification;
    }
	
	/**
	 * Perform some post processing of the coordinate system specification.
	 * <p> Adjacent equivalent reflection or transpose specs cancel out and are removed.
	 * <p> A 3D spec is moved after the last Parallel Coordinates, Polar, Map Projection
	 * or Same Ratio spec that follows it, keeping the specs after that one at the end.
	 */
	private void postProcess(CoordinatesSpecification coordinates)
	{
		// we look for adjacent reflection or transpose coordinate specs
		// and if they are the same, remove the pair.
		int index3DTransform = -1;
		
		// This snapshot is read by index in the pair loop, so removals there do not shift the
		// indices it uses.
		CoordinateTransformSpecification[] filtered = coordinates.getCoordinateTransformSpecifications();
		
		for (int i = 0; i < filtered.length; i++)
		{
			CoordinateTransformSpecification spec = filtered[i];			

			if (i > 0)
			{
				// we compare the specs to determine if we should do any removal
				CoordinateTransformSpecification previousSpec = filtered[i - 1];

				// For example, [Reflect A, Reflect A] leaves []. Pairs are compared in the
				// snapshot, so removed entries can still pair with later neighbours.
				if (spec.equivalent(previousSpec) &&
					(spec instanceof ReflectionCoordinateSpecification ||
					 spec instanceof TransposeCoordinateSpecification))
				{
					coordinates.remove(previousSpec);
					coordinates.remove(spec);
				}
				
			}
		}

		// Re-read after the pair removals so that only the remaining specs are moved below.
		filtered = coordinates.getCoordinateTransformSpecifications();
		for (int i = 0; i < filtered.length; i++)
		{
			if (filtered[i] instanceof CoordinateTransform3D)
			{
				// When several 3D transforms exist, only the last one is moved.
				index3DTransform = i;
			}
		}

		if (index3DTransform >= 0)
		{
			int indexOfLastSpecBefore3DTransform = -1;
			
			for (int current = index3DTransform + 1; current < filtered.length; current++)
			{
				CoordinateTransformSpecification spec = filtered[current];
				
				if (spec instanceof ParallelCoordinatesSpecification ||
					 spec instanceof PolarTransformSpecification ||
					 spec instanceof MapProjectionSpecification ||
					 spec instanceof SameRatioCoordinateSpecification)
				{
					indexOfLastSpecBefore3DTransform = current;
				}
			}

			// Because the search starts after the 3D index, a match is always above zero. For
			// example, [3D, Polar, T] becomes [Polar, 3D, T].
			if (indexOfLastSpecBefore3DTransform > 0)
			{
				// The 3D transform and everything after the match are removed and then re-added in
				// order, which places the 3D transform after the match.
				coordinates.remove(filtered[index3DTransform]);
				
				for (int current = indexOfLastSpecBefore3DTransform + 1; current < filtered.length; current++)
				{
					coordinates.remove(filtered[current]);
				}				
				
				coordinates.addCoordinateTransform(filtered[index3DTransform]);

				for (int current = indexOfLastSpecBefore3DTransform + 1; current < filtered.length; current++)
				{
					coordinates.addCoordinateTransform(filtered[current]);
				}
			}
		}		
	}

	/**
	 * Set the CoordinateTransformSpecification of interest by overiding this method.
	 *
	 * @return the <code>CoordinateTransformSpecification</code> of interest
	 */
	protected abstract CoordinateTransformSpecification makeSpecification();
	
	/**
	 * Set the Class type of interest to remove by overriding this method.
	 *
	 * @return the <code>Class</code> of the <code>CoordinateTranformSpecification</code> to remove
	 */
	protected abstract Class getCoordinateClassToRemove();
	
}
