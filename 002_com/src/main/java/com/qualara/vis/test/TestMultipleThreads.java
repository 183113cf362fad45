/*
 * Runs several visualization threads at once against the shared VisualizationFactory instance and
 * checks that each one finishes. Each RunVis thread builds one or two charts chosen by its number
 * and draws the last one into its own grayscale image. It then counts itself in a shared static
 * counter. The test joins every thread, rethrows any recorded exception and compares the count
 * with the number of threads.
 */
package com.qualara.vis.test;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;

import junit.framework.TestCase;

/**
 *  Ensure that multiple threads can run visualizations at the same
 *  time.
 */
public class TestMultipleThreads extends TestCase {
    
    /**
     * Holds the last exception recorded by any thread; it is checked only after all threads are
     * joined.
     */
    private static Exception thrown = null;
    /**
     * Incremented under a lock on the test class, so every finished thread is counted.
     */
    private static int successes = 0;

    public void test2Threads() throws Exception {
        // Reset because static fields keep their value across test methods.
        successes=0;
        RunVis a = new RunVis(0);
        RunVis b = new RunVis(1);
        a.start();
        b.start();
        // Joining both threads first ensures their increments and any recorded exception are in
        // place before they are read.
        a.join();
        b.join();
        if(thrown!=null){
            throw thrown;
        }
        assertEquals(2,successes);
    }
    
    public void testLotsOfThreads() throws Exception {
        final int N=50;
        successes=0;
        RunVis[] threads = new RunVis[N];
        for(int i=0;i<N;i++){
            // Spreads the threads over cases 0 to 7. Case 7 matches none of the chart branches and
            // builds only the dot plot.
            threads[i]=new RunVis(i%8);
            threads[i].start();
        }
        for(int i=0;i<N;i++){
            threads[i].join();
        }
        if(thrown!=null){
            throw thrown;
        }
        assertEquals(N,successes);
    }

    class RunVis extends Thread{
        
        private final int N;
        private VisualizationFactory factory;
        private RunVis(int n){
            this.N=n;
            factory = VisualizationFactory.getInstance();
        }
        
        @Override
        public void run() {
            try{
                BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_BYTE_GRAY);
                // Cases 0 to 5 each build one extra chart that is made but never drawn, which
                // still exercises concurrent construction.
                if (N == 0){
                    makeVis(ChartXMLFactory.simpleTable());
                }
                if (N == 1) {
                    makeVis(ChartXMLFactory.scatterXML());
                }
                if (N == 2) {
                    makeVis(ChartXMLFactory.example6FramedXML());
                }
                if (N == 3) {
                    makeVis(ChartXMLFactory.categoricalLegend());
                }
                if (N == 4) {
                    makeVis(ChartXMLFactory.axisOptions());
                }
                if (N == 5) {
                    makeVis(ChartXMLFactory.pie());
                }
                //only this last visualization is drawn
                Visualization vis;
                // Case 6 draws the 3-D point chart, and every other case draws the dot plot.
                if (N == 6) {
                    vis = makeVis(ChartXMLFactory.point3D());
                }else{
                    vis = makeVis(ChartXMLFactory.dotPlot());
                }
                vis.setOutputSize(200, 200);
                vis.runProcessor(new Graphics2DProcessor(image.createGraphics()));
                synchronized (TestMultipleThreads.class) {
                    successes++;
                }
            }catch(Exception e){
                // A thread that fails skips the increment, so the count check also catches it if
                // this record is overwritten.
                thrown = e;
            }
        }
        
        private Visualization makeVis(String xml) throws VisualizationException, IOException{
            return factory.makeVisualization(new VisualizationSpecification(new StringReader(xml)));
        }
    }

}
