/*
 * Keeps the KNN data model in line with charts the user edits in the graphboard. On each
 * SPECIFICATION_CHANGED event it checks the view shown in its slot (main or auxiliary, chosen by
 * main). If that view is the KNN feature space, it reads the x, y and z variables of the point
 * element and writes any that differ into a copy of the used-feature list. If the features or
 * their number changed, it stores both and notifies the UI component with a FEATURES change.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.Feature;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.util.ArrayList;

public class UserEditedChart implements NviznModelEventListener {
    private final ModelViewerUIComponentImpl uiComponent;
    private final Graphboard graphboard;
    private final boolean main;

    public UserEditedChart(ModelViewerUIComponentImpl uiComponent,
            Graphboard graphboard,
            boolean main) {
        this.uiComponent = uiComponent;
        this.graphboard = graphboard;
        this.main = main;
    }

    public void modelChanged(final NviznModelEvent event) {
        if (event.getType() ==  NviznModelEvent.SPECIFICATION_CHANGED) {
            try {
                View shownView = View.getShownView(uiComponent.getViewSwitcher().getViews(), main);
                if (shownView != null) {
                    if (shownView.getType() == ViewType.KNN_FEATURESPACE) {
                        handlePossibleFeatureChange();
                    }
                }
            } catch (com.qualara.vis.graphboard.vismodel.NviznModelException e) {
                // modelChanged cannot throw the checked NviznModelException, so it is wrapped in
                // an unchecked VisualizationRuntimeException; the IllegalStateException from
                // getFeature passes through unwrapped.
                throw new VisualizationRuntimeException(e);
            }
        }
    }

    private void handlePossibleFeatureChange() throws NviznModelException {
        VisualizationSpecification vspec = graphboard.getModel().getVisualizationSpecification();
        // Without a specification there is nothing to compare, and the features stay unchanged.
        if (vspec==null) {
            return;
        }

        // Takes the first PointSpecification in the specification; at least one is expected, since
        // index 0 is read directly.
        PointSpecification pointSpec = vspec.findDescendantsOfType(
                PointSpecification.class)[0];


        DataModel dataModel = uiComponent.getDataModel();
        // Edits go to a copy, so the KNN model is touched only when a change is found.
        ArrayList<Feature> usedFeatures= new ArrayList<Feature>(dataModel.getKnnDataModel().getUsedFeatures());
        int numberOfFeatures = 0;

        // compare the features on the x, y and z axes with the used features
        boolean changed = false;
        // Axes are handled in the order x, y, z, and numberOfFeatures ends as the number of the
        // last axis that is set. Each axis variable is cast to SourceVariableSpecification and
        // compared by name with the used feature at the same position, replacing it or, if the
        // list is too short, appending.
        if (pointSpec.getX() != null) {
            numberOfFeatures = 1;
            String xName = ((SourceVariableSpecification) pointSpec.getX()).getSourceName();
            Feature currentxf = getFeature(xName);
            if (usedFeatures.size() < 1 || !currentxf.getFeatureName().equals(usedFeatures.get(0).getFeatureName())) {
                changed = true;
                if (usedFeatures.size() < 1) {
                    usedFeatures.add(currentxf);
                } else {
                    usedFeatures.set(0, currentxf);
                }
            }
        }
        if (pointSpec.getY() != null) {
            numberOfFeatures = 2;
            String yName = ((SourceVariableSpecification) pointSpec.getY()).getSourceName();
            Feature currentyf = getFeature(yName);
            if (usedFeatures.size() < 2 || !currentyf.getFeatureName().equals(usedFeatures.get(1).getFeatureName())) {
                changed = true;
                if (usedFeatures.size() < 2) {
                    usedFeatures.add(currentyf);
                } else {
                    usedFeatures.set(1, currentyf);
                }
            }
       }
        if (pointSpec.getZ() != null) {
            numberOfFeatures = 3;
            String zName = ((SourceVariableSpecification) pointSpec.getZ()).getSourceName();
            Feature currentzf = getFeature(zName);
            if (usedFeatures.size() < 3 || !currentzf.getFeatureName().equals(usedFeatures.get(2).getFeatureName())) {
                changed = true;
                if (usedFeatures.size() < 3) {
                    usedFeatures.add(currentzf);
                } else {
                    usedFeatures.set(2, currentzf);
                }
            }
        }

        // A change in axis count alone also counts. With used features [A, B, C] and 3 selected, a
        // chart showing A on x and B on y changes no name but gives 2, so the count becomes 2
        // while the list stays [A, B, C].
        if (numberOfFeatures != dataModel.getKnnDataModel().getNumberOfSelectedFeatures()) {
            changed = true;
        }

        // Example: with used [A, B] and 2 selected, a chart with x = A and y = C replaces index 1,
        // stores [A, C] with count 2 and fires DataModelChangeType.FEATURES.
        if (changed) {
            dataModel.getKnnDataModel().setNumberOfSelectedFeatures(numberOfFeatures);
            dataModel.getKnnDataModel().setUsedFeatures(usedFeatures);
            uiComponent.dataModelChanged(DataModelChangeType.FEATURES);
        }
    }

    /**
     * Searches the KNN feature list linearly by exact name; a missing name throws
     * IllegalStateException rather than returning null.
     */
    private Feature getFeature(String xName) {
        for (Feature f : uiComponent.getDataModel().getKnnDataModel().getFeatureList()) {
            if (f.getFeatureName().equals(xName)) {
                return f;
            }
        }
        throw new IllegalStateException("Could nto find feature " + xName);
    }

}
