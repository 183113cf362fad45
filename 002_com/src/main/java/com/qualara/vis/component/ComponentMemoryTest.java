/*
 * Checks that a visualization component can be garbage collected once destroy has been called.
 * Five components are built from a simple bar chart specification, and each is destroyed and
 * followed by forced collection. A finalizer in a test subclass counts how many were reclaimed.
 */
package com.qualara.vis.component;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.acceptancetest.OutputBinaryImageTest;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import junit.framework.TestCase;

public class ComponentMemoryTest extends TestCase {

  /**
   * A non-static inner class, so its finalizer can increment the enclosing test's counter;
   * finalize runs on the finalizer thread after the object is collected.
   */
  private final class TestFreeReferencesVisualizationComponentImpl extends VisualizationComponentImpl {
    TestFreeReferencesVisualizationComponentImpl(Visualization vis, ComponentBuildMethod buildMethod) throws VisualizationException {
      super((VisualizationImplementation) vis, buildMethod);
    }

    protected void finalize() throws Throwable {
      super.finalize();
      finalized++;
    }
  }

  private int finalized = 0;

  private static Visualization makeTestVis() throws Exception {
    VisualizationSpecification visSpec = null;
    InputStream in = OutputBinaryImageTest.getSimpleBarXMLStream();
    Reader reader = new InputStreamReader(in);
    visSpec = new VisualizationSpecification(reader);

    VisualizationFactory visFactory = VisualizationFactory.getInstance();
    Visualization vis = visFactory.makeVisualization(visSpec);
    vis.setOutputSize(400, 175);

    return vis;
  }

  /**
   * Runs four rounds, and each round repeats finalization and gc while used memory keeps
   * shrinking, capped at 500 passes. m1 starts at Long.MAX_VALUE so every round runs at least
   * once.
   */
  public static void runGC() throws Exception {
    for (int i = 0; i < 4; i++) {

      long m0 = getUsedMemory();
      long m1 = Long.MAX_VALUE;
      int nIter = 0;

      while (m0 < m1 && nIter < 500) {
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();
        m1 = m0;
        m0 = getUsedMemory();
        nIter++;
      }
    }
  }

  private static long getUsedMemory() {
    return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
  }

  public void testCorrectDisposal() throws Exception {
    finalized = 0;

    for (int i = 0; i < 5; i++) {
      Visualization v = makeTestVis();
      VisualizationComponent c = new TestFreeReferencesVisualizationComponentImpl(v, ComponentBuildMethod.LAZY);
      c.destroy();
      runGC();
    }
    // Requires at least four of the five to be finalized, leaving room for one component not yet
    // reclaimed.
    assertTrue(finalized > 3);
  }
}
