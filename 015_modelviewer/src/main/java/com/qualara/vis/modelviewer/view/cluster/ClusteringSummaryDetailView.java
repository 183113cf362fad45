package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.CombinedView;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The detailed view of general summary view which contains "Cluster Structure" and "Feature Distribution".
 * The visualization of "Cluster Structure" and "Feature's Importance in clusters" are in the upper part of this view.
 * The table of "Feature List" is in the lower part.
 */
public class ClusteringSummaryDetailView extends CombinedView {
	
	/**
	 * Create a view if we have a clustering model
	 */
	public static View makeView(DataModel dataModel) {
		if (dataModel.getClusteringModel() == null) {
			return null;
		}
		else {
			return new ClusteringSummaryDetailView(dataModel);
		}
	}
	
	/**
	 * Create the clustering summary detail view.
	 */
	ClusteringSummaryDetailView(DataModel dataModel) {
		// The two child views are stacked vertically, with 0.5 as the split between them.
		super(ViewType.CLUSTERSUMMARYDETAIL, dataModel, makeViews(dataModel), CombinedView.CombineMethod.ONE_ABOVE_ANOTHER, 0.5F);
	}

	@Override
	public boolean isAlteringMethod() {
		return true;
	}
	
	/**
	 * Order matters: the chart view goes first (upper) and the table view second (lower), per
	 * ONE_ABOVE_ANOTHER.
	 */
	private static List<View> makeViews(DataModel dataModel) {
        List<View> theViews = new LinkedList<View>();
        SummaryDetailChartView chartView = new SummaryDetailChartView(dataModel);
        theViews.add(chartView);
        SummaryDetailTableView tableView = new SummaryDetailTableView(dataModel);
        theViews.add(tableView);
        return theViews;
	}

	/**
	 * Get a specification for this visualization.
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		VisualizationSpecification	spec = super.getSpecification(locale);
		// Bound the major ticks size between 36pt and 120pt.
		StyleSpecification styleSpec = (StyleSpecification) spec.getSpecification("majorTicksStyle2");
		// Size is 100% of the default but clamped between 36pt and 120pt.
		styleSpec.setSize(new BoundedLength(new Length("100%"), new Length("36pt"), new Length("120pt")));
		return spec;
	}
}
