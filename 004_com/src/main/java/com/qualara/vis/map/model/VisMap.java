package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.MapFeature;
import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.MapType;
import com.qualara.vis.map.swing.ProjectionType;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list of features describing an image to be drawn on a thematic
 * map visualization.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Designer\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class VisMap {

	/**
	 * The list is returned directly by getFeatures, so callers that change it change the map
	 * itself.
	 */
	private List<Feature> features = new LinkedList<Feature>();
	private CoordinateType coordinatesUsed = CoordinateType.geographic;
	private ProjectionType projection = ProjectionType.local;
	/**
	 * Starts as the whole geographic range, -180 to 180 longitude and -90 to 90 latitude.
	 */
	private Rectangle2D bounds = new Rectangle2D.Float(-180, -90, 360, 180);
	private String comment = "";
	private final MapType type;
	private Shift shift = Shift.none;
	
	/**
	 * Creates a new, empty map.
	 */
	public VisMap(MapType type) {
		this.type = type;
	}
	
	/**
	 * Adds a feature to the map.
	 * @param feature
	 */
	void addFeature(Feature feature) {
		features.add(feature);
	}
	
	/**
	 * Removes a feature from this map.
	 * @param feature the feature to be removed
	 */
	void removeFeature(MapFeature feature) {
		features.remove(feature);
	}
	
	/**
	 * Returns the list of all <code>Features</code> contained in this map.
	 * @return a list of <code>Features</code>
	 */
	public List<Feature> getFeatures() {
		return features;
	}
	
	/**
	 * Returns the attribute names of this map's features, taken from the
	 * first feature.
	 * @return the attribute names, or an empty set if the map has no features
	 */
	public Set<String> getAttributeNames() {
		if( features.size() == 0 )
			return Collections.emptySet();
		
		// Attribute names come from the first feature only; other features are assumed to share
		// the same keys.
		return features.get(0).getAttributeKeys();
	}
	
	/**
	 * Returns the bounds of this map.
	 * @return a <code>Rectangle2D</code> outlining the bounds of this map.
	 */
	public Rectangle2D getBounds() {
		return bounds;
	}
	
	/**
	 * Returns the type of this map.
	 * @return the map type
	 */
	public MapType getType() {
		return type;
	}
	
	/**
	 * Returns the projection this map is drawn in.
	 * @return the projection
	 */
	public ProjectionType getProjection() {
		return projection;
	}

	/**
	 * Sets the projection for this map file.
	 * @param projection the projection
	 */
	void setProjection(ProjectionType projection) {
		this.projection = projection;
	}

	/**
	 * Gets associated comments for this map.
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets associated comments for this map.
	 */
	void setComment(String comment) {
		this.comment = comment;
	}
	
	/**
	 * Sets the bounds of this map, discarding the previous.
	 * @param newBounds
	 */
	void setBounds(Rectangle2D newBounds) {
		this.bounds = newBounds;
	}

	/**
	 * Gets the coordinates used in this map's features.
	 */
	public CoordinateType getCoordinatesUsed() {
		return coordinatesUsed;
	}

	/**
	 * Resets the coordinates use in this map's features to the given value.
	 * @param coordinatesUsed new coordinates used value
	 */
	public void setCoordinatesUsed(CoordinateType coordinatesUsed) {
		this.coordinatesUsed = coordinatesUsed;
	}
	
	/**
	 * Sets the map to a state where a shift of one cycle of 360 degrees has
	 * occurred in this map's features.
	 * @param shift the new shift state for this map
	 */
	void setShift(Shift shift) {
		this.shift = shift;
	}

	/**
	 * Gets the map's current shift state.
	 * @return the shift state
	 */
	Shift getShift() {
		return shift;
	}
	
	/**
	 * Does nothing; the given features are left where they are.
	 * @param movedFeatures the features
	 * @param shiftX 
	 * @param shiftY
	 */
	void move(List<Feature> movedFeatures, float shiftX, float shiftY) {
	}
	
	/**
	 * Smooths each feature of this map.
	 * @param linearityToleranceDegrees bends larger than this number of degrees
	 * will be kept; bends smaller than this number will be replaced by a straight
	 * line between the bend's end points
	 * @param percentAreaToKeep regions smaller than this percent of its feature's
	 * largest region will be removed
	 */
	void smooth(double linearityToleranceDegrees, double percentAreaToKeep) {
		for(Feature feature: features) feature.smooth(linearityToleranceDegrees,
				percentAreaToKeep);
	}

	/**
	 * Merges the given features into one.
	 * @param features2Merge the features to merge attributes and shapes from
	 * @param attributes the attributes for the merge feature
	 * @param removeInternalBoundaries if the internal nodes need to be removed
	 */
	void merge(List<? extends MapFeature> features2Merge, Map<String, String> attributes,
			boolean removeInternalBoundaries) {
		// At least one feature is required, because the label settings of the merged feature are
		// copied from the first.
		assert features2Merge.size() > 0;
		
		MapFeature first;
		
		Feature feature = new Feature();
		
		feature.setAttributes(attributes);
		
		first = features2Merge.get(0);
		feature.setLabelAnchor(first.getLabelAnchor());
		feature.setLabelLocation(first.getLabelLocation());
		feature.setHasPreferredLabel(first.getHasPreferredLabel());
		
		for(MapFeature mf: features2Merge) {
			for(MapShape shape: mf.getShapes()) {
				// Shapes are added in the order of the given list, first feature first.
				feature.addShape(shape);
			}
		}
		
		// Internal boundaries are removed only for polygon maps and only when asked.
		if(type == MapType.polygon && removeInternalBoundaries) feature.removeInternalBoundaries();
		
		// The merged features are taken out and the new one goes to the end of the list, so
		// feature order changes.
		features.removeAll(features2Merge);
		features.add(feature);
	}
	
}
