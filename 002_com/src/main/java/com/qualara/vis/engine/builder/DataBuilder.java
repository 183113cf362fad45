/*
 * Fills a Pool with Variable and Domain objects from a VisualizationSpecification through a
 * DataPool, and builds simple VarSets from the columns already in that pool. build() first rejects
 * more than one weight variable per data source. It then resolves every declared variable and
 * domain, and finally the extra variables that decorated brushing sources add. makeSimpleVarsets()
 * expects build() to have run already, because it looks up a Variable for each pooled column.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Source;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.DecoratedSource;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DataBuilder provides methods for adding variable/domain pairs to a {@link Pool} object.
 */
public class DataBuilder {

    /**
     * Private, so only the static methods are used; no instances are made.
     */
    private DataBuilder() {
    }

    /**
     * Add variable/domain pairs to a {@link com.qualara.vis.engine.builder.Pool}
     * based on a {@link VisualizationSpecification}.
     *
     * @param pool
     *            a Pool of useful objects
     * @param visSpec
     *            a Visualization Specification object
     *
     * @throws VisualizationException
     *             if there is a problem building variable/domain pairs
  * @see VisualizationSpecification
      */
    public static void build( final Pool pool, final FormatBuilder formatBuilder,  final VisualizationSpecification visSpec)
            throws VisualizationException {

        final VariableSpecification[] variables = visSpec.getVariableSpecifications();
        // Runs before any variable is built, so a duplicate weight fails before any data source is
        // read.
        ensureNoVariableDefinesDuplicateWeight( variables);

        // The DataPool caches what it builds in the shared pool, so a variable built as a
        // dependency of an earlier one is not built again.
        final DataPool dataPool = new DataPool( visSpec, pool, formatBuilder );

        for (final VariableSpecification variable : variables) {
            dataPool.getVariable( variable );
        }

        final DomainSpecification[] domains = visSpec.getDomainSpecifications();
        for ( final DomainSpecification domain : domains ) {
            dataPool.getDomain( domain );
        }

        // get variables from brushing sources
        Iterator it = pool.classIterator(Pool.GENERAL, BrushingSource.class);
        while( it.hasNext() ) {
            Source source = (BrushingSource) it.next();
            // Only brushing sources that are also DecoratedSource contribute extra variables; each
            // is resolved through the same DataPool.
            if (source instanceof DecoratedSource) {
                SourceVariableSpecification[] vars = ((DecoratedSource) source).
                        getAdditionalSourceVariables();
                for (SourceVariableSpecification var : vars) {
                    dataPool.getVariable(var);
                }
            }
        }
    }

    /**
     * Gives one VarSet per pooled column, keyed by column id. Each column's Variable must be under
     * the same id in the GENERAL section, and its source info, when the variable has a source, is
     * looked up under the source id plus "_#info".
     */
    public static Map<String, VarSet> makeSimpleVarsets(
        final Pool pool,
        final Purpose purpose ) throws VisualizationException {

        final Collection columns = pool.getValues( Pool.COLUMN );
        // The capacity equals the column count and the load factor is 1, so the map is sized for
        // exactly that many entries.
        final Map<String, VarSet> map =
            new HashMap<String, VarSet>( columns.size(), 1f );
        for (final Object o : columns) {
            final Column column = (Column) o;
            final Variable variable =
                (Variable) pool.get( Pool.GENERAL, column.getId() );
            final Domain domain = variable.makeDomain( pool );
            // Stays null for a variable with no source, and that null is passed to
            // createSimpleVarSet.
            SourceInfo sourceInfo = null;
            if (variable.getSource() != null) {
                sourceInfo = (SourceInfo) pool.get( Pool.GENERAL,
                    variable.getSource().getID() + "_#info" );
            }
            map.put( column.getId(),
                Column.createSimpleVarSet(
                    column, domain, purpose, sourceInfo
                )
            );
        }

        return map;
    }


    /**
     * Keeps the first weight variable seen for each source; a second weighted variable with the
     * same source throws. Example: variables v1 and v2 both with weight=true on source S give a
     * UniqueSpecificationExpectedException on v2.
     */
    private static void ensureNoVariableDefinesDuplicateWeight(
        final VariableSpecification[] variables)
        throws UniqueSpecificationExpectedException {

        final Map<DataSpecification, VariableSpecification> weightForSource =
            new HashMap<DataSpecification, VariableSpecification>();
        for ( final VariableSpecification variableSpecification : variables ) {
            final Boolean weight = variableSpecification.getWeight();
            // A null weight counts as not weighted; only an explicit true is recorded.
            if ( weight != null && weight == true ) {
                final DataSpecification source = variableSpecification.getSource();
                if ( weightForSource.get( source ) != null ) {
                    throw new UniqueSpecificationExpectedException(
                            "weight",
                            source.getIdType());
                }
                else {
                    weightForSource.put ( source, variableSpecification );
                }
            }
        }
    }
}
