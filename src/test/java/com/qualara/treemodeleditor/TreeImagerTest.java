/*
 * Renders a tree from a test resource through TreeImager, once deflate-compressed to PNG and once
 * plain to EMF. The PNG test checks that the image's pixel size matches calculateSizeArray for the
 * same tree and settings. It also checks that collapsing the root in the display settings shrinks
 * both dimensions. The EMF test runs only where a display is available.
 */
package com.qualara.treemodeleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rendering a tree to an image file, as the host program asks for it.
 */
public class TreeImagerTest {

    /**
     * Display settings with no content, so the tree is drawn without any saved node state.
     */
    private static final String NO_SETTINGS = "<tv:displayData xmlns:tv=\"http://xml.treevendor.example/treeview\"/>";
    /**
     * Display settings that make node 0 the active, selected and collapsed node.
     */
    private static final String COLLAPSED_ROOT =
        "<tv:displayData xmlns:tv=\"http://xml.treevendor.example/treeview\">"
        + "<nodeState activeNode=\"0\" selectedNodes=\"0\" collapsedNodes=\"0\"/></tv:displayData>";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void rendersCompressedModelAndAppliesDisplaySettings() throws Exception {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        // renderToFile receives the deflated bytes while calculateSizeArray receives the raw
        // bytes, and both describe the same tree.
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        deflater.write(TreeEditorTest.readTree());
        deflater.close();

        File png = new File(mFolder.getRoot(), "tree.png");
        TreeImager imager = new TreeImager();
        assertTrue(imager.renderToFile(compressed.toByteArray(), NO_SETTINGS.getBytes("UTF-8"), png.getPath(),
                                       TreeImager.IMAGE_PNG, false));
        BufferedImage image = ImageIO.read(png);

        long[] full = imager.calculateSizeArray(TreeEditorTest.readTree(), NO_SETTINGS.getBytes("UTF-8"));
        // Index 0 of the size array is the width and index 1 is the height, matching the rendered
        // image in pixels.
        assertEquals(full[0], image.getWidth());
        assertEquals(full[1], image.getHeight());
        // with its root collapsed the tree is a single node
        long[] collapsed = imager.calculateSizeArray(TreeEditorTest.readTree(), COLLAPSED_ROOT.getBytes("UTF-8"));
        assertTrue(collapsed[0] < full[0] && collapsed[1] < full[1]);
    }

    @Test
    public void writesEmf() throws Exception {
        // assumeFalse skips the test rather than failing it on a headless machine.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File emf = new File(mFolder.getRoot(), "tree.emf");
        assertTrue(new TreeImager().renderToFile(TreeEditorTest.readTree(), null, emf.getPath(), TreeImager.IMAGE_EMF, false));
        // Only the file's size is checked, not its content.
        assertTrue(emf.length() > 100);
    }
}
