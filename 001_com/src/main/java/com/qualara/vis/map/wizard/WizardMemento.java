package com.qualara.vis.map.wizard;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.map.wizard.ViewPanel.State;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.undo.Memento;

import java.io.File;
import java.io.IOException;

/**
 * This class encapsulates everything needed to represent an undoable state
 * within the map wizard.  It holds the model and view state in order to be
 * able to undo a finish.
 * 
 */
class WizardMemento implements Memento {

	/**
	 * the view panel state.
	 */
	protected State vpState;
	
	/**
	 * the smz file to be represented for the vis object.
	 */
	protected File smzFile;
	
	/**
	 * the map key.  Optionally used with the smz file.
	 */
	protected String mapKey;
	
	/**
	 * The VisualizationSpecification used to create the current map, if there is one.
	 */
	protected VisualizationSpecification visSpec;
	
	/**
	 * True if the map is shaded by color.
	 */
	protected boolean isColor;
	
	/**
	 * True if the map has labels.
	 */
	protected boolean isLabel;
	
	/**
	 * The SmzModel for the current map.
	 */
	private SmzModel smzModel;
	
	/**
	 * Creates a WizardMemento that holds only the view panel state.
	 * 
	 * @param vpState
	 * 			the ViewPanel.State of the target wizard
	 */
	WizardMemento(final State vpState) {
		this.vpState = vpState;
	}	
	
	/**
	 * Creates a WizardMemento that can be used to mark the current state in the wizard
	 * or that can be used to create an undoable event.
	 * 
	 * @param vpState
	 * 			the ViewPanel.State of the target wizard
	 * @param mapModel
	 * 			the map model state 
	 * @param vs
	 * 			the VisualizationSpecification for the target wizard
	 * @param isColor
	 * 			whether the map is shaded by color
	 * @param isLabel
	 * 			whether the map has labels
	 * @throws VisualizationException 
	 */
	WizardMemento(final State vpState, final MapModel mapModel, final VisualizationSpecification vs, 
			final boolean isColor, final boolean isLabel) throws VisualizationException {
		this.vpState = vpState;
		visSpec = vs;
		
		// the map model may not have an SmzModel
		SmzModel smzModel = mapModel.getSmzModel();
		if (smzModel == null) {
			mapKey = null;
		} else {
			mapKey = smzModel.getMapKeyName();
		}
		// Get the smz file to use in this wizard
		String fileName = mapModel.getSmzFile();
		if (fileName != null) {
			smzFile = new File(fileName);
		} else {
			smzFile = null;
		}
		
		this.isColor = isColor;
		this.isLabel = isLabel;
	}
		
	/**
	 * Builds the SmzModel before the memento is used.
	 * 
	 * @param prog
	 *            the Progress of the work to be done.
	 */
	public void prepare(Progress prog) throws Exception {
		// The Progress argument is not reported to; building may throw IOException from reading
		// the smz file.
		buildSmzModel();
	}

	/**
	 * build the SmzModel for the memento
	 * @throws IOException
	 */
	protected void buildSmzModel() throws IOException {
		// build the smz model if possible
		if (smzFile!=null) {   // it is possible for the chart/Map to not have a SMZ
			smzModel = new SmzModel(smzFile);
			// If this is Delete Objects, do our hack for splitting
			if (vpState.getEdit() == Task.getDeleteElementsTask()) {
				smzModel.setLayerName("feature split");
				smzModel.setSplit(true);
			}
			// Applied after the split settings, with a key that may be null when the source map
			// had no SmzModel.
			smzModel.setMapKeyIndex(mapKey);
	    }
	}
		
	/**
	 * Releases the SmzModel built by <code>prepare</code>.
	 */
	public void unprepare() {
		// Only drops the cached model; getSmzModel rebuilds it from the file on the next call.
		smzModel = null;
	}

	/**
	 * Get the view panel state.
	 * 
	 * @return the view panel state.
	 */
	State getViewPanelState() {
		return this.vpState;
	}

	/**
	 * Get the SmzModel, building it from the smz file if needed.
	 * @return the SmzModel, or null if there is no smz file.
	 * @throws IOException
	 */
	SmzModel getSmzModel() throws IOException {
		// A null smzFile means the map has no smz data and null is returned on every call.
		if (smzModel == null && smzFile!=null) {
			buildSmzModel();
		}
		return smzModel;
	}
	
	/**
	 * Get the visualization specification.
	 * @return the visualization specification.
	 */
	VisualizationSpecification getVisualizationSpecification() {
		return visSpec;
	}

	/**
	 * Get the smz file for this memento.
	 * 
	 * @return the smz file for this memento.
	 */
	public File getSmzFile() {
		return this.smzFile;
	}

	/**
	 * Return whether the map is shaded by color.
	 * @return true if the map is shaded by color, otherwise false.
	 */
	boolean isColor() {
		return isColor;
	}

	/**
	 * Returns whether the map has labels.
	 * @return true if the map has labels, otherwise false.
	 */
	boolean isLabel() {
		return isLabel;
	}

}
