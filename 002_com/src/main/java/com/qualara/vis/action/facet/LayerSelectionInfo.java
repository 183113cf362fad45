package com.qualara.vis.action.facet;

import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Collection;

/**
 * Obsessive immutable structure which stores layer information for use in the form.
 * @exclude
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LayerSelectionInfo {
	/**
	 * The collection and array are stored as passed in, so later changes by the caller show
	 * through; "immutable" covers only the references.
	 */
	private final Collection<LayerFilterInfo> choices;
	private final LayerSpecification[] layers;
	private final String label;
	/**
	 * Creates a new instance with the appropriate parameters, stores them for later use.
	 */
	public LayerSelectionInfo (Collection<LayerFilterInfo> choices, LayerSpecification[] layers, String label) {
		this.choices = choices;
		this.layers  = layers;
		this.label   = label;
	}
	/**
	 * Gets the list of layer values from which to populate the UI.
	 */
	public Collection<LayerFilterInfo> getChoices () {
		return choices;
	}
	
	/**
	 * LayerFilterInfo which represents the item selected in choices.
	 * @return the selected choice, or null if none is selected
	 */
	public LayerFilterInfo getSelected () {
		// Returns the first selected entry in iteration order, so if several are selected the rest
		// are ignored.
		for (LayerFilterInfo info : choices) {
			if (info.isSelected()) {
				return info;
			}
		}
		return null;
	}
	/**
	 * Gets the list of LayerSpecification which were named with the label.
	 */
	public LayerSpecification[] getGroupLayers () {
		return layers;
	}
	/**
	 * Gets the label this layer is described by.
	 */
	public String getLabel () {
		return label;
	}
}
