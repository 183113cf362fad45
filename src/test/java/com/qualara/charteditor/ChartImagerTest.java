/*
 * Tests ChartImager on the stackedBars.xml resource with empty packed data. The tests cover
 * writing a PNG file at a set size, rendering from zlib-compressed VizML, keeping the chart's own
 * size when 0 by 0 is asked, and raising DataFormatException for packed data that cannot be read.
 * Each test reads the resource afresh through chart(), which MyEditorTest also uses.
 */
package com.qualara.charteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.DataFormatException;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ChartImager draws a chart given as VizML plus its packed data to an image or a file.
 */
public class ChartImagerTest {

    /** The README's example chart: four rows of an embedded source, drawn as stacked bars. */
    static byte[] chart() throws Exception {
        // The resource is found beside this class on the class path; going through a URI to a File
        // works only while it lies in a directory, not inside a jar.
        return Files.readAllBytes(new File(ChartImagerTest.class.getResource("stackedBars.xml").toURI()).toPath());
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Empty packed data, so the chart draws from its embedded source alone.
     */
    private static ByteBuffer noData() {
        return ByteBuffer.wrap(new byte[0]);
    }

    @Test
    public void writesPngOfTheSizeAsked() throws Exception {
        final File png = new File(folder.getRoot(), "chart.png");
        final boolean written = new ChartImager().RenderToFile(chart(), noData(), png.getPath(),
                ChartImager.PNG_IMAGE, 400, 300);
        assertTrue(written);
        final BufferedImage img = ImageIO.read(png);
        assertNotNull("a PNG is written", img);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
        // Pixel (300, 200) lies among the bars at 400 by 300; masking off the alpha byte compares
        // only the RGB part against white.
        assertTrue("the bars are drawn", (img.getRGB(300, 200) & 0xffffff) != 0xffffff);
    }

    @Test
    public void rendersZlibCompressedVizml() throws Exception {
        final ByteArrayOutputStream packed = new ByteArrayOutputStream();
        final DeflaterOutputStream out = new DeflaterOutputStream(packed);
        out.write(chart());
        out.close();
        // DeflaterOutputStream writes the zlib format, header and checksum included, so Render has
        // to recognise and inflate it before it can read the chart.
        final BufferedImage img = new ChartImager().Render(ByteBuffer.wrap(packed.toByteArray()), noData(), 200, 150);
        assertNotNull(img);
        assertEquals(200, img.getWidth());
        assertEquals(150, img.getHeight());
        assertTrue("the chart is drawn at the size asked, its right bar too", (img.getRGB(170, 100) & 0xffffff) != 0xffffff);
    }

    @Test
    public void keepsTheChartsOwnSizeWhenNoneIsAsked() throws Exception {
        // With the width and height parts renamed and 0 by 0 asked, the image is expected to keep
        // 400 by 300, the size the chart itself gives.
        final byte[] chart = new String(chart(), "UTF-8").replace("part=\"width\"", "part=\"right\"")
                .replace("part=\"height\"", "part=\"bottom\"").getBytes("UTF-8");
        final BufferedImage img = new ChartImager().Render(ByteBuffer.wrap(chart), noData(), 0, 0);
        assertNotNull(img);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
    }

    @Test(expected = DataFormatException.class)
    public void refusesBadPackedData() throws Exception {
        // Three bytes cannot be read as packed data, so Render is expected to fail with
        // DataFormatException.
        new ChartImager().Render(ByteBuffer.wrap(chart()), ByteBuffer.wrap(new byte[] { 1, 2, 3 }), 200, 150);
    }
}
