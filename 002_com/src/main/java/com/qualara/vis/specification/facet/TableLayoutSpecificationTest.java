/*
 * Builds a visualization spec of embedded grid data paneled by a row and a column variable, then
 * sets a table layout with cell auto-fit as the corner child of the first facet layout found in
 * it. The test writes the spec to XML, parses and schema-validates that text, rebuilds a spec from
 * the parsed document and requires it to be equivalent to the original. testSerialization depends
 * on makeTableSpec producing at least one FacetLayoutSpecification descendant, since it indexes
 * the lookup result directly.
 */
package com.qualara.vis.specification.facet;

import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class TableLayoutSpecificationTest extends TestCase {
    private XmlSerialization serialization;

    public TableLayoutSpecificationTest() {
        serialization = new XmlSerialization();
    }

    public void testSerialization() throws IOException, VisualizationException, Exception {
        // Twenty columns by ten rows gives 200 records, one per grid cell.
        VisualizationSpecification spec = makeTableSpec(20, 10);

        // Index 0 throws ArrayIndexOutOfBoundsException if the built spec holds no facet layout,
        // so the test errors rather than fails in that case.
        FacetLayoutSpecification layout = spec.findDescendantsOfType(FacetLayoutSpecification.class)[0];
        TableLayoutSpecification tableLayout = new TableLayoutSpecification();
        tableLayout.setAutoFit(AutoFitType.CELLS);
        // The table layout is added after the spec is built, so the XML round trip must also carry
        // this late change for the final equivalence check to pass.
        layout.setCornerChild(tableLayout);

        StringWriter writer = new StringWriter();
        XmlSerialization xmlSerialization = new XmlSerialization();
        xmlSerialization.write(spec, writer);
        String xml = writer.toString();
        // The parsed document, not the spec, is what the second spec is rebuilt from, so anything
        // lost in writing shows up as a failed equivalence below.
        Document document = xmlSerialization.parse(new ByteArrayInputStream(xml.getBytes()));
        // Schema validation runs on the same text that was parsed; if it throws, the test ends
        // with an error.
        new XmlSerialization().validate(xml);

        VisualizationSpecification visSpec2 = new VisualizationSpecification(document);
        assertTrue(spec.equivalent(visSpec2));
    }

    /**
     * Flattens a columns-by-rows grid into three parallel arrays, one entry per cell in row-major
     * order, and builds the graph around them.
     */
    private VisualizationSpecification makeTableSpec(int columns, int rows) throws VisualizationException {
        VisualizationSpecification spec = new VisualizationSpecification();

        String[] row = new String[rows * columns];
        String[] column = new String[rows * columns];
        String[] value = new String[rows * columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Cell (i, j) sits at index i * columns + j; with 20 columns, row 2, column 3
                // lands at index 43 and stores "2" in row and "3" in column.
                row[i * columns + j] = Integer.toString(i);
                column[i * columns + j] = Integer.toString(j);
                value[i * columns + j] = "Test";
            }
        }

        // Names and arrays pair up by position, so "row" reads the row array, "column" the column
        // array and "value" the value array.
        EmbeddedSourceSpecification data = new EmbeddedSourceSpecification(
                new String[]{"row", "column", "value"},
                new Object[]{row, column, value});

        SourceVariableSpecification rowVar = new SourceVariableSpecification("row", data, true);
        SourceVariableSpecification colVar = new SourceVariableSpecification("column", data, true);
        SourceVariableSpecification valueVar = new SourceVariableSpecification("value", data, true);

        // Data and variables are registered before any frame, so the variables the paneling
        // actions look up by id are already in the spec.
        spec.addData(data);
        spec.addVariable(rowVar);
        spec.addVariable(colVar);
        spec.addVariable(valueVar);

        //build the core graph
        GraphSpecification graph = new GraphSpecification();
        IntervalSpecification element = new IntervalSpecification();
        // Each interval carries the value variable as its label, so every cell shows "Test".
        LabelingSpecification labeling = new LabelingSpecification(valueVar);
        spec.addFrame(graph);
        graph.addElement(element);
        graph.addCoordinates(new CoordinatesSpecification(0));
        element.addAesthetic(labeling);

        //add paneling actions to further configure
        new PanelByVariableAction(rowVar.getId()).modify(spec);
        // Both paneling actions run after the graph has been added with addFrame, so they act on a
        // spec that already holds the element and coordinates.
        new PanelByVariableAction(colVar.getId()).modify(spec);

        StyleSpecification style = new StyleSpecification();
        style.setWidth(new Length("100px"));
        style.setHeight(new Length("50px"));
        // The 100px by 50px style goes on the graph's cells.
        graph.setCellStyle(style);

        return spec;
    }
}
