/*
 * Checks that a new StepSummaryFocusHandler over the items "9", "10" and "11" can step forward,
 * and that its first step makes "9" the data model's current link for the step summary view.
 */
package com.qualara.vis.modelviewer.interactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.adp.StepSummaryView;

import java.util.Arrays;

import org.junit.Test;

public class FixedTableViewFocusHandlerTest {

    @Test
    public void firstForwardStepOnAFreshHandlerFocusesTheFirstItem() {
        DataModel dataModel = new DataModel();
        View view = StepSummaryView.makeView(dataModel);
        StepSummaryFocusHandler handler = new StepSummaryFocusHandler(view, Arrays.asList("9", "10", "11"));
        assertTrue(handler.canForward());
        // The first step lands on the first item, not the second, since nothing had focus before
        // it.
        handler.moveForward();
        assertEquals("9", dataModel.getCurrentLink(StepSummaryView.class).getContent());
    }
}
