/*
 * Runs a step-by-step chart demo. main loads six columns of sample strings into an in-memory
 * ArraySource registered as "dataSource", places a Graphboard in a 600x600 frame, and starts
 * buildModel on its own thread. buildModel shows a modal message before each change and applies
 * that step's actions to the model once the user closes the message. Halfway through, it empties
 * the model and redefines the source to build a second, unrelated plot. ArraySource serves rows
 * column by column: a row is one index into every column array, and each column is found by
 * variable name through nameIndex.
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

public class PlotDemo {

  public static void buildModel(Graphboard graphboard, NviznModel model) throws NviznModelException, BadParameterException, InterruptedException {

    // Binds the model to the source that main registered under this same ID; after the model is
    // emptied, the same call has to be made again before the second plot.
    model.defineSourceAsUser("dataSource");

    waitForInput("Define a Point");
    model.apply(new AddElementAction(ElementType.POINT));
    model.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "birth", null, Boolean.FALSE, null));
    model.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "pop", null, Boolean.FALSE, null));

    waitForInput("Set Style Sheet");
    String styleSheet = "line, path, edge, point, area, polygon, interval {color:blue; color2:black; opacity:1; opacity2:0}\n"+
                        "schema {color:blue; color2:black; opacity:1; opacity2:1}\n"+
                        "interval {depth:80%}\n"+
                        "line#2, path#2, edge#2, point#2, area#2, polygon#2, interval#2, schema#2 {color:red}\n"+
                        "line#3, path#3, edge#3, point#3, area#3, polygon#3, interval#3, schema#3 {color:green}\n"+
                        "line, path, edge {width:1px}\n"+
                        "point {symbol:circle; size:20px}\n"+
                        "gridline {color:gray}\n"+
                        "visualization {padding: 30px}\n"+
                        "facetLayout majorTicks mark={visible:false}\n"+
                        "facetLayout axis {color:transparent}\n"+
                        "facetLayout axis label {color:black}\n"+
                        "facetLayout majorTicks {color:black}\n"+
                        "cycle color={yellow;orange;red}";
    model.setBaseStyleSheet(styleSheet, false);

    waitForInput("Add A Line");
    // The Boolean array lines up with the variable names by position, so both arrays need the same
    // length, here two.
    model.apply(new AddElementAction(ElementType.LINE, new String[] { "birth", "pop" }, new Boolean[] { Boolean.FALSE, Boolean.FALSE }));

    waitForInput("Make 3D");
    // A third dimension variable after birth and pop, which the "Make 3D" prompt names.
    model.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "life", null, Boolean.FALSE, null));

    waitForInput("Add a Smooth");
    model.apply(new AddSmoothAction(SmoothMethodType.CUBIC));

    waitForInput("Kill Lines");
    model.apply(new RemoveElementAction(ElementType.LINE));

    waitForInput("Set Color");
    model.apply(new MakeVariableForAction(new SetAestheticAction(AestheticType.COLOR), "life", null, Boolean.FALSE, null));
    
    waitForInput("Set Color Range from red to yellow");
    model.apply(new SetAestheticRangeAction(AestheticType.COLOR, Color.red, Color.yellow));

    waitForInput("Set Shape");
    // The fourth argument is TRUE here and for frontier and leader, the columns that hold words,
    // and FALSE for the numeric columns birth, pop and life.
    model.apply(new MakeVariableForAction(new SetAestheticAction(AestheticType.SHAPE), "gov", null, Boolean.TRUE, null));

    waitForInput("Panel");
    model.apply(new MakeVariableForAction(new PanelByVariableAction(), "frontier", null, Boolean.TRUE, null));    

    waitForInput("Add Line Guide Controller and popups");
    model.apply(new AddLineGuideControllerAction());
    model.apply(new AddToolTipsAction());

    waitForInput("Clear all");
    // This wipes every element, aesthetic and interaction applied so far, including the source
    // binding.
    model.setEmptyBase();

    waitForInput("Define nested & colored Y line plot");
    model.defineSourceAsUser("dataSource");
    model.apply(new AddElementAction(ElementType.LINE));
    model.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "leader", null, Boolean.TRUE, null));
    String[] dimensions = new String[] { "life", "birth", "pop" };
    String[] rangeLabels = new String[] { "random", "data", "here" };
    AddVariableAsDimensionAction addVarAction = new AddVariableAsDimensionAction();
    // Both actions are kept in locals rather than built inline, because their variable IDs are
    // read for the tooltip after they have been applied.
    SetAestheticAction addAestheticAction = new SetAestheticAction(AestheticType.COLOR);

    
    // The three dimension variables are nested, and each gets the label at the same position in
    // rangeLabels.
    model.apply(new MakeMultiVariableForAction(addVarAction, dimensions, Boolean.FALSE, rangeLabels));
    // The same three names that were nested as dimensions become constant variables that drive
    // color, and the legend that follows shows that color mapping.
    model.apply(new MakeMultiConstantVariableForAction(addAestheticAction, dimensions));
    model.apply(new AddLegendForAestheticAction());

    AddToolTipsAction toolTips = new AddToolTipsAction(new String[] {addAestheticAction.getVariableID(), addVarAction.getVariableID()});
    // The pattern has two numbered slots, the same number as the variable IDs passed to the
    // tooltip action.
    toolTips.setPattern("$[1]$: $[2]$");
    model.apply(toolTips);

  }

  /**
   * Static so that waitForInput can parent its dialogs; main assigns it before the build thread
   * starts.
   */
  private static JFrame jFrame;
  /**
   * showMessageDialog blocks the calling thread until the user closes the dialog, which paces
   * buildModel one step at a time.
   */
  private static void waitForInput(String message) throws InterruptedException {
    JOptionPane.showMessageDialog(jFrame, message);
  }

  public static void main(String[] args) throws NviznModelException, BadParameterException {

    final Graphboard graphboard = new Graphboard();
    graphboard.getModel().setEmptyBase();

    // Column-major: each inner array is one variable with six values, in the order of the names
    // passed to ArraySource. Row 1, for example, is Agustus with pop 3000, birth 345, life 12,
    // empire, expansion.
    String[][] data = {
      { "Cicero", "Agustus", "Trajan", "Romulus", "Tarquinius", "Cincinatus" },
      { "2000", "3000", "5000", "50", "80", "150"},
      { "1234", "345", "1556", "123", "789", "947"},
      { "2134", "12", "12", "51", "126", "162" },
      {"republic", "empire", "empire", "monarchy", "monarchy", "republic"},
      { "consolidation", "expansion", "expansion", "expansion", "consolidation", "consolidation"},
    };
    graphboard.addUserSource(new ArraySource(new String[] { "leader", "pop", "birth", "life", "gov", "frontier"}, data, "dataSource"));

    jFrame = new JFrame();
    jFrame.setSize(600, 600);
    jFrame.getContentPane().add(graphboard);
    jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    jFrame.setVisible(true);

    // buildModel runs on a separate thread so the blocking dialogs stall only that thread. The
    // frame is already visible at this point.
    new Thread(new Runnable() {
      public void run() {
        try {
          buildModel(graphboard, graphboard.getModel());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }).start();

  }

  static class ArraySource implements Source {

    private String id;
    /**
     * Maps each variable name to its column index. If a name appears twice, its later index
     * replaces the earlier one.
     */
    private HashMap nameIndex = new HashMap();
    private String[][] data;

    ArraySource(String[] names, String[][] data, String id) {
      for (int i = 0; i < names.length; i++) {
        nameIndex.put(names[i], new Integer(i));
      }
      this.id = id;
      this.data = data;

    }

    /**
     * The transformations argument is ignored. Each call returns a fresh iterator that starts at
     * row 0.
     */
    public Iterator<? extends Row> iterator(Collection transformations) {
      return new ArrayIterator();
    }

    class ArrayIterator implements Iterator {

      int nextIndex = 0;

      public boolean hasNext() {
        // The row count comes from the first column's length. A shorter column makes its getters
        // fall into their catch blocks and return NaN or null.
        return nextIndex < data[0].length;
      }

      public Object next() {
        // Past the end this returns null instead of throwing, and it still advances nextIndex.
        Row row = hasNext() ? new ArrayRow(nextIndex) : null;
        nextIndex++;
        return row;
      }

      public void remove() {
        throw new UnsupportedOperationException("Cannot remove from external data");
      }

    }

    class ArrayRow implements Row {

      private final int index;

      ArrayRow(int index) {
        this.index = index;
      }

      public double getDouble(String name) throws VisualizationException {
        try {
          // An unknown name makes get return null, and intValue then throws; the catch below turns
          // that into NaN.
          int arrayIndex = ((Integer)nameIndex.get(name)).intValue();
          if (data[arrayIndex][index] == null) {
            return Double.NaN;
          } else {
            // For example, "2000" gives 2000.0. Any exception from parsing, or an index out of
            // range, also ends in NaN.
            return (StringUtilities.parseDouble(data[arrayIndex][index]));
          }
        }
        catch (Exception ex) {
          return Double.NaN;
        }
      }

      public String getString(String name) throws VisualizationException {
        try {
          // An unknown name or an out-of-range index returns null instead of throwing.
          int arrayIndex = ((Integer)nameIndex.get(name)).intValue();
          return data[arrayIndex][index];
        }
        catch (Exception ex) {
          return null;
        }
      }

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
      return this.id;
    }


    public int size() {
      // For the demo data this is 6.
      return this.data[0].length;
    }



    /**
     * After this, size and hasNext throw NullPointerException, while the row getters return NaN or
     * null.
     */
    public void freeContents() {
      this.data = null;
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

  }

}
