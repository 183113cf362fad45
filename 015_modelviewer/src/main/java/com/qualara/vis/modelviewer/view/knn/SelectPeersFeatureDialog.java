/*
 * Configures the shared feature selection dialog for the peers view. The constructor passes a
 * localized title and the peers help ID to the base dialog. The overrides supply the prompt panel,
 * every KNN feature as the candidates, and the current peers selection. A chosen list is written
 * back as the peers feature list, and then the UI is told that features changed.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog window to select the features used in the peers view.
 */
public class SelectPeersFeatureDialog extends FeatureSelectionDialog {
	private static final String HELP_ID = "idh_model_peers";

	
	/**
	 * Constructor
	 * @param ui 
	 * @param dataModel the dataModel on which this objects operates
	 */
	public SelectPeersFeatureDialog( ModelViewerUIComponentImpl ui, DataModel dataModel ) { 
		super( ModelViewerInternationalization
				.getLocalizedMessage( "selectFeaturesTitle",ui.getLocale() ),
				ui, dataModel, HELP_ID );
	}

	@Override
	protected JPanel createLabelPanel() {
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		labelPanel.add(new JLabel( ModelViewerInternationalization
				.getLocalizedMessage( "selefeaturePeer",ui.getLocale())));
		//draw an empty border around the Panel
		labelPanel.setBorder(BorderFactory.createEmptyBorder(3,10,10,10));
		return labelPanel;
	}


	@Override
	protected List<Feature> getAllFeatureList() {
		// Categorical and continuous features are both offered here, unlike the quadrant dialog,
		// which offers only continuous ones.
		return dataModel.getKnnDataModel().getFeatureList();
	}


	@Override
	protected List<Feature> getUsedFeatureList() {
		return dataModel.getKnnDataModel().getUsedFeatureListInPeers();
	}


	@Override
	protected void setSelectedFeatureList( List<Feature> list ) {
		// The list must be stored before the notification, so that views rebuilding on a FEATURES
		// change read the new selection.
		dataModel.getKnnDataModel().setUsedFeatureListInPeers( list );
		this.ui.dataModelChanged( DataModelChangeType.FEATURES );
	}

}
