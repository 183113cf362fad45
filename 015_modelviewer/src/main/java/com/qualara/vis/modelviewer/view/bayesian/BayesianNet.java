/*
 * Abstract base for Bayesian network graph views that share data loading and template
 * customization. getSources builds a node source with targets and roles, records the node names
 * from its Nodes column, and adds the network's link source; subclasses may append more.
 * Subclasses load their own template and then call customizeBayesianNet. That method localizes the
 * title, the legend titles and the point labeling. For every type except BAYESIANNETWORK_CHAR it
 * also enforces a minimum graph size and relabels field usage values. getNodeNames returns null
 * until getSources has run.
 */
package com.qualara.vis.modelviewer.view.bayesian;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.guide.SetLabelAction;
import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.NameType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bayesian Net
 */
public abstract class BayesianNet extends View {
    
    
    /**
     * Filled by extractNodeNames when getSources runs, and null before that.
     */
    private String[] nodeNames; // Note can be null.
    
    protected BayesianNet(DataModel dataModel, ViewType viewType) {
        super(viewType, dataModel);
        
        // Coordinates, categories and interactions tools are turned off, while navigation stays
        // available at all times.
        paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("categories", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("navigation", GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
    }
    
    protected void customizeBayesianNet(VisualizationSpecification spec, Locale locale) throws VisualizationException {
        
        // The composite action is applied at once, so labels are set before the size and
        // relabeling steps below.
        getActionToUpdateLabels(spec, locale).modify(spec);
        
        // The CPT-as-labels subtype keeps its template size; its template has no function legend.
        if(ViewType.BAYESIANNETWORK_CHAR != getType()) {
            ensureGoodSize(spec);
            // Legend for marking node type is suppressed for CPT sub type.
           
            Map<String, String> dataLabels = new HashMap<String,String>();
            // Maps each usage type's string form to a localized label, for example active to the
            // predictors text, for the function variable.
            dataLabels.put(String.valueOf(MiningField.FieldUsageType.active), ModelViewerInternationalization.getLocalizedMessage("predictors", locale));
            dataLabels.put(String.valueOf(MiningField.FieldUsageType.predicted), ModelViewerInternationalization.getLocalizedMessage("titleTargets", locale));
            dataLabels.put(String.valueOf(MiningField.FieldUsageType.supplementary), ModelViewerInternationalization.getLocalizedMessage("supplementary", locale));
            FormatUtil.setVariableRelabeling(spec, "function", dataLabels);
        }
    }
    
    @Override
    public List<Source> getSources(Locale locale) {
        List<Source> result = new ArrayList<Source>();
        // Both flags ask getMiningDataSource to include target fields and their roles in the node
        // source.
        final boolean ADD_TARGETS = true;
        final boolean ADD_ROLES = true;
        Source nodeSource = getMiningDataSource("nodeSource", 
                ADD_TARGETS, ADD_ROLES, locale);
        // Runs before the source is returned, so getNodeNames matches the source handed to the
        // view.
        extractNodeNames(nodeSource);
        result.add(nodeSource);
        // The second source holds the links between nodes; subclass overrides add a third after
        // calling this.
        result.add(dataModel.getBayesNetData().getLinkSource());
        return result;
    }
    
    @Override
    public ComponentNavigation.Method getMethod(){
        return ComponentNavigation.Method.PAN_ZOOM;
    }
    
    
    /**
     * Returns a list of node names, or null.
     * @return a list of node names, or null.
     */
    public String[] getNodeNames() {
        return nodeNames;
    }
    
    private void extractNodeNames(Source nodeSource) {
        try {
            // The array is sized from the source's row count and filled in iteration order, one
            // Nodes value per row.
            this.nodeNames = new String[nodeSource.size()];
            Iterator<? extends Row> rowIter = nodeSource.iterator(Collections.singleton("Nodes"));
            int i=0;
            while(rowIter.hasNext()) {
                Row row = rowIter.next();
                nodeNames[i++] = row.getString("Nodes");
            }
        } catch(VisualizationException ve) {
            // Rewrapped as unchecked because getSources cannot declare VisualizationException.
            throw new VisualizationRuntimeException(ve);
        }
    }

    /**
     * Gives every graph a 400px minimum width and height. A missing dimension is created sized to
     * content with that minimum, and an existing one keeps its other settings and only gains the
     * minimum.
     */
    private void ensureGoodSize(VisualizationSpecification spec) {
        GraphSpecification[] graphspecs = spec.findDescendantsOfType(GraphSpecification.class);
        for(GraphSpecification graphspec : graphspecs) {
            LocationSpecification widthSpec = graphspec.getLocation(LocationPartType.WIDTH);
            if(widthSpec == null) {
                widthSpec = new LocationSpecification(LocationPartType.WIDTH);
                widthSpec.setSizeToContent();
                widthSpec.setMin(new Length("400px"));
                graphspec.addLocation(widthSpec);
            } else {
                widthSpec.setMin(new Length("400px"));
            }
            LocationSpecification heightSpec = graphspec.getLocation(LocationPartType.HEIGHT);
            if(heightSpec == null) {
                heightSpec = new LocationSpecification(LocationPartType.HEIGHT);
                heightSpec.setSizeToContent();
                heightSpec.setMin(new Length("400px"));
                graphspec.addLocation(heightSpec);
            } else {
                heightSpec.setMin(new Length("400px"));
            }
        }
    }

    private SpecificationAction getActionToUpdateLabels(VisualizationSpecification spec, Locale locale){
        List<SpecificationAction> actionList = new LinkedList<SpecificationAction>();

        // Title
        LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
        // Expects the template to hold at least one label, with the first one found being the
        // title; with none, labels[0] throws ArrayIndexOutOfBoundsException.
        actionList.add(new SetLabelAction(labels[0], ModelViewerInternationalization.getLocalizedMessage("bayesianNetworkViewTitle", locale)));

        // Legend
        LegendSpecification[] legends = spec.findDescendantsOfType(LegendSpecification.class);
        // Legends for Node: two legends

        if (legends.length == 2){
            LegendSpecification legend1 = legends[0];
            LegendSpecification legend2 = legends[1];
            LabelSpecification legendTypeLabel = (LabelSpecification)legend1.getChildren()[4];
            LabelSpecification legendImportanceLabel = (LabelSpecification)legend2.getChildren()[4];
         
            actionList.add(new SetLabelAction(legendTypeLabel, ModelViewerInternationalization.getLocalizedMessage("legendType", locale)));
            actionList.add(new SetLabelAction(legendImportanceLabel, ModelViewerInternationalization.getLocalizedMessage("legendImportance", locale)));
        } 
        
        LabelingSpecification labelingSpec 
                = ( LabelingSpecification ) spec.getSpecification("pointlabeling");
        // Point labels switch to the variable named by the display name type.
        actionList.add(new ReplaceVariableAction(labelingSpec, NameType.DISPLAYNAME.toString()));
        
        // The actions run as one composite in the order added: title, legend titles, then point
        // labeling.
        return new CompositeAction(actionList.toArray(new SpecificationAction[actionList.size()]));
    }
}
