/*
 * Writes a CSV file and a GPL chart into a temporary folder, runs the image tester over the .gpl
 * file, and reads the rendered image back to check its size. The chart asks for 350 by 500 pixels.
 * The width is expected to be raised to 400, and the height of 500, already above 300, is expected
 * to stay.
 */
package com.qualara.vis.imagetester.tests;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A GPL chart of its own size smaller than 400 by 300 is rendered by the image tester at least that
 * large.
 */
public class TestImageSizeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(String name, String text) throws Exception {
        final FileWriter writer = new FileWriter(new File(folder.getRoot(), name));
        writer.write(text);
        writer.close();
    }

    @org.junit.Test
    public void aNarrowChartIsWidenedTo400() throws Exception {
        write("d.csv", "a,b\n1,2\n3,5\n");
        // The CSV is named by its path inside the temporary folder, so the chart finds it there.
        write("narrow.gpl", "PAGE: begin(scale(350px, 500px))\n"
            + "SOURCE: s = csvSource(file(\"" + new File(folder.getRoot(), "d.csv").getPath() + "\"))\n"
            + "DATA: a = col(source(s), name(\"a\"))\n"
            + "DATA: b = col(source(s), name(\"b\"))\n"
            + "ELEMENT: point(position(a*b))\n"
            + "PAGE: end()\n");

        final ImageTestFactory factory = new ImageTestFactory();
        factory.setExtensions(new String[] {".gpl"});
        factory.addTest();
        final ImageTestSuite suite = new ImageTestSuite(factory);
        suite.setTarget(folder.getRoot(), null);
        // As in the suite test, the latch is released by a progress event with an empty
        // description, and the wait gives up after 60 seconds.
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

        // getTestFile names the image written by the run, which ImageIO reads back to measure.
        final BufferedImage image = ImageIO.read(suite.getTest(0).getTestFile());
        assertEquals(400, image.getWidth());
        assertEquals(500, image.getHeight());
    }
}
