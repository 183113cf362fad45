package com.qualara.vis.graphboard.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The template type for templates which take multiple variables.
 */
public final class MultiVarTemplate extends BuildableTemplate {
  /* The template variable which is used for the multiple selections */
  private final TemplateVariable multiVar;

  /* The list of current variable selections which are matched to the multiple selections */
  private List<ZoneVariable> multiVarList;

  /* The TemplateVariable of the roles */
  private TemplateVariable[] roleVariables;

  MultiVarTemplate(Template t,DataSpecification dataSpec, TemplateVariable multiVar, Locale defaultLocale) {
    super(t,dataSpec, defaultLocale);

    this.multiVar = multiVar;
    multiVarList = new ArrayList<>(10);
    makeRoleVariables();
  }

  protected final Set<ZoneVariable> setMultiVariableRoleAndGetAllSelected(List<ZoneVariable> newMultiVarList) { 
    multiVarList = newMultiVarList;

    // With no role variables, roles never need matching, so they are valid as soon as the list is
    // set.
    if (roleVariables.length == 0) {        // the template is automatically valid without roles
      isRolesValid = true;
    }

    selectedVariables = new LinkedHashSet<>(newMultiVarList);
    // Buildable only with at least two distinct variables; duplicates in the list count once.
    isBuildable = selectedVariables.size() > 1;

    return selectedVariables;
  }

  /*
     * @see BuildableTemplate#setRequired
     * Roles are not set individually here; the selected variables are returned unchanged.
     */
  @Override
  final Set<ZoneVariable> setRequired(TemplateVariable role, ZoneVariable var) {
    // The role and variable arguments are ignored. Roles here come only from
    // updateRolesAndMultiVarList.
    return selectedVariables;
  }

  /*
     * @see BuildableTemplate#makeVisualizationSpecification
     */
  @Override
  protected final VisualizationSpecification makeVisualizationSpecification(
          List<ZoneVariable> allSelectedVariables, boolean addDummyVars) throws VisualizationException {
    return VariableMatcher.makeVisualizationSpecification(getDataSpecification(),template, getSummaryType(), getSingleValued(), aesthetics, getRoles(),
            multiVar, multiVarList, titleMap, isUseCustomTitles(),allSelectedVariables, addDummyVars, getMapStatisticInfos());
  }

  /*
     * @see BuildableTemplate#getRoles()
     */
  @Override
  protected final Map<TemplateVariable, ZoneVariable> getRoles() {
    // Roles are recomputed lazily, only after setRequiredVariables has marked them invalid.
    if (!isRolesValid) {
      updateRolesAndMultiVarList();
    }

    // A copy is returned, so callers cannot change the stored roles.
    return new HashMap<>(roles);
  }

  private void makeRoleVariables() {
    final TemplateVariable[] roleVars = template.getRequiredVariables();
    List<TemplateVariable> vars = new ArrayList<>(roleVars.length);
    for (TemplateVariable var : roleVars) {
      // Compared by identity, so only the exact multiVar instance is left out of the roles.
      if (var != multiVar) {
        vars.add(var);
      }
    }
    roleVariables = vars.toArray(new TemplateVariable[vars.size()]);
  }

  private void updateRolesAndMultiVarList() {
    // With no roles, every selected variable goes into the multi-variable list.
    if (roleVariables.length == 0) {
      multiVarList = new ArrayList<>(selectedVariables);
      isRolesValid = true;
      return;
    }

    // Make a set of the variables that are not in the multivariable list, so that we can find the best fit for the roles
    Set<ZoneVariable> variablesToAssign = new LinkedHashSet<>(selectedVariables);

    for (ZoneVariable var : multiVarList) {
      variablesToAssign.remove(var);
    }

    // Only variables not already in the multi-variable list are candidates for roles, and the
    // previous roles are passed along for the fit.
    roles = VariableMatcher.findBestFitOfUnused(roleVariables, variablesToAssign, roles);
    isRolesValid = true;
  }

  /*
     * @see BuildableTemplate#setRequiredVariables(java.util.Set)
     */
  @Override
  final void setRequiredVariables(Set<ZoneVariable> selVars) {
    isBuildable = VariableMatcher.isConstructableWithVariables(template, selVars.toArray(new ZoneVariable[selVars.size()]));
    selectedVariables = selVars;
    isRolesValid = false;

    // Make the multivarList compatible with the set of selected Variables
    multiVarList = new ArrayList<>(selVars);
  }

  /*
     * @see BuildableTemplate#getOrderedSelectedVariables()
     * Returns a copy of the multi-variable list as an array, so that callers cannot change the list itself.
     */
  @Override
  final ZoneVariableV[] getOrderedSelectedVariables() {
    // toArray into ZoneVariableV[] throws ArrayStoreException if any element is not a
    // ZoneVariableV.
    ZoneVariableV[] orderedSelectedVariables =
      multiVarList == null ? new ZoneVariableV[0] : multiVarList.toArray(new ZoneVariableV[multiVarList.size()]);
   
    for (ZoneVariableV var : orderedSelectedVariables) {
      assert var != null : "Null orderedSelectedVariable from " + this + '[' + this.getClass() + ']';
    }

    return orderedSelectedVariables;
  }

  @Override
  final void populate(Map<TemplateVariable, ZoneVariable> sourceRoles,List<ZoneVariable> sourceMultiVars,Map<String,ZoneVariable> optionMap,SummaryType summary,Titles titles) {
    // Copies the list, so later changes to the caller's list do not affect this template.
    setMultiVariableRoleAndGetAllSelected(buildZoneVariableList(sourceMultiVars));
    populate(optionMap,summary);
    populate(titles);
  }

  /**
   * Build a list of zone variables from the given list.
   */
  private static List<ZoneVariable> buildZoneVariableList(final List<? extends ZoneVariable> sourceMultiVars) {
    final List<ZoneVariable> zoneVariables = new ArrayList<>();

    for (ZoneVariable variable : sourceMultiVars) {
      zoneVariables.add(variable);
    }

    return zoneVariables;
  }
}
