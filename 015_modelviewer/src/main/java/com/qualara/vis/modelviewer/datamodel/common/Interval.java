/*
 * Represents one bin interval as a closure kind with optional left and right margins, and renders
 * it as a short label.
 */
package com.qualara.vis.modelviewer.datamodel.common;

import com.qualara.vis.modelviewer.util.FormatUtil;

/**
 * Interval of a discretize bin.
 */
public class Interval {
	public enum IntervalAttribute {
		closure, leftMargin, rightMargin
	}

	public static enum Closure {
		openClosed, openOpen, closedOpen, closedClosed
	}

	private Closure closure;
	private Double leftMargin;
	private Double rightMargin;

	/**
	 * The match is exact and case-sensitive; any other string, including null, throws
	 * IllegalArgumentException.
	 */
	public Interval(String closure) {
		if ("openClosed".equals(closure)) {
			this.closure = Closure.openClosed;
		} else if ("openOpen".equals(closure)) {
			this.closure = Closure.openOpen;
		} else if ("closedOpen".equals(closure)) {
			this.closure = Closure.closedOpen;
		} else if ("closedClosed".equals(closure)) {
			this.closure = Closure.closedClosed;
		} else {
			throw new IllegalArgumentException("Invalid closure type of Interval: " + closure);
		}

	}

	public Closure getClosure() {
		return this.closure;
	}

	public Double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(Double leftMargin) {
		this.leftMargin = leftMargin;
	}

	/**
	 * A null string leaves the margin unchanged, and a non-numeric one throws
	 * NumberFormatException.
	 */
	public void setLeftMargin(String leftMargin) {
		if (null != leftMargin) {
			this.leftMargin = Double.parseDouble(leftMargin);
		}
	}

	public Double getRightMargin() {
		return rightMargin;
	}

	public void setRightMargin(Double rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setRightMargin(String rightMargin) {
		if (null != rightMargin) {
			this.rightMargin = Double.parseDouble(rightMargin);
		}
	}

	/**
	 * A missing left margin gives an upper-bound label and a missing right margin a lower-bound
	 * label, each with a leading space; e.g. openClosed without a left margin gives " <= " plus
	 * the formatted right margin. With both margins the closure is not shown, only "left ~ right".
	 * Each margin goes through FormatUtil.getFormattedValue(value, 0, 3).
	 */
	public String getIntervalValue() {
		StringBuilder value = new StringBuilder("");
		if (getLeftMargin() == null) {
			if (this.getClosure() == Closure.closedClosed || this.getClosure() == Closure.openClosed) {
				value.append(" <= " + FormatUtil.getFormattedValue(this.getRightMargin(), 0, 3));
			} else {
				value.append(" < " + FormatUtil.getFormattedValue(this.getRightMargin(), 0, 3));
			}
		} else if (this.getRightMargin() == null) {
			if (this.getClosure() == Closure.closedClosed || this.getClosure() == Closure.closedOpen) {
				value.append(" >= " + FormatUtil.getFormattedValue(this.getLeftMargin(), 0, 3));
			} else {
				value.append(" > " + FormatUtil.getFormattedValue(this.getLeftMargin(), 0, 3));
			}
		} else {
			value.append(FormatUtil.getFormattedValue(this.getLeftMargin(), 0, 3) + " ~ " + FormatUtil.getFormattedValue(this.getRightMargin(), 0, 3));
		}
		return value.toString();
	}

}
