/*
 * Builds the edge table for a KNN neighbor plot: each row marked focal gets one record per nearest
 * neighbor, up to k, holding the focal point's coordinates, the neighbor's coordinates and their
 * distance. The constructor picks a 3, 5 or 7 column layout from which of the y and z variable IDs
 * are null, and creates one list per column. addDataByFocalId appends to all of those lists in
 * step, getEdgeSource drives it over the row map, and getData turns the lists into the arrays
 * wrapped in the returned ArraySource.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.Neighbor;
import com.qualara.vis.modelviewer.util.ArraySource;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper to construct the edge source
 * 
 */

class EdgeSourceConstrutor {
	
	/**
	 * ID under which the returned ArraySource is created.
	 */
	public static final String sourceID = "edgeSource";
	
	private final DataModel dataModel;
	private final String xVarID;
	private final String yVarID;
	private final String zVarID;
	private final int k;
	/**
	 * Column headers; dataList holds one list per header at the same index, and every list grows
	 * by one value per edge, so all stay the same length.
	 */
	private String[] names;
	private List[] dataList;
	
	EdgeSourceConstrutor(DataModel dataModel, String xVarID, String yVarID, String zVarID, int k) {
		this.dataModel = dataModel;
		this.xVarID = xVarID;
		this.yVarID = yVarID;
		this.zVarID = zVarID;
		this.k = k;
		// names must be set first, because its length sizes dataList.
		names = getNames();
		dataList = new List[names.length];
		for(int i = 0; i < dataList.length; i ++) {
			dataList[i] = new ArrayList();
		}
	}
	
	/**
	 * Only rows whose focal value equals KnnDataRow.FOCAL_STR produce edges; getNames is called
	 * again for the headers and gives the same layout as the constructor.
	 */
	Source getEdgeSource() throws VisualizationException {
		for(KnnDataRow row: dataModel.getKnnDataModel().getRowMap().values()) {
			if(row.getFocal().equals(KnnDataRow.FOCAL_STR)) {
				addDataByFocalId(row.getId());
			}
		}
		return new ArraySource(getNames(), getData(), sourceID);
	}


	/**
	 * zVarID is tested in both conditions, so a non-null zVarID always gives the seven-column
	 * layout; x only gives 3 columns and x with y gives 5.
	 */
	private String[] getNames() {
		String[] names;
		if(null == yVarID && null == zVarID) {
			names = new String[]{"fromX", "toX", "distance"};
		}else if(null ==zVarID ) {
			names = new String[]{"fromX", "fromY", "toX", "toY", "distance"};
		}else {
			names = new String[]{"fromX", "fromY", "fromZ", "toX", "toY", "toZ", "distance"};
		}
		return names;
	}
	
	
	/**
	 * Edges come from the first entries of the focal row's neighbor list, taken in list order; the
	 * branch is chosen by the same null tests as getNames so each value lands in the column its
	 * header names.
	 */
	public void addDataByFocalId(String id) throws VisualizationException{
		KnnDataRow row = dataModel.getKnnDataModel().getRowMap().get(id);
		ArrayList<Neighbor> neighborList = row.getNeighborInfo();
		// Caps the edge count at k: k = 3 with 5 neighbors gives 3 edges, and k = 5 with 2
		// neighbors gives 2.
		int size = this.k > neighborList.size()?neighborList.size(): this.k;
		for(int i = 0; i < size; i ++) {
			if(null == yVarID && null == zVarID) {
				String fromX = row.getDataMap().get(xVarID);
				String distance = String.valueOf(neighborList.get(i).getDistance());
				String neighborID = neighborList.get(i).getNeighborId();
				// The neighbor's coordinate is read from the neighbor's own row, found in the same
				// row map by its neighbor ID.
				String toX = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(xVarID);
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(0).getFeatureName());
				// These indexes follow the one-dimensional headers: 0 fromX, 1 toX, 2 distance.
				dataList[0].add(fromX);
				dataList[1].add(toX);
				dataList[2].add(distance);
				
			}else if(null == zVarID  ) {
				String fromX = row.getDataMap().get(xVarID);
				String fromY = row.getDataMap().get(yVarID);
				String distance = String.valueOf(neighborList.get(i).getDistance());
				String neighborID = neighborList.get(i).getNeighborId();
				String toX = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(xVarID);
				String toY = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(yVarID);
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(0).getFeatureName());
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(1).getFeatureName());
				// Indexes follow the two-dimensional headers: fromX, fromY, toX, toY, distance.
				dataList[0].add(fromX);
				dataList[1].add(fromY);
				dataList[2].add(toX);
				dataList[3].add(toY);
				dataList[4].add(distance);
				
			}else {
				String fromX = row.getDataMap().get(xVarID);
				String fromY = row.getDataMap().get(yVarID);
				String fromZ = row.getDataMap().get(zVarID);
				String distance = String.valueOf(neighborList.get(i).getDistance());
				String neighborID = neighborList.get(i).getNeighborId();
				String toX = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(xVarID);
				String toY = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(yVarID);
				String toZ = dataModel.getKnnDataModel().getRowMap().get(neighborID).getDataMap().get(zVarID);
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(0).getFeatureName());
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(1).getFeatureName());
				dataModel.getDataField(dataModel.getKnnDataModel().getUsedFeatures().get(2).getFeatureName());
				// Indexes follow the three-dimensional headers: from coordinates at 0 to 2, to
				// coordinates at 3 to 5, distance at 6.
				dataList[0].add(fromX);
				dataList[1].add(fromY);
				dataList[2].add(fromZ);
				dataList[3].add(toX);
				dataList[4].add(toY);
				dataList[5].add(toZ);
				dataList[6].add(distance);
			}
		}
	}


	
	
	
	/**
	 * Column-major result: result[i] is the whole column names[i], and its length is the number of
	 * edges collected so far.
	 */
	private String[][] getData(){
		String[][] result = new String[dataList.length][];
		for(int i = 0; i < result.length; i ++) {
			result[i] = (String[])dataList[i].toArray(new String[dataList[i].size()]);
		}
		
		return result;
	}
	
	
	
	

}
