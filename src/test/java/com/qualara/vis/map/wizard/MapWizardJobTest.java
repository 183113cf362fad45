package com.qualara.vis.map.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.maptool.MapFiler;
import com.qualara.vis.maptool.MapTreeNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class MapWizardJobTest {

	private MapConversionWizard wizard;

	private List<Component> showing(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			if (c.isShowing()) {
				found.add(c);
				if (c instanceof Container) {
					showing((Container) c, found);
				}
			}
		}
		return found;
	}

	/** Waits until a component of the named class shows, then presses the named button. */
	private void press(final String button, final String pageClass) throws Exception {
		for (int i = 0; i < 300; i++) {
			final boolean[] pressed = {false};
			SwingUtilities.invokeAndWait(() -> {
				List<Component> all = showing(wizard.getContentPane(), new ArrayList<Component>());
				boolean onPage = pageClass == null;
				for (Component c : all) {
					onPage |= c.getClass().getSimpleName().equals(pageClass);
				}
				for (Component c : all) {
					if (onPage && c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()) && c.isEnabled()) {
						((AbstractButton) c).doClick();
						pressed[0] = true;
					}
				}
			});
			if (pressed[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(button + " not pressed on " + pageClass);
	}

	/** Waits until a window shows a component of the given type that passes the check, then acts on it. */
	private <T extends Component> void act(final Class<T> type, final Predicate<T> check, final Consumer<T> action) throws Exception {
		for (int i = 0; i < 300; i++) {
			final boolean[] done = {false};
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					for (Component c : showing(w, new ArrayList<Component>())) {
						if (!done[0] && type.isInstance(c) && check.test(type.cast(c))) {
							action.accept(type.cast(c));
							done[0] = true;
						}
					}
				}
			});
			if (done[0]) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not found");
	}

	private void copy(String name, File dir) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/com/qualara/vis/maptool/" + name)) {
			Files.copy(in, new File(dir, name).toPath());
		}
	}

	/**
	 * A shapefile goes through every page of the wizard, with labels, colours and a renamed feature
	 * on page 3, into an .smz map that reads back.
	 */
	@Test
	public void shapefileBecomesAMap() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = Files.createTempDirectory("wizard").toFile();
		copy("deleted.shp", dir);
		copy("deleted.dbf", dir);
		// the wizard pairs attribute records with shapes by position, so the record is made live
		try (RandomAccessFile dbf = new RandomAccessFile(new File(dir, "deleted.dbf"), "rw")) {
			dbf.seek(65 + 11);
			dbf.write(' ');
		}
		final String shp = new File(dir, "deleted.shp").getPath();
		final File smz = new File(dir, "out.smz");

		SwingUtilities.invokeAndWait(() -> {
			wizard = new MapConversionWizard(null);
			wizard.setVisible(true);
			List<JTextField> fields = new ArrayList<JTextField>();
			for (Component c : showing(wizard.getContentPane(), new ArrayList<Component>())) {
				if (c instanceof JTextField) {
					fields.add((JTextField) c);
				}
			}
			String[] paths = {shp, smz.getPath()};
			for (int i = 0; i < 2; i++) {
				fields.get(i).setText(paths[i]);
				for (FocusListener l : fields.get(i).getFocusListeners()) {
					l.focusLost(new FocusEvent(fields.get(i), FocusEvent.FOCUS_LOST));
				}
			}
		});
		press("Next", "StepOne");
		press("Next", "StepTwo");
		// each page-3 edit rebuilds the preview; the next one can be made only once that ends
		press("Show labels", "StepThreeView");
		press("Color map", "StepThreeView");
		act(JList.class, l -> l.getModel().getSize() > 1 && l.getModel().getElementAt(1) == Task.getEditFeatureLabelTask(),
				l -> l.setSelectedValue(Task.getEditFeatureLabelTask(), true));
		act(JList.class, l -> SwingUtilities.getAncestorOfClass(EditLabelsPanel.class, l) != null && l.getModel().getSize() == 3, l -> {
			l.setSelectedIndex(1);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false, MouseEvent.BUTTON1));
		});
		// a label another feature has is refused with the merge dialog's message; then asked again
		act(JOptionPane.class, p -> true, p -> {
			p.setInputValue("C");
			p.setValue(JOptionPane.OK_OPTION);
		});
		act(JOptionPane.class, p -> MapLocalization.getLocalizedMessage("duplicateMergeMsg", new String[] {"C"}).equals(p.getMessage()),
				p -> p.setValue(JOptionPane.OK_OPTION));
		act(JList.class, l -> SwingUtilities.getAncestorOfClass(EditLabelsPanel.class, l) != null, l -> Toolkit.getDefaultToolkit()
				.getSystemEventQueue().postEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false, MouseEvent.BUTTON1)));
		// so is that label with a trailing blank
		act(JOptionPane.class, p -> true, p -> {
			p.setInputValue("C ");
			p.setValue(JOptionPane.OK_OPTION);
		});
		act(JOptionPane.class, p -> MapLocalization.getLocalizedMessage("duplicateMergeMsg", new String[] {"C"}).equals(p.getMessage()),
				p -> p.setValue(JOptionPane.OK_OPTION));
		act(JList.class, l -> SwingUtilities.getAncestorOfClass(EditLabelsPanel.class, l) != null, l -> Toolkit.getDefaultToolkit()
				.getSystemEventQueue().postEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false, MouseEvent.BUTTON1)));
		act(JOptionPane.class, p -> true, p -> {
			p.setInputValue("Bee");
			p.setValue(JOptionPane.OK_OPTION);
		});
		press("Next", "StepThreeView");
		press("Finish", "StepFour");
		// the map is written in the background: wait for the file, then for its writing to end
		long length = -1;
		for (int i = 0; i < 300 && (!smz.exists() || smz.length() != length); i++) {
			length = smz.length();
			Thread.sleep(200);
		}

		assertTrue(smz.exists());
		MapTreeNode root = MapFiler.readMap(smz.getPath());
		assertEquals(3, root.getChildCount());
		assertEquals("Bee", ((MapTreeNode) root.getChildAt(1)).getKey());
		assertEquals("features", root.getMapLayers()[1][0].getName());
	}

	/** A data file that can't be written is reported, and page 4 does not finish. */
	@Test
	public void dataFileThatCannotBeWrittenIsReported() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final File data = new File(Files.createTempDirectory("wizard").toFile(), "gone/data.csv");
		FutureTask<Boolean> finish = new FutureTask<Boolean>(() -> {
			WizardModel model = new WizardModel();
			new EditModel(model, null, null) {
				@Override
				JComponent getJComponent() {
					return null;
				}
			};
			WizardModel.Four four = model.new Four(null);
			four.setDataFile(data.getPath());
			return four.canFinish();
		});
		SwingUtilities.invokeLater(finish);
		act(JOptionPane.class, p -> MapLocalization.getLocalizedMessage("invalidOutputPath").equals(p.getMessage()),
				p -> p.setValue(JOptionPane.OK_OPTION));
		assertFalse(finish.get(10, TimeUnit.SECONDS));
	}

	/**
	 * Ctrl+C with nothing selected in the file chooser's name field, on a path with two
	 * right-to-left folders, leaves the field as it was once Ctrl is let go.
	 */
	@Test
	public void copyWithNoSelectionInABidiPathLeavesTheField() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		SwingUtilities.invokeAndWait(() -> {
			wizard = new MapConversionWizard(null);
			wizard.setVisible(true);
			StepOne step = null;
			for (Component c : showing(wizard.getContentPane(), new ArrayList<Component>())) {
				step = c instanceof StepOne ? (StepOne) c : step;
			}
			JTextField field = step.new MapUtilFIleChooser().mPrompterTextField;
			String path = "/tmp/\u05d0\u05d1/\u05d2\u05d3/x.shp";
			field.setText(path);
			for (KeyListener l : field.getKeyListeners()) {
				l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
				l.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
			}
			wizard.dispose();
			assertEquals(path, field.getText());
		});
	}
}
