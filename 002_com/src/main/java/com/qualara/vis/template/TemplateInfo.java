/*
 * Recovers, from a visualization specification built for a template, which source column names
 * feed each slot, and which summary statistic the first element applies. extractMappings walks the
 * specification tree and fills one map whose keys are template variable ids, the fixed keys
 * "facet" and "animation", and aesthetic type ids. Each value is a list of source names. The
 * helpers either return a fresh list or append into the shared map, creating a list the first time
 * a key is used. Both entry methods only read the template and the specification.
 */
package com.qualara.vis.template;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.facet.ExpressionSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.UnitySpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class helps extract some information (e.g. mapping, summary statistics) from a GraphSpecification representing a
 * Template.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class TemplateInfo
{
    /**
     * Supplies the required template variables, whose ids become keys of the mapping.
     */
    private final Template template;

    /**
     * Specification tree searched by every extraction method; its nodes are found either by type
     * or by template variable id.
     */
    private final VisualizationSpecification visualization;

    TemplateInfo( final Template template, final VisualizationSpecification visualization )
    {
        this.template = template;
        this.visualization = visualization;
    }

    /**
     * Extracts mappings found in the specification.  The mapping consists of a String, which corresponds to a column
     * variable id and a list of strings, which is the (unbound) source variables that are used in that template.
     */
    Map<String, List<String>> extractMappings( )
    {
        // A template with no required variables yields null rather than an empty map, so callers
        // must handle both.
        TemplateVariable[] variables = template.getRequiredVariables(  );
        final int length = variables.length;

        if ( length == 0 )
            return null;

        // Keys are filled in a fixed order: specification-level facets, then aesthetics, then
        // animation, then each template variable. A later put with the same key replaces the
        // earlier list, so a variable whose id equals an aesthetic type or "facet" wins.
        Map<String, List<String>> result = new HashMap<String, List<String>>(  );

        // special conditions:
        boolean facetRequired = false;
        // 1) MultiSlotMethod.facet
        for ( TemplateVariable variable : variables )
            facetRequired |= ( variable.getMultiMethod(  ) == MultiSlotMethod.facet );

        // no facet slot in the template: take the facets from the specification
        if ( !facetRequired )
        {
            // Facets come straight from the specification only when no template variable claims
            // the facet slot. Otherwise the facet-method variable supplies them under its own id
            // through extractMapping.
            List<String> facets = extractFacets( );
            // A null or empty facet list adds no "facet" key at all.
            if ( facets != null && !facets.isEmpty(  ) )
                result.put( "facet", facets );
        }

        // now extract the aesthetics used:
        addAestheticVariables( result );

        // animation:
        addAnimationVariables( result );

        for ( final TemplateVariable variable : variables )
        {
            // Can be null when the variable's specification is not a recognised kind; the null is
            // still stored, so every required id is present as a key.
            final List<String> mapping = extractMapping( variable );
            result.put( variable.getId(  ), mapping );
        }

        return result;
    }

    /**
     * Returns the summary statistic, if one is used in the template.
     */
    SummaryType extractStatistics( )
    {
        // Only the first element found is examined, and the first summary statistic on it decides
        // the result. Other statistic kinds are skipped, and null means none of them is a summary.
        final ElementSpecification[] elements =
            visualization.findDescendantsOfType( ElementSpecification.class );
        final StatisticSpecification[] statistics = elements[0].getStatistics(  );

        for ( final StatisticSpecification statistic : statistics )
        {
            if ( statistic instanceof SummaryStatisticSpecification )
            {
                final SummaryStatisticSpecification summary = ( SummaryStatisticSpecification ) statistic;
                return summary.getMethod(  );
            }
        }

        return null;
    }

    /*
     * Finds the facet variables of the first FacetingSpecification in the visualization
     */
    private List<String> extractFacets( )
    {
        // Only the first faceting found is read; with none the result is null, which
        // extractMappings treats like an empty list.
        final Specification[] facetings = visualization.findDescendantsOfType( FacetingSpecification.class );
        if ( facetings.length < 1 )
            return null;

        final FacetingSpecification faceting = ( FacetingSpecification ) facetings[0];
        final Specification child = faceting.getExpressionChild(  );

        List<String> result = null;
        // An expression child is flattened depth-first into a fresh list; for example, operands
        // referencing columns A and B give [A, B].
        if ( child instanceof ExpressionSpecification )
        {
            result = addExpressionPartsToList( ( ExpressionSpecification ) child, new ArrayList<String>(  ) );
        }
        else if ( child instanceof VariableReferenceSpecification )
        {
            // if there is only one facet variable, it is returned via a VariableReferenceSpecification
            final VariableReferenceSpecification reference = ( VariableReferenceSpecification ) child;
            final VariableSpecification variable = reference.getReference(  );
            // A reference to anything other than a source variable leaves the result null; the
            // singleton list returned otherwise cannot be modified.
            if ( variable instanceof SourceVariableSpecification )
                result = Collections.singletonList( ( ( SourceVariableSpecification ) variable ).getSourceName(  ) );
        }

        return result;
    }

    /*
    * Finds the animation variables and add them to the extractedSlotMappings list
    */
    private void addAnimationVariables( final Map<String, List<String>> extractedSlotMappings )
    {
        // Each animation with a source column appends its name under "animation", so several
        // animations yield several entries in search order; none leaves the key absent.
        final AnimationSpecification[] animations = visualization.findDescendantsOfType( AnimationSpecification.class );

        for ( final AnimationSpecification animation : animations )
        {
            final String variableName = animation.getSourceColumnName(  );
            if ( variableName != null )
            {
                List<String> values = extractedSlotMappings.get( "animation" );
                if ( values == null )
                {
                    values = new ArrayList<String>(  );
                    extractedSlotMappings.put( "animation", values );
                }

                values.add( variableName );
            }
        }
    }

    private void addAestheticVariables( Map<String, List<String>> mappings )
    {
        // All elements contribute, so the same aesthetic type on two elements gives one list
        // holding both source names, duplicates included.
        ElementSpecification[] elements = visualization.findDescendantsOfType( ElementSpecification.class );

        for ( ElementSpecification element : elements )
            addAestheticVariables( element, mappings );
    }

    private void addAestheticVariables( ElementSpecification element, Map<String, List<String>> mappings )
    {
        final AestheticSpecification[] aesthetics = element.getAestheticSpecifications(  );

        for ( final AestheticSpecification spec : aesthetics )
        {
            // A directly bound variable takes precedence, and the domain's variable references are
            // consulted only when none is bound. An aesthetic with neither adds nothing.
            VariableSpecification variableSpec = spec.getVariable(  );
            if ( variableSpec != null ) // just use the plain variable
            {
                addAestheticSourceVariables( variableSpec, spec, mappings );
            }
            else // get the domain variables if any...
            {
                final DomainSpecification domain = spec.getDomain(  );
                if ( domain != null )
                {
                    final VariableSpecification[] variables = domain.getVariableReferences(  );
                    for ( final VariableSpecification referenceVariable : variables )
                    {
                        addAestheticSourceVariables( referenceVariable, spec, mappings );
                    }
                }
            }
        }
    }

    private void addAestheticSourceVariables( VariableSpecification variable, AestheticSpecification spec,
                                              Map<String, List<String>> extractedSlotMappings )
    {
        // Non-source variables are skipped without error, so an aesthetic may add no entry.
        if ( variable instanceof SourceVariableSpecification )
        {
            final SourceVariableSpecification source = ( SourceVariableSpecification ) variable;

            String srcName = source.getSourceName(  );
            // the mapping is keyed by the aesthetic type
            String key = spec.getIdType(  );

            // The aesthetic's type id is the key; for example, two aesthetics of the same type
            // bound to columns X and Y give one key mapped to [X, Y].
            List<String> values = extractedSlotMappings.get( key );
            if ( values == null )
            {
                values = new ArrayList<String>(  );
                extractedSlotMappings.put( key, values );
            }
            values.add( srcName );
        }
    }

    /*
     * Extracts the source variable names bound to the given template variable
     */
    private List<String> extractMapping( TemplateVariable variable )
    {
        // The lookup uses the template variable's id, so that id must match a node id in the
        // visualization.
        final Specification specification = visualization.getSpecification( variable.getId(  ) );

        final MultiSlotMethod method = variable.getMultiMethod(  );
        boolean facetRequired = false;
        List<String> result = null;

        // just a plain variable
        if ( method == null )
        {
            // Without a multi-slot method the variable maps to exactly one name. That name is the
            // source column name, or, for a multiple-response set, its short label falling back to
            // its id; any other kind leaves null.
            if ( specification instanceof SourceVariableSpecification )
            {
                SourceVariableSpecification source = ( SourceVariableSpecification ) specification;
                result = Collections.singletonList( source.getSourceName(  ) );
            }
            else if ( specification instanceof MultipleResponseVariableSpecification )
            {
                MultipleResponseVariableSpecification mrSpec =
                    ( MultipleResponseVariableSpecification ) specification;

                String name = mrSpec.getShortLabel(  );
                if ( name == null )
                    name = mrSpec.getId(  );

                result = Collections.singletonList( name );
            }
        }
        else
        {
            if ( method == MultiSlotMethod.nestBlended )
            {
                // The nestBlended method requires the specification to be an
                // ExpressionVariableSpecification, since the cast throws ClassCastException
                // otherwise. The nested source names are produced by ActionHelper.
                ExpressionVariableSpecification expression = ( ExpressionVariableSpecification ) specification;
                result = ActionHelper.extractVariablesFromNestedExpressionVariable( expression, visualization, false );
            }
            else if ( method == MultiSlotMethod.position )
            {
                // The position method ignores the looked-up specification and reads positions from
                // the first graph instead.
                result = extactPositionVariables( visualization );
            }
            else
            {
                // Methods other than nestBlended, position and facet leave the result null.
                if ( method == MultiSlotMethod.facet )
                {
                    if ( facetRequired )
                        throw new UnsupportedOperationException(
                            "extactMappings not does not support multiple TemplateVariables with MultiSlotMetod.facet" );
                    /*
                     * the MultiSlotMethod.Facet id is "facet" there is only one for multiple variables
                     */
                    facetRequired = true;
                    // Also ignores the looked-up specification and returns the first faceting's
                    // variables, which land under the variable's own id rather than "facet".
                    result = extractFacets( );
                }
            }
        }

        return result;
    }

    private List<String> extactPositionVariables( VisualizationSpecification spec )
    {
        /* Try to find position variables on any ElementSpecification */
        final GraphSpecification[] graphSpecs = spec.findDescendantsOfType( GraphSpecification.class );
        // use the first graph
        GraphSpecification graphSpec = graphSpecs[0];
        // Elements are scanned in order, and the first whose positions yield at least one source
        // column wins.
        ElementSpecification[] elems = graphSpec.getElementSpecifications(  );

        for ( ElementSpecification elementSpecification : elems )
        {
            final PositionSpecification[] ps = elementSpecification.getPositions(  );
            if ( ps.length > 0 ) // found it
            {
                // if we have position...we have to go the long way and examine each one...
                List<String> positionVariables = new ArrayList<String>(  );
                for ( final PositionSpecification position : ps )
                {
                    final VariableSpecification positionVariable = position.getVariable(  );

                    if ( positionVariable instanceof SourceVariableSpecification )
                    {
                        positionVariables.add( ( ( SourceVariableSpecification ) positionVariable ).getSourceName(  ) );
                    }

                }

                // An element whose positions are all non-source variables does not stop the scan;
                // the next element is tried, and if none succeeds an immutable empty list is
                // returned.
                if ( !positionVariables.isEmpty(  ) )
                    return positionVariables;
            }
        }

        // nothing could be found:
        return Collections.emptyList(  );
    }

    private List<String> addExpressionPartsToList( final ExpressionSpecification expression,
                                                   final ArrayList<String> nestedVariables )
    {
        // A Unity has no column, so a null placeholder keeps each remaining name at its facet
        // position; for example, A followed by a unity gives [A, null].
        if ( expression instanceof UnitySpecification )
        {
            // a Unity has no source name
            // we still need to add a null to keep the indices equal:
            nestedVariables.add( null );
            return nestedVariables;
        }

        final Specification[] expressionOperands = expression.getOperands(  );
        // Operands are visited left to right, and nested expressions recurse into the same list,
        // giving depth-first order. References to non-source variables add nothing, not even a
        // null.
        for ( Specification expressionOperand : expressionOperands )
        {
            if ( expressionOperand instanceof ExpressionSpecification )
                addExpressionPartsToList( ( ExpressionSpecification ) expressionOperand, nestedVariables );
            else if ( expressionOperand instanceof VariableReferenceSpecification )
            {
                final VariableReferenceSpecification ref = ( VariableReferenceSpecification ) expressionOperand;
                final VariableSpecification variable = ref.getReference(  );
                if ( variable instanceof SourceVariableSpecification )
                    nestedVariables.add( ( ( SourceVariableSpecification ) variable ).getSourceName(  ) );
            }
        }

        // Returns the same list that was passed in, now extended.
        return nestedVariables;
    }
}
