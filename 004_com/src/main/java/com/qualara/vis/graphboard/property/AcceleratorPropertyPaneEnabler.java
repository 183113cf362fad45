package com.qualara.vis.graphboard.property;

public class AcceleratorPropertyPaneEnabler implements PropertyPaneEnabler {

	/**
	 * Returns false, hiding the accelerator, for element and continuous dimension panes, and true
	 * for every other pane type.
	 */
	public boolean enable(PropertyPane pane) {
		/* Hide for any of the following conditions:
		 - ElementPropertyPane
		 - ContinuousDimensionPane
		 */
		return !(pane instanceof ElementPropertyPane ||
				pane instanceof ContinuousDimensionPane);
	}

}
