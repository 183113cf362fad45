package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.StringWriter;
import java.nio.ByteBuffer;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.TestCharts;
import com.qualara.charteditor.UILocale;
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
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final StringWriter bars = new StringWriter();
        final VisualizationSpecification vis = TestCharts.withElements("<interval><x variable=\"b\"/><y variable=\"c\"/></interval>");
        // the y axis has ticks (the agent places a new line between them), the chart a size
        vis.findDescendantsOfType(AxisSpecification.class)[1].setMajorTickChild(new MajorTicksSpecification());
        vis.setOutputSize(400, 300);
        vis.writeXml(bars);
        final MyEditor[] editor = new MyEditor[1];
        final Palette[] shown = new Palette[1];
        final Object[] position = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor[0] = new MyEditor(bars.toString().getBytes("UTF-8"), ByteBuffer.wrap(new byte[0]), null);
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
            // Options > Add Y Axis Reference Line
            final JMenu options = editor[0].getFrame().getJMenuBar().getMenu(2);
            for (int i = 0; i < options.getItemCount(); i++) {
                if (options.getItem(i) != null && "HorzRefLine".equals(options.getItem(i).getActionCommand())) {
                    options.getItem(i).doClick();
                }
            }
            shown[0] = editor[0].getEditorInfo().getPaletteMgr().getPaletteWin().getSelectedPalette();
        });
        try {
            assertTrue("the Reference Line palette is in front", shown[0] instanceof ReferenceLinePalette);
            SwingUtilities.invokeAndWait(() -> {
                // "20" in the position field, its last digit typed, Apply
                final JTextField field = DesignerJobsTest.find(shown[0].getView(), JTextField.class, JTextField::isVisible);
                field.setText("2");
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '0'));
                DesignerJobsTest.find(editor[0].getEditorInfo().getPaletteMgr().getPaletteWin(), JButton.class,
                        b -> UILocale.getActionLabel("Apply").equals(b.getText())).doClick();
                position[0] = editor[0].getEditorInfo().getVisualizationSpecification()
                        .findDescendantsOfType(LineGuideSpecification.class)[0].getY();
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> editor[0].close());
        }
        assertEquals("20", String.valueOf(position[0]));
    }
}
