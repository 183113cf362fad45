package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.util.Copyright;

/**
 *  The AddPolarCoordinatesAction class is a SpecificationAction that adds a 
 *  polar coordinate system. 
 */

@Copyright()
public class AddPolarCoordinatesAction extends CoordinatesAction
{
	/**
	 * Adds a fresh polar transform; an existing polar transform is removed first, so at most one
	 * stays per coordinates specification.
	 */
	protected CoordinateTransformSpecification makeSpecification()
	{
		return new PolarTransformSpecification();
	}
	protected Class getCoordinateClassToRemove()
	{
		return PolarTransformSpecification.class;
	}
}

/* End of File */
