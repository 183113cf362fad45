/*
 * Exercises the filter actions on a visualization holding the single data specification that every
 * test shares. JUnit builds a new test instance for each method, so the constructor's setup runs
 * fresh each time. The tests add a filter with relabels, restore all data, and convert a hide
 * aesthetic into a filter.
 */
package com.qualara.vis.action.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;

import java.util.Collections;

import org.junit.Test;

/**
 * Adding a filter with relabels, turning hides into filters, and restoring all data.
 */
public class FilterActionsTest {

    private final VisualizationSpecification visSpec = new VisualizationSpecification();
    private final DataSpecification data = new UserSourceSpecification();

    /**
     * Attaching the data up front lets the actions find it as a descendant of visSpec.
     */
    public FilterActionsTest() {
        visSpec.addData(data);
    }

    /** A filter added with relabels shows its kept categories under the new labels. */
    @Test
    public void theRelabelsBecomeTheDisplayFormatOfTheFilteredDomain() throws Exception {
        // Keeps only category N of region and relabels N as North.
        final AddFilterAction action = new AddFilterAction("region", new String[] {"N"}, Collections.singletonMap("N", "North"));
        // The action needs the data specification it filters before modify runs.
        action.setTargetSpec(data);
        action.modify(visSpec);

        // The data starts without filters, so the first filter found is the one just added.
        final FilterSpecification filter = visSpec.findDescendantsOfType(FilterSpecification.class)[0];
        assertEquals("North", filter.getDomain().getDisplayFormatChild().getRelabeling()[0].getTo());
    }

    /** Restoring all data takes the filters off and reports the data it changed. */
    @Test
    public void theFilteredDataIsReturnedAsModified() throws Exception {
        data.addFilter(new FilterSpecification("region"));

        // modifyWhole reports the specification it changed, which here is the same data object.
        assertSame(data, new RestoreAllDataAction().modifyWhole(visSpec));
        assertEquals(0, visSpec.findDescendantsOfType(FilterSpecification.class).length);
    }

    /** Restoring all data also takes the filter's description out of the subtitle. */
    @Test
    public void theFilterDescriptionGoesWithTheFilters() throws Exception {
        // A graph frame is in place before the filter is added; after the restore, no description
        // group may remain anywhere in the tree.
        visSpec.addFrame(new GraphSpecification());
        final AddFilterAction action = new AddFilterAction("region", new String[] {"N"});
        action.setTargetSpec(data);
        action.modify(visSpec);

        new RestoreAllDataAction().modify(visSpec);
        assertEquals(0, visSpec.findDescendantsOfType(DescriptionGroupSpecification.class).length);
    }

    /** Turning a hide by case into a filter leaves a value filter on a variable as it was. */
    @Test
    public void aHideByCaseKeepsTheFilterOnAVariable() throws Exception {
        final FilterSpecification yearFilter = new FilterSpecification("year");
        yearFilter.setDomain(new CategoricalDomainSpecification(new String[] {"2001"}));
        data.addFilter(yearFilter);
        final GraphSpecification graph = new GraphSpecification();
        visSpec.addFrame(graph);
        final PointSpecification point = new PointSpecification();
        graph.addElement(point);
        final VisibilityAestheticSpecification hide = new VisibilityAestheticSpecification();
        // The hide's derived variable selects cases by index and reads from the same data.
        final DerivedVariableSpecification hidden = new DerivedVariableSpecification("selectIndex(3)");
        hidden.setSource(data);
        hide.setVariable(hidden);
        point.addAesthetic(hide);

        new com.qualara.vis.action.hideAndFilter.ConvertHiddenToFilterAction().modify(visSpec);
        // The year filter stays first and unchanged, and the converted hide adds a second filter
        // after it.
        assertSame(yearFilter, data.getFilters()[0]);
        assertEquals(2, data.getFilters().length);
    }
}
