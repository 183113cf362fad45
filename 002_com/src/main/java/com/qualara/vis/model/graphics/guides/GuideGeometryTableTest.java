/*
 * Checks that GuideGeometryTable answers aesthetic, description, mesh, statistic and coordinate
 * queries with null, zero or empty values. It also checks that the table keeps the given positions
 * unchanged and marks every point as the same case. fromCanonicalToCoordinates is not exercised.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.model.scales.method.ScaleMethodFactory;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.Collections;
import java.util.Locale;

public class GuideGeometryTableTest extends ExtendedTestCase {
    public void test() throws VisualizationException {
        Range r = new Range(1, 2);

        // Linear numeric scale over 1 to 2 with exact range ends; the same instance serves both
        // position dimensions, since the table only needs one scale per dimension.
        Scale scale = new Scale(ScaleMethodFactory.makeLinear(), DataAccess.makeNumericScaleDataAccess(
                r, r, new Format(Locale.US)), 0, 0, "0", NiceRange.EXACT, NiceRange.EXACT, false, false, false);
        Scale[] scales = new Scale[]{ scale, scale };

        // A two-by-two point array in which only entry (1, 1) is set to 0.3. The expected array
        // below shows that the other entries read back as 0.
        PointArray positions = new PointArray(2, 2);
        positions.set(1, 1, (float) 0.3);
        GuideGeometryTable table = new GuideGeometryTable(positions, scales);
        assertEquals((String) null, table.getAestheticSplitString(0));
        assertEquals(0, table.getAestheticSplitValue(0), 0);
        assertEquals((String) null, table.getAestheticString(0, 0));
        assertEquals(0, table.getAestheticValue(0, 0), 0);
        assertEquals(Collections.EMPTY_MAP, table.getDescription());
        assertEquals((Mesh) null, table.getMesh());
        assertEquals(false, table.pairedPositionCoordinates());
        // Two points give a two-case, all-identical Cases value, matching what the constructor
        // builds from positions.length().
        assertEquals(Cases.makeAllIdentical(2, new int[0]), table.getCases());
        assertEquals(new double[0], table.getStatisticData(), 0);
        assertEquals(new Object[0], table.getCoordinates(0));

        PointArray guidePoints = new PointArray(new float[][] { { 0, 0 }, { 0, (float) 0.3 } });
        // The wrapped points must equal the input values exactly: the second row holds 0 and 0.3.
        assertEquals(guidePoints, table.getPositions().getPoints());
    }
}
