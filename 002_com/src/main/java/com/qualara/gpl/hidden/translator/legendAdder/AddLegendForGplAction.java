/*
 * Chooses and runs a strategy that rebuilds the legends of a visualization specification.
 * getInstance picks the subclass from the legendAdder system property. modify first removes every
 * existing legend through the shared LegendAdder, then asks the subclass for each graph's legends
 * and attaches them. Exclusions set through setExcludedAestheticSpecifications go to the subclass
 * and only shape legends built by later modify calls.
 */
package com.qualara.gpl.hidden.translator.legendAdder;

import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;

import java.util.List;

public abstract class AddLegendForGplAction {

    /**
     * A missing property falls back to "normal", so getInstance builds the default implementation
     * unless told otherwise.
     */
    public static String getLegendAdderProperty() {
        String property = System.getProperty("legendAdder");
        if (property == null)
            property = "normal";

        return property;
    }

    public static AddLegendForGplAction getInstance(VisualizationSpecification visSpec) {
        String property = getLegendAdderProperty();

        // Any value other than normal or radical, including one in a different case, throws rather
        // than falling back to a default.
        if (property.equals("normal"))
            return new AddLegendForGplActionImpl(visSpec);
        else if (property.equals("radical"))
            return new RadicalAddLegendForGplAction(visSpec);
        else
            throw new NeverShouldHappenException("Unrecognized legendHandler: " + property);
    }


    final LegendAdder legendAdder;
    final VisualizationSpecification visSpec;

    AddLegendForGplAction(VisualizationSpecification visSpec) {
        this.visSpec = visSpec;

        // Both branches build the same LegendAdder, so legendLayout does not change the result.
        if ("engine".equals(System.getProperty("legendLayout"))) {
        	legendAdder = new LegendAdder(visSpec);
        } else {
        	legendAdder = new LegendAdder(visSpec);
        }
    }

    public final void setExcludedAestheticSpecifications(AestheticSpecification[] excluded) {
        doSetExcludedAestheticSpecifications(excluded);
    }

    public final void modify() {
        GraphSpecification[] newGraphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
        legendAdder.removeOldLegends(newGraphSpecs);
        for (int nGraphSpec = 0; nGraphSpec < newGraphSpecs.length; nGraphSpec++) {
            GraphSpecification graphSpec = newGraphSpecs[nGraphSpec];

            List legendsForGraph = doGetLegendsForGraphSpecification(graphSpec);

            legendAdder.attachLegends(graphSpec, legendsForGraph);
        }
    }




    abstract void doSetExcludedAestheticSpecifications(AestheticSpecification[] excluded);
    abstract List doGetLegendsForGraphSpecification(GraphSpecification graphSpec);


}
