/*
 * Image test driven by a chart XML file. run validates the XML, parses it into a specification,
 * points missing delimited data files at local copies, renders with fixed credentials and writes
 * PNG output, then lets the base class compare the result. Each category of engine or I/O
 * exception maps to a Result through setResultFromThrowable, which may keep the stored result if
 * the failure text is unchanged. Runtime exceptions are printed and rethrown; every other outcome
 * notifies listeners.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Credentials;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.DroppedFeatureException;
import com.qualara.vis.exception.ValidationException;
import com.qualara.vis.exception.VisualizationDataException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationSpecificationException;
import com.qualara.vis.exception.VisualizationSystemException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.imageio.ImageIO;

public class XmlTest extends Test {

    /**
     * Same fallback data directory as in the base class, relative to the working directory.
     */
    private static final String PATH_TO_DATA_BULID_OUTPUT =
            ".." + File.separator + ".." + File.separator +
            "samples" + File.separator + "data" + File.separator;

    /**
     * Supplies one fixed name and password for every URL the engine asks about; the adding,
     * clearing and query methods throw UnsupportedOperationException.
     */
    protected static final Credentials credentials = new Credentials() {

        public String getNameFor(String url) throws VisualizationException {
            return "admin";
        }

        public String getPasswordFor(String url) throws VisualizationException {
            return "PASSWORD_PLACEHOLDER";
        }

        public void addCredentials(String url, String name, String password) {
            throw new UnsupportedOperationException();
        }

        public void clearCredentials(String url) {
            throw new UnsupportedOperationException();
        }

        public boolean containsCredentials(String url) {
            throw new UnsupportedOperationException();
        }
    };

    private File chartXMLFile;

    /**
     * The test name is the file name minus its last four characters, taken to be .xml. For
     * example, bar.xml gives test name bar, rendering bartmp.png and known image bar.png.
     */
    public XmlTest(File xmlFile, TestEnvironment testEnv) throws IOException {
        super(xmlFile.getName().substring(0, xmlFile.getName().length() - ".xml".length()),
                xmlFile, testEnv);
        this.chartXMLFile = xmlFile;
    }

    @Override
    public String toString() {
        return chartXMLFile.toString();
    }

    public File getInputFile() {
        return chartXMLFile;
    }

    /**
     * Validation reads the XML through its own reader, so a separate reader is opened for
     * rendering, and a validation failure stops the run before any rendering. Catch order decides
     * the Result: the named engine exceptions are matched before the general
     * VisualizationException, and assertion and I/O failures count as ERROR.
     */
    public void run() {
        Reader xmlInputStream = null;
        try {
            xmlSerialization.validate(getXMLInput());
            xmlInputStream = getXMLInput();
            renderTest(xmlInputStream);
        } catch (DroppedFeatureException t) {
            setResultFromThrowable(Result.UNSUPPORTED, t);
        } catch (VisualizationInternalException t) {
            setResultFromThrowable(Result.UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION, t);
        } catch (ValidationException t) {
            setResultFromThrowable(Result.UNKNOWN_INVALID_CHARTXML, t);
        } catch (VisualizationSpecificationException t) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, t);
        } catch (VisualizationDataException t) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, t);
        } catch (VisualizationSystemException t) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, t);
        } catch (AssertionError t) {
            setResultFromThrowable(Result.ERROR, t);
        } catch (FileNotFoundException t) {
            setResultFromThrowable(Result.ERROR, t);
        } catch (IOException t) {
            setResultFromThrowable(Result.ERROR, t);
        } catch (VisualizationException t) {
            setResultFromThrowable(Result.ERROR, t);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // A failure to close is ignored so that it cannot replace the outcome already
            // recorded.
            try {
                if (xmlInputStream != null) {
                    xmlInputStream.close();
                }
            } catch (IOException ex) {
                // no-op
            }
        }
        fireStateChanged();
    }

    /**
     * Each call opens a new UTF-8 reader, which the caller must close.
     */
    public Reader getXMLInput() throws IOException {
        return new InputStreamReader(new FileInputStream(chartXMLFile), "utf-8");
    }

    /**
     * Same sequence as the base renderTest but reading from a reader; updateState runs only after
     * the PNG is written and closed.
     */
    private void renderTest(Reader vizSpec) throws FileNotFoundException, IOException, VisualizationException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getTestFile());
            render(vizSpec, fos);
            fos.close();
            updateState();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Unlike the base render, this path ignores textLayoutAllowed and getDefaultSize and renders
     * at the visualization's own size.
     */
    private void render(Reader vizSpec, FileOutputStream fos) throws IOException, VisualizationException {
        VisualizationFactory factory = VisualizationFactory.getInstance();
        VisualizationSpecification tmpVizSpec = new VisualizationSpecification(vizSpec);
        adjustForData(tmpVizSpec);
        // Credentials are attached before makeImage so that the engine can use them while
        // producing the image.
        Visualization viz = factory.makeVisualization(tmpVizSpec);
        viz.setCredentials(credentials);
        try {
            BufferedImage ri = (BufferedImage) (factory.makeImage(viz));
            ImageIO.write(ri, "PNG", fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * A missing delimited data file is pointed at a file of the same name next to the chart XML,
     * or else under the fallback directory. For example, a path /old/sales.csv that does not exist
     * becomes <xml dir>/sales.csv if that file exists.
     */
    private void adjustForData(VisualizationSpecification vizSpec) {
        DataSpecification[] dataSpecs = vizSpec.getDataSpecifications();
        for (int i=0; i<dataSpecs.length; i++) {
            DataSpecification next = dataSpecs[i];
            if (next instanceof DelimitedFileSourceSpecification) {
                DelimitedFileSourceSpecification dims = (DelimitedFileSourceSpecification) next;
                String filePath = dims.getFilePath();
                File srcFile = new File(filePath);
                if (!srcFile.exists()) {
                    // See if the datasheet is next to the chart xml file
                    String fileName = srcFile.getName();
                    String newFilePath = chartXMLFile.getParentFile().getAbsolutePath() + File.separator + fileName;
                    File dataParentFile = new File(newFilePath);
                    if (!dataParentFile.exists()) {
                        newFilePath = PATH_TO_DATA_BULID_OUTPUT + fileName;
                        File dataBuildOutputFile = new File(newFilePath);
                        if (dataBuildOutputFile.exists()) {
                            dims.setFilePath(newFilePath);
                        }
                    } else {
                        dims.setFilePath(newFilePath);
                    }
                }
            }
        }
    }
}
