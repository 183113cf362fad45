/*
 * Pairs an AWT Image with a string form of where it came from, and caches instances by lookup
 * string. The factory tries the string as a URL, then as a readable file, then as a class-path
 * resource. A failure on every route is logged and yields null.
 */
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

public class SourcedImage {
    private final Image image;
    private final String sourceURL;
    /**
     * Keys are weak, so an entry can disappear once its key string is no longer referenced
     * elsewhere. The synchronized wrapper lets several threads share the cache.
     */
    private static final Map cache = Collections.synchronizedMap(new WeakHashMap());
    
    private SourcedImage(Image image,URL loc) {
        this.image = image;
        sourceURL = loc.toString();
    }
    
    private SourcedImage(Image image,String loc) {
        this.image = image;
        sourceURL = "file://"+(new File(loc).getAbsolutePath());
    }
 
    public Image getImage() {
        return image;
    }
    
    public String getSourceURL() {
        return sourceURL;
    }
    
    public static SourcedImage createSourcedImage(String url) {
    	if( url==null || url.length()==0 )
    		return null;
    	
    	SourcedImage result = (SourcedImage) cache.get(url);
    	if( result!=null )
    		return result;
    	
    	try {
        	try {
    			// An optional url(...) wrapper is stripped first. A string that is not a valid URL
    			// throws, which moves on to the file and resource routes.
    			URL u = new URL(stripURLToken(url));
    			result = new SourcedImage(Toolkit.getDefaultToolkit().createImage(u),u);    
    		} catch (Exception e) {
    			File f   = new File(url);
    			if( f.canRead() ) {
    				// url now holds the canonical path, which is also the key that cache stores
    				// under at the end.
    				url      = f.getCanonicalPath();
    				result   = new SourcedImage(Toolkit.getDefaultToolkit().createImage(url),url);    				
    			}
    			else {		// Might work if the image is from a jar.
    				URL resource = SourcedImage.class.getClassLoader().getResource(url);
    		    	// An unknown resource gives a null URL, which makes ImageIO.read throw
    		    	// IllegalArgumentException. The outer catch logs that failure.
    		    	BufferedImage bim    = ImageIO.read(resource);
    				result = new SourcedImage(bim,url);
    			}
    		}
		} catch (Exception e) {
			Log.warning("SourcedImage","createSourcedImage","Could not access image: "+url+" because "+e);
		} 
    	// A null result is stored as well, but since get returns null for it, a later call still
    	// tries to load again.
    	cache(url,result);
		return result;
    }
    
    public static void cache(String url,SourcedImage result) {
    	cache.put(url, result);
    }
    
    
    /**
     * If the string is wrapped as url(...), returns the trimmed content
     * between the parentheses; otherwise returns the string unchanged.
     */
    private static String stripURLToken(String hashString){
    	if (hashString.startsWith("url(")){
    		// Drops the first four characters and the last one. For example, "url( img.png )"
    		// becomes "img.png".
    		hashString = hashString.substring(4, hashString.length()-1).trim();
    	}
    	return hashString;
    }
}
