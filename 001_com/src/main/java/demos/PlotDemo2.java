/*
 * Builds a faceted chart of a range band, a predicted line and actual points without user
 * interaction. main generates 40 rows of random data, registers them as the "dataSource" source
 * and calls buildModel. buildModel layers an area, a line and a point element and panels them by
 * the model column. After timing the build, main converts the source to an embedded one, prints
 * the resulting specification as XML and shows the chart in a window. The nested ArraySource and
 * its row iterator serve the column-major string data by variable name.
 */
package demos;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.dimension.AddVariableAsDimensionAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.element.AddElementAction;
import com.qualara.vis.action.facet.SetFacetLayoutAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.action.statistic.SetSummaryStatisticAction;
import com.qualara.vis.action.variable.MakeMultiVariableForAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.element.ElementType;
import com.qualara.vis.specification.facet.FacetMethodType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.StringUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;

public class PlotDemo2
{
    /**
     * Applied last in buildModel: a half-transparent black area, a 3px green line, 10px blue
     * circle points, and facet tick labels rotated by -90.
     */
    private static final String styleSheet =
        "areal {color:black; opacity:0.5; color2:transparent}\n" +
        "interval {depth:80%}\n" +
        "line {color:green; stroke-width:3px}\n" +
        "point {color:blue; color2: black; symbol:circle; size:10px}\n" +
        "visualization {padding: 30px}\n" +
        "facetLayout majorTicks mark={visible:false}\n" +
        "facetLayout axis {color:transparent}\n" +
        "facetLayout axis label {color:black}\n" +
        "facetLayout majorTicks {color:black; labelAngle:-90}\n" +
        "";




    /**
     * Actions given setTargetElementIndex 1, 2 or 3 line up with the area, line and point elements
     * in the order they were added; the others carry no target index.
     */
    public static void buildModel(Graphboard g) throws NviznModelException, BadParameterException
    {
        NviznModel m = g.getModel();

        m.defineSourceAsUser("dataSource");
        m.apply(new AddElementAction(ElementType.AREA));
        m.apply(new AddElementAction(ElementType.LINE));
        m.apply(new AddElementAction(ElementType.POINT));
        // x is applied without a target element, before the per-element variables.
        m.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "x", null, Boolean.FALSE, null));
        // low and high together give the area its span, and the RANGE summary that follows targets
        // the same element.
        SpecificationAction area = new MakeMultiVariableForAction(new AddVariableAsDimensionAction(), new String[]{"low", "high"}, Boolean.FALSE);
        area.setTargetElementIndex(1);
        m.apply(area);
        SetSummaryStatisticAction st = new SetSummaryStatisticAction(SummaryType.RANGE);
        st.setTargetElementIndex(1);
        m.apply(st);
        SpecificationAction line = new MakeVariableForAction(new AddVariableAsDimensionAction(), "predicted", null, Boolean.FALSE, null);
        line.setTargetElementIndex(2);
        m.apply(line);
        SpecificationAction point = new MakeVariableForAction(new AddVariableAsDimensionAction(), "actual", null, Boolean.FALSE, null);
        point.setTargetElementIndex(3);
        m.apply(point);
        // Panels by the model column, which holds two distinct values, then switches the facet
        // layout to transposed.
        m.apply(new MakeVariableForAction(new PanelByVariableAction(), "model", null, Boolean.TRUE, null));
        m.apply(new SetFacetLayoutAction(FacetMethodType.TRANSPOSED));

        // Area texture images are chosen per model value. Each key must equal the exact string
        // stored in column 0, or it will not match any row.
        SetAestheticAction setTex2 = new SetAestheticAction(AestheticType.TEXTURE_IMAGE);
        setTex2.setTargetElementIndex(1);
        setTex2.addMapping("series2 hdt", "images/attention.gif");
        setTex2.addMapping("series1 arima(2,3,1)", "images/noway.gif");
        m.apply(new MakeVariableForAction(setTex2, "model", null, Boolean.TRUE, null));
        // The style sheet is set only after every action has been applied.
        m.setBaseStyleSheet(styleSheet, false);
    }

    public static void main(String[] args) throws NviznModelException, BadParameterException
    {
        // Column-major layout: six variables by 40 rows, filled one row per loop pass.
        String[][] dataValues = new String[6][40];
        for(int i = 0; i < 40; i++) {
            // Rows 0 to 19 get the first series name and rows 20 to 39 the second. x restarts at 1
            // for each series, so both cover x = 1 to 20.
            dataValues[0][i] = i < 20 ? "series2 hdt" : "series1 arima(2,3,1)";
            dataValues[1][i] = Integer.toString((i % 20) + 1);
            // For i = 25, low lies in [9.25, 10.25) and high in [11.25, 12.25). low always stays
            // below 9 + i/20, while high starts at 10 + i/20.
            double low = 8 + (i / 20.0) + Math.random();
            double high = 10 + (i / 20.0) + Math.random();
            // Stores the smaller value as low and the larger as high, so column 2 never exceeds
            // column 3 in the same row.
            dataValues[2][i] = low < high ? Double.toString(low) : Double.toString(high);
            dataValues[3][i] = low > high ? Double.toString(low) : Double.toString(high);
            // actual (column 4) adds two random numbers minus 1, so it stays within one unit of
            // predicted (column 5).
            double predicted = (low + high) / 2.0;
            dataValues[4][i] = Double.toString(predicted + Math.random() + Math.random() - 1);
            dataValues[5][i] = Double.toString(predicted);
        }
        ArraySource s = new ArraySource(
            new String[] {"model", "x", "low", "high", "actual", "predicted"},
            dataValues, "dataSource"
        );
        // The timed span covers creating the Graphboard, registering the source and running
        // buildModel, but not the conversion or the window.
        long t = System.currentTimeMillis();
        Graphboard g = new Graphboard();
        NviznModel m = g.getModel();
        m.setEmptyBase();
        g.addUserSource(s);
        buildModel(g);
        System.out.println("Build time = " + (System.currentTimeMillis() - t));
        // Applied before printing, so the XML shows the specification after conversion to an
        // embedded source.
        m.apply(new ConvertToEmbeddedAction());
        System.out.println(m.getVisualizationSpecification().toXml());
        JFrame jFrame = new JFrame();
        jFrame.setSize(600, 600);
        jFrame.getContentPane().add(g);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.setVisible(true);
    }


    /**
     * Source backed by columns of string data, looked up by variable name.
     */
    static class ArraySource implements Source
    {
        private String id;
        /**
         * A missing name makes get return null, and the int unboxing in ArrayRow throws; its catch
         * blocks absorb that.
         */
        private Map<String, Integer> nameIndex = new HashMap<String, Integer>();
        private String[][] data;

        ArraySource(String[] varNames, String[][] data, String sourceId)
        {
            for(int i = 0; i < varNames.length; i++) {
                nameIndex.put(varNames[i], new Integer(i));
            }
            id = sourceId;
            this.data = data;
        }

        public Iterator<? extends Row> iterator(Collection collection) {
            return new ArrayIterator();
        }

        public FormatSpecification[] getOutputFormats() {
            return null;
        }

        public String[] getVariableLabels() {
            return null;
        }

        public String[] getColumnLabels() {
            return new String[0];
        }

        public String[][] getMultipleResponseComponents() {
            return null;
        }

        public String getID() {
            return id;
        }

        public int size() {
            // Number of rows, taken from the first column (40 in main).
            return data[0].length;
        }

        public void freeContents() {
            data = null;
        }

        public String[] getVariables() {
            return new String[0];
        }

        public VariableType[] getType() {
            return new VariableType[0];
        }

        public String[] getDateInputFormats() {
            return new String[0];
        }

        public String getName()
        {
            return null;
        }

        class ArrayIterator implements Iterator
        {
            int nextIndex = 0;

            public boolean hasNext() {
                return nextIndex < data[0].length;
            }

            public Object next() {
                // Past the last row this returns null and still advances nextIndex.
                ArrayRow r = hasNext() ? new ArrayRow(nextIndex) : null;
                nextIndex++;
                return r;
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove from external data");
            }
        }

        class ArrayRow implements Row
        {
            private final int index;

            ArrayRow(int index)
            {
                this.index = index;
            }

            public double getDouble(String s) throws VisualizationException
            {
                try {
                    // For example, getDouble("x") on row 22 finds column 1 and parses "3" to 3.0.
                    int colIndex = nameIndex.get(s);
                    if (data[colIndex][index] == null) return Double.NaN;
                    return StringUtilities.parseDouble(data[colIndex][index]);
                } catch(Exception e) {
                    return Double.NaN;
                }
            }

            public String getString(String s) throws VisualizationException
            {
                try {
                    int colIndex = nameIndex.get(s);
                    return data[colIndex][index];
                } catch(Exception e) {
                    return null;
                }
            }
        }
    }
}
