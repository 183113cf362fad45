package com.qualara.vis.specification.data;

import com.qualara.vis.exception.SpecificationException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The StreamingSourceSpecification creates a data source for the
 * VisualizationSpecification which is read from a URL.
 *
 */
public final  class StreamingSourceSpecification extends DataSpecification {

    /**
     * Creates an empty StreamingSourceSpecification.
     */
    public StreamingSourceSpecification() {
    }

    /**
     * Create a new StreamingSourceSpecification with the given URL.
     *
     * @param jarURL the URL to use as the source for this data specification
     */
    public StreamingSourceSpecification(URL jarURL) {
        super();
        // A null URL is rejected at once.
        if (jarURL == null) {
            throw new NullPointerException("instanceURL is null");
        }
        // Stored as text, so getURL must parse it back and can fail on a bad stored string.
        setAttribute("url", String.valueOf(jarURL));
    }

    public URL getURL() {
        String urlString = getAttributeAsString("url");
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            // A stored text that does not parse as a URL becomes a SpecificationException, so
            // callers never see MalformedURLException.
            throw new SpecificationException("Corrupt URL: " + urlString);
        }
    }
}
