/*
 * Builds the actions and checks behind the panel zone of the graph board. A drop creates a new
 * panel reference when the zone is empty, or else replaces the variable in the existing reference.
 * Clearing removes that reference. The copy and remove checks read the graph, its elements and its
 * data sources to decide what is allowed.
 */
package com.qualara.vis.graphboard.zone.model;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionOnVariable;
import com.qualara.vis.action.dimension.PanelByVariableAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.variable.ReplaceVariableAction;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

public final class ZoneFacetModel extends UndelegatedZoneModel {

    /**
     * The graph whose elements and data sources the copy and remove checks inspect; doCanCopy
     * tolerates a null value here.
     */
    private final GraphSpecification graphSpec;

    /**
     * The reference to the paneling variable; null when the zone is empty, and then a drop builds
     * a new PanelByVariableAction instead of replacing a variable.
     */
    private final VariableReferenceSpecification varRef;

    public ZoneFacetModel(final VariableReferenceSpecification varRef, final GraphSpecification graphSpec,
            final ZoneModelContainer znc) {
        super(znc);
        this.graphSpec = graphSpec;
        this.varRef = varRef;
    }

    @Override
    SpecificationAction doDropVariable(final ZoneVariable value) {
        assert value != null;

        SpecificationActionOnVariable a = null;
        if (varRef == null) {
            a = new PanelByVariableAction();
        } else {
            a = new ReplaceVariableAction(varRef, null);
        }
        // Only ZoneVariableV values are expected here, since doCanCopy refuses statistic values;
        // makeVariableWrapper ties the dropped variable to whichever action was chosen.
        assert value instanceof ZoneVariableV;
        return makeVariableWrapper(a, (ZoneVariableV) value);

    }

    @Override
    public SpecificationAction doClear() {
        // Removes the whole reference from the specification, not just its variable.
        return new RemoveTargetAction(varRef);
    }

    @Override
    final Boolean doGetCategorical() {
        return REQUIRES_CATEGORICAL;
    }

    @Override
    public String getContent() {
        VariableSpecification spec = null;
        if (varRef != null) {
            // With no reference, spec stays null and getName receives null.
            spec = varRef.getReferenceForElement(null);
        }
        return getName(spec);
    }

    public String getTitle() {
        return "panel"; //$NON-NLS-1$
    }

    public boolean isOkToRemove() {
        final VariableReferenceSpecification spec = varRef;
        // no reference at all, so nothing depends on the panel
        if (spec == null || (spec.getReference() == null && spec.getElementReferences().length == 0)) {
            return true;
        }
        // Only the first element's dimension count is checked. For example, a graph with just X
        // and a colour aesthetic gives true, while just X with only labels gives false.
        ElementSpecification[] specs = graphSpec.getElementSpecifications();

        // panel can be deleted if the element has more than one dimension,
        // or if some element has an aesthetic other than a label
        if (ActionHelper.countDimensions(specs[0], false) < 2) {
            for (ElementSpecification s : specs) {
                AestheticSpecification[] aess = s.getAestheticSpecifications();
                for (AestheticSpecification a : aess) {
                    // labels alone don't count
                    if (!(a instanceof LabelingSpecification)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    boolean doCanCopy(final ZoneVariable value) {
        assert value != null;
        if (value instanceof StatisticZoneValue) {
            return false; // can't drop a computed statistic on panel
        } else if (value instanceof ZoneVariableV) {
            // only allow panelling when the graph has a single data source
            boolean canBeSingleFacet = false;
            if (graphSpec != null) {
                // Exactly one data specification at the graph's top allows the drop; zero or
                // several refuse it.
                canBeSingleFacet = (graphSpec.getTop().getDataSpecifications().length == 1);
            }

            if (canBeSingleFacet) {
                return true;
            } else {
                return false;
            }
        }
        // Reached only for a ZoneVariable that is neither a statistic nor a ZoneVariableV.
        throw new UnsupportedOperationException("Unrecognized zoneValue " + value.getClass()); //$NON-NLS-1$
    }
}
