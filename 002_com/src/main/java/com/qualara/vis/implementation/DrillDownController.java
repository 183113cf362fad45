/*
 * Turns a mouse click on a drawn item into a drill-down action. The click point is mapped back
 * into visualization coordinates, and every item under it is checked for an on-click link in its
 * metadata. Each link found goes either to a policy class named by the drill-down specification,
 * which is created anew by reflection for each link, or to the default policy built in the
 * constructor. No per-click state is kept, so the specification callbacks have nothing to reset.
 */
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

/**
 * Class <code>DrillDownController</code> is a controller object to manage
 * drilldown interaction.  Instances of this class can be added to the
 * VisualizationComponent, where the drilldown mechanism will be attached.
 */

public class DrillDownController extends AbstractController {


    private DrillDownPolicy policy;
    private DrillDownSpecification drillDownSpec;
    /**
     * Creates an instance of this class for the specified visualization
     * component.
     */

    public DrillDownController(VisualizationComponent visComponent) {
        super(visComponent, 200);
        // Used whenever no drill-down specification was given or its function name is null.
        policy = new DefaultDrilldownPolicy(visComponent);
    }

    public DrillDownController(VisualizationComponent visComponent,
                               DrillDownSpecification drillDownSpec) {
        this(visComponent);
        // Set after the delegating constructor runs; a null spec here means every link goes to the
        // default policy.
        this.drillDownSpec=drillDownSpec;
    }

    /**
     * Handles the mouse click by calling DrillDownPolicy#handleLink(String, VisualizationComponent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if(!component.ready() )
            return;


        //This undoes any panning and zooming of the image
        Point originPoint = component.getNavigation().fromScreenToVis(e.getPoint());

        // The loop does not stop once a link is handled, so if several picked items carry links,
        // each of them is handled for the same click.
        ItemInfo[] infos = ControllerHelper.getPickedItems(component, originPoint);
        Map meta;
        for (ItemInfo info: infos) {
            meta = ((Map) info.get(ItemInfo.META_KEY));
            if (meta != null) {
                String link = (String) meta.get(DrillDownType.ON_CLICK.toString());
                if(link!=null) {
                    String functionName = drillDownSpec == null ? null : drillDownSpec.getFunction();
                    try {
                        if(functionName!=null){
                            // The named class needs a public no-argument constructor and must
                            // implement DrillDownPolicy; a missing class, a failed instantiation
                            // or a wrong type ends in the catch below, which logs it and leaves
                            // the event unconsumed.
                            Class<DrillDownPolicy> drillDownPolicy =
                                    (Class<DrillDownPolicy>) Class.forName(functionName);
                            drillDownPolicy.newInstance().handleLink(link,component);
                            e.consume();
                        } else {
                            policy.handleLink(link,component);
                            e.consume();
                        }
                    } catch (Exception e1) {
                        Log.warning("DrillDownController", "mouseClicked",
                               e1.getMessage());
                    }
                } else {
                    // Items that have metadata but no on-click link still consume the click, so
                    // controllers after this one in the mediator's list never see it.
                    e.consume();
                }
            }
        }
    }

    public void specificationChanged(SpecificationChangeEvent event)
    {
    }

    public void specificationWasReplaced()
    {
    }

}
