/*
 * Template whose roles each map a required template variable to at most one assigned variable.
 * setRequired changes a single role, recounts the filled roles to decide whether the template is
 * buildable, and keeps selectedVariables in step with the roles. setRequiredVariables replaces the
 * whole selection and marks the roles stale until populate refills them. VariableMatcher then
 * builds the visualization specification from the roles, summary, aesthetics and titles.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Creates a single variable template.
 */
class SingleVarTemplate extends BuildableTemplate {

    SingleVarTemplate(Template template, DataSpecification spec,
                      Locale locale) {
        super(template, spec, locale);
    }

    /**
     * Creates visualization specification for the single variable template
     */
    @Override
    protected VisualizationSpecification makeVisualizationSpecification(
            List<ZoneVariable> variables, boolean allowRollback)
            throws VisualizationException {

        // The variables list and allowRollback are passed straight through to VariableMatcher.
        return VariableMatcher.makeVisualizationSpecification(getDataSpecification(),
                template, getSummaryType(), getSingleValued(), aesthetics, getRoles(),
                null, null, titleMap, isUseCustomTitles(), variables, allowRollback);
    }

    protected String getVersion() {
        // Always null for this template
        return null;
    }

    @Override
    Set<ZoneVariable> setRequired(TemplateVariable required, ZoneVariable variable) {
        Map<TemplateVariable, ZoneVariable> map = getRoles();

        // The previous holder of the role is kept so it can be dropped from the selection.
        ZoneVariable old = map.get(required);
        map.put(required, variable);
        int actualRoles = 0;

        // Counts the roles that have a variable: with three required roles and a map {x→a, y→null,
        // z→c} the count is 2, so the template is not buildable.
        for(ZoneVariable z : map.values())
            if(z != null)
                actualRoles++;

        isBuildable = actualRoles == template.getRequiredVariables().length;

        // The old variable leaves the selection only if no other role still holds it; if a fills
        // both x and z, reassigning x keeps a selected.
        if(old != null && !map.values().contains(old))
            selectedVariables.remove(old);
        selectedVariables.add(variable);

        return selectedVariables;
    }

    @Override
    void setRequiredVariables(Set<ZoneVariable> items) {
        // Buildability comes from VariableMatcher looking at the items alone, since the roles are
        // not rebuilt here.
        isBuildable =
            VariableMatcher.isConstructableWithVariables(
                    template, items.toArray(new ZoneVariable[items.size()]));
        selectedVariables = items;
        // Marks the roles as stale until populate assigns them again.
        isRolesValid = false;
    }

    @Override
    ZoneVariable[] getOrderedSelectedVariables() {
        // Gives one slot per required role in template order; a role with no variable leaves a
        // null in its slot.
        Map<TemplateVariable, ZoneVariable> map = getRoles();
        TemplateVariable roles[] = template.getRequiredVariables();
        ZoneVariable result[] = new ZoneVariable[roles.length];

        for(int i = 0; i < roles.length; i++)
            result[i] = map.get(roles[i]);
        return result;
    }

    /**
     *
     * @param map a map from roles to variables
     * @param selected is the selected set of variables (not used here)
     * @param allowed is a map from variable IDs to variables
     * @param summary is the statistic to compute
     * @param titles local title overrides.
     */
    @Override
    void populate(Map<TemplateVariable, ZoneVariable> map,
                  List<ZoneVariable> selected,
                  Map<String, ZoneVariable> allowed,
                  SummaryType summary,
                  BuildableTemplate.Titles titles){
        // The roles are replaced wholesale, then the summary and titles are filled, and only after
        // that are the roles marked valid.
        roles.clear();
        roles.putAll(map);
        populate(allowed, summary);
        populate(titles);
        isRolesValid = true;
    }

}
