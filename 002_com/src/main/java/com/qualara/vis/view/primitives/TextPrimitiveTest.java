/*
 * Checks that picking a TextPrimitive label returns the character index at the pick point. The
 * label "WWWW WWWW" sits centred in 0..100 by 0..10, and a picking InformationProcessor probes a
 * 1x1 rectangle at (51,5).
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class TextPrimitiveTest extends TestCase {

	public void testPick() throws Exception {
		Rectangle bounds = new Rectangle(0, 0, 100, 10);
		Map map = new HashMap();
		map.put("label-location-x", "center");
		map.put("label-location-y", "positive");
		Style style = new Style(Style.getDefaultStyle(), map);
		CompositeLabel label = new CompositeLabel();
		label.addText(new AString("WWWW WWWW"));
		LabelLocation defaultLabelLocation = new LabelLocation(1, 1, 500);
		TextPrimitive p = new TextPrimitive(new MockBackgroundColorSource(),
				new SimpleIdentifier("Identifier"), label, bounds, style, defaultLabelLocation);
		// Labels are drawn inside the collision-handling start and finish calls. The first item
		// must hold CHAR_POSITION_KEY equal to 5.
		InformationProcessor picker = InformationProcessor.getPickingProcessor(new Rectangle2D.Double(51, 5, 1, 1));
		picker.startTextCollisionHandling();
		p.drawLabels(picker, bounds);
		picker.finishTextCollisionHandling();
		ItemInfo result = picker.getItems()[0];
		assertNotNull(result);
		assertNotNull(result);
		Map infoMap = result.getAll();
		assertNotNull(infoMap.get(ItemInfo.CHAR_POSITION_KEY));
		assertEquals(5, ((Integer) infoMap.get(ItemInfo.CHAR_POSITION_KEY)).intValue());
	}
}
