/*
 * Holds the editable state of one template while a user builds a visualization from it:
 * aesthetic-to-variable assignments, role assignments, titles and the summary statistic. A static
 * factory picks the multi-variable subclass when any required variable has a multi method, and the
 * single-variable subclass otherwise. Titles and summary defaults are read lazily, on first use,
 * from a dummy specification of the template, and roles are recomputed lazily when they are marked
 * invalid. Subclasses turn the chosen variables into a VisualizationSpecification, and reset
 * returns the shared state to its defaults.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateVariable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JToggleButton;

abstract class BuildableTemplate {
    protected final Template template;
    private boolean isTooNew;

    protected JToggleButton button;

    protected boolean isBuildable;
    
    /**
     * Keys are aesthetic type names; setAesthetic removes a key when it is given a null variable.
     */
    protected Map<String, ZoneVariable> aesthetics; // map aes to var name
    protected Map<TemplateVariable, ZoneVariable> roles;
    protected int singleRoleCount;
    private DataSpecification dataSpecification;
    /**
     * Holds only the titles that are present; a null or empty value removes the entry instead of
     * storing it.
     */
    protected Map<LabelPurposeType, String> titleMap;
    /**
     * Built together with titles by buildTitlesAndSummary; always read through getSummary, which
     * creates it when it is null.
     */
    private Summary summary; // function and values on summary
    protected Set<ZoneVariable> selectedVariables;
    private Titles titles;
	/**
	 * While false, getRoles recomputes roles from selectedVariables before returning them.
	 */
	protected boolean isRolesValid;

    abstract Set<ZoneVariable> setRequired(
            TemplateVariable requiredVar, ZoneVariable zoneVar);

    protected abstract VisualizationSpecification makeVisualizationSpecification(
            List<ZoneVariable> orderedVars, boolean forceAesthetics) throws VisualizationException;

    abstract void setRequiredVariables(Set<ZoneVariable> requiredVars);

    abstract ZoneVariable[] getOrderedSelectedVariables();

    abstract void populate(Map<TemplateVariable, ZoneVariable> roles,
            List<ZoneVariable> customOrdering,
            Map<String, ZoneVariable> aesthetictoName,
            SummaryType summaryType,
            Titles titles);

    public static BuildableTemplate getBuildableTemplate(Template template,
            DataSpecification dataSpec, Locale locale) {
        // The first required variable with a non-null multi method decides the subclass; if there
        // is none, the single-variable form is used.
        for (TemplateVariable roleVar : template.getRequiredVariables()) {
            if (roleVar.getMultiMethod() != null) {
                return new MultiVarTemplate(template, dataSpec, roleVar,
                	locale);
            }
        }
        return new SingleVarTemplate(template, dataSpec, locale);
    }

    protected BuildableTemplate(Template template,
            DataSpecification dataSpecification, Locale locale) {
        this.template = template;
        aesthetics = new HashMap<String, ZoneVariable>();
        this.dataSpecification = dataSpecification;
        setSingleVariableCount();
        titleMap = new HashMap<LabelPurposeType, String>();
        roles = new HashMap<TemplateVariable, ZoneVariable>();
        String displayName = TemplateHelper.getDisplayName(template,locale);
        // Falls back to the template's own name when no localized display name is found.
        this.displayName = displayName==null?template.getName():displayName;
        // Computed last, after the other fields are assigned, because the helper is passed this
        // object.
        isTooNew = TemplateHelper.templateIsTooNew(this);
    }
    
	void copyState(BuildableTemplate from) {
		// The maps are shared by reference rather than copied, so later changes through either
		// template affect both.
		this.aesthetics = from.aesthetics;
		this.titleMap = from.titleMap;
		this.roles = from.roles;
		this.isBuildable = from.isBuildable;

	}


    protected void setSingleVariableCount() {
        TemplateVariable[] requiredVars = template.getRequiredVariables();
        for (TemplateVariable templateVariable : requiredVars) {
            // Counts the required variables whose multi method is non-null, adding to the current
            // value of singleRoleCount.
            if (templateVariable.getMultiMethod() != null) {
                singleRoleCount++;
            }
        }
    }

	/**
	 * Change the data spec
	 * 
	 * @param dataSpecification
	 */
	void setDataSpecification(DataSpecification dataSpecification) {
		this.dataSpecification = dataSpecification;
	}
  
    protected Map<TemplateVariable, ZoneVariable> getRoles() {
        if (!isRolesValid){
        	updateRoles();
        }
        return roles;
    }
    
	private void updateRoles() {
		// Matches the template's required variables against the selected variables, passing in the
		// current roles, and the result replaces roles.
		roles = VariableMatcher.findBestFitOfUnused(template
				.getRequiredVariables(), selectedVariables, roles);
		isRolesValid = true;
	}


    Template getTemplate() {
        return template;
    }

    boolean isBuildable() {
        return isBuildable;
    }

    Map<LabelPurposeType, String> getTitleMap() {
        // Building the defaults first means a lazy build later cannot overwrite entries that
        // callers put into the returned map.
        makeTitlesIfNeeded();
        return titleMap;
    }

    String[] getAesthetics() {
        return template.getAestheticTypes();
    }
    
    void setAesthetic(String aes, ZoneVariable var){
    	if(var == null) {
    		aesthetics.remove(aes);
    	} else {
    		aesthetics.put(aes, var);
    	}
    }
    
    void update(BuildableTemplate other) {
    	if(other != null){
        	// The other template's titles are copied into this template's title map.
        	Map<LabelPurposeType, String> otherTitles =
        		new HashMap<LabelPurposeType, String>(other.getTitleMap());
        	setTitle(LabelPurposeType.TITLE, otherTitles.get(LabelPurposeType.TITLE));
        	setTitle(LabelPurposeType.SUB_TITLE, otherTitles.get(LabelPurposeType.SUB_TITLE));
        	setTitle(LabelPurposeType.FOOTNOTE, otherTitles.get(LabelPurposeType.FOOTNOTE));
    	}
    }
    
    public boolean isTemplateTooNew(){
    	return isTooNew;
    }

    void setTitle(LabelPurposeType type, String title) {
        Map<LabelPurposeType, String> titler = getTitleMap();
        // Setting null or an empty string removes that title from the map instead of storing a
        // blank entry.
        if (title == null || title.equals("")){
            titler.remove(type);            
        }else{
            titler.put(type, title);
        }
    }
 

    Map<String, ZoneVariable> getAestheticMap() {
        return aesthetics;
    }

    JToggleButton getButton(TemplateSelection selection, TemplateModel model) {
        if (button == null) {
            button = TemplateHelper.getTemplateButton(this, selection, model);
        }
        return button;
    }
    
    private final String displayName; 
    
    String getDisplayName(){
    	return displayName;
    }

    boolean setSelectedSummary(SummaryType selectedSummary) {
    	// Returns true only when the selection actually changed.
    	return getSummary().setSelected(selectedSummary);
    }

    SummaryType[] getAllowedSummaryTypes() {
        return getSummary().getAllowed();
    }

    SummaryType getSummaryType() {
        return getSummary().getSelected();
    }

    boolean getSingleValued() {
        return getSummary().getSingleValued();
    }

    void setSingleValued(boolean singleValued) {
        getSummary().setSingleValued(singleValued);
    }    
	
    protected Summary getSummary() {
    	if (summary == null) {
    		buildTitlesAndSummary();
    	}
        return summary;
    }
	
	private void buildTitlesAndSummary(){
        SummaryType[] allowedSummaryTypes = template.getSummaryStatistic();
        // The dummy specification can be null; then no default summary is chosen, singleValued
        // stays true and every title default is null.
        VisualizationSpecification spec =
        	VariableMatcher.getDummyVisualizationSpecification(template);
        SummaryType selectedSummaryType = null;
        boolean singleValued = true;
        if (spec != null) {
            GraphSpecification[] graphs = spec
                    .findDescendantsOfType(GraphSpecification.class);
            // Only the first graph is looked at, and a default summary is read only when that
            // graph has exactly one element.
            ElementSpecification[] elements = graphs[0]
                    .getElementSpecifications();
            if (elements.length == 1) {
                SummaryStatisticSpecification summary = ActionHelper
                        .getSummaryStatisticSpec(elements[0]);
                selectedSummaryType = summary == null ? null : summary
                        .getMethod();

                if (null != summary
    					&& null != summary.getConvertIntervalToSingleValue()) {
                    singleValued = summary
                            .getConvertIntervalToSingleValue();
                }
            }
        }
        this.titles = new Titles(spec);
        // Copies the template's default titles into titleMap, removing any purpose that has no
        // default.
        this.titles.reset(this.titleMap);
        this.summary = new Summary(selectedSummaryType, singleValued,
                allowedSummaryTypes);
    }

    VisualizationSpecification getVisualizationSpecificaton(
            List<ZoneVariable> allZoneVars) throws VisualizationException {
        return getVisualizationSpecificaton(allZoneVars, false);
    }

    VisualizationSpecification getVisualizationSpecificaton(
            List<ZoneVariable> allZoneVars, boolean forceAesthetics) throws VisualizationException {
        VisualizationSpecification spec = null;
        // A buildable template is always built without forced aesthetics; an unbuildable one is
        // built only when forceAesthetics is true, and otherwise null is returned.
        if (isBuildable){
            spec = makeVisualizationSpecification(allZoneVars, false);
        } else if (forceAesthetics) {
        	spec = makeVisualizationSpecification(allZoneVars, true);
        }
        return spec;
    }
    
    DataSpecification getDataSpecification(){
        return dataSpecification;
    }

	void reset() {
		if (summary != null) {
			summary.reset();
		}
		if (button != null) {
			button.setSelected(false);
		}
		// titleMap goes back to the template defaults only if titles were already built.
		resetTitles();
		// Clearing the selection and marking roles invalid makes the next getRoles call match
		// again from scratch.
		selectedVariables = null;
		isBuildable = false;
	    isRolesValid = false;
		roles.clear();
		aesthetics.clear();		
	}

    public String getName() {
        return template.getName();
    }

	void setUseCustomTitles(boolean selection) {
    	makeTitlesIfNeeded();
		this.titles.setUseCustomTitles(selection);
	}

    private void makeTitlesIfNeeded() {
    	if (titles == null) {
    		buildTitlesAndSummary();
    	}
	}

	boolean isUseCustomTitles() {
    	makeTitlesIfNeeded();
		return this.titles.isUseCustomTitles();
	}

	 boolean hasAesthetic(String selectedAesthetic) {
        String[] requiredAes = template.getAestheticTypes();
        for (String aesthetic : requiredAes) {
            // Only the template's aesthetic is lowercased, so the argument must already be
            // lowercase to match.
            if (aesthetic.toLowerCase().equals(selectedAesthetic)){
                return true;
            }
        }
        return false;
	}

	public Icon getIcon() {
		return TemplateHelper.getIcon(template, displayName.toString());
	}

	void resetTitles() {
		if (titles != null) {
			titles.reset(titleMap);
		}
	}

	protected void populate(Map<String, ZoneVariable> aesthetictoName,
			SummaryType summaryType) {
		aesthetics.clear();
		aesthetics.putAll(aesthetictoName);
		getSummary().setSelected(summaryType);
	}  

	protected void populate(Titles customTitles){
		if (customTitles==null) {
			// setUseCustomTitles builds titles if they are missing, so the reset just below cannot
			// hit a null titles.
			setUseCustomTitles(false);
			this.titles.reset(titleMap);
			return;
		}
		makeTitlesIfNeeded();
		// Custom titles that equal the defaults turn custom mode off instead of being stored as an
		// override.
		if (this.titles.isSameTitles(customTitles)) {
			setUseCustomTitles(false);
		} else {
			this.titles.populate(customTitles);
		}
		titles.reset(titleMap);
	}

	Titles getTitles(){
		makeTitlesIfNeeded();
		return titles;
	}

	public boolean isEquivalent(BuildableTemplate toCompare) {
		if (toCompare==null) {
			return false;
		}
		Template lhs = toCompare.getTemplate();
		Template rhs = this.getTemplate();
		// Two templates count as equivalent when name, summary statistics, aesthetic types and
		// required variables all match, each array compared element by element.
		return 
			rhs.getName().equals(lhs.getName())
			&& Arrays.equals(rhs.getSummaryStatistic(),
					lhs.getSummaryStatistic())
			&& Arrays.equals(rhs.getAestheticTypes(),
					lhs.getAestheticTypes())
			&& Arrays.equals(rhs.getRequiredVariables(),
					lhs.getRequiredVariables());
	}

    @Override
    public String toString() {
        return displayName.toString();
    }

	static class Titles {
		String title;
		String subTitle;
		String footnote;
		boolean useCustomTitles;

		/**
		 * The last label found for each purpose wins; purposes with no label stay null.
		 */
		Titles(VisualizationSpecification spec){
			if (spec != null) {
				LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
				for (LabelSpecification label : labels) {
					final LabelPurposeType labelPurpose = label.getLabelPurpose();
					if (labelPurpose==LabelPurposeType.TITLE) {
						this.title = extractText(label);
					} else if (labelPurpose==LabelPurposeType.SUB_TITLE) {
						this.subTitle = extractText(label);
					} else if (labelPurpose==LabelPurposeType.FOOTNOTE) {
						this.footnote = extractText(label);
					}
				}
			}
		}

		private String extractText(LabelSpecification label) {
			TextSpecification[] textSpecs = label.getTextSpecifications();
			if (textSpecs == null || textSpecs.length < 1) {
				return null;
			}
			StringBuffer sb = new StringBuffer();
			// Joins the text parts with newlines, e.g. parts "A" and "B" give "A\nB".
			for (int i = 0; i < textSpecs.length-1; i++) {
				sb.append(textSpecs[i].getText()).append("\n");
			}
			sb.append(textSpecs[textSpecs.length-1].getText());
			return sb.toString();
		}

		private void setUseCustomTitles(boolean selection) {
			this.useCustomTitles = selection;
		}

		boolean isUseCustomTitles() {
			return this.useCustomTitles;
		}

		void reset(Map<LabelPurposeType, String> titleMap) {

	        setValue(titleMap, title, LabelPurposeType.TITLE);
	        setValue(titleMap, subTitle, LabelPurposeType.SUB_TITLE);
	        setValue(titleMap, footnote, LabelPurposeType.FOOTNOTE);

		}

		boolean isSameTitles(Titles in) {
			return isSameString(title, in.title) &&
				isSameString(subTitle, in.subTitle) &&
				isSameString(footnote, in.footnote);
		}

		private boolean isSameString(String a, String b) {
			return a==null? b==null : a.equals(b);
		}

		private void setValue(Map<LabelPurposeType, String> titleMap, String value,
				LabelPurposeType ptype) {
			// A null value removes the purpose from the map, so reset also clears titles the
			// template does not define.
			if (value == null){
		        titleMap.remove(ptype);
			} else{
		        titleMap.put(ptype, value);
			}
		}

		public void populate(Titles titles) {
			this.title = titles.title;
			this.subTitle = titles.subTitle;
			this.footnote = titles.footnote;
			setUseCustomTitles(true);
		}
		

    } 

	private class Summary {
		
		private Summary(SummaryType defaultSummary,
				boolean defaultSingleValued, SummaryType[] allowedSummaryTypes) {
			this.defaultSummary = defaultSummary;
			this.singleValued = defaultSingleValued;
			this.allowed = allowedSummaryTypes;
			// Starts with the template's default summary selected; reset later restores it but
			// leaves singleValued as it is.
			reset();
		}
	
		private void reset() {
			this.selected = this.defaultSummary;
		}
	
		private SummaryType getSelected() {
			return this.selected;
		}
	
		private boolean getSingleValued() {
			return this.singleValued;
		}
	
		private void setSingleValued(boolean singleValued) {
			this.singleValued = singleValued;
		}
	
		private SummaryType[] getAllowed() {
			return allowed;
		}
	
		private final SummaryType defaultSummary;
		private SummaryType selected;
		private boolean singleValued;
		private final SummaryType[] allowed;
		public boolean setSelected(SummaryType selectedSummary) {
			// Compares by identity with the current selection, so passing the same type again
			// returns false.
			boolean hasNeverChanged = this.selected == selectedSummary;
			this.selected = selectedSummary;
			return !hasNeverChanged;
		}
	}

}
