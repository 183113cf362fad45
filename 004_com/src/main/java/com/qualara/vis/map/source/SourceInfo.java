package com.qualara.vis.map.source;

import com.qualara.vis.Source;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.PolygonSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Class holding information about a user-defined source.
 */
public class SourceInfo {
	
	/** Reference to the map model of this source */
	private final MapModel model;

	/** VisMap data specification backing this source */
	private DataSpecification dataSpec;
	
	/** VisMap data key for this source */
	private String dataKey;
		
	private boolean useExternalDataSource;
	
	private List<MapLayerSource> mapLayerSources;
	
	/**
	 * Constructs a SourceInfo
	 * 
	 * @param model the map model of this source
	 */
	public SourceInfo(MapModel model) {
		this.model = model;
		mapLayerSources = new ArrayList<MapLayerSource>();
	}
	
	/**
	 * Sets the source key, data specification and whether the external data source is used.
	 * 
	 * @param dataSpec the data specification backing this source
	 * @param dataKey the source key for this source
	 * @param useExternalDataSource whether to use an external data source
	 */
	public void setSourceKeyAndUseExternalDataSource(DataSpecification dataSpec, String dataKey, boolean useExternalDataSource) {
		this.dataSpec = dataSpec;
		this.dataKey = dataKey;
		this.useExternalDataSource = useExternalDataSource;
	}
	
	/**
	 * Determines whether to use an external data source
	 * 
	 * @return true iff to use an external data source
	 */
	public boolean isUseDataExternalSource() {
		return useExternalDataSource;
	}
	
	/**
	 * Set whether to use an external data source
	 * 
	 * @param useExternalDataSource if true, external data source is used
	 */
	public void setUseExternalDataSource(boolean useExternalDataSource) {
		this.useExternalDataSource = useExternalDataSource;
	}
	
	/**
	 * Returns the MapModel of this source
	 * 
	 * @return the MapModel of this source
	 */
	public MapModel getMapModel() {
		return model;
	}

	
	/**
	 * Returns the data specification associated with this source.
	 * 
	 * @return the data specification associated with this source
	 */
	public DataSpecification getDataSpecification() {
		// An external source returns a clone, so callers cannot change the stored specification.
		// Otherwise a new user source specification is built from the latest layer source ID.
		if (useExternalDataSource) {
			return (DataSpecification) dataSpec.clone();
		} else {
			return new UserSourceSpecification(getSourceId());
		}
	}
	
	/**
	 * Returns the ID of the most recently made layer source. At least one makeSource call must
	 * have succeeded first, or the get throws IndexOutOfBoundsException.
	 */
	private String getSourceId() {
		return mapLayerSources.get(mapLayerSources.size()-1).getID();
	}

	/**
	 * Returns the source key in its current state
	 * 
	 * @return the source key in its current state
	 */
	public String getDataKey() {
		// Without an external source the key is the SmzModel's map key name, so it follows the map
		// model rather than the stored dataKey.
		if (useExternalDataSource) {
			return dataKey;
		}
		SmzModel smzModel = model.getSmzModel();
		return smzModel.getMapKeyName();
	}
	
	/**
	 * Requests the map model to change the datasource
	 */
	public void requestDataSourceChange() {
		model.requrestDataSourceChange();
	}
	
	/**
	 * Changes attribute of this source and use external datasource
	 * @param mappingAttributes mapping of the attribute to the field and the datakey and mapkey
	 * @param useExternalDataSource true if external datasource is used
	 */
	public void changeAttributes(String [][] mappingAttributes, boolean useExternalDataSource) {
		// Only a true value changes the flag; false never switches an external source back. Any
		// mappingAttributes array needs at least two rows, and rows 0 and 1 are passed on.
		if (useExternalDataSource) {
			this.useExternalDataSource = true;
			requestDataSourceChange();
		}
		if (mappingAttributes != null) {
			model.changeMapKeyAttributes(mappingAttributes[0], mappingAttributes[1]);
		}
	}	

	/**
	 * Returns null while the map model has no SmzModel.
	 */
	public String getMapKey() {
		SmzModel smzModel = model.getSmzModel();
		if (smzModel==null) {
			return null;
		} else {
			return smzModel.getMapKeyName();
		}
	}
	
	/**
	 * Clears only the data source state; layer sources made so far stay in the list.
	 */
	public void reset() {
		dataSpec = null;
		dataKey = null;
		useExternalDataSource = false;
	}
	
	/**
	 * Performs an undo operation on the NVIZN model, and updates the state of this.
	 * 
	 * @param model the NVIZN model to perform an undo operation on
	 */
	public void undo(NviznModel model) {
		model.undo();
		updateFromNviznModel(model);
	}
	
	/**
	 * Performs a redo operation on the NVIZN model, and updates the state of this.
	 * 
	 * @param model the NVIZN model to perform a redo operation on
	 */
	public void redo(NviznModel model) {
		model.redo();
		updateFromNviznModel(model);
	}
	
	/**
	 * Reads the first MapStatisticSpecification and derives the layer type from its parent
	 * element: polygon gives AREA, point gives POINT, path or line gives LINE, anything else gives
	 * null. An NviznModelException leaves the map model without an update.
	 */
	private void updateFromNviznModel(NviznModel model) {
		try {
			VisualizationSpecification specification = model.getVisualizationSpecification();
			
			MapStatisticSpecification stat = specification.findDescendantsOfType(MapStatisticSpecification.class)[0];
			String source = stat.getSource();
			String layer = stat.getLayer();
			String mapName = stat.getMapKey();
			
			updateState(stat, specification);			
			
			Specification parent = stat.getParent();
			MapLayerType type = null;
			if (parent instanceof PolygonSpecification) {
				type = MapLayerType.AREA;
			} else if (parent instanceof PointSpecification) {
				type = MapLayerType.POINT;
			} else if (parent instanceof PathSpecification || parent instanceof LineSpecification) {
				type = MapLayerType.LINE;		
			}
			this.model.updateFromUndoRedo(source, layer, mapName,type);	
		} catch (NviznModelException e) {
		}
	}

	private void updateState(MapStatisticSpecification stat, VisualizationSpecification specification) {
		// The source counts as external when the first data specification is not a user source.
		// The key variable must be a SourceVariableSpecification for the cast to hold.
		useExternalDataSource = !(specification.getDataSpecifications()[0] instanceof UserSourceSpecification);
		dataKey =((SourceVariableSpecification)stat.getKeyVariable()).getSourceName();
		dataSpec =  useExternalDataSource? stat.getKeyVariable().getSource() : null;
	}
	
	
	/**
	 * The new source is appended, so it becomes the one getSourceId reports. On IOException
	 * nothing is added and null is returned.
	 */
	public MapLayerSource makeSource(String mapName,Locale locale, String mapKey) {
		try {
			MapLayerSource source = new MapLayerSource(mapName,locale,mapKey);
			mapLayerSources.add(source);
			return source;
		} catch (IOException e) {
			return null;
		}
	}

	public Collection<Source> getUserSources() {
		// Returns a new list, so callers cannot add to or remove from the internal one.
		return new ArrayList<Source>(mapLayerSources);
	}

	public void mergeMaps(String [] mapNames) {
		// Merged maps are a user source, so the external flag is cleared before merging.
		setUseExternalDataSource(false);
		this.model.mergeMaps(mapNames);
	}


	
}
