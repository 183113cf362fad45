package com.qualara.vis.autovis.extractor;

import com.qualara.vis.Source;
import com.qualara.vis.autovis.resource.ResourceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;

import org.w3c.dom.Document;

/**
 * Something given to AutoVis (a file, a folder, a URL or some text) with what was read from it:
 * the file, and the data source, XML document or image that its type needs. A bundle restored from
 * the history holds only its name, type, origin and time of use; the rest is read again from the
 * origin when first asked for.
 */
public class Bundle implements Comparable<Bundle> {
    private final String name;
    private final BundleType type;
    private final String origin;
    private Date when;

    private boolean read;
    private File file;
    private Source source;
    private Document document;
    private BufferedImage image;

    /**
     * @param origin the path or URL the bundle was read from
     * @param when the time it was last used
     */
    public Bundle(String name, BundleType type, String origin, Date when) {
        this.name = name;
        this.type = type;
        this.origin = origin;
        this.when = when;
    }

    /**
     * Stores what was read from the local copy of the origin.
     */
    void setContents(File file, Source source, Document document, BufferedImage image) {
        this.file = file;
        this.source = source;
        this.document = document;
        this.image = image;
        read = true;
    }

    private void read() throws Exception {
        // Once setContents has run, nothing is fetched again. Until then every getter fetches the
        // origin and reads it.
        if (!read) {
            BundleBuilder.read(this, BundleBuilder.fetch(origin));
        }
    }

    public String getName() {
        return name;
    }

    public BundleType getType() {
        return type;
    }

    public String getOrigin() {
        return origin;
    }

    public Date getWhen() {
        return when;
    }

    public void setUsedNow() {
        when = new Date();
    }

    public File getFile() throws Exception {
        read();
        return file;
    }

    public Source getSource() throws Exception {
        read();
        return source;
    }

    public Document getDocument() throws Exception {
        read();
        return document;
    }

    public BufferedImage getImage() throws Exception {
        read();
        return image;
    }

    /**
     * The icon of the bundle's type.
     */
    public Icon getIcon() {
        // Locale.US keeps the lowercase name independent of the default locale.
        return ResourceManager.getIcon(type.name().toLowerCase(Locale.US));
    }

    /**
     * Bundles of the same type read from the same place are the same entry of the history.
     */
    public boolean equivalent(Bundle other) {
        // The name and time are not compared, so a renamed or re-read bundle of the same origin is
        // the same entry.
        return type == other.type && origin.equals(other.origin);
    }

    /**
     * The most recently used first.
     */
    public int compareTo(Bundle other) {
        // The arguments are reversed so that later times sort first. Both times must be non-null.
        return other.when.compareTo(when);
    }
}
