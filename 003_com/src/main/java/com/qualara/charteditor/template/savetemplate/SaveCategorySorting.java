/*
 * When category sorting is selected, walks the categorical, non-derived axes and writes a sorting
 * command for each axis variable through saveOrder. An axis whose variable is the same object as
 * the first legend target's variable is written once with role "legend" and the grouped-chart
 * flag. Every other axis uses its own role string and useGroupVar "false". If no axis produced the
 * legend command, aesthetics attached directly to elements are checked for the legend variable
 * instead. saveOrder chooses between an explicit category order (setOrder) and a sort description
 * (setCategorySorting).
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveCategorySorting implements IBundleSave {

	@Override
	public void save(Document document,
			VisualizationSpecification spec, TemplateInfo templateInfo) {
		if(templateInfo.isCategorySortingSelected()) {
			Element commands = document.getDocumentElement();
            boolean isGroupedChart = TrinityUtil.isGroupedChart(spec);
			// Gives "true" or "false", and only legend commands receive this value.
			String useGroupVar = String.valueOf(isGroupedChart);
			
            // Records whether an axis already wrote the legend command. It suppresses a second
            // legend command from later axes and makes the aesthetic pass below run only when no
            // axis matched.
            boolean needToOutput = false;
            LegendTargetSpecification[] legendTargets = spec.findDescendantsOfType(LegendTargetSpecification.class);
            AxisSpecification[] axes = spec.findDescendantsOfType(AxisSpecification.class);
            for(int i=0; i<axes.length; i++) {
            	AxisSpecification axesSpec = axes[i];
            	if(TrinityUtil.isCategoricalAxis(axesSpec)) {
            		// derived axis should not be processed
            		if(!TemplateSaveHelper.isDerivedAxis(axesSpec)) {
            			int groupLevel = -1;
                		VariableSpecification varSpec = VariableUtil.getVariableForAxis(axesSpec);
                		if(varSpec != null) {
                			boolean legendVar = false;
                			// Only the first legend target is consulted, and the variables are
                			// compared by reference, not with equals.
                			if(legendTargets.length > 0) {
                                VariableSpecification legendVarSpecification = TemplateSaveHelper.getVariableForLegend(legendTargets[0]);
                                if(varSpec == legendVarSpecification) {
                                 	legendVar = true;
                                }
                			} 
                			
                			if(legendVar) {
                				if(!needToOutput) {
                					String role = "legend";	//NON-NLS
	                    			saveOrder(document, commands, varSpec, role, useGroupVar, groupLevel);
	                    			needToOutput = true;
                				}
                			} else {
                    			String role = TemplateSaveHelper.getRoleStr(spec, axesSpec);
                				// Axis commands other than the legend always pass useGroupVar as
                				// "false", whether or not the chart is grouped.
                				saveOrder(document, commands, varSpec, role, "false", groupLevel);	//NON-NLS
                			}
                		}
            		}
            	}
            }
            
            // Fallback for charts whose legend variable is not on any axis, for example one bound
            // only through an element aesthetic. This loop has no needToOutput check, so each
            // matching aesthetic writes its own legend command.
            if(!needToOutput) {
            	AestheticSpecification[] aestheticSpecs = spec.findDescendantsOfType(AestheticSpecification.class);
            	for(int i=0; i<aestheticSpecs.length; i++) {
            		AestheticSpecification aestheticSpec = aestheticSpecs[i];
            		// Only aesthetics whose direct parent is an element are considered.
            		if(aestheticSpec.getParent() instanceof ElementSpecification) {
            			VariableSpecification varSpec = aestheticSpec.getVariable();
            			boolean legendVar = false;
            			if(legendTargets.length > 0) {
                            VariableSpecification legendVarSpecification = TemplateSaveHelper.getVariableForLegend(legendTargets[0]);
                            if(varSpec == legendVarSpecification) {
                            	legendVar = true;
                            }
            			} 
            			
            			if(legendVar) {
            				int groupLevel = -1;
            				String role = "legend";	//NON-NLS
	            			saveOrder(document, commands, varSpec, role, useGroupVar, groupLevel);
            			}
            		}
            	}
            }
		}
	}
	
    /**
     * Writes nothing when the variable has no domain. A categorical domain with variable
     * references goes to custom order or to sorting, depending on TrinityUtil.isCustomSorting.
     * Every other domain goes to saveSorting, which for a non-categorical domain writes a
     * setCategorySorting command with no sort child.
     */
    private void saveOrder(Document document, Element parent, VariableSpecification varSpec, String role, String useGroupVar, int groupLevel) {
        
        DomainSpecification domainSpec = TrinityUtil.getDomainSpec(varSpec);
        if (domainSpec == null) {
            return;
        }
        
        if (domainSpec instanceof CategoricalDomainSpecification 
                && domainSpec.getVariableReferences().length > 0) {

            boolean isCustomSorting = TrinityUtil.isCustomSorting(domainSpec);

            if (!isCustomSorting) {
                saveSorting(document, parent, varSpec, role, useGroupVar, groupLevel);
                
            } else {
                saveCustomSorting(document, parent, varSpec, role, useGroupVar, groupLevel);
            }

        } else {
            saveSorting(document, parent, varSpec, role, useGroupVar, groupLevel);
        }
    }
    
    /**
     * Appends a setOrder command at the end of the parent with only a role attribute (no
     * useGroupVar). The domain is looked up again here rather than passed in from saveOrder.
     */
    private void saveCustomSorting(Document document,
                                  Element parent,
                                  VariableSpecification varSpec,
                                  String role,
                                  String useGroupVar,
                                  int groupLevel) {
        
        Element binning = document.createElement("setOrder");
        parent.appendChild(binning);
        binning.setAttribute("role", role);

        DomainSpecification domainSpec = TrinityUtil.getDomainSpec(varSpec);

        if (domainSpec instanceof CategoricalDomainSpecification) {
            String includeString = getIncludeListString(varSpec, domainSpec);
            // The categoryValue child is added only when the relabeled order string is non-empty.
            // Otherwise setOrder is left with just its role.
            if (includeString != null && includeString.length() > 0 ) {
                Element binSize = document.createElement("categoryValue");
                binSize.appendChild(document.createTextNode(includeString));
                binning.appendChild(binSize);
            }
        }
    }
    
    /**
     * Returns null unless the domain's sort child is a SimpleSortSpecification. The string is
     * built by TemplateSaveHelper.getRelabeledCategories from that sort's category order.
     */
    private String getIncludeListString (VariableSpecification varSpec, DomainSpecification domainSpec) {
        
        String includeListStr = null;
        SortSpecification sortSpec = ((CategoricalDomainSpecification)domainSpec).getSortChild();
        if (sortSpec instanceof SimpleSortSpecification) {
            String[] categoryOrder = ((SimpleSortSpecification)sortSpec).getCategoryOrder();
            includeListStr = TemplateSaveHelper.getRelabeledCategories(varSpec, categoryOrder);
        }              
        
        return includeListStr;
    }

    /**
     * Always appends a setCategorySorting command with role and useGroupVar. A sort child is added
     * only when the domain is categorical and its sort child is either a simple sort or a
     * statistic sort, so any other sort type yields a bare command.
     */
    private void saveSorting(Document document,
            Element parent,
            VariableSpecification varSpec,
            String role,	//Define the sequencing on which axis or legend
            String useGroupVar, //For categorical axes, specify whether sorting within a group is performed
            int groupLevel) {

            Element binning = document.createElement("setCategorySorting");
            parent.appendChild(binning);
            binning.setAttribute("role", role);
            binning.setAttribute("useGroupVar", useGroupVar);

            //<sort descending="false">	
            //	<simpleSort method="value"/>
            // </sort>
            DomainSpecification domainSpec = TrinityUtil.getDomainSpec(varSpec);
            if (domainSpec instanceof CategoricalDomainSpecification) {
                SortSpecification sortSpec = ((CategoricalDomainSpecification)domainSpec).getSortChild();
                if (sortSpec instanceof SimpleSortSpecification) {
                    SimpleSortSpecification simpleSortSpec = (SimpleSortSpecification)sortSpec;
                    
                    Element sortElement = document.createElement("sort");
                    // The descending attribute is written only when set, so an unset direction
                    // leaves the attribute absent rather than "false".
                    if(simpleSortSpec.getDescending() != null) {
                    	sortElement.setAttribute("descending", simpleSortSpec.getDescending().toString());
                    }
                    
                    // Without a sort method, the sort element is still appended but has no
                    // simpleSort child.
                    if(simpleSortSpec.getSortMethod() != null) {
                        Element simpleSort = document.createElement("simpleSort");
                        simpleSort.setAttribute("method", simpleSortSpec.getSortMethod().toString());
                        sortElement.appendChild(simpleSort);
                    }
                    
                    binning.appendChild(sortElement);
                } else if(sortSpec instanceof StatisticSortSpecification) {
                	StatisticSortSpecification statisticSortSpec = (StatisticSortSpecification)sortSpec;
                    Element sortElement = document.createElement("sort");
                    if(statisticSortSpec.getDescending() != null) {
                    	sortElement.setAttribute("descending", statisticSortSpec.getDescending().toString());
                    }

                    // The statisticSort child is written empty; none of the statistic sort's
                    // settings other than direction are copied.
                    Element statisticSort = document.createElement("statisticSort");
                    sortElement.appendChild(statisticSort);
                    
                    binning.appendChild(sortElement);
                }
            }
        }
	
	/**
	 * Uses the same axis tests as save's first pass. Aesthetics are not examined here, so the flag
	 * depends on axes alone.
	 */
	public void setAvailableStatus(VisualizationSpecification spec,
			TemplateInfo info) {
		boolean result = false;
		
        AxisSpecification[] axes = spec.findDescendantsOfType(AxisSpecification.class);
		for(int i=0; i<axes.length; i++) {
			AxisSpecification axesSpec = axes[i];
			if(TrinityUtil.isCategoricalAxis(axesSpec)) {
            	if(!TemplateSaveHelper.isDerivedAxis(axesSpec)) {
            		result = true;
						break;
            	}
            }
		}
		
		info.setHasCategorySorting(result);
	}
}
