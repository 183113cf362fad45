/*
 * Callback signalling that the selected variables have changed.
 */
package com.qualara.vis.graphboard.template;

interface SelectedVariableChangeListener {
	void selectedVariablesChanged();
}
