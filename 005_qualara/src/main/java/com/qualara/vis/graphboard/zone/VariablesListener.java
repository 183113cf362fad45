package com.qualara.vis.graphboard.zone;

public interface VariablesListener {
	
	/**
	 * Set the "active" state of the terminals managed by this
	 * VariablesListener
	 * 
	 * @param newVal
	 *            the new "active" state
	 */
	public void setActive(final boolean newVal);

	/**
	 * Receives the result of a check as a boolean.
	 */
	public void setCheckStatus(final boolean _result);

	public void selected(ZoneVariable[] _items);
}
