package com.qualara.vis.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/**
 *  This class ensures that an image is loaded.  
 *  
 */
@Copyright("Copyright Example Corp.")
public class ImageLoader
{
    private ImageLoader()
    {
    }

    /**
     *  Waits for an image to be loaded.  Note that this method will wait indefinitely
     *  until the image has either been loaded, aborted or in an error state.
     *  
     * @param image the image to check.
     */
    public static void ensureLoaded(Image image)
    {
        ImageLoadObserver observer = new ImageLoadObserver();
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        // if load finished immediately, then we're done
        if (toolkit.prepareImage(image,-1,-1,observer))
        {
            return;
        }

        while (!observer.finished)
        {
            // poll the current load status
            toolkit.checkImage(image, -1, -1, observer);

            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private static class ImageLoadObserver implements ImageObserver
    {
        /**
         * Written by the image loading thread and read by the polling loop without
         * synchronization.
         */
        boolean finished = false;

        public boolean imageUpdate(Image image,
                                   int flags,
                                   int x,
                                   int y,
                                   int w,
                                   int h)
        {
            // Reset each call so only the latest flags decide whether loading has ended.
            finished = false;

            if ( (flags & ImageObserver.ERROR) != 0 )
            {
                finished = true;
            }
            else if ( (flags & ImageObserver.ABORT) != 0 )
            {
                finished = true;
            }
            else if ( (flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0)
            {
                finished = true;
            }

            // Returning false tells the toolkit to stop sending updates.
            return !finished;
        }
    }
}
