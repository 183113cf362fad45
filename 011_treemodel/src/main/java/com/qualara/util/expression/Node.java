package com.qualara.util.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a boolean expression tree: a logical operator over child expressions, a comparison of
 * a variable with constants, a variable or a constant. Tree node predicates and the rules
 * exported from them are held in this form.
 */
public class Node {

    /** Always true; no children. */
    public static final int TRUE = 0;
    /** Always false; no children. */
    public static final int FALSE = 1;
    /** All children hold. */
    public static final int AND = 2;
    /** Any child holds. */
    public static final int OR = 3;
    /** The single child does not hold. */
    public static final int NOT = 4;
    /** Comparisons: children are a VARIABLE and a CONSTANT. */
    public static final int EQUAL = 5;
    public static final int NOT_EQUAL = 6;
    public static final int LESS_THAN = 7;
    public static final int LESS_OR_EQUAL = 8;
    public static final int GREATER_THAN = 9;
    public static final int GREATER_OR_EQUAL = 10;
    /** The single VARIABLE child has a missing value. */
    public static final int IS_MISSING = 11;
    /** The first child (a VARIABLE) equals one of the following CONSTANT children. */
    public static final int IN = 12;
    /** The first child (a VARIABLE) equals none of the following CONSTANT children. */
    public static final int NOT_IN = 13;
    /**
     * The first child holds; each following child is a surrogate used when the variables of the
     * ones before it are missing.
     */
    public static final int SURROGATE = 14;
    /** A variable; the value is its name. */
    public static final int VARIABLE = 15;
    /** A constant; the value is its text as written in the model. */
    public static final int CONSTANT = 16;

    /**
     * The value is used only by VARIABLE and CONSTANT. It is null for nodes built by the other two
     * constructors.
     */
    private final int mType;
    private final Object mValue;
    private final List mChildren = new ArrayList();

    public Node(int type) {
        // The cast selects the value constructor. A bare null would select the Node[] constructor,
        // whose loop fails on null.
        this(type, (Object) null);
    }

    public Node(int type, Object value) {
        mType = type;
        mValue = value;
    }

    public Node(int type, Node[] children) {
        this(type, (Object) null);
        for (int i = 0; i < children.length; i++) {
            addChild(children[i]);
        }
    }

    public int getType() {
        return mType;
    }

    public Object getValue() {
        return mValue;
    }

    /**
     * Children keep insertion order, which IN, NOT_IN and SURROGATE rely on.
     */
    public void addChild(Node child) {
        mChildren.add(child);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public Node getChild(int index) {
        return (Node) mChildren.get(index);
    }

    /**
     * @return true for the comparison types (EQUAL to GREATER_OR_EQUAL)
     */
    public boolean isComparison() {
        // This relies on the comparison codes being consecutive, from 5 to 10. IS_MISSING, IN and
        // NOT_IN are not comparisons.
        return mType >= EQUAL && mType <= GREATER_OR_EQUAL;
    }

    /**
     * @return the name of the first variable met in a depth-first walk, or null
     */
    public String getFirstVariable() {
        // For a comparison, IS_MISSING, IN or NOT_IN this is its variable. For a logical operator
        // it is the first variable found among its children. TRUE and FALSE give null.
        if (mType == VARIABLE) {
            return (String) mValue;
        }
        for (int i = 0; i < mChildren.size(); i++) {
            String name = getChild(i).getFirstVariable();
            if (name != null) {
                return name;
            }
        }
        return null;
    }
}
