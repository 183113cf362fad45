/*
 * Builds a network chart from two in-memory tables, one of nodes and one of edges, and shows it in
 * a window. main takes a graphboard from the shared pool, loads a base specification resource,
 * then applies legend, shape and animation actions and extra style rules. It hooks a click
 * listener, registers both tables as user sources and converts them with one action, then prints
 * the resulting specification XML and opens the frame. ArraySource serves the tables: it stores
 * strings column by column and hands them out through ArrayRow and ArrayIterator.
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
import java.util.Map;

import javax.swing.JFrame;

public class TM4CDemo {

  /** graphboard pool */
  private static final GraphboardPool POOL = GraphboardPool.getInstance(1);

	public static void main(String[] args) throws NviznModelException, BadParameterException, IOException {
    InputStream in = TM4CDemo.class.getResourceAsStream("tm4cNodesAreConcepts.xml");
    Source nodesSource = getUserNodesSource("nodes");
    Source edgesSource = getUserEdgeSource("links");
    final Graphboard graphboard = POOL.get();
    // Loads the base into the model first; the actions and style rules that follow are applied on
    // top of it.
    graphboard.getModel().setBase(in, null);
    applyActions(graphboard.getModel());
    setTMFCSpecificStyles(graphboard.getModel());
    addMouseListener(graphboard);
    // The tables are registered under the ids "nodes" and "links"; "links" is also the source name
    // the animation action in applyActions uses.
    graphboard.addUserSource(nodesSource);
    graphboard.addUserSource(edgesSource);
    HashSet<Source> sources = new HashSet<Source>();
    sources.add(nodesSource);
    sources.add(edgesSource);
    // The conversion action receives both registered sources as a set. It is applied after the
    // other actions and before the specification is read back below.
    graphboard.getModel().apply(new ConvertToEmbeddedAction(sources));
    VisualizationSpecification spec = graphboard.getModel().getVisualizationSpecification();
    CharArrayWriter cw = new CharArrayWriter();
    spec.writeXml(cw);
    System.out.println(cw.toString());
    JFrame frame = new JFrame();
    frame.setSize(600, 600);
    frame.getContentPane().add(graphboard);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);
	}

  private static void setTMFCSpecificStyles(NviznModel model) throws NviznModelException {
    // Appends rules to the model style sheet: a colour for points, a dash pattern and colour for
    // edges, and an ordered cycle of symbol shapes.
    model.addtoStyleSheet("point {\n" + 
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
"}");
  }

  private static void addMouseListener(final Graphboard graphboard) {
    graphboard.getVisualizationComponent().getJComponent().
            addMouseListener(new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent e) {
        try {
          HitDetector hd = graphboard.getVisualizationComponent().getHitDetector();
          // Only the first hit found at the click point is used.
          int id = hd.getHits(e.getPoint())[0];
          Map m = hd.getFullInfo(id);
          // The cases entry is an int array. A case id is printed only when the clicked item maps
          // to exactly one case, so a null entry or a multi-case item prints nothing.
          int[] m2  = (int[])m.get(ItemInfo.CASES_KEY);
           if (m2!=null && m2.length==1) {
             System.out.println("case id: " + (m2[0]));
           }
        } catch (VisualizationException exc) {
          exc.printStackTrace();
        }
              }
            });
    
  }

  private static void applyActions(NviznModel model) throws NviznModelException {
    
    // Each action targets an element by index and is applied to the model at once. Index 1 gets a
    // shape mapping from the Category column plus shape, size and colour legends; index 2 gets
    // size and dash legends.
    MakeVariableForAction zAcc1 = new MakeVariableForAction(new SetAestheticAction(AestheticType.SHAPE, false), "Category", null, Boolean.TRUE, null);
    zAcc1.setTargetElementIndex(1);
    model.apply(zAcc1);
    AddLegendForAestheticAction zAcc2 = new AddLegendForAestheticAction(AestheticType.SHAPE, LocationPartType.RIGHT, "Cluster");
    zAcc2.setTargetElementIndex(1);
    model.apply(zAcc2);
    zAcc2 = new AddLegendForAestheticAction(AestheticType.SIZE, LocationPartType.RIGHT, "Doc Count");
    zAcc2.setTargetElementIndex(1);
    model.apply(zAcc2);
    zAcc2 = new AddLegendForAestheticAction(AestheticType.COLOR, LocationPartType.RIGHT, "Type");
    zAcc2.setTargetElementIndex(1);
    model.apply(zAcc2);
    zAcc2 = new AddLegendForAestheticAction(AestheticType.SIZE, LocationPartType.RIGHT, "Co-occurance");
    zAcc2.setTargetElementIndex(2);
    model.apply(zAcc2);
    zAcc2 = new AddLegendForAestheticAction(AestheticType.DASH, LocationPartType.RIGHT, false);
    zAcc2.setTargetElementIndex(2);
    model.apply(zAcc2);
    VisualizationSpecification vSpec = model.getVisualizationSpecification();
    
    // Animation on element 2 is driven by the Value column of the links source, in manipulation
    // mode.
    SetAnimationAction a = new SetAnimationAction("Value", AnimationModeType.MANIPULATION, "links", null);
    a.setTargetElementIndex(2);
    model.apply(a);

  }

  private static Source getUserNodesSource(String id) {
    String columnNames[] = {"Node", "Labels", "Category", "Synonyms", "Size", "Type"};
    // Values are column-major: each inner array is one column, in the order of columnNames. So row
    // 1 is node "2", labelled "US", with category "country", size "25" and type "TypeA".
    String columnValues[][] =
    {
    {"1",     "2",     "3",  "4",     "5", "6"},
    {"Spain", "US", "England",  "Morven",     "The Queen", "George Bush"},
    {"country", "country", "country",  "person",     "person", "person"},
    {"Spain,Espagne", "US;USA;Land of the Free","England;Oh Golden Land","Morven; Quillbeck","The Queen;HRH;The Monarch;Brittania","George Bush;The Shrub"},
    {"10", "25", "32", "46", "52", "15"},
    {"TypeA", "TypeA", "TypeA", "TypeB", "TypeB", "TypeB"}
    };
    return new ArraySource(id, columnNames, columnValues);
  }


  private static Source getUserEdgeSource(String id) {
    String columnNames[] = {"From", "To", "Internal", "Value", "Label"};
    // Each edge joins two Node ids from the node table. The first column, From "2" To "4", joins
    // US and Morven, which matches its Label "US - Morven".
    String columnValues[][] =
    {
    { "2",        "3",        "2",        "3",        "1",    "1",   "2"},
    { "4",        "4",        "6",        "5",        "2",    "3",   "3"},
    { "r",        "r",        "r",        "r",        "c",    "c",   "c"},
    { "2",        "2",        "4",        "4",        "1",    "1",   "1"},
    {"US - Morven","England - Morven","US - George Bush","England - The Queen","Spain - US","Spain - England", "US - England"}
    };
    return new ArraySource(id, columnNames, columnValues);
  }
  
  /**
   * Read-only Source over a column-major string array. nameIndex turns column names into array
   * indexes, and the row count is the length of the first column.
   */
  static class ArraySource implements Source {

    private String id;
    private HashMap<String,Integer> nameIndex = new HashMap<String,Integer>();

    private String[][] data;

    ArraySource(String id, String[] columnNames, String[][] data) {
      for (int i =0; i < columnNames.length; i++) {
        nameIndex.put(columnNames[i], i);
      }
      this.id = id;
      this.data = data;
    }


    /**
     * Returns a new iterator over every row on each call; the requested variable collection is
     * ignored.
     */
    public Iterator<? extends Row> iterator(Collection collection) {
      return new ArrayIterator();
    }


    public String getID() {
      return id;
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


    public int size() {
      // Row count is the length of column 0: 6 for the node table and 7 for the edge table.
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


    public String getName() {
      return null;
    }


    class ArrayRow implements Row {

      private final int index;


      public ArrayRow(int index) {
        this.index = index;
      }


      public double getDouble(String varName) throws VisualizationException {
        try {
          // For an unknown column name, get returns null, and unboxing it throws
          // NullPointerException, which the catch turns into NaN. For node row 2,
          // getDouble("Size") passes the text "32" to StringUtilities.parseDouble.
          int i = nameIndex.get(varName);
          if (data[i][index] == null) {
            return Double.NaN;
          }
          return StringUtilities.parseDouble(data[i][index]);
        } catch (Exception exc) {
          exc.printStackTrace();
        }
        return Double.NaN;
      }


      public String getString(String varName) throws VisualizationException {
        try {
          int i = nameIndex.get(varName);
          // Returns the raw cell text; an unknown column name ends in null through the catch
          // below.
          return data[i][index];
        } catch (Exception exc) {
          exc.printStackTrace();
        }
        return null;
      }

    }

    class ArrayIterator implements Iterator {

      int nextIndex = 0;

      public boolean hasNext() {
        return nextIndex < data[0].length;
      }


      public Object next() {
        ArrayRow rVal = hasNext() ? new ArrayRow(nextIndex) : null;
        nextIndex++;
        return rVal;
      }


      public void remove() {
        throw new UnsupportedOperationException("Cannot remove from external data");
      }
    }
  }
}
