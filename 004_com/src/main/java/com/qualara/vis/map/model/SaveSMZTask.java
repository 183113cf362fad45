package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.Point;
import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;

import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

/**
 * Serialize map to a file
 * 
 */
@Copyright
public class SaveSMZTask extends Task<VisMap> {

	/**
	 * Target of the save; the file is created or overwritten when execute runs.
	 */
	private File file;

	public SaveSMZTask(File file) {
		Progress progress = getProgress();
		progress.setIndeterminate(false);
		this.file = file;
	}

	@Override
	protected VisMap execute() throws Exception {
		// Reads the input named "previousResult", so this task must run after one that produces a
		// VisMap.
		getProgress().setProgressString(ResourceBundle.getBundle("com.qualara.vis.map.model.ModelBundle").getString("saveSMZTask"));
		VisMap map = (VisMap) getInput("previousResult");

		final Progress props = getProgress();
		// One progress step for the header plus one per feature: 10 features give a maximum of 11.
		props.setMaximum(1 + map.getFeatures().size());

		/*
		 * Save the map
		 */
		DataOutputStream stream = null;
		try {
			// The stream is gzip-compressed, so readers must unwrap gzip before DataInputStream.
			// Closing in finally flushes the gzip trailer; without it the file is truncated.
			stream = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
			writeHeader(stream, map);
			props.setValue(1);

			for (Feature feature : map.getFeatures()) {
				// Interruption is checked between features and aborts by throwing
				// InterruptedIOException; the partly written file stays on disk.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				writeFeature(stream, feature);
				props.setValue(props.getValue() + 1);
			}
		} finally {
			if (stream != null)
				stream.close();
		}
		return map;

	}

	/**
	 * Write the header of an SMZ file. Note that there are several strings that
	 * are now redundant; they are kept here for backwards compatibility.
	 * 
	 * @param stream
	 * @param map
	 * @throws IOException
	 */
	private void writeHeader(DataOutputStream stream, VisMap map) throws IOException {
		// Field order is the file format: every write below must stay in this order and type, or
		// older readers misparse everything after the change.
		MapType mapType = map.getType();
		List<Feature> features = map.getFeatures();

		// SMZ file version info
		stream.writeUTF("1.4");

		// Format of coordinate system used
		stream.writeUTF(map.getCoordinatesUsed().getSmzConstant());

		// Projection used
		stream.writeUTF(getProjectionString(map));

		// Bounds of map
		Rectangle2D bounds = map.getBounds();
		// Bounds are narrowed to float, so precision beyond float is lost on save.
		stream.writeFloat((float) bounds.getX());
		stream.writeFloat((float) bounds.getY());
		stream.writeFloat((float) bounds.getWidth());
		stream.writeFloat((float) bounds.getHeight());

		// Number of levels
		stream.writeInt(2);

		// Map description
		stream.writeUTF(map.getComment());

		// Feature count at lower level
		stream.writeInt(0);

		// Child map type name at lower level
		stream.writeUTF(SMZConstants.MAP_MAGIC_STRING);

		// Number of parent levels
		stream.writeInt(0);

		// Attribute name count at lower level
		stream.writeInt(0);

		// No label at upper level
		stream.writeBoolean(false);

		// Not sure why this is needed, but whatever
		stream.writeUTF("root");
		stream.writeUTF(mapType.toString());

		// Feature count at this level
		stream.writeInt(0);

		// Not sure why this is needed, but whatever
		stream.writeUTF(SMZConstants.NULL_STRING);

		/*
		 * Next level map info
		 */
		stream.writeInt(1);

		// Child map type name
		stream.writeUTF(SMZConstants.MAP_MAGIC_STRING);

		// Parent count
		stream.writeInt(1);

		// Attribute name count
		stream.writeInt(0);

		// Always a label field
		stream.writeBoolean(true);

		// Label field name
		stream.writeUTF(MapLocalization.getLocalizedMessage("layerName"));

		// Map type name
		stream.writeUTF(mapType.toString());

		/*
		 * Number of predefined attributes at this level, followed by attribute
		 * names
		 */
		Set<String> attributes = map.getAttributeNames();
		// The count is written before the names so readers know how many strings follow.
		stream.writeInt(attributes.size());
		for (String attribute : attributes) {
			stream.writeUTF(attribute);
		}

		stream.writeUTF("root");

		// Feature count at this level
		stream.writeInt(features.size());

		// Not sure what this is
		stream.writeUTF("");

		// Bounds, again
		stream.writeFloat((float) bounds.getX());
		stream.writeFloat((float) bounds.getY());
		stream.writeFloat((float) bounds.getWidth());
		stream.writeFloat((float) bounds.getHeight());

		/*
		 * Two more zeros
		 */
		stream.writeInt(0);
		stream.writeInt(0);

		// No list of 28 characters to follow
		stream.writeBoolean(false);

		/*
		 * Four more zeros
		 */
		stream.writeFloat(0);
		stream.writeFloat(0);
		stream.writeFloat(0);
		stream.writeFloat(0);

	}

	/**
	 * Given a VisMap, returns the String that represents the appropriate
	 * projection type.
	 * 
	 * @param map
	 * @return
	 */
	private String getProjectionString(VisMap map) {
		// Each supported projection maps to its MapProjectionType name; a value without a case
		// reaches the exception below.
		switch (map.getProjection()) {
		case lambert:
			return MapProjectionType.LAMBERT.toString();
		case local:
			return MapProjectionType.LOCAL.toString();
		case mercator:
			return MapProjectionType.MERCATOR.toString();
		case orthographic:
			return MapProjectionType.ORTHOGRAPHIC.toString();
		case transverseMercator:
			return MapProjectionType.TRANSVERSE_MERCATOR.toString();
		case winkelTripel:
			return MapProjectionType.WINKEL_TRIPEL.toString();
		}
		throw new IllegalStateException(); // Should never be reached

	}

	/**
	 * Write everything about a feature that is necessary.
	 * 
	 * @param stream
	 * @param feature
	 * @throws IOException
	 */
	private void writeFeature(DataOutputStream stream, Feature feature) throws IOException {
		// Every feature record opens with the null marker string.
		stream.writeUTF(SMZConstants.NULL_STRING);

		// Bounds
		Rectangle2D bounds = feature.getBounds();
		stream.writeFloat((float) bounds.getX());
		stream.writeFloat((float) bounds.getY());
		stream.writeFloat((float) bounds.getWidth());
		stream.writeFloat((float) bounds.getHeight());

		// Property count
		stream.writeInt(feature.getAttributeKeys().size());

		/*
		 * Property values
		 */
		for (String key : feature.getAttributeKeys()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException();
			}
			String value = feature.getAttribute(key);

			// Null values are written as the marker, since writeUTF cannot take null.
			if (value == null)
				stream.writeUTF(SMZConstants.NULL_STRING);
			else
				stream.writeUTF(value);
		}

		/*
		 * Write the shapes
		 */
		List<MapShape> shapes = feature.getShapes();
		// Each shape is written as its point count followed by x,y float pairs.
		stream.writeInt(shapes.size());
		for (MapShape shape : shapes) {
			List<? extends Point> points = shape.getPoints();
			stream.writeInt(points.size());

			for (Point point : points) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
				stream.writeFloat(point.getX());
				stream.writeFloat(point.getY());
			}
		}

		// Is this vertex preferred?
		Point vertex = feature.getLabelLocation();
		Point anchor = feature.getLabelAnchor();
		stream.writeBoolean(feature.getHasPreferredLabel());

		// Location of preferred vertex
		stream.writeFloat(vertex.getX());
		stream.writeFloat(vertex.getY());

		// Not sure what this is - probably a label anchor for vertices
		stream.writeFloat(anchor.getX());
		stream.writeFloat(anchor.getY());
	}
}
