/*
 * Reads a gzip-compressed SMZ map file into a VisMap by consuming a fixed sequence of binary
 * fields. First come the header, the layer descriptors and the per-feature settings of layer 0,
 * which are discarded. Then each feature of layer 1 is built with its attributes, shapes and label
 * data. A version number read from the header decides which optional fields are present: 1.2 adds
 * the projection, longer settings records and label anchors, and 1.4 adds a comment, a custom
 * block and layer types. The stream is closed in a finally block whether parsing succeeds or
 * fails.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.DefaultPoint;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.ProjectionType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.task.Task;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Provides methods which read an SMZ file.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Sample Vendor 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Sample Vendor.\r\n\r\n")
public class ReadSMZTask extends Task<VisMap>
{
  /**
   * Creates a new task which reads an SMZ file.
   * @param file the SMZ file which should be read
   */
  public ReadSMZTask(File file)
  {
    this.file = file;
  }

  @Override
  protected VisMap execute() throws Exception
  {
    return readSMZFile(file);
  }

  static VisMap readSMZFile(File file) throws IOException
  {
    DataInputStream stream = null;

    try
    {
      // Bytes are decompressed and then read as Java primitives and modified-UTF strings, so every
      // read below must follow the file layout exactly in order.
      stream = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));

      // The version is stored as text and compared numerically; for example, "1.3" passes the 1.2
      // checks but not the 1.4 checks, and non-numeric text throws NumberFormatException.
      double version = Double.parseDouble(stream.readUTF());
      String coordinateType = stream.readUTF();
      // Files older than 1.2 carry no projection and fall back to "local"; ProjectionType.valueOf
      // throws IllegalArgumentException for any name that is not one of its constants.
      String projection = "local";
      if (version >= 1.2)
      {
        projection = stream.readUTF();
      }
      float xOrigin = stream.readFloat(), yOrigin = stream.readFloat(), width = stream.readFloat(), height = stream
          .readFloat();
      Rectangle2D.Float bounds = new Rectangle2D.Float(xOrigin, yOrigin, width, height);
      int numLayers = readCount(stream);
      // Two layers are required because layers[0] and layers[1] are indexed unconditionally below.
      if (numLayers < 2)
      {
        throw new InvalidObjectException("Map file does not contain the expected layers.");
      }
      String comment = "";
      if (version >= 1.4)
      {
        comment = stream.readUTF();
        int customLength = stream.readInt();
        // The custom block is length-prefixed and skipped without being interpreted.
        stream.skipBytes(customLength);
      }
      List<Layer> layerList = new ArrayList<Layer>();
      for (int i = 0; i < numLayers; i++)
      {
        layerList.add(Layer.readLayer(stream, version));
      }
      Layer[] layers = layerList.toArray(new Layer[layerList.size()]);

      // The map takes its type from the second layer. Layers past index 1 are read only to advance
      // the stream.
      VisMap map = new VisMap(layers[1].getType());
      map.setCoordinatesUsed(CoordinateType.getCoordinateTypeFromSMZConstant(coordinateType));
      map.setProjection(ProjectionType.valueOf(projection));
      map.setBounds(bounds);
      map.setComment(comment);

      // One settings record is consumed for each feature that layer 0 counts, which positions the
      // stream at the start of layer 1's feature records.
      for (int i = 0; i < layers[0].getFeatureCount(); i++)
      {
        stream.readUTF(); // labelFontFamily
        stream.skipBytes(16); // labelFontSize, labelStyle, fillColor, labelColor
        int numAttributes = stream.readInt();
        for (int j = 0; j < numAttributes; j++)
        {
          stream.readUTF(); // read and ignore values
        }
        int numClasses = stream.readInt();
        for (int j = 0; j < numClasses; j++)
        {
          int classNameLength = stream.readInt();
          // Each class name takes 8 bytes per unit of its stored length, so a length of 3 skips 24
          // bytes.
          stream.skipBytes(classNameLength * 8); // skip class names
        }
        // skip the remaining per-feature settings, which grew in version 1.2
        if (version >= 1.2)
        {
          stream.skipBytes(17);
        }
        else
        {
          stream.skipBytes(9);
        }
      }

      BoundaryPointFactory factory = new BoundaryPointFactory();

      String[] layerAttributeNames = layers[1].getAttributeNames();
      for (int i = 0; i < layers[1].getFeatureCount(); i++)
      {
        Feature feature = new Feature();
        // The feature is added to the map first and then filled in place as its fields are read.
        map.addFeature(feature);

        stream.readUTF(); // feature id
        float boundsX = stream.readFloat(), boundsY = stream.readFloat(), boundsWidth = stream.readFloat(), boundsHeight = stream
            .readFloat();
        feature.setBounds(new Rectangle2D.Float(boundsX, boundsY, boundsWidth, boundsHeight));

        int numAttributes = stream.readInt();
        // Values are matched to layer attribute names by position. A feature with fewer values
        // leaves the remaining attributes unset, while more values would run past the names array,
        // so that case is rejected.
        if (numAttributes > layerAttributeNames.length)
        {
          throw new InvalidObjectException("Feature has more attributes than its layer.");
        }
        for (int j = 0; j < numAttributes; j++)
        {
          String value = stream.readUTF();
          // "_nO_dAtA_" marks a missing value
          if (value.equals("_nO_dAtA_"))
          {
            value = null;
          }
          feature.setAttribute(layerAttributeNames[j], value);
        }

        MapType type = layers[1].getType();
        // The meaning of this count depends on the layer type. For a path it is the number of line
        // boundaries, for a point it is the number of groups, each of which becomes one PointShape
        // per point, and for a polygon it is the number of closed boundaries, each in its own
        // Region. If the type matches no case, no shape data is read.
        int numKeepers = stream.readInt();
        switch (type)
          {
            case path:
              for (int j = 0; j < numKeepers; j++)
              {
                Boundary boundary = new Boundary();
                feature.addShape(new LineShape(feature, boundary));
                int numPoints = stream.readInt();
                for (int k = 0; k < numPoints; k++)
                {
                  boundary.addPoint(factory.getPoint(stream.readFloat(), stream.readFloat()));
                }
              }
              break;
            case point:
              for (int j = 0; j < numKeepers; j++)
              {
                int pointsInThis = stream.readInt();
                for (int k = 0; k < pointsInThis; k++)
                {
                  float pointX = stream.readFloat(), pointY = stream.readFloat();
                  feature.addShape(new PointShape(feature, new DefaultPoint(pointX, pointY)));
                }
              }
              break;
            case polygon:
              for (int j = 0; j < numKeepers; j++)
              {
                Boundary boundary = new Boundary();
                int numPoints = stream.readInt();
                for (int k = 0; k < numPoints; k++)
                {
                  boundary.addPoint(factory.getPoint(stream.readFloat(), stream.readFloat()));
                }
                boundary.close();
                Region region = new Region(feature);
                region.addBoundary(boundary);
                feature.addShape(region);
              }
              break;
          }

        // The flag is read before the coordinates to match the file order, even though it is
        // applied after the label location is set.
        boolean hasPreferredLabel = stream.readBoolean();
        float labelX = stream.readFloat(), labelY = stream.readFloat();
        feature.setLabelLocation(new DefaultPoint(labelX, labelY));
        feature.setHasPreferredLabel(hasPreferredLabel);

        if (version >= 1.2)
        {
          float anchorX = stream.readFloat(), anchorY = stream.readFloat();
          feature.setLabelAnchor(new DefaultPoint(anchorX, anchorY));
        }
      }

      return map;
    } finally
    {
      // The stream stays null if opening the file failed; closing the outer DataInputStream also
      // closes the gzip and file streams it wraps.
      if (stream != null)
      {
        stream.close();
      }
    }
  }

  /**
   * Holds only the parts of a layer header that the reader uses later: attribute names, feature
   * count and type.
   */
  static class Layer
  {
    public String[] getAttributeNames()
    {
      return attributeNames;
    }

    public int getFeatureCount()
    {
      return numFeatures;
    }

    public MapType getType()
    {
      // Files before 1.4 store no layer type, so these layers default to polygon.
      if (layerType != null)
      {
        return MapType.valueOf(layerType);
      }
      return MapType.polygon;
    }

    static Layer readLayer(DataInputStream stream, double version) throws IOException
    {
      Layer layer = new Layer();
      String id = stream.readUTF();
      // The marker string lets a misaligned or foreign stream fail early instead of being parsed
      // as garbage.
      if (!id.equals("_map__layer_"))
      {
        throw new InvalidObjectException("Object is not a map layer.");
      }
      stream.readInt(); // maxZoom
      stream.readInt(); // minZoom
      stream.readBoolean(); // labelOverlaps
      stream.readUTF(); // labelAttributeID

      if (version >= 1.4)
      {
        layer.layerType = stream.readUTF();
      }

      int numAttributes = readCount(stream);
      List<String> names = new ArrayList<String>();

      for (int i = 0; i < numAttributes; i++)
      {
        names.add(stream.readUTF());
      }
      layer.attributeNames = names.toArray(new String[names.size()]);

      stream.readUTF(); // layerID
      layer.numFeatures = stream.readInt();

      return layer;
    }

    private int numFeatures;
    private String[] attributeNames;
    private String layerType;
  }

  /**
   * Rejects negative layer and attribute counts with InvalidObjectException before they are used
   * as loop bounds.
   */
  private static int readCount(DataInputStream stream) throws IOException
  {
    int count = stream.readInt();
    if (count < 0)
    {
      throw new InvalidObjectException("Invalid count in map file.");
    }
    return count;
  }

  private File file;
}
