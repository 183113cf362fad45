package com.qualara.gpl.hidden.translator;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.primitive.SourceName;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.primitive.VariableName;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds the DataSources and DataSpecifications for the Graph.<p>
 *
 * This is a helper class which specifically handles the "source" statements.
 */
final class DataSourceBuilder {
    
    /** The library. */
    private static final Library lib = GplLibrary.getInstance();
    
    /** The VisualizationSpecification. */
    private final VisualizationSpecification visSpec;
    
    /** the GPL specification. */
    private final Specification gpl;

    /** The Pool. */
    private final GlobalPool pool;
    
    /** The SourceContainers. */
    private final Map sources = new HashMap(3);
    
    // Map of DataSpecification to SourceContainer
    private Map specMap = new HashMap();
    
    
    /**
     * constructor.
     *
     * @param env The global Pool.
     * @param visSpec the VisualizationSpecification.
     * @param gpl The GPLSpecification.
     */
    DataSourceBuilder(GlobalPool env,  VisualizationSpecification visSpec, Specification gpl) {
        // Sources are built lazily on demand, so construction only stores references.
        this.visSpec = visSpec;
        this.gpl = gpl;
        this.pool = env;
    }
    
    /**
     * gets the DataSpecification for the named source.
     * If the source has not already been built, it will be built.
     *
     * @param name the name of the source.
     * @return the DataSpecification for the named source.
     * @throws NullPointerException if name is null.
     * @throws TranslationFailureException if an error occurs.
     * @throws UnrecognizedIdentifierException if there is no such source.
     */
    DataSpecification getDataSpecification(SourceName name) throws UnrecognizedIdentifierException, TranslationFailureException {
        if (name == null) {
            throw new NullPointerException("SourceName is null");
        }
        return buildSourceAndAddToVisualizationSpecification(name);
    }
    
    /**
     * builds the named source, adds it to the visualization specification
     * if necessary, and returns the data specification.<p>
     *
     * @param name The source name.
     * @return  The DataSpecification.
     * @throws TranslationFailureException if an error occurs.
     * @throws UnrecognizedIdentifierException if no such source exists.
     */
    private DataSpecification buildSourceAndAddToVisualizationSpecification(SourceName name) throws UnrecognizedIdentifierException, TranslationFailureException {
        // Cache hit returns the stored specification without touching visSpec again; visSpec is
        // added to only on the first build of a name.
        SourceContainer sc = (SourceContainer) sources.get(name);
        DataSpecification ds = (sc == null) ? null : sc.getDataSpecification();
        if (sc == null) {
            ds = buildSource(name);
            // optimization, if the source is already added to visspec,
            // then don't add it again.
            if (ds != null && visSpec.getSpecification(ds.getId()) == null) {
                visSpec.addData(ds);
            }
        }
        return ds;
    }
    
    /**
     * builds the source and returns the data specification without adding it to
     * the visualization specificaiton.<p>
     *
     * @param name The source name.
     * @return The DataSpecification.
     * @throws UnrecognizedIdentifierException if the GPL does not contain such a source.
     * @throws TranslationFailureException
     */
    private DataSpecification buildSource(SourceName name) throws UnrecognizedIdentifierException, TranslationFailureException {
        // Throws if no SOURCE statement carries this name, so the cache below never holds an entry
        // for an unknown source.
        ProgramStatement sec = (ProgramStatement) Specifications.findStatement(gpl, lib.getStatementLabel("SOURCE"), name);
        if (sec == null) throw new UnrecognizedIdentifierException(name);
        DataSourceConverter converter = DataSourceConverter.getDataSourceConverter(sec);
        DataSpecification dataSpec = converter.getDataSpecification(sec.getFunctionCall());
        String mapKey = converter.getMapKey(sec.getFunctionCall());
        SourceContainer sc = new SourceContainer(dataSpec, mapKey);
        // Both maps are filled together: sources by name for reuse, specMap by specification so
        // the map key can be found from a DataSpecification later.
        sources.put(name, sc);
        specMap.put(sc.dataSpec, sc);
        return dataSpec;
    }
    
    /**
     * gets the map key VariableSpecification for the specified DataSpecification.
     * It will return null if there is no such VariableSpecification.
     */
    VariableSpecification getMapKeyVariableSpecification(DataSpecification spec) {
        // The specification must come from buildSource on this builder; an unknown one gives a
        // null container and a NullPointerException here.
        return ((SourceContainer)specMap.get(spec)).getVariableSpecification(pool);
    }
    
    /**
     * gets the weight variable for the specific source.
     * @param name the name of the source to retrieve the weight variable for.
     * @return the weight VariableSpecification if the source has a weight variable, else null.
     * @throws UnrecognizedIdentifierException if the name is not a valid source.
     * @throws UnsupportedFunctionException if the Source being specified is not supported.
     * @throws TranslationFailureException if an error occurs while reading Source information.
     */
    public VariableSpecification getWeightVariable(SourceName name) throws UnrecognizedIdentifierException, UnsupportedFunctionException, TranslationFailureException {
        // Looked up anew on every call, independent of the source cache, so it works even for
        // sources not built yet.
        ProgramStatement sec = (ProgramStatement) Specifications.findStatement(gpl, lib.getStatementLabel("SOURCE"), name);
        if (sec == null) throw new UnrecognizedIdentifierException(name);
        FunctionCall weightVariable = sec.getFunctionCall().getNamedArgument(lib.getType("WeightedVariable"));
        if (weightVariable != null) {
            // Assumes the first primitive argument of the weight function is a variable name; a
            // different type fails with ClassCastException.
            VariableName wn = (VariableName) weightVariable.getPrimitiveArgument(0);
            VariableSpecification spec = pool.getVariableSpecification(wn);
            // A weight variable unknown to the pool is skipped silently and null is returned.
            if (spec != null) {
            	visSpec.addVariable(spec);
            	return spec;
            }
        }
        return null;
    }
    
    /**
     * gets a list of all the source names in the GPL specification.
     */
    public SourceName[] getSourceNames() {
    	List ret = new ArrayList();
    	
    	// Only SOURCE statements in the data section are listed, in the order that section returns
    	// them.
    	List sources = Specifications.getStatements(gpl.getDataSpecification(), lib.getStatementLabel("SOURCE"));
    	for (Iterator it = sources.iterator(); it.hasNext();) {
    		ProgramStatement ps = (ProgramStatement) it.next();
    		ret.add(ps.getName());
    	}
    	return (SourceName[]) ret.toArray(new SourceName[ret.size()]);
    }
    
    /**
     * gets the weight variables for all of the sources defined in the GPL.
     */
    void handleWeightVariables() throws UnsupportedFunctionException, UnrecognizedIdentifierException, TranslationFailureException {
    	// Called for its side effect: each found weight variable is added to visSpec; the return
    	// values are discarded.
    	SourceName[] sources = getSourceNames();
    	for (int i = 0; i < sources.length; i++) {
    		getWeightVariable(sources[i]);
    	}
    }
    
    /**
     * class which encapsulates information about a single source.
     */
    private class SourceContainer {
        
        /** The DataSpecification. */
        private DataSpecification dataSpec;

        /** The specification for the map key variable.  (Can be null if none exists) */
        private VariableSpecification varSpec;
            
        /** the map key of the source. */
        private String mapKey;
            
        /**
         * constructor.
         *
         * @param dataSpec The Visualization Specification Data source specification.
         * @param mapKey the map key, may be null.
         */
        private SourceContainer(DataSpecification dataSpec, String mapKey) {
            this.dataSpec = dataSpec;
            this.mapKey = mapKey;
        }
            
        /**
         * gets the DataSpecification corresponding to this SourceContainer.
         *
         * @return the DataSpecification.
         */
        private DataSpecification getDataSpecification() {
            return dataSpec;
        }

        /**
         * gets an appropriate VariableSpecification for this SourceContainer.
         * This value may return null if there is no appropriate value available.
         */
        private VariableSpecification getVariableSpecification(GlobalPool env) {
            // The lookup result is cached only when non-null, so a failed or empty lookup is
            // retried on the next call.
            if (varSpec != null) return varSpec;
            // A source with no key argument, or no pool, never has a map key variable.
            if (mapKey == null || env == null) return null;
            try {
                varSpec = env.getVariableSpecification(new UserVariableName(mapKey));
            } catch (Exception e) {
                // lookup failure leaves varSpec unset
            }
            return varSpec;
        }
    }
}
