/*
 * A buildable template in which one template variable, multiVar, takes an ordered list of
 * variables. The template's other required variables are role variables, filled lazily.
 * isRolesValid records whether the roles are current; getRoles and getMultiMethodVar recompute
 * them when it is false. The recompute lets VariableMatcher fit the role variables to the selected
 * variables that are not in the multi list. The visualization specification is built from the
 * roles, the multi variable and its list together.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A template with one template variable that takes a list of several variables.
 */
public class MultiVarTemplate extends BuildableTemplate {
    
    MultiVarTemplate(Template template, DataSpecification dataSpecification, 
                     TemplateVariable vaxisVariable, Locale locale) {
        super(template, dataSpecification, locale);
        // multiVar must be set before makeRoleVariables, which leaves it out of the role list.
        this.multiVar = vaxisVariable;
        this.multiVarList = new ArrayList<ZoneVariable>();
        makeRoleVariables();
    }
    
    private final TemplateVariable multiVar;
    
    protected List<ZoneVariable> multiVarList;
    protected TemplateVariable[] roleVariables;
    
    /*
     * Sets the multi variable list and makes it the set of all selected variables.
     * The template is buildable only with more than one variable.
     */
    protected Set<ZoneVariable> setMultiVariableRoleAndGetAllSelected(List<ZoneVariable> vars) {
        this.multiVarList = vars;
        
        // with no other roles there is nothing left to assign
        if (roleVariables.length == 0) {
            // Roles are marked valid only when there are no role variables. Otherwise isRolesValid
            // keeps its current value.
            isRolesValid = true;
        }
        // A LinkedHashSet keeps the list order and drops duplicates. For [a, b, a] the set is {a,
        // b}, which is buildable; for [a] it is not.
        selectedVariables = new LinkedHashSet<ZoneVariable>(vars);
        isBuildable = (selectedVariables.size() > 1);
        return selectedVariables;
    }
    
    @Override
    Set<ZoneVariable> setRequired(TemplateVariable af, ZoneVariable f) {
        // Ignores both arguments and returns the current selection unchanged.
        return selectedVariables;
    } 

    @Override
    protected VisualizationSpecification makeVisualizationSpecification(
            List<ZoneVariable> selectedVariables, boolean replaceVariables)
            throws VisualizationException {
         // getRoles may recompute the roles before they are passed in.
         return VariableMatcher.makeVisualizationSpecification(
               getDataSpecification(), template, getSummaryType(), this.getSingleValued(),
               aesthetics, this.getRoles(),
               multiVar, multiVarList, 
               this.titleMap, isUseCustomTitles(),
               selectedVariables, replaceVariables);
    }
    
    @Override
    protected Map<TemplateVariable, ZoneVariable> getRoles() {
        if (!this.isRolesValid) {
            updateRolesAndMultiVarList();
        }
        return this.roles;
    }
    
    protected List<ZoneVariable> getMultiMethodVar() {
        if (!this.isRolesValid) {
            updateRolesAndMultiVarList();
        }
        return this.multiVarList;
    }
    
    private void makeRoleVariables() {
        // Role variables are the required variables other than multiVar, compared by identity.
        TemplateVariable[] vars = template.getRequiredVariables();
        List<TemplateVariable> roleVars = new ArrayList<TemplateVariable>();
        for ( TemplateVariable var : vars) {
            if (var != multiVar) {
                roleVars.add(var);
            }
        }
        roleVariables = roleVars.toArray(new TemplateVariable[roleVars.size()]);
    }
    
    // called when isRolesValid == false; assigns the variables not in the multi list to the other roles
    private void updateRolesAndMultiVarList() {
        if (roleVariables.length == 0) {
            // With no role variables, the multi list becomes every selected variable in selection
            // order.
            multiVarList = new ArrayList<ZoneVariable>(selectedVariables);
            isRolesValid = true;
            return;
        }
        
        // Only selected variables not in the multi list are candidates for roles. The matcher is
        // also given the current roles.
        Set<ZoneVariable> remaining = new LinkedHashSet<ZoneVariable>(
                selectedVariables);

        for (ZoneVariable var : multiVarList) {
            remaining.remove(var);
        }
        
        roles = VariableMatcher.findBestFitOfUnused(roleVariables, remaining, roles);
        isRolesValid = true;
    }

    @Override
    void setRequiredVariables(Set<ZoneVariable> vars) {
        // Buildability depends on whether the matcher can build the template from all the given
        // variables, not on their count.
        this.isBuildable = VariableMatcher.isConstructableWithVariables(template, vars.toArray(
                new ZoneVariable[vars.size()]));
        selectedVariables = vars;
        
        // roles are recomputed on next request
        isRolesValid = false;
        // The multi list starts as all the variables, and roles are assigned on the next request.
        this.multiVarList = new ArrayList<ZoneVariable>(vars);
    }

   
    // returns the multi variable list
    @Override
    ZoneVariable[] getOrderedSelectedVariables() {
        // A null multi list gives an empty array.
        return multiVarList == null ? new ZoneVariable[0] :
                                       multiVarList.toArray(new ZoneVariable[multiVarList.size()]);  
    }
    
    @Override
    void populate(Map<TemplateVariable, ZoneVariable> roleMap, List<ZoneVariable> multiYList,
                    Map<String, ZoneVariable> colorToVarMap, SummaryType summaryType,
                    Titles titles) {
        // The multi list is set from a copy of multiYList. Colors, summary type and titles are
        // then applied by the other populate overloads.
        this.setMultiVariableRoleAndGetAllSelected(
                                    new ArrayList<ZoneVariable>(multiYList));
        
        populate(colorToVarMap, summaryType);
        
        populate(titles);
    }
}
