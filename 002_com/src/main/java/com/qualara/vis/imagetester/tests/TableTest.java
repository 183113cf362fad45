/*
 * Runs one chart XML file through the visualization engine into a table output file and checks
 * that file against a known-good copy. run validates the XML, reopens it and hands it to
 * renderTest, which opens the UTF-8 test file and lets render build the specification, repoint
 * missing delimited data files, create the visualization and call the subclass's runTable. Engine
 * and I/O failures become Result values instead of escaping, and fireStateChanged is called
 * afterwards. filesSame compares the saved output with the known-good stream line by line.
 */
package com.qualara.vis.imagetester.tests;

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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public abstract class TableTest extends Test {
    
    /**
     * This path is resolved against the working directory, not the XML file, and adjustForData
     * tries it only after the other two locations fail.
     */
    private static final String PATH_TO_DATA_BULID_OUTPUT = 
            ".." + File.separator + 
            ".." + File.separator + 
            "samples" + File.separator + 
            "data" + File.separator;
    
    private File chartXMLFile;
    private XmlTest xmlTest;
    
    protected TableTest(String name, File chartXMLFile, TestEnvironment env, String extension, XmlTest xmlTest) throws IOException {
        super(name, chartXMLFile, env, extension);
        this.chartXMLFile = chartXMLFile;
        this.xmlTest = xmlTest;
    }

    public String toString() {
        return chartXMLFile.toString();
    }

    public File getInputFile() {
        return chartXMLFile;
    }

    /**
     * Each call opens a new UTF-8 reader on the chart file, and the caller owns it and must close
     * it.
     */
    public Reader getXMLInput() throws IOException {
        FileInputStream fos = new FileInputStream(chartXMLFile);
        return new InputStreamReader(fos, "utf-8");
    }
    
    public void run() {
                
        Reader chartXMLReader = null;

        // Each failure below is recorded as a Result; specific types come before their supertypes
        // (FileNotFoundException before IOException, subclasses before VisualizationException) so
        // each reaches its own mapping.
        try {
            // Validation consumes its reader, so a second reader is opened for rendering.
            xmlSerialization.validate(getXMLInput());
            
            chartXMLReader = getXMLInput();
            renderTest(chartXMLReader);
        }
        catch (DroppedFeatureException e) {
            setResultFromThrowable(Result.UNSUPPORTED, e);
        } 
        catch (VisualizationInternalException e) {
            setResultFromThrowable(Result.UNKNOWN_VISUALIZATION_ENGINE_EXCEPTION, e);
        } 
        catch (ValidationException e) {
            setResultFromThrowable(Result.UNKNOWN_INVALID_CHARTXML, e);
        }
        catch (VisualizationSpecificationException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } 
        catch (VisualizationDataException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } 
        catch (VisualizationSystemException e) {
            setResultFromThrowable(Result.VISUALIZATION_ENGINE_GENERATED, e);
        } 
        catch (AssertionError e) {
            setResultFromThrowable(Result.ERROR, e);
        } 
        catch (FileNotFoundException e) {
            setResultFromThrowable(Result.ERROR, e);
        } 
        catch (IOException e) {
            setResultFromThrowable(Result.ERROR, e);
        }
        catch (VisualizationException e) { // catch this last so specific ones get caught above & produce better messages.
            setResultFromThrowable(Result.ERROR, e);
        }
        catch (RuntimeException e) { // catch any bugs that would otherwise blow out of the test
            // A RuntimeException is printed and rethrown, so fireStateChanged below is skipped on
            // that path, though the finally block still closes the reader.
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (chartXMLReader != null) {
                    chartXMLReader.close();
                }
            }
            catch (IOException e) {}
        }

        // This is reached after success or any caught failure, so the recorded result is in place
        // when the state change fires.
        fireStateChanged();        
    }

    private void renderTest(Reader chartXMLInput) throws FileNotFoundException, IOException, VisualizationException {                
        Writer testOut = null;
        
        try {
            testOut = new OutputStreamWriter(new FileOutputStream(getTestFile()), "utf-8");
            render(chartXMLInput, testOut);
            // The writer is closed before updateState so the output is complete on disk; the later
            // close in finally repeats on an already closed writer, which OutputStreamWriter
            // tolerates.
            testOut.close();
            updateState();
        }        
        finally {
            // This runs when rendering throws, so the test file handle is released before the
            // exception propagates to run.
            if (testOut != null) {
                testOut.close();
            }
        }        
    }

    private void render(Reader chartXMLInput, Writer testOut) throws IOException, VisualizationException {

        VisualizationFactory visFactory = VisualizationFactory.getInstance();

        VisualizationSpecification spec = new VisualizationSpecification(chartXMLInput);
        
        // Data paths are corrected before makeVisualization so the visualization is made from the
        // adjusted specification.
        adjustForData(spec);

        Visualization visualization = visFactory.makeVisualization(spec);

        runTable(visualization, testOut);
    }
    
    protected abstract void runTable(Visualization visualization, Writer output) throws VisualizationException, FileNotFoundException, IOException;
    
    /**
     * Repoints each delimited-file data source whose path does not exist, first to a file of the
     * same name beside the chart XML, then to that name under PATH_TO_DATA_BULID_OUTPUT; if
     * neither exists the path stays as given. For example, with "in/sales.csv" missing and the
     * chart at /t/a.xml, it becomes /t/sales.csv if present, else ../../samples/data/sales.csv.
     */
    private void adjustForData(VisualizationSpecification spec) {
        DataSpecification[] dataSpecs = spec.getDataSpecifications();
        
        for (int i=0; i<dataSpecs.length; i++) {
            DataSpecification curSpec = dataSpecs[i];
            if (curSpec instanceof DelimitedFileSourceSpecification) {
                
                DelimitedFileSourceSpecification dSpec = (DelimitedFileSourceSpecification) curSpec;
                
                File dataFile = new File(dSpec.getFilePath());
                if (!dataFile.exists()) {                    
                    // data file not in current path. see if it's in same parent dir as the xml file 
                    String fName = dataFile.getName();
                    String path2 = chartXMLFile.getParentFile().getAbsolutePath() + File.separator + fName;
                    if (!(new File(path2)).exists()) {
                        // no such file in same parent dir, try build output folder.
                        String path3 = PATH_TO_DATA_BULID_OUTPUT + fName;
                        File f3 = new File(path3);
                        if (f3.exists()) {
                            dSpec.setFilePath(path3);
                        }


                    }
                    else {
                        dSpec.setFilePath(path2);
                    }
                }
            }
        }
    }
    
    /**
     * Returns false when no known-good output exists. readLine drops line terminators, so only
     * line content and line count are compared, and two empty files count as the same.
     */
    protected boolean filesSame() throws IOException {        
        InputStream knownGoodInputStream = getKnownGoodStream();        
        if (knownGoodInputStream == null) {
            return false;
        }
        // Compare the known good output and the test output line by line
        BufferedReader knownGoodReader = new BufferedReader(new InputStreamReader(knownGoodInputStream, "utf-8"));
        BufferedReader testReader = new BufferedReader(new InputStreamReader(new FileInputStream(getTestFile()), "utf-8"));

        boolean result;
        try {
            String knownGoodLine;
            String testLine;
            while ((knownGoodLine = knownGoodReader.readLine()) != null) {
                testLine = testReader.readLine();
                if (testLine == null || knownGoodLine.equals(testLine) == false) {
                    // An early return still closes both readers through the finally block.
                    return false;
                }
            }
            // The known-good file is exhausted, so the files match only if the test output has no
            // extra line.
            result = testReader.readLine() == null; // read both files to the end and they're the same
        } catch (IOException e) {
            throw e;
        } finally {
            knownGoodReader.close();
            testReader.close();
        }
        return result;
    }
    
    public XmlTest getXmlTest() {
        return xmlTest;
    }      
}
