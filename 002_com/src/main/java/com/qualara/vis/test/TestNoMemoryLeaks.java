/*
 * Builds and draws the pie chart many times in a loop and compares the heap in use before and
 * after. It forces garbage collection before each reading and fails if usage grew by 10000 bytes
 * or more.
 */
package com.qualara.vis.test;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 *  Verifies that we don't leak memory when running visualizations repeatedly.
 */
public class TestNoMemoryLeaks extends TestCase {

    /**
     *  Draws the pie chart many times and checks that the used
     *  memory hardly grows.
     */
    public void testLeakages() throws Exception{
        // Three warm-up runs come before the baseline, so memory kept after the first runs does
        // not count as growth.
        runVis();
        runVis();
        runVis();
        long start = getUsedMemory();
        final int N=100;
        for(int i=0;i<N;i++){
            runVis();
        }
        long end = getUsedMemory();
        // Allows fewer than 10000 bytes of growth across 100 runs, which is under 100 bytes per
        // run.
        assertTrue("Differed by  "+(end-start),end < start+10000);
    }


    private static long getUsedMemory() throws Exception{
        // Several collection passes before reading give the collector more chances to free
        // unreachable objects, so the reading is steadier.
        Log.runGC();
        Log.runGC();
        Log.runGC();
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        return total-free;
    }


    private void runVis() throws VisualizationException, IOException{
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY);
        VisualizationSpecification spec = new VisualizationSpecification(new StringReader(ChartXMLFactory.pie()));
        Visualization vis = VisualizationFactory.getInstance().makeVisualization(spec);
        vis.setOutputSize(200, 200);
        vis.runProcessor(new Graphics2DProcessor(image.createGraphics()));
    }


}
