/*
 * Command-line map tools build on this base: the constructor parses the arguments once, and the
 * getters then read the options from that parser. Missing or invalid required options print a
 * message and call the subclass's usageAndExit. Report text goes through writeLine to the shared
 * out stream, which starts as standard output until setOutputFile redirects it. Bounds values are
 * formatted with rangeFormat, which is built in the constructor before any getter can run.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.support.util.CommandLineOptionParser;
import com.qualara.vis.util.format.Format;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CommandTool {
    public static final String ATTRIBUTE_TITLE = "Attributes";
    public static final String NO_ATTRIBUTE_VALUE = "NO ATTRIBUTES";
    public static final String LEFT_DELIMITER = "*";
    public static final String RIGHT_DELIMITER = "*";
    public static final String NO_BOUNDS_MESSAGE = "No features, no bounds";
    public static final String X_RANGE_TITLE = "x range ";
    public static final String Y_RANGE_TITLE = "y range ";
    public static final String LEFT_RANGE_DELIMITER = "[";
    public static final String RIGHT_RANGE_DELIMITER = "]";
    public static final String RANGE_SEPERATOR = " - ";
    public static final String VERTEX_COUNT_TITLE = "Number of vertices ";
    public static final String FILE_TITLE = "shp file ";
    public static final String FILE_SUMMARY = " summary";
    public static final String NUMBER_OF_LAYERS_TITLE = "Number of Layers ";
    public static final String LAYER_NAME = "Layer name ";
    public static final String LEVEL = "level ";
    public static final String NUMBER_OF_FEATURES_IN_LAYER = "Number of features in layer ";
    /**
     * Shared line terminator, written after every writeLine call whatever the platform's own
     * separator is.
     */
    protected static byte[] newLine = { '\n' };

    String coordMsg = "CoordinateType (-c, --coordinates). Default is Latitude, Longitude.\n";
    String outputMsg = "Output file (-o, --outputFile) outputFileName is required.\n";
    String inputMsg = "Input file (-i, --inputFile) inputFileName is required.\n";
    String layerLevelMsg = "Layer level (-l, --layerLevel) must be greater than 0. Default is 1.\n";
    String layerNameMsg = "Layer name -n (--layerName) name for the layer.\n";
    String aggregateMsg = "Attribute to aggreagate nodes on (-a --aggreate) is required.";
    String delimiterMsg = "Use delimiter for attributes (-d, --useDelimiter) true prints the layer attriubtes with adelimiter which can help you see white space in attribute names. Default is false.\n";
    String keepMsg = "List of attributes to keep (-k, --keep) attributes to keep (comma seperated list). Default is to keep all attributes.\n";
    String showBoundsMsg = "Show the bounding rectangle (-b, --showBounds) true shows the bounds.\n";
    String sortAlphabeticallyMsg = "Sorts the nodes aphabetically (-sa, --sortAphabetically) true sorts the nodes alphabetically.\n";
    String sortNumericallyMsg = "Sorts the nodes numerically (-sn, --sortNumerically) true sorts the nodes numerically.\n";

    protected CommandLineOptionParser options;

    protected Format rangeFormat;

    protected Format countFormat;

    /**
     * The shared destination for all writeLine and writeBounds output; setOutputFile replaces it.
     */
    protected OutputStream out = System.out;

    protected abstract void usageAndExit();

    public CommandTool(String[] args) {
	options = new CommandLineOptionParser(args);
	makeNumberFormats();
    }

    // ***************************************
    // writeLine
    // ***************************************

    protected void writeLine() throws IOException {
	out.write(newLine);
    }

    /**
     * A null line writes only the terminator, the same as writeLine(). The text is encoded with
     * the platform default charset.
     */
    protected void writeLine(String line) throws IOException {
	if (line != null) {
	    out.write(line.getBytes());
	}
	out.write(newLine);
    }

    protected String getInputFileName() {
	String inputFileName = options.parseString("i", "inputFile");
	if (inputFileName == null) {
	    System.out.println(inputMsg);
	    usageAndExit();
	}
	// The name is turned into an absolute path resolved against the working directory, so
	// subclasses get a full path even for a relative argument.
	File inputFile = new File(inputFileName);
	return inputFile.getAbsolutePath();
    }

    protected String getOutputFileName() {
	return getOutputFileName(true);
    }

    /**
     * With forceOutput false, a missing option is not an error and null is returned; setOutputFile
     * maps that null to standard output.
     */
    protected String getOutputFileName(boolean forceOutput) {
	String outputFileName = options.parseString("o", "outputFile");
	if (outputFileName == null) {
	    if (forceOutput == true) {
		System.out.println(outputMsg);
		usageAndExit();
	    }
	}
	return outputFileName;
    }

    protected int getLayerLevel() {
	Integer l = options.parseInteger("l", "layerLevel");
	// defaults to 1
	int layerLevel=l==null?1:l.intValue();
	if (layerLevel < 1) {
	    System.out.println(layerLevelMsg);
	    usageAndExit();
	}
	return layerLevel;
    }

    protected String getLayerName() {
	String name = options.parseString("n", "layerName");
	if (name == null) {
	    System.out.println(" layerName (-n --layerName) is required.");
	    usageAndExit();
	}
	return name;
    }

    protected String getAttributeToAggregateOn() {
	String name = options.parseString("a", "aggregate");
	if (name == null) {
	    System.out.println(aggregateMsg);
	    usageAndExit();
	}
	return name;
    }

    /**
     * Unlike the other flags, verbose defaults to true: only an explicit false turns it off, and
     * an absent or unparsable option leaves it on.
     */
    protected boolean getVerbose() {
	Boolean getV = options.parseBoolean("v", "verbose");
	boolean getVerboseFlag = true;
	if (getV != null && getV.booleanValue() == false) {
	    getVerboseFlag = false;
	}
	return getVerboseFlag;
    }

    /**
     * Absent options count as false here; only an explicit true enables the flag. isShowBounds and
     * both sort flags follow the same rule.
     */
    protected boolean isUseDelimiter() {
	Boolean useDelimiter = options.parseBoolean("d", "useDelimiter");
	boolean useDelimiterFlag = false;
	if (useDelimiter != null && useDelimiter.booleanValue() == true) {
	    useDelimiterFlag = true;
	}
	return useDelimiterFlag;
    }

    protected boolean isShowBounds() {
	Boolean showBounds = options.parseBoolean("b", "showBounds");
	boolean showBoundsFlag = false;
	if (showBounds != null && showBounds.booleanValue() == true) {
	    showBoundsFlag = true;
	}
	return showBoundsFlag;
    }

    protected boolean isSortAlphabetically() {
	Boolean sortNodes = options.parseBoolean("sa", "sortAlphabetically");
	boolean sortNodesFlag = false;
	if (sortNodes != null && sortNodes.booleanValue() == true) {
	    sortNodesFlag = true;
	}
	return sortNodesFlag;
    }

    protected boolean isSortNumerically() {
	Boolean sortNodes = options.parseBoolean("sn", "sortNumerically");
	boolean sortNodesFlag = false;
	if (sortNodes != null && sortNodes.booleanValue() == true) {
	    sortNodesFlag = true;
	}
	return sortNodesFlag;
    }

    // ***************************************
    // format
    // ***************************************

    protected String format(double d) {
	return rangeFormat.format(d).toString();
    }

    // ***************************************
    // printAttributeNames
    // ***************************************

    protected void printAttributeNames(String[] attributeNames, boolean delimiter) throws IOException {
	// Both paths end with one blank line. The empty case appends "\n" to the text, and writeLine
	// then adds its own terminator.
	writeLine(ATTRIBUTE_TITLE);
	if (attributeNames == null || attributeNames.length == 0) {
	    writeLine(NO_ATTRIBUTE_VALUE + "\n"); // pad with a new line
	    return;
	}
	for (int i = 0; i < attributeNames.length; ++i) {
	    if (delimiter) {
		writeLine(LEFT_DELIMITER + attributeNames[i] + RIGHT_DELIMITER);
	    } else {
		writeLine(attributeNames[i]);
	    }
	}
	writeLine(); // pad with a new line
    }

    protected void setOutputFile(String outputFilename) throws FileNotFoundException {
	// Passing null sends later output back to standard output instead of a file.
	out = outputFilename == null ? System.out : new FileOutputStream(outputFilename);
    }

    protected void writeBounds(Rectangle2D bounds) throws IOException {
	if (bounds == null) {
	    writeLine(NO_BOUNDS_MESSAGE);
	} else {
	    // Each axis prints as min to max. For example, x 10 and width 5 give "x range [10 - 15]",
	    // with both numbers passed through rangeFormat.
	    writeLine(X_RANGE_TITLE + LEFT_RANGE_DELIMITER + format(bounds.getX()) + RANGE_SEPERATOR
		    + format(bounds.getMaxX()) + RIGHT_RANGE_DELIMITER);
	    writeLine(Y_RANGE_TITLE + LEFT_RANGE_DELIMITER + format(bounds.getY()) + RANGE_SEPERATOR
		    + format(bounds.getMaxY()) + RIGHT_RANGE_DELIMITER);
	}
    }

    private void makeNumberFormats() {
	rangeFormat = new Format(Locale.getDefault(), null);
	rangeFormat.setLeastDigits(4, false);
	countFormat = new Format(Locale.getDefault(), null);
	countFormat.setLeastDigits(0, false);
    }

    protected MapLayer getMapLayer(MapTreeNode mapTree, String targetLayerName) {
	// Layers are grouped by level number, filled in by the tree itself.
	Map<Integer, List<MapLayer>> shpFileToLayers = new HashMap<Integer, List<MapLayer>>();
	mapTree.getMapLayers(shpFileToLayers);

	int numberOfLevels = shpFileToLayers.size();
	// Keys are taken to be the levels 0 to size-1 with no gaps. Levels are searched in ascending
	// order, so the first layer with the name, at the lowest level, is returned.
	for (int level = 0; level < numberOfLevels; level++) {
	    // Get MapLayers for this level
	    List<MapLayer> layersForLevel = shpFileToLayers.get(new Integer(level));
	    int numberOfLayers = layersForLevel.size();
	    for (int j = 0; j < numberOfLayers; j++) {
		MapLayer mapLayer = layersForLevel.get(j);
		if (targetLayerName.equals(mapLayer.getName())) {
		    return mapLayer;
		}
	    }
	}
	System.out.println("Cannot find map layer " + targetLayerName);
	usageAndExit();
	// Reached only if usageAndExit returns; callers then receive null.
	return null;
    }
}
