/*
 * Bayesian network view that draws conditional probability content as labels on the nodes, from
 * the cptOnPoints template and style. It adds the CPT source as a third source after the node and
 * link sources. As type BAYESIANNETWORK_CHAR, it skips the base class's minimum size and usage
 * relabeling.
 */
package com.qualara.vis.modelviewer.view.bayesian;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.List;
import java.util.Locale;

/**
 * Bayesian Net (CPT on Nodes).
 */
public class BayesianNetLabelOnNodes extends BayesianNet {
    
    /**
     * Create a view from dataModel. 
     * @param dataModel
     * @return a view
     */
    public static View makeView(DataModel dataModel) {
        // No view is made when the model has no Bayesian link source, so callers must handle a
        // null result.
        return  dataModel.getBayesianLinkSource() == null
                ? null
                : new BayesianNetLabelOnNodes(dataModel);
    }

    public BayesianNetLabelOnNodes(DataModel dataModel) {
        super(dataModel, ViewType.BAYESIANNETWORK_CHAR);
    }
    
    @Override
    public List<Source> getSources(Locale locale) {
        List<Source> result = super.getSources(locale);
        result.add(dataModel.getBayesNetData().getCptSource());
        return result;
    }

    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        VisualizationSpecification spec = makeSpecFromTwoResources("cptOnPoints.xml", "cptOnPoints.vizstyle");
        customizeBayesianNet(spec, locale);
        return spec;
    }
}
