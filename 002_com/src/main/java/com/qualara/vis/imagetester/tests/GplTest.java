/*
 * Loads a GPL file, parses it, and translates it into a VisualizationSpecification. It applies a
 * default stylesheet when that resource exists and renders the result through renderTest. The
 * parsed and translated specs are cached lazily, and run clears both so every run reads the file
 * again. The first translation writes the spec's XML to a .gplxml file in the result directory if
 * none exists yet. That file is later compared by xmlSame and returned by getOldXMLInput. run maps
 * each exception type to a Result category.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.semantics.UndefinedException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationDataException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.imagetester.ImageTester;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

public class GplTest extends Test {
    private final File gplFile;
    private Specification gplSpec;
    private VisualizationSpecification visSpec;
    private File gplXMLFile;
    private StyleSheetAction styleAction;

    public GplTest(File gplFile, TestEnvironment environment) throws IOException {
        // Strips the four-character ".gpl" suffix, so "bar.gpl" becomes "bar"; a file name shorter
        // than four characters makes the substring index negative and throws.
        super(gplFile.getName().substring(0, gplFile.getName().length() - ".gpl".length()), gplFile, environment);
        File dir = getResultDirectory(environment, gplFile);
        // Appends "xml" to the full name, so "bar.gpl" becomes "bar.gplxml".
        gplXMLFile = new File(dir, gplFile.getName() + "xml");
        this.gplFile = gplFile;
        // The stylesheet is looked up next to the ImageTester class; when it is absent,
        // styleAction stays null and specs are used unstyled.
        final InputStream resourceAsStream = ImageTester.class.getResourceAsStream("defaultStyleSheet.vizstyle");
        if (resourceAsStream != null)
            styleAction = new StyleSheetAction(new String(Utilities.toByteArray(resourceAsStream)));
    }

    /**
     * Gives 400 by 300 only when the file contains neither "GRAPH:" nor "PAGE:"; otherwise it
     * returns null.
     */
    protected Dimension getDefaultSize() throws IOException {
        if (!containsExplicitSize()) {
            return new Dimension(400, 300);
        }
        return null;
    }

    public Specification getGplSpec() throws IOException, GplParsingException {
        if (gplSpec == null) {
            gplSpec = new GplParser().parse(Utilities.readFileContents(getInputFile()));
        }
        return gplSpec;
    }

    public File getInputFile() {
        return gplFile;
    }

    private VisualizationSpecification getVisSpec() throws GplTranslationException, GplParsingException, IOException, VisualizationException {
        if (visSpec == null) {
            // The stylesheet is applied before the XML file is written, so the stored XML includes
            // the style changes.
            visSpec = new GplTranslator().getVisualizationSpecification(getGplSpec());
            if (styleAction != null)
                styleAction.modify(visSpec);
            // An existing XML file is never overwritten here, so it stays as the saved earlier
            // output that later runs are compared against.
            if (!gplXMLFile.exists()) {
                writeGplXmlFile();
            }
        }
        return visSpec;
    }

    private boolean containsExplicitSize() throws IOException {
        String str = Utilities.readFileContents(getInputFile());
        // A plain substring search, so the markers count wherever they appear in the file text.
        return str.indexOf("GRAPH:") >= 0 || str.indexOf("PAGE:") >= 0;
    }

    public String toString() {
        return gplFile.toString();
    }


    public Reader getXMLInput() throws IOException {
        try {
            final StringWriter strBuf = new StringWriter();
            xmlSerialization.write(getVisSpec(), strBuf);
            return new StringReader(strBuf.getBuffer().toString());
        } catch (GplTranslationException e) {
            return null;
        } catch (GplParsingException e) {
            return null;
        } catch (VisualizationException e) {
            return null;
        }
    }

    public void run() {
        // Clearing both caches makes each run re-read, re-parse and re-translate the file, which
        // picks up edits made since the last run.
        gplSpec = null;
        visSpec = null;
        Reader xmlReader = null;
        try {
            renderGPL();
        } catch (final DroppedFeatureException e) {
            setResultFromThrowable(Result.UNSUPPORTED, e);
        } catch (final UndefinedException e) {
            setResultFromThrowable(Result.UNPARSEABLE_GPL, e);
        } catch (final VisualizationInternalException e) {
            setResultFromThrowable(Result.UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION, e);
        } catch (final ValidationException e) {
            setResultFromThrowable(Result.UNKNOWN_INVALID_CHARTXML, e);
        } catch (final VisualizationSpecificationException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } catch (final VisualizationDataException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } catch (final VisualizationSystemException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } catch (final FileNotFoundException e) {
            setResultFromThrowable(Result.ERROR, e);
        } catch (final IOException e) {
            setResultFromThrowable(Result.ERROR, e);
        } catch (final AssertionError e) {
            setResultFromThrowable(Result.ERROR, e);
        } catch (final VisualizationException e) {
            setResultFromThrowable(Result.ERROR, e);
        } catch (final GplParsingException e) {
            setResultFromThrowable(Result.UNPARSEABLE_GPL, e);
        } catch (final GplTranslationException e) {
            setResultFromThrowable(Result.UNTRANSLATEABLE_GPL, e);
        } catch (final RuntimeException e) {
            setResultFromThrowable(Result.ERROR, e);
        } catch (final Throwable t) {
            setResultFromThrowable(Result.ERROR, t);
        } finally {
            try {
                if (xmlReader != null) xmlReader.close();
            } catch (IOException e) {
            }
        }
        // Fired after every outcome, success included.
        fireStateChanged();
    }

    private void renderGPL() throws IOException, GplTranslationException, GplParsingException, VisualizationException {
        renderTest(getVisSpec());
    }

    private void writeGplXmlFile() throws IOException {
        // Nothing is written when no spec has been translated.
        if (visSpec == null) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(gplXMLFile);
            new XmlSerialization().write(visSpec, writer);
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Parses the stored XML and compares it to the current spec with equivalent; a missing file or
     * any throwable from reading, parsing or comparing yields false.
     */
    protected boolean xmlSame() {
        boolean same = false;
        if (gplXMLFile.exists()) {
            try {
                FileReader reader = new FileReader(gplXMLFile);
                VisualizationSpecification oldSpec = new VisualizationSpecification(reader);
                same = oldSpec.equivalent(visSpec);
            } catch (final Throwable t) {
            }
        }
        return same;
    }

    public boolean hasOldXMLInput() {
        return gplXMLFile.exists();
    }

    public boolean hasGPLInput() {
        // Every test of this kind is driven by a GPL file.
        return true;
    }

    public Reader getOldXMLInput() throws FileNotFoundException, UnsupportedEncodingException {
        // The stored XML is decoded as UTF-8.
        return new InputStreamReader(new FileInputStream(gplXMLFile), "utf-8");
    }
}
