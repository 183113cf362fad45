/*
 * Builds a popup tooltip for a chart element and adds it to the visualization as an interaction.
 * modifyElement takes one of three paths: variable IDs given at construction,
 * DefineSourceVariableAction objects run to produce variables, or a default that gathers the
 * element's location variables and aesthetic variables. Every path sends variables through
 * addVariable, which drops duplicate display names and numbers the token mappings in the order
 * they are kept. makePattern then turns the kept names into the output template, unless setPattern
 * supplied one before the action ran.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.SpecificationException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.TokenMappingSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.interaction.PopupSpecification;
import com.qualara.vis.specification.statistic.BinStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AddToolTipsAction extends SpecificationAction {
    
    /**
     * Variable IDs resolved with ActionHelper.getVariableByID; when non-null this path is taken
     * ahead of defineSourceActions, though the constructors never set both.
     */
    private final String[] variables;
    private final DefineSourceVariableAction[] defineSourceActions;
    /**
     * When non-null this template is used as given, so its $[n]$ tokens must follow the order in
     * which variables are kept.
     */
    private String pattern;
    
    public AddToolTipsAction() {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        this.variables = null;
        this.defineSourceActions = null;
    }
    
    public AddToolTipsAction(String[] variables) {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        this.defineSourceActions = null;
        this.variables = variables;
    }
    
    public AddToolTipsAction(DefineSourceVariableAction[] defineSourceActions) {
        super(ACTS_ON_MULTIPLE_ELEMENTS);
        this.variables = null;
        this.defineSourceActions = defineSourceActions;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
    
    /**
     * Only the default path can return null: it does so without adding any popup when no variable
     * yielded a usable name.
     */
    @Override
    public Specification modifyElement(ElementSpecification elementSpec, 
                                       GraphSpecification graph, 
                                       VisualizationSpecification spec) throws VisualizationException {
        if (variables != null) {
            return addPopupFromVariables(elementSpec, spec);
        } else if ( defineSourceActions != null ) {
            return addPopupFromDefineSourceVariableActions(elementSpec, spec);
        }
        
        PopupSpecification popup = new PopupSpecification();
        List names = new LinkedList();
        // Location variables are not added to lines or areas.
        if ( !(elementSpec instanceof LineSpecification) && !(elementSpec instanceof AreaSpecification) ) {  
            addVariable(elementSpec.getX(), names, popup, SummaryType.MEAN, elementSpec);
            addVariable(elementSpec.getZ(), names, popup, SummaryType.MEAN, elementSpec);
            
            // Y is only shown when the element's statistics leave it meaningful, as decided by
            // statisticsAllowYUsage.
            if ( statisticsAllowYUsage(elementSpec) ) {
                addVariable(elementSpec.getY(), names, popup, SummaryType.MEAN, elementSpec);
            }
        }
        
        AestheticSpecification[] aestheticSpecs = elementSpec.getAestheticSpecifications();
        for ( int j = 0; j < aestheticSpecs.length; j++ ) {
            AestheticSpecification aestheticSpec = aestheticSpecs[j];
            // An aesthetic without its own summary asks for MEAN; addVariable still applies a
            // summary only to aggregating elements and non-categorical variables.
            if ( aestheticSpec.getSummaryChild() == null ) {
                addVariable(aestheticSpec.getVariable(), names, popup, SummaryType.MEAN, elementSpec);
            } else {
                addVariable(aestheticSpec.getVariable(), names, popup, aestheticSpec.getSummaryChild().getMethod(), elementSpec);
            }
        }
        
        if ( names.size() == 0 ) {
            return null;
        }
        
        popup.setOutputTemplate(makePattern(names));
        popup.setTarget(elementSpec);
        spec.addInteraction(popup);
        return popup;
    }
    

    private PopupSpecification addPopupFromDefineSourceVariableActions(ElementSpecification elementSpec,
            VisualizationSpecification visSpec) throws VisualizationException {
        
        PopupSpecification popup = new PopupSpecification();
        List names = new LinkedList();
        for ( int i = 0; i < defineSourceActions.length; i++ ) {
            // The element becomes the target only when the action has none, so an action aimed
            // elsewhere keeps its target. Variables whose source differs from the element's data
            // source are dropped. Unlike the default path, an empty result still adds a popup,
            // with an empty template.
            if ( defineSourceActions[i].getTargetSpec() == null ) {
                defineSourceActions[i].setTargetSpec(elementSpec);
            }
            SpecificationActionResult sar = defineSourceActions[i].modify(visSpec);
            if ( sar != null ) {
                VariableSpecification varSpec = (VariableSpecification) sar.getPrimarySpecification();
                if ( varSpec.getSource().equals(ActionHelper.getSourceForElement(elementSpec)) ) {
                    addVariable(varSpec, names, popup, SummaryType.MEAN, elementSpec);
                }
            }
        }
        
        popup.setOutputTemplate(makePattern(names));
        popup.setTarget(elementSpec);
        visSpec.addInteraction(popup);
        return popup;
    }


    private PopupSpecification addPopupFromVariables(ElementSpecification elementSpec, VisualizationSpecification visSpec) {
        PopupSpecification popup = new PopupSpecification();
        DataSpecification dataSpec = ActionHelper.getSourceForElement(elementSpec);
        List names = new LinkedList();
        for ( int i = 0; i < variables.length; i++ ) {
            VariableSpecification varSpec = ActionHelper.getVariableByID(visSpec, variables[i]);
            // An unknown ID aborts the whole action, while a variable with no source is accepted
            // for any element.
            if ( varSpec == null ) {
                throw new SpecificationException("Unable to find variable to use for tooltip:  " +variables[i] );
            }
            
            if ( varSpec.getSource() == null || varSpec.getSource().equals(dataSpec) ) {
                addVariable(varSpec, names, popup, SummaryType.MEAN, elementSpec);
            }
        }
        
        popup.setOutputTemplate(makePattern(names));
        popup.setTarget(elementSpec);
        visSpec.addInteraction(popup);
        return popup;
    }


    private void addVariable(VariableSpecification v, List names, PopupSpecification popup, SummaryType summary, ElementSpecification element) {
        if ( v != null ) {
            String name = getName(v);
            if ( name == null ) {
                return;
            }
            
            // Names are compared after getName, so x and a colour aesthetic both labelled "Sales"
            // give a single entry, bound to whichever came first.
            if ( names.contains(name) ) {
                // If duplicates, use the first one only.
                return;
            }
            
            names.add(name);
            
            // The token ID is the list size after adding, so the first kept variable is "1" and
            // the second "2", matching the $[1]$ and $[2]$ that makePattern writes.
            TokenMappingSpecification tokenMapping = new TokenMappingSpecification(v, Integer.toString(names.size()));
            popup.addTokenMapping(tokenMapping);
            
            // A null categorical flag counts as non-categorical here, so only variables explicitly
            // marked TRUE skip the summary.
            if ( summary != null && ActionHelper.aggregatesValues(element) && !Boolean.TRUE.equals(v.getCategorical()) ) {
                tokenMapping.setSummaryChild(new SummaryStatisticSpecification(summary));
            }
            
        }
    }


    /**
     * Resolves the display name in order: label, then source name, then expression, then the text
     * inside a derived constant; any other variable gives null and is skipped by addVariable.
     */
    private String getName(VariableSpecification x) {
        if ( x.getLabel() != null ) {
            return x.getLabel();
        }
        if ( x instanceof SourceVariableSpecification ) {
            return ((SourceVariableSpecification) x).getSourceName();
        }
        if ( x instanceof ExpressionVariableSpecification ) {
            return ((ExpressionVariableSpecification) x).getExpression();
        }
        
        if ( x instanceof DerivedVariableSpecification ) {
            String value = ((DerivedVariableSpecification) x).getValue();
            // Prefix lengths 7 and 10 match the two literals, so a value of const"( Total )
            // becomes "Total" after trimming.
            if ( value.startsWith("const\"(") && value.endsWith(")") ) {
                return value.substring(7, value.length() - 1).trim();
            }
            if ( value.startsWith("constant\"(") && value.endsWith(")") ) { //$NON-NLS-1$ //$NON-NLS-2$
                return value.substring(10, value.length() - 1).trim();
            }
        }
        return null;
    }

    /**
     * Writes one line per name as "name = $[n]$", joined by newlines; names [Sales, Region] give
     * "Sales = $[1]$" then "Region = $[2]$". A set pattern wins even when names is empty.
     */
    private String makePattern(List names) {
        if ( pattern != null ) {
            return pattern;
        }
        
        StringBuilder buffer = new StringBuilder();
        int n = 1;
        for ( Iterator iterator = names.iterator(); iterator.hasNext(); ) {
            if ( n > 1 ) buffer.append("\n"); //$NON-NLS-1$ 
            String s = (String) iterator.next();
            if ( s != null ) {
                buffer.append(s);
                buffer.append(" = "); //$NON-NLS-1$
            }
            buffer.append("$["+Integer.toString(n++)+"]$"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return buffer.toString();
    }
    
    /**
     * Allows Y when there are no statistics, or when there are one or two and the first is a bin:
     * [bin] and [bin, summary] pass, a lone summary fails, and three or more always fail.
     */
    private boolean statisticsAllowYUsage(ElementSpecification elementSpec) {
        StatisticSpecification[] statistics = elementSpec.getStatistics();
        
        if ( statistics.length == 0 ) {
            return true;
        }
        
        if ( statistics.length > 2 ) {
            return false;
        }
        
        return statistics[0] instanceof BinStatisticSpecification;
    }
}
