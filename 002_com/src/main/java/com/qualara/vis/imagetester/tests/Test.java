/*
 * Base for image regression tests. Each test renders a visualization specification to a PNG in a
 * result directory that mirrors the source tree, then compares it with a known-good image taken
 * from a zip archive or a file next to it. The constructor reads the verdict stored in a .pass or
 * .fail file, with its comment and exception text, to set the starting status. updateState
 * combines that status with the comparison to choose a Result. accept, reject and passGpl persist
 * a new verdict by copying the current image over the known one and rewriting the status file,
 * then notify the registered listeners.
 */
package com.qualara.vis.imagetester.tests;

import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.element.LabelCollisionHandlingType;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Dimension;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

public abstract class Test {

    /**
     * Cap on each side of the rendered image, in pixels; render applies it only when the
     * visualization supplies its own preferred size.
     */
    private static final int MAX_DIMENSION_SIZE = 1024;
    /**
     * Fallback directory for delimited data files, relative to the process working directory
     * rather than to the test file.
     */
    private static final String PATH_TO_DATA_BUILD_OUTPUT =
            ".." + File.separator + ".." + File.separator +
            "samples" + File.separator + "data" + File.separator;

    /**
     * Shared by every test instance; when false, render downgrades point label collision handling
     * before making the visualization.
     */
    private static boolean textLayoutAllowed;
    public static void setTextLayoutAllowed(boolean value) {
            textLayoutAllowed = value;
    }

    /**
     * Verdict persisted on disk, as opposed to Result, which holds the outcome of the latest run;
     * asResult maps each verdict to the Result that reproduces it.
     */
    private enum Status {

        PASS {
            @Override
            Result asResult() {
                return Result.PASS;
            }
        },
        FAIL {
            @Override
            Result asResult() {
                return Result.FAIL;
            }
        },
        UNKNOWN {
            @Override
            Result asResult() {
                return Result.UNKNOWN_UNTESTED;
            }
        };

        abstract Result asResult();

        /**
         * Only "Pass" gives PASS, and five engine or parse failure texts all count as FAIL. Any
         * other text throws, including the empty string returned when the closing result tag is
         * missing.
         */
        static Status convertResultTagContent(String resultTagContent) {
            if ("Pass".equals(resultTagContent)) {
                return PASS;
            } else if ("Fail".equals(resultTagContent)) {
                return FAIL;
            } else if ("Engine failed".equals(resultTagContent)) {
                return FAIL;
            } else if ("Error translating GPL".equals(resultTagContent)) {
                return FAIL;
            } else if ("GPL did not parse".equals(resultTagContent)) {
                return FAIL;
            } else if ("Engine detected error".equals(resultTagContent)) {
                return FAIL;
            } else {
                throw new IllegalArgumentException("Unrecognized resultTagContent: " + resultTagContent);
            }
        }
    }

    /**
     * Outcome of the latest run or user action; stays untested until run or until a verdict is
     * exported.
     */
    private Result result = Result.UNKNOWN_UNTESTED;
    /**
     * Result implied by the stored verdict; same() repeats it, and setResultFromThrowable keeps it
     * when the exception text is unchanged.
     */
    private Result oldResult = Result.UNKNOWN_UNTESTED;
    private Status status;
    /**
     * Raw contents of the stored .pass or .fail file, read in the constructor and refreshed by
     * exportState; its exception tag is compared against any new failure.
     */
    private String oldResultString = "";
    private String exceptionString = "";
    private String comment = "";
    /**
     * Registration and removal lock on this list, and add rejects duplicates.
     */
    private final List<StateChangeListener> changeListeners = new ArrayList<StateChangeListener>(5);
    private final File testFile; // current result
    private final File knownFile; // known good result
    private final File resultDir; // result directory
    private final File commentFile;
    /**
     * Entry for this test inside the known-results zip; null when there is no zip or no such
     * entry, in which case getKnownGoodStream falls back to knownFile.
     */
    private final ZipEntry knownZipEntry;
    private final String testName;
    private final TestEnvironment testEnvironment;

    static final XmlSerialization xmlSerialization = new XmlSerialization();

    /**
     * Mirrors the test's location under the source directory into the result directory. For
     * example, source /src and test file /src/a/b/t.xml give parent /src/a/b and relative path
     * /a/b, so the result directory is <results>/a/b, created if missing.
     */
    static File getResultDirectory(TestEnvironment testEnv, File parentFile) throws IOException {
        File destinationDirectory = testEnv.getResultDirectory();
        File sourceDirectory = testEnv.getSourceDirectory();
        String canonicalPath = parentFile.getParentFile().getCanonicalPath();
        String sourceCanonicalPath = sourceDirectory.getCanonicalPath();
        int i = canonicalPath.indexOf(sourceCanonicalPath);
        // The test file must lie under the source directory, because the substring below treats
        // the source path as a prefix.
        assert i == 0;
        String relativePath = canonicalPath.substring(sourceCanonicalPath.length());
        File resultDir = new File(destinationDirectory, relativePath);
        resultDir.mkdirs();
        return resultDir;
    }

    /**
     * Replaces any collision handling other than NONE with FAST, so points that have no label
     * handling stay untouched.
     */
    private static void removeTextLayout(VisualizationSpecification vizSpec) {
        for (PointSpecification next : vizSpec.findDescendantsOfType(PointSpecification.class)) {
            if (next.getLabelCollisionHandling() != LabelCollisionHandlingType.NONE) {
                next.setLabelCollisionHandling(LabelCollisionHandlingType.FAST);
            }
        }
    }

    /**
     * Returns the text between the first opening tag and the next closing tag; for example
     * "<a>x</a>" with tag a gives "x". Returns "" when no closing tag follows the opening one.
     */
    private static String getTagContent(String xml, String tagName) {
        int startIndex = xml.indexOf("<" + tagName + ">") + ("<" + tagName + ">").length();
        int endIndex = xml.indexOf("</" + tagName + ">", startIndex);
        if (startIndex >= 0 && endIndex >= 0) {
            return xml.substring(startIndex, endIndex);
        } else {
            return "";
        }
    }

    /**
     * Derives the temporary and known image paths from testName inside the mirrored result
     * directory and looks up the known image in the zip. It then loads the stored verdict, comment
     * and exception text; a separate .comment file, when present, overrides the comment taken from
     * the verdict file.
     */
    protected Test(String testName, File parentFile, TestEnvironment testEnv, String fileExtension) throws IOException {
        this.testName = testName;
        this.testEnvironment = testEnv;
        ZipFile knownZip = testEnv.getKnown();
        resultDir = getResultDirectory(testEnv, parentFile);
        // The fresh rendering goes to <name>tmp<ext>, so it does not overwrite the known image
        // <name><ext> until a verdict is exported.
        testFile = new File(resultDir, testName + "tmp" + fileExtension);
        knownFile = new File(resultDir, testName + fileExtension);
        ZipEntry tmpZipEntry = null;
        if (knownZip != null) {
            // Zip entry names are paths relative to the source directory with the .xml suffix
            // swapped for the image extension, so a/b/t.xml becomes a/b/t.png; the +1 drops the
            // leading separator.
            String sourcePath = parentFile.getCanonicalPath().substring(testEnv.getSourceDirectory().getCanonicalPath().length() + 1);
            String entryName = sourcePath.substring(0, sourcePath.length() - ".xml".length()) + fileExtension;
            tmpZipEntry = knownZip.getEntry(entryName);
            if (tmpZipEntry == null) {
                System.out.println(entryName + " not found in known files");
            } else {
                this.testEnvironment.setKnown(knownZip);
            }
        }
        knownZipEntry = tmpZipEntry;
        commentFile = new File(resultDir, testName + ".comment");
        // status must be set before getResultFile, which picks .pass, .fail or nothing from it.
        status = getInitialStatus();
        oldResult = status.asResult();
        File resultFile = getResultFile(status);
        if (resultFile != null) {
            String resultFileContents = Utilities.readFileContents(resultFile);
            comment = getTagContent(resultFileContents, "comment");
            exceptionString = getTagContent(resultFileContents, "exception");
            oldResultString = resultFileContents;
        }
        if (commentFile.exists()) {
            comment = Utilities.readFileContents(commentFile);
        }
    }
    /**
     * Image tests default to PNG output.
     */
    protected Test(String testName, File inputFile, TestEnvironment testEnv) throws IOException {
        this(testName, inputFile, testEnv, ".png");
    }

    /**
     * A .pass file takes precedence over a .fail file when both exist, and with neither the status
     * is UNKNOWN. An unrecognized stored result text throws IllegalArgumentException out of the
     * constructor.
     */
    private Status getInitialStatus() throws IOException {
        File statusXMLFile;
        File passFile = new File(resultDir, testName + ".pass");
        if (passFile.exists()) {
            statusXMLFile = passFile;
        } else {
            File failFile = new File(resultDir, testName + ".fail");
            if (failFile.exists()) {
                statusXMLFile = failFile;
            } else {
                statusXMLFile = null;
            }
        }
        if (statusXMLFile == null) {
            return Status.UNKNOWN;
        } else {
            String resultedAndComment = Utilities.readFileContents(statusXMLFile);
            String resultTagContent = getTagContent(resultedAndComment, "result");
            return Status.convertResultTagContent(resultTagContent);
        }
    }

    /**
     * Returns null for UNKNOWN so that callers skip reading or writing a verdict file.
     */
    private File getResultFile(final Status status) {
        switch (status) {
            case PASS:
                return new File(resultDir, testName + ".pass");
            case FAIL:
                return new File(resultDir, testName + ".fail");
            case UNKNOWN:
                return null;
            default:
                throw new AssertionError("Unrecognized status " + status);
        }
    }

    public final String getComment() {
        return comment;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final Result getResult() {
        return result;
    }

    /**
     * Package-private, so only code in this package changes the result directly.
     */
    final void setResult(Result result) {
        this.result = result;
    }

    public final File getTestFile() {
        return testFile;
    }

    public final String getTestName() {
        return testName;
    }

    public final File getKnownFile() {
        return knownFile;
    }

    public final void addChangeListener(StateChangeListener listener) {
        synchronized (changeListeners) {
            if (!changeListeners.contains(listener)) {
                changeListeners.add(listener);
            }
        }
    }

    public final String getException() {
        return exceptionString;
    }

    public abstract File getInputFile();

    /**
     * Default for tests with no older XML form, consistent with hasOldXMLInput returning false.
     */
    public Reader getOldXMLInput() throws FileNotFoundException, UnsupportedEncodingException {
	    return null;
    }

    public abstract Reader getXMLInput() throws IOException;

    /**
     * True only for non-empty exception text; updateState clears it after each successful render.
     */
    public final boolean hasException() {
        return exceptionString != null && exceptionString.length() > 0;
    }

    public boolean hasGPLInput() {
        return false;
    }

    public boolean hasOldXMLInput() {
	return false;
    }

    /**
     * Copies the rendering over the known image and sets the result to PASS_GPL_ONLY, but stores
     * the verdict in the .fail file, so a later construction starts from FAIL.
     */
    public final void passGpl() throws IOException {
        exportState(Result.PASS_GPL_ONLY, Status.FAIL);
        fireStateChanged();
    }

    /**
     * Listeners run synchronously on the caller's thread, and all of them receive one shared event
     * whose source is this test.
     */
    protected final void fireStateChanged() {
        StateChangeEvent event = new StateChangeEvent(this);
        for (StateChangeListener next : changeListeners) {
            next.stateChanged(event);
        }
    }

    public final void removeChangeListener(StateChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    /**
     * Writes the rendering to the temporary file, then compares it through updateState.
     * updateState runs only after a successful render and close, so a render failure propagates
     * and leaves the result unchanged.
     */
    final void renderTest(VisualizationSpecification vizSpec) throws FileNotFoundException, IOException, VisualizationException {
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
     * Mutates the specification (data paths, optional label downgrade), sizes the visualization,
     * renders it and writes PNG bytes to fos. The visualization is disposed and the stream closed
     * in finally, even when rendering fails.
     */
    private void render(VisualizationSpecification vizSpec, FileOutputStream fos) throws IOException, VisualizationException {
        VisualizationFactory factory = VisualizationFactory.getInstance();
		adjustForData(vizSpec);
		if (!textLayoutAllowed) {
			removeTextLayout(vizSpec);
		}
        Visualization viz = null;
        try {
            viz = factory.makeVisualization(vizSpec);
			// A subclass-provided size wins; otherwise the preferred size is clamped below.
			Dimension size = getDefaultSize();
			if (size != null) {
				viz.setOutputSize(size.width, size.height);
			} else {
				// Identity transform, antialiased and without fractional metrics, used only to
				// measure the preferred size.
				FontRenderContext frc = new FontRenderContext(null, true, false);
				int prefWidth = viz.getOutputWidth(frc);
				int prefHeight = viz.getOutputHeight(frc);
				// Caps each side at 1024, then raises it to at least 400 wide and 300 high. For
				// example, a preferred size of 1500x900 becomes 1024x900, and 200x250 becomes
				// 400x300.
				if (prefHeight > MAX_DIMENSION_SIZE || prefWidth > MAX_DIMENSION_SIZE) {
						viz.setOutputSize(Math.min(MAX_DIMENSION_SIZE, prefWidth), Math.min(MAX_DIMENSION_SIZE, prefHeight));
				}
				if (prefWidth < 400 || prefHeight < 300) {
					viz.setOutputSize(Math.max(400, prefWidth), Math.max(300, prefHeight));
				}
			}
            // The cast throws ClassCastException if the factory returns any Image other than a
            // BufferedImage.
            BufferedImage ri = (BufferedImage) factory.makeImage(viz);
            ImageIO.write(ri, "PNG", fos);
        } finally {
            if (viz != null) {
                viz.dispose();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }
	
	/**
	 * Subclasses may return a fixed output size; null means the preferred size is used, with
	 * clamping.
	 */
	Dimension getDefaultSize() throws IOException {
		return null;
	}

    /**
     * Each delimited-file data source whose path does not exist is pointed at a file of the same
     * name next to the input file, or else under the fallback data directory. If neither exists,
     * the path is left unchanged.
     */
    private void adjustForData(VisualizationSpecification vizSpec) {
        DataSpecification[] dataSpecs = vizSpec.getDataSpecifications();
        for (DataSpecification next : dataSpecs) {
            if (next instanceof DelimitedFileSourceSpecification) {
                DelimitedFileSourceSpecification dims = (DelimitedFileSourceSpecification) next;
                String filePath = dims.getFilePath();
                File srcFile = new File(filePath);
                if (!srcFile.exists()) {
                    // See if the datasheet is next to the chart xml file
                    String fileName = srcFile.getName();
                    String newFilePath = getInputFile().getParentFile().getAbsolutePath() + File.separator + fileName;
                    File dataParentFile = new File(newFilePath);
                    if (!dataParentFile.exists()) {
                        newFilePath = PATH_TO_DATA_BUILD_OUTPUT + fileName;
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

    /**
     * With a PASS or FAIL verdict, an identical image reproduces that verdict, unchanged XML with
     * a changed image is flagged separately, and anything else needs inspection. With no verdict,
     * every run needs inspection. Exception text from an earlier failed run is cleared.
     */
    protected final void updateState() throws IOException {
        final Result result;
        if (status == Status.PASS || status == Status.FAIL) {
            if (filesSame()) {
                result = status.asResult();
            } else if (xmlSame()) {
                result = Result.UNKNOWN_XML_SAME_IMAGE_CHANGED;
            } else {
                result = Result.UNKNOWN_NEEDS_USER_INSPECTION;
            }
        } else if (status == Status.UNKNOWN) {
            result = Result.UNKNOWN_NEEDS_USER_INSPECTION;
        } else {
            throw new AssertionError("Unrecognized value of status: " + status);
        }
        setResult(result);
        clearExceptionString();
    }

    /**
     * Tries the image comparison in Images first, then a raw content comparison in Utilities;
     * returns false when no known image exists.
     */
    protected boolean filesSame() throws IOException {
        InputStream knownGoodStream = getKnownGoodStream();
        if (knownGoodStream == null) {
            return false;
        } else {
            if (Images.compareImageFiles(new FileInputStream(testFile), knownGoodStream)) {
                return true;
            } else if (Utilities.compareReaderContents(new FileInputStream(testFile), knownGoodStream)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The zip entry takes priority; the file in the result directory is used only when no zip
     * entry was found. The caller owns the returned stream.
     */
    public final InputStream getKnownGoodStream() throws IOException {
        if (testEnvironment.getKnown() != null && knownZipEntry != null) {
            return testEnvironment.getKnown().getInputStream(knownZipEntry);
        } else if (knownFile.exists()) {
            return new FileInputStream(knownFile);
        } else {
            return null;
        }
    }

    /**
     * The base class has no XML to compare, so a changed image never counts as XML-same unless a
     * subclass overrides this.
     */
    boolean xmlSame() {
        return false;
    }

    private void clearExceptionString() {
        exceptionString = "";
    }

    /**
     * Returns to untested and notifies listeners without touching any stored files.
     */
    public final void reset() {
        setResult(Result.UNKNOWN_UNTESTED);
        fireStateChanged();
    }

    public abstract void run();

    /**
     * Repeats the stored verdict on the new rendering. With no stored verdict nothing is saved but
     * listeners are still notified; when a verdict is repeated they are notified twice, since
     * accept and reject also fire.
     */
    public final void same() throws IOException {
        if (oldResult == Result.PASS) {
            accept();
        } else if (oldResult == Result.FAIL) {
            reject();
        }
        fireStateChanged();
    }

    public final void accept() throws IOException {
        exportState(Result.PASS, Status.PASS);
        fireStateChanged();
    }

    public final void reject() throws IOException {
        exportState(Result.FAIL, Status.FAIL);
        fireStateChanged();
    }

    /**
     * Deletes the known image even if no rendering exists, then copies the rendering over it and
     * records the result as both current and old. It saves the comment and rewrites one of .pass
     * or .fail. The result must be set before getResultString captures it, and both old status
     * files are deleted before the new one is written.
     */
    final void exportState(final Result result, final Status status) throws IOException {
        {
            knownFile.delete();
            if (testFile.exists()) {
                copyFile(testFile, knownFile);
            }
            setResult(result);
            oldResult = result;
            // Snapshot that later failures compare their exception text against.
            oldResultString = getResultString();
            saveComment();
            this.status = status;
            removeOldResultFile();
            {
                File resultFile = getResultFile(status);
                if (resultFile != null) {
                    FileWriter writer = new FileWriter(resultFile);
                    writer.write(getResultString());
                    writer.close();
                }
            }
        }
    }

    private void removeOldResultFile() {
        new File(resultDir, testName + ".pass").delete();
        new File(resultDir, testName + ".fail").delete();
    }

    /**
     * Same tag layout that getInitialStatus and the constructor parse back with getTagContent.
     */
    private String getResultString() {
        return "<result>" + result + "</result>\n" +
               "<comment>" + comment + "</comment>\n" +
               "<exception>" + exceptionString + "</exception>\n";
    }

    /**
     * True only when a PASS or FAIL verdict has been stored or exported.
     */
    public final boolean hasOldResult() {
        return oldResult == Result.PASS || oldResult == Result.FAIL;
    }

    /**
     * Stores the full stack trace as the exception text. If it matches the exception text stored
     * with the last verdict, the stored result is kept; otherwise throwableResult is used. For
     * example, a test accepted with a known engine exception stays PASS when exactly the same
     * trace recurs.
     */
    protected final void setResultFromThrowable(Result throwableResult, Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        exceptionString = sw.toString();
        String knownExceptionText = getTagContent(oldResultString, "exception");
        String testExceptionText = getTagContent(getResultString(), "exception");
        if (testExceptionText.equals(knownExceptionText)) {
            setResult(oldResult);
        } else {
            setResult(throwableResult);
        }
    }

    /**
     * Writes the .comment file, which the constructor prefers over the comment in the verdict
     * file.
     */
    public final void saveComment() throws IOException {
        Writer writer = new FileWriter(commentFile);
        try {
            writer.write(comment);
        } finally {
            writer.close();
        }
    }

    /**
     * Copies one byte at a time through buffered streams, overwriting the target.
     */
    private void copyFile(File source, File target) throws IOException, FileNotFoundException {
        InputStream content = new BufferedInputStream(new FileInputStream(source));
        OutputStream os = new BufferedOutputStream(new FileOutputStream(target));
        int i = content.read();
        while (i != -1) {
            os.write(i);
            i = content.read();
        }
        content.close();
        os.close();
    }
}
