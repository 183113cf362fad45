/*
 * Bayesian network view with plain nodes only, built from the bayesianNetworkTemplate resources.
 * The constructor scans the mining schema once to decide whether the type legend and the
 * importance legend have anything to show. After the shared customization, customizeBayesianNet
 * hides each legend found empty.
 */
package com.qualara.vis.modelviewer.view.bayesian;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.Locale;

/**
 * Bayesian Net (Simple Nodes ONLY) View
 */
public class BayesianNetSimpleNodes extends BayesianNet {

    /**
     * Stays true, which hides the legend2 importance legend, unless a field after the first has an
     * importance and a usage type other than predicted.
     */
    private boolean emptyImportanceLegend = true;
    /**
     * Stays true, which hides the type legend, unless some field's usage type differs by reference
     * from the previous field's.
     */
    private boolean emptyTypeLegend = true;
    
    /**
     * Create a view from dataModel. 
     * @param dataModel
     * @return a view
     */
    public static View makeView(DataModel dataModel) {
        return  dataModel.getBayesianLinkSource() == null
                ? null
                : new BayesianNetSimpleNodes(dataModel);
    }

    public BayesianNetSimpleNodes(DataModel dataModel) {
        super(dataModel, ViewType.BAYESIANNETWORK_NODE);
    
        // Decide which legends have content; the first field is only used as the comparison base
        MiningField previousField = null;
        // With zero or one fields nothing is compared, so both legends stay hidden. For usage
        // types active, active, predicted, the third field differs from the second, which shows
        // the type legend.
        for (MiningField miningField: dataModel.getMiningSchema().values()){
            if (null != previousField){
                if (miningField.getImportance() != null && !miningField.getUsageType().equals("predicted")) {
                    emptyImportanceLegend = false;
                }

                if (miningField.getUsageType() != null && previousField.getUsageType() != miningField.getUsageType() ) {
                    emptyTypeLegend = false;
                }
            }
            previousField = miningField;
        }
    }
    
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        VisualizationSpecification spec = makeSpecFromTwoResources("bayesianNetworkTemplate.xml", "bayesianNetworkTemplate.vizstyle"); // simple nodes only
        customizeBayesianNet(spec, locale);
        return spec;
    }
    
    @Override
    protected void customizeBayesianNet(VisualizationSpecification spec, Locale locale) throws VisualizationException {
        super.customizeBayesianNet(spec, locale);
        // Hiding is done through the main style's visibility, so the legend remains in the
        // specification.
        if ( emptyTypeLegend) {
            LegendSpecification legend = (LegendSpecification)spec.getSpecification("legend");
            StyleSpecification style = new StyleSpecification();
            style.setVisible(false);
            legend.setMainStyle(style);            
        }
        if ( emptyImportanceLegend) {
            LegendSpecification legend = (LegendSpecification)spec.getSpecification("legend2");
            StyleSpecification style = new StyleSpecification();
            style.setVisible(false);
            legend.setMainStyle(style);            
        }
    }
}
