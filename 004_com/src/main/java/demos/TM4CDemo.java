/*
 * Builds a network-style graphboard from an XML definition plus two in-memory tables, one of nodes
 * and one of links, and shows it in a Swing window. main takes a board from a pool, loads the base
 * definition, applies shape, legend and animation actions, passes a style sheet to the model, and
 * attaches a click listener before registering the sources. The two sources are then wrapped in a
 * ConvertToEmbeddedAction, and the resulting specification is printed as XML before the frame
 * opens. ArraySource serves each table column-major as data[column][row], and the rows it hands
 * out find columns through a name-to-index map.
 */
package demos;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.aesthetic.AddLegendForAestheticAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.interactivity.SetAnimationAction;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.action.variable.MakeVariableForAction;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardPool;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.util.StringUtilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

public class TM4CDemo
{
    /**
     * Pool created with a size argument of 1; main takes its board from here rather than
     * constructing one.
     */
    private static final GraphboardPool POOL = GraphboardPool.getInstance(1);

    public static void main(String[] args) throws NviznModelException, BadParameterException, IOException
    {
        // Resolved relative to the demos package on the classpath; getResourceAsStream returns
        // null if the resource is absent, and setBase receives whatever this yields.
        final InputStream definition = TM4CDemo.class.getResourceAsStream("tm4cNodesAreConcepts.xml");
        // The ids given here become each source's getID value; the animation action below also
        // passes the string "links".
        final Source userNodesSource = getUserNodesSource("nodes");
        final Source userEdgeSource = getUserEdgeSource("links");
        
        Graphboard graphboard = POOL.get();

        // The base definition is loaded before any action, because the actions and styles that
        // follow aim at elements 1 and 2 of it.
        graphboard.getModel().setBase(definition, null);
        applyActions(graphboard.getModel());
        setTMFCSpecificStyles(graphboard.getModel());
        
        // prints the case id of a clicked item
        addMouseListener(graphboard);
        
        // Both sources are registered here, and the same two objects are then collected into a set
        // for the ConvertToEmbeddedAction.
        graphboard.addUserSource(userNodesSource);
        graphboard.addUserSource(userEdgeSource);
        
        // ArraySource does not override equals or hashCode, so set membership is by object
        // identity and both entries are kept.
        final Set<Source> userSourceSet = new HashSet<Source>();
        userSourceSet.add(userNodesSource);
        userSourceSet.add(userEdgeSource);
        graphboard.getModel().apply(new ConvertToEmbeddedAction(userSourceSet));
        
        // Serializes the specification as it stands after all actions to an in-memory writer and
        // prints it to standard output.
        final VisualizationSpecification visspec = graphboard.getModel().getVisualizationSpecification();
        final CharArrayWriter writer = new CharArrayWriter();
        visspec.writeXml(writer);
        System.out.println(writer.toString());
        
        // use just as you would use normal swing component.
        JFrame frame = new JFrame();
        // The board is added as a plain Swing component; EXIT_ON_CLOSE ends the JVM when this
        // window closes.
        frame.setSize(600, 600);
        frame.getContentPane().add(graphboard);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    /**
     * Hands the model a block of style rules: a point colour, an edge dash pattern and colour, and
     * a cycle of symbol names. main calls this after applyActions.
     */
    private static void setTMFCSpecificStyles(NviznModel model) throws NviznModelException
    {
        // The cycle block lists nine symbol names in order.
        final String tmfcStyles = 
         "point {\n" +
         "    color:#5573b7\n" +
         "}\n" +
         "\n" +
         "edge {\n" +
         "    stroke-dasharray:200%,200%;\n" +
         "    color:#99cc99\n" +
         "}\n" +
         "cycle symbol={\n" +
         "    square;\n" +
         "    circle;\n" +
         "    cross;\n" +
         "    polygon;\n" +
         "    flower;\n" +
         "    bowtie;\n" +
         "    star;\n" +
         "    line;\n" +
         "    arrow\n" +
         "}";
        model.addtoStyleSheet(tmfcStyles);
    }

    /**
     * Registers a click handler on the board's underlying JComponent that prints the case id of
     * the first item under the pointer.
     */
    private static void addMouseListener(final Graphboard graphboard)
    {
        graphboard.getVisualizationComponent().getJComponent().addMouseListener(new MouseAdapter(){
        	@Override
        	public void mouseClicked(MouseEvent event) {
           	try {
        		    // The hit detector is fetched from the visualization component on each click
        		    // rather than cached.
        		    final HitDetector hitDetector = graphboard.getVisualizationComponent().getHitDetector();
                final HitInfo[] hits = hitDetector.getHits(event.getPoint());
                // Only the first hit is examined; its full info is then read with CASES_KEY.
                final ItemInfo itemInfo = hitDetector.getFullInfo(hits[0]);
                final int[] cases = (int[])itemInfo.get(ItemInfo.CASES_KEY);
                // An item can stand for several cases; an id is printed only when exactly one case
                // is listed, so a click on an item carrying several cases prints nothing.
                if(cases != null && cases.length == 1) {
                    System.out.println("case id: " + cases[0]);
                }
              
              
            } catch (VisualizationException vizError) {
                // A VisualizationException is printed and swallowed, so it does not leave the
                // listener.
                vizError.printStackTrace();
            }
            
        	}
        });
    }

    /**
     * Applies a fixed sequence of actions, each aimed at a definition element by
     * setTargetElementIndex: the shape variable and three legends go to element 1, and two legends
     * and the animation go to element 2.
     */
    private static void applyActions(NviznModel model) throws NviznModelException
    {
        // Wraps a shape SetAestheticAction so that a variable for the "Category" column drives
        // shape on element 1; the remaining arguments are null, TRUE and null.
        final MakeVariableForAction makeVariableAction = new MakeVariableForAction(
                new SetAestheticAction(AestheticType.SHAPE, false), "Category", null, Boolean.TRUE, null);
        makeVariableAction.setTargetElementIndex(1);
        model.apply(makeVariableAction);
        
        // Each legend is placed on the right with a title, here the SHAPE legend titled "Cluster".
        final AddLegendForAestheticAction privateShapeLegend = new AddLegendForAestheticAction(
        		  AestheticType.SHAPE, LocationPartType.RIGHT, "Cluster");
        privateShapeLegend.setTargetElementIndex(1);
        model.apply(privateShapeLegend);
        
        // Legend for the SIZE aesthetic titled "Doc Count"; the next one is for COLOR, titled
        // "Type".
        final AddLegendForAestheticAction privateColorLegend = new AddLegendForAestheticAction(
                AestheticType.SIZE, LocationPartType.RIGHT, "Doc Count");
        privateColorLegend.setTargetElementIndex(1);
        model.apply(privateColorLegend);
        
        final AddLegendForAestheticAction privateSizeLegend = new AddLegendForAestheticAction(
                AestheticType.COLOR, LocationPartType.RIGHT, "Type");
        privateSizeLegend.setTargetElementIndex(1);
        model.apply(privateSizeLegend);
        
        final AddLegendForAestheticAction edgeSizeLegend = new AddLegendForAestheticAction(
                AestheticType.SIZE, LocationPartType.RIGHT, "Co-occurance");
        edgeSizeLegend.setTargetElementIndex(2);
        model.apply(edgeSizeLegend);
        
        // The DASH legend uses the constructor taking a boolean in place of a title string.
        final AddLegendForAestheticAction edgeDashLegend = new AddLegendForAestheticAction(
                AestheticType.DASH, LocationPartType.RIGHT, false);
        edgeDashLegend.setTargetElementIndex(2);
        model.apply(edgeDashLegend);
        
        model.getVisualizationSpecification();
        
        // Animation in MANIPULATION mode on the "Value" column, with "links" as the third
        // argument, is applied last, on element 2.
        final SetAnimationAction setAnimationAction = new SetAnimationAction("Value", AnimationModeType.MANIPULATION, "links", null);
        setAnimationAction.setTargetElementIndex(2);
        model.apply(setAnimationAction);
    }

    /**
     * Node table with six rows; each inner array is one column in the order of names, so
     * data[c][k] is column c of row k. Example: row 3 has Node "4", Category "person", Size "46"
     * and Type "TypeB".
     */
    private static Source getUserNodesSource(String id)
    {
        final String[] names = new String[]{"Node", "Labels", "Category", "Synonyms", "Size", "Type"};
        final String[][] values = new String[][]{
                {"1", "2", "3", "4", "5", "6"},
                {"Spain", "US", "England", "Morgan", "The Queen", "George Bush"},
                {"country", "country", "country", "person", "person", "person"},
                {"Spain,Espagne", "US;USA;Land of the Free", "England;Oh Golden Land", "Morgan; Moonbeam", "The Queen;HRH;The Monarch;Brittania","George Bush;The Shrub",},
                {"10", "25", "32", "46", "52", "15"},
                {"TypeA", "TypeA", "TypeA", "TypeB", "TypeB", "TypeB"}
        };
        return new ArraySource(id, names, values);
    }

    /**
     * Edge table with seven rows in the same column-major layout; From and To hold values from the
     * Node column, for example row 0 joins "2" to "4" with Value "2" and Internal "r".
     */
    private static Source getUserEdgeSource(String id)
    {
        final String[] names = new String[]{"From", "To", "Internal", "Value", "Label"};
        final String[][] values = new String[][]{
                {"2", "3", "2", "3", "1", "1", "2"},
                {"4", "4", "6", "5", "2", "3", "3"},
                {"r", "r", "r", "r", "c", "c", "c"},
                {"2", "2", "4", "4", "1", "1", "1"},
                {"US - Morgan", "England - Morgan", "US - George Bush", "England - The Queen", "Spain - US", "Spain - England", "US - England"}
        };
        return new ArraySource(id, names, values);
    }

    /**
     * Source over a column-major String table, where data[c] is column c and data[c][r] its value
     * in row r. The row count is taken from the first column, data[0].
     */
    static class ArraySource implements Source
    {
        private String id;
        /**
         * Maps each column name to its index in data; a repeated name keeps the later index
         * because put overwrites.
         */
        private java.util.HashMap nameIndex = new java.util.HashMap();
        private String[][] data;

        ArraySource(String name, String[] labels, String[][] rawData)
        {
            for (int i = 0; i < labels.length; i++)
                nameIndex.put(labels[i], new Integer(i));
            this.id = name;
            this.data = rawData;
        }

        /**
         * Walks rows from 0 up to data[0].length - 1; once rows are exhausted, next returns null
         * and still advances the counter.
         */
        class ArrayIterator implements Iterator
        {
            int nextIndex = 0;

            @Override
            public boolean hasNext()
            {
                return nextIndex < data[0].length;
            }

            @Override
            public Object next()
            {
                ArrayRow toreturn = hasNext() ? new ArrayRow(nextIndex) : null;
                nextIndex++;
                return toreturn;
            }

            @Override
            public void remove()
            {
                throw new UnsupportedOperationException("Cannot remove from external data");
            }
        }

        /**
         * View of one row that reads the enclosing source's data and nameIndex on every call, so
         * it sees the array as it is when called; after freeContents the lookups land in the catch
         * blocks.
         */
        class ArrayRow implements com.qualara.vis.Row
        {
            private final int index;

            public ArrayRow(int rowIndex)
            {
                index = rowIndex;
            }


            @Override
            public double getDouble(String column) throws VisualizationException
            {
                // NaN is returned for a null cell, for an unknown column (nameIndex gives null and
                // intValue throws) or for any exception from StringUtilities.parseDouble; errors
                // are printed, not thrown. Example: getDouble("Size") on node row 1 parses "25" to
                // 25.0.
                double toreturn = Double.NaN;
                try {
                    int colindex = ((Integer) nameIndex.get(column)).intValue();
                    if (data[colindex][index] != null)
                        toreturn = StringUtilities.parseDouble(data[colindex][index]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toreturn;
            }

            @Override
            public String getString(String column) throws VisualizationException
            {
                // Same lookup as getDouble; an unknown column yields null after the stack trace is
                // printed.
                String toreturn = null;
                try {
                    int colindex = ((Integer) nameIndex.get(column)).intValue();
                    toreturn = data[colindex][index];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toreturn;
            }
        }

        /**
         * The ids collection is ignored: every call returns a fresh iterator over all rows from
         * the start.
         */
        @Override
        public Iterator<? extends Row> iterator(Collection ids) throws VisualizationException
        {
            return new ArrayIterator();
        }

        @Override
        public int size() throws VisualizationException
        {
            // Length of the first column: 6 for the node table and 7 for the edge table.
            return data[0].length;
        }

        @Override
        public void freeContents()
        {
            // size and the iterator's hasNext dereference data directly, so they fail if called
            // after this.
            data = null;
        }

        @Override
        public String getID()
        {
            return id;
        }

		/**
		 * The descriptive methods from here down return empty arrays or null; column names reach
		 * rows only through nameIndex.
		 */
		@Override
		public String[] getVariables() {
			return new String[0];
		}

		@Override
		public FormatSpecification[] getOutputFormats() {
			return null;
		}

		@Override
		public String[] getVariableLabels() {
			return null;
		}

		@Override
		public String[] getColumnLabels() {
			return new String[0];
		}

		@Override
		public String[][] getMultipleResponseComponents() {
			return null;
		}

		@Override
		public VariableType[] getType() {
			return new VariableType[0];
		}

		@Override
		public String[] getDateInputFormats() {
			return new String[0];
		}

		@Override
		public String getName() {
			return null;
		}
    }
}
