package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Collection;

/**
 * Concrete class for displaying a visualization image list vertically
 *
 */
class VerticalStyleSheetPreviewPanel extends StyleSheetPreviewPanel {

	/**
	 * Constructor
	 * @param unstylizedVizSpecs A list of unstyled visualization specifications for demostration.
	 */
	public VerticalStyleSheetPreviewPanel(Collection<VisualizationSpecification> unstylizedVizSpecs) throws BadStyleDemoSpecException {
		super(unstylizedVizSpecs);
	}

	@Override
	protected int getColumnCount() {
		return 1;
	}

	@Override
	protected int getRowCount() {
		// All previews are stacked in one column, with one row for each specification.
		return originalSpecs.size();
	}
}
