/*
 * Builds the base transform for a 3D coordinate system. The constructor resolves two offsets from
 * the transform spec against the given size, and getBaseTransform multiplies a subclass-supplied
 * basic matrix with a translation by those offsets. Subclasses supply only makeBasicTransform,
 * because the combining step is final.
 */
package com.qualara.vis.model.coordinates;

import com.qualara.vis.specification.coordinate.CoordinateTransform3D;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.ParameterUtil;
import com.qualara.vis.util.Range;
import com.qualara.vis.view.transform.MatrixTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Dimension2D;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Coordinates3D extends Coordinates
{
	/**
	 * Resolved once at construction, so every later base transform reuses these offsets even if
	 * the size passed in differs.
	 */
	protected final double dx, dy;

	public Coordinates3D(final Coordinates base, final CoordinateTransform3D spec, final Dimension2D size)
	{
		super(base);
		dx = ParameterUtil.get(spec.getDx(), size.getWidth());
		dy = ParameterUtil.get(spec.getDy(), size.getHeight());
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.qualara.vis.model.coordinates.Coordinates#getBaseTransform(java.awt.geom.Dimension2D
	 * , com.qualara.vis.util.Range, com.qualara.vis.util.Range)
	 */
	@Override
	public final Transform getBaseTransform(final Dimension2D size, final Range xRange, final Range yRange)
	{
		// Both ranges are ignored, and the z translation is zero.
		return MatrixTransform.multiply(makeBasicTransform(size), MatrixTransform.makeTranslate(dx, dy, 0.0));
	}

	protected abstract MatrixTransform makeBasicTransform(final Dimension2D size);
}
