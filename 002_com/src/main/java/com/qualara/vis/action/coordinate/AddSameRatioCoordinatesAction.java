package com.qualara.vis.action.coordinate;

import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.util.Copyright;

/**
 *  The AddSameRatioCoordinatesAction class is a SpecificationAction that adds a 
 *  same-ratio coordinate system. 
 */
@Copyright()
public class AddSameRatioCoordinatesAction extends CoordinatesAction
{
	public AddSameRatioCoordinatesAction()
	{
		super();
	}
	/**
	 * Returns a new same-ratio transform; because the class to remove is the same class, running
	 * this action twice still leaves only one.
	 */
	protected CoordinateTransformSpecification makeSpecification()
	{
		return new SameRatioCoordinateSpecification();
	}
	protected Class getCoordinateClassToRemove()
	{
		return SameRatioCoordinateSpecification.class;
	}
}

/* End of File */
