package com.qualara.vis.implementation;

import static org.junit.Assert.assertTrue;

import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;

import org.junit.Test;

public class RefreshThreadTest {

	@Test
	public void reactivatingAtOnceKeepsARefreshThreadRunning() throws Exception {
		VisualizationComponentImpl component = new VisualizationComponentImpl((VisualizationImplementation)
			VisualizationFactory.getInstance().makeVisualization(new VisualizationSpecification()), ComponentBuildMethod.LAZY);
		RefreshThread refresher = new RefreshThread(component);
		refresher.setActive(true);
		refresher.setActive(false);
		refresher.setActive(true);
		Thread.sleep(300);
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			running |= thread.getName().equals("Refresh" + component.getName()) && thread.isAlive();
		}
		refresher.detachComponent();
		assertTrue("no refresh thread runs", running);
	}
}
