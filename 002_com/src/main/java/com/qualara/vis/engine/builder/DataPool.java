/*
 * Builds Variable, Domain and Source objects on demand from a VisualizationSpecification and
 * caches them in the shared Pool, keyed by specification id. A variable request first checks the
 * pool. On a miss it finds the spec and dispatches on its type: source, derived, expression, or a
 * brushing variable when no spec exists. A source variable triggers reading of its whole source,
 * so every variable of that source is created, given domains, relabelled and aggregated together.
 * The object also acts as the DomainProvider passed back into Domain and Variable factories. Its
 * helper methods find a source or a representative weight column for derived variables.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Source;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.DecoratedSource;
import com.qualara.vis.model.data.source.DomainProvider;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Passed as `this` into domain and variable factories so they can call back for other domains,
 * variables and sources while building.
 */
public class DataPool implements DomainProvider {

    /**
     * Source of truth for looking up specifications by id; nothing here changes it.
     */
    private VisualizationSpecification visSpec;
    private Pool pool;
    private FormatBuilder formatBuilder;

    public DataPool( final VisualizationSpecification visSpec,
            final Pool pool, FormatBuilder formatBuilder ) {
        this.visSpec = visSpec;
        this.pool = pool;
        this.formatBuilder = formatBuilder;
    }

    /**
     * Cached by domain id: the first call builds a user domain from the spec registered under that
     * id, and later calls return the pooled object.
     */
    public Domain getDomain( final DomainSpecification domainSpec )
        throws VisualizationException {

        final String id = domainSpec.getId();
        Domain domain = (Domain) pool.get( Pool.GENERAL, id );
        if ( domain == null ) {
            final DomainSpecification domainSpec1 =
              (DomainSpecification) visSpec.getSpecification( id );
            domain = Domain.makeUserDomain( domainSpec1, formatBuilder, this );
            pool.put( Pool.GENERAL, id, domain );
        }
        return domain;
    }

    /**
     * Works by id only, so two specs sharing an id resolve to the same pooled variable.
     */
    public Variable getVariable( final VariableSpecification variableSpec )
        throws VisualizationException {

        return getVariableFromId( variableSpec.getId() );
    }

    /**
     * Returns the pooled variable when one exists. Otherwise it builds one from its spec and reads
     * it back from the pool, so whatever the builder stored under the id is what is returned.
     */
    public Variable getVariableFromId( final String id ) throws VisualizationException {
        Variable variable = (Variable) pool.get( Pool.GENERAL, id );
        if ( variable != null) {
            return variable;
        }
        final VariableSpecification spec =
            (VariableSpecification) visSpec.getSpecification( id );

        // A missing spec means the id may name an additional variable of a brushing source.
        if ( spec == null ) { // might be a brushing variable
            makeBrushingVariable( id );
        } else if ( spec instanceof SourceVariableSpecification ) {
            makeSourceVariable( spec );
        }
        else if (spec instanceof DerivedVariableSpecification ) {
           makeDerivedVariable( spec, id );
        }
        else if (spec instanceof ExpressionVariableSpecification) {
            makeExpressionVariable( (ExpressionVariableSpecification) spec);
        }

        return (Variable) pool.get( Pool.GENERAL, id);
    }


    /**
     * Maps each category string of a categorical variable to the value at the same row of its
     * label variable, and stores the result in the variable's format.
     */
    private void applyRelabelings( final VariableSpecification variableSpec,
            final Variable variable) throws VisualizationException {
        final VariableSpecification labelVariableSpec =
            variableSpec.getLabelVariable();
        if ( labelVariableSpec == null ) {
            return;
        }
        // Relabelling applies only to categorical variables; a numeric one with a label variable
        // fails.
        if ( variable.isCategorical() == false ) {
            throw new BadParameterException( "labelVariable",
                labelVariableSpec.getId(), variableSpec.getId() );
        }

        final Column vColumn = variable.getColumn();
        final String[] from = vColumn.getValuesAsStrings();

        final Variable labelVariable = getVariable( labelVariableSpec );
        final Column labelColumn = labelVariable.getColumn();
        final String[] to = labelColumn.getValuesAsStrings();

        // Build a new map; relabelings already in the format take precedence
        // over those from the label variable.
        final Format stringFormat = variable.getFormat();
        // Pairs rows only up to the shorter column. Example: from {"a","b","c"} and to {"A","B"}
        // map a->A and b->B, and c is left out.
        final Map map = new HashMap( from.length );
        for (int j = 0; j < from.length && j < to.length; j++) {
            map.put( from[j], to[j] );
        }

        // Entries already in the format's relabel map overwrite pairs from the label variable.
        // Example: an existing a->"Alpha" wins over a->"A".
        map.putAll( stringFormat.getRelabelMap() );
        stringFormat.setRelabelMap( map );
    }
    
    /**
     * Registers the expression text and its variable, then resolves every variable the expression
     * names, so they exist before the expression is evaluated.
     */
    private void makeExpressionVariable(ExpressionVariableSpecification expression) throws 
            VisualizationException {
        // Stored before the operands are resolved, so a token equal to this variable's own id is
        // served from the pool.
        pool.put(Pool.EXPRESSION, expression.getId(), expression.getExpression());
        Variable expressionVariable = Variable.makeExpression( expression, formatBuilder );
        pool.put(Pool.GENERAL, expressionVariable.getId(), expressionVariable);
        
        String s = expression.getExpression();
        // Splits on + - * . / | ( ) and treats each trimmed token as a variable id. Example:
        // "x*(y+z)" resolves x, y and z.
        StringTokenizer tokenizer = new StringTokenizer(s, "+-*./|()");
        while(tokenizer.hasMoreTokens()) {
            String variable = tokenizer.nextToken();
            getVariableFromId(variable.trim());
        }
    }

    /**
     * Scans every brushing specification's source for an additional variable with this id and
     * builds it as a source variable. If none matches, nothing is pooled.
     */
    private void makeBrushingVariable( String id )
            throws VisualizationException {
        BrushingSpecification[] brushingSpecs =
                visSpec.findDescendantsOfType(BrushingSpecification.class);
        for (int i = 0; i < brushingSpecs.length; i++) {
            DataSpecification brushingSource = brushingSpecs[i].getSource();
            // Expects the brushing source to be in the pool under its specification id already.
            BrushingSource source = (BrushingSource) pool.get(Pool.GENERAL,
                    brushingSource.getId());
            SourceVariableSpecification[] vars =
                    source.getAdditionalSourceVariables();
            for (int j = 0; j < vars.length; j++) {
                SourceVariableSpecification var = vars[j];
                if (id.equals(var.getId())) {
                    makeSourceVariable(var);
                }
            }
        }
    }

    /**
     * Tries a generated variable first; when that gives null, a transformed variable is built,
     * fetched from the pool, and given its domain.
     */
    private void makeDerivedVariable( final VariableSpecification spec, final String id )
             throws VisualizationException {

           final DerivedVariableSpecification derived =
              (DerivedVariableSpecification) spec;

          Variable variable = GeneratedDataBuilder.makeGeneratedVariable( derived, this, formatBuilder);

           // The transformed builder puts the variable into the pool itself, so it is read back by
           // id here.
           if ( variable == null ) {
               TransformedDataBuilder.makeTransformedVariable(
                   pool, derived, formatBuilder, this);
               variable = (Variable) pool.get( Pool.GENERAL, id );
               variable.createDomainForVariable( derived, this );
           }

           // The column is registered as well, so makeSimpleVarsets and getAnyColumnFromSource can
           // find it.
           pool.put( Pool.COLUMN, id, variable.getColumn() );
           pool.put( Pool.GENERAL, id, variable );

           applyRelabelings( spec, variable);
     }

    /**
     * Builds all variables of the spec's source in one pass. The order matters: the data must be
     * read before domains are attached, and domains must exist before aggregation reads their
     * categories.
     */
    private void makeSourceVariable( final VariableSpecification spec )
            throws VisualizationException {

        final DataSpecification data = spec.getSource();
        final Source source = getSource( data);


        // Every variable is pooled before the read, so the reader fills columns of objects that
        // are already registered.
        final List variables = makeVariablesForSource(source);

        DataSourceReader.readDataSource( pool, source, variables, data );

        attachDomains( variables );
        applyRelabelings( variables );
        applyAggregations( variables );
    }

    /**
     * Returns null for a null spec; otherwise the source must already be pooled. A missing user
     * source raises UserSourceException and any other missing source raises NullPointerException.
     */
    Source getSource( final DataSpecification data) throws VisualizationException {
        if ( data == null ) {
            return null;
        }

        final String id = data.getId();
        Source source = (Source) pool.get( Pool.GENERAL, id );
        if ( source == null ) {
            if ( data instanceof UserSourceSpecification )
                throw new UserSourceException( data.getId() );
                  else
                throw new NullPointerException( "Unknown source " + data.getId() );
        }

        // Decorated sources are post-processed on every lookup, not only the first.
        if ( source instanceof DecoratedSource ) {
            (( DecoratedSource ) source).postProcess( data, this);
        }
        /*
        If there are filtered sources (data filters), add all their describables
        to the pool.
         */
        if (source instanceof FilteredSource) {
            // Exposes each filter's describable in the GENERAL section under the filter id; null
            // keys are skipped.
            FilteredSource filteredSource = (FilteredSource) source;
            Map describables = filteredSource.getDescribables();
            for (Iterator iterator = describables.keySet().iterator();
                 iterator.hasNext();) {
                String filterID = (String) iterator.next();
                if (filterID != null) {
                    pool.put(Pool.GENERAL, filterID, describables.get(filterID));
                }
            }
        }

        return source;
    }

    /**
     * Variables without a registered spec, such as decorated sources' additional variables, are
     * not aggregated.
     */
    private void applyAggregations( final List variables )
            throws VisualizationException {
        for (final Iterator iterator = variables.iterator(); iterator.hasNext();) {
            final Variable variable = (Variable) iterator.next();
            final VariableSpecification variableSpec =
                (VariableSpecification) visSpec.getSpecification( variable.getId() );
            if ( variableSpec != null ) {
                applyAggregations( variableSpec, variable );
            }
        }
    }

    /**
     * Like aggregation, relabelling skips variables without a registered spec.
     */
    private void applyRelabelings( final List variables )
            throws VisualizationException {
        for (final Iterator iterator = variables.iterator(); iterator.hasNext();) {
            final Variable variable = (Variable) iterator.next();
            final VariableSpecification variableSpec =
                (VariableSpecification) visSpec.getSpecification( variable.getId() );
            if ( variableSpec != null ) {
                applyRelabelings( variableSpec, variable );
            }
        }
    }

    /**
     * Passes each variable's spec, looked up by its id, to createDomainForVariable.
     */
    private void attachDomains( final List variables )
            throws VisualizationException {
        for (final Iterator iterator = variables.iterator(); iterator.hasNext();) {
            final Variable variable = (Variable) iterator.next();
            final VariableSpecification variableSpec =
                (VariableSpecification) visSpec.getSpecification( variable.getId() );
            variable.createDomainForVariable( variableSpec, this );
        }
    }

    /**
     * When the spec has an aggregation child, sums the sum variable's values into the target's
     * categories, then rebuilds the target's domain.
     */
    private void applyAggregations( final VariableSpecification variableSpec,
            final Variable targetVariable)
            throws VisualizationException {
        final AggregationSpecification aggregation =
            variableSpec.getAggregationChild();

        if ( aggregation != null ) {

            // Aggregation needs categories, so a non-categorical target fails.
            if ( targetVariable.isCategorical() == false ) {
                throw new IllegalChildException( "aggregationSpecification",
                    targetVariable.getId() );
            }

            final Column targetColumn = targetVariable.getColumn();

            final Column weightColumn = targetColumn.getWeight();

            final VariableSpecification sumVariableSpec =
                aggregation.getSumVariable();
            final Variable sumVariable = getVariable( sumVariableSpec );
            final Column sumColumn = sumVariable.getColumn();

            // The categories come from the domain built before aggregation, which is why
            // attachDomains runs first.
            final Domain targetDomain = targetVariable.getDomain( pool );
            final Collection categories = targetDomain.getCategories();

            TransformedDataBuilder.aggregateSmall(
                aggregation, targetColumn, weightColumn, categories, sumColumn );

            // drop the old domain and recreate it for the aggregated data
            pool.put( Pool.GENERAL, targetDomain.getId(), null );
            // The stale domain's pool entry was cleared to null just above, so this rebuilds the
            // domain from the aggregated data.
            targetVariable.createDomainForVariable( variableSpec, this );
        }
    }

    /**
     * Collects every SourceVariableSpecification in the tree whose source id equals this source's
     * id, then adds the decorated source's additional variables, pooling each as it is made.
     */
    private List makeVariablesForSource(
            final Source source )
            throws VisualizationException {
        final String sourceId = source.getID();
        final List variables = new LinkedList();
        final SourceVariableSpecification[] specs =
            visSpec.findDescendantsOfType(
            SourceVariableSpecification.class );
        for (int i = 0; i < specs.length; i++) {
            final DataSpecification source2 = specs[i].getSource();
            if (sourceId.equals(source2.getId())) {
                makeVariable(specs[i], source, variables);
            }
        }
        /*
        Decorated sources (e.g. brushing sources) provide additional variables.
         */
        if (source instanceof DecoratedSource) {
            // Additional variables are created along with the declared ones, so brushing lookups
            // later hit the cache.
            SourceVariableSpecification[] vars =
                    ((DecoratedSource) source).getAdditionalSourceVariables();
            for (int i = 0; i < vars.length; i++) {
                makeVariable(vars[i], source, variables);
            }
        }


        return variables;
    }

    /**
     * Puts the variable in the pool before the data is read and also adds it to the list for the
     * processing steps that follow.
     */
    private void makeVariable( final SourceVariableSpecification spec,
            final Source source, final List variables) throws VisualizationException {
        final Variable variable =
            Variable.makeVariable( spec, source, formatBuilder);
        pool.put( Pool.GENERAL, variable.getId(), variable );
        variables.add( variable );
    }

    /**
     * Gives the weight column of any column from the derived variable's source. It returns null
     * when there is no source or column, or when a MissingSpecificationException is raised while
     * looking.
     */
    Column getWeight( final DerivedVariableSpecification item )
            throws VisualizationException {
        try {
            final Column column = findAnyColumnForSource( item );

            return column == null
                ? null : column.getWeight();
        } catch ( MissingSpecificationException ignored ) {
            return null;
        }
    }

    /**
     * Returns null when the derived variable names no source.
     */
    Column findAnyColumnForSource( DerivedVariableSpecification item ) throws VisualizationException {
        final Source source = getSourceForDerivedVariable( item );
        if ( source == null )
            return null;
        return getAnyColumnFromSource( source );
    }

    /**
     * Picks the column of the first pooled Variable whose source is the same object as the given
     * one. A match with no COLUMN entry leaves the result null, so the search continues.
     */
    Column getAnyColumnFromSource( final Source source ) {
        Column column = null;
        final Iterator it =
            pool.classIterator( Pool.GENERAL, Variable.class );
        while ( it.hasNext() && column == null ) {
            final Variable variable = (Variable) it.next();
            if ( variable.getSource() == source ) {
                column = (Column) pool.get( Pool.COLUMN, variable.getId() );
            }
        }
        return column;
    }

    /**
     * Unlike the static getSource, this has no fallback: no source specification means null.
     */
    Source getSourceForDerivedVariable( final DerivedVariableSpecification item )
            throws VisualizationException {

        final DataSpecification sourceSpecification =
            item.getSource();

        if ( sourceSpecification == null )
            return null;

        return getSource( sourceSpecification );
    }

    /**
     * Falls back to the first data specification of the top-level spec when the derived variable
     * names no source; with no data specifications at all it returns null.
     */
    public static Source getSource( final DerivedVariableSpecification item, DataPool pool )
        throws VisualizationException {
        Source source = pool.getSourceForDerivedVariable( item );
        if ( source == null ) {
            final DataSpecification[] specs = item.getTop().getDataSpecifications();
            if ( specs.length > 0 )
                source = pool.getSource( specs[0] );
        }
        return source;
    }

    /**
     * Like getSource, but a null result becomes MissingSpecificationException("source").
     */
    public static Source getRequiredSource( final DerivedVariableSpecification item, DataPool pool )
        throws VisualizationException {
        final Source source = getSource( item, pool );
        if ( source == null )
            throw new MissingSpecificationException( "source" );
        return source;
    }
}
