/*
 * Builds a bar chart component whose builds run on a background thread, records for each
 * setPreferredSize call whether it ran on the event dispatch thread, and triggers a refresh. The
 * test waits up to 30 seconds for the build listener's finish signal. It then requires that at
 * least one resize happened and that none ran off the event thread. Setup and teardown both run on
 * the event thread through invokeAndWait.
 */
package com.qualara.vis.implementation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.BuildReporter;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.processors.RenderingTest;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Dimension;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ComponentBuilderTest {

	@Test
	public void aBackgroundBuildResizesTheComponentOnTheEventThread() throws Exception {
		final VisualizationImplementation vis = (VisualizationImplementation) VisualizationFactory.getInstance()
			.makeVisualization(new VisualizationSpecification(new StringReader(RenderingTest.BAR_CHART)));
		// A copy-on-write list, because setPreferredSize may run on any thread while the test
		// thread reads the list.
		final List<Boolean> resizedOnEventThread = new CopyOnWriteArrayList<Boolean>();
		final CountDownLatch finished = new CountDownLatch(1);
		// A one-element array lets the lambda assign the component, since locals it captures must
		// be effectively final.
		final VisualizationComponentImpl[] component = new VisualizationComponentImpl[1];
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			try {
				component[0] = new VisualizationComponentImpl(vis, ComponentBuildMethod.THREAD) {
					public void setPreferredSize(Dimension size) {
						resizedOnEventThread.add(SwingUtilities.isEventDispatchThread());
						super.setPreferredSize(size);
					}
				};
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			frame.getContentPane().setLayout(null);
			frame.getContentPane().add(component[0]);
			// a chart kept at its own size, so the built image differs from the 200 x 100 component
			component[0].setAutoFit(false);
			component[0].setSize(200, 100);
			component[0].addBuildListener(new BuildReporter() {
				public void startingBuild() {
				}
				public void finishedBuild() {
					finished.countDown();
				}
			});
			// Drops resizes recorded while the component was created and laid out, so only those
			// from the refreshed build count.
			resizedOnEventThread.clear();
			component[0].refresh();
		});
		try {
			assertTrue("no build finished", finished.await(30, TimeUnit.SECONDS));
			assertTrue("the component was not resized", !resizedOnEventThread.isEmpty());
			// indexOf gives -1 only when no entry is FALSE, that is, every recorded resize was on
			// the event thread.
			assertEquals(-1, resizedOnEventThread.indexOf(Boolean.FALSE));
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				component[0].destroy();
				frame.dispose();
			});
		}
	}
}
