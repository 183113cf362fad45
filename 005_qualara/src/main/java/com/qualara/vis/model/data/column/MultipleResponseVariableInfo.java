package com.qualara.vis.model.data.column;

import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.IncompatibleDomainException;
import com.qualara.vis.exception.MultipleResultVarSetException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.dataArray.DataArray;
import com.qualara.vis.model.algebra.dataArray.DataArrays;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.format.Format;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to maintain the extra meta data required to make
 * a multiple response set VarSet from its component variables.
 */
public class MultipleResponseVariableInfo {
    // Ids of variables that are part of this multiple response set
    private final String[] responseVarNames;

    // True if the components are categorical,
    // false if the components are dichotomous flags that must be converted to categories.
    private final boolean categoricalComponents;

    MultipleResponseVariableInfo(String[] responseIds, boolean isCategories) throws VisualizationException {
        categoricalComponents = isCategories;
        responseVarNames = responseIds;
    }

    public VarSet makeVarSet(Variable multipleResponseVar, Map<String, VarSet> varsets, Pool pool, Purpose columnPurpose) throws VisualizationException {
        // Ids are trimmed before lookup; an unknown id fails before any conversion is done.
        String[] cleanedUpIds = new String[responseVarNames.length];
        for (int i = 0; i < responseVarNames.length; i++) {
            String id = responseVarNames[i].trim();
            cleanedUpIds[i] = id;
            if (varsets.get(id) == null) {
                throw new MultipleResultVarSetException("Variable not found: " + id);
            }
        }
        // Needs at least two ids, each naming a varset of degree one.
        verifySets(cleanedUpIds, varsets);

        // Categorical components only need to be collected into a map
        Map<String, VarSet> individualSets;
        if (categoricalComponents) {
            individualSets = assembleAsCategories(cleanedUpIds, varsets);

        } else {
            individualSets = translateFromDichotomous(cleanedUpIds, varsets, pool, multipleResponseVar.getFormat());
        }

        // The expression joins the untrimmed ids with '+', e.g. "a+b+c".
        VarSet mr = Algebra.makeVarset(buildExpression(), individualSets, columnPurpose);

        // override the domain with the domain of this variable
        List<String> cats = multipleResponseVar.getDomain(pool).getCategories();
        VarSet mrSet = mr;
        Domain domain = Domain.makeSimpleCategoricalDomain(cats.toArray(new String[cats.size()]));
        mrSet.setDomain(domain);

        // Blend components are reset to one entry holding the number of components.
        IntList ilist = mrSet.getInfo().getBlendComponents();
        ilist.clear();
        ilist.add(cleanedUpIds.length);
        return mr;
    }

    private String buildExpression() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < responseVarNames.length - 1; i++) {
            sb.append(responseVarNames[i]).append('+');
        }
        int len = responseVarNames.length;
        if (len > 0) {
            sb.append(responseVarNames[len - 1]);
        }
        return sb.toString();
    }

    public static Map<String, VarSet> assembleAsCategories(String[] ids, Map<String, VarSet> varsets) throws IncompatibleDomainException {
        Map<String, VarSet> individualSets = new HashMap<String, VarSet>(ids.length);
        for (String id : ids) {
            individualSets.put(id, varsets.get(id));

        }
        return individualSets;
    }

    public static Map<String, VarSet> translateFromDichotomous(String[] ids, Map<String, VarSet> varsets, Pool pool, Format mrFormat) throws IncompatibleDomainException {
        // the varsets are currently dichotomous
        // we need to turn them into categorical
        // The name of the category is the label (or source name) of each variable
        Map<String, VarSet> individualSets = new HashMap<String, VarSet>(ids.length);
        // we need to find the labels for the yes values
        for (String id : ids) {
            // The yes category is named by the variable label, or its source name when there is no
            // label.
            Variable v = (Variable) pool.get(Pool.GENERAL, id);
            String label = v.getLabel();
            if (label == null) {
                label = v.getSourceName();
            }

            VarSet dichot = varsets.get(id);
            individualSets.put(id, convertFromFlag(dichot, label, mrFormat));

        }

        return individualSets;
    }

    private static VarSet convertFromFlag(VarSet dichot, String labelToUseForYesCategory, Format mrFormat) {
        String[] categories = new String[]{labelToUseForYesCategory};
        // Only the first data array is converted; verifySets ensures degree one.
        DataArray original = dichot.getData()[0];
        double[] converted = new double[original.size()];
        if (original.isCategorical()) {
            // if the domain has more than one category, then any value that doesn't
            // equal the first category ("no" value) is a "yes"
            List<String> domainCats = dichot.getDomain().getDimensionDomain(0).getCategories();
            String defaultNoLabel = null;
            // With two or more categories the first counts as "no"; with a single category, "no"
            // is decided by the literal values below.
            if (domainCats.size() > 1) {
                defaultNoLabel = domainCats.get(0);
            }
            for (int i = 0; i < converted.length; i++) {
                String val = original.getString(i);
                if (val == null) {
                    converted[i] = Double.NaN;
                } else if (defaultNoLabel != null) {
                    // "No" and missing values become NaN, so only "yes" cases remain in the
                    // single-category array.
                    converted[i] = val.equals(defaultNoLabel) ? Double.NaN : 1.0;
                } else {
                    // Without a "no" category, a value is "no" only if it is 0, false, f, no or n.
                    if (val.equalsIgnoreCase("0")) {
                        converted[i] = Double.NaN;
                    } else if (val.equalsIgnoreCase("false")) {
                        converted[i] = Double.NaN;
                    } else if (val.equalsIgnoreCase("f")) {
                        converted[i] = Double.NaN;
                    } else if (val.equalsIgnoreCase("no")) {
                        converted[i] = Double.NaN;
                    } else if (val.equalsIgnoreCase("n")) {
                        converted[i] = Double.NaN;
                    } else {
                        converted[i] = 1.0;
                    }
                }
            }
        } else {
            // A positive value is yes, anything else is non-yes
            for (int i = 0; i < converted.length; i++) {
                // Zero, negative and NaN values all become NaN.
                converted[i] = original.getValue(i) > 0 ? 1.0 : Double.NaN;
            }
        }
        DataArray convertedDataArray = DataArrays.createStringArray(converted, categories, mrFormat);

        Domain simpleDomain = Domain.makeSimpleCategoricalDomain(categories);
        // Cases and info are taken from the dichotomous set, keeping row alignment.
        return new VarSet(new DataArray[]{convertedDataArray}, simpleDomain, dichot.getCases(), dichot.getInfo());
    }

    public static void verifySets(String[] ids, Map<String, VarSet> varsets) throws MultipleResultVarSetException {
        // A null or single-id set is rejected; the loop below assumes every id is present in
        // varsets.
        if (ids == null || ids.length < 2) {
            throw new MultipleResultVarSetException("There are not enough variables in the set");
        }

        for (String id : ids) {
            if (varsets.get(id).degree() != 1) {
                throw new MultipleResultVarSetException("There must be a single variable per contributing VarSet");
            }
        }
    }

    public String[] getComponentCategories(DataPool pool) throws VisualizationException {
        if (categoricalComponents) {
            // union of the categories of all component variables, in order
            Set<String> cats = new LinkedHashSet<String>();
            for (String id : responseVarNames) {
                Variable v = pool.getVariableFromId(id.trim());
                cats.addAll(v.getDomain(pool.pool).getCategories());
            }
            return cats.toArray(new String[cats.size()]);
        } else {
            // In the dichotomous case, each variable in
            // the mr set is named after a category.
            // We need to get the labels from the variable definition if they
            // exist,
            String[] cats = new String[responseVarNames.length];
            // One category per variable, in set order, matching the names used by
            // translateFromDichotomous.
            for (int i = 0; i < responseVarNames.length; i++) {
                Variable v = pool.getVariableFromId(responseVarNames[i].trim());
                cats[i] = v.getLabel();
                if (cats[i] == null) {
                    cats[i] = v.getSourceName();
                }
            }
            return cats;

        }

    }
}
