/*
 * Shared setup for KNN selection views. Subclasses call createVisualizationSpecification to load a
 * resource spec, which then adds the field name to the "Xlabel" label, labels the "error" variable
 * for the y axis and sets the title from a message code with no arguments.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.util.Locale;

/**
 * Base class for views built from a resource with an x label and an error axis.
 * 
 */
public abstract class AbstractSelectionView extends View {

	public AbstractSelectionView(ViewType type, DataModel dataModel) {
		super(type, dataModel);
	}

	protected VisualizationSpecification createVisualizationSpecification(
			String resource, String fieldName, String labelCode, Locale locale)
			throws VisualizationException {
		VisualizationSpecification spec = makeSpecFromResource(resource);

		LabelSpecification label = (LabelSpecification) spec
				.getSpecification("Xlabel");
		label.addText(fieldName);

		// The resource must define a variable with id "error" and a label with id "Xlabel", or
		// these lookups have nothing to modify.
		ActionHelper.getVariableByID(spec, "error").setLabel(
				getYAxisLabel(locale));

		KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.TITLE, locale,
				labelCode, new Object[0]);

		return spec;
	}

	/**
	 * Picks the error-axis message by whether the KNN response field is categorical. The response
	 * name must resolve to a field in the data model.
	 */
	private String getYAxisLabel(Locale locale) {
		String result;
		if (dataModel.getField(dataModel.getKnnDataModel().getResponseName())
				.isCategorical()) {
			result = ModelViewerInternationalization.getLocalizedMessage(
					"label4Error", locale);
		} else {
			result = ModelViewerInternationalization.getLocalizedMessage(
					"label4ErrorContinuous", locale);
		}
		return result;
	}
}
