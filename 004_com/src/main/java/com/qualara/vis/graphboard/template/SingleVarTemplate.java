/*
 * A BuildableTemplate in which each required template variable is bound to at most one zone
 * variable through the roles map. setRequired updates a single role and recomputes buildability
 * from how many roles are filled. setRequiredVariables replaces the selection wholesale and marks
 * the roles stale. populate restores roles and marks them valid again.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SingleVarTemplate extends BuildableTemplate {

	SingleVarTemplate(Template template, DataSpecification dataSpecification,
			Locale locale) {
		super(template, dataSpecification, locale);
	}

	// this is a single var template
	@Override
	protected VisualizationSpecification makeVisualizationSpecification(
			List<ZoneVariable> evaluationList, boolean useOrdinal)
			throws VisualizationException {

		return VariableMatcher.makeVisualizationSpecification(
				getDataSpecification(), template, getSummaryType(),
				getSingleValued(), aesthetics, getRoles(), null, null, titleMap,
				isUseCustomTitles(), evaluationList, useOrdinal, getMapStatisticInfos());
	}

	protected String getVersion() {
		return null;
	}

	@Override
	Set<ZoneVariable> setRequired(TemplateVariable value, ZoneVariable field) {
		// Buildable once the number of non-null roles equals the number of required variables.
		// With two required and {x:a, y:null}, setting y to b gives 2 and makes the template
		// buildable. The previous variable leaves the selection only if no other role still holds
		// it, and the live set is returned.
		Map<TemplateVariable, ZoneVariable> roles = getRoles();
		ZoneVariable last = roles.get(value);
		roles.put(value, field);
		int satisfied = 0;
		for (ZoneVariable z : roles.values()) {
			if (z != null)
				satisfied++;
		}
		isBuildable = satisfied == template.getRequiredVariables().length;
		if (last != null && !roles.values().contains(last)) {
			selectedVariables.remove(last);
		}
		selectedVariables.add(field);
		return selectedVariables;
	}

	@Override
	void setRequiredVariables(Set<ZoneVariable> aesList) {
		// Buildability comes from VariableMatcher rather than from role counts, and the roles no
		// longer match the new selection.
		isBuildable = VariableMatcher.isConstructableWithVariables(template,
				aesList.toArray(new ZoneVariable[aesList.size()]));
		selectedVariables = aesList;
		isRolesValid = false;
	}

	@Override
	ZoneVariable[] getOrderedSelectedVariables() {
		// Returns one entry per required variable, in template order, read from the roles map.
		TemplateVariable[] variables = template.getRequiredVariables();
		ZoneVariable[] selected = new ZoneVariable[variables.length];
		Map<TemplateVariable, ZoneVariable> roles = getRoles();
		for (int i = 0; i < variables.length; i++) {
			selected[i] = roles.get(variables[i]);
		}
		return selected;
	}

	@Override
	void populate(Map<TemplateVariable, ZoneVariable> roles,
			List<ZoneVariable> allVariables,
			Map<String, ZoneVariable> variableSource, SummaryType summaryType,
			Titles titles) {
		// Replaces the contents of this.roles in place rather than storing the caller's map.
		this.roles.clear();
		this.roles.putAll(roles);
		populate(variableSource, summaryType);
		populate(titles);
		isRolesValid = true;
	}
}
