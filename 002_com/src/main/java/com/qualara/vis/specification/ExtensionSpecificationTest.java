/*
 * Tests ExtensionSpecification on its own and inside a full visualization specification. setUp
 * builds a visualization with a delimited-file data source and one graph, whose coordinates have
 * two dimensions, and keeps its point element, which has a mean statistic, so a test can add an
 * extension to it. The first two tests check the map behaviour, including that "id" can't be
 * overwritten. The serialization test writes the specification to XML, reads it back and requires
 * the copy to be equivalent, repeating this after editing the extension and after adding an
 * extension to the element.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.XmlSerialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Set;

import junit.framework.TestCase;

public class ExtensionSpecificationTest extends TestCase {

  private VisualizationSpecification visSpec;
  private PointSpecification element;

  public void setUp() {
    visSpec = new VisualizationSpecification();

    // define and add the data
    DelimitedFileSourceSpecification dataSpec = new DelimitedFileSourceSpecification( 
        "../data/spss/allSPSSData.csv",
        ",",
        true);
    // The data source is given as a relative path, comma-delimited, with the true flag.
    visSpec.addData(dataSpec);

    //graph 1
    GraphSpecification graph = new GraphSpecification();
    visSpec.addFrame(graph);

    CoordinatesSpecification coords = new CoordinatesSpecification();
    graph.addCoordinates(coords);

    DimensionSpecification dimX = new DimensionSpecification(true);
    coords.addDimension(dimX);

    DimensionSpecification dimY = new DimensionSpecification(true);
    coords.addDimension(dimY);

    element = new PointSpecification();
    element.addStatistic(new SummaryStatisticSpecification(SummaryType.MEAN));

    graph.addElement(element);
  }

  public void testSpec() {
    ExtensionSpecification extension = new ExtensionSpecification();
    assertTrue(extension.get("first") == null);
    String result = extension.put("id", "test");
    // put("id") returns the stored id; since that equals what get("id") returns afterwards and is
    // not "test", the id was not overwritten.
    assertTrue(extension.get("id").equals(result) && !extension.get("id").equals("test"));
    extension.put("first", "first test");
    extension.put("second", "second test");
    assertTrue(extension.get("first").equals("first test"));
    result = extension.remove("first");
    assertTrue(result.equals("first test"));
    assertTrue(extension.get("first") == null);
    assertTrue(extension.get("second").equals("second test"));
  }

  public void testKeys() {
    ExtensionSpecification extension = new ExtensionSpecification();
    Set set = extension.keySet();
    // A new extension already has one key; the id read back by get("id") below is non-null, so it
    // is present before any put.
    assertTrue(set.size() == 1);
    assertTrue(extension.get("first") == null);
    String result = extension.put("id", "test");
    assertTrue(extension.get("id").equals(result) && !extension.get("id").equals("test"));
    extension.put("first", "first test");
    extension.put("second", "second test");
    assertTrue(extension.get("first").equals("first test"));
    set = extension.keySet();
    // The id plus "first" and "second" make three keys.
    assertTrue(set.size() == 3);
    result = extension.remove("first");
    assertTrue(result.equals("first test"));
    assertTrue(extension.get("first") == null);
    assertTrue(extension.get("second").equals("second test"));
    // The set was fetched before remove and still holds "first", so this asserts that it does not
    // follow later removals.
    assertTrue(set.contains("first"));
    assertTrue(set.contains("second"));
    assertFalse(set.contains("third"));
  }

  public void testSerialization() throws IOException, VisualizationException, Exception {

    // setup a VisualizationSpecification with something in the ExtensionSpecification
    ExtensionSpecification extension = new ExtensionSpecification();
    extension.put("first", "first test");
    extension.put("second", "second test");
    // Two keys are set before the extension is attached to the visualization.
    visSpec.addExtension(extension);
    visSpec.addLocation(new LocationSpecification(LocationPartType.LEFT, new Length(10, UnitType.PERCENT)));
    // checkValid runs before the first serialization.
    visSpec.checkValid();

    // convert to xml
    String xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

    // create a new specification from the xml
    VisualizationSpecification readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));

    // check for equivalency
    assertTrue(readSpec.equivalent(visSpec));

    // manipulate the extension, reserialize and recheck
    extension.remove("second");
    // The second round checks that a removed key and a newly added key both come through
    // serialization.
    extension.put("third", "last test");

    // convert to xml
    xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

    // create a new specification from the xml
    readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));

    // check for equivalency
    assertTrue(readSpec.equivalent(visSpec));

    // put an extension on the element implementation and try again
    ExtensionSpecification extension2 = new ExtensionSpecification();
    extension2.put("elementTest", "test the element version");
    // An extension on the element checks that extensions below the top level are written and read
    // back too.
    element.addExtension(extension2);

    xml = SpecificationTestUtilities.convertVisualizationSpecificationToString(visSpec);

    // The XML is validated before it is read back.
    new XmlSerialization().validate(xml);

    readSpec = new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes()));

    assertTrue(readSpec.equivalent(visSpec));
  }
}
