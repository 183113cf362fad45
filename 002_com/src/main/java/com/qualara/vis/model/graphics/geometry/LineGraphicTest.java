/*
 * Holds one test with an empty body, so it passes whenever the fixture runs.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.ExtendedTestCase;

public class LineGraphicTest extends ExtendedTestCase {

  public void test() throws VisualizationException {
  }
}
