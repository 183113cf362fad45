/*
 * Reads and writes the gzip-compressed binary map format as a tree of MapTreeNode objects.
 * writeMap emits a header, then every layer description (marker, level, key index, visibility,
 * name, type, attribute names, parent layer name, node count), then every node layer by layer,
 * each node as its parent's key followed by its feature. readMap reverses this: it reads all layer
 * descriptions first, then each layer's nodes. Each node is attached to the node of the parent
 * layer whose key matches. The first layer must be named "root", and its first node is returned.
 * Absent strings are written as the placeholder "_nO_dAtA_".
 */
package com.qualara.vis.maptool;

import com.qualara.vis.map.MapData;
import com.qualara.vis.map.MapFeature;
import com.qualara.vis.mapio.Header;
import com.qualara.vis.mapio.MapInputStream;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MapFiler {
	/**
	 * Appended only when the output name has no dot anywhere: "world" becomes "world.smz", while
	 * "maps.v2/world" is left unchanged.
	 */
	private static final String fileExt = "smz";
	/**
	 * Every file written here declares this version, and so always includes the layer type field
	 * that readers expect for versions above 1.2.
	 */
	private static final String VERSION = "1.4";

	/**
	 * A null name returns null rather than throwing; the finally block closes the MapInputStream
	 * once it exists.
	 */
	public static MapTreeNode readMap(String fileName) throws IOException {
		if (fileName == null)
			return null;

		FileInputStream fileInputStream = new FileInputStream(fileName);
		GZIPInputStream gZIPInputStream = new GZIPInputStream(fileInputStream);
		MapInputStream mapInputStream = null;
		try {
			mapInputStream = new MapInputStream(gZIPInputStream);
			return readMap(mapInputStream);
		} finally {
			if (mapInputStream != null)
				mapInputStream.close();
		}
	}

	public static String writeMap(MapTreeNode rootNode, String outputFile,
			Header header) throws IOException {
		return writeMap(rootNode, outputFile, header.getCoodinatesUsed(),
				header.getProjection(), header.getDescription(),
				header.getPreviewImageBytes());
	}

	/**
	 * The returned name is the one passed in, not the extended one: passing "world" writes
	 * world.smz but returns "world".
	 */
	public static String writeMap(MapTreeNode rootNode, String outputFileStr,
			String coordinatesUsed, String projection, String description,
			byte[] previewImageBytes) throws IOException {
		if (rootNode == null || outputFileStr == null)
			return null;

		DataOutputStream dataOutputStream = null;
		try {
			File outputFile = getFile(outputFileStr);
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(
					fileOutputStream);
			dataOutputStream = new DataOutputStream(gZIPOutputStream);
			writeMap(rootNode, dataOutputStream, coordinatesUsed, projection,
					description, previewImageBytes);
		} finally {
			// Closing the DataOutputStream also closes the GZIPOutputStream, which writes the gzip
			// trailer; without the close, the file is left truncated.
			if (dataOutputStream != null) {
				dataOutputStream.close();
			}
		}
		return outputFileStr;
	}

	private static File getFile(String fileName) {
		if (fileName != null && fileName.indexOf(".") == -1) {
			fileName = fileName + "." + fileExt;
		}
		return new File(fileName);
	}

	/**
	 * The header's layer count is the total over the jagged layers array, and writeMapLayers and
	 * writeNodes walk that array in the same order. This keeps the nth layer description paired
	 * with the nth block of nodes.
	 */
	public static void writeMap(MapTreeNode rootNode,
			DataOutputStream dataOutputStream, String coordinatesUsed,
			String projection, String description, byte[] previewImageBytes)
			throws IOException {
		if (rootNode == null)
			return;
		MapLayer[][] layers = rootNode.getMapLayers();
		writeHeader(dataOutputStream, coordinatesUsed,
				getNumberOfLayers(layers), rootNode.getBounds(), projection,
				description, previewImageBytes);

		writeMapLayers(layers, dataOutputStream);
		writeNodes(layers, dataOutputStream);
		layers = null;
	}

	private static void writeNodes(MapLayer[][] layers,
			DataOutputStream dataOutputStream) throws IOException {
		if (layers == null)
			return;

		for (int i = 0; i < layers.length; i++) {
			for (int j = 0; j < layers[i].length; j++) {
				writeNodesForLayer(layers[i][j], dataOutputStream);
			}
		}
	}

	/**
	 * The interrupt check runs before every node, so cancelling a large write stops it mid-layer
	 * with InterruptedIOException.
	 */
	private static void writeNodesForLayer(MapLayer mapLayer,
			DataOutputStream dataOutputStream) throws IOException {
		final List nodes = mapLayer.nodes;
		int numberOfNodes = nodes.size();
		for (int i = 0; i < numberOfNodes; i++) {
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedIOException();
			writeNode((MapTreeNode) nodes.get(i), dataOutputStream);
		}
	}

	/**
	 * Sums the row lengths of the jagged array, e.g. rows of 1, 3 and 2 layers give 6.
	 */
	private static int getNumberOfLayers(MapLayer[][] layers) {
		int numberOfLayers = 0;

		if (layers == null)
			return numberOfLayers;

		for (int i = 0; i < layers.length; i++) {
			numberOfLayers += layers[i].length;
		}
		return numberOfLayers;
	}

	/**
	 * Writes bounds, attributes and coordinates (through writeMapData), then the preferred-label
	 * flag, label location and label anchor; MapFeature.read consumes this record when reading.
	 */
	private static void writeMapFeature(MapFeature mapFeature,
			DataOutputStream dataOutputStream) throws IOException {
		writeMapData(mapFeature.getMapData(), dataOutputStream);
		dataOutputStream.writeBoolean(mapFeature.isPreferredLabel());
		writePoint2D(mapFeature.getLabelLocation(), dataOutputStream);
		writePoint2D(mapFeature.getLabelAnchor(), dataOutputStream);
	}

	/**
	 * The root, or a node whose parent has no key, gets the placeholder as its parent key, so on
	 * reading it matches no node and stays unattached.
	 */
	private static void writeNode(MapTreeNode mapNode,
			DataOutputStream dataOutputStream) throws IOException {
		if (Thread.currentThread().isInterrupted())
			throw new InterruptedIOException();

		if (mapNode == null)
			return;

		final MapTreeNode parentNode = (MapTreeNode) mapNode.getParent();
		if (parentNode == null || parentNode.getKey() == null)
			dataOutputStream.writeUTF("_nO_dAtA_");
		else
			dataOutputStream.writeUTF(parentNode.getKey());
		writeMapFeature(mapNode.getMapFeature(), dataOutputStream);

	}

	/**
	 * A missing point is written as (0, 0), so the record length stays fixed.
	 */
	private static void writePoint2D(Point2D.Float point,
			DataOutputStream dataOutputStream) throws IOException {
		if (point == null)
			point = new Point2D.Float();
		dataOutputStream.writeFloat(point.x);
		dataOutputStream.writeFloat(point.y);
	}

	private static void writeMapLayers(MapLayer[][] mapLayers,
			DataOutputStream dataOutputStream) throws IOException {
		if (mapLayers == null || mapLayers.length < 1)
			return;

		for (int i = 0; i < mapLayers.length; i++) {
			for (int j = 0; j < mapLayers[i].length; j++) {
				if (Thread.currentThread().isInterrupted())
					throw new InterruptedIOException();
				writeMapLayer(mapLayers[i][j], dataOutputStream);
			}
		}
	}

	/**
	 * The marker string lets readers detect a misaligned stream before trusting the fields that
	 * follow.
	 */
	private static void writeMapLayer(MapLayer mapLayer,
			DataOutputStream dataOutputStream) throws IOException {
		if (mapLayer == null)
			return;

		dataOutputStream.writeUTF("_map__layer_");
		dataOutputStream.writeInt(mapLayer.getLevel());
		dataOutputStream.writeInt(mapLayer.getIndexOfAttributeToUseForTheKey());
		dataOutputStream.writeBoolean(mapLayer.isLayerVisible());
		writeUTF(dataOutputStream, mapLayer.getName());
		writeUTF(dataOutputStream,
				(mapLayer.getType() == null) ? null : mapLayer.getType()
						.toString());
		writeAttributes(mapLayer.getAttributeNames(), dataOutputStream);
		writeParentLayerAndCount(mapLayer, dataOutputStream);
	}

	/**
	 * All layer descriptions are read before any node, because the layout puts every layer record
	 * ahead of the node data.
	 */
	public static MapTreeNode readMap(MapInputStream mapInputStream)
			throws IOException {
		Header header = Header.read(mapInputStream);
		int numberOfLayers = header.getNumberOfLayers();
		// A file with zero layers cannot supply the root node that is returned at the end.
		if (numberOfLayers < 1)
			throw new MapFormatException("file has no root node.");
		List<LayerInfo> layerInfos = new ArrayList<LayerInfo>();

		Map map = new HashMap();

		for (int i = 0; i < numberOfLayers; i++) {
			if (Thread.currentThread().isInterrupted())
				throw new InterruptedIOException();
			LayerInfo layerInfo = readLayerInfo(mapInputStream, header.getVersion());
			layerInfos.add(layerInfo);
			MapLayer mapLayer = layerInfo.layer;
			// This first registration uses each layer's key; readLayer later also registers each
			// layer under its name as it is reached.
			map.put(mapLayer.getKey(), mapLayer);
		}

		MapLayer rootLayer = layerInfos.get(0).layer;

		if (!rootLayer.getName().equals("root"))
			throw new MapFormatException("file has no root node.");

		for (int i = 0; i < numberOfLayers; i++) { // Now that we have all
													// layers read in each
			// layer's nodes.
			readLayer(map, layerInfos.get(i), mapInputStream, header);
		}
		// Returns the first node in the root layer's node list as the tree root.
		return rootLayer.getNodes().get(0);
	}


	/**
	 * The parent layer is looked up by the name recorded in the file. Registering this layer under
	 * its own name afterwards lets later layers name it as their parent. A node whose parent key
	 * matches no parent node, such as the root with its placeholder key, is still read, so the
	 * stream stays aligned, but it is not attached.
	 */
	private static void readLayer(Map parents, LayerInfo layerInfo,
			MapInputStream mapInputStream, Header header) throws IOException {

		MapLayer mapLayer = layerInfo.layer;
		MapLayer parentLayer = (MapLayer) parents.get(layerInfo.parentLayer);
		Map parentMap = makeParentMap(parentLayer);
		parents.put(mapLayer.getName(), mapLayer);

		for (int i = 0; i < layerInfo.numberOfNodes; i++) {
			String parentKey = mapInputStream.readString();
			MapFeature mapFeature = MapFeature.read(mapInputStream,
					header.isReadLabelAnchor());
			MapTreeNode mapTreeNode = new MapTreeNode();
			mapTreeNode.setMapFeature(mapFeature);
			mapTreeNode.setLayer(mapLayer);
			MapTreeNode parentNode = (MapTreeNode) parentMap.get(parentKey);
			if (parentNode != null)
				parentNode.add(mapTreeNode);
		}
	}

	/**
	 * Maps each parent-layer node's key to the node. With no parent layer the map is empty, so no
	 * child attaches; for duplicate keys, the last node wins.
	 */
	private static Map makeParentMap(MapLayer parentLayer) {
		if (parentLayer == null || parentLayer.getNodes() == null)
			return new HashMap();

		final List nodes = parentLayer.getNodes();
		Map map = new HashMap();
		for (int i = 0, size = nodes.size(); i < size; i++) {
			MapTreeNode node = (MapTreeNode) nodes.get(i);
			map.put(node.getKey(), node);
		}
		return map;
	}

	/**
	 * Carries the parent layer name and node count that follow each layer's fields, needed later
	 * when that layer's nodes are read.
	 */
	private static class LayerInfo {
		private MapLayer layer;
		private String parentLayer;
		private int numberOfNodes;

		LayerInfo(MapLayer mapLayer) {
			layer = mapLayer;
		}
	}

	/**
	 * The parent name and count are read right after the layer fields, matching
	 * writeParentLayerAndCount.
	 */
	private static LayerInfo readLayerInfo(MapInputStream mapInputStream,
			double version) throws IOException {
		MapLayer mapLayer = readMapLayer(mapInputStream, version);
		LayerInfo layerInfo = new LayerInfo(mapLayer);
		layerInfo.parentLayer = mapInputStream.readString();
		layerInfo.numberOfNodes = mapInputStream.readInt();
		return layerInfo;
	}

	private static MapLayer readMapLayer(MapInputStream mapInputStream,
			double version) throws IOException {
		String id = mapInputStream.readUTF();
		if (!"_map__layer_".equals(id))
			throw new MapFormatException("MF readMapLayer had a problem reading.");

		MapLayer mapLayer = new MapLayer();

		mapLayer.setLevel(mapInputStream.readInt());
		mapLayer.setIndexOfAttributeToUseForTheKey(mapInputStream.readInt());
		mapLayer.setLayerVisible(mapInputStream.readBoolean());
		mapLayer.setName(mapInputStream.readString());

		// The type string is present only for versions above 1.2.
		if (version > 1.2) {
			String strType = mapInputStream.readString();
			if (strType != null)
				mapLayer.setType(MapLayerType.get(strType));
		}
		mapLayer.setAttributeNames(MapFeature.readAttributes(mapInputStream));
		return mapLayer;
	}

	/**
	 * The parent layer name comes from the first node's parent, so every node in a layer is taken
	 * to share one parent layer. An empty layer, or the root layer, writes the placeholder name.
	 */
	private static void writeParentLayerAndCount(MapLayer mapLayer,
			DataOutputStream dataOutputStream) throws IOException {

		List nodes = mapLayer.getNodes();
		String parentLayer = "_nO_dAtA_";
		int numberOfNodes = nodes.size();

		if (numberOfNodes > 0) {
			MapTreeNode node = (MapTreeNode) nodes.get(0);
			MapTreeNode parentNode = (MapTreeNode) node.getParent();
			if (parentNode != null && parentNode.getLayer() != null)
				parentLayer = parentNode.getLayer().getName();
		}
		dataOutputStream.writeUTF(parentLayer);
		dataOutputStream.writeInt(numberOfNodes);
	}

	private static void writeMapData(MapData mapData,
			DataOutputStream dataOutputStream) throws IOException {
		if (mapData == null)
			return;

		writeBounds(mapData.getBounds(), dataOutputStream);

		writeAttributes(mapData.getAttributes(), dataOutputStream);

		final float[][][] coordinates = mapData.getFeatureCoordinates();
		writeFeatureCoordinates(coordinates, dataOutputStream);
	}

	/**
	 * For each part i, coordinates[i][0] holds the x values and coordinates[i][1] the y values,
	 * with equal lengths. For example, one part with xs {1,2} and ys {3,4} is written as int 1,
	 * int 2, then floats 1, 3, 2, 4. Null is written as a single 0.
	 */
	private static void writeFeatureCoordinates(float[][][] coordinates,
			DataOutputStream dataOutputStream) throws IOException {
		if (coordinates == null) {
			dataOutputStream.writeInt(0);
			return;
		}
		dataOutputStream.writeInt(coordinates.length);
		for (int i = 0; i < coordinates.length; i++) {
			dataOutputStream.writeInt(coordinates[i][0].length);
			for (int k = 0; k < coordinates[i][0].length; k++) {
				dataOutputStream.writeFloat(coordinates[i][0][k]);
				dataOutputStream.writeFloat(coordinates[i][1][k]);
			}
		}
	}

	/**
	 * Writes a count and then each string; a null array writes count 0, and null entries are
	 * written as the placeholder.
	 */
	private static void writeAttributes(String[] strings,
			DataOutputStream dataOutputStream) throws IOException {
		if (strings == null) {
			dataOutputStream.writeInt(0);
			return;
		}
		dataOutputStream.writeInt(strings.length);
		for (int i = 0; i < strings.length; i++)
			writeUTF(dataOutputStream, strings[i]);
	}

	private static void writeUTF(DataOutputStream dataOutputStream, String key)
			throws IOException {
		if (key == null)
			key = "_nO_dAtA_";
		dataOutputStream.writeUTF(key);
	}

	/**
	 * Reads only the header, without walking layers or nodes.
	 */
	public static Header readHeader(String inputFile) throws IOException {
		if (inputFile == null)
			return null;

		FileInputStream fileInputStream = new FileInputStream(inputFile);
		GZIPInputStream gZIPInputStream = new GZIPInputStream(fileInputStream);
		MapInputStream mapInputStream = new MapInputStream(gZIPInputStream);
		Header header = Header.read(mapInputStream);
		mapInputStream.close();
		fileInputStream.close();
		return header;
	}

	/**
	 * Written as x, y, width, height; null bounds are written as four zeros.
	 */
	public static void writeBounds(Rectangle2D.Float bounds,
			DataOutputStream dataOutputStream) throws IOException {
		if (bounds == null)
			bounds = new Rectangle2D.Float();
		dataOutputStream.writeFloat(bounds.x);
		dataOutputStream.writeFloat(bounds.y);
		dataOutputStream.writeFloat(bounds.width);
		dataOutputStream.writeFloat(bounds.height);
	}

	/**
	 * Fields are written as version, coordinates, projection, bounds, layer count, description,
	 * then a preview length followed by the preview bytes. coodinatesUsed has no placeholder, so
	 * it must be non-null or writeUTF throws. Any string whose encoded form exceeds 65535 bytes
	 * makes writeUTF fail.
	 */
	public static void writeHeader(DataOutputStream dataOutputStream,
			String coodinatesUsed, int numberOfLayers, Rectangle2D.Float bounds,
			String projection, String description, byte[] previewImageBytes)
			throws IOException {

		dataOutputStream.writeUTF(VERSION);
		dataOutputStream.writeUTF(coodinatesUsed);
		dataOutputStream.writeUTF(projection == null ? "_nO_dAtA_"
				: projection);
		writeBounds(bounds, dataOutputStream);
		dataOutputStream.writeInt(numberOfLayers);
		dataOutputStream.writeUTF((description == null) ? "_nO_dAtA_"
				: description);
		// A null or empty preview is written as length 0 with no bytes after it.
		if (previewImageBytes == null || previewImageBytes.length < 1)
			dataOutputStream.writeInt(0);
		else {
			dataOutputStream.writeInt(previewImageBytes.length);
			dataOutputStream.write(previewImageBytes);
		}
	}
}
