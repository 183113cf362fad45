package com.qualara.vis.implementation.swingControllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.specification.DataValue;

import java.util.Locale;

import org.junit.Test;

/**
 * The slider and sort panel that the swing and table sort controllers put over a chart.
 */
public class SwingControllersTest {

	@Test
	public void numericSliderSpacesItsLabelsOverItsOwnRange() {
		// 0..400 steps by 1, so the slider runs 0..400 and its labels fall every 100
		DoubleSlider slider = new DoubleSlider(new DataValue(0.0), new DataValue(400.0), Locale.US);
		assertEquals(400, slider.getMaximum());
		assertEquals(100, slider.getMajorTickSpacing());
		// Labels at 0, 100, 200, 300 and 400 make five.
		assertEquals(5, slider.getLabelTable().size());
	}

	@Test
	public void sortPanelIsFoundByEqualLabelAndFacets() {
		// The panel is built with the label North and the facets {2024}. isPanel takes the facets
		// first, then the labels.
		SortPanel panel = new SortPanel(null, null, "North", null, new String[] {"2024"});
		// the labels and facets of a later layout are equal strings, not the same instances
		assertTrue(panel.isPanel(new String[] {new String("2024")}, new String[] {new String("North")}));
	}
}
