package com.qualara.vis.component.hit;

import static org.junit.Assert.assertNull;

import com.qualara.vis.component.VisualizationComponent;

import java.lang.reflect.Proxy;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Keyboard navigation between the items of a chart.
 */
public class HitDetectorTest {

	/** A detector whose component has gone has no items, so there is no neighbour to move to. */
	@Test
	public void detachedDetectorHasNoNeighbour() {
		final JPanel panel = new JPanel();
		// The proxy answers only getJComponent, with the panel; every other call returns null, and
		// a method with a primitive return would throw on that null.
		VisualizationComponent component = (VisualizationComponent) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { VisualizationComponent.class },
				(proxy, method, args) -> method.getName().equals("getJComponent") ? panel : null);
		HitDetector detector = new HitDetector(component, null, false);
		// Detaching leaves the detector without items, so even a null item and EAST give no
		// neighbour.
		detector.detachComponent();
		assertNull(detector.getNeighbor(null, HitDetector.Direction.EAST));
	}
}
