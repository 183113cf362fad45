/*
 * Checks the reference line palette: the menu item adds a line and brings the palette to the
 * front, then a typed position is applied and read back from the first line guide. The palette
 * shown and the position are kept in holders so both asserts run after the editor closes.
 */
package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.StringWriter;

import javax.swing.JMenu;
import javax.swing.JTextField;

import org.junit.Test;

import com.qualara.charteditor.TestCharts;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;

/**
 * Add Y Axis Reference Line opens the Reference Line palette, which moves the new line (run under
 * Xvfb).
 */
public class ReferenceLinePaletteTest {

    @Test
    public void thePositionAppliedInThePaletteMovesTheNewLine() throws Exception {
        // Skipped without a display, since the editor opens real windows.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final StringWriter bars = new StringWriter();
        final VisualizationSpecification vis = TestCharts.withElements("<interval><x variable=\"b\"/><y variable=\"c\"/></interval>");
        // the y axis has ticks (the agent places a new line between them), the chart a size
        vis.findDescendantsOfType(AxisSpecification.class)[1].setMajorTickChild(new MajorTicksSpecification());
        // The chart gets an output size of 400 by 300 pixels.
        vis.setOutputSize(400, 300);
        // Written to XML because the editor opens a chart from text.
        vis.writeXml(bars);
        final Palette[] shown = new Palette[1];
        final Object[] position = new Object[1];
        TestCharts.inEditor(bars.toString(), editor -> {
            // Options > Add Y Axis Reference Line
            final JMenu options = editor.getFrame().getJMenuBar().getMenu(2);
            // The menu item is found by its action command rather than by position.
            for (int i = 0; i < options.getItemCount(); i++) {
                // JMenu.getItem gives null for a separator, so null entries are skipped.
                if (options.getItem(i) != null && "HorzRefLine".equals(options.getItem(i).getActionCommand())) {
                    options.getItem(i).doClick();
                }
            }
            final PaletteWin win = editor.getEditorInfo().getPaletteMgr().getPaletteWin();
            // Whatever palette is in front is stored, so the first assert can report a wrong one.
            shown[0] = win.getSelectedPalette();
            // Only a reference line palette is edited; any other fails the first assert rather
            // than a cast here.
            if (shown[0] instanceof ReferenceLinePalette) {
                // "20" in the position field, its last digit typed, Apply
                final JTextField field = DesignerJobsTest.find(shown[0].getView(), JTextField.class, JTextField::isVisible);
                // setText puts "2" in, and the typed '0' then makes "20" and sends the key event
                // that marks the field edited.
                field.setText("2");
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
                TestCharts.apply(win);
                // The chart's first line guide is the new line.
                position[0] = editor.getEditorInfo().getVisualizationSpecification()
                        .findDescendantsOfType(LineGuideSpecification.class)[0].getY();
            }
        });
        assertTrue("the Reference Line palette is in front", shown[0] instanceof ReferenceLinePalette);
        // The y is compared as text so the check does not hang on its numeric type.
        assertEquals("20", String.valueOf(position[0]));
    }
}
