/*
 * Turns a string or a file into a Bundle whose type is judged from the file's suffix and, for
 * text, from its first lines. make reads a string as an existing path, then as a URL copied to a
 * local file, and otherwise as text saved to a temporary file. typeOf picks the type, and read
 * loads what that type needs and stores it through setContents. Bundle calls fetch and read later
 * for bundles that hold only an origin.
 */
package com.qualara.vis.autovis.extractor;

import com.qualara.vis.Source;
import com.qualara.vis.autovis.builder.source.SourceAutoBuilder;
import com.qualara.vis.util.XmlSerialization;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.w3c.dom.Document;

/**
 * Makes bundles from files, folders, URLs and text, and decides their type from what they hold.
 */
public class BundleBuilder {

    /**
     * The string names a file or folder, or is a URL; anything else is taken as text, which is
     * kept in a file of its own.
     */
    public static Bundle make(String source) throws Exception {
        final File file = new File(source);
        // A path that exists wins over any reading of the same string as a URL.
        if (file.exists()) {
            return make(file);
        }
        if (isURL(source)) {
            final String path = new URL(source).getPath();
            final String name = path.substring(path.lastIndexOf('/') + 1);
            return make(name.length() == 0 ? source : name, source, fetch(source));
        }
        // The text is written in the platform's default encoding, and the temp file's path becomes
        // the origin, so fetch later finds it as a plain file.
        final File text = File.createTempFile("autovis", ".txt");
        final Writer writer = new FileWriter(text);
        try {
            writer.write(source);
        } finally {
            writer.close();
        }
        return make("Text", text.getAbsolutePath(), text);
    }

    public static Bundle make(File file) throws Exception {
        return make(file.getName(), file.getAbsolutePath(), file);
    }

    /**
     * The type is decided before reading because read switches on it.
     */
    private static Bundle make(String name, String origin, File file) throws Exception {
        final Bundle bundle = new Bundle(name, typeOf(file), origin, new Date());
        read(bundle, file);
        return bundle;
    }

    private static boolean isURL(String source) {
        try {
            new URL(source);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * A local file for the origin: the file a path or file URL names, or a copy of what any other
     * URL holds.
     */
    static File fetch(String origin) throws Exception {
        if (!isURL(origin)) {
            return new File(origin);
        }
        final URL url = new URL(origin);
        // File URLs already name a local file, so nothing is copied.
        if ("file".equals(url.getProtocol())) {
            return new File(url.toURI());
        }
        final String path = url.getPath();
        final int dot = path.lastIndexOf('.');
        // The copy keeps the URL's suffix so that typeOf can see it. The dot counts only after the
        // last slash: '/x/a.csv' gives '.csv', while '/d.v/file' gets the default temp suffix and
        // so types as RAW.
        final File copy = File.createTempFile("autovis", dot > path.lastIndexOf('/') ? path.substring(dot) : null);
        final InputStream in = url.openStream();
        try {
            final OutputStream out = new FileOutputStream(copy);
            try {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy;
    }

    /**
     * Reads from the file what the bundle's type needs.
     */
    static void read(Bundle bundle, File file) throws Exception {
        Source source = null;
        Document document = null;
        BufferedImage image = null;
        // Only DATA, XML and IMAGE load content; every other type keeps all three null but still
        // gets the file.
        switch (bundle.getType()) {
            case DATA:
                source = SourceAutoBuilder.makeSource(file);
                break;
            case XML:
                final InputStream in = new FileInputStream(file);
                try {
                    document = new XmlSerialization().parse(in);
                } finally {
                    in.close();
                }
                break;
            case IMAGE:
                // ImageIO.read returns null when no installed reader accepts the file.
                image = ImageIO.read(file);
                break;
            default:
                break;
        }
        bundle.setContents(file, source, document, image);
    }

    private static BundleType typeOf(File file) throws Exception {
        if (file.isDirectory()) {
            return BundleType.DIRECTORY;
        }
        final String name = file.getName().toLowerCase(Locale.US);
        // With no dot, lastIndexOf gives -1 and the suffix is the whole lower-cased name, so a
        // file named 'zip' counts as a zip.
        final String suffix = name.substring(name.lastIndexOf('.') + 1);
        if (suffix.equals("zip") || suffix.equals("jar")) {
            return BundleType.ZIP;
        }
        if (suffix.equals("xml")) {
            return BundleType.XML;
        }
        // Image suffixes come from the installed ImageIO readers; they are checked after zip and
        // xml, so those two never become images.
        final String[] imageSuffixes = ImageIO.getReaderFileSuffixes();
        for (int i = 0; i < imageSuffixes.length; i++) {
            if (suffix.equals(imageSuffixes[i])) {
                return BundleType.IMAGE;
            }
        }
        if (suffix.equals("csv")) {
            return BundleType.DATA;
        }
        if (suffix.equals("txt") || suffix.equals("text")) {
            return isDelimited(file) ? BundleType.DATA : BundleType.TEXT;
        }
        return BundleType.RAW;
    }

    /**
     * A text whose first two lines hold the same number of commas, at least one, is a table.
     */
    private static boolean isDelimited(File file) throws Exception {
        final BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            final String first = reader.readLine();
            final String second = reader.readLine();
            if (first == null || second == null) {
                return false;
            }
            // Commas are counted as the length lost by removing them: 'a,b,c' over '1,2,3' gives 2
            // and 2, a table, while 'a,b' over 'x' gives 1 and 0.
            final int commas = first.length() - first.replace(",", "").length();
            return commas > 0 && commas == second.length() - second.replace(",", "").length();
        } finally {
            reader.close();
        }
    }
}
