/*
 * Represents one data variable built from a source, derived or expression specification, holding
 * its id, label, format, categorical and weight flags and, once set, a column and a resolved
 * domain. The static factories only fill fields. The column comes from makeColumn or setColumn,
 * and the domain from getDomain or createDomainForVariable. getDomain caches what it builds and
 * tries three cases in order: an implicit data domain over the column, a domain computed from an
 * expression found in the pool, or a column-less data domain. A column should be set before the
 * domain is first resolved, because a cached domain is never rebuilt. makeDomain turns the
 * resolved domain into an algebra domain.
 */
package com.qualara.vis.model.data.column;

import com.qualara.vis.Source;
import com.qualara.vis.engine.builder.DataBuilder;
import com.qualara.vis.engine.builder.DataPool;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.Describable;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domains;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;

import java.util.List;
import java.util.Map;

public final class Variable implements Describable {
    /**
     * Every domain id built here is this prefix plus the variable id, so id "sales" gives
     * "#sales".
     */
    private static final char VARIABLE_DOMAIN_ID_PREFIX = '#';
    private final Source source;
    private final String sourceName;
    /**
     * Mutable through setCategorical. It chooses a string or number column in makeColumn and a
     * categorical or continuous domain when one is built.
     */
    private boolean categorical;        // whether the variable is categorical
    private final boolean isWeight;
    /**
     * Can be null for derived and expression variables that have neither a display format nor a
     * label variable.
     */
    private final Format format;        // format assigned to this variable

    /** id for variable */
    private final String id;
    private final String label;

    /** pattern to use if input values are strings */
    private final String inputDateFormatPattern;

    /** domain for this variable */
    private Domain domain;

    /* Column for this variable, if we have data for it. */
    private Column column;

    private Variable(String id, String label, Source source, String sourceName, boolean isCategorical,
                     boolean isWeight, Format format, String inputDateFormatPattern) {
        this.id = id;
        this.label = label;
        this.source = source;
        this.sourceName = sourceName;
        this.categorical = isCategorical;
        this.isWeight = isWeight;
        this.format = format;
        this.inputDateFormatPattern = inputDateFormatPattern;
    }

    /**
     * Falls back to the source name when the specification gives no label.
     */
    private static String getLabel(SourceVariableSpecification s)
    {
        if (s.getLabel() == null)
        {
             return s.getSourceName();
        } else
        {
            return s.getLabel();
        }
    }

    
    public static Variable makeSource(SourceVariableSpecification s, 
            Source dataSource, FormatBuilder f) throws VisualizationException {
        String id = s.getId();
        String label = getLabel(s);
        String sourceName = s.getSourceName();
        // A missing (null) flag is read as false by getBooleanValue.
        boolean isCategorical = getBooleanValue(s.getCategorical());
        boolean isWeight = getBooleanValue(s.getWeight());
        Format format = makeFormat(f,s.getDisplayFormatChild(),s);
        // Only source variables get this fallback, which is built from their input date pattern
        // and the categorical flag.
        if (format == null) {
            format = f.makeDefaultFormat(s.getInputDateFormatPattern(), isCategorical);
        }
        String inputDateFormatPattern = s.getInputDateFormatPattern();
        return new Variable(id,label,dataSource,sourceName,isCategorical,isWeight,format,inputDateFormatPattern);
    }

    public static Variable makeDerived(DerivedVariableSpecification d, 
            Source dataSource, FormatBuilder f) throws VisualizationException {
        String id = d.getId();
        String label = d.getLabel();
        // Derived variables keep the data source but have no source name or input date pattern.
        String sourceName = null;
        boolean isCategorical = getBooleanValue(d.getCategorical());
        boolean isWeight = getBooleanValue(d.getWeight());
        Format format = makeFormat(f,d.getDisplayFormatChild(),d);
        String inputDateFormatPattern = null;
        return new Variable(id,label,dataSource,sourceName,isCategorical,isWeight,format,inputDateFormatPattern);
    }

    public static Variable makeExpression(ExpressionVariableSpecification d, 
            FormatBuilder f) throws VisualizationException {
        String id = d.getId();
        String label = d.getLabel();
        String sourceName = null;
        // Expression variables have no data source either, so they are set apart from derived ones
        // only by how their domain is resolved.
        Source dataSource = null;
        boolean isCategorical = getBooleanValue(d.getCategorical());
        boolean isWeight = getBooleanValue(d.getWeight());
        Format format = makeFormat(f,d.getDisplayFormatChild(),d);
        String inputDateFormatPattern = null;
        return new Variable(id,label,dataSource,sourceName,isCategorical,isWeight,format,inputDateFormatPattern);
    }

    

    private static Format makeFormat(FormatBuilder formatBuilder, FormatSpecification formatChild, 
    		VariableSpecification v) throws VisualizationException 
    {
        // Null when the specification has no format child. A plain locale format is then used only
        // if a label variable is set, and otherwise null is returned.
        Format format = formatBuilder.buildIfPresent(formatChild);
        if (format == null)
            if (v.getLabelVariable() != null)
              format = new Format(formatBuilder.getLocale());
        return format;
    }

    public static Variable makeTestVariable(String variableId, boolean isCategorical, Format format, Source dataSource)
    {
        // The id doubles as the source name. The variable has no label and no input date pattern,
        // and it is never a weight.
        return new Variable(variableId,null,dataSource,variableId,isCategorical,false,format,null);
    }

    public Column makeColumn() {
        // The chosen column is stored in the field, so a later getDomain builds its implicit
        // domain from it. Requires a non-null source for its ID.
        if (categorical) {
            column = Column.makeString(id,inputDateFormatPattern,format,null,source.getID());
        } else {
            column = Column.makeNumber(id,inputDateFormatPattern,format,null,source.getID());
        }
        return column;
    }

    private static boolean getBooleanValue(Boolean value)
    {
        if (value == null) return false;
        else return value.booleanValue();
    }

    public boolean isWeight()
    {
        return isWeight;
    }
    

    
    /**
     * Returns the domain of this variable. A domain that has already been
     * resolved is returned as is; otherwise one is built from the column,
     * the expression or the data information.
     */
    public Domain getDomain(Pool pool) throws VisualizationException
    {
    	// 1. If we have already resolved it
        if (domain == null)
        {
        	// 2. If we have a column assigned, use an implicit domain
        	if (column != null) {
        		// A column takes priority over any expression, and the result is cached in the
        		// field.
        		this.domain = createImplicitDomain();
        	}
        	
        	else {
        	
        	// The data specification is looked up by the source's ID; a variable with a null
        	// source has none.
        	DataSpecification p = (source == null) ? null : (DataSpecification)pool.get(Pool.GENERAL, source.getID());
        	// The pool keeps expressions under the variable id, and a non-null value marks an
        	// expression-defined variable.
        	String expression = (String) pool.get(Pool.EXPRESSION,getId());
        	if (expression != null) {
        		// 3. Domain from the expression
        		
        		this.domain = createExpressionDomain(expression,pool,(p == null) ? null : p.getTop());
        	} else {
        		// 4. Otherwise create domain from scratch
        		//    based on data information.
                String domainId = VARIABLE_DOMAIN_ID_PREFIX + id;
                // The domain is treated as a date domain only when a format exists and it has a
                // date-time type.
                boolean isDate = (this.format != null) && (this.format.getDateTimeType() != null);
                     
                String variableId = getId();
                // Column-less data domain built from the id, flags and format alone.
                return Domain.makeDataDomain(domainId,this.categorical,isDate,this.format,variableId,null);
        	}
        	} 
        }
        return this.domain;
    }
    
    private Domain createExpressionDomain(String expression, Pool pool, VisualizationSpecification top) throws VisualizationException
    {
        // Unresolved VarSets for this particular expression
        Map unresolvedVarsets = DataBuilder.makeSimpleVarsets(pool, Purpose.COORDINATE);
    	// Parses the expression against the pool's simple varsets for coordinate purpose. The
    	// resulting varset's domain supplies the values.
    	VarSet varset = Algebra.makeVarset(expression, unresolvedVarsets, Purpose.COORDINATE);
        
    	String domainId = VARIABLE_DOMAIN_ID_PREFIX + id;
    	if (isCategorical()) {
            // Index 0 reads the first dimension of the varset's domain.
            List categories = varset.getDomain().getCategories(0);
    		return Domain.makeCategoricalDomain(domainId,categories,this.format);
    	}
    	Range range = varset.getDomain().getBounds(0);
        return Domain.makeContinuousDomain(domainId, range, this.format);
    }
    
    public String getLabel()
    {
    	return label;
    }

    public Format getFormat()
    {
        return format;
    }
    
    public AString describe(String predicate, int i, Format f)
    {
        String ret = null;
    	// Returns null for an unknown predicate or a null field, for example "sourceName" on a
    	// derived variable. Otherwise the value is wrapped as is or formatted with f.
    	if ("id".equals(predicate))
    		ret = id;
        if ("label".equals(predicate))
            ret = label;
        if ("sourceName".equals(predicate))
            ret = sourceName;
        if (ret==null) return null;
        if (f == null) return new AString(ret);
        else return f.format(ret);
    }

	public int getItemCount() {
		return 1;
	}

	public String getId() {
		return id;
	}

	public Source getSource() {
		return source;
	}

    public String getSourceName() {
        return sourceName;
    }

    public boolean isCategorical() {
        return this.categorical;
    }

    public void setCategorical(boolean v) {
        this.categorical = v;
    }

    /**
     * Make an algebra domain for this variable from its resolved domain.
     * 
     * @param pool The {@link Pool} used to resolve the domain.
     * @return The algebra domain.
     */
	public com.qualara.vis.model.algebra.domain.Domain makeDomain(Pool pool) throws VisualizationException
	{

        // May build and cache the domain as a side effect.
        Domain variableDomain = getDomain(pool);

        // Uses the current categorical flag, which setCategorical may have changed after the
        // domain was cached.
        if (isCategorical())
		{
            return Domains.categorical(variableDomain.getCategories());
		}
        else
		{
            return Domains.continuous(variableDomain.getRange());
		}
    }

    public Format getFormat(FormatBuilder formatBuilder) {
        if (getFormat() != null)
            return getFormat();
        if (isCategorical())
          return new Format(formatBuilder.getLocale());
        else
          return new Format(formatBuilder.getLocale());
    }

    public void createDomainForVariable(VariableSpecification varSpec, DataPool source) throws VisualizationException {
        // Without a specification or a domain in it, an implicit domain over the current column is
        // used, and that column may still be null. Either branch replaces any cached domain.
        if ((varSpec == null) || (varSpec.getDomain() == null)) {
            domain = createImplicitDomain();
        }
        else {
            DomainSpecification dspec = varSpec.getDomain();
            domain = source.getDomain(dspec);
        }
    }

    private Domain createImplicitDomain() throws VisualizationException {
        String domainId = VARIABLE_DOMAIN_ID_PREFIX + id;
        boolean isDate = (this.format != null) && (this.format.getDateTimeType() != null);

        String variableId = getId();
        // Passes the column, unlike the column-less domain built in getDomain.
        return Domain.makeDataDomain(domainId,this.categorical,isDate,this.format,variableId,column);
    }

    public Column getColumn() {
        return column;
    }

    public static Variable makeVariable(VariableSpecification variableSpec, Source ds, FormatBuilder formatBuilder) throws VisualizationException {
        // Only source specifications are handled here. Derived and expression specifications throw
        // UnsupportedOperationException.
        if (variableSpec instanceof SourceVariableSpecification) {
            return makeSource((SourceVariableSpecification)variableSpec,ds,formatBuilder);
        }
        else {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Affects the domain only if it is set before the domain is cached.
     */
    public void setColumn(Column c) { column=c; }
}
