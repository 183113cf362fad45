/*
 * Drives the image tester from start to finish on one chart file in a temporary folder. writeChart
 * writes a point chart of columns a and b with the given rows. run builds an ImageTestFactory and
 * ImageTestSuite over the folder, starts all tests, and returns the single test. The test expects
 * the result to need inspection at first, pass once accepted, and need inspection again when the
 * data changes.
 */
package com.qualara.vis.imagetester.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * The image tester renders each chart of a folder and compares it with the image accepted before.
 */
public class ImageTestSuiteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call overwrites chart.xml, so a later call replaces the earlier chart under the same
     * name.
     */
    private void writeChart(String rows) throws IOException {
        final FileWriter writer = new FileWriter(new File(folder.getRoot(), "chart.xml"));
        writer.write("<visualization id=\"v\" version=\"2.7\" xmlns=\"http://xml.qualara.com/visualization\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.7.xsd\">"
            + "<embeddedSource id=\"s\"><names>a;b</names><types>double;double</types>" + rows + "</embeddedSource>"
            + "<sourceVariable categorical=\"false\" id=\"a\" source=\"s\" sourceName=\"a\"/>"
            + "<sourceVariable categorical=\"false\" id=\"b\" source=\"s\" sourceName=\"b\"/>"
            + "<graph id=\"g\"><coordinates id=\"c\"><dimension id=\"d1\"/><dimension id=\"d2\"/></coordinates>"
            + "<point id=\"p\"><x variable=\"a\"/><y variable=\"b\"/></point></graph></visualization>");
        writer.close();
    }

    /**
     * Runs the folder's tests as the image tester does and hands back the one test.
     */
    private Test run() throws Exception {
        final ImageTestFactory factory = new ImageTestFactory();
        factory.setExtensions(new String[] {".xml"});
        factory.addTest();
        final ImageTestSuite suite = new ImageTestSuite(factory);
        suite.setTarget(folder.getRoot(), null);
        // The latch is released by a progress event with an empty description, which is taken as
        // the end of the run. The result of await is not checked, so a run that is still going
        // after 60 seconds shows up in the count or result checks.
        final CountDownLatch done = new CountDownLatch(1);
        suite.addProgressListener(new ProgressListener() {
            public void updateProgress(ProgressEvent evt) {
                if (evt.getDescription().length() == 0) {
                    done.countDown();
                }
            }
        });
        suite.runAllTests();
        done.await(60, TimeUnit.SECONDS);
        // The single .xml file in the folder gives exactly one test.
        assertEquals(1, suite.getTestCount());
        return suite.getTest(0);
    }

    @org.junit.Test
    public void anAcceptedImagePassesUntilTheChartChanges() throws Exception {
        writeChart("<row>1;2</row><row>3;5</row>");
        final Test first = run();
        assertSame(Result.UNKNOWN_NEEDS_USER_INSPECTION, first.getResult());
        // run builds a new factory and suite each time, so the next run does not reuse this Test
        // object.
        first.accept();

        assertSame(Result.PASS, run().getResult());

        // A third row adds a point, so the rendered chart differs from the accepted image and
        // needs inspection again.
        writeChart("<row>1;2</row><row>3;5</row><row>4;1</row>");
        assertSame(Result.UNKNOWN_NEEDS_USER_INSPECTION, run().getResult());
    }
}
