/*
 * Checks the comparison helpers of Images on small PNGs made in memory. png makes a black image of
 * the given size with one coloured pixel and returns the encoded bytes as a stream. Two calls can
 * therefore differ in the position of that pixel or in the image size.
 */
package com.qualara.vis.imagetester.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * The image tester compares a rendered image with its stored master image.
 */
public class ImagesTest {

    /**
     * A new TYPE_INT_RGB image is all black, so only pixel (x, y) takes the colour rgb.
     */
    private static InputStream png(int width, int height, int x, int y, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Test
    public void comparesImagesPixelByPixel() throws IOException {
        assertTrue(Images.compareImageFiles(png(20, 10, 3, 4, 0xff0000), png(20, 10, 3, 4, 0xff0000)));
        // Same size, but the red pixel moves from (3, 4) to (3, 5), so the images must compare
        // unequal.
        assertFalse(Images.compareImageFiles(png(20, 10, 3, 4, 0xff0000), png(20, 10, 3, 5, 0xff0000)));
        // Same pixel, but the second image is 21 wide instead of 20, so the images must compare
        // unequal.
        assertFalse(Images.compareImageFiles(png(20, 10, 3, 4, 0xff0000), png(21, 10, 3, 4, 0xff0000)));
    }

    @Test
    public void differenceIconShowsWherePixelsDiffer() throws IOException {
        // The first image is white at (3, 4). Setting (0, 0) to 0 leaves the second image all
        // black, so (3, 4) is the only pixel that differs.
        ImageIcon icon = (ImageIcon) Images.createDifferenceIcon(png(20, 10, 3, 4, 0xffffff), png(20, 10, 0, 0, 0));
        assertNotNull(icon);
        BufferedImage difference = (BufferedImage) icon.getImage();
        assertEquals(20, difference.getWidth());
        // getRGB returns ARGB, so the alpha byte is masked off. The differing pixel reads white,
        // and the matching pixel (5, 5) reads black.
        assertEquals(0xffffff, difference.getRGB(3, 4) & 0xffffff);
        assertEquals(0, difference.getRGB(5, 5) & 0xffffff);
    }
}
