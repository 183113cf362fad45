/*
 * Turns a union of intersect specifications into a predicate over CellKeys, optionally negated.
 * makeRule maps each faceting layer's variable to its layer, drops intersections whose where
 * clauses contradict a layer's fixed value, and converts the rest into IntersectionRules. Rules
 * made only of single-category includes are stored as plain string arrays matched by position; the
 * others stay as IntersectionRule objects. appliesTo ORs all stored clauses, then inverts the
 * result when converse is set.
 */
package com.qualara.vis.model.graphics.actionList;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActionListRule
{

    public static ActionListRule makeRule(UnionSpecification unionSpecification,
        Boolean applyToConverse, Map<String,Integer> varMap)
            throws BadParameterException
    {

        Map<VariableSpecification,LayerSpecification> layers = makeLayerMap(unionSpecification);
        // Only Boolean.TRUE sets converse; null counts as false. With a null union and converse
        // true, the rule has no clauses and isAlwaysTrue.
        ActionListRule rule = new ActionListRule( Boolean.TRUE.equals(applyToConverse) );

        if (unionSpecification!=null) {
            IntersectSpecification[] intersectSpecifications = unionSpecification.getIntersectSpecifications();
            for (int i = 0; i < intersectSpecifications.length; i++) {
                IntersectSpecification intersectSpecification = intersectSpecifications[i];
                // An intersection whose filters cannot hold on this layer contributes nothing, and
                // its where clauses are never validated by makeIntersectionRule.
                if (rule.checkLayersApply(intersectSpecification,layers)) {
                    rule.add(rule.makeIntersectionRule(intersectSpecification, varMap));
                }
            }
        }
        return rule;
    }

    private static Map<VariableSpecification, LayerSpecification> makeLayerMap(Specification spec)
    {
        HashMap<VariableSpecification, LayerSpecification> result =
            new HashMap<VariableSpecification, LayerSpecification>();
        // A null specification yields an empty map, so no intersection is filtered by layer.
        if (spec==null) return result;
        GraphSpecification graph = spec.findAncestorOfType(GraphSpecification.class);
        // Layers are keyed by their variable, so a later layer on the same variable replaces an
        // earlier one.
        LayerSpecification[] layers = graph.getFacetingChild().getLayers();
        for (int i = 0; i < layers.length; i++) {
            LayerSpecification layer = layers[i];
            result.put(layer.getVariable(),layer);
        }
        return result;
    }

    /**
     * Simple clauses hold one category or null per key position; complex clauses keep their
     * IntersectionRule.
     */
    private final List<IntersectionRule> complexClauses = new LinkedList<IntersectionRule>();
    private final List<String[]> simpleClauses = new LinkedList<String[]>();
    private final boolean converse;

    public boolean isAlwaysTrue()
    {
        // A negated rule with no clauses matches every key, because the empty OR is false and is
        // then inverted.
        return converse && complexClauses.size()+simpleClauses.size()==0;
    }

    private ActionListRule(boolean converse)
    {
        this.converse = converse;
    }

    public boolean appliesTo(CellKey cellKey)
    {
        boolean applies = false;
        // Simple array matches are tried before complex clauses; either kind succeeding is enough.
        for(Iterator iter = simpleClauses.iterator(); iter.hasNext(); ) {
            String[] strings = (String[]) iter.next();
            if (match(strings,cellKey)) {
                applies = true;
                break;
            }
        }
        if (!applies) {
            for(Iterator iter = complexClauses.iterator(); iter.hasNext(); ) {
                IntersectionRule clause = (IntersectionRule)iter.next();
                if (clause.appliesTo(cellKey)) {
                    applies = true;
                    break;
                }
            }
        }
        return converse ? !applies : applies;
    }

    private void add(IntersectionRule rule)
    {
        if (rule.isSimple()) {
            simpleClauses.add(rule.toArray());
        } else {
            complexClauses.add(rule);
        }
    }

    private boolean checkLayersApply(IntersectSpecification intersectSpecification,
        Map<VariableSpecification, LayerSpecification> layerMap)
            throws BadParameterException
    {       
        WhereSpecification[] whereSpecifications = intersectSpecification.getWhereSpecifications();
        Boolean validFilter = true;
        for (int i = 0; i < whereSpecifications.length; i++) {
            WhereSpecification whereSpecification = whereSpecifications[i];
            VariableSpecification variableSpecification = whereSpecification.getVariableSpecification();
            LayerSpecification layer = layerMap.get(variableSpecification);
            if (layer!=null) {
                String[] included = whereSpecification.getIncludeCategories();
                String[] excluded = whereSpecification.getExcludeCategories();
                // When excluded categories exist, included ones are ignored here; matching the
                // layer's value invalidates the intersection.
                if (excluded.length>0) {
                    for (int j = 0; j < excluded.length; j++) {
                        String s = excluded[j];
                        if (s.equals(layer.getValue())) validFilter = false;
                    }
                } else {
                    // If both lists are empty, applies stays false, so the intersection is dropped
                    // for a layered variable.
                    boolean applies = false;
                    for (int j = 0; j < included.length; j++) {
                        String s = included[j];
                        if (s.equals(layer.getValue())) {
                            applies = true;
                            break;
                        }
                    }
                    if (!applies) {
                        validFilter = false;
                    }
                }                                
            }
        }
        return validFilter;
    }

    private IntersectionRule makeIntersectionRule(IntersectSpecification intersectSpecification, Map<String, Integer> variableMap)
        throws BadParameterException
    {
        IntersectionRule rule = new IntersectionRule();
        WhereSpecification[] whereSpecifications = intersectSpecification.getWhereSpecifications();
        for (int i = 0; i < whereSpecifications.length; i++) {
            WhereSpecification whereSpecification = whereSpecifications[i];
            String[] included = whereSpecification.getIncludeCategories();
            String[] excluded = whereSpecification.getExcludeCategories();
            // Mixing includes and excludes in one where clause is rejected outright.
            if (included.length>0 && excluded.length>0) {
                throw new BadParameterException("exclude",
                    "Cannot specify to both include and exclude categories in a WhereSpecification.");
            }
            VariableSpecification variableSpecification = whereSpecification.getVariableSpecification();
            if (variableSpecification!=null) {
                // Levels in varMap are 1-based: level 2 becomes dimension 1, compared with
                // cellKey.get(1). Unknown variables, and where clauses with no variable, add no
                // condition.
                Integer level = variableMap.get(variableSpecification.getId());
                if (level==null) {
                    Log.finest(
                        "ActionListRule","makeIntersectionRule",
                        "Variable " + variableSpecification.getId() + " will be ignored");
                } else if (included.length>0) {
                    rule.addIncludeRule( level.intValue()-1, included );
                } else {
                    // This branch also handles a clause with no categories at all, giving an
                    // exclude of nothing, which matches any key long enough for that dimension.
                    rule.addExcludeRule( level.intValue()-1, excluded );
                }
            }
        }
        return rule;
    }

    private boolean match(String[] strings, CellKey key)
    {
        // Positions past the key's end cannot match, so shorter keys fail.
        if (key.size()<strings.length) {
            return false;
        }
        for (int i = 0; i < strings.length; i++) {
            // A null entry is a wildcard: {null,"B"} matches ("X","B","Z") but not ("X","C").
            if (strings[i]==null) continue;
            if (!strings[i].equals( key.get(i) )) return false;
        }
        return true;
    }

}
