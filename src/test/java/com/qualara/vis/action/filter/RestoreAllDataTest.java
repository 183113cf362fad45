package com.qualara.vis.action.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;

import org.junit.Test;

/**
 * Restoring all data takes the filters off and reports the data it changed.
 */
public class RestoreAllDataTest {

    @Test
    public void theFilteredDataIsReturnedAsModified() throws Exception {
        final VisualizationSpecification visSpec = new VisualizationSpecification();
        final DataSpecification data = new UserSourceSpecification();
        visSpec.addData(data);
        data.addFilter(new FilterSpecification("region"));

        assertSame(data, new RestoreAllDataAction().modifyWhole(visSpec));
        assertEquals(0, visSpec.findDescendantsOfType(FilterSpecification.class).length);
    }
}
