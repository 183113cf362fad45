package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Collection;

/**
 * Concrete class for displaying a visualization image list horizontally
 *
 */
class HorizontalStyleSheetPreviewPanel extends StyleSheetPreviewPanel {

	/**
	 * Constructor
	 * @param unstylizedVizSpecs A list of unstyled visualization specifications for demostration.
	 */
	public HorizontalStyleSheetPreviewPanel(Collection<VisualizationSpecification> unstylizedVizSpecs) throws BadStyleDemoSpecException {
		// The row and column counts are read during super construction, so they must not depend on
		// fields set in this constructor.
		super(unstylizedVizSpecs);
	}

	@Override
	protected int getColumnCount() {
		// All previews sit side by side in one row, with one column for each specification.
		return originalSpecs.size();
	}

	@Override
	protected int getRowCount() {
		return 1;
	}
	
}
