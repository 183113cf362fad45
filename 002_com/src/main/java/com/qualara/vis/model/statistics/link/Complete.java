/*
 * Links every pair of rows in a subset as a complete graph, returning edges as row-index pairs;
 * both shape queries report false, so the result is neither a single polygon nor a triangle mesh.
 */
package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
class Complete implements GeometricGraph
{

	@Override
	public boolean createsSinglePolygon()
	{
		return false;
	}

	@Override
	public boolean createsTriangleMesh()
	{
		return false;
	}

	@Override
	public List findEdges(DataSubset subset)
	{
		int length = subset.getRows().getLength();
		// Capacity is the exact pair count, so 4 rows reserve 6 entries.
		List links = new ArrayList(length * (length - 1) / 2);
		// Each pair is added once with i below j, never a self-link; zero or one row gives an
		// empty list.
		for (int i = 0; i < length; i++)
			for (int j = i + 1; j < length; j++)
				links.add(new int[] { i, j });
		return links;
	}
}
