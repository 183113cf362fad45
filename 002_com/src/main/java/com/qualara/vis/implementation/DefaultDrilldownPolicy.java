package com.qualara.vis.implementation;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Locale;

/**
 * <code>DefaultDrilldownPolicy</code> is the default implementation
 * for <code>{@link DrillDownPolicy}</code>.<br>
 * For drill down links ending with ".xml", the link is read as an XML
 * file, and a <code>{@link VisualizationSpecification}</code> will be
 * created from it.<br> For all other links, a browser will be spawned
 * and show this URL.
 */
public class DefaultDrilldownPolicy implements DrillDownPolicy {

    /**
     * The component whose visualization receives the new specification; the component argument
     * passed to handleLink is not used for this.
     */
    private VisualizationComponent component;

    /**
     * Creates an instance of this class for the specified visualization
     * component.
     */
    public DefaultDrilldownPolicy(VisualizationComponent component)
    {
        this.component = component;
    }

    /**
     * Handles the drilldown link by reading it as XML or showing it in a browser
     */
    public void handleLink(String link, VisualizationComponent component) {
        // The suffix test is case-sensitive, so a link ending in ".XML" is sent to the browser
        // instead of being read.
        if(link.endsWith(".xml"))
            readXML(link);
        else
            showURLInBrowser(link);
    }


    /**
     * Create proper reader, then create the new
     * <code>VisualizationSpecification</code> and replace the old one for the
     * parent component
     *
     * @param link File path to the XML file
     */
    private void readXML(String link) {
        try {
            File file = new File(link);
            // If the path cannot be read as given, it is retried under the directory named by the
            // user.dir property.
            if(!file.canRead())
                file = new File(System.getProperty("user.dir"), link);
            
            Reader reader;
            // When neither path is readable, the link is tried as a URL and then as a classpath
            // resource.
            if(file.canRead())
                reader = new FileReader(file);
            else
                reader = getReaderFromNonFile(link);
            // getReaderFromNonFile returns null only when every lookup failed, so this turns that
            // case into the same IOException path as other read failures.
            if(reader == null)
                throw new IOException("Cannot read " + link);

            VisualizationSpecification spec = new VisualizationSpecification(reader);
            // The current specification is replaced only after the new one was built; on any
            // exception it stays in place.
            component.getVisualization().setSpecification(spec);

        } catch (IOException e) {
            // Read failures reach the error handler wrapped as VisualizationIOException; nothing
            // is thrown to the caller.
            component.getErrorHandler().handleThrowable(
                    new VisualizationIOException(e));
        }
        catch (VisualizationException e) {
            component.getErrorHandler().handleThrowable(e);
        }
    }

    /**
     * Creates a Reader based on a URL or resource
     *
     * @param link the URL or resource path
     */
    private Reader getReaderFromNonFile(String link) {
        Reader reader;
        try {
            reader = new InputStreamReader(new URL(link).openStream());
        } catch (Exception ex) {
            try {
                // getResourceAsStream returns null for a missing resource, and InputStreamReader
                // rejects a null stream, which is what moves control on to the lowercased name.
                reader = new InputStreamReader(getClass().getResourceAsStream("/" + link));
            } catch (Exception e) {
                // Locale.US keeps the lowercasing independent of the default locale.
                InputStream in = getClass().getResourceAsStream("/" + link.toLowerCase(Locale.US));
                reader = in == null ? null : new InputStreamReader(in);
            }
        }
        return reader;
    }

    /**
     * Launches the platform browser for the given URL.
     */
    private void showURLInBrowser(String url) {
        boolean windows = isWindowsPlatform();

        try {
            if (windows) {
                String[] cmd = {"rundll32", "url.dll,FileProtocolHandler", url};
                Runtime.getRuntime().exec(cmd);
            }
            else {
                // Under Unix, Netscape has to be running for the "-remote"
                // command to work.  So, we try sending the command and
                // check for an exit value.  If the exit command is 0,
                // it worked, otherwise we need to start the browser.
                String[] cmd = {"netscape", "-remote", "openURL(" + url + ")"};
                // waitFor blocks the calling thread until the remote command exits.
                Process p = Runtime.getRuntime().exec(cmd);
                // wait for exit code -- if it's 0, command worked,
                // otherwise we need to start the browser up.
                int exitCode = p.waitFor();
                if (exitCode != 0) {
                    // Command failed, start up the browser
                    cmd = new String[] {"netscape", url};
                    p = Runtime.getRuntime().exec(cmd);
                }
            }
        }
        catch (Exception x) {
            // Launch failures, including a missing browser command, are only logged.
            Log.warning("DrillDownController", "showURLInBrowser",
                    "Error: " + x.toString());
        }
    }

    private boolean isWindowsPlatform() {
        String os = System.getProperty("os.name");
        // A missing os.name property counts as non-Windows.
        return (os != null && os.startsWith("Windows"));
    }
}
