/*
 * Groups map shapes into one geographic feature, together with a string attribute map, label
 * anchor and location points, and a cached bounding rectangle. addShape sets each shape's owner to
 * this feature and widens the cached bounds. getBounds rebuilds the union from all shapes only
 * while no bounds are cached, so other list changes leave the cache as it was. Pruning, corner
 * setting, smoothing and merging work on Region shapes, and smooth runs the pruning before it
 * smooths the boundaries.
 */
package com.qualara.vis.map.model;

import com.qualara.vis.map.swing.DefaultPoint;
import com.qualara.vis.map.swing.MapFeature;
import com.qualara.vis.map.swing.MapShape;
import com.qualara.vis.map.swing.Point;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A collection of regions that together make up a single geographic entity - e.g. Canada, or New
 * York City.
 */
@Copyright("Copyright Example Corp.")
public class Feature implements MapFeature {

	// sub-regions of this region - e.g. the island regions of Greece
	// or a content-free region to locate a point symbol
	List<MapShape> regions = new LinkedList<MapShape>();

	// a region without boundaries has the following fields
	/** location at which to anchor the label */
	private Point labelAnchor = new DefaultPoint(0, 0);
	/** preferred location for label */
	private Point labelLocation = new DefaultPoint(0, 0);

	// attributes associated with this region
	private Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Union of the shapes' bounds in float precision; it stays null while there are no shapes and
	 * is not shrunk when shapes are removed.
	 */
	private Rectangle2D bounds;

	private boolean hasPreferredLabel = false;

	public void setAttribute(String attributeName, String attributeValue) {
		attributes.put(attributeName, attributeValue);
	}

	public String getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	public void removeAttribute(String attributeName) {
		attributes.remove(attributeName);
	}

	public Point getLabelAnchor() {
		return labelAnchor;
	}

	public void setLabelAnchor(Point labelAnchor) {
		this.labelAnchor = labelAnchor;
	}

	public Point getLabelLocation() {
		return labelLocation;
	}

	public void setLabelLocation(Point labelLocation) {
		this.labelLocation = labelLocation;
	}

	public Set<String> getAttributeKeys() {
		return attributes.keySet();
	}

	/**
	 * Uses the first point of the first shape, so with no shapes the list access throws
	 * IndexOutOfBoundsException.
	 */
	public Point getPosition() {
		return regions.get(0).getPoints().get(0);
	}

	public void setAttributes(Map<String, String> newAttributes) {
		// Defensive copy
		this.attributes.clear();
		this.attributes.putAll(newAttributes);
	}

	/**
	 * The returned map is the feature's own, so edits through it change the feature's attributes.
	 */
	public Map<String, String> getAttributes() {
		return this.attributes;
	}

	public List<MapShape> getShapes() {
		return regions;
	}

	/**
	 * Only fills an empty cache by joining each shape's bounds, so shapes (0,0,2,2) and (3,1,1,4)
	 * give (0,0,4,5); with no shapes it returns null.
	 */
	public Rectangle2D getBounds() {
		if (bounds == null) {
			for (MapShape shape : regions) {
				// This local shadows the field; this.bounds is the cache, and the return below
				// reads the field again.
				Rectangle2D bounds = shape.getBounds();
				if (this.bounds == null) {
					this.bounds =
							new Rectangle2D.Float((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
									(float) bounds.getHeight());
				}
				else {
					this.bounds.add(bounds);
				}
			}
		}
		return bounds;
	}

	public void addShape(MapShape shape) {
		regions.add(shape);
		shape.setOwner(this);
		Rectangle2D bounds = shape.getBounds();
		if (this.bounds == null) {
			this.bounds =
					new Rectangle2D.Float((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(),
							(float) bounds.getHeight());
		}
		else {
			this.bounds.add(bounds);
		}
	}

	/**
	 * Casts every shape to Region, so any other shape type makes this throw ClassCastException.
	 */
	public void setCorners() {
		for (MapShape shape : regions) {
			((Region) shape).setCorners();
		}
	}

	/**
	 * Each shape's delete runs before the list is emptied, and the cached bounds are kept.
	 */
	public void clearRegions() {
		for (MapShape shape : regions) {
			shape.delete();
		}
		regions.clear();
	}

	/**
	 * Unlike addShape, this sets no owner and does not widen the cached bounds.
	 */
	public void addAllRegions(List<Region> newRegions) {
		regions.addAll(newRegions);
	}

	/**
	 * Remove the smallest regions while the remaining area stays above the given percentage of the
	 * total area.
	 * 
	 * @param percentageToRetain
	 *            - percentage of surface area of the map to retain. 90 would suggest dropping
	 *            regions adding up to 10% of the map area.
	 */
	public void removeSmallRegions(double percentageToRetain) {
		assert percentageToRetain > 0;
		assert this.regions.size() > 0;
		if (this.regions.size() <= 1) {
			return; // no point in doing anything
		}
		// Sorts a copy ascending by area, so regions can be removed from the live list while the
		// copy is iterated.
		List<MapShape> sortedRegions = new LinkedList<MapShape>(this.regions);
		Collections.sort(sortedRegions, new AreaComparator());
		double totalArea = 0;
		for (MapShape shape : sortedRegions) {
			Region region = (Region) shape;
			totalArea += region.getArea();
		}
		// Despite its name, this is the area to keep: for areas 1, 2, 3 and 94 at 90 percent it is
		// 90, and the loop drops 1, 2 and 3 in turn, leaving 94.
		double maxAreaToDrop = (totalArea * percentageToRetain) / 100;
		double areaUsed = totalArea;
		Iterator<MapShape> iterator = sortedRegions.iterator();
		Region region;
		do {
			region = (Region) iterator.next();
			// A region is dropped only when it has no neighbors and the area left would stay above
			// the threshold; regions with neighbors are kept, but the loop goes on.
			if (areaUsed - region.getArea() > maxAreaToDrop && !region.hasNeighbors()) {
				regions.remove(region);
				areaUsed -= region.getArea();
			}
		} while (iterator.hasNext() && areaUsed - region.getArea() > maxAreaToDrop);
	}

	/**
	 * Replaces the cache; passing null makes the next getBounds rebuild it from all shapes.
	 */
	public void setBounds(Rectangle2D bounds2) {
		this.bounds = bounds2;
	}

	public void removeShape(MapShape region) {
		this.regions.remove(region);
	}

	/**
	 * Takes the two regions on a boundary that lies wholly inside this feature out of the list and
	 * puts in the regions Region.merge returns, then searches again from the first shape.
	 */
	void removeInternalBoundaries() {
		Boundary selectedBoundary = findInternalBoundary();
		while (selectedBoundary != null) {
			Set<Region> regionsToMerge = selectedBoundary.getNeighbors();
			assert regionsToMerge.size() == 2;
			regions.removeAll(regionsToMerge);
			List<Region> mergedRegions = Region.merge(this, regionsToMerge);
			regions.addAll(mergedRegions);
			selectedBoundary = findInternalBoundary();
		}
	}

	/**
	 * Returns the first boundary, in shape order, that touches more than one region when all of
	 * those regions are in this feature, or null; non-Region shapes are skipped.
	 */
	private Boundary findInternalBoundary() {
		for (MapShape shape : regions) {
			if (shape instanceof Region) {
				Region region = (Region) shape;
				for (Boundary boundary : region.getBoundaries()) {
					Set<Region> neighbors = boundary.getNeighbors();
					if (neighbors.size() > 1) {
						// Boundary has neighbors - only access to regions within this
						// feature?
						boolean allNeighborsWithinFeature = true;
						for (Region testRegion : neighbors) {
							if (!regions.contains(testRegion)) {
								allNeighborsWithinFeature = false;
							}
						}
						if (allNeighborsWithinFeature) {
							return boundary;
						} // else keep looking
					}
				}
			}
		}
		return null;
	}

	public void smooth(double smoothingFactor, double percentToRetain) {
		if (percentToRetain < 100) {
			removeSmallRegions(percentToRetain);
		}
		// Every boundary of every Region shape is smoothed; other shape types are left as they
		// are.
		for (MapShape shape : getShapes()) {
			if (shape instanceof Region) {
				for (Boundary boundary : ((Region) shape).getBoundaries()) {
					boundary.smooth(smoothingFactor);
				}
			}
		}
	}

	private static class AreaComparator implements Comparator<MapShape> {

		public int compare(MapShape o1, MapShape o2) {
			double size1 = ((Region) o1).getArea();
			double size2 = ((Region) o2).getArea();
			if (size1 < size2) {
				return -1;
			}
			if (size1 > size2) {
				return 1;
			}
			return 0;
		}

	}

	public void setHasPreferredLabel(boolean hasPreferredLabel) {
		this.hasPreferredLabel = hasPreferredLabel;
	}

	public boolean getHasPreferredLabel() {
		return hasPreferredLabel;
	}
}
