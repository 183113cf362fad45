/*
 * Tests UserSourceSpecification in two ways. The first writes a specification holding one user
 * source to XML, parses it back, and checks that the id and the filter-to-missing flag survive.
 * The second builds a point graph whose x and y variables come from a user source, then attaches
 * an in-memory ArraySource under that source's id. It renders through a mock processor and counts
 * the draw-shape commands. ArraySource hands out an ArrayIterator of ArrayRow objects, and all of
 * them read the one shared array indexed [variable][row].
 */
package com.qualara.vis.specification.data;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationTestUtilities;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UserSourceSpecificationTest extends DataSpecificationAbstractTest {
  
  /**
   * Factory hook overridden from the base test class; each call returns a new user source
   * specification.
   */
  protected DataSpecification makeDataSpecification() {
    return new UserSourceSpecification();
  }

  public void testSerialization() throws Exception {
    UserSourceSpecification userSource = new UserSourceSpecification();
    // The id is captured before serialization so that the reread copy can be compared with it.
    String origId = userSource.getId();
    userSource.setFilterToMissing(Boolean.TRUE);
 
    VisualizationSpecification spec = new VisualizationSpecification();
    spec.addData(userSource);
    StringWriter writer = new StringWriter();
    spec.writeXml(writer);
    // The stream comes from this first write and is parsed into spec2 below; the separate xml
    // string is used only for validation.
    InputStream in = new ByteArrayInputStream(writer.getBuffer().toString().getBytes());

    String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(spec);
    new XmlSerialization().validate(xml);

    VisualizationSpecification spec2 = new VisualizationSpecification(in);
    assertTrue(spec.equivalent(spec2));
    // The cast holds because the specification has exactly one data specification, the user source
    // added above.
    UserSourceSpecification sourceSpecification = (UserSourceSpecification) spec2.getDataSpecifications()[0];

    assertEquals(origId, sourceSpecification.getId());

    assertEquals(sourceSpecification.getFilterToMissing(), Boolean.TRUE);
  }

  public void testCustomSource() throws VisualizationException {

    VisualizationSpecification visSpec = new VisualizationSpecification();

    UserSourceSpecification userSource = new UserSourceSpecification();
    // The names "1" and "2" are what ArrayRow parses back into array indexes 0 and 1.
    VariableSpecification xVar = new SourceVariableSpecification("1", userSource, true);
    VariableSpecification yVar = new SourceVariableSpecification("2", userSource, false);

    visSpec.addData(userSource);

    // The outer index selects the variable and the inner index the row. Variable "1" holds the
    // three strings and variable "2" holds 3, 6 and 7, so size() is 3.
    ArraySource arraySource = new ArraySource(new String[][] {
      { "Foobar", "Goobar", "Gill"},
      { "3", "6", "7"}}, userSource.getId());

    // add a frame to the visualization specification
    GraphSpecification gSpec = new GraphSpecification();
    PointSpecification point = new PointSpecification();
    point.setX(xVar);
    point.setY(yVar);
    gSpec.addElement(point);
    gSpec.addCoordinates(new CoordinatesSpecification(2));
    visSpec.addFrame(gSpec);

    // create the visualization
    Visualization vis = VisualizationFactory.getInstance().makeVisualization(visSpec);

    // The array source is attached to the built visualization, not to the specification, and it
    // carries the user source's id.
    vis.addUserSource(arraySource);
    vis.setOutputSize(600, 600);

    MockGraphicsProcessor mgc = new MockGraphicsProcessor();
    vis.runProcessor(mgc);

    // test for the correct visualization output
    List list = mgc.getGraphicsCommands();
    int drawCommands = 0;

    // Only DrawShapeCommand entries are counted; other commands recorded by the mock processor are
    // skipped.
    for ( int i = 0; i < list.size(); i++ ) {
      Object o = list.get(i);
      if ( o instanceof MockGraphicsProcessor.DrawShapeCommand)
        drawCommands++;
    }

    // Three rows of data are expected to produce three drawn shapes.
    assertEquals(3, drawCommands);

  }

  /**
   * In-memory Source over a String[][] indexed [variable][row]. The variables collection passed to
   * iterator is ignored, and each iterator walks every row in order.
   */
  class ArraySource implements Source {

    private String id;
    private String[][] data;

    private ArraySource(String[][] data, String id) {
      this.id = id;
      this.data = data;
    }

    public Iterator iterator(Collection variables) {
      return new ArrayIterator();
    }

    public String getID() {
      return id;
    }

    public int size() {
      // The row count is taken from the first variable's column, so every column is expected to
      // have that length; it needs data to be non-null.
      return data[0].length;
    }

    /**
     * The array holds no metadata: no names, types, formats, labels or multiple-response sets.
     */
    public String[][] getMultipleResponseComponents() {
      return new String[0][];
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

    public FormatSpecification[] getOutputFormats() {
      return null;
    }

    public String[] getVariableLabels() {
      return null;
    }

    public String[] getColumnLabels() {
      return new String[0];
    }

    /**
     * After this call, size and hasNext hit a null array, and row reads fall into their catch
     * blocks and return NaN or null.
     */
    public void freeContents() {
      data = null;
    }

    /**
     * Yields rows 0 to size()-1 in order, reading the enclosing source's array at the moment each
     * row is read.
     */
    class ArrayIterator implements Iterator {

      int nextIndex;

      ArrayIterator() {
        this.nextIndex = 0;
      }

      public boolean hasNext() {
        return nextIndex < data[0].length;
      }

      /**
       * Past the end this returns null instead of throwing, and the index still advances.
       */
      public Object next() {
        ArrayRow row = null;
        if ( hasNext() ) {
          row = new ArrayRow( nextIndex );
        }

        nextIndex++;
        return row;
      }

      public void remove() {
        throw new UnsupportedOperationException("Cannot remove from external data");
      }
    }

    class ArrayRow implements Row {

      private final int index;

      public ArrayRow(int index) {
        this.index = index;
      }

      /**
       * Variable names are 1-based column numbers, so "2" reads data[1][index]. A non-numeric
       * name, an index out of range or an unparseable value such as "Foobar" all yield NaN. A null
       * cell also gives NaN.
       */
      public double getDouble(String varName) throws VisualizationException {
        try {
          int variable = Integer.parseInt(varName) - 1;
          if (data[variable][index] == null)
            return Double.NaN;

          return Double.parseDouble(data[variable][index]);
        }
        catch ( Exception e ) {
          return Double.NaN;
        }
      }

      /**
       * Uses the same 1-based lookup as getDouble. A bad name or an out-of-range index returns
       * null instead of throwing.
       */
      public String getString(String varName) throws VisualizationException {
        try {
          int variable = Integer.parseInt(varName) - 1;
          return data[variable][index];
        }
        catch ( Exception e ) {
          return null;
        } 
      }

    }

  }

}
