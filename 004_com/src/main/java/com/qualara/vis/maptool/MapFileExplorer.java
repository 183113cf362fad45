/*
 * Command-line tool that opens a gzip-compressed map file, prints its header, and can also list
 * each layer's description and print one attribute's value for every feature. describeFile reads
 * the Header, then processMapLayers reads every layer record, and then the per-layer
 * printNodeAttribute walks the feature records in the same layer order. The stream position is the
 * shared state: all layer records come before any feature, so each layer's features must be fully
 * read or skipped for the next layer's features to line up. The header is kept in a field because
 * reading and skipping features need it.
 */
package com.qualara.vis.maptool;

import com.qualara.vis.map.MapFeature;
import com.qualara.vis.mapio.Header;
import com.qualara.vis.mapio.MapInputStream;
import com.qualara.vis.support.util.CommandLineOptionParser;
import com.qualara.vis.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * The whole tool runs inside the constructor: describeFile runs after the superclass constructor,
 * which supplies the options and input file name it reads.
 */
public class MapFileExplorer extends CommandTool {
	String attributeMsg = "Attribute -a (--attribute) attribute to report for each feature.\n";
	String featuresInLayer = "\nFeatures in layer ";
	String attributeVaulesOf = " with attribute values of ";
	static String couldNotReadFileMsg = "Could not read file.";
	String layer = "\n Layer ";
	String doesNotContainAttribute = " does not contain attriubte ";
	String version = "Version: ";
	String coordinates = "Coordinates: ";

	/**
	 * Set from -l; when true, each layer's description is printed while the layer records are
	 * read.
	 */
	boolean isPrintLayers;
	boolean isDelimitedAttributes;
	/**
	 * True exactly when -a names an attribute; it turns on the per-feature pass.
	 */
	boolean isVerbose;
	Header header;

	public static void main(String[] args) {
		new MapFileExplorer(args);
	}

	public MapFileExplorer(String[] parameters) {
		super(parameters);
		describeFile();
	}

	/**
	 * Summary of one layer record without its features; numberOfNodes is how many feature records
	 * for this layer follow later in the stream.
	 */
	public static class LayerInfo {
		protected String[] attributes;
		protected String name;
		protected int numberOfNodes;
		protected int level;
		protected MapLayerType type;

		LayerInfo(int numberOfNodes, String[] attributes, String name,
				int level, MapLayerType type) {
			this.attributes = attributes;
			this.numberOfNodes = numberOfNodes;
			this.name = name;
			this.level = level;
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public String[] getAttributes() {
			return attributes;
		}

		public int getNumberOfNodes() {
			return numberOfNodes;
		}

		public int getLevel() {
			return level;
		}

		public MapLayerType getType() {
			return type;
		}
	}

	/**
	 * Nothing past the header is read unless -l or -a is given, because the layer records are only
	 * needed for those outputs.
	 */
	private void describeFile() {
		File file = getInputFile();
		isPrintLayers = getPrintLayers(options);
		isDelimitedAttributes = isUseDelimiter();
		String attributeName = getAttributeName();
		isVerbose = attributeName != null;

		try {
			setOutputFile(null);
			FileInputStream fileInputStream = new FileInputStream(file);
			GZIPInputStream gZIPInputStream = new GZIPInputStream(
					fileInputStream);
			MapInputStream mapInputStream = new MapInputStream(gZIPInputStream);
			header = Header.read(mapInputStream);
			writeHeader(header);

			// Layers must be read even when only -a is set, since the feature records sit after
			// all layer records.
			if (isPrintLayers || isVerbose) {
				LayerInfo[] layersInfo = processMapLayers(mapInputStream,
						header);
				if (isVerbose) {
					printNodeAttribute(layersInfo, mapInputStream,
							attributeName, isSortAlphabetically(),
							isSortNumerically());
				}
			}
		} catch (Exception exception) {
			System.out.println(couldNotReadFileMsg);
			exception.printStackTrace();
		}
	}

	/**
	 * Layers are visited in file order because each one consumes its numberOfNodes features from
	 * the shared stream. For example, a layer with attributes {"NAME","POP"} and -a POP matches at
	 * j=1, so POP is printed for each feature of that layer.
	 */
	private void printNodeAttribute(LayerInfo[] layersInfo,
			MapInputStream mapInputStream, String attributeName,
			boolean isSortAlphabetically, boolean isSortNumerically) throws IOException {

		for (int i = 0; i < layersInfo.length; i++) {
			String[] attributes = layersInfo[i].attributes;
			boolean isFoundAttribute = false;

			for (int j = 0; j < attributes.length; j++) {
				if (attributeName.equals(attributes[j])) {
					writeLine(featuresInLayer + layersInfo[i].name + attributeVaulesOf + attributeName);
					printNodeAttribute(mapInputStream, j, layersInfo[i].numberOfNodes, isSortAlphabetically, isSortNumerically);
					isFoundAttribute = true;
				}
			}
			// Skipping the features of a layer without the attribute keeps the stream aligned with
			// the next layer's features.
			if (!isFoundAttribute) {
				writeLine(layer + layersInfo[i].name + doesNotContainAttribute + attributeName);
				MapFeature.skip(mapInputStream, layersInfo[i].numberOfNodes,
						header);
			}
		}
	}

	private String getAttributeName() {
		return options.parseString("a", "attribute");
	}

	/**
	 * Reads exactly header.getNumberOfLayers() consecutive layer records and returns them in
	 * stream order, which printNodeAttribute relies on.
	 */
	public LayerInfo[] processMapLayers(MapInputStream mapInputStream,
			Header header) throws IOException {
		if (isPrintLayers)
			writeLine();
		int numberOfLayers = header.getNumberOfLayers();
		List<LayerInfo> layerInfos = new ArrayList<LayerInfo>();

		for (int i = 0; i < numberOfLayers; i++) {
			LayerInfo layerInfo = processMapLayer(mapInputStream, header);
			layerInfos.add(layerInfo);
			if (isPrintLayers) {
				writeLine("Layer name " + layerInfo.getName());
				writeLine("level " + layerInfo.getLevel());
				writeLine("Number of features in layer "
						+ layerInfo.getNumberOfNodes());
				printAttributeNames(layerInfo.getAttributes(),
						isDelimitedAttributes);
			}
		}
		return layerInfos.toArray(new LayerInfo[layerInfos.size()]);
	}

	/**
	 * Fields are read in the order MapFiler.writeMapLayer and writeParentLayerAndCount write them;
	 * values this tool does not use are read and discarded to advance the stream.
	 */
	public static LayerInfo processMapLayer(MapInputStream mapInputStream,
			Header header) throws IOException {
		// Lets a caller on another thread stop a long read between layers.
		if (Thread.currentThread().isInterrupted())
			throw new InterruptedIOException();

		if (!"_map__layer_".equals(mapInputStream.readUTF()))
			throw new StreamCorruptedException();

		int level = mapInputStream.readInt();
		mapInputStream.readInt(); // indexOfAttributeToUseForTheKey
		mapInputStream.readBoolean(); // layerVisible
		String name = mapInputStream.readString();
		MapLayerType type = null;

		// Only headers at version 1.4 or later are taken to carry a layer type string here.
		if (header.getVersion() >= 1.4) {
			String strType = mapInputStream.readString();
			type = (strType == null) ? null : MapLayerType.get(strType);
		}
		String[] attributes = MapFeature.readAttributes(mapInputStream);
		// The value discarded here is the parent layer name.
		mapInputStream.readUTF();
		// parent.

		int numberOfNodes = mapInputStream.readInt();

		return new LayerInfo(numberOfNodes, attributes, name, level, type);
	}

	/**
	 * Without sorting, each feature is printed as soon as it is read; with sorting, the whole
	 * layer is buffered in memory first. Alphabetic order wins when both sort flags are set.
	 */
	private void printNodeAttribute(MapInputStream mapInputStream,
			int attributeNumber, int numberOfNodes,
			boolean isSortAlphabetically, boolean isSortNumerically)
			throws IOException {

		if (!(isSortAlphabetically || isSortNumerically))
			for (int i = 0; i < numberOfNodes; i++) {
				// The string skipped is the parent key that MapFiler writes ahead of each feature.
				mapInputStream.skipString(); // key
				writeFeatureAttribute(MapFeature.read(mapInputStream,
						header.isReadLabelAnchor()), attributeNumber);
			}
		else {
			List<MapFeature> mapFeatures = new ArrayList<MapFeature>();
			for (int i = 0; i < numberOfNodes; i++) {
				mapInputStream.skipString(); // key
				mapFeatures.add(MapFeature.read(mapInputStream,
						header.isReadLabelAnchor()));
			}

			Collections.sort(mapFeatures,
					isSortAlphabetically ? getAlphabeticSorter(attributeNumber)
							: getNumericSorter(attributeNumber));

			for (int i = 0; i < mapFeatures.size(); i++) {
				writeFeatureAttribute(mapFeatures.get(i), attributeNumber);
			}
		}
	}

	public static Comparator<MapFeature> getAlphabeticSorter(
			int attributeNumber) {
		return new AlphabeticSorter(attributeNumber);
	}

	public static Comparator<MapFeature> getNumericSorter(int attributeNumber) {
		return new NumericSorter(attributeNumber);
	}

	private static class AlphabeticSorter implements Comparator<MapFeature> {
		private int index;

		private AlphabeticSorter(int index) {
			this.index = index;
		}

		/**
		 * String.compareTo is case-sensitive, so "Zurich" sorts before "aachen".
		 */
		public int compare(MapFeature o1, MapFeature o2) {
			return o1.getMapData().getAttributes()[index].compareTo(o2.getMapData()
					.getAttributes()[index]);
		}
	}

	private static class NumericSorter implements Comparator<MapFeature> {
		private int index;

		private NumericSorter(int index) {
			this.index = index;
		}

		/**
		 * Comparing parsed numbers puts "9" before "10", whereas the alphabetic sorter puts "10"
		 * first.
		 */
		public int compare(MapFeature o1, MapFeature o2) {
			String s1 = o1.getMapData().getAttributes()[index];
			String s2 = o2.getMapData().getAttributes()[index];
			return Double.compare(StringUtilities.parseDouble(s1), StringUtilities.parseDouble(s2));
		}
	}

	private void writeFeatureAttribute(MapFeature mapFeature, int attributeNumber) throws IOException
	{
		// With the delimiter option, the asterisks make empty values and surrounding spaces
		// visible, e.g. " Paris" prints as "* Paris*".
		if (isDelimitedAttributes)
			writeLine("*" + mapFeature.getMapData().getAttributes()[attributeNumber] + "*");
		else
			writeLine(mapFeature.getMapData().getAttributes()[attributeNumber]);
	}

	/**
	 * An absent -l option counts as false.
	 */
	protected boolean getPrintLayers(CommandLineOptionParser options) {
		Boolean isPrintLayers = options.parseBoolean("l", "printLayer");
		return (isPrintLayers == null) ? false : isPrintLayers.booleanValue();
	}

	protected void writeHeader(Header header) throws IOException {
		writeLine(version + header.getVersion());

		writeLine(coordinates + header.getCoodinatesUsed());
		writeBounds(header.getBounds());

		writeNumberOfLayers(header.getNumberOfLayers());
	}

	private void writeNumberOfLayers(int numberOfLayers) throws IOException {
		writeLine("Number of Layers" + " " + countFormat.format(numberOfLayers));
	}

	protected File getInputFile() {
		return new File(getInputFileName());
	}

	@Override
	protected void usageAndExit()
	{
		// After printing the usage text, the process exits with status -1.
		String usageString = "java MapFileExplorer -i inputFileName [-a attribute -d (true, false) -l (true,false)]\n"
				+ attributeMsg
				+ delimiterMsg
				+ inputMsg
				+ "-l (--printLayer) true prints layer information, default is false\n";
		System.out.println(usageString);
		System.exit(-1);
	}
}
