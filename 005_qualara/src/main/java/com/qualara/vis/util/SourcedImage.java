package com.qualara.vis.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Provides a unified wrapper for images loaded from URL or file.
 */
public class SourcedImage {


    private final Image image;

    private final String sourceURL;


    private SourcedImage(Image image, URL url) {
        this.image = image;
        this.sourceURL = url.toString();
    }


    private SourcedImage(Image image, String path) {
        this.image = image;
        this.sourceURL = "file://" + new File(path).getAbsolutePath();
    }


    public Image getImage() {
        return image;
    }



    public String getSourceURL() {
        return sourceURL;
    }


    private static final Map cache = Collections.synchronizedMap(new WeakHashMap());


    /**
     *
     * @param fileNameOrURL can be a URL (optionally wrapped in "url(...)"),
     * a file name or a class path resource name.
     * @return the wrapper for the image.
     */
    public static SourcedImage createSourcedImage(String fileNameOrURL) {
        // An empty name is neither looked up nor cached.
        if (fileNameOrURL == null || fileNameOrURL.length()==0) return null;

        // Cache keys are the caller's string; the file branch reassigns that variable, so a file
        // result is stored under its canonical path.
        SourcedImage img = (SourcedImage) cache.get(fileNameOrURL);
        if (img != null) return img;

        try {

            // 1st try to open as URL:
            try {

                // A malformed URL throws, which moves on to the file and class path attempts.
                URL url = new URL(stripURLToken(fileNameOrURL));
                img = new SourcedImage(Toolkit.getDefaultToolkit().createImage(url), url);

            } catch (Exception e) {
                // Next try to open as local file:
                File graphicFile = new File(fileNameOrURL);
                if (graphicFile.canRead()) {
                    fileNameOrURL = graphicFile.getCanonicalPath();
                    img = new SourcedImage(Toolkit.getDefaultToolkit().createImage(fileNameOrURL), fileNameOrURL);

                } else {
                    // Finally try to load as class path resource:
                    URL res = SourcedImage.class.getClassLoader().getResource( fileNameOrURL );
                    // A missing resource makes this throw, so the failure is logged and null is
                    // cached under the name.
                    BufferedImage src = ImageIO.read( res );
                    img = new SourcedImage( src, fileNameOrURL );
                }
            }

        } catch (Exception e) {
            Log.warning("Could not access image: " + fileNameOrURL + " because " + e);
        }

        // A failed load stores null, so later lookups miss the cache and retry.
        cache(fileNameOrURL, img);

        return img;
    }



    public static void cache( String imageName, SourcedImage img ) {
    	cache.put( imageName, img );
    }


    private static String stripURLToken( String path ) {
    	if ( path.startsWith( "url(" )) {
    		// Removes the "url(" prefix and the last character, assumed to be the closing bracket.
    		return path.substring(4, path.length() -1 ).trim();
    	} else {
    		return path;
    	}
    }


}
