package com.qualara.charteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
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

    /** Four rows of an embedded source, drawn as stacked bars. */
    static final String CHART = "<?xml version=\"1.0\"?>\n"
        + "<visualization version=\"2.2\">\n"
        + "  <location part=\"left\" value=\"0px\"/>\n"
        + "  <location part=\"top\" value=\"0px\"/>\n"
        + "  <location part=\"width\" value=\"400px\"/>\n"
        + "  <location part=\"height\" value=\"300px\"/>\n"
        + "  <embeddedSource id=\"data\">\n"
        + "    <names>a;b;c</names>\n"
        + "    <types>string;string;int</types>\n"
        + "    <row>A;Male;5</row>\n"
        + "    <row>A;Female;2</row>\n"
        + "    <row>B;Male;15</row>\n"
        + "    <row>B;Female;12</row>\n"
        + "  </embeddedSource>\n"
        + "  <sourceVariable id=\"a\" source=\"data\" sourceName=\"a\" categorical=\"true\"/>\n"
        + "  <sourceVariable id=\"b\" source=\"data\" sourceName=\"b\" categorical=\"true\"/>\n"
        + "  <sourceVariable id=\"c\" source=\"data\" sourceName=\"c\" categorical=\"false\"/>\n"
        + "  <graph>\n"
        + "    <coordinates>\n"
        + "      <dimension><axis><majorTicks/></axis></dimension>\n"
        + "      <dimension><axis><majorTicks/></axis></dimension>\n"
        + "    </coordinates>\n"
        + "    <interval positionModifier=\"stack\">\n"
        + "      <color variable=\"a\"/><x variable=\"b\"/><y variable=\"c\"/>\n"
        + "    </interval>\n"
        + "  </graph>\n"
        + "</visualization>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ByteBuffer noData() {
        return ByteBuffer.wrap(new byte[0]);
    }

    @Test
    public void writesPngOfTheSizeAsked() throws Exception {
        final File png = new File(folder.getRoot(), "chart.png");
        final boolean written = new ChartImager().RenderToFile(CHART.getBytes("UTF-8"), noData(), png.getPath(),
                ChartImager.PNG_IMAGE, 400, 300);
        assertTrue(written);
        final BufferedImage img = ImageIO.read(png);
        assertNotNull("a PNG is written", img);
        assertEquals(400, img.getWidth());
        assertEquals(300, img.getHeight());
    }

    @Test
    public void rendersZlibCompressedVizml() throws Exception {
        final ByteArrayOutputStream packed = new ByteArrayOutputStream();
        final DeflaterOutputStream out = new DeflaterOutputStream(packed);
        out.write(CHART.getBytes("UTF-8"));
        out.close();
        final BufferedImage img = new ChartImager().Render(ByteBuffer.wrap(packed.toByteArray()), noData(), 200, 150);
        assertNotNull(img);
        assertEquals(200, img.getWidth());
        assertEquals(150, img.getHeight());
    }

    @Test(expected = DataFormatException.class)
    public void refusesBadPackedData() throws Exception {
        new ChartImager().Render(ByteBuffer.wrap(CHART.getBytes("UTF-8")), ByteBuffer.wrap(new byte[] { 1, 2, 3 }), 200, 150);
    }
}
