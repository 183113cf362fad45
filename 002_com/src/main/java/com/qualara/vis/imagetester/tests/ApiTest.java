/*
 * Runs one no-argument suite method that returns a VisualizationSpecification. It checks that
 * writing the spec to XML and parsing it back gives an equal spec, then renders it as a PNG to the
 * file from getTestFile. Each call to getVisualizationSpecification builds a fresh suite instance
 * and spec, so run and getXMLInput never share one. Failures are sorted into a round-trip
 * mismatch, an unsupported operation, or a general error.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

public class ApiTest extends Test {
    private static final VisualizationFactory TRINITY_FACTORY = VisualizationFactory.getInstance();
    private final File classFile;
    private final Method method;

    /**
     * The declaring class of the test method; it is instantiated through its no-argument
     * constructor on every spec request.
     */
    private final Class testClass;
    private final Method setupMethod;

    public ApiTest(File classFile, Method method, Method setupMethod, TestEnvironment environment) throws IOException {
        // The test name is the declaring class name joined to the method name, for example
        // "FooSuite.swapXAndYAxis".
        super(method.getDeclaringClass().getName() + "." + method.getName(), classFile, environment);
        this.classFile = classFile;
        testClass = method.getDeclaringClass();
        this.method = method;
        this.setupMethod = setupMethod;
    }

    public File getInputFile() {
        return classFile;
    }

    public Reader getXMLInput() {
        try {
            return getXMLString(getVisualizationSpecification());
        } catch (Exception e) {
            // Any failure returns a reader holding this fixed message instead of XML, so callers
            // get text rather than an exception.
            return new StringReader("Could not get XML for API test");
        }
    }

    public void run() {
        try {
            final VisualizationSpecification vizSpec = getVisualizationSpecification();
            roundTripTest(vizSpec);
            renderImage(vizSpec);
            // Reached only when both the round trip and the rendering succeed.
            updateState();
        } catch (RoundTripException e) {
            setResult(Result.MISMATCHED_VISUALIZATION_SPECIFICATION);
        } catch (UnsupportedOperationException e) {
            setResultFromThrowable(Result.UNSUPPORTED, e);
        } catch (Throwable t) {
            setResultFromThrowable(Result.ERROR, t);
        }
        // Fired after every outcome, whether it succeeded or failed.
        fireStateChanged();
    }

    private VisualizationSpecification getVisualizationSpecification() {
        Object suite;
        try {
            // A new instance per call keeps state left by setup or an earlier test from carrying
            // over; a class without an accessible no-argument constructor fails here and is
            // wrapped below.
            suite = testClass.newInstance();
            if (setupMethod != null) {
                setupMethod.invoke(suite, (Object[]) null);
            }
            // If the method returns something other than a VisualizationSpecification, the
            // ClassCastException is wrapped below and run reports it as ERROR.
            return ((VisualizationSpecification) method.invoke(suite, (Object[]) null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void roundTripTest(VisualizationSpecification vizSpec) throws RoundTripException {
        try {
            final Reader xmlString = getXMLString(vizSpec);
            VisualizationSpecification roundTripSpec = new VisualizationSpecification(xmlString);
            if (!vizSpec.equals(roundTripSpec)) {
                throw new RoundTripException();
            }
        } catch (Exception e) {
            // The catch also wraps the mismatch thrown just above, so both a mismatch and a
            // serialization or parse failure reach run as RoundTripException.
            throw new RoundTripException(e);
        }
    }

    private static Reader getXMLString(VisualizationSpecification vizSpec) {
        try {
            final StringWriter strBuf = new StringWriter();
            vizSpec.writeXml(strBuf);
            // The whole XML document is buffered in memory before it is handed back as a reader.
            return new StringReader(strBuf.toString());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void renderImage(VisualizationSpecification vizSpec) throws IOException, VisualizationException {
        VisualizationImplementation viz = (VisualizationImplementation) TRINITY_FACTORY.makeVisualization(vizSpec);
        File file = getTestFile();
        Image image = TRINITY_FACTORY.makeImage(viz);
        OutputStream os = new FileOutputStream(file);
        // The cast requires makeImage to return a BufferedImage; otherwise the ClassCastException
        // is reported as ERROR by run.
        javax.imageio.ImageIO.write((BufferedImage) image, "PNG", os);
        os.close();
    }

    static class RoundTripException extends Exception {
        public RoundTripException() {
        }

        public RoundTripException(Throwable throwable) {
            super(throwable);
        }
    }
}
