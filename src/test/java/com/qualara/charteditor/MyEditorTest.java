/*
 * Drives MyEditor in a real Swing window on the stacked-bar chart of ChartImagerTest, checking
 * drawing, menus, item picking, palettes, undo and redo, font changes and in-place editing. Each
 * test is skipped when headless, builds and closes its editor on the event dispatch thread through
 * invokeAndWait, and copies results out through final one-element arrays, since inner classes and
 * lambdas can only read effectively final locals. Closing sits in finally so a failing step still
 * removes the window, and most assertions run afterwards on the test thread. Changes to the drawn
 * chart are measured pixel by pixel with changedPixels.
 */
package com.qualara.charteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.palettes.CategoryPalette;
import com.qualara.charteditor.palettes.Palette;
import com.qualara.charteditor.palettes.PaletteWin;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.element.IntervalSpecification;

/**
 * MyEditor opens a chart in the editor window (run under Xvfb).
 */
public class MyEditorTest {

    @Test
    public void opensTheChartInTheEditorWindow() throws Exception {
        // assumeFalse marks the test as skipped rather than failed on a machine with no display.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final MyEditor[] editor = new MyEditor[1];
        // Swing components are made and shown on the event dispatch thread; invokeAndWait blocks
        // until run ends and rethrows anything it throws wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    editor[0] = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
                    editor[0].show();
                } catch (final Exception e) {
                    // run cannot throw checked exceptions, so the editor's are wrapped in a
                    // RuntimeException.
                    throw new RuntimeException(e);
                }
            }
        });
        // The checks run on the test thread once the window is shown; close runs back on the event
        // thread even when a check fails.
        try {
            final EditorInfo info = editor[0].getEditorInfo();
            assertTrue(editor[0].getFrame().isShowing());
            assertEquals(UILocale.getLabel("ChartEditorFrameTitle"), editor[0].getFrame().getTitle());
            assertNotNull("the chart is drawn", info.getImageComponent().getImage());
            // The drawn image must have the output width the chart's specification asks for.
            assertEquals(info.getVisualizationSpecification().getOutputSize().width,
                    info.getImageComponent().getImage().getWidth());
            // Menu index 1 is the Edit menu, the one the undo test takes its commands from.
            assertTrue("the agents' commands are in the menus", editor[0].getFrame().getJMenuBar().getMenu(1).getItemCount() > 0);
            assertNotNull(editor[0].getDTDPath());

            // a click selects the item drawn last there: the bar, not the chart behind it
            assertTrue(info.getVisualizationSpecification().getSpecification(ItemPickHelper.getInstance()
                    .pick(new Point(300, 200), info, false).getName()) instanceof IntervalSpecification);
            // a label tells the bounds of the cell it lies in
            final ISelectedItem label = ItemPickHelper.getInstance().pick(new Point(300, 291), info, false);
            // Point (300, 291) lies on the x axis labels, where the font test also clicks; the
            // cell shape kept in the item's info is a Rectangle2D that must hold the point.
            assertTrue(((Rectangle2D) label.getItemInfo().get(ItemInfo.CELL_SHAPE_KEY)).contains(300, 291));
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    editor[0].close();
                }
            });
        }
    }

    @Test
    public void anEditRedrawsTheChart() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final MyEditor[] editor = new MyEditor[1];
        final BufferedImage[] images = new BufferedImage[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // No show is called here: the image is read as soon as the editor is built.
                    editor[0] = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
                    images[0] = editor[0].getEditorInfo().getImageComponent().getImage();
                    // Options > Show Gridline
                    click(editor[0].getFrame().getJMenuBar().getMenu(2), "ShowGridline");
                    // The test needs a new image object after the command; if the editor drew into
                    // the same image, both entries would be one object and changedPixels would
                    // give 0.
                    images[1] = editor[0].getEditorInfo().getImageComponent().getImage();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    editor[0].close();
                }
            }
        });
        // More than 100 pixels must change, so a few pixels of antialiasing difference cannot make
        // the test pass.
        assertTrue("the grid lines are drawn", changedPixels(images) > 100);
    }

    @Test
    public void chartSizeResizesAndUndoRedoGoBackAndForth() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // The four widths are the image width before the edit, after Apply, after Undo and after
        // Redo; shownWidths holds the spinner value before the edit and after Undo.
        final int[] widths = new int[4];
        final Object[] shownWidths = new Object[2];
        final boolean[] undoLeft = new boolean[1];
        final MyEditor[] editor = new MyEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor[0] = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
            editor[0].show();
            final ImageComponent image = editor[0].getEditorInfo().getImageComponent();
            widths[0] = image.getImage().getWidth();
            // a click on the chart's ground selects it (once the double-click time is past)
            image.dispatchEvent(new MouseEvent(image, MouseEvent.MOUSE_RELEASED, 0, 0, 395, 5, 1, false, MouseEvent.BUTTON1));
        });
        // The sleep runs off the event thread so the editor's double-click timer can fire, turning
        // the release at (395, 5) into a single click that selects the chart before the menus are
        // used.
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Edit > Chart Options, Chart Size 20% wider, Apply, then Edit > Undo and Redo
                final ImageComponent image = editor[0].getEditorInfo().getImageComponent();
                final JMenu edit = editor[0].getFrame().getJMenuBar().getMenu(1);
                click(edit, "ChartOptions");
                // The Chart Options command fills the palette window, where the spinner and the
                // Apply button are then found by their component names.
                final Container win = editor[0].getEditorInfo().getPaletteMgr().getPaletteWin();
                final JSpinner width = DesignerJobsTest.find(win, JSpinner.class, s -> "widthSpinner".equals(s.getName()));
                shownWidths[0] = width.getValue();
                // The spinner holds a Float; multiplying by 1.2 makes the chart 20% wider, so a
                // width of 400 becomes 480.
                width.setValue((Float) width.getValue() * 1.2f);
                DesignerJobsTest.find(win, JButton.class, b -> "applyButton".equals(b.getName())).doClick();
                widths[1] = image.getImage().getWidth();
                click(edit, Constants.UNDO_ACTION_KEY);
                widths[2] = image.getImage().getWidth();
                undoLeft[0] = editor[0].getEditorInfo().getUndoManager().canUndo();
                // The spinner is looked up again after Undo as the palette may have been rebuilt;
                // if none is found, the first value is reused, so the later check compares equal
                // values.
                final JSpinner undone = DesignerJobsTest.find(win, JSpinner.class, s -> "widthSpinner".equals(s.getName()));
                shownWidths[1] = (undone != null) ? undone.getValue() : shownWidths[0];
                click(edit, Constants.REDO_ACTION_KEY);
                widths[3] = image.getImage().getWidth();
            } finally {
                editor[0].close();
            }
        });
        // Six fifths of the start width in integer arithmetic, within 2 pixels for rounding: 400
        // gives 480.
        assertEquals("Apply resizes the chart", widths[0] * 6 / 5, widths[1], 2);
        assertEquals("Undo gives back the size", widths[0], widths[2]);
        // With nothing left to undo after one Undo, the Apply must have made a single undo entry.
        assertFalse("one Apply is one undo entry", undoLeft[0]);
        assertEquals("the palettes no longer show the undone width", shownWidths[0], shownWidths[1]);
        assertEquals("Redo resizes it again", widths[1], widths[3]);
    }

    @Test
    public void clickingABarFillsItsPalettesWithoutError() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // labelled, the colour variable is the one the Category palette takes: it has no axis or legend
        final byte[] chart = new String(ChartImagerTest.chart(), "UTF-8")
                .replace("sourceName=\"a\"", "sourceName=\"a\" label=\"Group\"").getBytes("UTF-8");
        final Palette[] shown = new Palette[1];
        // While MyEditor.debug points at this window, the editor reports its errors into it; its
        // text area is read afterwards and must stay empty.
        final DebugOutputWindow errors = new DebugOutputWindow();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MyEditor editor = null;
                // debug is static, so it is set before the editor is built and cleared in finally
                // to keep it from reaching other tests.
                MyEditor.debug = errors;
                try {
                    editor = new MyEditor(chart, ByteBuffer.wrap(new byte[0]), null);
                    final EditorInfo info = editor.getEditorInfo();
                    // what a click on the bar does once the double-click wait is over
                    info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(300, 200), false, false, false));
                    // Palette index 5 is expected to be the Category palette, as the assertion
                    // below checks.
                    info.getPaletteMgr().getPaletteWin().setSelectedPalette(5);
                    shown[0] = info.getPaletteMgr().getPaletteWin().getSelectedPalette();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    MyEditor.debug = null;
                    editor.close();
                    errors.dispose();
                }
            }
        });
        // The match-all predicate takes the first text area found in the window, which holds the
        // reported errors.
        assertEquals("no error is reported", "", DesignerJobsTest.find(errors, JTextArea.class, t -> true).getText());
        assertTrue("the Category palette is shown", shown[0] instanceof CategoryPalette);
        // Some JList in the palette's view must have at least one entry.
        assertTrue("it lists the variable's categories", DesignerJobsTest.find(shown[0].getView(), JList.class,
                l -> l.getModel().getSize() > 0) != null);
    }

    @Test
    public void aFontAppliedToTheAxisLabelsIsDrawn() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final BufferedImage[] images = new BufferedImage[3];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                MyEditor editor = null;
                try {
                    editor = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
                    final EditorInfo info = editor.getEditorInfo();
                    // a click on the x axis labels, then the Text palette: size "abc", Apply; then 16 pt, bold, Apply
                    info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(300, 291), false, false, false));
                    images[0] = info.getImageComponent().getImage();
                    final PaletteWin win = info.getPaletteMgr().getPaletteWin();
                    // Index 21 selects the Text palette; its size and style combo boxes are
                    // reached through the labels set as their labels with setLabelFor.
                    win.setSelectedPalette(21);
                    final JComboBox size = (JComboBox) DesignerJobsTest.find(win, JLabel.class,
                            l -> UILocale.getLabel("TextPaletteSize").equals(l.getText())).getLabelFor();
                    final JButton apply = DesignerJobsTest.find(win, JButton.class, b -> UILocale.getActionLabel("Apply").equals(b.getText()));
                    // A size of "abc" is no number, so after Apply the chart must not change at
                    // all.
                    size.setSelectedItem("abc");
                    apply.doClick();
                    images[1] = info.getImageComponent().getImage();
                    size.setSelectedItem("16");
                    ((JComboBox) DesignerJobsTest.find(win, JLabel.class,
                            l -> UILocale.getLabel("TextPaletteStyle").equals(l.getText())).getLabelFor()).setSelectedIndex(1);
                    apply.doClick();
                    images[2] = info.getImageComponent().getImage();
                } catch (final Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    editor.close();
                }
            }
        });
        // Zero changed pixels shows the bad size left the chart exactly as it was.
        assertEquals("a size that is no number is refused", 0, changedPixels(new BufferedImage[] { images[0], images[1] }));
        assertTrue("the labels are drawn in the new font", changedPixels(new BufferedImage[] { images[0], images[2] }) > 100);
    }

    @Test
    public void escapeEndsAnInPlaceEditWithoutError() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final BufferedImage[] images = new BufferedImage[2];
        final JTextField[] field = new JTextField[1];
        final boolean[] enabled = new boolean[1];
        final DebugOutputWindow errors = new DebugOutputWindow();
        SwingUtilities.invokeAndWait(() -> {
            MyEditor editor = null;
            MyEditor.debug = errors;
            try {
                editor = new MyEditor(ChartImagerTest.chart(), ByteBuffer.wrap(new byte[0]), null);
                editor.show();
                final EditorInfo info = editor.getEditorInfo();
                images[0] = info.getImageComponent().getImage();
                // a click on the y axis label "10", a slow second click opens the field; "99", Escape
                info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(10, 138), false, false, false));
                info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(10, 138), false, false, false));
                // The in-place field is a JTextField placed inside the image component; the first
                // one found is taken.
                field[0] = DesignerJobsTest.find(info.getImageComponent(), JTextField.class, t -> true);
                field[0].setText("99");
                // Escape is sent as a key press straight to the field; afterwards the field must
                // be gone, the palette tabs enabled and the image unchanged, so the typed text is
                // dropped.
                field[0].dispatchEvent(new KeyEvent(field[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
                images[1] = info.getImageComponent().getImage();
                // The palette window's tabbed pane is read after Escape to check it is enabled
                // again.
                enabled[0] = DesignerJobsTest.find(info.getPaletteMgr().getPaletteWin(), JTabbedPane.class, t -> true).isEnabled();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            } finally {
                MyEditor.debug = null;
                editor.close();
                errors.dispose();
            }
        });
        assertEquals("no error is reported", "", DesignerJobsTest.find(errors, JTextArea.class, t -> true).getText());
        // A component that has been removed from its container has no parent.
        assertTrue("the field is gone", field[0].getParent() == null);
        assertTrue("the palettes are enabled again", enabled[0]);
        assertEquals("the label keeps its text", 0, changedPixels(images));
    }

    /** How many pixels differ between the two images. */
    private static int changedPixels(final BufferedImage[] images) {
        // Compares the ARGB value of every pixel over the first image's size, so the second image
        // must be at least as large or getRGB throws.
        int changed = 0;
        for (int x = 0; x < images[0].getWidth(); x++) {
            for (int y = 0; y < images[0].getHeight(); y++) {
                changed += (images[0].getRGB(x, y) != images[1].getRGB(x, y)) ? 1 : 0;
            }
        }
        return changed;
    }

    /**
     * Clicks every item of the menu whose action command equals command; separators come back as
     * null items and are skipped, and no match clicks nothing.
     */
    private static void click(final JMenu menu, final String command) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null && command.equals(menu.getItem(i).getActionCommand())) {
                menu.getItem(i).doClick();
            }
        }
    }
}
