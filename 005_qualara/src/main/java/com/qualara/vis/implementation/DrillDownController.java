package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.util.Log;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Map;

public class DrillDownController extends AbstractController {
    private DrillDownPolicy policy;
    private DrillDownSpecification drillDownSpec;

    /**
     * Instantiate a DrillDownController for a specific component.  There
     * may be an arbitrary number of these controllers active in a
     * component -- they implement graphical drill-downs
     * that trigger client-code behaviors.
     * 
     * The actual behavior depends on the policy, which by default is
     * a DefaultDrilldownPolicy.
     * 
     * @param component the component to display
     */
    public DrillDownController(VisualizationComponent component) {
        super(component, 200);

        policy = new DefaultDrilldownPolicy(component);
    }

    public DrillDownController(VisualizationComponent component, DrillDownSpecification drillDownSpec) {
        this(component);
        this.drillDownSpec = drillDownSpec;
    }

    /**
     * Handle a mouse click
     *
     * @param e the mouse event
     */
    public void mouseClicked(MouseEvent e) {
        if ( !component.ready() )
            return;

        Point p = component.getNavigation().fromScreenToVis(e.getPoint());
        ItemInfo[] items = ControllerHelper.getPickedItems(component, p);

        // Items are scanned in pick order; the first one carrying an on-click link handles the
        // click and ends the loop, so later items never see it.
        for ( int j = 0; j < items.length; j++ ) {
            ItemInfo item = items[j];
            Map h = (Map) item.get(ItemInfo.META_KEY);

            if ( h != null ) {
                String link[] = (String[]) h.get(DrillDownType.ON_CLICK.toString());

                // An item with metadata but no on-click link still consumes the event, and the
                // scan goes on to the next picked item.
                if ( link == null ) {
                    e.consume();
                } else {
                    try {
                        // A spec naming a policy class replaces the default policy; with no spec,
                        // or no function in it, the default policy set in the constructor is used.
                        String function = drillDownSpec == null ? null : drillDownSpec.getFunction();

                        if ( function != null ) {
                            Class clazz = Class.forName(function);
                            // A new policy instance is made reflectively on every click; a class
                            // that isn't a DrillDownPolicy or has no public no-arg constructor
                            // lands in the catch below.
                            DrillDownPolicy drillPolicy = (DrillDownPolicy) clazz.asSubclass(DrillDownPolicy.class).newInstance();

                            // Call handle link from the provided policy
                            drillPolicy.handleLink(link[0], component, e);
                            e.consume();
                            break;
                        } else {
                            // Otherwise use default policy
                            policy.handleLink(link[0], component, e);
                            e.consume();
                            break;
                        }
                    } catch ( Exception ex ) {
                        Log.warning(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Does nothing.
     * 
     * @param event the change event causing this call
     */
    public void specificationChanged(SpecificationChangeEvent event) {
    }

    /**
     * Does nothing.
     */
    public void specificationWasReplaced() {
    }
}
