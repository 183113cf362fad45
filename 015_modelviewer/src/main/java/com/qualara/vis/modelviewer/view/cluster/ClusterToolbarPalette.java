/*
 * Builds the cluster view's toolbar and keeps its toggle buttons in step with the data model. The
 * constructor adds the buttons in fixed groups (orientation, feature sort order, cluster sort
 * order, cell content, then a display button) and then calls updateState to select the button
 * matching each sort or cell type currently held by the DataModel. Each toggle button comes from
 * an action class instantiated by reflection with a (DataModel, Icon) constructor, and is stored
 * into the private field whose name is passed as a string. A button is only created when its icon
 * loads, so every field may stay null and each use of one is null-checked.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.modelviewer.actions.TransposeOrientationAction;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsAbsoluteDistAction;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsBasicAction;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsMinimalAction;
import com.qualara.vis.modelviewer.view.cluster.actions.CellsRelativeDistAction;
import com.qualara.vis.modelviewer.view.cluster.actions.ClusterBaseAction;
import com.qualara.vis.modelviewer.view.cluster.actions.DisplayAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortClustersByLabelAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortClustersByNameAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortClustersBySizeAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortFeaturesByDataOrderAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortFeaturesByNameAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortFeaturesByOverallAction;
import com.qualara.vis.modelviewer.view.cluster.actions.SortFeaturesByWithinClusterAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Contains buttons for manipulating the clustering view.
 */
public class ClusterToolbarPalette extends ViewCustomPaletteComponent {

	
	/**
	 * Construct the data view palette.
	 */
	public ClusterToolbarPalette(DataModel dataModel) {
		// The toolbar title is looked up in the data model's UI locale.
		super(dataModel, ModelViewerInternationalization.getLocalizedMessage("clusterToolbarTitleAppearance",dataModel.getUiLocale()));
		// buildUi must run before updateState, because updateState only touches fields that
		// buildUi has already assigned.
		buildUi();
		updateState();
	}

	/**
	 * Affect sort features button state.
	 */
	private JToggleButton sortFeatureOverallImpotance = null;
	/**
	 * These fields are filled by reflection in buildToggleButton, looked up by the exact name
	 * string given in buildUi; renaming a field without changing that string makes the lookup fail
	 * and construction throw IllegalStateException.
	 */
	private JToggleButton sortFeatureWithinClusterImportance = null;
	private JToggleButton sortFeatureByDataOrder = null;
	private JToggleButton sortFeatureByName = null;

	/**
	 * Affect sort clusters button state.
	 */
	private JToggleButton nameButton = null; 
    /**
     * Assigned by name through buildToggleButton, like the feature sort fields above.
     */
    private JToggleButton sizeButton = null; 
    private JToggleButton labelButton = null;
    /**
	 * Affect cell button state.
	 */
	private JToggleButton cellClusterCenter = null; 
    /**
     * Assigned by name through buildToggleButton, like the fields above.
     */
    private JToggleButton cellAbsolute = null; 
    private JToggleButton cellRelative = null;
    private JToggleButton cellBasic = null;
	
	/**
	 * Updates the state of the checked buttons based on the model.
	 */
    public void updateState() {
    	// sort features button
    	DataModel.ClusterViewType feaType = dataModel.getClusterSortFeatureType();
    	// Each branch selects one button of the group and clears the rest, so the buttons act as
    	// one exclusive choice; a type that matches no branch leaves the group's selection as it
    	// was.
    	if(feaType == DataModel.ClusterViewType.sortFeaturesByOverall) {
    		if(null != sortFeatureOverallImpotance) sortFeatureOverallImpotance.setSelected(true);
    		if(null != sortFeatureWithinClusterImportance) sortFeatureWithinClusterImportance.setSelected(false);
    		if(null != sortFeatureByName) sortFeatureByName.setSelected(false);
			if(null != sortFeatureByDataOrder) sortFeatureByDataOrder.setSelected(false);
    	}
    	else if(feaType == DataModel.ClusterViewType.sortFeaturesByWithinCluster) {
    		if(null != sortFeatureOverallImpotance) sortFeatureOverallImpotance.setSelected(false);
    		if(null != sortFeatureWithinClusterImportance) sortFeatureWithinClusterImportance.setSelected(true);
    		if(null != sortFeatureByName) sortFeatureByName.setSelected(false);
			if(null != sortFeatureByDataOrder) sortFeatureByDataOrder.setSelected(false);
    	}
    	else if(feaType == DataModel.ClusterViewType.sortFeaturesByName) {
    		if(null != sortFeatureOverallImpotance) sortFeatureOverallImpotance.setSelected(false);
    		if(null != sortFeatureWithinClusterImportance) sortFeatureWithinClusterImportance.setSelected(false);
    		if(null != sortFeatureByName) sortFeatureByName.setSelected(true);
			if(null != sortFeatureByDataOrder) sortFeatureByDataOrder.setSelected(false);
    	}
    	else if(feaType == DataModel.ClusterViewType.sortFeaturesByDataOrder) {
    		if(null != sortFeatureOverallImpotance) sortFeatureOverallImpotance.setSelected(false);
    		if(null != sortFeatureWithinClusterImportance) sortFeatureWithinClusterImportance.setSelected(false);
    		if(null != sortFeatureByName) sortFeatureByName.setSelected(false);
			if(null != sortFeatureByDataOrder) sortFeatureByDataOrder.setSelected(true);
    	}

    	// sort clusters button
    	DataModel.ClusterViewType clusterType = dataModel.getClusterSortClusterType();
    	// The same one-selected pattern for the cluster sort group; if any of these buttons is
    	// null, only the others are updated.
    	if(clusterType == DataModel.ClusterViewType.sortClustersBySize) {
    		if(null != nameButton) nameButton.setSelected(false);
    		if(null != sizeButton) sizeButton.setSelected(true);
    		if(null != labelButton) labelButton.setSelected(false);
    	}
    	else if(clusterType == DataModel.ClusterViewType.sortClustersByName) { 
    		if(null != sizeButton) sizeButton.setSelected(false);
    		if(null != nameButton) nameButton.setSelected(true);
    		if(null != labelButton) labelButton.setSelected(false);
    	}
    	else if(clusterType == DataModel.ClusterViewType.sortClustersByLabel) {
    		if(null != sizeButton) sizeButton.setSelected(false);
    		if(null != nameButton) nameButton.setSelected(false);
    		if(null != labelButton) labelButton.setSelected(true);
    	} 
    	
    	// cell button
    	DataModel.ClusterViewType cellType = dataModel.getClusterCellsType();
    	// The model's cellsBasic type selects the cellClusterCenter button, and cellsMinimal
    	// selects the cellBasic button; this matches buildUi, which binds CellsBasicAction to
    	// cellClusterCenter and CellsMinimalAction to cellBasic.
    	if(cellType == DataModel.ClusterViewType.cellsBasic) {
    		if(null != cellClusterCenter) cellClusterCenter.setSelected(true);
    		if(null != cellAbsolute) cellAbsolute.setSelected(false);
    		if(null != cellRelative) cellRelative.setSelected(false);
    		if(null != cellBasic) cellBasic.setSelected(false);
    	}
    	else if(cellType == DataModel.ClusterViewType.cellsAbsolute) {
    		if(null != cellClusterCenter) cellClusterCenter.setSelected(false);
    		if(null != cellAbsolute) cellAbsolute.setSelected(true);
    		if(null != cellRelative) cellRelative.setSelected(false);
    		if(null != cellBasic) cellBasic.setSelected(false);
    	}
    	else if(cellType == DataModel.ClusterViewType.cellsRelative) {
    		if(null != cellClusterCenter) cellClusterCenter.setSelected(false);
    		if(null != cellAbsolute) cellAbsolute.setSelected(false);
    		if(null != cellRelative) cellRelative.setSelected(true);
    		if(null != cellBasic) cellBasic.setSelected(false);
    	}
    	else if(cellType == DataModel.ClusterViewType.cellsMinimal) {
    		if(null != cellClusterCenter) cellClusterCenter.setSelected(false);
    		if(null != cellAbsolute) cellAbsolute.setSelected(false);
    		if(null != cellRelative) cellRelative.setSelected(false);
    		if(null != cellBasic) cellBasic.setSelected(true);
    	}
    	
    }
	
    /**
	 * Set state for cell buttons.
	 */
    public void setCellsButtonState(boolean bAble){
		// All four cell buttons are enabled or disabled together; buttons whose icon failed to
		// load are null and skipped.
		if(bAble) {
			if(null != cellClusterCenter) cellClusterCenter.setEnabled(true);
    		if(null != cellAbsolute) cellAbsolute.setEnabled(true);
    		if(null != cellRelative) cellRelative.setEnabled(true);
    		if(null != cellBasic) cellBasic.setEnabled(true);
		} else {
			if(null != cellClusterCenter) cellClusterCenter.setEnabled(false);
			if(null != cellAbsolute) cellAbsolute.setEnabled(false);
    		if(null != cellRelative) cellRelative.setEnabled(false);
    		if(null != cellBasic) cellBasic.setEnabled(false);
		}
	}
	
	/**
	 * Build toolbar GUI UI.
	 */
	private void buildUi() {
		// orientation toggle button
		addOrientButton();
		
		// Separators split the toolbar into the orientation, feature sort, cluster sort and cell
		// groups.
		addSeparator();
		
		// sort features buttons
		buildToggleButton("ClusterSortFeaturesOverallImportance.png", "sortFeatureOverallImpotance", SortFeaturesByOverallAction.class, "sortFeaturesByOverall");
		buildToggleButton("ClusterSortFeaturesWithinClusterImportance.png", "sortFeatureWithinClusterImportance", SortFeaturesByWithinClusterAction.class, "sortFeaturesByWithinCluster");
		buildToggleButton("ClusterSortFeaturesByName.png", "sortFeatureByName", SortFeaturesByNameAction.class, "sortFeaturesByName");
		buildToggleButton("ClusterSortFeaturesByDataOrder.png", "sortFeatureByDataOrder", SortFeaturesByDataOrderAction.class, "sortFeaturesByDataOrder");
		
		addSeparator();

		/* Sort Clusters */
		// option button: size
		buildToggleButton("ClusterSortClustersBySize.png", "sizeButton", SortClustersBySizeAction.class, "sortClustersBySize");
		// option button: name
		buildToggleButton("ClusterSortClustersByName.png", "nameButton", SortClustersByNameAction.class, "sortClustersByName");
		// option button: label
		buildToggleButton("ClusterSortClustersByLabel.png", "labelButton", SortClustersByLabelAction.class, "sortClustersByLabel");
		
		addSeparator();
		
		/* Cell choice */
		buildToggleButton("ClusterCellsClusterCenters.png", "cellClusterCenter", CellsBasicAction.class, "cellsBasic");
		buildToggleButton("ClusterCellsAbsoluteDistributions.png", "cellAbsolute", CellsAbsoluteDistAction.class, "cellsAbsolute");
		buildToggleButton("ClusterCellsRelativeDistributions.png", "cellRelative", CellsRelativeDistAction.class, "cellsRelative");
		buildToggleButton("ClusterCellsBasic.png", "cellBasic", CellsMinimalAction.class, "cellsMinimal");
		
		// The display button is a plain button kept in no field, so updateState and
		// setCellsButtonState never change it.
		add(new JButton(new DisplayAction(this.dataModel,this)));

	}

	/**
	 * Add orientation button into toolbar.
	 */
	private void addOrientButton() {
		/* orientation button. */
		ImageIcon transposeIcon = loadIconFromResource("orientation.png");
		// When the orientation icon is missing, the orientation button is left out and nothing is
		// reported.
		if (null != transposeIcon) {
	        add(makeImageButton(new TransposeOrientationAction(this.dataModel, transposeIcon),
	        		ModelViewerInternationalization.getLocalizedMessage("clusterOrientationTip", dataModel.getUiLocale())));			
		}
	}

	/**
	 * Build a toggle button.
	 * @param iconId The icon id.
	 * @param varString The field name to set.
	 * @param actionType The action class
	 * @param internalizationTip The tip key to get localized string.
	 */
	private void buildToggleButton(String iconId, String varString, Class<? extends ClusterBaseAction> actionType, String internalizationTip) {
		// A missing icon means no button is made and the named field keeps its null value, without
		// any exception.
		ImageIcon icon = loadIconFromResource(iconId);
		if (null != icon) {
			JToggleButton btn = null;
			try {
				// getConstructor finds only a public constructor with exactly the parameter types
				// DataModel and Icon, so every action class passed in needs one.
				btn = makeToggleButton( (Action) actionType.getConstructor(new Class[]{DataModel.class, Icon.class})
						.newInstance(new Object[]{this.dataModel, icon}),
						ModelViewerInternationalization.getLocalizedMessage(internalizationTip, dataModel.getUiLocale()));
				ClusterToolbarPalette.class.getDeclaredField(varString).set(this, btn);
			} catch (Exception e) {
				// Any failure in the try block, such as a missing constructor, an exception from
				// the constructor, an unknown field name or an error in the message lookup, ends
				// up as this IllegalStateException with the same message.
				throw new IllegalStateException("The action for building toggle button should have such a constructor.");
			}
			// On reaching this point btn has been built and stored in its field; adding it here
			// places it after the buttons made by the earlier calls.
			if ( null != btn)
			{
				// add toggle button to toolbar
				add(btn);				

	    	}
		}
	}

	/**
	 * getHelpId returns this key for the toolbar's help topic.
	 */
	private static final String HELP_ID = "graphboard_exploring_intro";
	/**
	 * Returns help ID.
	 * @return The help id for tool bar.
	 */
	@Override
	public String getHelpId() {
		return HELP_ID;
	}	
}
