/*
 * Applies a fixed view-visibility setting to the viewer component. Each instance carries the one
 * setting given at construction, so each setting needs its own action.
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponent;

import java.awt.event.ActionEvent;

public class ViewsVisibilityAction extends ModelViewerAction {
    final private ModelViewerUIComponent.ViewVisibility type;

    public ViewsVisibilityAction(ModelViewer modelViewer, ModelViewerUIComponent.ViewVisibility type ) {
        super(modelViewer);
        this.type = type;
    }


    protected void fireAction(ActionEvent ev) {
        final ModelViewerUIComponent component = modelViewer.getComponent();
        component.setViewVisibility(type);
    }
}
