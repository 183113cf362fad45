/*
 * Builds one PolygonPrimitive from a four-point, three-dimensional PointArray with no renderers,
 * an identity transform and a 400 by 400 extent, then checks that its automatic label location
 * reports 700.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.MockSubTable;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.transform.IdentityTransform;

import java.awt.geom.Rectangle2D;

public class PolygonPrimitiveTest extends ExtendedTestCase {
  private PolygonPrimitive polygonPrimitive;

  public void setUp() {
    Identifier identifier = new SimpleIdentifier("foo");
    // Rows are x, y and z, giving the points (1,1,1), (1,3,2), (2,4,1) and (2,2,2).
    float[][] values = {
            {1, 1, 2, 2},
            {1, 3, 4, 2},
            {1, 2, 1, 2}};
    PointArray pa[] = new PointArray[1];
    pa[0] = new PointArray(values);
    int[] cases = new int[]{0, 1, 2, 3};
    // The mock table is built from the same values, with cases 0 to 3 matching the four points.
    GeometryTable table = new MockSubTable(values, cases, false);

    Rectangle2D bounds = new Rectangle2D.Double(0, 0, 400, 400);

    polygonPrimitive =
        new PolygonPrimitive(identifier, pa, Renderer.NONE, table, bounds, false);

    polygonPrimitive.setTransforms(IdentityTransform.IDENTITY, IdentityTransform.IDENTITY);
  }


  public void testDefaultLabelLocation() throws Exception {
    LabelLocation result = polygonPrimitive.getAutoLabelLocation();
    assertTrue(result.getWhere() == 700);
  }



}
