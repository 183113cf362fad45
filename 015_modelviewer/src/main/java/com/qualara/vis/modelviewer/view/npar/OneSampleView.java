/*
 * Routes one-sample nonparametric tests to a view per algorithm. The constructor registers five
 * views in the inherited views map, each test view wrapped by NparCombineView and keyed by
 * AlgorithmName. getSources and getSpecification first ask the superclass. Only if it returns null
 * do they forward to the view registered for the currently selected algorithm.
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

/**
 * this class create the one sample test specification
 */
public class OneSampleView extends NparHypothesisTestView {

	public static OneSampleView makeView(DataModel dataModel){
		return new OneSampleView(dataModel);
	}
	/**
	 *  constructor
	 */
	protected OneSampleView(DataModel dataModel) {
		super(ViewType.NPAR_ONESAMPLETEST,dataModel);
		// A selected algorithm name without an entry here makes views.get return null in the
		// forwarding methods.
		views.put(Algorithm.AlgorithmName.OBinomial, NparCombineView.makeHypothesisTestCombineView(dataModel, new OneSampleBinomialTestView(dataModel)));
		views.put(Algorithm.AlgorithmName.OChiSquare, NparCombineView.makeHypothesisTestCombineView(dataModel, new OneSampleChi_SquareTestView(dataModel)));
		views.put(Algorithm.AlgorithmName.OKolmogorovSmirnov, NparCombineView.makeHypothesisTestCombineView(dataModel, new OneSampleKolmogorovSmirnovTestView(dataModel)));
		views.put(Algorithm.AlgorithmName.ORuns, NparCombineView.makeHypothesisTestCombineView(dataModel, new OneSampleRunsView(dataModel)));
		views.put(Algorithm.AlgorithmName.OWilcoxonSignedRanks, NparCombineView.makeHypothesisTestCombineView(dataModel, new OneSampleWilcoxonSignedRanksTestView(dataModel)));
	}
	
	/**
     * Source collection during generating specification
     */
	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		List<Source> sources = new ArrayList<Source>();
		// When no test is available, the empty list created above is returned.
		if(isAvaliable()){
			sources = super.getSources(locale);
			// A non-null result from the superclass takes precedence over the algorithm-specific
			// view.
			if(null != sources){
				return sources;
			}
			Algorithm selectedAlgorithm = nparModel.getSelectedAlgorithm();
			Algorithm.AlgorithmName algorithmName = selectedAlgorithm.getName();
			sources = views.get(algorithmName).getSources(locale);
		}
		return sources;
	}

	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {

		
		// A non-null superclass specification is returned unchanged, skipping the availability
		// check and the help message.
		VisualizationSpecification spec = super.getSpecification(locale);
		if(null != spec){
			return spec;
		}
		
		if(!isAvaliable()){
			// With nothing available, a localized no-view specification is returned instead of
			// delegating.
			String msg = ModelViewerInternationalization.getLocalizedMessage("NoOneSampleTests",locale);
			return makeNoViewSpecification(msg);
		}
		
		Algorithm.AlgorithmName algorithmName = nparModel.getSelectedAlgorithm().getName();
		spec = views.get(algorithmName).getSpecification(locale);
		// The help message is added only to specifications produced by the delegated view.
		addHelpMessageIfAvailable(spec,locale);
		return spec;
	}

	@Override
	public boolean affectSide() {
		// Always returns true for this view.
		return true;
	}

}
