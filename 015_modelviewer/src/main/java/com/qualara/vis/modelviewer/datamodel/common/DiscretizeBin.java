package com.qualara.vis.modelviewer.datamodel.common;

/**
 * DiscretizeBin.
 * 
 * Discretization Bin: a bin value and its interval.
 */
public class DiscretizeBin {
	/**
	 * Label assigned to values that fall in interval.
	 */
	private String binValue;
	private Interval interval;

	public DiscretizeBin(String binValue) {
		this.binValue = binValue;
	}

	public Interval getInterval() {
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public String getBinValue() {
		return binValue;
	}

}
