/*
 * Shows Cochran's Q related-samples results as a stacked chart, set up by the base class with the
 * "RSCochransQTestTitle" resource key. Category values are mapped from field names to display
 * names, type values pass through unchanged, and no further specification changes are made.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Locale;

/**
 * The related-samples Cochran's Q test view
 */
public class RSCochransQTestView extends NparStackedChartView {
	
	public RSCochransQTestView(DataModel dataModel) {
		super(ViewType.NPAR_RELATEDSAMPLES,
				dataModel,
				"RSCochransQTestTitle");
	}

	@Override
	protected String getCategoryValue(String dataValue, Locale locale) {
		// Falls back to the raw value when the model has no field of that name.
		DataField dataField = dataModel.getDataField(dataValue, true);
		if (dataField == null) return dataValue;
		return dataField.getDisplayName();
	}

	@Override
	protected String getTypeValue(String dataValue, Locale locale) {
		return dataValue;
	}

	@Override
	protected void modifySpecification(VisualizationSpecification spec, Locale locale) {
	}

}
