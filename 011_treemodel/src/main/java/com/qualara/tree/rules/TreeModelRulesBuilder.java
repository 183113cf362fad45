package com.qualara.tree.rules;

import com.qualara.tree.treemodel.IMetadata;
import com.qualara.tree.treemodel.ITreeModel;
import com.qualara.tree.treemodel.ITreeNode;
import com.qualara.util.expression.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the rule expression that selects the records of tree nodes: for each node, the
 * conditions on the path from the root to it, all of which must hold; for several nodes, any of
 * those.
 */
public class TreeModelRulesBuilder {

    /**
     * @param model the tree model
     * @param metadata the variables of the model
     * @param nodes the nodes whose records are to be selected
     * @param options the export options (surrogates)
     * @return the rule expression
     */
    public static Node generateRules(ITreeModel model, IMetadata metadata, ITreeNode[] nodes,
                                     RulesExportOptions options) {
        // Null nodes are skipped. options must not be null, since its surrogate flag is read for
        // every node.
        List nodeRules = new ArrayList();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodeRules.add(pathRule(nodes[i], options.isWithSurrogates()));
            }
        }
        if (nodeRules.size() == 0) {
            // With no nodes nothing is selected.
            return new Node(Node.FALSE);
        }
        if (nodeRules.size() == 1) {
            return (Node) nodeRules.get(0);
        }
        return new Node(Node.OR, (Node[]) nodeRules.toArray(new Node[nodeRules.size()]));
    }

    private static Node pathRule(ITreeNode node, boolean withSurrogates) {
        List conditions = new ArrayList();
        // Walks from the node up to the root; inserting at 0 keeps the conditions in root-first
        // order. TRUE predicates, such as a root's default, add nothing.
        for (ITreeNode n = node; n != null; n = n.getParent()) {
            Node predicate = expand(n.getPredicate(), withSurrogates);
            if (predicate.getType() != Node.TRUE) {
                conditions.add(0, predicate);
            }
        }
        if (conditions.size() == 0) {
            // A path with no conditions, such as the root alone, selects all records.
            return new Node(Node.TRUE);
        }
        if (conditions.size() == 1) {
            return (Node) conditions.get(0);
        }
        return new Node(Node.AND, (Node[]) conditions.toArray(new Node[conditions.size()]));
    }

    /**
     * Replaces the surrogate compounds: without surrogates by their first condition; with them by
     * "first, or (first variable missing and second), or ...".
     */
    private static Node expand(Node predicate, boolean withSurrogates) {
        if (predicate.getType() == Node.SURROGATE) {
            if (!withSurrogates) {
                // Only the first condition is kept. It is expanded too, since it may itself hold
                // compounds.
                return expand(predicate.getChild(0), false);
            }
            Node any = new Node(Node.OR);
            List missing = new ArrayList();
            for (int i = 0; i < predicate.getChildCount(); i++) {
                Node condition = expand(predicate.getChild(i), true);
                // SURROGATE(a, b, c) becomes OR(a, AND(MISSING(va), b), AND(MISSING(va),
                // MISSING(vb), c)), where va and vb are the first variables of a and b.
                if (missing.size() == 0) {
                    any.addChild(condition);
                } else {
                    Node all = new Node(Node.AND, (Node[]) missing.toArray(new Node[missing.size()]));
                    all.addChild(condition);
                    any.addChild(all);
                }
                // Read from the unexpanded child. A child with no variable adds no missing test,
                // so later conditions do not depend on it.
                String variable = predicate.getChild(i).getFirstVariable();
                if (variable != null) {
                    missing.add(new Node(Node.IS_MISSING, new Node[] {new Node(Node.VARIABLE, variable)}));
                }
            }
            return any;
        }
        if (predicate.getType() == Node.AND || predicate.getType() == Node.OR || predicate.getType() == Node.NOT) {
            // AND, OR and NOT are copied, so the node's own predicate is never changed; other
            // nodes are returned as they are, not copied.
            Node copy = new Node(predicate.getType());
            for (int i = 0; i < predicate.getChildCount(); i++) {
                copy.addChild(expand(predicate.getChild(i), withSurrogates));
            }
            return copy;
        }
        return predicate;
    }
}
