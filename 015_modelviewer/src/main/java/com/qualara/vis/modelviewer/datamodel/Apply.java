package com.qualara.vis.modelviewer.datamodel;

import com.qualara.vis.modelviewer.util.FormatUtil;

import java.util.Locale;

/**
 * <p> Apply is an element within DerivedField or as a sub-element of Apply. There are three kinds of functions 
 * within arithmetic expression: arithmetic operation, built-in function, and user-defined function. Built-in 
 * function is preceded by "xs:", while user-defined function is preceded by "py:". The argument for arithmetic 
 * operation and built-in function are section. The arguments for user-defined function depend on the definition of 
 * this function. </p>
 * <p> The attribute is stated below. </p>
 * <table><caption/>
 *      <tr><td>function</td><td>specifies the name of the function. The name may be any of the binary infix operator, built-in function, or user-defined function. All the functions are case-sensitive.</td></tr>
 * </table>
 * <p> The sub-elements are stated below. </p>
 * <table><caption/>
 *      <tr><td>Unary</td><td>An Unary specifies an argument to a function and thus has to be used in conjunction with an Apply element only.</td></tr>
 *      <tr><td>Apply</td><td>Apply may be used to apply a function on other functions</td></tr>
 * </table>
 */
public class Apply
{   
    /**
     * <p> This enumeration represents the attribute within Apply element. </p>
     * <table><caption/>
     *      <tr><td>function</td><td></td></tr>
     * </table>
     */
    public enum ApplyAttribute
    {
        /**
         * <p> This attribute represents the function attribute for Apply element. </p>
         */
        function;
    }
  
    /**
     * Actual value of function attribute of the current element.
     */
    private final String function;

    private Apply left;

    private Apply right;

    private String field;

    private Double constant;

    /**
     * <p> Creates an Apply with given builtInFunction. </p>
     * @param builtInFunction the function within this element.
     */
    public Apply(String builtInFunction)
    {
        function = builtInFunction;
    }
    
    /**
     * @return the left
     */
    public Apply getLeft()
    {
        return left;
    }
    /**
     * @param left the left to set
     */
    public void setLeft(Apply left)
    {
        this.left = left;
    }

    /**
     * @return the right
     */
    public Apply getRight()
    {
        return right;
    }

    /**
     * @param right the right to set
     */
    public void setRight(Apply right)
    {
        this.right = right;
    }

    /**
     * @return the field
     */
    public String getField()
    {
        return field;
    }

    /**
     * @param field the field to set
     */
    public void setField(String field)
    {
        this.field = field;
    }

    /**
     * @return the constant
     */
    public Double getConstant()
    {
        return constant;
    }

    /**
     * @param constant the constant to set
     */
    public void setConstant(String constant)
    {
        // Parses immediately, so a malformed number throws NumberFormatException here rather than
        // later in toExpression. A null argument also throws.
        this.constant = Double.parseDouble(constant);
    }
    
    /**
     * Renders this node as an infix expression. A node with both children is rendered recursively;
     * otherwise a node with both a field and a constant becomes "(constant function fieldName)".
     * Any other combination gives an empty string, so a half-filled node drops out of the
     * expression.
     */
    public String toExpression( final OriginalFieldNameProvider originalFieldNameProvider, final Locale locale)
    {
        if(null != left && null != right)
        {
            // A line break is put after the operator of every nested pair, so deep trees render
            // across several lines.
            return "(" + left.toExpression(originalFieldNameProvider, locale) + function + "\n" + right.toExpression(originalFieldNameProvider, locale) + ")";
        }
        
        if(null != field && null != constant)
        {
            // The constant always comes before the operator and the field after it, whatever order
            // they had in the source. The field is shown by the name the provider maps it to.
            return "(" + FormatUtil.getFormattedValue(locale, constant, 3, 10) + function + originalFieldNameProvider.getFieldOriginalName(field) + ")";
        }
        
        return "";
    }
    
}
