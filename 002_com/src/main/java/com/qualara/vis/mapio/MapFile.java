/*
 * Reads map files lazily: the first call that needs the layers opens the URI through
 * MapURIResolver, unzips it, reads the header, the layer records and then each layer's samples in
 * that same order, and keeps every layer but the root in file order. Every public instance method
 * is synchronized and calls read() first, so a successful read happens once per instance, and
 * after invalidate() each of those calls fails. The static methods write and read an older layout
 * (version, coordinate string, bounds, layer count) and read or skip single features field by
 * field in one fixed order.
 */
package com.qualara.vis.mapio;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class MapFile {
	
	/**
	 * Readers turn this exact string into null to mark a missing value.
	 */
	public static final String NO_DATA = "_nO_dAtA_";
	/**
	 * The stream reader expects this string at the start of each layer record.
	 */
	public static String MAPLAYER = "_map__layer_";
	
	/**
	 * Written first by writeHeader; readHeader gives it back as a string without parsing it.
	 */
	private static final String VERSION = "0.8";

	private final URI uri;
	private final String name;
	/**
	 * The header of the current format, not the nested Header of the old one.
	 */
	private com.qualara.vis.mapio.Header header;
	/**
	 * The layers by name, in the order of the file; null until the file is read.
	 */
	private Map<String, MapLayer> layers;
	/**
	 * Set by invalidate() and never cleared here, so every later read() throws.
	 */
	private boolean invalid;

	/**
	 * A map file of the current format at the URI; it is read when first asked for its layers.
	 */
	MapFile(URI uri, String name) {
		this.uri = uri;
		this.name = name;
	}

	/**
	 * A failure partway leaves layers null, so the next call reads the whole file again; header
	 * may by then hold the partly read file's header.
	 */
	private synchronized void read() throws VisualizationException {
		if (invalid) {
			throw new VisualizationIOException(null);
		}
		if (layers != null) {
			return;
		}
		try {
			// The 2000 is the GZIP input buffer size in bytes.
			MapInputStream mis = new MapInputStream(new GZIPInputStream(MapURIResolver.getInstance().openStream(uri), 2000));
			try {
				Map<String, MapLayer> read = new LinkedHashMap<String, MapLayer>();
				header = com.qualara.vis.mapio.Header.read(mis);
				double version = header.getVersion();
				List<MapLayer> inFile = new ArrayList<MapLayer>();
				for (int i = 0; i < header.getNumberOfLayers(); i++) {
					inFile.add(MapLayer.readMapLayer(mis, version, uri));
				}
				// the features follow the layer records: the first ones of each layer are its samples
				for (MapLayer layer : inFile) {
					layer.readSamples(mis, version);
				}
				// the first layer is the root, with no attributes; the map's layers are those below it
				for (MapLayer layer : inFile.subList(Math.min(1, inFile.size()), inFile.size())) {
					read.put(layer.getName(), layer);
				}
				// Assigned only after every layer and its samples are read, so a partial map is
				// never cached.
				layers = read;
			} finally {
				mis.close();
			}
		} catch (IOException e) {
			throw new VisualizationIOException(e);
		}
	}

	/**
	 * The names of the layers below the root, in the order of the file.
	 */
	public synchronized Set<String> getLayerNames() throws VisualizationException {
		read();
		// A read-only view of the live key set; it keeps file order because the map is a
		// LinkedHashMap.
		return Collections.unmodifiableSet(layers.keySet());
	}

	public synchronized MapLayer getLayer(String layerName) throws VisualizationException {
		read();
		MapLayer layer = layers.get(layerName);
		if (layer == null) {
			// Unknown names throw instead of returning null; the root is not in the map, so its
			// name throws too unless a lower layer shares it.
			throw new LayerNotFoundException(name, layerName);
		}
		return layer;
	}

	public synchronized String getDescription() throws VisualizationException {
		read();
		return header.getDescription();
	}

	public synchronized BufferedImage getPreview() throws VisualizationException {
		read();
		return header.getPreview();
	}

	/**
	 * Marks this map file and its layers as no longer valid, after the file has changed.
	 */
	synchronized void invalidate() {
		// Layers already read are invalidated too; if nothing was read yet, only the flag is set.
		invalid = true;
		if (layers != null) {
			for (MapLayer layer : layers.values()) {
				layer.invalidate();
			}
		}
	}
	
	public static void writeBounds(Rectangle2D.Float bounds, DataOutputStream stream) throws IOException {
		// A null bounds is written as four zeros, so a reader always finds four floats here.
		if (bounds == null) {
			bounds = new Rectangle2D.Float();
		}
		stream.writeFloat(bounds.x);
		stream.writeFloat(bounds.y);
		stream.writeFloat(bounds.width);
		stream.writeFloat(bounds.height);
	}
	
	private static Rectangle2D.Float readBounds(DataInputStream stream) throws IOException {
		float x = stream.readFloat();
		float y = stream.readFloat();
		float width = stream.readFloat();
		float height = stream.readFloat();
		return new Rectangle2D.Float(x,y,width,height); 
	}
	
	public static void writeHeader(DataOutputStream stream, String coordinateString, int numOfLayers, Rectangle2D.Float bounds) throws IOException {
		// The order must match readHeader: version, coordinate string, bounds, layer count.
		stream.writeUTF(VERSION);
		stream.writeUTF(coordinateString);
		writeBounds(bounds,stream);
		stream.writeInt(numOfLayers);
	}

	public static MapFile.Header readHeader(DataInputStream stream) throws IOException {
		MapFile.Header header = new MapFile.Header();
		header.setVersion(stream.readUTF());
		header.setCoodinatesUsed(stream.readUTF());
		header.setBounds(readBounds(stream));
		header.setNumberOfLayers(stream.readInt());
		return header;
	}
	
	public static String[] readAttributes(DataInputStream stream) throws IOException {
		int numAttributes = stream.readInt();
		// A count of zero or below reads no strings and yields an empty array.
		if (numAttributes < 1) {
			return new String[0];
		}
		List<String> attributes = new ArrayList<String>();
		for (int i=0; i<numAttributes; i++) {
			// Goes through readUTF, so a no-data marker becomes a null element.
			attributes.add(readUTF(stream));
		}
		return attributes.toArray(new String[attributes.size()]);
	}
	
	public static String readUTF(DataInputStream stream) throws IOException {

		String retval = stream.readUTF();
		if (NO_DATA.equals(retval)) {
			retval = null;
		}
		return retval;
	}

	public static MapFeature readMapFeature(DataInputStream stream) throws IOException {
		// The order bounds, attributes, coordinates, preferred-label flag, label point must match
		// what skipMapFeatures skips after its leading string.
		MapFeature mapFeature = new MapFeature(readMapData(stream));	
		mapFeature.setPreferredLabel(stream.readBoolean());
		mapFeature.setLabelLocation(readPoint2D(stream));
		return mapFeature;
	}
	
	private static MapData readMapData(DataInputStream stream) throws IOException {
		MapData mapData = new MapData();
		mapData.setBounds(readBounds(stream));
		mapData.setAttributes(readAttributes(stream));
		mapData.setFeatureCoordinates(readFeatureCoordinates(stream));
		return mapData;
	}
	
	private static float[][][] readFeatureCoordinates(DataInputStream stream) throws IOException {
		int numS = stream.readInt();
		if (numS < 1) {
			return new float[0][][];
		}
		List<float[][]> coordinates = new ArrayList<float[][]>();
		for (int j=0; j<numS; j++) {
			int num = stream.readInt();
			// The arrays start at most 16 long and double as points arrive, never past num; for
			// num 40 they grow 16, 32, 40, so a large count does not allocate everything before
			// the floats are read.
			float[] xs = new float[Math.min(num, 16)];
			float[] ys = new float[xs.length];
			for (int k=0; k<num; k++) {
				if (k == xs.length) {
					// Doubling is done in long so it cannot overflow int before being capped at
					// num.
					int capacity = (int) Math.min((long) num, 2L * xs.length);
					xs = Arrays.copyOf(xs, capacity);
					ys = Arrays.copyOf(ys, capacity);
				}
				xs[k] = stream.readFloat();
				ys[k] = stream.readFloat();
			}
			// Each entry is {xs, ys}, matching MapData's [feature][0 = x, 1 = y][point] layout.
			coordinates.add(new float[][] {xs, ys});
		}	
		return coordinates.toArray(new float[coordinates.size()][][]);
	}

	private static Point2D.Float readPoint2D(DataInputStream stream) throws IOException {
		return (new Point2D.Float(stream.readFloat(),stream.readFloat()));
	}
	
	/**
	 * Each skipped feature starts with a UTF string that readMapFeature does not read, so callers
	 * that read features must consume that string before calling it.
	 */
	public static void skipMapFeatures(DataInputStream stream, int hminus1) throws IOException {
		for (int i=0; i<hminus1; i++) {
			stream.readUTF();
			skipBounds(stream);
			skipAttributes(stream);
			skipFeatureCoordinates(stream);
			stream.readBoolean(); //readPreferredLabel
			skipPoint2D(stream);
		}
	}

	private static void skipPoint2D(DataInputStream stream) throws IOException {
		stream.readFloat();
		stream.readFloat();	
	}

	private static void skipFeatureCoordinates(DataInputStream stream) throws IOException {
		int numS = stream.readInt();
		if (numS < 1) {
			return;
		}

		for (int j=0; j<numS; j++) {
			int num = stream.readInt();
			for (int k=0; k<num; k++) {
				stream.readFloat();
				stream.readFloat();
			}
		}	
	}

	private static void skipAttributes(DataInputStream stream) throws IOException {
		int numAttributes = stream.readInt();
		if (numAttributes < 1) {
			return;
		}
		for (int i=0; i<numAttributes; i++) {
			stream.readUTF();
		}
	}

	private static void skipBounds(DataInputStream stream) throws IOException {
		stream.readFloat();
		stream.readFloat();
		stream.readFloat();
		stream.readFloat();
	}
	
	/**
	 * Help class for containing information from the map data file.
	 */
	public static class Header {
		
		//e.g. "lat-long"
		private String coodinatesUsed;
		private Rectangle2D bounds;
		private int numberOfLayers;
		/**
		 * Kept as the raw string; the setters are private, so only readHeader fills a Header.
		 */
		private String version;
		
		public Rectangle2D getBounds() {
			return bounds;
		}
		private void setBounds(Rectangle2D bounds) {
			this.bounds = bounds;
		}
		public String getCoodinatesUsed() {
			return coodinatesUsed;
		}
		private void setCoodinatesUsed(String coodinatesUsed) {
			this.coodinatesUsed = coodinatesUsed;
		}
		public int getNumberOfLayers() {
			return numberOfLayers;
		}
		private void setNumberOfLayers(int numberOfLayers) {
			this.numberOfLayers = numberOfLayers;
		}
		public String getVersion() {
			return version;
		}
		private void setVersion(String version) {
			this.version = version;
		}
	}
}
