/*
 * Shows the independent-samples results of the nonparametric model by handing off to one combined
 * view per algorithm. The combined views are built once in the constructor and stored under each
 * algorithm name. getSources and getSpecification first ask the superclass, and a non-null answer
 * is returned as is. Otherwise both look up the view of the currently selected algorithm, so the
 * lookups match as long as the selection does not change between the two calls. getSources also
 * picks the palette for that algorithm.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndependentSamplesView extends NparHypothesisTestView {
	
	/**
	 * Creates the independent samples view.
	 * 
	 * @param model the domain model for this class
	 */
	public static IndependentSamplesView makeView(DataModel model) {
		return new IndependentSamplesView(model);
	}
	
	public IndependentSamplesView(DataModel dataModel) {
		super(ViewType.NPAR_INDEPENDENTSAMPLES, dataModel);
		// makeHypothesisTestCombineView returns null when the data model has no npar model, so the
		// stored entries are null in that case.
		views.put(Algorithm.AlgorithmName.IMannWhitneyU, NparCombineView.makeHypothesisTestCombineView(dataModel, new ISHistogramChartView(dataModel)));

		views.put(Algorithm.AlgorithmName.IKolmogorovSmirnov, NparCombineView.makeHypothesisTestCombineView(dataModel, new ISHistogramChartView(dataModel)));
		// Wald-Wolfowitz and Moses place their chart above a StructuredTableEnhancedView. The
		// single-view factory pairs the other charts with a plain StructuredTableView.
		views.put(Algorithm.AlgorithmName.IWaldWolfowitzRuns, NparCombineView.makeHypothesisTestCombineView(dataModel, new ISHistogramChartView(dataModel), 
    			new StructuredTableEnhancedView(dataModel)));
		views.put(Algorithm.AlgorithmName.IMoses, NparCombineView.makeHypothesisTestCombineView(dataModel, new IMosesTestView(dataModel), 
    			new StructuredTableEnhancedView(dataModel)));		
		views.put(Algorithm.AlgorithmName.IKruskalWallis, NparCombineView.makeHypothesisTestCombineView(dataModel, new IKruskal_WallisTestView(dataModel)));
		views.put(Algorithm.AlgorithmName.IMedian, NparCombineView.makeHypothesisTestCombineView(dataModel, new IMedianTestView(dataModel)));
		views.put(Algorithm.AlgorithmName.IJonckheereTerpstra, NparCombineView.makeHypothesisTestCombineView(dataModel, new IJonckheere_TerpstraTestView(dataModel)));		
	}
	
	/**
	 * Get sources for this view
	 * 
	 * @param locale	the locale of the current user
	 * @throws VisualizationException
	 */
	public List<Source> getSources(Locale locale) throws VisualizationException {
		List<Source> sources = new ArrayList<Source>();
		if (isAvaliable()) {
			// A non-null result from the superclass takes precedence over the per-algorithm view.
			List<Source> oneSource = super.getSources(locale);
			if (null != oneSource) 
				return oneSource;
			
			Algorithm algorithm = nparModel.getSelectedAlgorithm();
			// Moses and Kolmogorov-Smirnov get a show-label palette keyed by the algorithm name
			// plus a resource label. Every other algorithm clears the palette.
			if (algorithm.getName() == Algorithm.AlgorithmName.IMoses)
				palette = new NparShowLabelPalette(dataModel, algorithm.getName().name(), "CaseID");
			else if (algorithm.getName() == Algorithm.AlgorithmName.IKolmogorovSmirnov)
					palette = new NparShowLabelPalette(dataModel, algorithm.getName().name(), "KolmogorovSmirnovCumulative");
			else 
				palette = null;
			sources.addAll(views.get(nparModel.getSelectedAlgorithm().getName()).getSources(locale));
		}

		return sources;		
	}
	
	
	public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
		VisualizationSpecification spec = super.getSpecification(locale);
		if (null != spec)
			return spec;
		
		if (!isAvaliable())
			return makeNoViewSpecification(ModelViewerInternationalization.getLocalizedMessage("NoIndependentSamplesTest", locale));
		// When the view is unavailable, the "NoIndependentSamplesTest" placeholder is returned
		// first. Otherwise the help message is added to the selected algorithm's specification.
		VisualizationSpecification ss = views.get(nparModel.getSelectedAlgorithm().getName()).getSpecification(locale);
		addHelpMessageIfAvailable(ss, locale);
	
		return ss;
	}	

	@Override
	public boolean affectSide() {
		return true;
	}	
}
