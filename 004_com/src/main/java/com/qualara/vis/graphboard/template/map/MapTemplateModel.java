package com.qualara.vis.graphboard.template.map;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.map.MapResourcesChangeEvent;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.template.MapStatisticInfo;
import com.qualara.vis.graphboard.template.TemplateInternationalization;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.mapio.MapFile;
import com.qualara.vis.mapio.MapLayer;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.util.Log;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URI;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The map choices of one map statistic of the selected template: the map file, its key
 * attribute, the data key and whether all map features are shown. The map selection dialog edits
 * them here; commitChanges writes them to the statistic's {@link MapStatisticInfo} and
 * cancelChanges drops them. A template without a (reference) map gets a disabled dummy model.
 */
public final class MapTemplateModel {

	/**
	 * The dummy models have no statistic: commitChanges and cancelChanges do nothing, and the
	 * status is held in this object.
	 */
	public static final MapTemplateModel DUMMY_MODEL = new MapTemplateModel(false);

	public static final MapTemplateModel DUMMY_REFERENCE_MODEL = new MapTemplateModel(true);

	private static final String IMAGE_PATH = "/com/qualara/vis/graphboard/template/resource/";

	/** Null for the dummy models. */
	private final MapStatisticInfo info;
	private final MapFactory userMapFactory;
	private final boolean referenceMap;
	private final Object initialDataKey;

	private String mapPath;
	private String attribute;
	private Object dataKey;
	private boolean showAll;
	private MapFile mapFile;
	private Image statusImage;
	private String statusTooltip;

	/**
	 * @param info the map statistic of the template
	 * @param userMapFactory the factory of the user's maps
	 * @param dataKey the variable that plays the statistic's role, or null to use the template's
	 */
	public MapTemplateModel(MapStatisticInfo info, MapFactory userMapFactory, ZoneVariable dataKey) {
		this.info = info;
		this.userMapFactory = userMapFactory;
		this.referenceMap = info.isReferenceMap();
		// A given variable overrides the template's key, and cancelChanges goes back to it rather
		// than to the statistic's key.
		this.initialDataKey = dataKey != null ? dataKey : info.getDataKey();
		// Fills the choices from the statistic; mapFile stays null until a map is set.
		cancelChanges();
	}

	/**
	 * No choices are loaded, so the map path, attribute and data key stay null.
	 */
	private MapTemplateModel(boolean referenceMap) {
		this.info = null;
		this.userMapFactory = null;
		this.referenceMap = referenceMap;
		this.initialDataKey = null;
	}

	/** Dummy models are shown disabled. */
	public boolean isEnabled() {
		return info != null;
	}

	public boolean isReferenceMap() {
		return referenceMap;
	}

	public MapFactory getUserMapFactory() {
		return userMapFactory;
	}

	public TemplateVariable getTemplateVariable() {
		return info == null ? null : info.getTemplateVariable();
	}

	/** The path or file URI of the chosen map, or null. */
	public String getMapPath() {
		return mapPath;
	}

	/** The chosen map's file name without its ".smz" extension, or null. */
	public String getMapName() {
		if (mapPath == null) {
			return null;
		}
		String name = new File(mapPath).getName();
		// The extension is matched ignoring case.
		return name.toLowerCase().endsWith(MapFactory.MAP_EXTENSION) ? MapInfo.removeExtension(name) : name;
	}

	/**
	 * Takes the map file chosen; with populate the key attribute is kept when the new map has it
	 * and is otherwise its first attribute.
	 */
	public void setMapFileObject(MapFile mapFile, boolean populate) {
		this.mapFile = mapFile;
		// mapPath changes only when the file object is one of the user maps; otherwise it keeps
		// its value.
		String path = findPath(mapFile);
		if (path != null) {
			mapPath = path;
		}
		List<String> attributes = getAttributes();
		// A null attribute is replaced too, because the list of names does not contain it.
		if (populate && attributes != null && !attributes.isEmpty() && !attributes.contains(attribute)) {
			attribute = attributes.get(0);
		}
	}

	/** The file URI of the user map whose file object this is, or null. */
	private String findPath(MapFile file) {
		if (file == null || userMapFactory == null) {
			return null;
		}
		try {
			for (MapInfo map : userMapFactory.getMaps()) {
				// Compared by identity: the file object must be the very one the factory holds.
				if (map.getMapFileObject() == file) {
					return map.getMapFile().toURI().toString();
				}
			}
		} catch (VisualizationMapException e) {
			Log.warning("Could not read the user maps: " + e.getMessage());
		}
		return null;
	}

	/** The attributes of the first layer of the chosen map, or null before a map is read. */
	public List<String> getAttributes() {
		MapLayer layer = getLayer();
		try {
			return layer == null ? null : layer.getAttributeNames();
		} catch (VisualizationException e) {
			Log.warning("Could not read the attributes of " + mapPath + ": " + e.getMessage());
			return null;
		}
	}

	private MapLayer getLayer() {
		if (mapFile == null) {
			return null;
		}
		try {
			// The first layer only; a map with no layers throws here and gives null.
			return mapFile.getLayer(mapFile.getLayerNames().iterator().next());
		} catch (Exception e) {
			Log.warning("Could not read the map " + mapPath + ": " + e.getMessage());
			return null;
		}
	}

	/** The map attribute the data key is matched against. */
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/** The data key the dialog starts with. */
	public Object getInitialDataKey() {
		return initialDataKey;
	}

	/** The chosen data key: a variable, or the name the template gives. */
	public Object getDataKey() {
		return dataKey;
	}

	public void setDataKey(ZoneVariable dataKey) {
		this.dataKey = dataKey;
	}

	public boolean showAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	/**
	 * Makes the chosen map and key attribute the user's default map. Nothing is done when
	 * isDefault is false.
	 */
	public void saveDefaultMap(boolean isDefault) {
		if (isDefault && userMapFactory != null && mapPath != null) {
			userMapFactory.setDefaultMap(mapPath);
			userMapFactory.setDefaultMapKey(attribute);
		}
	}

	/** The preview picture of the chosen map, or null. */
	public Icon getPreview() {
		try {
			return mapFile == null || mapFile.getPreview() == null ? null : new ImageIcon(mapFile.getPreview());
		} catch (Exception e) {
			Log.warning("Could not read the preview of " + mapPath + ": " + e.getMessage());
			return null;
		}
	}

	/** Writes the choices to the map statistic. */
	public void commitChanges() {
		if (info == null) {
			return;
		}
		info.setMapFilePath(mapPath);
		info.setMapKey(attribute);
		info.setShowAll(showAll);
		// A data key that is the template's name rather than a variable is not written.
		if (dataKey instanceof ZoneVariable) {
			info.setDataKey((ZoneVariable) dataKey);
		}
		MapLayer layer = getLayer();
		try {
			// The layer is written only when a map was read; after cancelChanges mapFile is null
			// and the statistic keeps its layer.
			if (layer != null) {
				info.setMapLayer(layer.getName());
			}
		} catch (VisualizationException e) {
			Log.warning("Could not read the layer of " + mapPath + ": " + e.getMessage());
		}
	}

	/** Starts the choices again from the map statistic. */
	public void cancelChanges() {
		if (info == null) {
			return;
		}
		mapPath = info.getMapFilePath();
		attribute = info.getMapKey();
		dataKey = initialDataKey;
		showAll = info.isShowAll();
		// Dropping the file makes getAttributes and getPreview return null until a map is set
		// again.
		mapFile = null;
	}

	/**
	 * Follows a renamed map and drops a deleted one.
	 */
	public void updateForMapResourcesChange(MapResourcesChangeEvent event) {
		// Only events about the chosen map count; an import has no old file and is ignored.
		if (mapPath == null || event.getOldFile() == null || !sameFile(event.getOldFile(), mapPath)) {
			return;
		}
		// A rename without a new file is ignored.
		if (event.getEventType() == MapResourcesChangeEvent.Type.RENAME_MAP && event.getNewFile() != null) {
			mapPath = event.getNewFile().toURI().toString();
		} else if (event.getEventType() == MapResourcesChangeEvent.Type.DELETE_MAP) {
			mapPath = null;
		} else {
			return;
		}
		mapFile = null;
		// Written at once so the statistic follows the file; this also writes any other pending
		// choices.
		commitChanges();
	}

	private static boolean sameFile(File file, String path) {
		try {
			// mapPath is either a file URI or a plain path; a path that cannot be read as a URI
			// compares unequal.
			File other = path.toLowerCase().startsWith("file:") ? new File(new URI(path)) : new File(path);
			return file.getAbsoluteFile().equals(other.getAbsoluteFile());
		} catch (Exception e) {
			return false;
		}
	}

	/** The label put before the map name: "Map" or "Reference map". */
	public String getPrefix() {
		return TemplateInternationalization.getLocalizedString(referenceMap ? "referenceFileTitle" : "mapFileTitle");
	}

	/**
	 * The prefix and map name, shortened with "..." to fit the width; null when no map is chosen.
	 */
	public String getViewableName(Font font, FontMetrics metrics, int width) {
		String name = getMapName();
		if (name == null) {
			return null;
		}
		String text = getPrefix() + " " + name;
		if (metrics.stringWidth(text) <= width) {
			return text;
		}
		// Cuts one character at a time until the text with "..." fits. At least one character is
		// always kept, so a very narrow width can still be exceeded.
		while (text.length() > 1 && metrics.stringWidth(text + "...") > width) {
			text = text.substring(0, text.length() - 1);
		}
		return text + "...";
	}

	public Image getStatusImage() {
		// The dummy models keep the status here; all others keep it in the statistic.
		return info == null ? statusImage : info.getStatusImage();
	}

	public void setStatusImage(Image statusImage) {
		if (info == null) {
			this.statusImage = statusImage;
		} else {
			info.setStatusImage(statusImage);
		}
	}

	public String getStatusTooltip() {
		return info == null ? statusTooltip : info.getStatusText();
	}

	public void setStatusTooltip(String statusTooltip) {
		if (info == null) {
			this.statusTooltip = statusTooltip;
		} else {
			info.setStatusText(statusTooltip);
		}
	}

	/** Shown while the data key has not been compared with the map. */
	public Image getRunTestImage() {
		return getImage("mapRunTest.png");
	}

	/** Shown when every data key value is in the map. */
	public Image getCheckMarkImage() {
		return getImage("mapCheckMark.png");
	}

	/** Shown when no data key value is in the map. */
	public Image getExclamationImage() {
		return getImage("mapExclamation.png");
	}

	/** Shown when some data key values are not in the map. */
	public Image getYieldCheckImage() {
		return getImage("mapYieldCheck.png");
	}

	private Image getImage(String name) {
		return Toolkit.getDefaultToolkit().getImage(MapTemplateModel.class.getResource(IMAGE_PATH + name));
	}
}
