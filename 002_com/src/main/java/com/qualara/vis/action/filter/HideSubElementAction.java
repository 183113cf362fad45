/*
 * Hides parts of one element by adding, or extending, a visibility aesthetic whose derived
 * variable holds a selection expression. One constructor hides by case indices, giving
 * "selectIndex(...)"; the other hides by values of a variable, giving "selectValues(<id>,...)".
 * modifyTarget gathers the new categories and looks for an existing non-splitting visibility
 * aesthetic whose expression is of the same kind. If it finds one, it merges in the values already
 * hidden and rewrites that expression. Otherwise it builds a new derived variable and aesthetic.
 * Because the match depends on the kind of expression, index hiding and value hiding on the same
 * element end up in separate aesthetics.
 */
package com.qualara.vis.action.filter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.VisibilityAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public class HideSubElementAction extends SpecificationAction {

	private final int[] cases;
	private final VariableSpecification variable;
	private final String[] values;
	private final NumberFormat number;
	
	public HideSubElementAction(ElementSpecification target, int[] cases) {
		super(ACTS_ON_TARGET);
		setTargetSpec(target);
		this.cases = cases;
		variable = null;
		values = null;
		// Grouping is turned off so a case such as 80000 is written as "80001" and never with a
		// separator that would clash with the comma-separated list.
		number = new DecimalFormat("0");
		number.setGroupingUsed(false);
	}
	
	public HideSubElementAction(ElementSpecification target, VariableSpecification variable, String[] values) {
		super(ACTS_ON_TARGET);
		setTargetSpec(target);
		this.variable = variable;
		this.values = values;
		cases = null;
		number = null;
	}
	
	public Specification modifyTarget(AbstractSpecification target, VisualizationSpecification spec)
	throws VisualizationException {
		ElementSpecification elementSpecification = (ElementSpecification)target;
		//gather our original information about the current visibility
		Collection categoriesToHide = getCategoriesToHide();
		//if we have an existing match, extend that
		//else create a new visibilityaestheticspecification
		VisibilityAestheticSpecification visibility = findExistingMatch(elementSpecification);
		if(visibility != null) {
			// findExistingMatch only returns an aesthetic whose variable passed variableMatches,
			// and that requires a DerivedVariableSpecification, so this cast holds.
			DerivedVariableSpecification derived = (DerivedVariableSpecification)visibility.getVariable();
			//ensure all currently hidden values remain hidden
			categoriesToHide.addAll(extractValues(derived));
			//change the value of target variable
			if(variable != null) {
				// The constructor used decides the expression kind, which is the same kind
				// findExistingMatch looked for.
				setSelectionValueAsSelector(categoriesToHide, derived);
			}
			else {
				setSelectionValueAsIndex(categoriesToHide, derived);	
			}
		}
		else {
			visibility = new VisibilityAestheticSpecification(
					getVariableToUse(categoriesToHide, elementSpecification));
			// Splitting must be FALSE so that findExistingMatch can find and extend this aesthetic
			// on a later action.
			visibility.setSplitting(Boolean.FALSE);
			visibility.setSummaryChild(new SummaryStatisticSpecification(SummaryType.MIN));
			visibility.setLow(Boolean.TRUE);
			visibility.setHigh(Boolean.FALSE);
			elementSpecification.addAesthetic(visibility);
		}	
		return visibility;
	}
	
	/**
	 * Joins the items with commas in iteration order, so a TreeSet gives sorted output; an empty
	 * collection leaves the parentheses empty.
	 */
	private void appendValues(Collection categoriesToHide, StringBuilder value) {
		boolean first = true;
		for(Iterator iterator = categoriesToHide.iterator(); iterator.hasNext();) {
			Object o = iterator.next();
			if(!first) value.append(",");
			value.append(o);
			first = false;
		}
	}

	/**
	 * Removes the "selectIndex(" prefix (12 characters) or the selectValues prefix, plus the final
	 * character, then splits on commas; for example "selectIndex(1,4)" gives ["1","4"].
	 */
	private Collection extractValues(DerivedVariableSpecification existing) {
		String value = existing.getValue();
		//if hiding by using an index-based selection
		if(value.startsWith("selectIndex(") && value.endsWith(")")) {
			//extract values
			String[] param = value.substring(12,value.length() - 1).split(",");
			return Arrays.asList(param);
		}
		else {//hiding by values selection
			//determine prefix
			String prefix = getSelectByValuesPrefix();
			if(value.startsWith(prefix)) {
				//extract values
				String[] param = value.substring(prefix.length(),value.length() - 1).split(",");
				return Arrays.asList(param);
			}
		}
		// If neither form is recognised, the empty set means no earlier values are merged.
		return Collections.EMPTY_SET;
	}

	/**
	 * Returns the first visibility aesthetic with splitting FALSE whose variable matches this
	 * action's kind; null makes modifyTarget create a new one.
	 */
	private VisibilityAestheticSpecification findExistingMatch(ElementSpecification target) {
		AestheticSpecification[] aes = target.getAestheticSpecifications();
		for (int i = 0; i < aes.length; i++) {
			if(aes[i] instanceof VisibilityAestheticSpecification) {
				VisibilityAestheticSpecification spec = (VisibilityAestheticSpecification)aes[i];
				if(Boolean.FALSE.equals(spec.getSplitting()) && variableMatches(spec.getVariable())) {
					return (VisibilityAestheticSpecification)aes[i];
				}
			}
		}
		return null;
	}

	/**
	 * The TreeSet sorts as strings and removes duplicates, so {"d","a","a","d"} becomes {"a","d"},
	 * and case strings sort by text: "10" comes before "4".
	 */
	private Collection getCategoriesToHide() {
		//convert our cases or values to a collection
		Collection categories = new TreeSet();
		if(cases == null) {
			categories.addAll(Arrays.asList(values));
		}
		else {//convert our "case" numbers into a collection of string case numbers
			// Case 0 becomes "1", so cases {0,80000,3} give the strings "1","80001","4", which
			// sort to 1,4,80001.
			for (int i = 0; i < cases.length; i++) {
				//external index is one higher than interal index value
				categories.add(number.format(cases[i] + 1));
			}
		}
		return categories;
	}

	/**
	 * Builds a new non-categorical derived variable bound to the element's data source, found
	 * through ActionHelper, and fills in its expression in the same way as the merge path.
	 */
	private VariableSpecification getVariableToUse(Collection categoriesToHide, ElementSpecification target) {
		DataSpecification dataSpec = ActionHelper.getSourceForElement(target);
		DerivedVariableSpecification derivedVariableSpecification = new DerivedVariableSpecification();
		derivedVariableSpecification.setCategorical(Boolean.FALSE);
		//bind the datasource to it
		derivedVariableSpecification.setSource(dataSpec);
		if(variable != null) {
			setSelectionValueAsSelector(categoriesToHide,
					derivedVariableSpecification);
		}
		else {
			setSelectionValueAsIndex(categoriesToHide,
					derivedVariableSpecification);
		}
		return derivedVariableSpecification;
	}

	/**
	 * For example, {"1","4","80001"} becomes "selectIndex(1,4,80001)".
	 */
	private void setSelectionValueAsIndex(Collection categoriesToHide,
			DerivedVariableSpecification derivedVariableSpecification) {
	    //create the expression formula
		StringBuilder value = new StringBuilder();
		value.append("selectIndex(");
		appendValues(categoriesToHide, value);
		value.append(")");
		derivedVariableSpecification.setValue(value.toString());
	}
	
	/**
	 * For example, {"a","b","c"} becomes "selectValues(<id>,a,b,c)", where <id> is the target
	 * variable's id.
	 */
	private void setSelectionValueAsSelector(Collection categoriesToHide,
			DerivedVariableSpecification derivedVariableSpecification) {
		//create the expression formula
		StringBuilder value = new StringBuilder();
		value.append("selectValues(");
		value.append(variable.getId());
		value.append(",");
		
		appendValues(categoriesToHide, value);
		value.append(")");
		derivedVariableSpecification.setValue(value.toString());
	}

	/**
	 * The check is a substring test on the expression. In value mode it needs this variable's
	 * prefix, so an aesthetic built for another variable or by index is not reused.
	 */
	private boolean variableMatches(VariableSpecification var) {
		if(var instanceof DerivedVariableSpecification) {
			DerivedVariableSpecification d = (DerivedVariableSpecification)var;
			if(variable != null) 
				return d.getValue().indexOf(getSelectByValuesPrefix()) >= 0;
			return d.getValue().indexOf("selectIndex(") >= 0;
		}
		return false;
	}

	/**
	 * The trailing comma keeps an id such as "v1" from matching an expression written for "v10".
	 */
	private String getSelectByValuesPrefix() {
		return "selectValues(" + this.variable.getId() + ",";
	}
}
