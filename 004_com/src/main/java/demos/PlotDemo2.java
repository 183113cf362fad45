/*
 * Builds a faceted band-and-line chart in one pass, with no pauses. main generates 40 rows of
 * random data for two series, registers them as "dataSource", runs buildModel, prints the build
 * time, then applies ConvertToEmbeddedAction and prints the specification as XML before showing
 * the Graphboard in a frame. buildModel adds area, line and point elements, then aims later
 * actions at element indices 1, 2 and 3 through setTargetElementIndex. ArraySource is the same
 * column-major, name-indexed row adapter used in PlotDemo, with a typed name map.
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

public class PlotDemo2 {

  /**
   * Applied at the end of buildModel, after every action.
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
    "facetLayout majorTicks {color:black; labelAngle:-90}\n";

  public static void buildModel(Graphboard graphboard) throws NviznModelException, BadParameterException {
    NviznModel model = graphboard.getModel();

    model.defineSourceAsUser("dataSource");
    // One variable is reused for successive actions so that each target index can be set before
    // apply is called.
    SpecificationAction action;

    model.apply(new AddElementAction(ElementType.AREA));
    model.apply(new AddElementAction(ElementType.LINE));
    model.apply(new AddElementAction(ElementType.POINT));
    // x is applied with no target index set, unlike the variables that follow.
    model.apply(new MakeVariableForAction(new AddVariableAsDimensionAction(), "x", null, Boolean.FALSE, null));

    // low and high go in together as one multi-variable action. Unlike PlotDemo, no labels
    // argument is passed.
    action = new MakeMultiVariableForAction(new AddVariableAsDimensionAction(), new String[] {"low", "high"}, Boolean.FALSE);
    action.setTargetElementIndex(1);
    model.apply(action);

    // The range summary targets the same element index, 1, as the low/high pair above.
    SetSummaryStatisticAction sumAction = new SetSummaryStatisticAction(SummaryType.RANGE);
    sumAction.setTargetElementIndex(1);
    model.apply(sumAction);

    action = new MakeVariableForAction(new AddVariableAsDimensionAction(), "predicted", null, Boolean.FALSE, null);
    action.setTargetElementIndex(2);
    model.apply(action);

    action = new MakeVariableForAction(new AddVariableAsDimensionAction(), "actual", null, Boolean.FALSE, null);
    action.setTargetElementIndex(3);
    model.apply(action);
    
    // The model column holds two distinct strings of 20 rows each, and the facet layout below is
    // set to transposed.
    model.apply(new MakeVariableForAction(new PanelByVariableAction(), "model", null, Boolean.TRUE, null));

    model.apply(new SetFacetLayoutAction(FacetMethodType.TRANSPOSED));

    SetAestheticAction addAestheticAction = new SetAestheticAction(AestheticType.TEXTURE_IMAGE);
    addAestheticAction.setTargetElementIndex(1);
    // The mapping keys must match, character for character, the series strings written into the
    // model column in main.
    addAestheticAction.addMapping("series2 hdt", "images/attention.gif");
    addAestheticAction.addMapping("series1 arima(2,3,1)", "images/noway.gif");
    model.apply(new MakeVariableForAction(addAestheticAction, "model", null, Boolean.TRUE, null));

    model.setBaseStyleSheet(styleSheet, false);

  }

  public static void main(String[] args) throws NviznModelException, BadParameterException {

    // Indexed as data[column][row]: 6 columns by 40 rows, with columns in the order of the names
    // passed to ArraySource.
    String[][] data = new String[6][40];
    for (int i = 0; i < 40; i++) {
      // Rows 0 to 19 belong to the first series string and rows 20 to 39 to the second.
      data[0][i]= (i<20)?"series2 hdt":"series1 arima(2,3,1)";
      // x runs 1 to 20 in each series. For example, i=25 gives 25%20+1 = 6.
      data[1][i] = Integer.toString(i%20+1);
      // b lies in [8+i/20, 9+i/20) and a in [10+i/20, 11+i/20), so b is always below a. At i=20, b
      // is in [9,10) and a is in [11,12).
      double b = 8 + i/20.0 + Math.random();
      double a =  10 + i/20.0 + Math.random();
      // The min/max choice keeps low <= high. With the ranges above, low is always b and high is
      // always a.
      data[2][i]= (b < a) ? Double.toString(b) : Double.toString(a);
      data[3][i]= (b > a) ? Double.toString(b) : Double.toString(a);
      // The midpoint plus two values in [0,1) minus 1, so actual lands in [mid-1, mid+1), while
      // predicted is the exact midpoint.
      data[4][i] = Double.toString(((b+a)/2)+Math.random()+Math.random()-1);
      data[5][i] = Double.toString((b+a)/2);
    }

    final ArraySource source = new ArraySource(new String[] {"model", "x", "low", "high", "actual", "predicted"}, data, "dataSource");

    // The timing covers creating the Graphboard, registering the source and running buildModel,
    // but not the conversion, the XML or the window.
    long s = System.currentTimeMillis();
    final Graphboard graphboard = new Graphboard();
    NviznModel model = graphboard.getModel();
    model.setEmptyBase();
    graphboard.addUserSource(source);                                                                                     
    buildModel(graphboard);
    System.out.println("Build time = " + (System.currentTimeMillis() - s));
    model.apply(new ConvertToEmbeddedAction());
    String xmlSpec = model.getVisualizationSpecification().toXml();
    System.out.println(xmlSpec);

    JFrame frame = new JFrame();
    frame.setSize(600, 600);
    frame.getContentPane().add(graphboard);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setVisible(true);

  }

  static class ArraySource implements Source {

    private String id;
    /**
     * Column index by variable name. An unknown name yields null, which the row getters turn into
     * NaN or null.
     */
    private Map<String, Integer> nameIndex = new HashMap<String, Integer>();
    private String[][] data;

    ArraySource(String[] names, String[][] data, String id) {
      for (int i = 0; i < names.length; i++) {
        nameIndex.put(names[i], new Integer(i));
      }
      this.id = id;
      this.data = data;
    }

    public Iterator<? extends Row> iterator(Collection transformations) {
      return new ArrayIterator();
    }

    class ArrayIterator implements Iterator {

      int nextIndex = 0;

      public boolean hasNext() {
        // The row count is the first column's length, 40 for the generated data.
        return nextIndex < data[0].length;
      }

      public Object next() {
        // At the end this returns null rather than throwing, and nextIndex keeps advancing.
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
          // A missing name throws on the cast or on intValue, and the catch returns NaN.
          int arrayIndex = ((Integer) nameIndex.get(name)).intValue();
          if (data[arrayIndex][index] == null) {
            return Double.NaN;
          } else {
            return (StringUtilities.parseDouble(data[arrayIndex][index]));
          }
        } catch (Exception ex) {
          return Double.NaN;
        }
      }

      public String getString(String name) throws VisualizationException {
        try {
          int arrayIndex = ((Integer) nameIndex.get(name)).intValue();
          // Out-of-range indices and unknown names both return null.
          return data[arrayIndex][index];
        } catch (Exception ex) {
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
      return this.data[0].length;
    }

    public void freeContents() {
      // Later calls to size or hasNext throw NullPointerException.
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
