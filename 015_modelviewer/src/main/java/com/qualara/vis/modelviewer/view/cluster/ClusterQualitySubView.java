/*
 * Shows the model's average silhouette as a one-bar chart. getBarSource builds a one-row source
 * under the id "barDataset", and getSpecification loads a template bound to that same id. It then
 * localizes the axis, title, good/fair/poor labels and popup.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Goodness;
import com.qualara.vis.modelviewer.datamodel.ModelQuality;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class ClusterQualitySubView extends View
{

	public static View makeView(DataModel dataModel)
	{
		// No view is built without a clustering model, so callers must handle null.
		if (dataModel.getClusteringModel() == null)
		{
			return null;
		}

		return new ClusterQualitySubView(dataModel);
	}
	
	ClusterQualitySubView(DataModel dataModel)
	{
		super(ViewType.CLUSTERSUMMARYMAIN, dataModel);
	}
	
	@Override
	public List<Source> getSources(Locale locale)
	{
		List<Source> sources = new ArrayList<Source>();
		sources.add(getBarSource(locale));		
		return sources;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException
	{
		String templateName = "clusterQuality.viztemplate";
		String datasetId = "barDataset";
		// The dataset id must match srcId in getBarSource for the template to bind to the bar
		// data.
		VisualizationSpecification spec = makeSpecFromTemplate(templateName, datasetId);
		
		VariableSpecification qualityVar = (VariableSpecification) spec.getSpecification("Quality");
		
		// localize axis1 title
		if (qualityVar != null)
		{
			String axisTitle = ModelViewerInternationalization.getLocalizedMessage("silhouetteMeasure", locale);
			qualityVar.setLabel(axisTitle);
		}
		
		FormatUtil.applyNumericDisplayFormat(spec, qualityVar, 1, 1);
		
		// localize the view title
		TextSpecification title = (TextSpecification) spec.getSpecification("text_1047");
		if (title != null)
		{
			String clusterQualityText = ModelViewerInternationalization.getLocalizedMessage("clusterQuality", locale);
			title.setText(clusterQualityText);
		}
		
		// localize labels in gradient view
		TextSpecification good = (TextSpecification) spec.getSpecification("goodId");
		if (good != null)
		{
			String goodText = ModelViewerInternationalization.getLocalizedMessage("good", locale); 
			good.setText(goodText);
		}
		TextSpecification fair = (TextSpecification) spec.getSpecification("fairId");
		if (fair != null)
		{
			String fairText = ModelViewerInternationalization.getLocalizedMessage("fair", locale);
			fair.setText(fairText);;
		}
		TextSpecification poor = (TextSpecification) spec.getSpecification("poorId");
		if (poor != null)
		{
			String poorText = ModelViewerInternationalization.getLocalizedMessage("poor", locale);
			poor.setText(poorText);
		}
		// localize popup
		PopupSpecification popup = (PopupSpecification)spec.getSpecification("popup");
		if (popup != null)
		{
			String text = ModelViewerInternationalization.getLocalizedMessage("AverageSilhouette", locale);
			if (text != null && text.length() > 0)
			{
			    // The localized text is prefixed to the first value field; a null or empty message
			    // leaves the template's popup unchanged.
			    String outStr = text + "= $[1]$";
			    popup.setOutputTemplate(outStr);
		    }
		}
		return spec;
	}

	/**
	 * Method to get Avg quality value.
	 * @return Source instance.
	 */

	private Source getBarSource(Locale locale)
	{
		// Stays "0" when there is no model quality or no goodness described as
		// "AverageSilhouette"; otherwise the first match's value is used unchanged.
		String qualityStr = "0";
		ModelQuality quality = dataModel.getModelQuality();
		if (quality != null)
		{
			List<Goodness> goodnesses = quality.getGoodnesses();
			for (Goodness goodness: goodnesses)
			{
				if ("AverageSilhouette".equals (goodness.getDescription()))
				{
					qualityStr = goodness.getValue();
					break;
				}
			}
		}
		String srcId = "barDataset";
		String[] fieldNames = {"Quality", "Category"};
		List<String[]> dataRows = new ArrayList<String[]>();
		// A single row: the quality value and a fixed category "1" for the one bar.
		dataRows.add(new String[] {qualityStr, "1"});
		return new ArraySource(fieldNames, dataRows, srcId);
	}
	
}
