package com.qualara.vis.engine.builder;

import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.BlendSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.DotSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.util.ParameterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Build expressions from elements in a visualization. Includes position, faceting, and table facet expressions.
 */
public final class ExpressionBuilder {
    
    private static final char LEFT_PAREN = '(';
    private static final char RIGHT_PAREN = ')';
    
    // operator characters
    private static final char CROSS = '*';
    private static final char DOT = '.';
    private static final char BLEND = '+';
    private static final char NEST = '/';
    
    private static final String UNITY = "1";
    
    /**
     * This class should not be instantiated.
     */
    private ExpressionBuilder() {}

    /**
     * Build the table facet expression from the faceting specification.
     * @param facetSpec the faceting specification
     * @return the table facet expression
     */
    public static String getTableFacetExpression(FacetingSpecification facetSpec) {
        if (facetSpec == null) {
            return null;
        }
        // The expression child will be the root of the facet expression tree
        Specification child = facetSpec.getExpressionChild();
        if (child == null) {
            return null;
        } else {
            // Every non-null root is wrapped in parentheses unless it is a variable or unity, so a
            // cross of 1 and a gives "(1*a)" while a single variable a gives "a".
            return getExpressionOperand(child);
        }
    }
    
    /**
     * Return a list of all the variables in the faceting expression
     * @param facetSpec the faceting specification
     * @return a list of variable references in the faceting expression
     */
    public static List<String> getTableFacetVariables(FacetingSpecification facetSpec) {
        if (facetSpec == null) {
            return null;
        }
        
        // The expression child will be the root of the facet expression tree
        Specification child = facetSpec.getExpressionChild();
        if (child == null) {
            return null;
        }
        
        List<String> facetVariables = new ArrayList<String>();
        // Terms are appended in left-to-right operand order; cross, dot and nest are flattened, so
        // nest(cross(c,d),e) yields [c, d, e].
        ExpressionBuilder.getVariablesFromExpression(child, facetVariables);
        return facetVariables;
    }

    /**
     * Collect the terms of a facet expression into the given list, recursing through cross, dot and nest operators.
     */
    private static void getVariablesFromExpression(Specification child, List<String> facetVariables) {
        if (child instanceof VariableSpecification) {
            facetVariables.add(child.getId());
        }  else if (child instanceof CrossSpecification || child instanceof DotSpecification || child instanceof NestSpecification) {
            // pull the child nodes from the operator tree
            ExpressionSpecification expression = (ExpressionSpecification) child;
            Specification[] children = expression.getOperands();
            for (int i = 0; i < children.length; i++) {
                getVariablesFromExpression(children[i], facetVariables);
            }
        } else if (child instanceof BlendSpecification) {
            // a blend is added as a single term holding its whole expression
            facetVariables.add(getExpressionOperand(child));
        } else if (child instanceof UnitySpecification) {
            // Unity keeps its slot in the list as "1", so list positions still line up with the
            // expression's operands.
            facetVariables.add(UNITY);
        } else {
            // Any other node type fails fast instead of being silently dropped from the variable
            // list.
            throw new IllegalStateException("Unsupported facet term: " + child);
        }
    }
    
    /**
     * Build a single expression operand, which can be a variable (the base case for recursion), or some recursive expression
     * @param child the expression operand
     * @return the operand as an expression string
     */
    private static String getExpressionOperand(Specification child) {
        // Determine the operator from the expression operand
        if (child instanceof VariableSpecification) {
            return getVariableExpression((VariableSpecification) child);
        } else if (child instanceof CrossSpecification) {
            return getExpression(child, CROSS);
        } else if (child instanceof DotSpecification) {
            return getExpression(child, DOT);
        } else if (child instanceof BlendSpecification) {
            return getExpression(child, BLEND);
        } else if (child instanceof UnitySpecification) {
            return UNITY;
        } else if (child instanceof NestSpecification) {
            return getExpression(child, NEST);
        } else {
            throw new IllegalStateException("Unsupported facet term: " + child);
        }
    }
    
    private static String getVariableExpression(VariableSpecification variable) {
        if (variable instanceof ExpressionVariableSpecification) {
            // Derived variables are wrapped so their own operators cannot bind with the
            // surrounding operator; an expression x+y becomes "(x+y)".
            return LEFT_PAREN + ((ExpressionVariableSpecification)variable).getExpression() + RIGHT_PAREN;
        } else {
            return variable.getId();
        }
    }
    
    /**
     * Builds the expressions among facet terms. The UNITY term will be represented as "1".
     * 
     * @param expressionSpec the operator node
     * @param operator the operator character placed between operands
     * @return the parenthesized expression
     */
    private static String getExpression(Specification expressionSpec, final char operator) {
        // Callers only pass cross, dot, blend or nest nodes here; any other type fails this cast.
        ExpressionSpecification expression = (ExpressionSpecification) expressionSpec;
        
        // pull the child nodes from the operator tree
        Specification[] children = expression.getOperands();
        StringBuilder s = new StringBuilder(40); // 40 is just an estimate
        s.append(LEFT_PAREN);
        // Every operator node is parenthesized regardless of nesting depth, so blend(a,b) inside
        // cross(c, ...) gives "(c*(a+b))" and precedence never has to be reasoned about.
        for (int i = 0; i < children.length; i++) {
            
            Specification spec = children[i];
            
            // The operator goes only between operands; a single operand yields "(x)" and zero
            // operands yield "()".
            if (i > 0) {
                s.append(operator);
            }
            s.append(getExpressionOperand(spec));
        }
        s.append(RIGHT_PAREN);
        
        return s.toString();
    }

    /**
     * Get the core position expression
     * 
     * @param elementSpec
     *            the graphic element
     * @return the position expression
     */
    public static String getElementExpression(ElementSpecification elementSpec) {
        return getCoordinatesExpression(elementSpec);
    }
    
    public static CoordinatesSpecification getCoordinatesForElement(ElementSpecification elementSpec) {
        // Determine which Coordinates System to use
        CoordinatesSpecification coordinates = elementSpec.getCoordinates();
        if (coordinates == null) {
            // fall back to the first coordinates of the parent graph
            GraphSpecification graph = (GraphSpecification) elementSpec.getParent();
            // Assumes the parent is a graph with at least one coordinates entry; otherwise the
            // cast or the index fails.
            coordinates = graph.getCoordinatesSpecifications()[0];
        }
        return coordinates;
    }

    /**
     * Build the cartesian version of the expression.
     * 
     * @param element
     *            the graphic element we are building the expression for
     * @return the expression
     */
    private static String getCoordinatesExpression(ElementSpecification element) {
        PositionSpecification[] positions = element.getPositions();
        // Explicit positions take priority and ignore x, y, z and the dot setting entirely.
        if (positions.length > 0) {
            return getPositionExpression(positions);
        }
        
        String dim1 = getDimensionExpression(element.getX());
        String dim2 = getDimensionExpression(element.getY());
        String dim3 = getDimensionExpression(element.getZ());

        char operator = CROSS;
        // A null dot setting means dot, so an unset element joins with '.' rather than '*'.
        boolean dotAll = ParameterUtil.get(element.getDotAll(), true);
        if (dotAll) {
            operator = DOT;
        }

        // Only trailing unity dimensions are trimmed; a missing middle one stays, so x and z with
        // no y give "xv*1*yv".
        if (!dim3.equals(UNITY)) {
            return dim1 + operator + dim2 + operator + dim3;
        } else if (!dim2.equals(UNITY)) {
            return dim1 + operator + dim2;
        } else if (!dim1.equals(UNITY)) {
            return dim1;
        } else {
            // With no dimension variables the expression is "1", never empty.
            return UNITY;
        }
    }

    /**
     * Build an expression string for the position expressions.
     * 
     * @param positions the positions of the graphical element for which we are building a position expression.
     * @return the position expression
     */
    private static String getPositionExpression(PositionSpecification[] positions) {
        StringBuilder result = new StringBuilder(40); // 40 is just an estimate
        for (int i = 0; i < positions.length; i++) {
            VariableSpecification positionVariable = positions[i].getVariable();
            if (i != 0) {
                // Positions are always crossed, whatever the dot setting is.
                result.append(CROSS);
            }
            
            String s = getVariableExpression(positionVariable);
            result.append(s);
        }
        return result.toString();
    }

    /**
     * get the expression for the variable of a dimension, or return UNITY (if no variable is given).
     * 
     * @param variable
     *            the variable of the dimension, may be null
     * @return the variable expression, or UNITY if no variable is associated with the dimension.
     */
    private static String getDimensionExpression(VariableSpecification variable) {
        if (variable == null) {
            return UNITY;
        }
        return getVariableExpression(variable);
    }

    /**
     * Build the 'statistic' expression from the statistic variables.
     * 
     * @param statVariables
     *            the statistic variables
     * @param useDot
     *            whether to use DOT operators (defaults to true)
     * @param pool
     *            the expression pool for variables
     * @return the statistic expression, or null if there are no variables
     */
    public static String getStatisticExpression(VariableSpecification[] statVariables, Boolean useDot, Pool pool) {
        // Null and empty arrays both give null, not an empty string.
        if (statVariables == null || statVariables.length < 1) {
            return null;
        }
        
        boolean dotAll = ParameterUtil.get(useDot, true);
        char operator = dotAll ? DOT : CROSS;

        StringBuilder s = new StringBuilder(40); // 40 is just an estimate

        for (int i = 0; i < statVariables.length; i++) {
            VariableSpecification statVariable = statVariables[i];
            String id = statVariable.getId();
            // With a null pool this returns null, which is appended as the text "null".
            String term = getExpressionVariable(id, pool);

            if (i > 0) {
                s.append(operator);
            }
            s.append(term);
        }
        
        return s.toString();
    }

    /**
     * Builds the expression for cluster coordinates.
     * 
     * @param elementSpec
     *            the graphic element
     * @param pool
     *            the expression pool for variables
     * @param frameSpec
     *            the graph containing the element
     * @param dot
     *            whether or not to use DOT operators
     * @return the expression for the cluster coordinates
     */
    public static String getClusterExpression(ElementSpecification elementSpec, Pool pool,
            GraphSpecification frameSpec, boolean dot) {
        StringBuilder coordinateFacetExpression = new StringBuilder(40); // 40 is just an estimate
        char operator = dot ? DOT : CROSS;
        writeClusterExpression(elementSpec, frameSpec, coordinateFacetExpression, pool, operator);
        return coordinateFacetExpression.toString();
    }

    /**
     * Write the expression for cluster coordinates into the passed StringBuilder (result).
     * 
     * @param elementSpec
     *            the graphic element we are processing to determine the cluster coordinates
     * @param frameSpec
     *            the graph containing the element
     * @param result
     *            the StringBuilder that we write into
     * @param pool
     *            the expression pool
     * @param operator
     *            the operator placed between cluster variables
     */
    private static void writeClusterExpression(ElementSpecification elementSpec, GraphSpecification frameSpec,
            StringBuilder result, Pool pool, char operator) {
        CoordinatesSpecification coordinates = elementSpec.getCoordinates();
        if (coordinates == null) {
            // just use the first set, rather than checking for polar, etc.
            coordinates = frameSpec.getCoordinatesSpecifications()[0];
        }

        String coordSpecID = coordinates.getId();
        // Get the top VisualizationSpecification to use for looking up the
        // referenced
        // CoordinatesSpecification.
        VisualizationSpecification visSpec = frameSpec.getTop();
        // The coordinates are looked up again by id in the top specification, so the id must
        // resolve there to a coordinates specification or the cast fails.
        CoordinatesSpecification coordSpec = (CoordinatesSpecification) visSpec.getSpecification(coordSpecID);

        // coordinates expression is a series of cluster expressions separated
        // by operators.

        boolean first = true;
        DimensionSpecification[] dimensionSpecifications = coordSpec.getDimensionSpecifications();

        // which ever dimension have a variable, write the operator (if necessary)
        // write the variable name
        for (int i = 0; i < dimensionSpecifications.length; i++) {
            DimensionSpecification dimensionSpecification = dimensionSpecifications[i];

            VariableSpecification clusterVariable = dimensionSpecification.getClusterVariable();
            // Dimensions without a cluster variable are skipped without leaving a "1" placeholder,
            // so operators appear only between present variables.
            if (clusterVariable != null) {
                if (!first) {
                    result.append(operator);
                } else {
                    first = false;
                }
                
                // produce an expression for the specific variable
                result.append(getExpressionVariable(clusterVariable.getId(), pool));
            }
        }
    }

    /**
     * Get the variable's expression from the pool. If no expression is found, return the variable name. If an
     * expression is found, surround it in parenthesis.
     * 
     * @param name
     *            the variable id to write the expression for
     * @param pool
     *            the pool to search for the expression
     * @return the expression contributed by the variable, or null if there is no pool.
     */
    public static String getExpressionVariable(final String name, Pool pool) {
        if(pool == null){
            // Callers get null rather than the bare name when no pool is given.
            return null;
        }
        String expression = (String) pool.get(Pool.EXPRESSION, name);
        if (expression != null) {
            // Pooled expressions are parenthesized like derived variables, so a pooled x+y becomes
            // "(x+y)".
            return LEFT_PAREN + expression + RIGHT_PAREN;
        } else {
            return name;
        }
    }

}
