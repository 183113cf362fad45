/*
 * Builds per-graph legend lists in which each aesthetic of each element gets its own legend, with
 * itself as the target. Splits, labelings and excluded aesthetics get no legend of their own. An
 * excluded aesthetic may instead be added as an extra target to a legend built for an earlier
 * element of the same graph, if that legend's target matches it and is bound to a derived
 * variable. Each setExcludedAestheticSpecifications call replaces the exclusion set.
 */
package com.qualara.gpl.hidden.translator.legendAdder;

import com.qualara.gpl.hidden.translator.AestheticComparison;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.SplitAestheticSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Builds one legend per aesthetic that needs one. Excluded aesthetics get no legend
 * of their own, but may be attached as targets to matching legends built earlier.
 */
final class AddLegendForGplActionImpl extends AddLegendForGplAction {

    /**
     * Holds the aesthetics from the last setExcludedAestheticSpecifications call; membership is
     * tested with the aesthetics' own equals and hashCode.
     */
    private final Set excludedAestheticSpecs = new HashSet(10);

    AddLegendForGplActionImpl(VisualizationSpecification visSpec) {
        super(visSpec);
    }

    public void doSetExcludedAestheticSpecifications(AestheticSpecification[] excludedAestheticSpecs) {
        if (excludedAestheticSpecs == null)
            excludedAestheticSpecs = new AestheticSpecification[]{};

        // Clearing first makes each call replace the earlier exclusions, and a null array just
        // empties the set.
        this.excludedAestheticSpecs.clear();
        for (int n = 0; n < excludedAestheticSpecs.length; n++)
            this.excludedAestheticSpecs.add(excludedAestheticSpecs[n]);
    }


    @Override
    List doGetLegendsForGraphSpecification(GraphSpecification graphSpec) {
        List result = new ArrayList(10);

            // for each element... setup the legend target specifications...
                ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
                // The growing result list is passed along, so an excluded aesthetic can only join
                // legends from elements earlier in the array. For example, with elements A then B,
                // an excluded aesthetic of B may join A's legends, but not the reverse.
                for (int nElementSpec = 0; nElementSpec < elementSpecs.length; nElementSpec++)
                    result.addAll(getLegendsForElement(elementSpecs[nElementSpec], result));

        return result;
    }

    /* Returns an empty List if no legend is needed for the element. */
    private List getLegendsForElement(ElementSpecification elementSpec, List previousLegends) {
        List legendSpecsForElement = new ArrayList(10);
        AestheticSpecification[] aestheticSpecs = elementSpec.getAestheticSpecifications();
        for (int nAestheticSpec = 0; nAestheticSpec < aestheticSpecs.length; nAestheticSpec++) {
            AestheticSpecification aestheticSpec = aestheticSpecs[nAestheticSpec];

            // Aesthetics that fail the check go to addTarget, which ignores any that are not in
            // the excluded set.
            if (isLegendNeeded(aestheticSpec)) {
                LegendSpecification legendSpecification = new LegendSpecification();
                legendSpecification.addLegendTarget(aestheticSpec);
                legendSpecsForElement.add(legendSpecification);
            } else
                addTarget(aestheticSpec, previousLegends);
        }

        // The only caller copies this list into its own result, so returning it read-only is
        // enough.
        return Collections.unmodifiableList(legendSpecsForElement);
    }

    private void addTarget(AestheticSpecification deadAestheticSpecification,
                           List previousLegends)
    {
        // Only excluded aesthetics are matched; splits and labelings never match because
        // sameAesthetic rejects them.
        if (excludedAestheticSpecs.contains(deadAestheticSpecification)) {
            Iterator legendIter = previousLegends.iterator();
            while (legendIter.hasNext()) {
                LegendSpecification legend = (LegendSpecification) legendIter.next();

                LegendTargetSpecification[] targets = legend.getLegendTargetSpecifications();
                // A new target is added for every target of the legend that matches and whose
                // aesthetic uses a derived variable, so one legend may receive the same aesthetic
                // more than once.
                for (LegendTargetSpecification legendTarget: targets)
                    if (sameAesthetic(legendTarget, deadAestheticSpecification) && legendTarget.getAesthetic() != null)
                        if (legendTarget.getAesthetic().getVariable() instanceof DerivedVariableSpecification) {
                            LegendTargetSpecification newTargetSpec = new LegendTargetSpecification();
                            newTargetSpec.setTarget(deadAestheticSpecification);
                            legend.addLegendTarget(newTargetSpec);
                }
            }
        }
    }

    private boolean sameAesthetic(LegendTargetSpecification target, AestheticSpecification aesthetic) {
        if (aesthetic instanceof SplitAestheticSpecification)
            return false;

        if (aesthetic instanceof LabelingSpecification)
            return false;

        // Apart from splits and labelings, matching is decided entirely by
        // AestheticComparison.matches.
        if (AestheticComparison.matches(target.getAesthetic(), aesthetic))
            return true;

        return false;
    }


    private boolean isLegendNeeded(AestheticSpecification aestheticSpec) {
        // split always means no legend here
        if (aestheticSpec instanceof SplitAestheticSpecification)
            return false;

        // same with labeling
        if (aestheticSpec instanceof LabelingSpecification)
            return false;

        return !excludedAestheticSpecs.contains(aestheticSpec);
    }


}
