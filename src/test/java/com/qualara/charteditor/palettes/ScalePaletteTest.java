/*
 * Checks the Scale palette on a date axis: the horizontal axis is selected, its automatic minimum
 * and maximum are switched off, custom dates are typed and Apply commits them. The intervals of
 * the x dimension's domain are then formatted back to dates and compared. ScalePalette.apply acts
 * on this axis because doesPaletteApply accepts scalar axes, date axes included.
 */
package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.TestCharts;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.graphboard.DesignerJobsTest;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;

/**
 * The Scale palette writes the custom range of the selected axis into the chart (run under Xvfb).
 */
public class ScalePaletteTest {

    /** Two days and a number: a date x axis and a numeric y axis. */
    private static final String CHART = "<visualization version=\"2.2\">"
            + "<embeddedSource id=\"w\"><names>day;temp</names><types>string;double</types>"
            + "<row>2024-01-05;2</row><row>2024-05-25;9</row></embeddedSource>"
            + "<sourceVariable id=\"day\" source=\"w\" sourceName=\"day\" categorical=\"false\" inputDateFormatPattern=\"yyyy-MM-dd\">"
            + "<dateTimeFormat baseFormat=\"date\" showYear=\"true\" showMonth=\"true\" showDay=\"true\"/></sourceVariable>"
            + "<sourceVariable id=\"temp\" source=\"w\" sourceName=\"temp\" categorical=\"false\"/>"
            + "<graph><coordinates><dimension><axis><majorTicks/></axis></dimension><dimension><axis><majorTicks/></axis></dimension></coordinates>"
            + "<point><x variable=\"day\"/><y variable=\"temp\"/></point></graph></visualization>";

    /**
     * Limited to 30000 ms, so a Swing job that hangs fails the test instead of blocking the run.
     */
    @Test(timeout = 30000)
    public void aCustomMinimumAndMaximumBecomeTheRangeOfADateAxis() throws Exception {
        // Skipped without a display, since the editor opens real windows.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Holds the minimum and maximum as text, filled in the job and checked after it.
        final String[] range = new String[2];
        TestCharts.inEditor(CHART, editor -> {
            final EditorInfo info = editor.getEditorInfo();
            // Options > Select Horizontal Axis, the Scale palette: February 1 to April 30, Apply
            info.getEventScheduler().actionPerformed(new MenuItemEvent(this, "SelectHorizontalAxis"));
            // The menu event has already selected the x axis, which ScalePalette.apply reads from
            // the selection.
            final PaletteWin win = info.getPaletteMgr().getPaletteWin();
            // Index 4 is the tab index ScalePalette gives itself and its view.
            win.setSelectedPalette(4);
            final ScalePaletteView view = (ScalePaletteView) win.getSelectedPalette().getView();
            // The automatic boxes are clicked so the custom fields for minimum and maximum are
            // taken.
            view.autoCheckBoxs[ScalePaletteView.RANGE_MIN].doClick();
            view.autoCheckBoxs[ScalePaletteView.RANGE_MAX].doClick();
            // Dates use the same yyyy-MM-dd pattern as the source's input format.
            view.customTextFields[ScalePaletteView.RANGE_MIN].setText("2024-02-01");
            view.customTextFields[ScalePaletteView.RANGE_MAX].setText("2024-04-30");
            // Apply writes the values only if a field was edited; the edits above make sure one
            // was.
            TestCharts.apply(win);
            // The x dimension's domain is an interval domain whose list holds the ranges.
            final List ranges = ((IntervalDomainSpecification) TrinityUtil.getDimensionSpecByRole(
                    info.getVisualizationSpecification(), "x").getDomain()).getIntervalsAndReferences();
            // The same pattern turns the stored dates back into text for comparison.
            final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            // Any range with a minimum or maximum sets that entry, and a later one overwrites an
            // earlier one.
            for (int i = 0; i < ranges.size(); i++) {
                final RangeSpecification r = (RangeSpecification) ranges.get(i);
                if (r.getMin() != null) {
                    range[0] = day.format(r.getMin().toDate());
                }
                if (r.getMax() != null) {
                    range[1] = day.format(r.getMax().toDate());
                }
            }
        });
        // The dates come back as typed, showing the text was read with the axis's date pattern.
        assertEquals("2024-02-01", range[0]);
        assertEquals("2024-04-30", range[1]);
    }
}
