package com.qualara.vis.mapio;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLStreamHandler;

/**
 * Resolves file logical names in map files to {@code URI}s.
 * 
 * The routines here convert the map logical name and location to a specific uri.
 * Names not ending in ".smz" or ".tmp" are resolved against the map directory
 * with the ".smz" extension added.
 * 
 * On Windows, if the name contains no "+" sign, ":file" is replaced by ":+file".
 * Only the "file", "xibmsmz" and "spsscr" schemes are accepted.
 * 
 */

@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Northwind\r\n" + //
        "\r\n" + //
        "Northwind Products: Visualization Designer\r\n" + //
        "\r\n" + //
        "© Copyright Northwind Corp. 2012\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + //
        "Schedule Contract with Northwind Corp.\r\n" + //
        "\r\n")
public final class MapURIResolver {

    /**
     * The instance.
     */
    private static final MapURIResolver INSTANCE = new MapURIResolver();

    /**
     * Optional stream handler for converting xibmsmz: to an open stream.
     */
    private URLStreamHandler xibmsmzHandler = null;

    /* directory where maps are stored */
    private File mapFileDirectory;

    /**
     * Gets the single instance of MapReferenceResolver.
     * 
     * @return single instance of MapReferenceResolver
     */
    public static MapURIResolver getInstance() {
        // This is a singleton, so the map directory and handler are process-wide settings.
        return INSTANCE;
    }

    /**
     * Sets the directory for where SMZ maps are saved 
     * 
     * @param mapFileDirectory the directory
     */
    public void setMapDirectory(File mapFileDirectory) {
        // With a null directory, bare names resolve against the working directory.
        this.mapFileDirectory = mapFileDirectory;
    }

    /**
     * Specifies a handler that can open xibmsmz references as InputStreams.
     * 
     * <p>
     * If provided, this handler opens xibmsmz streams instead of {@code URI.toURL().openStream()}.
     * If the handler throws an exception, the open will not be retried by {@code URI.toURL().openStream()},
     * so the handler must be written to support all forms of xibmsmz references.
     * </p>
     * 
     * @param handler
     *            a URLStreamHandler to use to open xibmsmz: streams
     */
    public void setXibmsmzHandler(URLStreamHandler handler) {
        this.xibmsmzHandler = handler;
    }

    /**
     * Converts a logical file name (as found in a map file reference) to a URI.
     * 
     * @param mapFile
     *            the mapFile (location + logical name)
     * @return URI for value
     * @throws BadParameterException
     *             the bad parameter exception
     */
    URI toURI(String mapFile) throws BadParameterException {

        try {
            Log.entering(mapFile);
            if (mapFile == null) {
                throw new BadParameterException("mapFile", null);
            }
            String checkedFile = mapFile;
            // For example, "world" with directory /maps becomes "/maps/world.smz", while "a.smz"
            // is used unchanged.
            if (!mapFile.endsWith(".smz") && !mapFile.endsWith(".tmp")) {
                checkedFile = new File(mapFileDirectory, mapFile + ".smz")
                        .getAbsolutePath();
            }

            // on Windows, preface "file" with a "+" unless the name already has one
            String OS = System.getProperty("os.name", "Windows").toLowerCase();
            // If os.name is absent, the default "Windows" selects this branch. A "+" anywhere in
            // the name suppresses the replacement. For example, "xibmsmz:file/x.smz" becomes
            // "xibmsmz:+file/x.smz".
            if (OS.indexOf("win") >= 0 && (checkedFile.indexOf("+") == -1)) {
                checkedFile = checkedFile.replace(":file", ":+file");

            }
            URI uri = null;
            File file = new File(checkedFile);
            // A readable local file wins over URI parsing. The result can therefore change once
            // the file appears, which also changes the registry cache key.
            if (file.canRead()) {
                uri = file.toURI();
            } else {
                // may actually be a uri
                try {
                    uri = new URI(checkedFile);
                } catch (URISyntaxException e) {
                    throw new BadParameterException("mapFile", mapFile);
                }
            }
            // reject if no uri scheme or not a scheme we recognize
            String scheme = uri.getScheme();
            // Relative URIs and every other scheme are rejected. For example, an "http:" name
            // fails here.
            if (scheme == null || (!scheme.equals("file") && !scheme.equals("xibmsmz") && !scheme.equals("spsscr"))) {
                throw new BadParameterException("source", mapFile);
            }
            Log.exiting(uri);
            return uri;
        } catch (BadParameterException e) {
            Log.throwing(e);
            // The failure is logged and rethrown unchanged, so callers see only
            // BadParameterException.
            throw e;
        }
    }

    /**
     * Opens an input stream for a map file.
     * 
     * <p>
     * xibmsmz: references are opened with the handler set by {@link #setXibmsmzHandler}, if any.
     * </p>
     * 
     * @param uri the URI of the file
     * @return an open map file stream
     * @throws IOException if there is an IO error opening the stream
     */

    InputStream openStream(URI uri) throws IOException {
        URL url;
        
        String scheme = uri.getScheme();
        // The custom handler applies only to xibmsmz and only once it has been set. Other cases
        // use the standard protocol handlers.
        if (xibmsmzHandler != null && "xibmsmz".equals(scheme)) {
            String host = uri.getHost();
            int port = uri.getPort();
            String path = uri.getRawPath();
            // Opaque URIs such as "xibmsmz:name" have a null path and are refused.
            if (path != null && scheme != null) {
                // A port of -1, meaning none in the URI, makes URL use its default port.
                url = new URL(scheme, host, port, path, xibmsmzHandler);
            } else {
                throw new MalformedURLException("Cannot convert '" + uri.toString() + "' to URL for xibmsmz handler");
            }
        } else {
        	url = uri.toURL();
        }
        return url.openStream();
    }

}
