/*
 * Builds the one-sample runs test chart from the "RunsParameters" structured table of the selected
 * algorithm. The Mean, StdDev and ObservedRunNumber attributes feed an XML template: the x range,
 * the distribution curve, and guide lines for the observed run count and the mean. The template's
 * title and warning labels are filled with localized text. If the table is absent or any of the
 * three values is null or empty, a no-view specification is returned instead.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * this class  create the specification of the Run test of one sample.
 */
public class OneSampleRunsView extends View {
	
	/**
	 * Identifiers of elements inside oneSampleRunsTest.xml, looked up with spec.getSpecification;
	 * each must exist in the template or the casts below fail.
	 */
	private static String ID_LABEL_title = "title";
	private static String ID_DOMAIN = "xDomain";
	private static String ID_LINEGUIDE = "lineGuide";
	private static String ID_MEANLINEGUIDE = "meanGuide";
	private static String ID_ELEMENT = "element";
	private static String ID_LABEL_tooFewRuns = "tooFewRunsLabel";
	private static String ID_LABEL_tooManyRuns = "tooManyRunsLabel";
	
	/**
	 * Creates a new  object of type OneSampleRunsView from OneSampleRunsTest parameter
	 * @param dataModel
	 */
	public OneSampleRunsView(DataModel dataModel) {
		super(ViewType.NPAR_ONESAMPLETEST, dataModel);
	}

	/**
	 * unsupported
	 */
	@Override
	public List<Source> getSources(Locale locale)
			throws VisualizationException {
		// Returns null rather than a list, so this view contributes no sources.
		return null;
	}

	
	/**
	 * create the specification of OneSampleRunsTest 
	 */
	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {
		VisualizationSpecification spec = null;

		Algorithm alg = dataModel.getNparModel().getSelectedAlgorithm();
		Map<String, StructuredTable> stTables = alg.getStructuredTables();
		String parasKey = "RunsParameters";
		StructuredTable param = stTables.get(parasKey);
		if(null != param){
			String mean = param.getAttributeValueByName("Mean");
			String stdDev = param.getAttributeValueByName("StdDev");
			String runsCount = param.getAttributeValueByName("ObservedRunNumber");
			// All three values must be non-null and non-empty; otherwise spec stays null and the
			// no-view fallback is used.
			if(null != mean && !mean.equals("") 
					&& null != stdDev && !stdDev.equals("") 
					&& null != runsCount && !runsCount.equals("")){
				spec = makeSpecFromResource("oneSampleRunsTest.xml");
				//set title
				LabelSpecification titleLabel = (LabelSpecification)spec.getSpecification(ID_LABEL_title);
				String msg = ModelViewerInternationalization.getLocalizedMessage("OneSampleRunsViewTitle",locale);
				titleLabel.getTextSpecifications()[0].setText(msg);
				//set x domain max value
				IntervalDomainSpecification domainSpec = (IntervalDomainSpecification)spec.getSpecification(ID_DOMAIN);
				RangeSpecification xDomainRangeSpec = (RangeSpecification)domainSpec.getChildren()[0];
				// The x range runs to twice the mean, truncated to int: a mean of 12.7 gives 25.4,
				// then 25. A non-numeric mean throws NumberFormatException.
				double xDomainMax = Double.parseDouble(mean) * 2;
				DataValue dataValue = new DataValue((int)xDomainMax);
				xDomainRangeSpec.setMax(dataValue);
				//set mean and standard deviation
				ElementSpecification elementSpec = (ElementSpecification)spec.getSpecification(ID_ELEMENT);
				// The template's first statistic on the element is taken as the distribution; mean
				// becomes its parameter and stdDev its secondary parameter, both typed as DOUBLE.
				DistributionStatisticSpecification distributionSpec = (DistributionStatisticSpecification)elementSpec.getStatistics()[0];
				distributionSpec.setParameter(new DataValue(mean,DataValueType.DOUBLE));
				distributionSpec.setSecondaryParameter(new DataValue(stdDev,DataValueType.DOUBLE));
				//set observed runs value
				LineGuideSpecification lineSpec = (LineGuideSpecification)spec.getSpecification(ID_LINEGUIDE);
				// The observed count is passed as an untyped DataValue string, unlike the
				// DOUBLE-typed distribution parameters.
				lineSpec.setX(new DataValue(runsCount));
				LabelSpecification lSpec = lineSpec.getLabelSpecifications()[0];
				// The observed run count is inserted as the message argument, so the guide label
				// shows the actual number.
				String txt = ModelViewerInternationalization.getLocalizedMessage("OneSampleRunsViewObserveRunNumber", 
						new String[]{runsCount}, locale);
				lSpec.getTextSpecifications()[0].setText(txt);
				//set mean value line
				lineSpec = (LineGuideSpecification)spec.getSpecification(ID_MEANLINEGUIDE);
				lineSpec.setX(new DataValue(mean));
				//label warning user of too few runs and too many runs
				LabelSpecification tooFewRuns = (LabelSpecification)spec.getSpecification(ID_LABEL_tooFewRuns);
				LabelSpecification tooManyRuns = (LabelSpecification)spec.getSpecification(ID_LABEL_tooManyRuns);
				msg = ModelViewerInternationalization.getLocalizedMessage("OneSampleRunsTooFewRuns",locale);
				tooFewRuns.getTextSpecifications()[0].setText(msg);
				msg = ModelViewerInternationalization.getLocalizedMessage("OneSampleRunsTooManyRuns",locale);
				tooManyRuns.getTextSpecifications()[0].setText(msg);
			}
		}
		
		// Reached when the parameters table or any required value is missing.
		if(null == spec){
			spec = makeNoViewSpecification("No Runs View");
		}
		return spec;
	}

}
