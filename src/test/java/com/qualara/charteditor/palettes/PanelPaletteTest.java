/*
 * Checks the Panels palette on a chart paneled by a: after one panel is selected, wrap, horizontal
 * mirroring and a spacing of 10 are set and applied. The graph is read from the specification
 * inside the Swing job; the asserts then check the facet method, the gap of the first level and
 * one reflection transform.
 */
package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.StringWriter;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.TestCharts;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;

/**
 * The Panels palette of a paneled chart wraps, mirrors and spaces its panels (run under Xvfb).
 */
public class PanelPaletteTest {

    @Test
    public void wrapMirrorAndSpacingAreWrittenToTheChart() throws Exception {
        // Skipped without a display, since the editor opens real windows.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        final StringWriter chart = new StringWriter();
        // Faceting by a with one facet level that has an axis; the interval plots b against c in
        // each panel.
        TestCharts.withElements("<faceting><variableReference ref=\"a\"/></faceting>"
                + "<facetLayout><facetLevel level=\"1\"><axis/></facetLevel></facetLayout>"
                + "<interval><x variable=\"b\"/><y variable=\"c\"/></interval>").writeXml(chart);
        final GraphSpecification[] graph = new GraphSpecification[1];
        // The chart text goes to the editor, which builds its own specification from it.
        TestCharts.inEditor(chart.toString(), editor -> {
            final EditorInfo info = editor.getEditorInfo();
            // a click on the ground of the last panel, then the Panels palette: wrap, mirror horizontally, spacing 10, Apply
            info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(650, 150), false, false, false));
            // The click has already selected the panel ground, so the palette works on this graph.
            final PaletteWin win = info.getPaletteMgr().getPaletteWin();
            // Palette 31 is shown for the current selection.
            win.setSelectedPalette(31);
            // Checkboxes are found by their localized labels, so layout changes do not break the
            // search.
            DesignerJobsTest.find(win, JCheckBox.class, c -> UILocale.getLabel("PanelPaletteWrap").equals(c.getText())).setSelected(true);
            DesignerJobsTest.find(win, JCheckBox.class, c -> UILocale.getLabel("PanelPaletteMirrorX").equals(c.getText())).setSelected(true);
            // The spacing field has no text of its own to find it by, so it is reached through the
            // label attached to it.
            final JTextField spacing = (JTextField) DesignerJobsTest.find(win, JLabel.class,
                    l -> UILocale.getLabel("PanelPaletteSpacing").equals(l.getText())).getLabelFor();
            // setText alone sends no key event, so the key press after it is what makes the field
            // count as edited.
            spacing.setText("10");
            spacing.dispatchEvent(new KeyEvent(spacing, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_0, '0'));
            // Apply writes all three settings into the chart at once.
            TestCharts.apply(win);
            graph[0] = info.getVisualizationSpecification().findDescendantsOfType(GraphSpecification.class)[0];
        });
        final FacetLayoutSpecification layout = graph[0].getFacetLayoutChild();
        // Wrapping turns the facet method into UNSTRUCTURED.
        assertEquals(FacetMethodType.UNSTRUCTURED, layout.getMethod());
        // The gap of the first facet level holds the typed 10, compared exactly.
        assertEquals(10f, layout.getFacetLevels()[0].getGap().getValue(), 0f);
        // Mirroring adds exactly one reflection transform under the graph.
        assertEquals(1, graph[0].findDescendantsOfType(ReflectionCoordinateSpecification.class).length);
    }
}
