/*
 * Routes the related-samples nonparametric test view to a chart chosen by the selected algorithm.
 * The constructor fills the inherited views map with one combined hypothesis-test view per
 * algorithm name. getSources and getSpecification first let the superclass answer, and when it
 * returns null they look up the entry for the selected algorithm's name and delegate to it.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelatedSamplesView extends NparHypothesisTestView {

	/**
	 * Factory returning a new view over the given data model.
	 */
	public static View makeView(DataModel dataModel) {
		return new RelatedSamplesView(dataModel);
	}

	/**
	 * constructor - define the sub views...
	 */
	public RelatedSamplesView(DataModel dataModel) {
		super(ViewType.NPAR_RELATEDSAMPLES, dataModel);

		views.put(
				Algorithm.AlgorithmName.RMcNemar,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSMcNemarChangeTestView(dataModel)));

		// The sign and Wilcoxon signed-rank tests share one chart class, told apart by the
		// algorithm name passed in, which picks the graph title.
		views.put(
				Algorithm.AlgorithmName.RSign,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSWilcoxonSignedRankTestView(dataModel, Algorithm.AlgorithmName.RSign)));

		views.put(
				Algorithm.AlgorithmName.RWilcoxonSignedRanks,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSWilcoxonSignedRankTestView(dataModel, Algorithm.AlgorithmName.RWilcoxonSignedRanks)));
		
		views.put(
				Algorithm.AlgorithmName.RMarginalHomogeneity,

				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSMarginalHomogeneityTestView(dataModel)));

		views.put(
				Algorithm.AlgorithmName.RCochransQ,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSCochransQTestView(dataModel)));

		// The Friedman and Kendall tests each get their own instance of the same histogram chart
		// view.
		views.put(
				Algorithm.AlgorithmName.RFriedmansTwoWayByRanks,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSHistogramChartView(dataModel)));
		views.put(
				Algorithm.AlgorithmName.RKendallsCoefficient,
				NparCombineView.makeHypothesisTestCombineView(dataModel,
				                                              		new RSHistogramChartView(dataModel)));
	}

	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		List<Source> sourceList = new ArrayList<Source>();
		// An empty list is returned when no related-samples test is available.
		if (isAvaliable()) {
			// A non-null result from the superclass is returned, and the per-algorithm view is not
			// consulted.
			List<Source> superSourceList = super.getSources(locale);
			
			if (null != superSourceList) {
				return superSourceList;
			}
			
			/*
			 * Will find the right view by the algorithm name.
			 */
			View view = views.get(nparModel.getSelectedAlgorithm().getName());
			// The selected algorithm's name must be one of the keys put in the constructor for
			// this lookup to find a view.
			sourceList.addAll(view.getSources(locale));
		}
		
		return sourceList;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		// Same order as getSources: the superclass result first, then the unavailable message,
		// then the per-algorithm view.
		VisualizationSpecification specs = super.getSpecification(locale);
		if (null != specs) {
			return specs;
		}
		else if (!isAvaliable()) {
			return makeNoViewSpecification(ModelViewerInternationalization
                    .getLocalizedMessage("NoRelatedSamplesTest", locale));
		}
		
		/*
		 * Will find the right view by the algorithm name.
		 */
		View view = views.get(nparModel.getSelectedAlgorithm()
				.getName());
		specs = view.getSpecification(locale);
		// The help message is added to the delegated view's specification before it is returned.
		addHelpMessageIfAvailable(specs, locale);
		return specs;
	}

	@Override
	public boolean affectSide() {
		return true;
	}
}
