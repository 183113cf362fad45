package com.qualara.vis.engine.builder;

import com.qualara.vis.Progress;
import com.qualara.vis.exception.UniqueSpecificationExpectedException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.SourceInfo;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.algebra.domain.Domain;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.MultipleResponseVariableInfo;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.DecoratedSource;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Utilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The DataBuilder class builds the data-related models information
 * store in the Pool that map and transform the input data into tables
 * that deliver specific data values needed for drawing the graphics
 */

public class DataBuilder {
    /**
     * Prohibit construction.
     */
    private DataBuilder() {
    }

    /**
     * Transforms a data specification into the corresponding model object in the pool
     *
     * @param  pool            pool to store built objects
     * @param  visSpec         specification of visualization
     * @param  progress        update object for progress and user response
     * @throws VisualizationException one of the associated data specifications is invalid
     */
    public static void build(final Pool pool, final FormatBuilder formatBuilder, final VisualizationSpecification visSpec, final Progress progress) throws VisualizationException {

        final VariableSpecification[] varSpecs = visSpec.getVariableSpecifications();
        // Checked before any variable is built so a duplicate weight fails early.
        ensureNoDuplicateWeight(varSpecs);

        final DataPool dataPool = new DataPool(visSpec, pool, formatBuilder, progress);

        //TODO: totally bogus progress update.  Do it right someday!
        Utilities.progress(progress, Progress.ProgressType.ReadingData, 0.01);

        // Need to ensure all variable Labels are built before
        // they become dependent on some variable elsewhere
        Log.finer("Building variables");
        // All declared variables are built before domains and brush variables, so their labels
        // exist before anything else depends on them.
        for (final VariableSpecification varSpec : varSpecs) {
            dataPool.getVariable(varSpec);
        }
        Utilities.progress(progress, Progress.ProgressType.ReadingData, 0.14);

        Log.finer("Building domains");
        final DomainSpecification[] domSpecs = visSpec.getDomainSpecifications();
        for (final DomainSpecification domainSpec : domSpecs) {
            dataPool.getDomain(domainSpec);
        }

        //make sure any variables implicitly needed by any additional sources get built
        Log.finer("Building brush variables");
        // Decorated brushing sources may need source variables never declared, which are built
        // here.
        Iterator ittr = pool.classIterator(Pool.GENERAL, BrushingSource.class);
        while (ittr.hasNext()) {
            BrushingSource source = (BrushingSource) ittr.next();
            if (source instanceof DecoratedSource) {
                SourceVariableSpecification[] variables = ((DecoratedSource) source).getAdditionalSourceVariables();
                for (int index = 0; index < variables.length; index++) {
                    dataPool.getVariable(variables[index]);
                }
            }
        }
        Log.finer("Done");
        Utilities.progress(progress, Progress.ProgressType.ReadingData, 0.15);
    }

    public static Map<String, VarSet> makeSimpleVarsets(final Pool pool, final Purpose purpose) throws VisualizationException {
        final Collection values = pool.getValues(Pool.COLUMN);
        // The capacity equals the column count with load factor 1, so ordinary columns fit without
        // rehashing; multiple-response sets added after may still grow it.
        final Map<String, VarSet> map = new HashMap<String, VarSet>(values.size(), 1);
        final Iterator iter = values.iterator();
        //varsets for ordinary variables (MR variables are handled below)
        while (iter.hasNext()) {
            final Column column = (Column)iter.next();
            final VarSet varSet = DataBuilder.makeSimpleVarset(pool, column, purpose);
            map.put(column.getId(), varSet);
        }
        // Multiple-response sets are built from the simple varsets already in the map, so they are
        // added only after those exist and skipped when no columns exist.
        if (!map.isEmpty()) {
            addMRVarsets(map, pool, purpose);
        }
        return map;
    }

    private static void addMRVarsets(final Map<String, VarSet>  map, final Pool pool, final Purpose purpose) throws VisualizationException {
        final Iterator ittr = pool.classIterator(Pool.GENERAL, Variable.class);
        while (ittr.hasNext()) {
            Variable variable = (Variable)ittr.next();
            MultipleResponseVariableInfo mr = variable.getMultipleResponseInfo();
            if (mr != null) {
                VarSet vs = mr.makeVarSet(variable, map, pool, purpose);
                // Flags the first dimension so it is handled as a multiple-response set.
                vs.getInfo().getDimensionData(0).setMrset(true);
                map.put(variable.getId(), vs);
            }
        }
    }

    public static VarSet makeSimpleVarset(final Pool pool, final Column column, final Purpose purpose) throws VisualizationException {
        final Variable variable = (Variable)pool.get(Pool.GENERAL, column.getId());
        final Domain domain = variable.makeDomain(pool);
        SourceInfo sourceInfo = null;
        if (variable.getSource() != null) {
            // Source info is stored under the source id with the suffix "_#info"; a variable with
            // no source gets null.
            sourceInfo = (SourceInfo)pool.get(Pool.GENERAL, variable.getSource().getID() + "_#info");
        }
        return Column.createSimpleVarSet(column, domain, purpose, sourceInfo);
    }

    /**
     * Only one variable specification per data source may have weight=true.
     */
    private static void ensureNoDuplicateWeight(final VariableSpecification varSpecs[]) throws UniqueSpecificationExpectedException {
        int i;
        Map found = new HashMap();
        for (i = 0; i < varSpecs.length; ++i) {
            final Boolean bool = varSpecs[i].getWeight();
            // Only an explicit true counts; a null weight is treated as false.
            if (bool != null && bool.booleanValue()) {
                final DataSpecification dspec = varSpecs[i].getSource();
                // Sources are compared as map keys, so two variables on the same source both
                // weighted trigger the error.
                if (found.get(dspec) != null) {
                    throw new UniqueSpecificationExpectedException("weight", dspec.getIdType());
                } else {
                    found.put(dspec, varSpecs[i]);
                }
            }
        }
    }
}
