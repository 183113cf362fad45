package com.qualara.vis.specification;

import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;

import java.util.Collections;
import java.util.Set;

/**
 * Class to represent token specifications.
 */
public class TokenMappingSpecification extends AbstractSpecification
{
	
	private static final String VARIABLE = "variable";
	private static final String VALUE_TOKEN = "valueToken";
	private static final String COLUMN_TOKEN = "columnToken";
	
	/**
	 * "variable" is declared as a reference attribute. Setting an undeclared attribute to a
	 * specification raises UndeclaredReferenceException.
	 */
	private static final Set REFERENCE_ATTRIBUTES = Collections.singleton(VARIABLE);
	
	/** Default constructor.  Initializes all attributes to null. */
	public TokenMappingSpecification() 
	{
		this(null, null, null);
	}
	
	/**
	 * Constructor 
     * @param variableSpecification The variable.
     * @param valueToken The value token to use the values to populate the label.
     */
    public TokenMappingSpecification(final VariableSpecification variableSpecification, final String valueToken)
    {
        this(variableSpecification, valueToken, null);
    }
    
    /**
     * Constructor 
     * @param variableSpecification The variable.
     * @param valueToken The value token to use the values to populate the label.
     * @param columnNameToken The column name token to use the column name to populate the label.
     */
	public TokenMappingSpecification(final VariableSpecification variableSpecification, final String valueToken,
			final String columnNameToken)
	{
		// The reference set must reach the superclass before setVariable runs, or the reference
		// assignment would be rejected.
		super(REFERENCE_ATTRIBUTES);
		setVariable(variableSpecification);
		setValueToken(valueToken);
		setColumnNameToken(columnNameToken);
	}

	
    /**
     * Get a format specification.
     * @return null or a child FormatSpecification.
     */
    public FormatSpecification getFormatChild()
    {
    	return getChild(FormatSpecification.class);
    }
    
    /**
     * Set a format specification.  Replaces any existing one.  Use null to clear.
     * @param format null or a FormatSpecification
     */
    public void setFormatChild(final FormatSpecification format)
    {
    	// The old child is removed first, so at most one FormatSpecification child remains. With a
    	// null argument the child is only cleared.
    	remove(getFormatChild());
    	add(format);
    }

    
    /**
     * Set a summary statistic specification.  Replace any existing one.  Use null to clear.
     * @param summarySpecification a SummaryStatisticSpecification or null
     */
    public void setSummaryChild(final SummaryStatisticSpecification summarySpecification)
    {
    	// The same replace-then-add order keeps at most one SummaryStatisticSpecification child.
    	remove(getSummaryChild());
    	add(summarySpecification);
    }
    
    /**
     * Get a summary statistic specification.
     * @return null or a child SummaryStatisticSpecification
     */
    public SummaryStatisticSpecification getSummaryChild()
    {
    	return getChild(SummaryStatisticSpecification.class);
    }

	/**
     * Define the value (data entry) token to use as a token to populate the label.  When the label
     * contains this token, it will be substituted with the value.
     * @return null, the token's id, or the token itself.
	 */
	public String getValueToken()
    {
        return getAttributeAsString(VALUE_TOKEN);
    }
    
    /**
     * Set the value (data entry) token to use as a token to populate the label.  Use a null token
     * to remove the association.
     * @param valueToken null or the token to replace with the value (data entry)from the associated variable.
     *  It may be the token's id or the token itself.
     */
    public void setValueToken(final String valueToken) 
    {
        setAttribute(VALUE_TOKEN, valueToken);
    }
    
    /**
     * Define the column name token to use as a token to populate the label.  When the label
     * contains this token, it will be substituted with the column name.
     * @return null, the token's id, or the token itself.
     */
    public String getColumnNameToken()
    {
        return getAttributeAsString(COLUMN_TOKEN);
    }
    
    /**
     * @param columnNameToken the token to replace with the column name.
     *   It may be the token's id or the token itself.
     */
    public void setColumnNameToken(final String columnNameToken)
    {
    	setAttribute(COLUMN_TOKEN, columnNameToken);
    }
    
    /**
     * Get the variable.
     * @return null or the variable.
     */
    public VariableSpecification getVariable()
    {
        // The cast assumes only a VariableSpecification is ever stored under "variable", which
        // setVariable ensures.
        return (VariableSpecification) getAttributeAsSpecification(VARIABLE);
    }
    
    /**
     * Set the variable.  Setting to null will remove the variable.
     * @param variableSpecification The variable to set or null to remove it.
     */
    public void setVariable(final VariableSpecification variableSpecification)
    {
        setAttribute(VARIABLE, variableSpecification);
    }
    

}
