package com.qualara.vis.action.filter;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;

import java.util.Collections;

import org.junit.Test;

/**
 * A filter added with relabels shows its kept categories under the new labels.
 */
public class FilterRelabelTest {

    @Test
    public void theRelabelsBecomeTheDisplayFormatOfTheFilteredDomain() throws Exception {
        final VisualizationSpecification visSpec = new VisualizationSpecification();
        final DataSpecification data = new UserSourceSpecification();
        visSpec.addData(data);
        final AddFilterAction action = new AddFilterAction("region", new String[] {"N"}, Collections.singletonMap("N", "North"));
        action.setTargetSpec(data);
        action.modify(visSpec);

        final FilterSpecification filter = visSpec.findDescendantsOfType(FilterSpecification.class)[0];
        assertEquals("North", filter.getDomain().getDisplayFormatChild().getRelabeling()[0].getTo());
    }
}
