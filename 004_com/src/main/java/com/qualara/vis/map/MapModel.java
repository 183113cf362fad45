/*
 * Holds the map currently being edited, either a shapefile model or an SMZ map model, and tells
 * registered listeners about each change. Loading a shapefile or an SMZ file replaces the other
 * kind, and convertToSmz turns a shapefile into an SMZ map. Most editing methods change the
 * SmzModel's tree in memory and then write it to a new numbered temp file. They then rebuild the
 * SmzModel from that file through set(), which restores the map key, layer type and split flag and
 * clears shapefile state. Only after that do they fire a MapEvent. A few setters, such as
 * setLayer, setLayerType and setMapKeyIndex, only change the in-memory model and notify.
 */
package com.qualara.vis.map;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.map.MapModelListener.MapEvent;
import com.qualara.vis.map.source.AttributeSource;
import com.qualara.vis.maptool.DataBundle;
import com.qualara.vis.maptool.EsriShapefileReader;
import com.qualara.vis.maptool.MapDataBundle;
import com.qualara.vis.maptool.MapFiler;
import com.qualara.vis.maptool.MapHelper;
import com.qualara.vis.maptool.MapLayer;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.maptool.MapThinner;
import com.qualara.vis.maptool.MapToolkit;
import com.qualara.vis.maptool.MapTreeNode;
import com.qualara.vis.maptool.SQThin;
import com.qualara.vis.maptool.ShapeConverter;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.util.Log;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapModel {
 
  /**
   * Fixed pixel height of the preview image; makePreviewImage picks the width from the map's
   * aspect ratio.
   */
  private static final int PREVIEW_HEIGHT = 100;
  /**
   * Called in the order they were added; the same listener added twice is called twice per event.
   */
  private List<MapModelListener> listeners;
  /**
   * After any rewrite this points at the newest temp file, not at the file the user opened.
   */
  private String smzFile;
  private String shpFile;
  /**
   * readShpFile clears smzModel, while readSmzFileWithoutNotification and set clear this field, so
   * normally only one of the two is loaded.
   */
  private ShpModel shpModel;
  private SmzModel smzModel;
  private boolean isMovingNodes;
  /**
   * Path prefix for temp maps; getTempFileName appends the counter and ".smz".
   */
  private String tempFileBase;
  /**
   * Pre-incremented on each use, so the first temp file ends in "1.smz".
   */
  private int mapFileIndex = 0;
  /**
   * Set true by every getTempFileName call; convertToSmz sets it from its saveAsTempFile argument,
   * so a conversion to a named file leaves it false.
   */
  private boolean isTempFile;
  
  public MapModel() {
    listeners = new ArrayList<MapModelListener>();
    // The temp directory is made once per model, so every temp file of this model shares one
    // directory.
    tempFileBase = makeTemporaryDirectoryAndBaseStringForTempFiles();
  }
  
  /**
   * An IOException from the rewrite is swallowed, leaving the in-memory model changed but not
   * reloaded. A successful drop reloads as different data and fires LAYER_CHANGED.
   */
  public void removeAttributesFromLayer(final String[] selection) {
    if (smzModel == null) {
      return;
    }
    try {
      boolean somethingDropped = smzModel.removeAttributesFromLayer(selection);
      if (somethingDropped) {
        writeMapAndCreateSmzMapModel(false,true,true);
      }
    } catch (final IOException e) {
    }
  }

  /**
   * Merges the given maps into the first one.
   */
  public boolean mergeMaps(final String[] names) {
    // A merge needs at least two files; the first file's tree is the target and its header is
    // kept.
    if (names == null || names.length < 2) {
      return false;
    }
    try {
      SmzModel smzModel0 = new SmzModel(new File(names[0]));
      final MapTreeNode top = smzModel0.getRoot();
      for (int i = 1; i < names.length; i++) {
        SmzModel smzModel = new SmzModel(new File(names[i]));
        // Each later map's tree is merged into the first one's root in turn, so for three files
        // the second and third both end up under the first file's root.
        MapToolkit.mergeTrees(top, smzModel.getRoot(), null);
      }
      smzModel0.getHeader().getCoodinatesUsed();
      final String outputFile = getTempFileName();
      MapFiler.writeMap(top, outputFile, smzModel0.getHeader());
      set(outputFile, -1, false, false);
      notifyListeners(MapEvent.SMZ_LOADED);
      return true;
    }
    catch (final IOException e) {
    }
    // Reached only when reading or writing failed; listeners are not told.
    return false;
  }
  
  public void addAttributeToLayer(final String name, final String[] values) {
    if (smzModel == null) {
      return;
    }
    try {
      final boolean added = smzModel.addAttributeToLayer(name, values);
      if (added) {
        writeMapAndCreateSmzMapModel(false,true,true);
      }
    } catch (final IOException e) {
    }
  }

  /**
   * Unlike the attribute edits, this reloads as the same data, so isSameData becomes true and
   * SMZ_LOADED is sent.
   */
  public void setProjection(final String projection) throws IOException {
    if (smzModel == null) {
      return;
    }
    smzModel.setProjection(projection);
    writeMapAndCreateSmzMapModel();
  }

  
  public boolean isMovingNodes() {
    return isMovingNodes;
  }

  
  /**
   * Listeners are notified even when the value did not change.
   */
  public void setMovingNodes(final boolean isMovingNodes) {
    this.isMovingNodes = isMovingNodes;
    notifyListeners(MapEvent.MOVING_NODES_CHANGED);
  }
  
  /**
   * Probes zms0, zms1, and so on under the system temp directory and makes the first that does not
   * exist. For example, with zms0 and zms1 present it makes zms2 and returns ".../zms2/map".
   */
  private String makeTemporaryDirectoryAndBaseStringForTempFiles() {
    String tempDirectoryPath = System.getProperty("java.io.tmpdir");
    File tempDirectory = new File(tempDirectoryPath);
    String zmsdir = "zms";
    int counter = 0;
    File newDir = new File(tempDirectory, zmsdir + counter);
    while (newDir.exists()) {
      counter++;
      newDir = new File(tempDirectory, zmsdir + counter);
    }
    if (newDir.mkdir()) {
      // This does not delete the directory if it is not empty
      newDir.deleteOnExit();
      return new File(newDir, "map").getPath();
    } else {
      // If this fails we will drop temp files in the system temp directory
      return tempDirectoryPath + "map";
    }
  }
  
  public void addListener(final MapModelListener listener) {
    listeners.add(listener);
  }

  public void removeListener(final MapModelListener listener) {
    listeners.remove(listener);
  }

  public String getSmzFile() {
    return smzFile;
  }
  
  public String getShpFile() {
    return shpFile;
  }

  /**
   * True only right after a reload flagged as the same data (the no-argument
   * writeMapAndCreateSmzMapModel or thinLineFeatures); reading, converting, switching layer and
   * structural edits set it false.
   */
  private boolean isSameData;

  public boolean isSameData() {
    return isSameData;
  }

  /**
   * Replaces the model and path as given, without reading the file, touching the shapefile fields
   * or notifying anyone.
   */
  public void setSmzModel(SmzModel smzModel, String smzFile) {
    this.smzModel = smzModel;
    this.smzFile = smzFile;
  }
  
  public void readSmzFile(final File file) throws IOException {
    readSmzFileWithoutNotification(file);
    notifyListeners(MapEvent.SMZ_LOADED);
  }
  
  public void readSmzFileWithoutNotification(final File file) throws IOException {
    readSmzFileWithoutNotification(file,null);
  }
  
  /**
   * May be used with mapKeyName  == null
   * @param file
   * @throws IOException
   */
  public void readSmzFileWithoutNotification(final File file,String mapKeyName) throws IOException {
    // The path is recorded before the file is parsed, so if the SmzModel constructor throws,
    // smzFile holds the new path while smzModel keeps the old model.
    smzFile = file.getAbsolutePath();
    smzModel = new SmzModel(file);
    // With a null name the SmzModel keeps whatever key it chose while loading.
    if (mapKeyName != null) {
      smzModel.setMapKeyIndex(mapKeyName);
    }
    isSameData = false;
    shpModel = null;
  }
  
  public void setSmzFile(final String smzFilePath) {
    smzFile = smzFilePath;
  }
  
  public void setShp(final String shpFilePath) {
    shpFile = shpFilePath;
  }
  
  /**
   * Clearing smzModel turns every SMZ edit method into a no-op until convert or a read loads a map
   * again.
   */
  public void readShpFile(final File file) {
    shpFile = file.getAbsolutePath();
    shpModel = new ShpModel(file);
    smzModel = null;
    notifyListeners(MapEvent.SHP_LOADED);
  }

  public SmzModel getSmzModel() {
    return smzModel;
  }
  
  public ShpModel getShpModel() {
    return shpModel;
  }

  /**
   * The file is rewritten and reloaded as the same data only when the model reports a change;
   * IOException is swallowed.
   */
  public void changeMapKeyAttributes(final String[] oldAttributeNames,
      final String[] newAttributeNames) {
    if (smzModel == null) {
      return;
    }
    try {
      final boolean changed = smzModel.changeMapKeyAttributes(oldAttributeNames, newAttributeNames);
      if (changed) {
        writeMapAndCreateSmzMapModel();
      }
    } catch (IOException e) {
    }
  }
  
  /**
   * Changes the type in memory only; no file is written, so a later rewrite is what saves it.
   */
  public void setLayerType(final MapLayerType layerType) throws IOException {
    if (smzModel == null) {
      return;
    }
    boolean modified = smzModel.setLayerType(layerType);
    if (modified) {
      notifyListeners(MapEvent.LAYER_TYPE_CHANGED);
    }
  }
  
  /**
   * Notify listeners that the user requested a data source change
   */
  public void requrestDataSourceChange() {
    notifyListeners(MapEvent.CHANGE_DATA_SOURCE);
  }

  /**
   * Listeners run synchronously on the caller's thread. One that adds or removes a listener while
   * being notified makes the ArrayList iterator throw ConcurrentModificationException.
   */
  private void notifyListeners(final MapEvent mapEvent) {
    for (final MapModelListener listener : listeners) {
      listener.mapModelChanged(mapEvent);
    }
  }
  
  public boolean convert(final String saveAsFileName, 
      final String layerName, 
      final boolean isLatitudeLongitude,
      final String attributeToAggregateOn,
      final boolean remap,
      final boolean remapRight) {
    if (shpModel == null) {
      return false;
    }
    // Keeps every attribute: a shapefile with three attributes gives the indices {0, 1, 2}.
    final int[] attributeIndicesToKeep =
            new int[shpModel.getAttributeNames().length];
    for (int i = 0; i < attributeIndicesToKeep.length; i++) {
      attributeIndicesToKeep[i] = i;
    }
    try {
      // The result is written to saveAsFileName, not to a temp file, because saveAsTempFile is
      // false.
      convertToSmz(saveAsFileName, layerName, 
              isLatitudeLongitude, attributeToAggregateOn,
              remap, remapRight, attributeIndicesToKeep, shpFile,false);
    } catch (final IOException e) {
      // Either failure is reported only as false; listeners are not notified.
      return false;
    } catch (InterruptedException e) {
      return false;
    }
    return true;
  }
  
  public void convertToSmz(String saveAsFileName, 
      final String layerName, 
      final boolean isLatitudeLongitude,
      final String attributeToAggregateOn,
      final boolean remap,
      final boolean remapRight,
      final int[] attributeIndicesToKeep,
      final String shpFile,
      final boolean saveAsTempFile) throws IOException, InterruptedException {
    Log.entering();
    final DataBundle dataBundle =
        ShapeConverter.getDataBundle(shpFile);
    Log.finest("Data bundle loaded");
    // Finds the aggregation attribute in the shapefile's attribute bundle; the geometry is read
    // separately below.
    int indexOfAttribute = 
        ShapeConverter.getIndexOfAttributeToAggregateOn(
        dataBundle, attributeToAggregateOn);
    MapDataBundle mapDataBundle = 
        EsriShapefileReader.loadShapeFile(new File(shpFile));
    Log.finest("loadShapeFile complete");
    // Builds a one-layer tree from the attributes and geometry, aggregating features on
    // indexOfAttribute and keeping only attributeIndicesToKeep.
    final MapTreeNode top = MapToolkit.buildSingleLayerMap(
        dataBundle, mapDataBundle, indexOfAttribute, attributeIndicesToKeep, 
        layerName, 1);
    Log.finest("buildSingleLayerMap complete");
    // remapRight matters only when remap is set.
    if (remap) {
      if (remapRight) {
        MapToolkit.remapCoordinates(top, 120, true);
      } else {
        MapToolkit.remapCoordinates(top, -120, false);
      }
    }
    Log.finest("remapCoordinates complete");
    // The key index is looked up on the built layer rather than reusing indexOfAttribute, so it
    // matches the attribute order actually stored in the tree.
    final int mapKeyIndex = top.getMapLayer(layerName).getAttributeIndex(
        attributeToAggregateOn);
    final MapLayerType layerType = mapDataBundle.getMapLayerType();
    top.getMapLayer(layerName).setType(layerType);
    // A point layer becomes MULTI_POINT if any feature has more than one coordinate.
    if (layerType == MapLayerType.POINT) {
      checkForMultiPointsLayer(top.getMapLayer(layerName));
    }
    // When saving as temp, the caller's file name is ignored and the next temp name is used
    // instead.
    isTempFile = saveAsTempFile;
    if (isTempFile) {
      saveAsFileName = getTempFileName();
    }
    Log.finest("writeMap starting");
    // The coordinate system string is chosen from isLatitudeLongitude; the three nulls leave the
    // remaining header values unset.
    MapFiler.writeMap(top, saveAsFileName,
        isLatitudeLongitude ? "longitude, latitude" : "other",
            null, null, null);
    Log.finest("writeMap complete");
    // Reloads from the written file as different data and fires SMZ_LOADED. As a result,
    // isSameData is already false before the assignment below.
    makeSmzModelAndReset(saveAsFileName, mapKeyIndex, false,true,false);
    Log.finest("makeSmzModelAndReset complete");
    isSameData = false;
    Log.exiting();
  }
  
  /**
   * Stops at the first node with more than one coordinate; if none has, the layer keeps its POINT
   * type.
   */
  private void checkForMultiPointsLayer(MapLayer layer) 
      throws IOException {
    for (MapTreeNode node : layer.getNodes()) {
      if (node.getMapFeature().getMapData().getFeatureCoordinates().length > 1) {
        layer.setType(MapLayerType.MULTI_POINT);
        return;
      }
    }
  }

  /**
   * Public form used after edits that keep the same data: reloads with isSame true, notifies, and
   * sends SMZ_LOADED.
   */
  public void writeMapAndCreateSmzMapModel() throws IOException {
    writeMapAndCreateSmzMapModel(true,true,false);
  }

  /**
   * Writes the current tree and header to a fresh temp file and rebuilds smzModel from it,
   * carrying over the current map key index; every in-memory edit is saved and reloaded this way.
   */
  private void writeMapAndCreateSmzMapModel(boolean isSame, 
                                            boolean notify,
                                            boolean layerChanged) 
    throws IOException {
    final String outputFile = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), 
        outputFile, 
        smzModel.getHeader());
    makeSmzModelAndReset(outputFile, smzModel.getMapKeyIndex(),
        isSame, notify, layerChanged);
  }
  
  private void makeSmzModelAndReset(final String outputFile, 
      final int mapKeyIndex,
      final boolean isSame, final boolean notify, final boolean layerChanged) throws IOException {
    Log.entering(outputFile, mapKeyIndex, isSame, notify, layerChanged);
    // The split flag survives only a same-data reload; for example, a split model rewritten by
    // removeAttributesFromLayer comes back unsplit.
    boolean isSplit = false;
    if (smzModel != null && isSame) {
      isSplit = smzModel.isSplitFeatureLayer();
    }
    Log.finest("isSplit = " + isSplit);
    set(outputFile, mapKeyIndex, isSame, isSplit);
    Log.finest("set complete");
    if (notify) {
      // layerChanged chooses LAYER_CHANGED over SMZ_LOADED; nothing is sent when notify is false.
      if (layerChanged) {
        notifyListeners(MapEvent.LAYER_CHANGED);
      } else {
        notifyListeners(MapEvent.SMZ_LOADED);
      }
    }
    Log.exiting();
  }

  /**
   * Rebuilds the model from outputFile. A negative key index picks the most numerous category, and
   * any other value is set directly. A missing layer type defaults to AREA, and the shapefile
   * state is cleared.
   */
  private void set(String outputFile, int mapKeyIndex, boolean isSame, boolean isSplit) throws IOException {
    Log.entering(outputFile, mapKeyIndex, isSame, isSplit);
    smzFile = outputFile;
    smzModel = new SmzModel(new File(outputFile));
    Log.finest("smzModel loaded");
    MapLayerType layerType = smzModel.getLayerType();
    Log.finest("getLayerType complete");
    if (layerType == null) {
      smzModel.setLayerType(MapLayerType.AREA);
      Log.finest("setLayerType complete");
    }
    if (mapKeyIndex < 0) {
      smzModel.setMapKeyIndexToMostNumerousCategory();
      Log.finest("setMapKeyIndexToMostNumerousCategory complete");
    } else {
      smzModel.setMapKeyIndex(mapKeyIndex);
      Log.finest("setMapKeyIndex complete");
    }
    smzModel.setSplit(isSplit);
    shpModel = null;
    shpFile = null;
    isSameData = isSame;
    Log.exiting("smzModel loaded");
  }
  
  /**
   * Exports the current model to path without reloading, changing smzFile, using a temp name or
   * notifying.
   */
  public void writeMapFile(String path) throws IOException {
    if (smzModel == null) {
      return;
    }
    MapFiler.writeMap(smzModel.getRoot(), path, smzModel.getHeader());
  }
  
  public void mergeNodes(List<String> selectedNodeIDs,
      String[] idAtts,
      boolean useIDAtts) throws IOException, InterruptedException {
    if (smzModel == null) {
      return;
    }
    // The map is rewritten only when the model reports that nodes were merged.
    boolean merged = smzModel.mergeNodes(selectedNodeIDs, idAtts, useIDAtts);
    if (merged) {
      writeMapAndCreateSmzMapModel();
    }
  }

  public void resetDefaultLabelLocation(final String layerName) 
      throws IOException, InterruptedException {
    if (smzModel == null) {
      return;
    }
    // Rewrites only when a label location was actually reset.
    boolean reset = smzModel.resetDefaultLabelLocation(layerName);
    if (reset) {
      writeMapAndCreateSmzMapModel();
    }
  }
  
  /**
   * Unlike most edits, this rewrites even if none of the given IDs matched.
   */
  public void removeMapNodes(final String[] nodeIDs) throws IOException {
    if (smzModel == null) {
      return;
    }
    smzModel.removeNodes(nodeIDs);
    writeMapAndCreateSmzMapModel();
  }

  /*
    This method is called whenever a map has to be written to disk, such
    as whenever we are modifying it
  */ 
  
  public String getTempFileName() {
    // Every call uses up a number and marks the model as temp. With base ".../zms0/map", the first
    // two calls return ".../zms0/map1.smz" and ".../zms0/map2.smz".
    isTempFile = true;
    mapFileIndex++;
    return tempFileBase + mapFileIndex + ".smz";
  }
  
  public void thinAndRemoveInternalBoundaries(
      final int thinningFactor,
      final float proportionOfBoxRetained,
      final float tailLambdaForPoint) throws Exception {
    Log.entering(thinningFactor, proportionOfBoxRetained, tailLambdaForPoint);
    if (smzModel == null) {
      return;
    }
    // The same thinner is used both before and after the boundaries are aggregated on the current
    // layer; both passes run on the in-memory tree before the single rewrite.
    final SQThin thinner = new
            SQThin(proportionOfBoxRetained, thinningFactor, tailLambdaForPoint,false);
    Log.finest("thinner created");
    thinner.process(smzModel.getRoot());
    Log.finest("first thin complete");
    MapHelper.aggregateBoundariesOnLayer(smzModel.getRoot(), smzModel.getLayerName());
    Log.finest("aggregateBoundariesOnLayer complete");
    thinner.process(smzModel.getRoot());
    Log.finest("second thin complete");
    writeMapAndCreateSmzMapModel();
    Log.exiting();
  }
  
  /**
   * Any Exception, including one from the rewrite, is printed and swallowed, and listeners are not
   * notified in that case.
   */
  public void thinPolygonFeatures(
      final int thinningFactor,
      final float proportionOfBoxRetained,
      final float tailLambdaForPoint) {
    if (smzModel == null) {
      return;
    }
    try {
      final MapTreeNode top = smzModel.getRoot();
      final SQThin thinner
        = new SQThin(proportionOfBoxRetained, 
                     thinningFactor, 
                     tailLambdaForPoint,
                     false);
      thinner.process(top);
      writeMapAndCreateSmzMapModel();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void thinLineFeatures(final MapProjectionType projectionType,
      final int thinningFactor, final float tailLambdaForPoint,
      final int fixedPointCount) {
    if (smzModel == null) {
      return;
    }
    // MapThinner writes the thinned map straight to this file. smzModel is then reloaded from it,
    // so it holds the thinned tree.
    smzFile = getTempFileName();
    // If MapThinner or the reload throws IOException, it is swallowed and smzFile keeps the new
    // temp name while smzModel is still the previous model.
    try {
      final MapTreeNode top = smzModel.getRoot();
      final String coordinateSystem = 
          smzModel.isLongitudeLatitude() ? "longitude, latitude" : "other";
      new MapThinner(top, smzFile, projectionType,
              thinningFactor, tailLambdaForPoint, fixedPointCount, smzModel.getHeader());
      // Reloaded as same data, so listeners can keep the attribute data and swap in the new
      // geometry.
      makeSmzModelAndReset(smzFile, smzModel.getMapKeyIndex(), true, true, false);
    }
    catch (final IOException e) {
    }
  }
  
  /**
   * Changes the key in memory only and sends MAP_KEY_CHANGED; no file is written.
   */
  public void setMapKeyIndex(final String mapKeyName) {
    if (smzModel != null) {
      smzModel.setMapKeyIndex(mapKeyName);
      notifyListeners(MapEvent.MAP_KEY_CHANGED);
    }
  }
  
  public void setMapKeyAndWriteFile(final String mapKeyName) {
    if (smzModel == null) {
      return;
    }
    // The new key is written and carried into the reload through getMapKeyIndex; listeners get
    // SMZ_LOADED, not MAP_KEY_CHANGED.
    smzModel.setMapKeyIndex(mapKeyName);
    try {
      writeMapAndCreateSmzMapModel();
    } catch (final IOException e) {
    }
  }

  public boolean isTempFile() {
    return isTempFile;
  }

  public void setTempFile(boolean isTempFile) {
    this.isTempFile = isTempFile;
  }
  
  public void moveNode(String nodeName, double[] newLocation) 
      throws IOException, InterruptedException {
    if (smzModel == null) {
      return;
    }
    // Rewrites only when the node actually moved.
    boolean modified = smzModel.moveNode(nodeName, newLocation);
    if (modified) {
      writeMapAndCreateSmzMapModel();
    }
  }
  
  public void setDefaultLabelLocations(Map<String, Point2D.Float> locations) 
      throws IOException {
    if (smzModel == null) {
      return;
    }
    // Rewrites only if any location changed.
    boolean modified = smzModel.setDefaultLabelLocations(locations);
    if (modified) {
      writeMapAndCreateSmzMapModel();
    }
  }

  public void setDefaultLabelLocations() throws IOException,
      InterruptedException {
    if (smzModel == null) {
      return;
    }
    // Always rewrites, since the model's result is not checked.
    smzModel.setDefaultLabelLocations();
    writeMapAndCreateSmzMapModel();
  }
  
  public void setLabelLocation(String layerName, Point2D.Float location, boolean manual)
      throws IOException {
    if (smzModel == null) {
      return;
    }
    // Rewrites only when the label location changed.
    boolean modified = smzModel.setLabelLocation(layerName, location, manual);
    if (modified) {
      writeMapAndCreateSmzMapModel();
    }
  }

  /**
   * Shifts the entire map using the given coordinates and rewrites it.
   */
  public void shiftMap(float cx, float cy) throws IOException {
    if (smzModel == null) {
      return;
    }
    // The whole tree is shifted in memory and then always rewritten.
    smzModel.shiftMap (cx,cy);
    writeMapAndCreateSmzMapModel();
  }
  
  public void resizeNode(String nodeID, float factor) throws IOException {
    if (smzModel == null) {
      return;
    }
    // Rewrites only when the node was resized.
    boolean modified = smzModel.resizeNode(nodeID, factor);
    if (modified) {
      writeMapAndCreateSmzMapModel();
    }
  }

  public boolean split() throws IOException {
    if (smzModel == null) {
      return false;
    }
    // After a split the key index is reset to 0 and the split flag set; the reload counts as
    // different data.
    if (smzModel.split()) {
      String fileName = getTempFileName();
      MapFiler.writeMap(smzModel.getRoot(), fileName, smzModel.getHeader());
      set(fileName, 0, false, true);
      notifyListeners(MapEvent.SMZ_LOADED);
      return true;
    }
    return false;
  }

  public boolean rejoinSlitFeatures() throws IOException {
    // Rejoining applies only to a split layer; a null index from the model means nothing was
    // rejoined.
    if (smzModel == null || !smzModel.isSplitFeatureLayer()) {
      return false;
    }
    try {
      // The returned index becomes the map key of the reloaded model.
      Integer index = smzModel.rejoinSlitFeatures();
      if (index == null) {
        return false;
      }
      String fileName = getTempFileName();
      MapFiler.writeMap(smzModel.getRoot(), fileName, smzModel.getHeader());
      set(fileName, index, false, false);
      notifyListeners(MapEvent.SMZ_LOADED);
      return true;
    } catch (InterruptedException ex) {
    }
    return false;
  }
  
  /**
   * Not allowed on a split layer; on success the key index resets to 0.
   */
  public boolean makeAggregationLayer(int index) throws IOException {
    if (smzModel == null || smzModel.isSplitFeatureLayer()) {
      return false;
    }
    if (smzModel.createAggregationLayer(index) == null) {
      return false;
    }
    String fileName = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), fileName, smzModel.getHeader());
    set(fileName, 0, false, false);
    notifyListeners(MapEvent.SMZ_LOADED);
    return true;
  }

  public boolean removeLayer() throws IOException {
    // Removes the current layer. The reload passes -1 so the key falls back to the most numerous
    // category of whatever layer remains current.
    if (smzModel == null || smzModel.isSplitFeatureLayer()) {
      return false;
    }
    String currLayerName = smzModel.getLayerName();
    boolean removed = smzModel.removeLayer(currLayerName);
    if (!removed) {
      return false;
    }
    String fileName = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), fileName, smzModel.getHeader());
    set(fileName, -1, false, false);
    notifyListeners(MapEvent.SMZ_LOADED);
    return true;
  }

  public boolean makeLayerOfAggregatedFeatues() throws IOException, InterruptedException {
    if (smzModel == null) {
      return false;
    }
    // Always rewrites and returns true while a model is loaded, whatever the aggregation changed.
    smzModel.makeLayerOfAggreatedFeatures();
    String fileName = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), fileName, smzModel.getHeader());
    set(fileName, 0, false, false);
    notifyListeners(MapEvent.SMZ_LOADED);
    return true;
  }

  public boolean addPreviewImage() {
    if (smzModel == null) {
      return false;
    }
    // Returns true even when the preview is null because rendering threw VisualizationException.
    final BufferedImage preview = makePreviewImage();
    smzModel.setPreview(preview);
    return true;
  }
  
  private BufferedImage makePreviewImage() {
    final Rectangle2D bounds = getSmzModel().getHeader().getBounds();
    // Height 0 gives an infinite ratio (200 wide), or NaN for an empty box (100 wide).
    final double aspectRatio = bounds.getWidth() / bounds.getHeight();
    final String mapKeyName = getSmzModel().getMapKeyName();
    final String userSourceName = "as1";
    // Supplies the key's attributes as a user source so the simple visualization can draw the
    // current map.
    final AttributeSource attributeSource =
            new AttributeSource(userSourceName, mapKeyName, getSmzModel().getAttributesForMapKey());
    final Visualization vis = VisualizationImplementation.makeVisualization(
            MapVisHelper.makeSimpleVisualizationSpecification(this,
                                new UserSourceSpecification(userSourceName), mapKeyName, true, true, false));
    vis.addUserSource(attributeSource);
    int width = 100;
    // Width follows the ratio. For example, 400 by 200 gives 2.0 and 200 pixels, 300 by 200 gives
    // 1.5 and 150 pixels, and 1.2 gives 100 pixels.
    if (aspectRatio >= 1.75) {
      width = 200;
    } else if (aspectRatio >= 1.5) {
      width = 150;
    }
    vis.setOutputSize(width, PREVIEW_HEIGHT);
    try {
      return vis.makeImage();
    } catch (VisualizationException ex) {
    }
    return null;
  }

  /**
   * Switches the active layer in memory only and marks the data as changed for listeners.
   */
  public boolean setLayer(String newLayerName) {
    if (smzModel == null) {
      return false;
    }
    smzModel.setLayerName(newLayerName);
    isSameData = false;
    notifyListeners(MapEvent.LAYER_CHANGED);
    return true;
  }

  public void updateFromUndoRedo(final String fileName, final String layerName,
      final String mapKeyAttributeName, final MapLayerType mapLayerType) {
    try { // This uses a known undo/redo file and merely updates the map model in all respects
      // Reads without SMZ_LOADED, so the only event sent is the undo/redo one. If reading fails,
      // nothing is sent.
      readSmzFileWithoutNotification(new File(fileName));
      smzModel.setLayerName(layerName);
      smzModel.setMapKeyIndex(mapKeyAttributeName);
      // The split flag is set only when the layer name is exactly "feature split".
      smzModel.setSplit("feature split".equals(layerName));
      smzModel.setLayerType(mapLayerType);
      // We signal an undo/redo update at the end
      notifyListeners(MapEvent.NVIZN_UNDO_REDO);
    } catch (final IOException e) {
    }
  }

  public boolean renameLayer(String newLayerName) throws IOException {
    if (smzModel == null) {
      return false;
    }
    // The key index and split flag are captured before the rename so the reload can restore them.
    int mapKeyIndex = smzModel.getMapKeyIndex();
    boolean isSplit = smzModel.isSplitFeatureLayer();
    boolean modified = smzModel.renameLayer(newLayerName);
    if (!modified) {
      return false;
    }
    final String outputFile = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), 
        outputFile, 
        smzModel.getHeader());
    set(outputFile, mapKeyIndex, false, isSplit);
    notifyListeners(MapEvent.SMZ_LOADED);
    return true;
  }

  public boolean renameAttributes(String[] oldAttributeNames, String[] newAttributeNames) throws IOException {
    if (smzModel == null) {
      return false;
    }
    // As with renameLayer, the key and split flag are captured first and restored on reload.
    int mapKeyIndex = smzModel.getMapKeyIndex();
    boolean isSplit = smzModel.isSplitFeatureLayer();
    boolean modified = smzModel.renameAttributes(oldAttributeNames, newAttributeNames);
    if (!modified) {
      return false;
    }
    final String outputFile = getTempFileName();
    MapFiler.writeMap(smzModel.getRoot(), 
        outputFile, 
        smzModel.getHeader());
    set(outputFile, mapKeyIndex, false, isSplit);
    notifyListeners(MapEvent.SMZ_LOADED);
    return true;
  }

  public boolean addAttributesToLayer(String[] smzAttributeNames, Map<String, String[]> valuesMap) {
    if (smzModel == null) {
      return false;
    }
    try {
      boolean modified = smzModel.addAttributesToLayer(smzAttributeNames, valuesMap);
      if (modified) {
        // Reloads as different data and sends LAYER_CHANGED; an IOException is printed and
        // reported as false.
        writeMapAndCreateSmzMapModel(false,true,true);
        return true;
      }
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return false;
  }
  
  public boolean cleanMap(String novizFileName, boolean writeNovizFile) throws IOException {
    if (smzModel == null) {
      return false;
    }
    // cleanMap always runs first. If novizFileName is set, writing goes ahead even when nothing
    // was cleaned.
    if (smzModel.cleanMap() || novizFileName != null) {
      // With writeNovizFile, only the named file is written: no reload and no event.
      if (writeNovizFile && novizFileName != null) {
        writeMapFile(novizFileName);
      } else {
        if (novizFileName != null) {
          // Without writeNovizFile, the map is reloaded as the same data (SMZ_LOADED) and then
          // also written to the named file.
          writeMapAndCreateSmzMapModel();
          writeMapFile(novizFileName);
        } else {
          // With no name, a cleaned map is reloaded as different data and sends LAYER_CHANGED;
          // false is returned only when nothing was cleaned and no name was given.
          writeMapAndCreateSmzMapModel(false,true,true);
        }
      }
      return true;
    }
    return false;
  }
  
  public File getTempDirectory() {
    // Finding the directory uses up a temp file number and sets isTempFile.
    String path = getTempFileName();
    File file = new File(path);
    return file.getParentFile();
  }
  
  public void dispose() {
    shpFile = null;
    shpModel = null;
    smzFile = null;
    smzModel = null;
    // After this, addListener and any method that notifies throw NullPointerException.
    listeners = null;
  }
}
