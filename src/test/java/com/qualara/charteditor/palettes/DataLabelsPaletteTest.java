/*
 * Runs the Data Labels palette end to end in a live editor: the menu item opens it, a second
 * variable is moved into the labels, a position is picked and Apply commits. The labelings are
 * read from the specification inside the Swing job and checked after the editor closes.
 */
package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.StringWriter;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;

import org.junit.Test;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.TestCharts;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.component.IconPositionsPanel;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * Show Data Value Labels opens the Data Labels palette, whose Apply writes the labels' variables
 * and position to the chart (run under Xvfb).
 */
public class DataLabelsPaletteTest {

    @Test
    public void aSecondVariableAndAnotherPositionAreApplied() throws Exception {
        // Needs real windows, so the test is skipped without a display.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // A bar chart with no labeling yet; the menu item adds one for the shown value.
        final VisualizationSpecification bars = TestCharts.withElements(
                "<interval><x variable=\"a\"/><y variable=\"c\"/></interval>");
        // b comes from the host's data, so the palette offers it for the labels
        ((VariableSpecification) bars.getSpecification("b")).setCreator("external_datasource");
        // The chart is written to XML because TestCharts.inEditor opens a chart from text.
        final StringWriter xml = new StringWriter();
        bars.writeXml(xml);
        // The labelings are kept in a holder the lambda can write, so the asserts can run after
        // the editor is closed.
        final LabelingSpecification[][] labelings = new LabelingSpecification[1][];
        TestCharts.inEditor(xml.toString(), editor -> {
            final EditorInfo info = editor.getEditorInfo();
            // Options > Show Data Value Labels; in the palette it opens, b into the labels,
            // the bottom centre position, Apply
            DesignerJobsTest.find(editor.getFrame().getJMenuBar().getMenu(2).getPopupMenu(), JMenuItem.class,
                    i -> "ShowDataValueLabels".equals(i.getActionCommand())).doClick();
            // The menu item has already made the Data Labels palette the selected one.
            final PaletteWin win = info.getPaletteMgr().getPaletteWin();
            final PaletteView view = win.getSelectedPalette().getView();
            // The list is found by content: the first list whose first entry is b.
            DesignerJobsTest.find(view, JList.class, l -> l.getModel().getSize() > 0
                    && "b".equals(l.getModel().getElementAt(0).toString())).setSelectedIndex(0);
            // The include button is found by its localized tooltip, so the search does not depend
            // on where the button sits.
            DesignerJobsTest.find(view, JButton.class,
                    b -> UILocale.getTooltip("DataLabelsPaletteInclude").equals(b.getToolTipText())).doClick();
            ((AbstractButton) DesignerJobsTest.find(view, IconPositionsPanel.class, p -> true).getComponent(7)).doClick();
            // Apply commits the edits; before it the chart is unchanged.
            TestCharts.apply(win);
            // Read inside the job, while the editor's specification is still live.
            labelings[0] = info.getVisualizationSpecification().findDescendantsOfType(LabelingSpecification.class);
        });
        // Two labelings in order: the shown value c first, then the included b.
        assertEquals(2, labelings[0].length);
        assertEquals("c", labelings[0][0].getVariable().getId());
        assertEquals("b", labelings[0][1].getVariable().getId());
        // The picked position is written to every labeling, so each style must carry it.
        for (int i = 0; i < labelings[0].length; i++) {
            final StyleSpecification style = (StyleSpecification) labelings[0][i].getStyle();
            assertEquals("center", style.getTextLocationHorizontal().toString());
            assertEquals("negative", style.getTextLocationVertical().toString());
        }
    }
}
