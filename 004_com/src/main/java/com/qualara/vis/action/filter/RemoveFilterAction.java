/*
 * Removes the filters on one named source variable from a data spec. Once that data spec has no
 * filters left, it clears the filter-related controls from the visualization. modifyTarget removes
 * each matching filter's domain from the visualization and the filter from the target, then calls
 * removeControlsWhenNoFilterIsLeft, which RestoreAllDataAction also uses. The caption removed
 * there is the description group AddFilterAction builds, found by the names "filterVarialbe" and
 * "filterDomain".
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Remove a filter context from the target (DataSpecification). Clean up the
 * filter description group.
 */
@Copyright
    //@formatter:off
    ("\r\n\r\n"
    + "Licensed Materials - Property of Acme\r\n\r\n"
    + "Acme Products: Visualization Platform\r\n\r\n"
    + "(C) Copyright Acme Corp. 2003, 2011\r\n\r\n" 
    + "US Government Users Restricted Rights - Use, duplication or\r\n"
    + "disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
    //@formatter:on
public class RemoveFilterAction extends SpecificationAction
{

    private final String sourceName;

    public RemoveFilterAction(final String sourceName)
    {
        super(ACTS_ON_TARGET);
        if (sourceName == null) {
            // A null name is rejected at construction, so modifyTarget can call sourceName.equals
            // without a check.
            throw new NullPointerException("variable");
        }
        this.sourceName = sourceName;
    }

    // Returns the visualization after a removal pass. Returns null when an argument is null, the
    // target is the whole visualization, the target is not a DataSpecification, or it holds no
    // filters.
    @Override
    public Specification modifyTarget(final AbstractSpecification targetAbs,
            final VisualizationSpecification vizSpec)
            throws VisualizationException
    {
        if ((targetAbs == null) || (vizSpec == null)) {
            return null;
        }
        // Can't remove from the whole.
        if (targetAbs == vizSpec) {
            return null;
        }
        if (false == targetAbs instanceof DataSpecification) {
            return null;
        }
        final FilterSpecification[] filters = targetAbs
                .findDescendantsOfType(FilterSpecification.class);
        if (filters.length == 0) {
            return null;
        }

        for (int i = 0; i < filters.length; i++) {
            // All filters on the name are removed, not just the first; filters without a source
            // name never match.
            if (sourceName.equals(filters[i].getSourceName())) {
                // The domain is removed through the visualization before the filter is detached
                // from the target.
                vizSpec.remove(filters[i].getDomain());
                targetAbs.remove(filters[i]);
            }
        }
        // If no filter matched, the target still holds filters and the cleanup does nothing.
        removeControlsWhenNoFilterIsLeft(targetAbs, vizSpec);
        return vizSpec;

    }

    // Once the target holds no filter, removes all layer controllers and filter description groups
    // across the whole visualization.
    static void removeControlsWhenNoFilterIsLeft(final AbstractSpecification targetAbs,
            final VisualizationSpecification vizSpec)
    {
        final FilterSpecification[] remainingFilters = targetAbs
                .findDescendantsOfType(FilterSpecification.class);
        // Filters left on other data specs do not count: only the target is checked, while the
        // removals below reach across the whole visualization.
        if (remainingFilters.length == 0) {
            final LayerControllerSpecification[] layers = vizSpec
                    .findDescendantsOfType(LayerControllerSpecification.class);
            if (layers.length != 0) {
                // remove LayerControllerSpecification when no filter is left
                for (int i = 0; i < layers.length; i++) {
                    vizSpec.remove(layers[i]);
                }
            }

            // Remove Description specs
            final DescriptionSpecification[] descriptionSpecs = vizSpec
                    .findDescendantsOfType(DescriptionSpecification.class);
            for (final DescriptionSpecification desp : descriptionSpecs) {
                if (desp.getName().equals("filterVarialbe")
                        || desp.getName().equals("filterDomain")) {
                    final DescriptionGroupSpecification descriptionGroupSpec = desp
                            .findAncestorOfType(DescriptionGroupSpecification.class);

                    final Specification parent = descriptionGroupSpec
                            .getParent();

                    parent.remove(descriptionGroupSpec);

                    // The parent may hold several groups; only remove it
                    // once no text is left in it.
                    final TextSpecification[] texts = parent
                            .findDescendantsOfType(TextSpecification.class);
                    if (texts.length == 0) {
                        parent.getParent().remove(parent);
                    }
                }
            }
        }
    }
}
