/*
 * Builds a two-row, two-column source in memory, writes it out as an embedded source, parses it
 * back and checks the columns, including a missing value and the case of no columns at all.
 */
package com.qualara.charteditor.datamodel;

import static org.junit.Assert.assertArrayEquals;

import com.qualara.charteditor.EditorInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;

import java.io.ByteArrayInputStream;
import java.nio.DoubleBuffer;

import org.junit.Test;

/**
 * The editor's data, saved into the chart as an embedded source, reads back as it was.
 */
public class DataSourceExTest {

    @Test
    public void missingValueInTheLastColumnKeepsTheRowsColumns() throws Exception {
        DataSourceEx source = new DataSourceEx(new EditorInfo());
        source.setID("source0");
        // Two rows, so each column set below must hold two values.
        source.setSize(2);
        source.setColumn("a", DoubleBuffer.wrap(new double[] {1, 2}));
        // The NaN sits in the last row of the last column, which is the case where a row could
        // lose its trailing entry.
        source.setColumn("b", DoubleBuffer.wrap(new double[] {3, Double.NaN}));

        // The source's text is wrapped in a visualization element with the namespace so the
        // specification parser can read it.
        String xml = "<visualization xmlns=\"http://xml.qualara.com/visualization\">"
                     + source.toStringWithExternalData(new UserSourceSpecification[0]) + "</visualization>";
        VisualizationSpecification spec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Object[] columns = spec.findDescendantsOfType(EmbeddedSourceSpecification.class)[0].getData();
        // Whole doubles read back as plain digits, "1" rather than "1.0".
        assertArrayEquals(new String[] {"1", "2"}, (String[]) columns[0]);
        // The NaN reads back as null while the column still has two entries.
        assertArrayEquals(new String[] {"3", null}, (String[]) columns[1]);
    }

    @Test(expected = Exception.class)
    public void aSourceWithNoColumnsFailsInsteadOfGivingAnUnfinishedSource() throws Exception {
        DataSourceEx source = new DataSourceEx(new EditorInfo());
        source.setID("source0");

        // With no column set this call must throw, which the expected exception of the test
        // checks.
        source.toStringWithExternalData(new UserSourceSpecification[0]);
    }
}
