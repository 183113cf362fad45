/*
 * Builds an ItemInfo for a single rectangle, with its shape and its min/max bounds as boxed
 * Doubles, and passes it to addAreaMarker along with blue fill, black paint and a width-4 stroke.
 * It asserts nothing, so it only checks that adding the area and reading the vars and marker
 * strings complete without throwing.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class ChoroplethMarkerProviderTest extends TestCase 
{

	private ChoroplethMarkerProvider provider;

	protected void setUp() throws Exception 
	{
		provider = new ChoroplethMarkerProvider();
	}
	
	public void testAreaMarker()
	{
		Rectangle rect = new Rectangle(0, -40, 5, 10);
		ItemInfo info = buildInfo(rect);
		provider.addAreaMarker(info, Color.blue, Color.black, new BasicStroke(4));
		List vars = provider.getVars();
		int size = vars.size();
		List areas = provider.getMarkerStrings();
		size = areas.size();
	}

	/**
	 * Converts the bounds into two coordinate pairs. For the rectangle at (0,-40) with size 5×10,
	 * that gives min {0.0, -40.0} and max {5.0, -30.0}.
	 */
	private Object[][] buildBounds(Rectangle2D rect)
	{
		Double x1 = new Double( rect.getMinX() );
		Double y1 = new Double( rect.getMinY() );
		Double x2 = new Double( rect.getMaxX() );
		Double y2 = new Double( rect.getMaxY() );

		Object[] min = new Object[] { x1, y1 };
		Object[] max = new Object[] { x2, y2 };

		return new Object[][] { min, max };
	}
	
	private ItemInfo buildInfo(Shape rect) {
		Map map = new HashMap();
		map.put(ItemInfo.SHAPE_KEY, new Shape[]{rect} );
		Object[][] bounds = buildBounds( rect.getBounds2D() );
		map.put(ItemInfo.SHAPE_COORDINATES_KEY, bounds);
		return ItemInfo.makeItemInfo("polygonId", map);
	}

}
