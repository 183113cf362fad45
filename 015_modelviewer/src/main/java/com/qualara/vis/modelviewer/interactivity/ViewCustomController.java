/*
 * Base for view-specific controllers that keep the View they belong to and carry the
 * RemoveAfterSwitchInterface marker; makeViewCustomController builds one by reflection.
 */
package com.qualara.vis.modelviewer.interactivity;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.modelviewer.view.View;

/**
 * Superclass of all custom controllers
 *
 */
public abstract class ViewCustomController extends AbstractController implements RemoveAfterSwitchInterface {
    protected View view;
    public static ViewCustomController makeViewCustomController(View view, Class<? extends ViewCustomController> viewControllerClass,
            VisualizationComponent component) {
       // Looks up the public (View, VisualizationComponent) constructor; any failure, such as a
       // missing constructor or one that throws, yields null rather than an exception.
       try {
           Class[] argClasses = new Class[] {View.class, VisualizationComponent.class};
           return viewControllerClass.getConstructor(argClasses).newInstance(view, component);
       } catch (Exception e) {
           return null;
       }
        
        
    }

    protected ViewCustomController(View view, VisualizationComponent component, int pr) {
        super(component, pr);
        this.view = view;
    }
}
