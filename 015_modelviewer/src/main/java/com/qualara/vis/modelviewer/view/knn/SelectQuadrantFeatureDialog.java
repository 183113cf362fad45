/*
 * Configures the shared feature selection dialog for the quadrant map. The candidates are only the
 * continuous KNN features, and the preselected ones are those the map already plots. A chosen list
 * replaces the quadrant map feature list. The UI is then notified with FEATURES, which
 * QuadrantMapView answers with a normal rebuild.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A dialog window to select the continuous features used in the quadrant map.
 */
public class SelectQuadrantFeatureDialog extends FeatureSelectionDialog {
	private static final String HELP_ID = "idh_model_quadrant_map";

	
	/**
	 * Constructor
	 * @param ui 
	 * @param dataModel the dataModel on which this objects operates
	 */
	public SelectQuadrantFeatureDialog( ModelViewerUIComponentImpl ui, DataModel dataModel ) { 
		super( ModelViewerInternationalization
				.getLocalizedMessage( "selectFeaturesTitle",ui.getLocale() ),
				ui, dataModel, HELP_ID );
	}

	@Override
	protected JPanel createLabelPanel() {
		// Unlike the peers dialog, this prompt panel gets no padding border.
		JPanel labelPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
		labelPanel.add(new JLabel( ModelViewerInternationalization
				.getLocalizedMessage( "selefeatureQuadrant",ui.getLocale() )));
		return labelPanel;
	}
	
	@Override
	protected List<Feature> getAllFeatureList() {
		// Matches QuadrantMapView.makeView, which offers no map unless at least one continuous
		// feature exists.
		return ( dataModel.getKnnDataModel().getContinuousFeatureList()  );
	}
	

	@Override
	protected List<Feature> getUsedFeatureList() {
		return ( dataModel.getKnnDataModel().getUsedFeaturesListInQuadrantMap() );
	}
	

	@Override
	protected void setSelectedFeatureList( List<Feature> list ) {
		// QuadrantMapView reads this list for its source columns, x variables and mean line
		// guides, so it must be set before notifying.
		dataModel.getKnnDataModel().setUsedFeaturesListInQuadrantMap( list );
		this.ui.dataModelChanged( DataModelChangeType.FEATURES );

	}
}
