/*
 * Scales a BufferedImage to a target Dimension by drawing it through a scaled Graphics2D onto a
 * new image, optionally keeping its aspect ratio.
 */
package com.qualara.vis.graphboard.styleSheet.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class ImageResizer {

    public static BufferedImage resize(BufferedImage bufImages, Dimension dim, boolean keepAspectRatio) {

        // A zero width or height means there is no target size, so the input image comes back
        // unchanged.
        if ((dim.height == 0) || (dim.width == 0)) return bufImages;

        double scaleX = (double)dim.width / (double)bufImages.getWidth(null); 
        double scaleY = (double)dim.height / (double)bufImages.getHeight(null);

        if (keepAspectRatio) {
            // Both axes take the smaller factor so the result fits inside dim: 200x100 into
            // 100x100 gives 0.5 and 1, so both become 0.5 and the result is 100x50.
            if (scaleX > scaleY) scaleX = scaleY;
            else scaleY = scaleX;
        }

        // Each side is at least 1 pixel, and TYPE_CUSTOM becomes TYPE_INT_ARGB because the
        // BufferedImage constructor does not accept TYPE_CUSTOM.
        BufferedImage newImage = new BufferedImage (
                Math.max(1, (int)((double)bufImages.getWidth(null) * scaleX)),
                Math.max(1, (int)((double)bufImages.getHeight(null) * scaleY)),
                (bufImages.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB : bufImages.getType());

        Graphics2D graphics2D = (Graphics2D) newImage.getGraphics();
        graphics2D.scale(scaleX, scaleY);
        graphics2D.drawImage(bufImages, 0, 0, null);

        return newImage;
    }
}
