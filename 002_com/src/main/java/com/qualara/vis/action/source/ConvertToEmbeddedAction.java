/*
 * Rewrites a visualization specification so that each non-embedded data source something refers to
 * is replaced by an embedded source holding a copy of the needed columns. For each data
 * specification, modifyWhole gathers the variables that refer to it, plus synthesized variables
 * for animation columns and filter columns. convert then reads those columns row by row from the
 * resolved source into typed arrays. The new embedded specification takes over the old one's
 * filters and referrers, and the old one is removed from the tree.
 */
package com.qualara.vis.action.source;

import com.qualara.vis.Credentials;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class ConvertToEmbeddedAction extends SpecificationAction {

    /**
     * Caller-supplied sources, copied into a set at construction. getSource hands them to Sources
     * keyed by their ID whenever a data specification is resolved.
     */
    private final Collection userSources;
    /** The credentials for reading database and repository sources; may be null. */
    private final Credentials credentials;

    public ConvertToEmbeddedAction() {
        // Starts with an empty source set and null credentials.
        this( Collections.EMPTY_SET );
    }

    public ConvertToEmbeddedAction(Collection userSources) {
        this( userSources, null );
    }

    public ConvertToEmbeddedAction(Collection userSources, Credentials credentials) {
        super( ACTS_ON_WHOLE );
        this.credentials = credentials;
        // Copying into a HashSet means later changes to the caller's collection do not reach this
        // action, and duplicate entries collapse.
        this.userSources = new HashSet( userSources );
    }

    /**
     * Returns the action's own set, not a copy, so changes made through it affect later
     * conversions.
     */
    public Collection getUserSources() {
        return userSources;
    }

    /**
     * Walks every data specification under the target and skips embedded ones. One is converted
     * only if at least one variable, animation or filter refers to it. The result is the last
     * embedded specification created, or null when nothing was converted, which testNull relies
     * on.
     */
    @Override
    public Specification modifyWhole(VisualizationSpecification target) throws VisualizationException {
        DataSpecification modified = null;
        DataSpecification[] dataSpecs = target.findDescendantsOfType(DataSpecification.class);
        for( int i = 0;i < dataSpecs.length;i++ ) {
            DataSpecification dataSpec = dataSpecs[i];
            if( dataSpec instanceof EmbeddedSourceSpecification ) {
                continue;
            }
            // The returned list is fresh and mutable, so filter columns can be appended to it
            // below.
            Collection sourceVars = getVariableSpecsFor( dataSpec, target );
            FilterSpecification[] filters = dataSpec.getFilters();
            for( int j = 0;j < filters.length;j++ ) {
                // Each filter's column is added as a synthesized variable so convert copies it
                // too, even when no graph variable uses it.
                sourceVars.add( new SourceVariableSpecification( filters[j].getSourceName(), dataSpec, true ) );
            }
            if( sourceVars.size() > 0 ) {
                modified = convert( dataSpec, sourceVars, target );
            }
        }
        return modified;
    }

    /**
     * Copies the needed columns out of the resolved source, then rewires the tree. Filters move to
     * the new embedded specification, every collected variable points at it, other referrers get
     * their source attribute set to it, and the old specification is replaced. The names, isNum
     * and columns arrays share one index, set by the name map's iteration order.
     */
    private DataSpecification convert(final DataSpecification spec, final Collection vars, final VisualizationSpecification top) throws VisualizationException {
        final Map namesToTypes = makeTypes( vars );
        final String[] names = new String[namesToTypes.size()];
        final boolean[] isNum = new boolean[namesToTypes.size()];
        final Object[] columns = new Object[namesToTypes.size()];
        final Source source = getSource( spec, top );
        // N is the length of every column array; the row loop below fills indexes 0 to N-1 in the
        // order the iterator yields rows.
        final int N = source.size();
        int index = 0;
        for( Iterator iter = namesToTypes.entrySet().iterator();iter.hasNext(); ) {
            Map.Entry o = (Map.Entry) iter.next();
            names[index] = (String) o.getKey();
            // A name is numeric only when makeTypes stored TRUE; numeric columns become double[]
            // and all others String[].
            isNum[index] = o.getValue() != null && Boolean.TRUE.equals( o.getValue() );
            columns[index] = isNum[index] ? new double[N] : new String[N];
            index++;
        }
        index = 0;
        // Only the collected column names are requested from the source.
        for( Iterator iter = source.iterator( Arrays.asList( names ) );iter.hasNext(); ) {
            Row row = (Row) iter.next();
            for( int i = 0;i < columns.length;i++ ) {
                if( isNum[i] ) {
                    ((double[]) columns[i])[index] = row.getDouble( names[i] );
                } else {
                    ((String[]) columns[i])[index] = row.getString( names[i] );
                }
            }
            index++;
        }
        final EmbeddedSourceSpecification result = new EmbeddedSourceSpecification( names, columns );
        // Filters are detached from the old specification and attached to the new one; the copied
        // data itself is not filtered, as the filter test expects all 150 values in the filter
        // column.
        final FilterSpecification[] filters = spec.getFilters();
        for( int i = 0;i < filters.length;i++ ) {
            spec.remove( filters[i] );
            result.addFilter( filters[i] );
        }
        // Repoints each collected variable, including the ones synthesized for animations and
        // filters, at the embedded source.
        for( final Iterator iter = vars.iterator();iter.hasNext(); ) {
            final VariableSpecification var = (VariableSpecification) iter.next();
            var.setSource( result );
        }
        // Referrers are looked up by the old id; variables were repointed above, so only other
        // referrers, such as animations, get their source attribute replaced here.
        final Specification[] refs = top.getReferencesTo( spec.getId() );
        for( int i = 0;i < refs.length;i++ ) {
            if( !(refs[i] instanceof VariableSpecification) ) {
                SpecificationConverter.setAttribute( (AbstractSpecification) refs[i], "source", result );
            }
        }
        // Done after all repointing, leaving one data specification in place of the old one, which
        // the tests check together with referential integrity.
        top.remove( spec );
        top.addData( result );
        return result;
    }

    /**
     * Builds a fresh Sources resolver on every call from the user sources keyed by ID, a
     * FormatBuilder for the specification's locale, an empty map and the credentials, then asks it
     * for the source with this specification's id. If two user sources share an ID, the one
     * iterated last wins.
     */
    private Source getSource(final DataSpecification spec, final VisualizationSpecification top) throws VisualizationException {
        final Map map = new HashMap( userSources.size() );
        for( final Iterator iter = userSources.iterator();iter.hasNext(); ) {
            final Source source = (Source) iter.next();
            map.put( source.getID(), source );
        }
        return new Sources( top, map, new FormatBuilder( top.getLocale() ), new HashMap<Specification, Object>(), credentials ).getSource( spec.getId() );
    }

    /**
     * Keeps variables that refer to the data specification as they are, and turns each referring
     * animation into a synthesized variable for its source column; other referrers are ignored
     * here.
     */
    private Collection getVariableSpecsFor(final DataSpecification dataSpec, final VisualizationSpecification spec) {
        final Collection result = new LinkedList();
        final Specification[] refs = spec.getReferencesTo( dataSpec.getId() );
        for( int i = 0;i < refs.length;i++ ) {
            if( refs[i] instanceof VariableSpecification ) {
                result.add( refs[i] );
            } else if( refs[i] instanceof AnimationSpecification ) {
                result.add( new SourceVariableSpecification( ((AnimationSpecification) refs[i]).getSourceColumnName(), dataSpec, true ) );
            }
        }
        return result;
    }

    /**
     * Maps each source column name to whether it should be stored as numbers; only
     * SourceVariableSpecification entries count. A variable yields TRUE when getCategorical() is
     * FALSE and it has no input date format pattern; a TRUE, null or date pattern yields FALSE.
     * Once any variable sets a name to TRUE, later variables for that name are skipped, so it
     * stays numeric.
     */
    private Map makeTypes(final Collection vars) {
        final Map result = new HashMap();
        for( final Iterator iter = vars.iterator();iter.hasNext(); ) {
            final Object o = iter.next();
            if( o instanceof SourceVariableSpecification ) {
                final SourceVariableSpecification var = (SourceVariableSpecification) o;
                final String name = var.getSourceName();
                final Boolean isNum = (Boolean) result.get( name );
                if( !Boolean.TRUE.equals( isNum ) ) {
                    boolean varIsNum = var.getCategorical() != null && !var.getCategorical().booleanValue();
                    // A date pattern forces the column to be read as text even when the variable
                    // is marked non-categorical.
                    if( var.getInputDateFormatPattern() != null ) {
                        varIsNum = false;
                    }
                    result.put( name, new Boolean( varIsNum ) );
                }
            }
        }
        return result;
    }

}
