/*
 * Hides parts of an element by keeping one unsplit visibility aesthetic on it, whose derived
 * variable holds either selectIndex(...) with one-based case numbers or selectValues(id,...) with
 * category values. modify gathers the categories to hide and looks for a matching visibility
 * already on the element. If one exists, the old entries are merged into the new set and its
 * expression is rewritten; otherwise a new derived variable and aesthetic are built. The
 * expressions written here are the forms ConvertHiddenToFilterAction later parses into exclude
 * filters.
 */
package com.qualara.vis.action.hideAndFilter;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.exception.VisualizationException;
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

/**
 * Hides sub-elements at the given case numbers. It does this by adding or modifying a visibility aesthetic.
 *
 */
public class HideSubElementAction extends SpecificationAction {

    final private ElementSpecification target;
    /**
     * Zero-based case numbers to hide, set only by the index constructor; getCategoriesToHide
     * tells the two modes apart by whether this is null.
     */
    private final int[] cases;
    /**
     * Non-null only in value mode; its presence picks selectValues over selectIndex in modify,
     * getVariableToUse and variableMatches.
     */
    private final VariableSpecification variable;
    private final String[] values;
    /**
     * Formats case numbers with no grouping or decimals, e.g. 1234 as "1234"; null in value mode,
     * where it is never read.
     */
    private final NumberFormat number;

    public HideSubElementAction(ElementSpecification elementSpecification, int[] cases) {
        this.target = elementSpecification;
        this.cases = cases;
        this.variable = null;
        this.values = null;

        number = new DecimalFormat("0");
        number.setGroupingUsed(false);
    }

    /**
     * Hides categories that are defined by their values
     * @param elementSpecification Element to change
     * @param solelyForSelectingAndGroupingBy Variable whose values select the categories
     * @param selectedValues Values of the categories to hide
     */
    public HideSubElementAction(ElementSpecification elementSpecification, VariableSpecification solelyForSelectingAndGroupingBy, String[] selectedValues) {
        this.target = elementSpecification;
        this.variable = solelyForSelectingAndGroupingBy;
        this.values = selectedValues;
        this.cases = null;
        this.number = null;
    }

    /**
     * Modify the given root specification with a change that hides a sub-element
     */
    public SpecificationActionResult modify(VisualizationSpecification visSpec) throws VisualizationException{

        // A sorted set of strings, so duplicates collapse when merged and entries order as text,
        // e.g. "10" before "2".
        Collection caseNumbersHidden = getCategoriesToHide();

        VisibilityAestheticSpecification visSubElemAesthetic = findExistingMatch();
        // The cast below holds because findExistingMatch only returns aesthetics whose variable
        // passed variableMatches, which requires a DerivedVariableSpecification.
        if (visSubElemAesthetic != null) {
            // There's already a visibility aesthetic that matches - simply change the variable value of the existing one
            DerivedVariableSpecification existingVariable = (DerivedVariableSpecification)visSubElemAesthetic.getVariable();

            // What case numbers are already hidden?
            Collection alreadyHidden = extractValues(existingVariable);

            // Merging keeps earlier hides: hiding case 2 when selectIndex(1) exists gives
            // {"1","3"} and then selectIndex(1,3).
            caseNumbersHidden.addAll(alreadyHidden);

            if (variable != null) {
                // Indicate hidden items by value
                setSelectionValueAsSelector(caseNumbersHidden, existingVariable);
            }
            else {
                setSelectionValueAsIndex(caseNumbersHidden, existingVariable);
            }



        }
        else {

            // No match, so a fresh derived variable is built, tied to the element's data source.
            VariableSpecification derivedVariable = getVariableToUse(caseNumbersHidden);

            visSubElemAesthetic = new VisibilityAestheticSpecification(derivedVariable);
            // Left unsplit so findExistingMatch can find and extend this aesthetic on the next
            // call.
            visSubElemAesthetic.setSplitting(Boolean.FALSE);
            // Use "minimum" as the summary statistic
            visSubElemAesthetic.setSummaryChild(new SummaryStatisticSpecification(SummaryType.MIN));

            // Show lower numbers
            visSubElemAesthetic.setLow(Boolean.TRUE);
            visSubElemAesthetic.setHigh(Boolean.FALSE);
            // Attached to the target element, not to the root passed to modify.
            target.addAesthetic(visSubElemAesthetic);

        }


        // The result carries the aesthetic whether it was reused or newly made.
        return new SpecificationActionResult(visSubElemAesthetic);
    }

    /**
     * Joins with commas and no spaces, e.g. {"1","3"} as 1,3; an empty collection appends nothing.
     */
    private void appendValues(Collection values, StringBuffer valueBuffer) {
        boolean isFirst = true;
        for (Iterator iter = values.iterator(); iter.hasNext();) {
            Object next = iter.next();

            if (!isFirst) {
                valueBuffer.append(",");
            }
            valueBuffer.append(next);

            isFirst = false;
        }
    }

    /**
     * Returns the entries of the existing expression as strings; an expression in neither form
     * gives an empty set, so nothing old is merged.
     */
    private Collection extractValues(DerivedVariableSpecification existingVariable) {
        String oldVal = existingVariable.getValue();

        if (oldVal.startsWith("selectIndex(") && oldVal.endsWith(")")) {
            // It's an existing selectIndex expression - tease out every number
            String[] vals = oldVal.substring("selectIndex(".length(), oldVal.length()-1).split(",");
            return Arrays.asList(vals);
        }
        else {

            // Maybe it's a selectValues expression
            String beginValue = getSelectByValuesPrefix();

            // The prefix includes the variable id and its comma, so selectValues(v1,a,b) yields
            // just a and b.
            if (oldVal.startsWith(beginValue)) {
                String[] vals = oldVal.substring(beginValue.length(), oldVal.length()-1).split(",");
                return Arrays.asList(vals);
            }
        }


        return Collections.EMPTY_SET;
    }

    /**
     * Returns the first aesthetic on the target that is a visibility, explicitly unsplit (a null
     * splitting flag does not count) and whose variable matches the current mode; null if there is
     * none.
     */
    private VisibilityAestheticSpecification findExistingMatch() {
        // Find existing visibility which isn't split
        AestheticSpecification[] aesthetics = target.getAestheticSpecifications();
        for (int i = 0; i < aesthetics.length; i++) {
            if (aesthetics[i] instanceof VisibilityAestheticSpecification) {
                VisibilityAestheticSpecification visibility = (VisibilityAestheticSpecification)aesthetics[i];
                if (Boolean.FALSE.equals(visibility.getSplitting())) {
                    // It's a non-split visibility - does the variable spec match?
                    if (variableMatches(visibility.getVariable())) {
                        return (VisibilityAestheticSpecification)aesthetics[i];
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the categories to hide, either the given values or the one-based case numbers
     */
    private Collection getCategoriesToHide() {
        Collection hidden = new TreeSet();
        if (cases == null) {
            hidden.addAll(Arrays.asList(values));
        }
        else {
            for (int i = 0; i < cases.length; i++) {
                // Case numbers are zero-based here and written one-based, e.g. cases {0,2} give
                // "1" and "3".
                hidden.add(number.format(cases[i]+1));
            }
        }
        return hidden;
    }

    private VariableSpecification getVariableToUse(Collection caseNumbersHidden) {
        DataSpecification dataSpec = ActionHelper.getSourceForElement(target);
        DerivedVariableSpecification derivedVar = new DerivedVariableSpecification();
        derivedVar.setCategorical(Boolean.FALSE);
        derivedVar.setSource(dataSpec);

        if (variable != null) {
            // Indicate hidden items by value
            setSelectionValueAsSelector(caseNumbersHidden,derivedVar);
        }
        else {
            setSelectionValueAsIndex(caseNumbersHidden, derivedVar);
        }
        return derivedVar;
    }

    private void setSelectionValueAsIndex(Collection caseNumbersHidden, DerivedVariableSpecification derivedVar) {
        StringBuffer newValue = new StringBuffer();
        newValue.append("selectIndex(");
        appendValues(caseNumbersHidden, newValue);
        newValue.append(")");

        derivedVar.setValue(newValue.toString());
    }

    private void setSelectionValueAsSelector(Collection caseNumbersHidden, DerivedVariableSpecification derivedVar) {
        StringBuffer newValue = new StringBuffer();
        newValue.append("selectValues(");
        // The variable id comes first, ahead of the hidden values, e.g. selectValues(v1,a,b);
        // ConvertHiddenToFilterAction reads everything up to the first comma as that id.
        newValue.append(variable.getId());
        newValue.append(",");
        appendValues(caseNumbersHidden, newValue);
        newValue.append(")");

        derivedVar.setValue(newValue.toString());
    }

    /**
     * A match needs a derived variable whose expression contains the mode's marker anywhere, not
     * only at the start; in value mode the marker includes this variable's id, so hides on other
     * variables are left alone.
     */
    private boolean variableMatches(VariableSpecification variable2) {
        if (variable2 instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification derived = (DerivedVariableSpecification)variable2;
            if (variable != null) {
                // It must contain the ID of the variable
                return derived.getValue().indexOf(getSelectByValuesPrefix()) >= 0;
            }
            else {
                // It must contain 'selectIndex('
                return derived.getValue().indexOf("selectIndex(") >= 0;
            }
        } else {
            return false;
        }
    }

    /**
     * Only usable in value mode, since it reads the id of variable.
     */
    private String getSelectByValuesPrefix() {
        return "selectValues(" + variable.getId() + ",";
    }
}
