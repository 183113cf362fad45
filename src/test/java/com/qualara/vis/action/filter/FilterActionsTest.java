package com.qualara.vis.action.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;

import java.util.Collections;

import org.junit.Test;

/**
 * Adding a filter with relabels, and restoring all data.
 */
public class FilterActionsTest {

    private final VisualizationSpecification visSpec = new VisualizationSpecification();
    private final DataSpecification data = new UserSourceSpecification();

    public FilterActionsTest() {
        visSpec.addData(data);
    }

    /** A filter added with relabels shows its kept categories under the new labels. */
    @Test
    public void theRelabelsBecomeTheDisplayFormatOfTheFilteredDomain() throws Exception {
        final AddFilterAction action = new AddFilterAction("region", new String[] {"N"}, Collections.singletonMap("N", "North"));
        action.setTargetSpec(data);
        action.modify(visSpec);

        final FilterSpecification filter = visSpec.findDescendantsOfType(FilterSpecification.class)[0];
        assertEquals("North", filter.getDomain().getDisplayFormatChild().getRelabeling()[0].getTo());
    }

    /** Restoring all data takes the filters off and reports the data it changed. */
    @Test
    public void theFilteredDataIsReturnedAsModified() throws Exception {
        data.addFilter(new FilterSpecification("region"));

        assertSame(data, new RestoreAllDataAction().modifyWhole(visSpec));
        assertEquals(0, visSpec.findDescendantsOfType(FilterSpecification.class).length);
    }

    /** Restoring all data also takes the filter's description out of the subtitle. */
    @Test
    public void theFilterDescriptionGoesWithTheFilters() throws Exception {
        visSpec.addFrame(new GraphSpecification());
        final AddFilterAction action = new AddFilterAction("region", new String[] {"N"});
        action.setTargetSpec(data);
        action.modify(visSpec);

        new RestoreAllDataAction().modify(visSpec);
        assertEquals(0, visSpec.findDescendantsOfType(DescriptionGroupSpecification.class).length);
    }
}
