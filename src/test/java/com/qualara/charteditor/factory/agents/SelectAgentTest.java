/*
 * Checks selection in a live editor: a plain click selects one line, then an add-at-point event
 * puts a second line into the same selection. The names gathered from the selection and the radio
 * button found ticked in palette 25 are stored in holders that outlive the job. Both checks run
 * after the editor has closed, so a failed assertion never runs on the Swing thread, where
 * TestCharts.inEditor does its work.
 */
package com.qualara.charteditor.factory.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JRadioButton;

import org.junit.Test;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.TestCharts;
import com.qualara.charteditor.events.AddSelectedItemAtPointEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.palettes.PaletteWin;
import com.qualara.vis.graphboard.DesignerJobsTest;

/**
 * A Ctrl-click adds the item under it to the selection (run under Xvfb).
 */
public class SelectAgentTest {

    /** A straight line at 1 (drawn at y 180) under a step line at 9 (y 20). */
    private static final String kTwoLines = "<visualization version=\"2.2\">"
            + "<location part=\"left\" value=\"0px\"/><location part=\"top\" value=\"0px\"/>"
            + "<location part=\"width\" value=\"300px\"/><location part=\"height\" value=\"200px\"/>"
            + "<embeddedSource id=\"data\"><names>a;n;s</names><types>string;int;int</types>"
            + "<row>A;1;9</row><row>B;1;9</row></embeddedSource>"
            + "<sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>"
            + "<sourceVariable id=\"n\" source=\"data\" sourceName=\"n\" categorical=\"false\"/>"
            + "<sourceVariable id=\"s\" source=\"data\" sourceName=\"s\" categorical=\"false\"/>"
            + "<graph><coordinates><dimension><axis/></dimension><dimension><axis/></dimension></coordinates>"
            + "<line id=\"lineN\"><x variable=\"a\"/><y variable=\"n\"/></line>"
            + "<line id=\"lineS\"><smoothStatistic method=\"step-left\"/><x variable=\"a\"/><y variable=\"s\"/></line>"
            + "</graph></visualization>";

    /**
     * Expects exactly lineN and lineS to be selected and, with two line types mixed, no type radio
     * button ticked.
     */
    @Test
    public void aCtrlClickAddsTheOtherLineAndTheInterpolationTabShowsNoSingleType() throws Exception {
        // The editor opens real windows, so the test is skipped, not failed, without a display.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Filled inside the Swing job and read after it, since the job's lambda can only write
        // into objects it already holds.
        final Set selected = new HashSet();
        // A one-slot array so the lambda can store the found button into an effectively final
        // variable.
        final JRadioButton[] typeShown = new JRadioButton[1];
        TestCharts.inEditor(kTwoLines, editor -> {
            final EditorInfo info = editor.getEditorInfo();
            // a click on the straight line, a Ctrl-click on the step line
            info.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(new Point(150, 180), false, false, false));
            // The add event goes to the upper line, at y 20, so the selection grows rather than
            // being replaced.
            info.getEventScheduler().actionPerformed(new AddSelectedItemAtPointEvent(new Point(150, 20)));
            // The selection is an Enumeration of ISelectedItem; only the names are kept, which
            // makes the check independent of order.
            for (final Enumeration e = info.getSelection().elements(); e.hasMoreElements();) {
                selected.add(((ISelectedItem) e.nextElement()).getName());
            }
            final PaletteWin win = info.getPaletteMgr().getPaletteWin();
            // Palette 25 is brought to the front so its view holds the state loaded from both
            // selected lines.
            win.setSelectedPalette(25);
            // The search looks for any radio button that is selected; the later assertNull expects
            // that none is.
            typeShown[0] = DesignerJobsTest.find(win.getSelectedPalette().getView(), JRadioButton.class, JRadioButton::isSelected);
        });
        // Set equality: both ids must be present and nothing else.
        assertEquals(new HashSet(Arrays.asList("lineN", "lineS")), selected);
        assertNull("no line type is ticked", typeShown[0]);
    }
}
