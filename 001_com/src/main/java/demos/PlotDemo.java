/*
 * Runs an interactive, step-by-step demo. main registers a six-row in-memory data source and shows
 * the visualization component in a window. A background thread then calls buildModel, which
 * applies one chart-editing action after each message dialog the user dismisses. The nested
 * ArraySource serves the columns to the model through ArrayIterator and ArrayRow, which look
 * values up by variable name. Its id "dataSource" is the name buildModel passes to
 * defineSourceAsUser, so the two strings must stay equal.
 */
package demos;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticRangeAction;
import com.qualara.vis.action.dimension.AddVariableAsDimensionAction;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.element.AddElementAction;
import com.qualara.vis.action.element.AddSmoothAction;
import com.qualara.vis.action.element.RemoveElementAction;
import com.qualara.vis.action.interactivity.AddLineGuideControllerAction;
import com.qualara.vis.action.interactivity.AddToolTipsAction;
import com.qualara.vis.action.variable.MakeMultiConstantVariableForAction;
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
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.util.StringUtilities;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PlotDemo
{
    /**
     * Base style sheet applied at the "Set Style Sheet" step. It gives every element type a blue
     * fill with a black second color, adds red and green overrides for the selectors suffixed #2
     * and #3, sets circle points and facet-axis styling, and ends with a yellow, orange, red color
     * cycle.
     */
    private static final String styleSheet =
        "line, path, edge, point, area, polygon, interval {color:blue; color2:black; opacity:1; opacity2:0}\n" +
        "schema {color:blue; color2:black; opacity:1; opacity2:1}\n" +
        "interval {depth:80%}\n" +
        "line#2, path#2, edge#2, point#2, area#2, polygon#2, interval#2, schema#2 {color:red}\n" +
        "line#3, path#3, edge#3, point#3, area#3, polygon#3, interval#3, schema#3 {color:green}\n" +
        "line, path, edge {width:1px}\n" +
        "point {symbol:circle; size:20px}\n" +
        "gridline {color:gray}\n" +
        "visualization {padding: 30px}\n" +
        "facetLayout majorTicks mark={visible:false}\n" +
        "facetLayout axis {color:transparent}\n" +
        "facetLayout axis label {color:black}\n" +
        "facetLayout majorTicks {color:black}\n" +
        "cycle color={yellow;orange;red}";

    /**
     * Shared by main and waitForInput; it is assigned before the builder thread starts, so every
     * dialog has it as its parent.
     */
    private static JFrame jFrame;


    /**
     * Each step calls waitForInput first, so the model change is applied only after the user
     * closes the dialog that names it; the parameter g is not read here.
     */
    public static void buildModel(Graphboard g, NviznModel m) throws NviznModelException, BadParameterException, InterruptedException {
        // Binds the model to the user source registered in main under this same id.
        m.defineSourceAsUser("dataSource");


        waitForInput("Define a Point");
        // add a point and define its variables
        m.apply(new AddElementAction(ElementType.POINT));
        // birth and then pop become the first two dimensions of the point element.
        m.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "birth", null, Boolean.FALSE, null));
        m.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "pop", null, Boolean.FALSE, null));

        // set a stylesheet
        waitForInput("Set Style Sheet");
        m.setBaseStyleSheet(styleSheet, false);

        waitForInput("Add A Line");
        // The line gets the same two variables directly, with one Boolean per variable name, so
        // both arrays must have equal length.
        m.apply(new AddElementAction(ElementType.LINE, new String[] {"birth", "pop"}, new Boolean[] {Boolean.FALSE, Boolean.FALSE}));

        waitForInput("Make 3D");
        // A third dimension variable, life, is added on top of birth and pop.
        m.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "life", null, Boolean.FALSE, null));

        waitForInput("Add a Smooth");
        m.apply(new AddSmoothAction(SmoothMethodType.CUBIC));

        waitForInput("Kill Lines");
        m.apply(new RemoveElementAction(ElementType.LINE));

        waitForInput("Set Color");
        // Color is driven by life, a numeric column; shape and panelling below use gov and
        // frontier with the Boolean set to TRUE, and those columns hold text such as "empire" or
        // "expansion".
        m.apply(new MakeVariableForAction(new SetAestheticAction(AestheticType.COLOR), "life", null, Boolean.FALSE, null));

        waitForInput("Set Color Range from red to yellow");
        m.apply(new SetAestheticRangeAction(AestheticType.COLOR, Color.red, Color.yellow));

        waitForInput("Set Shape");
        m.apply(new MakeVariableForAction(new SetAestheticAction(AestheticType.SHAPE), "gov", null, Boolean.TRUE, null));

        waitForInput("Panel");
        m.apply(new MakeVariableForAction(new PanelByVariableAction(), "frontier", null, Boolean.TRUE, null));

        waitForInput("Add Line Guide Controller and popups");
        m.apply(new AddLineGuideControllerAction());
        m.apply(new AddToolTipsAction());

        waitForInput("Clear all");
        // Drops everything built so far, which is why the next step defines the source again
        // before adding elements.
        m.setEmptyBase();

        waitForInput("Define nested & colored Y line plot");
        m.defineSourceAsUser("dataSource");
        m.apply(new AddElementAction(ElementType.LINE));
        m.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "leader", null, Boolean.TRUE, null));
        // Both arrays hold three entries, one for each variable.
        String[] dimensions = new String[]{"life", "birth", "pop"};
        String[] rangeLabels = new String[]{"random", "data", "here"};
        AddVariableAsDimensionAction addVariableAction = new AddVariableAsDimensionAction();
        // These two actions are kept in variables because the tooltip below reads their variable
        // IDs after both have been applied.
        SetAestheticAction setAestheticAction = new SetAestheticAction(AestheticType.COLOR);
        m.apply(new MakeMultiVariableForAction(addVariableAction, dimensions, Boolean.FALSE, rangeLabels));
        m.apply(new MakeMultiConstantVariableForAction(setAestheticAction, dimensions));
        m.apply(new AddLegendForAestheticAction());
        AddToolTipsAction t = new AddToolTipsAction(new String[]{setAestheticAction.getVariableID(), addVariableAction.getVariableID()});
        // The pattern has two placeholders, one for each of the two IDs passed to the tooltip
        // action.
        t.setPattern("$[1]$: $[2]$");
        m.apply(t);
    }

    /**
     * Blocks the calling thread until the user closes the dialog, which paces buildModel one step
     * at a time.
     */
    private static void waitForInput(String s) throws InterruptedException {
        JOptionPane.showMessageDialog(jFrame, s);
    }
    public static void main(String[] args) throws NviznModelException, BadParameterException
    {
        Graphboard g = new Graphboard();
        // Starts from an empty model, so buildModel's actions are its only content.
        g.getModel().setEmptyBase();

        // Column-major layout: each inner array is one variable holding one value per row, six
        // rows in all. Numbers are kept as strings and parsed on demand by ArrayRow.getDouble.
        String[][] dataValues =
            new String[][]{
                new String[] {"Cicero", "Agustus", "Trajan", "Romulus", "Tarquinius", "Cincinatus"},
                new String[] {"2000", "3000", "5000", "50", "80", "150"},
                new String[] {"1234", "345", "1556", "123", "789", "947"},
                new String[] {"2134", "12", "12", "51", "126", "162"},
                new String[] {"republic", "empire", "empire", "monarchy", "monarchy", "republic"},
                new String[] {"consolidation", "expansion", "expansion", "expansion", "consolidation", "consolidation"}
            };

        // Names are matched to the inner arrays by position: leader is dataValues[0], pop is
        // dataValues[1], and so on through frontier.
        ArraySource s = new ArraySource(
            new String[] {"leader", "pop", "birth", "life", "gov", "frontier"},
            dataValues, "dataSource"
        );
        g.addUserSource(s);

        jFrame = new JFrame();
        jFrame.setSize(600, 600);
        jFrame.getContentPane().add(g);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.setVisible(true);

        // buildModel runs on its own thread, so its dialogs wait for the user while main returns;
        // any exception ends the sequence and is only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    buildModel(g, g.getModel());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Read-only Source over a column-major String[][]. Label, type and format queries return empty
     * arrays or null, and the Collection passed to iterator is ignored.
     */
    static class ArraySource implements Source
    {
        private String id;
        /**
         * Maps each variable name to its column index in data; if a name appears twice, the later
         * index wins.
         */
        private HashMap nameIndex = new HashMap();
        private String[][] data;

        ArraySource(String[] varNames, String[][] data, String sourceId)
        {
            for(int i = 0; i < varNames.length; i++) {
                nameIndex.put(varNames[i], new Integer(i));
            }
            id = sourceId;
            this.data = data;
        }

        public String[] getColumnLabels() {
            return new String[0];
        }

        public String[][] getMultipleResponseComponents() {
            return null;
        }

        public FormatSpecification[] getOutputFormats() {
            return null;
        }

        public String[] getVariableLabels() {
            return null;
        }

        public Iterator<? extends Row> iterator(Collection collection) {
            return new ArrayIterator();
        }

        public String getID() {
            return id;
        }

        public int size() {
            // The row count is the length of the first column, so data must hold at least one
            // column and every column needs at least that many entries.
            return data[0].length;
        }

        public void freeContents() {
            // After this call, size() and hasNext() dereference a null array, while row lookups
            // catch the resulting exception and return NaN or null.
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
                // Past the last row this returns null instead of a row and still advances
                // nextIndex.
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
            /**
             * Row position within every column; the row reads its values live from the enclosing
             * source's data.
             */
            private final int index;

            ArrayRow(int index)
            {
                this.index = index;
            }

            public double getDouble(String s) throws VisualizationException
            {
                try {
                    // An unknown name makes get return null, and the intValue call throws; the
                    // catch turns that into NaN. For example, getDouble("pop") on row 1 finds
                    // column 1 and parses "3000" to 3000.0.
                    int colIndex = ((Integer)nameIndex.get(s)).intValue();
                    if (data[colIndex][index] == null) return Double.NaN;
                    return StringUtilities.parseDouble(data[colIndex][index]);
                } catch(Exception e) {
                    // Any failure in the lookup or the parsing yields NaN rather than an
                    // exception.
                    return Double.NaN;
                }
            }

            public String getString(String s) throws VisualizationException
            {
                try {
                    // Same lookup as getDouble; an unknown name or a freed source gives null.
                    int colIndex = ((Integer)nameIndex.get(s)).intValue();
                    return data[colIndex][index];
                } catch(Exception e) {
                    return null;
                }
            }
        }
    }
}
