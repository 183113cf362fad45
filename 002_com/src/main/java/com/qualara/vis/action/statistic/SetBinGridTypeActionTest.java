/*
 * Parses a specification from shared XML, runs SetBinGridTypeAction on it and reads the first bin
 * back. This checks that a HEX grid with CENTROID location is stored, and that null arguments
 * clear both values.
 */
package com.qualara.vis.action.statistic;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.statistic.BinLocationType;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.GridType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import junit.framework.TestCase;

public class SetBinGridTypeActionTest extends TestCase {
  /**
   * Test setting and clearing the grid type and location of bins
   */
  public void testBinCount() throws IOException, VisualizationException {
    // The XML comes from SetBinParametersActionTest; since binStat[0] is read, it must contain at
    // least one bin statistic.
    String xml = SetBinParametersActionTest.getXml();
    Reader reader = new StringReader(xml);
    VisualizationSpecification visSpec = new VisualizationSpecification(reader);
    new SetBinGridTypeAction(GridType.HEX, BinLocationType.CENTROID).modify(visSpec);
    BinStatisticSpecification[] binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
    assertEquals(GridType.HEX, binStat[0].getGridType());
    assertEquals(BinLocationType.CENTROID, binStat[0].getLocation());

    // Parses the XML again so the clearing case starts from an unmodified specification rather
    // than the HEX/CENTROID result.
    reader = new StringReader(xml);
    visSpec = new VisualizationSpecification(reader);
    // Passing null for both values must clear the grid type and location rather than keep the
    // earlier ones.
    new SetBinGridTypeAction(null, null).modify(visSpec);
    binStat = visSpec.findDescendantsOfType(BinStatisticSpecification.class);
    assertNull(binStat[0].getGridType());
    assertNull(binStat[0].getLocation());
  }
}
