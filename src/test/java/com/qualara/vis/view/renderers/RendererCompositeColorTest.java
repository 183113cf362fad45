/*
 * Checks that a RendererCompositeColor built from one style follows a later setStyle, where both
 * styles derive from the default style and override only the fill.
 */
package com.qualara.vis.view.renderers;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.view.styles.Style;

import java.awt.Color;
import java.util.Collections;

import org.junit.Test;

public class RendererCompositeColorTest {

	/**
	 * A colour shown once follows a new style that has another fill.
	 */
	@Test
	public void newStyleGivesItsFill() {
		Style red = new Style(Style.getDefaultStyle(), Collections.singletonMap("fill", "red"));
		Style blue = new Style(Style.getDefaultStyle(), Collections.singletonMap("fill", "blue"));
		RendererCompositeColor color = new RendererCompositeColor(red, true, true);
		// Asked once before the style changes, so the next check sees the colour after one has
		// already been produced.
		assertEquals(Color.red, color.toColor());
		color.setStyle(blue);
		assertEquals(Color.blue, color.toColor());
	}
}
