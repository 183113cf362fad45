/*
 * Stores a partition's name, fixed at construction, and a map of per-field statistics keyed by
 * string. The map stays null until setPartitionFieldStatsMap supplies one.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.util.Map;

/**
 * Use this for encapsulating the partition object from UnivariateStats
 */
public class Partition {

	public static enum PartitionAttribute {
		name;
	}
	
	public Partition(String partitionName)
	{
		this.partitionName = partitionName;
	}

	public String getName() {
		return partitionName;
	}

	/**
	 * Returns the stored map itself, so changes made through it are seen by this partition.
	 */
	public Map<String, PartitionFieldStats> getPartitionFieldStatsMap() {
		return partitionFieldStatsMap;
	}

	public void setPartitionFieldStatsMap(
			Map<String, PartitionFieldStats> partitionFieldStatsMap) {
		this.partitionFieldStatsMap = partitionFieldStatsMap;
	}

	private final String partitionName;
	private Map<String, PartitionFieldStats> partitionFieldStatsMap;
}
