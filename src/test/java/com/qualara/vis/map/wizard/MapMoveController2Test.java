/*
 * Shows a US states map with two data rows, Utah and Atlantis, in a 300 by 200 frame, then drives
 * a MapMoveController2 on it through control panels whose build does nothing. One test selects
 * both keys, paints the selection overlay into a black image and expects at least one drawn pixel.
 * The other uses a "local" projection, presses inside the map and drags to a point outside the
 * component. It then expects the no-drop cursor. Both tests are skipped when headless.
 */
package com.qualara.vis.map.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.component.ComponentBuildMethod;
import com.qualara.vis.implementation.ControllerCursors;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.GraphicsEnvironment;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MapMoveController2Test {

	/**
	 * The graph draws the "states" layer of the "us" map file, matching its NAME attribute against
	 * the state column; Atlantis is the key the map does not draw.
	 */
	private static final String MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<visualization version=\"2.4\" xmlns=\"http://xml.qualara.com/visualization\">"
		+ "<embeddedSource id=\"data\"><names>state</names><types>string</types>"
		+ "<row>Utah</row><row>Atlantis</row></embeddedSource>"
		+ "<sourceVariable id=\"state\" categorical=\"true\" source=\"data\" sourceName=\"state\"/>"
		+ "<graph><coordinates><dimension/><dimension/></coordinates>"
		+ "<polygon><mapStatistic mapFile=\"us\" layer=\"states\" mapKey=\"NAME\" dataKey=\"state\"/>"
		+ "</polygon></graph></visualization>";

	/** Shows the map in the frame and waits until it is drawn. */
	private VisualizationComponentImpl show(JFrame frame) throws Exception {
		VisualizationComponentImpl component = new VisualizationComponentImpl((VisualizationImplementation) VisualizationFactory.getInstance()
			.makeVisualization(new VisualizationSpecification(new StringReader(MAP))), ComponentBuildMethod.LAZY);
		SwingUtilities.invokeAndWait(() -> {
			frame.add(component);
			frame.setSize(300, 200);
			frame.setVisible(true);
		});
		// Polls every 100 ms, at most 100 times (about 10 seconds), until the component is ready;
		// it returns the component even if it never becomes ready.
		for (int i = 0; i < 100 && !component.ready(); i++) {
			Thread.sleep(100);
		}
		return component;
	}

	/** A selected key that the map does not draw leaves the highlight of the others to paint. */
	@Test
	public void selectedKeyWithoutAShapeIsPassedOver() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		JFrame frame = new JFrame();
		VisualizationComponentImpl component = show(frame);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			MapMoveController2 controller = new MapMoveController2(component, false,
				new ControlPanel(null, null, null, null, null) {
					@Override
					void build() {
					}

					@Override
					public EditModel getEditModel() {
						return null;
					}
				});
			controller.setSelected(new String[] {"Utah", "Atlantis"});
			controller.paintOverlay(image.createGraphics());
			frame.dispose();
		});
		int painted = 0;
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				// A TYPE_INT_RGB image starts all black, read back as 0xff000000, so every other
				// value is a pixel the overlay drew.
				painted += image.getRGB(x, y) == 0xff000000 ? 0 : 1;
			}
		}
		assertTrue("Utah is not highlighted", painted > 0);
	}

	/** On a map without a projection, a feature dragged off the map gets the no-drop cursor. */
	@Test
	public void featureDraggedOffALocalMapIsOutsideTheDropArea() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		JFrame frame = new JFrame();
		VisualizationComponentImpl component = show(frame);
		SwingUtilities.invokeAndWait(() -> {
			// The edit model reports the "local" projection, always allows dragging and gives an
			// empty rectangle as the bounds of every node.
			EditModel editModel = new EditModel(new WizardModel(), null, null) {
				@Override
				public String getMapProjection() {
					return "local";
				}

				@Override
				public boolean showWarningIfNotOKToDrag() {
					return true;
				}

				@Override
				public Rectangle2D.Float getBounds(String nodeName) {
					return new Rectangle2D.Float();
				}
			};
			MapMoveController2 controller = new MapMoveController2(component, false,
				new ControlPanel(null, null, null, null, null) {
					@Override
					void build() {
					}

					@Override
					public EditModel getEditModel() {
						return editModel;
					}

					@Override
					public void setSelectedInList(String feature) {
					}
				});
			// Utah fills the component; the drag ends above and left of it
			controller.mousePressed(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
				150, 100, 1, false, MouseEvent.BUTTON1));
			controller.mouseDragged(new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
				-50, -50, 1, false, MouseEvent.BUTTON1));
			frame.dispose();
			// The cursor is read in the same event-thread task as the drag, so it reflects how
			// mouseDragged handled the point outside the map.
			assertEquals(ControllerCursors.getNoDropCursor(), component.getCursor());
		});
	}
}
